// Stand-in for the platform's software module: one software (firmware) update of a device.
package com.ai.bss.software.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "iot_software_update_record")
public class SoftwareUpdateRecord {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private Long id;

	@Column(name = "PRODUCT_ID")
	private Long productId;

	@Column(name = "PRODUCT_NAME")
	private String productName;

	@Column(name = "RESOURCE_ID")
	private Long resourceId;

	@Column(name = "RESOURCE_NAME")
	private String resourceName;

	// "1" done, anything else not done
	@Column(name = "UPDATE_STATUS")
	private String updateStatus;

	@Column(name = "ORIGINAL_SOFTWARE_APK_ID")
	private Long originalSoftwareApkId;

	@Column(name = "ORIGINAL_VERSION")
	private String originalVersion;

	@Column(name = "UPDATE_VERSION")
	private String updateVersion;

	// "yyyy-MM-dd HH:mm:ss" text
	@Column(name = "UPDATE_REQUEST_DATE")
	private String updateRequestDate;

	// "yyyy-MM-dd HH:mm:ss" text
	@Column(name = "UPDATE_DONE_DATE")
	private String updateDoneDate;

	@Column(name = "CREATE_DATE")
	private Date createDate;

	@Transient
	private String updateStatusDisplay;

	@PrePersist
	void onCreate() {
		createDate = new Date();
	}
}
