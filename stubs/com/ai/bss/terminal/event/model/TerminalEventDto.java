// Stand-in for the platform's terminal event module: the event search conditions.
package com.ai.bss.terminal.event.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TerminalEventDto {

	private Long eventId;

	private Long resourceId;

	private List<Long> resourceIds;

	private Long resourceSpecId;

	private Long eventSpecId;

	private Long messageTypeId;

	/** yyyy-MM-dd HH:mm:ss */
	private String startTime;

	/** yyyy-MM-dd HH:mm:ss */
	private String endTime;

	/** How many latest events per resource (default 1). */
	private Integer latestRecordNumber;
}
