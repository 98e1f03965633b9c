// Stand-in for the platform's terminal event module: the data point search conditions.
package com.ai.bss.terminal.event.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TerminalDataPointDto {

	private String dataPointId;

	private Long resourceId;

	private List<Long> resourceIds;

	private Long resourceSpecId;

	private Long eventSpecId;

	private Long messageTypeId;

	/** Event time in epoch milliseconds. */
	private Long eventTime;

	/** yyyy-MM-dd HH:mm:ss */
	private String startTime;

	/** yyyy-MM-dd HH:mm:ss */
	private String endTime;

	/** How many latest data points per resource (default 1). */
	private Integer latestRecordNumber;
}
