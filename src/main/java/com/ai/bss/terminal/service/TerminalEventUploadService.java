/*
 * Two save paths for a TerminalEvent, each taking and returning one.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.event.model.TerminalEvent;

/**
 * Upload of device events.
 */
public interface TerminalEventUploadService {

	public TerminalEvent saveTerminalEvent(TerminalEvent terminalEvent);

	public TerminalEvent saveTerminalEventES(TerminalEvent terminalEvent);
}
