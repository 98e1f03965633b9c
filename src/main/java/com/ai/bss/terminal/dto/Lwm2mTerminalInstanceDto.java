/*
 * One object instance in the Lwm2mTerminalInfoDto tree, with its url and resource definitions.
 */
package com.ai.bss.terminal.dto;

import com.ai.bss.resource.spec.dto.Lwm2mResourceDto;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class Lwm2mTerminalInstanceDto {

	private String instanceId;
	private String instanceName;
	private String url;
	private List<Lwm2mResourceDto> resourcedefs;
}
