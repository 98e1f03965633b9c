package com.ai.bss.terminal.dto;

import com.ai.bss.resource.spec.dto.Lwm2mResourceDto;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;

/**
 * An object link of a LwM2M client, url like /3/0.
 */
@Getter
@Setter
public class Lwm2mTerminalObject implements Serializable {

	/**
	 * "/3/0".split("/") gives three parts ("", "3", "0"), and observeTerminal subscribes only such
	 * urls.
	 */
	private String url;
	private List<Lwm2mResourceDto> resourcedefs;
}
