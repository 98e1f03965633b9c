/*
 * Writes the export into the response for a spec name; may throw any exception.
 */
package com.ai.bss.terminal.service;

import javax.servlet.http.HttpServletResponse;

/**
 * CSV export of products.
 */
public interface TerminalProductExportService {
	public void exportTerminalProductList(String specName, HttpServletResponse response) throws Exception;
}
