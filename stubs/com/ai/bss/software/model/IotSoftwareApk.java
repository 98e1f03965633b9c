// Stand-in for the platform's software module: a software (firmware) package published for a product.
package com.ai.bss.software.model;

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
@Table(name = "iot_software_apk")
public class IotSoftwareApk {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "SOFTWARE_APK_ID")
	private Long softwareApkId;

	@Column(name = "PRODUCT_ID")
	private Long productId;

	@Column(name = "SOFTWARE_VERSION")
	private String softwareVersion;

	@Column(name = "DOWNLOAD_URL")
	private String downloadUrl;
}
