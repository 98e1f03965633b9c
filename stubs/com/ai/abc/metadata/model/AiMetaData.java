// Stand-in for the platform's metadata module: a metadata document stored under a code.
package com.ai.abc.metadata.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "ai_meta_data")
public class AiMetaData {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "META_DATA_ID")
	private Long id;

	@Column(name = "CODE", unique = true)
	private String code;

	@Lob
	@Column(name = "CONTENT")
	private String content;
}
