// Stand-in for the platform's import log module: what a CSV import reports.
package com.ai.bss.business.importlog.model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ImportLog {

	// data rows read from the file
	private int readCount;

	// rows added as new records
	private int addCount;

	private List<FailedRow> failedRows = new ArrayList<>();

	@Getter
	@Setter
	@AllArgsConstructor
	public static class FailedRow {

		// row number in the file, the header being row 1
		private int rowNumber;

		private String message;
	}
}
