/*
 * JPA entity for res_terminal_function that links a device's RESOURCE_ID to a function spec; no
 * relationship is mapped, so both ids are plain columns.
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
 * A function of a terminal; dataStatus "0" marks it deleted.
 */
@Getter
@Setter
@Entity
@Table(name = "res_terminal_function")
public class Function {

	/**
	 * IDENTITY: the database assigns the id on insert, so it stays null until the row is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "FUNCTION_ID")
	private Long functionId;

	@Column(name = "RESOURCE_ID")
	private Long resourceId;

	@Column(name = "FUNCTION_SPEC_ID")
	private Long functionSpecId;

	@Column(name = "DATA_STATUS")
	private String dataStatus;
}
