/*
 * Declares one call that observes a terminal by resource id, with its functions passed as a single
 * string.
 */
package com.ai.bss.terminal.service;

public interface TerminalObserveProcessService {
	public void observeTerminal(Long resourceId, String functions);
}
