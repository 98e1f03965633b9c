/*
 * Group fields for transfer, adding upGroupName, which the Group entity has no column for.
 */
package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GroupDto {

	private Long groupId;
	private String groupCode;
	private String groupName;
	private String remarks;
	private Long upGroupId;
	private String upGroupName;
}
