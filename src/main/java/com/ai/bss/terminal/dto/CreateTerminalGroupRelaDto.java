package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * terminalIds is a comma list of device ids.
 */
@Getter
@Setter
public class CreateTerminalGroupRelaDto {

	/**
	 * One group for all the device ids listed in terminalIds.
	 */
	private Long groupId;
	private String terminalIds;
}
