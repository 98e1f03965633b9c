// Stand-in for the platform's characteristic module: looks up characteristic values.
package com.ai.bss.characteristic.spec.service;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;

public interface CharacteristicSpecValueService {

	CharacteristicSpecValue acquireCharacteristicSpecValue(Long chaSpecValId);
}
