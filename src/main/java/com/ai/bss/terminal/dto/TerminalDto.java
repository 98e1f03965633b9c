/*
 * Plain Lombok bean with no logic of its own. Several values appear in more than one form, such as
 * resourceId beside resourceIds and resourceIdList, customerId beside customerIdList, and
 * createDate beside createDateStr, so code that fills one form must not assume the others are set.
 */
package com.ai.bss.terminal.dto;

import com.ai.bss.terminal.model.TerminalCha;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;
import java.util.List;

/**
 * Device filter, list row and detail. aliasToBean fills list rows, so the scalar
 * properties keep the addScalar types (resourceState and createDate are text).
 */
@Getter
@Setter
public class TerminalDto {

	private Long resourceId;
	private String resourceIds;
	private String resourceIdOrNa;
	private List<Long> resourceIdList;
	private String resourceName;
	private String resourceSecret;
	private String resourceCode;
	private String terminalSN;
	private String imei;
	private Long specId;
	private String specName;
	private Long categoryId;
	private String productKey;
	private String vendorName;
	private String vendorCode;
	private String deviceModel;
	private Long resSpecType;
	private String resSpecTypeDisplay;
	private String physicalProtocolCode;
	private String resourceState;
	private String resourceStateDisplay;
	private Long mgmtState;
	private String mgmtStateDisplay;
	private String applicationState;
	private Long customerId;
	private Long[] customerIdList;
	private Long iotAppTypeId;
	private String iotAppTypeName;
	private String ip;
	private String port;
	private String remarks;
	private String createDate;
	private String createDateStr;
	private Date validDate;
	private String startTime;
	private String endTime;
	private Long positionId;
	/**
	 * Two position fields of the same type; positionInfo matches the name Terminal uses for its
	 * transient position.
	 */
	private TerminalPositionDto terminalPositionDto;
	private TerminalPositionDto positionInfo;
	private Long childResCount;
	private Integer isFollow;
	/**
	 * Holds TerminalCha entities, so their transient name, code and display fields can travel with
	 * the device.
	 */
	private List<TerminalCha> terminalChaList;
}
