// Stand-in for the platform's terminal event module: a device event, stored in MariaDB in place of Elasticsearch.
package com.ai.bss.terminal.event.model;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "terminal_event")
public class TerminalEvent {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long eventId;

	private Long resourceId;

	private String resourceName;

	private String imei;

	private Long resourceSpecId;

	private Long eventSpecId;

	private String eventSpecName;

	private Long messageTypeId;

	private String messageTopic;

	/** The raw message; for uploaded events JSON with "topic" and "data". */
	@Lob
	private String detailInfo;

	@Column(columnDefinition = "datetime(3)")
	private Timestamp eventTime;

	@Embedded
	private EventPosition eventPosition;

	/** True for events saved into the search store (saveTerminalEventES); false for the device event log. */
	@JsonIgnore
	@JSONField(serialize = false, deserialize = false)
	private Boolean inSearchStore;

	@Transient
	private List<EventDataDto> eventDataParseList;

	public String toJSONString() {
		return JSON.toJSONString(this);
	}
}
