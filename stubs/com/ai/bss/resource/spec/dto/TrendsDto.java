// Stand-in for the platform's product (resource spec) module: a count per day (Hibernate aliasToBean target).
package com.ai.bss.resource.spec.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TrendsDto {

	// "yyyy-MM-dd"
	private String days;

	private Long count;
}
