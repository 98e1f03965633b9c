/*
 * Declares two paged lookups of followed items: resource specs filtered by a ResourceSpecDto, and
 * terminals filtered by a TerminalDto, each bounded by a PageInfo.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.Terminal;

import java.util.List;

public interface TerminalFollowService {
	
	public List<ResourceSpecDto> findFollowsProductForPage(ResourceSpecDto resourceSpecDto, PageInfo pageInfo);
	
	public List<Terminal> findFollowsTerminalForPage(TerminalDto terminalDto, PageInfo pageInfo);

}
