/*
 * Declares the paged query of parsed terminal events, filtered by message type, event spec,
 * resource spec, resource and time range; the controller passes a 0-based page number.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.ResponseResult;

import java.sql.Timestamp;

public interface TerminalUpEventService {
	
	ResponseResult findTerminalEventParseForPage(Long messageTypeId, Long eventSpecId, Long resourceSpecId, Long resourceId, Timestamp startTime, Timestamp endTime, int pageNumber, int pageSize);

}
