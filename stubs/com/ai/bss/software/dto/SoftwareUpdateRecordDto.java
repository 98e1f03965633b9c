// Stand-in for the platform's software module: an update record as shown, and the search criteria for records.
package com.ai.bss.software.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SoftwareUpdateRecordDto {

	private Long id;

	private Long productId;

	private String productName;

	private Long resourceId;

	private String resourceName;

	private String updateStatus;

	private String updateStatusDisplay;

	private Long originalApkId;

	private String originalVersion;

	private String updateVersion;

	private String updateRequestDate;

	private String updateDoneDate;

	// criteria: a device id or part of a device name
	private String deviceIdOrName;

	// criteria: update request date range, "yyyy-MM-dd HH:mm:ss" text
	private String startTime;

	private String endTime;
}
