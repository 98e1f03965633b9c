/*
 * JPA entity for res_position; coordinates and height are kept as strings, so any number parsing
 * or range check is left to the code that reads them.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A device position; terminals point to it through their POSITION_ID.
 */
@Getter
@Setter
@Entity
@Table(name = "res_position")
public class TerminalPosition {

	/**
	 * IDENTITY, so positionId is known only after the insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "POSITION_ID")
	private Long positionId;

	@Column(name = "RESOURCE_ID")
	private Long resourceId;

	@Column(name = "LATITUDE")
	private String latitude;

	@Column(name = "LONGITUDE")
	private String longitude;

	@Column(name = "HEIGHT")
	private String height;

	@Column(name = "PROVINCE")
	private String province;
}
