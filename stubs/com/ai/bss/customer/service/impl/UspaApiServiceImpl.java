// Stand-in for the platform's sign-in service (USPA): accepts only the user set in the settings.
package com.ai.bss.customer.service.impl;

import com.ai.bss.customer.dto.UserAuthDto;
import com.ai.bss.customer.service.UspaApiService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class UspaApiServiceImpl implements UspaApiService {

	@Value("${uspa.user.name}")
	private String userName;

	@Value("${uspa.user.password}")
	private String password;

	// true: signed in; false: refused. The session-id and sign headers are not checked here.
	@Override
	public boolean userAuth(UserAuthDto userAuthDto, Map<String, String> headers) {
		return userName.equals(userAuthDto.getUseName()) && password.equals(userAuthDto.getPassWord());
	}
}
