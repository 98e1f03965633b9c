package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * A node of the topology graph.
 */
@Getter
@Setter
public class TopologicDto {

	private Long id;
	private String name;
	/**
	 * A numeric state, unlike the text states in Edge.
	 */
	private Long state;
	private String type;
}
