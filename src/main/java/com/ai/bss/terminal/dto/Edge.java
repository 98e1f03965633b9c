package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

/**
 * Edges from one device to its children, with one state per child.
 */
@Getter
@Setter
public class Edge {

	private String from;
	private List<String> to = new ArrayList<>();
	/**
	 * Runs parallel to to: states.get(i) is the state of child to.get(i).
	 */
	private List<String> states = new ArrayList<>();
}
