// Stand-in for the platform's product (resource spec) module: a LwM2M object definition.
package com.ai.bss.resource.spec.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Lwm2mInstanceDto implements Serializable {

	private Integer id;

	private String name;

	// "single" or "multiple"
	private String instancetype;

	private Boolean mandatory;

	private String description;

	private List<Lwm2mResourceDto> resourcedefs;
}
