// Stand-in for the platform's characteristic module: a characteristic value (state, type, protocol ...) with its display text.
package com.ai.bss.characteristic.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "rb_cha_spec_val")
public class CharacteristicSpecValue {

	// assigned, not generated: the values are reference data (data.sql)
	@Id
	@Column(name = "CHA_SPEC_VAL_ID")
	private Long chaSpecValId;

	@Column(name = "DISPLAY_VALUE")
	private String displayValue;

	@Column(name = "CODE")
	private String code;
}
