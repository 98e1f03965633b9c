// Stand-in for the platform's metadata module: metadata documents from MariaDB.
package com.ai.bss.metadata.service.impl;

import com.ai.abc.metadata.model.AiMetaData;
import com.ai.bss.metadata.repository.AiMetaDataRepository;
import com.ai.bss.metadata.service.MetaDataJPAService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetaDataJPAServiceImpl implements MetaDataJPAService {

	@Autowired
	private AiMetaDataRepository aiMetaDataRepository;

	@Override
	public AiMetaData detail(String code) {
		return aiMetaDataRepository.findByCode(code);
	}
}
