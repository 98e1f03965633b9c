package com.ai.bss.terminal.service;

import com.ai.bss.terminal.event.model.TerminalDataPoint;

import java.util.List;

/**
 * Persists one data point reported by a terminal and returns the stored result.
 */
public interface TerminalDataPointService {
	public TerminalDataPoint saveTerminalDataPoint(TerminalDataPoint terminalDataPoint);

	/**
	 * The stored data points whose fields equal the set fields of the given point.
	 */
	public List<TerminalDataPoint> findTerminalDataPoint(TerminalDataPoint terminalDataPoint);
}
