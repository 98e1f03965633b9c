/*
 * JPA entity for res_terminal, one row per device. Saving or deleting a terminal cascades to its
 * characteristic rows, which load eagerly with it, and a characteristic dropped from the list is
 * deleted as an orphan. Read-only display values come from @Formula subqueries on each load, while
 * the @Transient fields carry view data that is never stored. MSISDN, ICCID and IMSI are unique,
 * so a duplicate value makes the insert fail.
 */
package com.ai.bss.terminal.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Formula;

import com.ai.bss.terminal.dto.TerminalPositionDto;
import com.alibaba.fastjson.JSON;

import lombok.Getter;
import lombok.Setter;

/**
 * A device. The id is assigned by the caller (taken from /findResourceSecret), not generated.
 */
@Getter
@Setter
@Entity
@Table(name = "res_terminal", uniqueConstraints = {
		@UniqueConstraint(name = "IDX_TERMINAL_MSISDN", columnNames = "MSISDN"),
		@UniqueConstraint(name = "IDX_TERMINAL_ICCID", columnNames = "ICCID"),
		@UniqueConstraint(name = "IDX_TERMINAL_IMSI", columnNames = "IMSI") })
public class Terminal {

	// With no @GeneratedValue, resourceId must be set before persist or the insert fails.
	@Id
	@Column(name = "RESOURCE_ID")
	private Long resourceId;

	@Column(name = "resource_name")
	private String resourceName;

	@Column(name = "TERMINAL_SN")
	private String terminalSN;

	@Column(name = "SPEC_ID")
	private Long specId;

	@Column(name = "CUST_ID")
	private Long customerId;

	@Column(name = "MGMT_STATE")
	private Long mgmtState;

	// A Long here, whereas TerminalDto carries resourceState as text.
	@Column(name = "RES_STATE")
	private Long resourceState;

	@Column(name = "DATA_STATUS")
	private String dataStatus;

	@Column(name = "imei")
	private String imei;

	@Column(name = "POSITION_ID")
	private Long positionId;

	// updatable = false: entity updates never rewrite the creation time.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATE_DATE", updatable = false)
	private Date createDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "VALID_DATE")
	private Date validDate;

	@Column(name = "IOT_APP_TYPE_ID")
	private Long iotAppTypeId;

	@Column(name = "resource_secret")
	private String resourceSecret;

	@Column(name = "REMARKS")
	private String remarks;

	@Column(name = "IP")
	private String ip;

	@Column(name = "PORT")
	private String port;

	@Column(name = "APPLICATION_STATE")
	private String applicationState;

	@Column(name = "RESOURCE_CODE")
	private String resourceCode;

	@Column(name = "ICCID")
	private String iccid;

	@Column(name = "IMSI")
	private String imsi;

	@Column(name = "MSISDN")
	private String msisdn;

	// The characteristic rows carry this terminal's RESOURCE_ID.
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "RESOURCE_ID")
	private List<TerminalCha> terminalChaList = new ArrayList<TerminalCha>();

	// Not stored; TerminalImportServiceImpl puts an imported row's longitude and latitude here.
	@Transient
	private TerminalPositionDto positionInfo;

	// Read on load as the native SQL joins them; aliasToBean fills them through the setters.
	@Formula("(select v.DISPLAY_VALUE from rb_cha_spec_val v where v.CHA_SPEC_VAL_ID = RES_STATE)")
	private String resourceStateDisplay;

	// Formulas are evaluated in SQL when the row loads and are never written back.
	@Formula("(select v.DISPLAY_VALUE from rb_cha_spec_val v where v.CHA_SPEC_VAL_ID = MGMT_STATE)")
	private String mgmtStateDisplay;

	@Formula("(select cs.SPEC_NAME from cb_spec cs where cs.SPEC_ID = SPEC_ID)")
	private String specName;

	// The transient fields below are null after a load unless code sets them.
	@Transient
	private String customerName;

	@Transient
	private Long categoryId;

	@Transient
	private Integer resourceObjState;

	@Transient
	private String physicalProtocolCode;

	@Transient
	private Integer isFollow;

	// Runs once before the first insert; a date the caller already set is kept.
	@PrePersist
	void fillCreateDate() {
		if (createDate == null) {
			createDate = new Date();
		}
	}

	// fastjson serializes through the getters, so transient and formula values are included.
	public String toJSONString() {
		return JSON.toJSONString(this);
	}
}
