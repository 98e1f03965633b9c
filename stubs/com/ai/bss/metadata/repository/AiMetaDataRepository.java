// Stand-in for the platform's metadata module: storage of the metadata documents.
package com.ai.bss.metadata.repository;

import com.ai.abc.metadata.model.AiMetaData;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AiMetaDataRepository extends JpaRepository<AiMetaData, Long> {

	AiMetaData findByCode(String code);
}
