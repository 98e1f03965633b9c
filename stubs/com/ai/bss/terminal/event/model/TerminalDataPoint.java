// Stand-in for the platform's terminal event module: a parsed data point, stored in MariaDB in place of Elasticsearch.
package com.ai.bss.terminal.event.model;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "terminal_data_point")
public class TerminalDataPoint {

	/** Assigned by the caller from the Redis event id sequence. */
	@Id
	private String dataPointId;

	private Long resourceId;

	private String resourceName;

	private Long resourceSpecId;

	private String specName;

	private Long eventSpecId;

	private String eventSpecName;

	private String eventTypeName;

	private Long messageTypeId;

	private String messageTopic;

	/** JSON keyed by characteristic code; each entry holds value, description and name. */
	@Lob
	private String dataPointValue;

	@Column(columnDefinition = "datetime(3)")
	private Timestamp eventTime;

	private String eventTimeStr;

	@Transient
	private List<EventDataDto> eventDataParseList;
}
