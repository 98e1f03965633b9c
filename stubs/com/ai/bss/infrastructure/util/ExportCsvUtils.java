// Stand-in for the platform's infrastructure module: writes a CSV file (UTF-8 with BOM) as a download into the response.
package com.ai.bss.infrastructure.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportCsvUtils {

	private static final Logger log = LoggerFactory.getLogger(ExportCsvUtils.class);

	/** Writes the title line, then at most maxRows of the rows (each already comma-joined); false when writing fails. */
	public static boolean exportFile(String fileName, String title, List<String> rows, int maxRows,
			HttpServletResponse response) {
		try {
			response.setContentType("text/csv;charset=UTF-8");
			response.setHeader("Content-Disposition",
					"attachment;filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
			Writer writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
			writer.write('\uFEFF');
			writer.write(title);
			writer.write("\r\n");
			if (rows != null) {
				for (int i = 0; i < rows.size() && i < maxRows; i++) {
					writer.write(rows.get(i));
					writer.write("\r\n");
				}
			}
			// closed, so nothing the controller returns afterwards is appended to the file
			writer.close();
			return true;
		} catch (IOException e) {
			log.error("export csv {} failed", fileName, e);
			return false;
		}
	}
}
