// Stand-in for the platform's customer module: an object the customer follows (type "1" product, "2" device).
package com.ai.bss.customer.model;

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
@Table(name = "cm_customer_follow")
public class CustomerFollow {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "FOLLOW_ID")
	private Long followId;

	// "1" product (spec id), "2" device (resource id)
	@Column(name = "FOLLOW_OBJECT_TYPE")
	private String followObjectType;

	@Column(name = "FOLLOW_OBJECT_ID")
	private Long followObjectId;
}
