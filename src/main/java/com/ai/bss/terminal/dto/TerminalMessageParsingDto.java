/*
 * Pairs a product id and a device id with a topic.
 */
package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TerminalMessageParsingDto {

	private Long productId;
	private Long resourceId;
	private String topic;
}
