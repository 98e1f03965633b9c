// Stand-in for the platform's product (resource spec) module: products, their message specs and the LwM2M object definitions.
package com.ai.bss.resource.spec.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.Lwm2mInstanceDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;

import java.util.List;
import java.util.Map;

public interface ResourceSpecService {

	ResourceSpec findResourceSpecSimpleBySpecId(Long specId);

	ResourceSpecDto findResourceSpecFullBySpecId(Long specId);

	// products whose name contains specName (all when empty), newest first; sets the page's total
	List<ResourceSpec> findResourceSpecAll(String specName, PageInfo page);

	// products of the criteria's spec id and/or name part, newest first; sets the page's total
	List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo page);

	List<ResourceSpecDto> findResourceSpecNotPage(String specName);

	// the products among specIds whose name contains specName, newest first; sets the page's total
	List<ResourceSpecDto> findResourceSpecInSpecIds(List<Long> specIds, String specName, PageInfo page);

	ResourceSpec deleteResourceSpec(Long specId);

	// the message spec with its output parameters, or null when it does not exist
	TerminalMessageSpecDto findTerminalMessageSpecDto(Long messageSpecId);

	// LwM2M object id ("3") -> object definition
	Map<String, Lwm2mInstanceDto> findLwm2mObjectspecs();
}
