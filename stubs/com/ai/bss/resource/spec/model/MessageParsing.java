// Stand-in for the platform's product (resource spec) module: the parsing set of a message spec, naming the metadata that describes it.
package com.ai.bss.resource.spec.model;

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
@Table(name = "res_message_parsing")
public class MessageParsing {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private Long id;

	@Column(name = "MESSAGE_SPEC_ID")
	private Long messageSpecId;

	// code of the AiMetaData holding the parsing definition
	@Column(name = "MESSAGE_PARSING_CODE")
	private String messageParsingCode;
}
