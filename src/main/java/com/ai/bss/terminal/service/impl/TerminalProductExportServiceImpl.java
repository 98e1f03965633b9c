/*
 * Builds a CSV download of products together with their device counts. It fetches every product
 * whose name matches specName as one large page, joins six fields of each product into a
 * comma-separated line, and hands the lines and a title row to ExportCsvUtils, which writes the
 * file into the servlet response. A write failure is logged and not thrown, so the caller is never
 * told whether the file was produced.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.DateUtils;
import com.ai.bss.infrastructure.util.ExportCsvUtils;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.terminal.service.TerminalProductExportService;
import com.ai.bss.terminal.service.TerminalProductService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * CSV export of the product list, with the number of devices of each product.
 */
@Service
public class TerminalProductExportServiceImpl implements TerminalProductExportService {

	private static final Logger log = LoggerFactory.getLogger(TerminalProductExportServiceImpl.class);

	@Autowired
	TerminalProductService terminalProductService;

	/**
	 * specName is passed unchanged to findResourceSpecAll as the filter. The page of 1000000 rows
	 * is the only limit on how many products end up in the file.
	 */
	@Override
	public void exportTerminalProductList(String specName, HttpServletResponse response) {
		// The product list with device counts, as one page holding every product that matches.
		List<ResourceSpecDto> resourceSpecDtoList = terminalProductService.findResourceSpecAll(specName, new PageInfo(0, 1000000));
		List<String> csvList = new ArrayList<>();
		for (ResourceSpecDto resourceSpecDto : resourceSpecDtoList) {
			// A null field becomes an empty string instead of the text "null", so every line keeps
			// six fields under the six titles. For example, a product with id 5, name Meter, key
			// pk1, no model, 3 devices and no date gives "5,Meter,pk1,,3,".
			StringBuffer lineData = new StringBuffer()
					.append(resourceSpecDto.getSpecId() == null ? "" : resourceSpecDto.getSpecId()).append(",")
					.append(resourceSpecDto.getSpecName() == null ? "" : resourceSpecDto.getSpecName()).append(",")
					.append(resourceSpecDto.getProductKey() == null ? "" : resourceSpecDto.getProductKey()).append(",")
					.append(resourceSpecDto.getDeviceModel() == null ? "" : resourceSpecDto.getDeviceModel()).append(",")
					.append(resourceSpecDto.getTerminalCount() == null ? "" : resourceSpecDto.getTerminalCount()).append(",")
					.append(resourceSpecDto.getCreateDateStr() == null ? "" : resourceSpecDto.getCreateDateStr());
			csvList.add(lineData.toString());
		}
		// The titles are in the same order as the fields appended above. If a column is added or
		// moved in one place, it must be changed in the other too.
		String sTitle = "产品ID,产品名称,ProductKey,设备型号,设备数量,创建时间";
		String fileName = "产品列表导出结果_" + DateUtils.getCurFullDateString() + ".csv";
		// exportFile reports failure only through its boolean result, and here that result is only
		// logged.
		if (!ExportCsvUtils.exportFile(fileName, sTitle, csvList, 1000000, response)) {
			log.error("生成csv文件失败");
		}
	}
}
