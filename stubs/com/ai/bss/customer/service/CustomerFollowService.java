// Stand-in for the platform's customer module: the objects the customer follows.
package com.ai.bss.customer.service;

import com.ai.bss.customer.model.CustomerFollow;

import java.util.List;

public interface CustomerFollowService {

	List<CustomerFollow> findCustomerFollowsByFollowObjectType(String followObjectType);
}
