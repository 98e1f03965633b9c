// Stand-in for the platform's software module: storage of the software update records.
package com.ai.bss.software.repository;

import com.ai.bss.software.model.SoftwareUpdateRecord;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface UpdateRecordRepository extends JpaRepository<SoftwareUpdateRecord, Long>, JpaSpecificationExecutor<SoftwareUpdateRecord> {
}
