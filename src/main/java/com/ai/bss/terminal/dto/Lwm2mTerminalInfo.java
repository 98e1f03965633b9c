package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;

/**
 * A client's registration as the LwM2M server reports it, plus the device it belongs to.
 */
@Getter
@Setter
public class Lwm2mTerminalInfo implements Serializable {

	/**
	 * The LwM2M endpoint name, which observeTerminal receives as the device IMEI.
	 */
	private String endpoint;
	private List<Lwm2mTerminalObject> objectLinks;
	private Long resourceId;
	private String resourceName;
	private Long specId;
}
