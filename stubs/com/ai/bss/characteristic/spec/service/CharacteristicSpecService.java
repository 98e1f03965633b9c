// Stand-in for the platform's characteristic module: looks up characteristic definitions.
package com.ai.bss.characteristic.spec.service;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;

public interface CharacteristicSpecService {

	CharacteristicSpec findCharacteristicSpecByCharSpecId(Long charSpecId);

	CharacteristicSpec acquireCharacteristicSpec(Long charSpecId);
}
