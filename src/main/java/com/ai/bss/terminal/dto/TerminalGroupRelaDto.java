/*
 * Group membership id and group id with the member's name.
 */
package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TerminalGroupRelaDto {

	private Long terminalGroupId;
	private Long groupId;
	private String terminalName;
}
