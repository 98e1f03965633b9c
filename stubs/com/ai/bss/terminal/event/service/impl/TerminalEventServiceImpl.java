// Stand-in for the platform's terminal event module: the device event log, in MariaDB.
package com.ai.bss.terminal.event.service.impl;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.repository.TerminalEventRepository;
import com.ai.bss.terminal.event.service.TerminalEventService;

@Service
public class TerminalEventServiceImpl implements TerminalEventService {

	@Autowired
	TerminalEventRepository terminalEventRepository;

	@Override
	public TerminalEvent saveTerminalEvent(TerminalEvent terminalEvent) {
		if (terminalEvent.getEventTime() == null) {
			terminalEvent.setEventTime(new Timestamp(System.currentTimeMillis()));
		}
		terminalEvent.setInSearchStore(false);
		return terminalEventRepository.save(terminalEvent);
	}

	@Override
	public TerminalEvent findLatestTerminalEvent(Long resourceId) {
		return terminalEventRepository.findFirstByResourceIdOrderByEventTimeDescEventIdDesc(resourceId);
	}
}
