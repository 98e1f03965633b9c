// Stand-in for the platform's characteristic module: a characteristic (parameter) definition, e.g. an output parameter of a message spec.
package com.ai.bss.characteristic.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "rb_cha_spec")
public class CharacteristicSpec {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "CHA_SPEC_ID")
	private Long charSpecId;

	@Column(name = "CHA_SPEC_CODE")
	private String charSpecCode;

	@Column(name = "CHA_SPEC_NAME")
	private String charSpecName;

	@Column(name = "VALUE_TYPE")
	private String valueType;

	@Column(name = "DESCRIPTION")
	private String description;

	@Column(name = "UNIT_NAME")
	private String unitName;

	// the spec this characteristic belongs to (a message spec id for its output parameters)
	@Column(name = "SPEC_ID")
	private Long specId;
}
