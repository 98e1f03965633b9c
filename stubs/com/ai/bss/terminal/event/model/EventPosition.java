// Stand-in for the platform's terminal event module: the position an event reports, kept in the event's row.
package com.ai.bss.terminal.event.model;

import javax.persistence.Embeddable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Embeddable
public class EventPosition {

	private String latitude;

	private String longitude;
}
