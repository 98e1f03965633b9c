/*
 * Handles data-point requests under /dmp/terminalDataPoint. Saving passes the entity straight
 * through to TerminalDataPointService. The POST query builds a TerminalDataPoint probe from the
 * DTO and returns the service's matches, while the GET variant of the same path does no lookup.
 */
package com.ai.bss.terminal.controller;

import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.service.TerminalDataPointService;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dmp/terminalDataPoint")
public class TerminalDataPointController {

	@Autowired
	TerminalDataPointService terminalDataPointService;

	@ResponseBody
	@RequestMapping(value = "/findTerminalDataPoint", method = RequestMethod.GET)
	public ResponseResult findTerminalDataPoint(@RequestParam(required = false) Long customerId) {

		// Returns an empty success result without calling the service; customerId does not affect
		// the response.
		return ResponseResult.sucess();
	}

	
	@ResponseBody
	@RequestMapping(value = "/saveTerminalDataPoint", method = RequestMethod.POST)
	public TerminalDataPoint saveTerminalDataPoint(@RequestBody TerminalDataPoint terminalDataPoint) {

		// Returns the service's saved entity as the raw response body, not wrapped in a
		// ResponseResult.
		return terminalDataPointService.saveTerminalDataPoint(terminalDataPoint);

	}
	
	
	@ResponseBody
	@RequestMapping(value = "/findTerminalDataPoint", method = RequestMethod.POST)
	public ResponseResult findTerminalDataPoint(@RequestBody TerminalDataPointDto terminalDataPointDto) {

		// Only these four ids and the optional event time are copied to the probe passed to the
		// service.
		TerminalDataPoint terminalDataPoint = new TerminalDataPoint();

		terminalDataPoint.setResourceId(terminalDataPointDto.getResourceId());
		terminalDataPoint.setResourceSpecId(terminalDataPointDto.getResourceSpecId());
		terminalDataPoint.setEventSpecId(terminalDataPointDto.getEventSpecId());
		terminalDataPoint.setMessageTypeId(terminalDataPointDto.getMessageTypeId());
		
		// A null eventTime leaves the probe's time unset; otherwise the millisecond value is
		// wrapped in a Timestamp.
		if (terminalDataPointDto.getEventTime() != null) {
			terminalDataPoint.setEventTime(new Timestamp(terminalDataPointDto.getEventTime()));
		}

		return ResponseResult.sucess(terminalDataPointService.findTerminalDataPoint(terminalDataPoint));
	}
	
	
}
