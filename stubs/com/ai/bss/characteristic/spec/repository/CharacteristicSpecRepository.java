// Stand-in for the platform's characteristic module: storage of the characteristic definitions.
package com.ai.bss.characteristic.spec.repository;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CharacteristicSpecRepository extends JpaRepository<CharacteristicSpec, Long> {

	List<CharacteristicSpec> findBySpecIdOrderByCharSpecId(Long specId);
}
