// Stand-in for the platform's characteristic module: characteristic values from MariaDB (rb_cha_spec_val).
package com.ai.bss.characteristic.spec.service.impl;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecValueRepository;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecValueServiceImpl implements CharacteristicSpecValueService {

	@Autowired
	private CharacteristicSpecValueRepository characteristicSpecValueRepository;

	// an unset value (e.g. a free-text device characteristic) has no entry: null
	@Override
	public CharacteristicSpecValue acquireCharacteristicSpecValue(Long chaSpecValId) {
		return chaSpecValId == null ? null : characteristicSpecValueRepository.findOne(chaSpecValId);
	}
}
