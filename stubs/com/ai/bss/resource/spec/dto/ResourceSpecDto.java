// Stand-in for the platform's product (resource spec) module: a product as shown, with display texts; also the product search criteria.
package com.ai.bss.resource.spec.dto;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ResourceSpecDto {

	private Long specId;

	private String specName;

	private Date createDate;

	private String createDateStr;

	private String productKey;

	private Long physicalProtocol;

	private String physicalProtocolDisplay;

	private String resourceSpecTypeDisplay;

	private String dataExchangeProtocolDisplay;

	private String productIconUrl;

	private String deviceModel;

	private Long industryId;

	private String industryName;

	private Integer terminalCount;

	private List<TerminalMessageSpecDto> terminalMessageSpecs;
}
