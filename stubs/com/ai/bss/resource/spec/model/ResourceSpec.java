// Stand-in for the platform's product (resource spec) module: a product, kept in cb_spec and res_resource_spec as the terminal module's SQL joins them.
package com.ai.bss.resource.spec.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "cb_spec")
@SecondaryTable(name = "res_resource_spec", pkJoinColumns = @PrimaryKeyJoinColumn(name = "SPEC_ID"))
public class ResourceSpec {

	private static final String RES = "res_resource_spec";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "SPEC_ID")
	private Long specId;

	@Column(name = "SPEC_NAME")
	private String specName;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATE_DATE")
	private Date createDate;

	@Column(name = "PRODUCT_KEY", table = RES)
	private String productKey;

	@Column(name = "CATEGORY_ID", table = RES)
	private Long categoryId;

	// characteristic value id, e.g. ResourceConsts.PHYSICAL_PROTOCOL_LWM2M
	@Column(name = "PHYSICAL_PROTOCOL", table = RES)
	private Long physicalProtocol;

	// characteristic value id: 701003001 direct device, 701003002 gateway, 701003003 gateway sub-device
	@Column(name = "RES_SPEC_TYPE", table = RES)
	private Long resourceSpecType;

	// characteristic value id: 701002001 text (JSON), 701002002 hex
	@Column(name = "DATA_EXCHANGE_PROTOCOL", table = RES)
	private Long dataExchangeProtocol;

	// characteristic value id: 701016001 device secret, 701016002 product key, 701016003 device id
	@Column(name = "AUTH_TYPE", table = RES)
	private Long authType;

	// characteristic value id: 701004001 published, 701004002 not published
	@Column(name = "PRODUCT_STATUS", table = RES)
	private Long productStatus;

	@Column(name = "icon_url", table = RES)
	private String iconUrl;

	@Column(name = "DEVICE_MODEL", table = RES)
	private String deviceModel;

	@Column(name = "VENDOR_CODE", table = RES)
	private String vendorCode;

	@Column(name = "VENDOR_NAME", table = RES)
	private String vendorName;

	@Column(name = "INDUSTRY_ID", table = RES)
	private Long industryId;

	@Column(name = "INDUSTRY_NAME", table = RES)
	private String industryName;

	@PrePersist
	void onCreate() {
		if (createDate == null) {
			createDate = new Date();
		}
	}
}
