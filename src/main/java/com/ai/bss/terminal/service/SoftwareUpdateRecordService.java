/*
 * Contract for software update records, keyed by id and queried through SoftwareUpdateRecordDto,
 * whose list query also takes a PageInfo for paging; it declares no delete.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.software.dto.LatestSoftwareDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;
import com.ai.bss.software.model.SoftwareUpdateRecord;

import java.util.List;

/**
 * Software update records of devices.
 */
public interface SoftwareUpdateRecordService {

	public List<SoftwareUpdateRecordDto> findSoftwareUpdateRecordAll(SoftwareUpdateRecordDto softwareUpdateRecordDto, PageInfo page);

	public SoftwareUpdateRecord findSoftwareUpdateRecord(Long id);

	public SoftwareUpdateRecord saveSoftwareUpdateRecord(SoftwareUpdateRecord softwareUpdateRecord);

	public LatestSoftwareDto findLatestSoftware(SoftwareUpdateRecordDto softwareUpdateRecordDto);
}
