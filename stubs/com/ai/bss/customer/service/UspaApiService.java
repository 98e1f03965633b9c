// Stand-in for the platform's sign-in service (USPA): checks a user name and password.
package com.ai.bss.customer.service;

import com.ai.bss.customer.dto.UserAuthDto;

import java.util.Map;

public interface UspaApiService {

	boolean userAuth(UserAuthDto userAuthDto, Map<String, String> headers);
}
