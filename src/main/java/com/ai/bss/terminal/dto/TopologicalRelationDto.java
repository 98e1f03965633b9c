package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Topology graph of a device.
 */
@Getter
@Setter
public class TopologicalRelationDto {

	/**
	 * Null until set. A new NodesData starts with empty edge and vertex lists.
	 */
	private NodesData nodesData;
}
