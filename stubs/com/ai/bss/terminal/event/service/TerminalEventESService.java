// Stand-in for the platform's terminal event module: uploaded events in the search store (Elasticsearch there, MariaDB here).
package com.ai.bss.terminal.event.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface TerminalEventESService {

	TerminalEvent saveTerminalEventES(TerminalEvent terminalEvent);

	/** {"result": [events, newest first], "totalResultNumber": n} */
	JSONObject findTerminalEventES(TerminalEventDto terminalEventDto, PageInfo page);

	JSONObject findTerminalEventESDetail(TerminalEventDto terminalEventDto);

	JSONArray findTerminalEventESInResourceIdsLastData(TerminalEventDto terminalEventDto);
}
