package com.ai.bss.terminal.service;

import com.ai.bss.business.importlog.model.ImportLog;

import org.springframework.web.multipart.MultipartFile;

/**
 * Import of devices from a CSV file in the template's form.
 */
public interface TerminalImportService {
	/**
	 * Returns counts and failed rows. A bad row is recorded and does not throw.
	 */
	public ImportLog importTerminalInfo(MultipartFile file) throws Exception;
}
