/*
 * Each row pairs a membership id and group id with the device's id, name and product.
 */
package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Device of a group; aliasToBean target.
 */
@Getter
@Setter
public class TerminalGroupRespDto {

	private Long terminalGroupId;
	private Long groupId;
	private Long resourceId;
	private String resourceName;
	private Long specId;
	private String specName;
}
