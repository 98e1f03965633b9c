/*
 * Reads an uploaded CSV as UTF-8 line by line, checks the header, then turns each non-blank row
 * into a Terminal and hands it to TerminalService.addTerminal. Counts and per-row failures go into
 * an ImportLog; a bad row is logged and recorded without stopping the file, while an empty file, a
 * wrong header or a read error aborts the whole import.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.business.importlog.model.ImportLog;
import com.ai.bss.terminal.dto.TerminalPositionDto;
import com.ai.bss.terminal.model.ResourceSecret;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalImportService;
import com.ai.bss.terminal.service.TerminalService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Adds the devices of a CSV file in the form of the import template
 * (设备名称(必填),产品ID(必填),设备序列号(必填),经度,纬度,备注), one device per row.
 */
@Service
public class TerminalImportServiceImpl implements TerminalImportService {

	private static final Logger log = LoggerFactory.getLogger(TerminalImportServiceImpl.class);

	@Autowired
	TerminalService terminalService;

	/**
	 * Not transactional: every row is added in its own addTerminal transaction, so a failed row
	 * does not undo the others.
	 */
	@Override
	public ImportLog importTerminalInfo(MultipartFile file) throws Exception {
		if (file == null || file.isEmpty()) {
			throw new BaseException("10013", "导入文件不能为空");
		}
		ImportLog importLog = new ImportLog();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8))) {
			// 第1行为模板表头，文件为带BOM的UTF-8
			String line = reader.readLine();
			// Java's UTF-8 decoder keeps a byte-order mark as U+FEFF, so it is removed before the
			// header test; files without one pass too.
			if (line == null || !line.replace("\uFEFF", "").startsWith("设备名称")) {
				throw new BaseException("10012", "导入文件格式不正确，请使用设备导入模板");
			}
			// rowNumber follows file lines, blank ones included, so a failure on the third line is
			// reported as 3 even after a blank second line.
			int rowNumber = 1;
			while ((line = reader.readLine()) != null) {
				rowNumber++;
				if (line.trim().isEmpty()) {
					continue;
				}
				// readCount counts only non-blank rows.
				importLog.setReadCount(importLog.getReadCount() + 1);
				try {
					// split with limit -1 keeps empty fields, and column() turns missing ones into
					// empty text.
					terminalService.addTerminal(toTerminal(line.split(",", -1)));
					importLog.setAddCount(importLog.getAddCount() + 1);
				} catch (Exception e) {
					// Any exception, from parsing or from addTerminal, marks just this row as
					// failed.
					log.error("导入设备失败，第" + rowNumber + "行：" + e.getMessage());
					importLog.getFailedRows().add(new ImportLog.FailedRow(rowNumber, e.getMessage()));
				}
			}
		}
		return importLog;
	}

	/**
	 * A row as a new device, with a new id and secret as when a user adds one.
	 */
	private Terminal toTerminal(String[] columns) {
		// Spec id is checked first; an empty or non-numeric value fails the row before a new id is
		// asked for.
		String specId = column(columns, 1);
		if (specId.isEmpty()) {
			throw new BaseException("10013", "产品ID不能为空");
		}
		Terminal terminal = new Terminal();
		try {
			terminal.setSpecId(Long.valueOf(specId));
		} catch (NumberFormatException e) {
			throw new BaseException("10012", "产品ID格式不正确");
		}
		terminal.setResourceName(column(columns, 0));
		terminal.setTerminalSN(column(columns, 2));
		terminal.setRemarks(column(columns, 5));
		String longitude = column(columns, 3);
		String latitude = column(columns, 4);
		// A position is attached only if either coordinate is non-empty; a row with both
		// coordinate columns empty gets none.
		if (!StringUtils.isEmpty(longitude) || !StringUtils.isEmpty(latitude)) {
			TerminalPositionDto positionInfo = new TerminalPositionDto();
			positionInfo.setLongitude(longitude);
			positionInfo.setLatitude(latitude);
			terminal.setPositionInfo(positionInfo);
		}
		ResourceSecret resourceSecret = terminalService.findResourceSecret();
		terminal.setResourceId(Long.valueOf(resourceSecret.getResourceId()));
		terminal.setResourceSecret(resourceSecret.getResourceSecret());
		return terminal;
	}

	private String column(String[] columns, int index) {
		// Trimmed value, or empty text when the row has too few columns, e.g. index 5 of a
		// 3-column row.
		return index < columns.length ? columns[index].trim() : "";
	}
}
