// Stand-in for the platform's customer module: follows from MariaDB.
package com.ai.bss.customer.service.impl;

import com.ai.bss.customer.model.CustomerFollow;
import com.ai.bss.customer.repository.CustomerFollowRepository;
import com.ai.bss.customer.service.CustomerFollowService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomerFollowServiceImpl implements CustomerFollowService {

	@Autowired
	private CustomerFollowRepository customerFollowRepository;

	@Override
	public List<CustomerFollow> findCustomerFollowsByFollowObjectType(String followObjectType) {
		return customerFollowRepository.findByFollowObjectType(followObjectType);
	}
}
