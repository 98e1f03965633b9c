// Stand-in for the platform's terminal event module: one parsed value of an event (code, name, value).
package com.ai.bss.terminal.event.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EventDataDto {

	private String code;

	private String name;

	private String value;
}
