// Stand-in for the platform's terminal event module: parsed data points in the search store (Elasticsearch there, MariaDB here).
package com.ai.bss.terminal.event.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface TerminalEventParseESService {

	TerminalDataPoint saveTerminalEventDataParseForES(TerminalDataPoint terminalDataPoint);

	/** {"result": [data points, newest first], "totalResultNumber": n} */
	JSONObject findTerminalEventDataParseES(TerminalDataPointDto terminalDataPointDto, PageInfo page);

	JSONObject findTerminalDataPointESDetail(TerminalDataPointDto terminalDataPointDto);

	JSONArray findTerminalEventDataParseInResourceIdsLastData(TerminalDataPointDto terminalDataPointDto);
}
