// Stand-in for the platform's customer module: user name and password of a sign-in request.
package com.ai.bss.customer.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserAuthDto {

	// spelled so by the callers (setUseName)
	private String useName;

	private String passWord;
}
