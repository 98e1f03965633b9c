// Stand-in for the platform's terminal event module: parsed data points and their searches (Elasticsearch there, MariaDB here).
package com.ai.bss.terminal.event.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.repository.TerminalDataPointRepository;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

@Service
public class TerminalEventParseESServiceImpl implements TerminalEventParseESService {

	private static final Sort NEWEST_FIRST = new Sort(Sort.Direction.DESC, "eventTime");

	@Autowired
	TerminalDataPointRepository terminalDataPointRepository;

	@Override
	public TerminalDataPoint saveTerminalEventDataParseForES(TerminalDataPoint terminalDataPoint) {
		return terminalDataPointRepository.save(terminalDataPoint);
	}

	@Override
	public JSONObject findTerminalEventDataParseES(TerminalDataPointDto terminalDataPointDto, PageInfo page) {
		return EventSearch.result(terminalDataPointRepository.findAll(search(terminalDataPointDto),
				new PageRequest(page.getPageNumber(), page.getPageSize(), NEWEST_FIRST)), page);
	}

	@Override
	public JSONObject findTerminalDataPointESDetail(TerminalDataPointDto terminalDataPointDto) {
		return (JSONObject) JSON.toJSON(terminalDataPointRepository.findOne(terminalDataPointDto.getDataPointId()));
	}

	@Override
	public JSONArray findTerminalEventDataParseInResourceIdsLastData(TerminalDataPointDto terminalDataPointDto) {
		return search(terminalDataPointDto).latestOfEach(terminalDataPointRepository, terminalDataPointDto.getResourceIds(),
				terminalDataPointDto.getLatestRecordNumber(), NEWEST_FIRST);
	}

	private static EventSearch<TerminalDataPoint> search(TerminalDataPointDto dto) {
		return new EventSearch<TerminalDataPoint>()
				.equal("dataPointId", dto.getDataPointId())
				.equal("resourceId", dto.getResourceId())
				.in("resourceId", dto.getResourceIds())
				.equal("resourceSpecId", dto.getResourceSpecId())
				.equal("eventSpecId", dto.getEventSpecId())
				.equal("messageTypeId", dto.getMessageTypeId())
				.between(dto.getStartTime(), dto.getEndTime());
	}
}
