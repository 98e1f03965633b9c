/*
 * JPA entity for res_group; the hierarchy lives only in the plain UP_GROUP_ID column, with no
 * mapped parent, so walking up means loading each parent by id.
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
 * A terminal group; root groups have upGroupId 0.
 */
@Getter
@Setter
@Entity
@Table(name = "res_group")
public class Group {

	/**
	 * Generated by the database on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "GROUP_ID")
	private Long groupId;

	@Column(name = "GROUP_NAME")
	private String groupName;

	@Column(name = "GROUP_CODE")
	private String groupCode;

	@Column(name = "REMARKS")
	private String remarks;

	@Column(name = "UP_GROUP_ID")
	private Long upGroupId;
}
