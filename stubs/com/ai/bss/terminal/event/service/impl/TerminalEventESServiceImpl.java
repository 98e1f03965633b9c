// Stand-in for the platform's terminal event module: uploaded events and their searches (Elasticsearch there, MariaDB here).
package com.ai.bss.terminal.event.service.impl;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.ai.bss.terminal.event.repository.TerminalEventRepository;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

@Service
public class TerminalEventESServiceImpl implements TerminalEventESService {

	private static final Sort NEWEST_FIRST = new Sort(Sort.Direction.DESC, "eventTime", "eventId");

	@Autowired
	TerminalEventRepository terminalEventRepository;

	@Override
	public TerminalEvent saveTerminalEventES(TerminalEvent terminalEvent) {
		if (terminalEvent.getEventTime() == null) {
			terminalEvent.setEventTime(new Timestamp(System.currentTimeMillis()));
		}
		terminalEvent.setInSearchStore(true);
		return terminalEventRepository.save(terminalEvent);
	}

	@Override
	public JSONObject findTerminalEventES(TerminalEventDto terminalEventDto, PageInfo page) {
		return EventSearch.result(terminalEventRepository.findAll(search(terminalEventDto),
				new PageRequest(page.getPageNumber(), page.getPageSize(), NEWEST_FIRST)), page);
	}

	@Override
	public JSONObject findTerminalEventESDetail(TerminalEventDto terminalEventDto) {
		return (JSONObject) JSON.toJSON(terminalEventRepository.findOne(new EventSearch<TerminalEvent>()
				.equal("inSearchStore", true).equal("eventId", terminalEventDto.getEventId())));
	}

	@Override
	public JSONArray findTerminalEventESInResourceIdsLastData(TerminalEventDto terminalEventDto) {
		return search(terminalEventDto).latestOfEach(terminalEventRepository, terminalEventDto.getResourceIds(),
				terminalEventDto.getLatestRecordNumber(), NEWEST_FIRST);
	}

	private static EventSearch<TerminalEvent> search(TerminalEventDto dto) {
		return new EventSearch<TerminalEvent>()
				.equal("inSearchStore", true)
				.equal("eventId", dto.getEventId())
				.equal("resourceId", dto.getResourceId())
				.in("resourceId", dto.getResourceIds())
				.equal("resourceSpecId", dto.getResourceSpecId())
				.equal("eventSpecId", dto.getEventSpecId())
				.equal("messageTypeId", dto.getMessageTypeId())
				.between(dto.getStartTime(), dto.getEndTime());
	}
}
