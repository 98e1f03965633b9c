// Stand-in for the platform's software module: IoT application types from MariaDB.
package com.ai.bss.software.service.impl;

import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.software.repository.IotApplicationTypeRepository;
import com.ai.bss.software.service.IotApplicationTypeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IotApplicationTypeServiceImpl implements IotApplicationTypeService {

	@Autowired
	private IotApplicationTypeRepository iotApplicationTypeRepository;

	@Override
	public IotApplicationType findIotApplicationType(Long id) {
		return iotApplicationTypeRepository.findOne(id);
	}
}
