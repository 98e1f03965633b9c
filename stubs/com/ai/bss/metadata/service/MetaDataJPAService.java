// Stand-in for the platform's metadata module: the metadata stored under a code.
package com.ai.bss.metadata.service;

import com.ai.abc.metadata.model.AiMetaData;

public interface MetaDataJPAService {

	AiMetaData detail(String code);
}
