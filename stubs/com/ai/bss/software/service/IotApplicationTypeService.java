// Stand-in for the platform's software module: looks up IoT application types.
package com.ai.bss.software.service;

import com.ai.bss.software.model.IotApplicationType;

public interface IotApplicationTypeService {

	IotApplicationType findIotApplicationType(Long id);
}
