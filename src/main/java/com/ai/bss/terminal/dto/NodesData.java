package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

/**
 * Topology graph: edges and vertices (gateways in server, other devices in element).
 */
@Getter
@Setter
public class NodesData {

	/**
	 * Each Edge lists all children of one from device, not one pair per entry.
	 */
	private List<Edge> edges = new ArrayList<>();
	private Vertices vertices = new Vertices();

	@Getter
	@Setter
	public static class Vertices {

		private List<TopologicDto> server = new ArrayList<>();
		private List<TopologicDto> element = new ArrayList<>();
	}
}
