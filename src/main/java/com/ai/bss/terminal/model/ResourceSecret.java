package com.ai.bss.terminal.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A new device id with its secret, handed to the client before it adds the device.
 */
@Getter
@Setter
public class ResourceSecret {

	/**
	 * Text, so callers parse it with Long.valueOf before setting Terminal.resourceId.
	 */
	private String resourceId;

	private String resourceSecret;
}
