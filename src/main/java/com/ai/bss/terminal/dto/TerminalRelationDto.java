package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Device relation row; terminalRelIds is a comma list of relation ids.
 */
@Getter
@Setter
public class TerminalRelationDto {

	private Long terminalRelId;
	private String terminalRelIds;
	private Long resourceId;
	private String resourceName;
	private Long resourceSpecId;
	private String resourceSpecName;
	/**
	 * The rel* fields describe the child device and the others the parent, as in TerminalRelation.
	 */
	private Long relResourceId;
	private String relResourceName;
	private Long relResourceSpecId;
	private String relResourceSpecName;
	private Long relResSpecType;
	private String relResSpecTypeDisplay;
}
