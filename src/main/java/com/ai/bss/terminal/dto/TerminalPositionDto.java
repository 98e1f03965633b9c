package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Device position; also an aliasToBean target of the position list query.
 */
@Getter
@Setter
public class TerminalPositionDto {

	private Long positionId;
	private String positionName;
	private Long resourceId;
	private String resourceName;
	private Long resourceSpecId;
	private String productIconUrl;
	private String resourceState;
	private String resourceStateDisplay;
	/**
	 * Kept as text, as in TerminalPosition. The import stores the CSV values unparsed.
	 */
	private String longitude;
	private String latitude;
	private String height;
	private String province;
}
