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
 * A parent device (resourceId) with one child device (relResourceId).
 */
@Getter
@Setter
@Entity
@Table(name = "res_terminal_rela")
public class TerminalRelation {

	/**
	 * Generated. TerminalRelationDto.terminalRelIds lists several of these ids.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "TERMINAL_RELA_ID")
	private Long terminalRelId;

	@Column(name = "RESOURCE_ID")
	private Long resourceId;

	/**
	 * One child per row, so a parent with n children has n rows sharing resourceId.
	 */
	@Column(name = "REL_RESOURCE_ID")
	private Long relResourceId;

	// Comma-separated child ids sent by the client.
	@Transient
	private String relResourceIds;
}
