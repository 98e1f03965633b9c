// Stand-in for the platform's business interaction module: one audit record of an action on an object.
package com.ai.bss.business.interaction.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "bi_business_interaction_item")
public class BusinessInteractionItem {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ITEM_ID")
	private Long itemId;

	@Column(name = "TARGET_OBJECT_TYPE")
	private String targetObjectType;

	@Column(name = "TARGET_OBJECT_ID")
	private Long targetObjectId;

	@Column(name = "TARGET_OBJECT_NAME")
	private String targetObjectName;

	@Column(name = "TARGET_OBJECT_ACTION_TYPE")
	private String targetObjectActionType;

	@Lob
	@Column(name = "TARGET_OBJECT_ACTION_PARAM")
	private String targetObjectActionParam;

	@Lob
	@Column(name = "ORIGINAL_DATA")
	private String originalData;

	@Lob
	@Column(name = "CURRENT_DATA")
	private String currentData;

	@Column(name = "CREATE_DATE")
	private Date createDate;

	@PrePersist
	void onCreate() {
		createDate = new Date();
	}
}
