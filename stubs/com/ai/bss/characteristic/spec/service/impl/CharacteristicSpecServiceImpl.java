// Stand-in for the platform's characteristic module: characteristic definitions from MariaDB.
package com.ai.bss.characteristic.spec.service.impl;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecRepository;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecServiceImpl implements CharacteristicSpecService {

	@Autowired
	private CharacteristicSpecRepository characteristicSpecRepository;

	// a device characteristic without a definition id has no definition: null
	@Override
	public CharacteristicSpec findCharacteristicSpecByCharSpecId(Long charSpecId) {
		return charSpecId == null ? null : characteristicSpecRepository.findOne(charSpecId);
	}

	@Override
	public CharacteristicSpec acquireCharacteristicSpec(Long charSpecId) {
		return findCharacteristicSpecByCharSpecId(charSpecId);
	}
}
