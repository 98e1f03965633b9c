// Stand-in for the platform's product (resource spec) module: an output parameter of a message spec.
package com.ai.bss.resource.spec.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CharacteristicSpecDto {

	private Long charSpecId;

	private String charSpecCode;

	private String charSpecName;

	private String valueType;

	private String unitName;
}
