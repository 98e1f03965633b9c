/*
 * Declares the life cycle of terminal rules: save from a DTO, and update either the rule state or
 * the rule as a whole. Rules can be deleted by string id and looked up by rule id, by resource id,
 * as a paged filtered list, or as the resources that have rules.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.dto.TerminalRulesDto;
import com.ai.bss.terminal.dto.TerminalRulesEntityDto;
import com.ai.bss.terminal.model.TerminalRules;

import java.util.List;

public interface TerminalRulesService {

	public void saveTerminalRules(TerminalRulesDto terminalRulesDto);
	

	public void updateTerminalRulestate(TerminalRules terminalRules);

	public void updateTerminalRule(TerminalRules terminalRules);

	public void deleteTerminalRules(String terminalRuleId);

	public TerminalRulesDto findTerminalRulesByTerminalRuleId(TerminalRulesDto terminalRulesDto);

	public List<TerminalRules> findTerminalRulesByResourceId(Long resourceId);
	
	 List<TerminalRulesDto> findByTerminalRulesList(TerminalRulesDto terminalRulesDto, PageInfo pageInfo);
	 
	 List<TerminalRulesEntityDto> queryResourceHaveRules(TerminalRulesDto terminalRulesDto);
	
	
}
