// Stand-in for the platform's terminal event module: resource events, kept in the device event log.
package com.ai.bss.terminal.event.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.ResTerminalEventService;
import com.ai.bss.terminal.event.service.TerminalEventService;

@Service
public class ResTerminalEventServiceImpl implements ResTerminalEventService {

	@Autowired
	TerminalEventService terminalEventService;

	@Override
	public TerminalEvent saveResTerminalEvent(TerminalEvent terminalEvent) {
		return terminalEventService.saveTerminalEvent(terminalEvent);
	}
}
