/*
 * A device's LwM2M data as a tree: objects hold instances, and instances hold resource
 * definitions.
 */
package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class Lwm2mTerminalInfoDto {

	private Long deviceId;
	private String deviceIdName;
	private String endpoint;
	private Long specId;
	private String specName;
	private List<Lwm2mTerminalObjectDto> lwm2mTerminalObjectList;
}
