package com.ai.bss.terminal.service;

import com.ai.bss.terminal.event.model.TerminalDataPoint;

/**
 * Persists one data point reported by a terminal and returns the stored result.
 */
public interface TerminalDataPointService {
	public TerminalDataPoint saveTerminalDataPoint(TerminalDataPoint pointData);
}
