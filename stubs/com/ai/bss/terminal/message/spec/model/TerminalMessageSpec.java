// Stand-in for the platform's message spec module: a product's message (topic) spec.
package com.ai.bss.terminal.message.spec.model;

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
@Table(name = "terminal_message_spec")
public class TerminalMessageSpec {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long specId;

	private String specName;

	private String messageTopic;

	/** The product (resource spec) the message belongs to. */
	private Long resourceSpecId;

	/** The message type: the spec this message spec belongs under. */
	private Long upSpecId;
}
