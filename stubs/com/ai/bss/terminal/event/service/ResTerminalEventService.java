// Stand-in for the platform's terminal event module: resource events, kept in the device event log.
package com.ai.bss.terminal.event.service;

import com.ai.bss.terminal.event.model.TerminalEvent;

public interface ResTerminalEventService {

	TerminalEvent saveResTerminalEvent(TerminalEvent terminalEvent);
}
