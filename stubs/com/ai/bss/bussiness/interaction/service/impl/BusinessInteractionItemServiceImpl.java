// Stand-in for the platform's business interaction module: keeps the audit records in MariaDB.
package com.ai.bss.bussiness.interaction.service.impl;

import com.ai.bss.business.interaction.model.BusinessInteractionItem;
import com.ai.bss.business.interaction.repository.BusinessInteractionItemRepository;
import com.ai.bss.bussiness.interaction.service.BusinessInteractionItemService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessInteractionItemServiceImpl implements BusinessInteractionItemService {

	@Autowired
	private BusinessInteractionItemRepository businessInteractionItemRepository;

	@Override
	public BusinessInteractionItem saveBusinessInteractionItem(BusinessInteractionItem businessInteractionItem) {
		return businessInteractionItemRepository.save(businessInteractionItem);
	}
}
