/*
 * Spring component that passes an id to CharacteristicSpecValueService and returns the value it
 * finds.
 */
package com.ai.bss.terminal.utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;

/**
 * Looks up a characteristic value (state, protocol, type ...) by its id.
 */
@Component
public class CharacterValueMapUtil {

	@Autowired
	private CharacteristicSpecValueService characteristicSpecValueService;

	/**
	 * Adds no caching or null handling of its own, so whatever the service returns or throws for a
	 * null or unknown code reaches the caller.
	 */
	public CharacteristicSpecValue get(Long code) {
		return characteristicSpecValueService.acquireCharacteristicSpecValue(code);
	}
}
