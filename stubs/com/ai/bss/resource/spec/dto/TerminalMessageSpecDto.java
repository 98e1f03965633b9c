// Stand-in for the platform's product (resource spec) module: a message spec with its output parameters.
package com.ai.bss.resource.spec.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TerminalMessageSpecDto {

	private Long specId;

	private String specName;

	private List<CharacteristicSpecDto> eventOutputParams;
}
