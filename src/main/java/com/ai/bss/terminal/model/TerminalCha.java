/*
 * JPA entity for res_terminal_cha that stores only a characteristic spec id and its value id;
 * every other field is display text that is never persisted.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * A characteristic value of a terminal. The owning terminal's RESOURCE_ID column is written through
 * Terminal.terminalChaList.
 */
@Getter
@Setter
@Entity
@Table(name = "res_terminal_cha")
public class TerminalCha {

	/**
	 * Generated by the database on insert, so null for a characteristic not yet saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "TERMINAL_CHA_ID")
	private Long terminalChaId;

	@Column(name = "CHA_SPEC_ID")
	private Long chaSpecId;

	@Column(name = "CHA_SPEC_VAL_ID")
	private Long chaSpecValId;

	/**
	 * Transient from here on: names and display text set by code, null after a load.
	 */
	@Transient
	private String chaSpecName;

	@Transient
	private String chaSpecCode;

	@Transient
	private String chaType;

	@Transient
	private String unitName;

	@Transient
	private String remarks;

	@Transient
	private String displayValue;
}
