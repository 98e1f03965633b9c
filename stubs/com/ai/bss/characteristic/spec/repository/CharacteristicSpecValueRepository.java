// Stand-in for the platform's characteristic module: storage of the characteristic values.
package com.ai.bss.characteristic.spec.repository;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CharacteristicSpecValueRepository extends JpaRepository<CharacteristicSpecValue, Long> {
}
