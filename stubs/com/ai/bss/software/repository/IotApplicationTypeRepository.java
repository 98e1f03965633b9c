// Stand-in for the platform's software module: storage of the IoT application types.
package com.ai.bss.software.repository;

import com.ai.bss.software.model.IotApplicationType;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IotApplicationTypeRepository extends JpaRepository<IotApplicationType, Long> {
}
