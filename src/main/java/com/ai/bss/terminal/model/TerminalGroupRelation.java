/*
 * JPA entity for res_terminal_group_rel, one row per group and terminal id pair, stamped with its
 * creation time.
 */
package com.ai.bss.terminal.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

/**
 * Membership of a terminal in a group.
 */
@Getter
@Setter
@Entity
@Table(name = "res_terminal_group_rel")
public class TerminalGroupRelation {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "terminal_group_id")
	private Long terminalGroupId;

	/**
	 * Plain ids with no mapped relation, so neither the group nor the terminal is loaded or
	 * checked.
	 */
	@Column(name = "group_id")
	private Long groupId;

	@Column(name = "terminal_id")
	private Long terminalId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATE_DATE", updatable = false)
	private Date createDate;

	/**
	 * Fills createDate before the first insert unless the caller set one.
	 */
	@PrePersist
	void fillCreateDate() {
		if (createDate == null) {
			createDate = new Date();
		}
	}
}
