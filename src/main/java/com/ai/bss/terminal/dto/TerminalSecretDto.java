/*
 * Device id and secret with a user name and password, all plain fields.
 */
package com.ai.bss.terminal.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TerminalSecretDto {

	private Long resourceId;
	private String resourceSecret;
	private String userName;
	private String passWord;
}
