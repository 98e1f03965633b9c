// Stand-in for the platform's product (resource spec) module: a resource definition of a LwM2M object.
package com.ai.bss.resource.spec.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Lwm2mResourceDto implements Serializable {

	private Integer id;

	private String name;

	// R, W, RW, E or NONE
	private String operations;

	// "single" or "multiple"
	private String instancetype;

	private Boolean mandatory;

	// string, integer, float, boolean, opaque, time, objlnk ...
	private String type;

	private String range;

	private String units;

	private String description;
}
