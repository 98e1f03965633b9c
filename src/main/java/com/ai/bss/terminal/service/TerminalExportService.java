/*
 * Each method writes straight to the given HttpServletResponse and returns nothing; the three
 * device exports take their filter as a TerminalDto, while the template needs none.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.dto.TerminalDto;

import javax.servlet.http.HttpServletResponse;

/**
 * CSV exports of devices, and the import template.
 */
public interface TerminalExportService {

	public void downloadTerminalAllInfo(TerminalDto terminalDto, HttpServletResponse response);

	public void downloadTerminalDetails(TerminalDto terminalDto, HttpServletResponse response);

	public void downloadBindingCardAndTerminalAllInfo(TerminalDto terminalDto, HttpServletResponse response);

	public void downloadTemplate(HttpServletResponse response);
}
