/*
 * One LwM2M object with its id, name and the instances beneath it.
 */
package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class Lwm2mTerminalObjectDto {

	private String objectId;
	private String objectName;
	private List<Lwm2mTerminalInstanceDto> instanceList;
}
