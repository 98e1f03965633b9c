// Stand-in for the platform's terminal event module: the device event log.
package com.ai.bss.terminal.event.service;

import com.ai.bss.terminal.event.model.TerminalEvent;

public interface TerminalEventService {

	TerminalEvent saveTerminalEvent(TerminalEvent terminalEvent);

	/** The device's newest event, or null. */
	TerminalEvent findLatestTerminalEvent(Long resourceId);
}
