/*
 * Copies selected fields from a ResourceSpec onto a caller-supplied ResourceSpecDto and returns
 * that same instance.
 */
package com.ai.bss.terminal.utils;

import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;

public class ResourceSpecToResourceDto {
	
	public static ResourceSpecDto modelToDto(ResourceSpecDto resourceSpecDto, ResourceSpec resourceSpec) {
		resourceSpecDto.setSpecId(resourceSpec.getSpecId());
		resourceSpecDto.setSpecName(resourceSpec.getSpecName());
		resourceSpecDto.setIndustryId(resourceSpec.getIndustryId());
		resourceSpecDto.setIndustryName(resourceSpec.getIndustryName());
		resourceSpecDto.setDeviceModel(resourceSpec.getDeviceModel());
		resourceSpecDto.setProductKey(resourceSpec.getProductKey());
		resourceSpecDto.setCreateDate(resourceSpec.getCreateDate());
		// A null create date gives an empty string. Otherwise only the first 19 characters of the
		// string form are kept, which for a "yyyy-mm-dd hh:mm:ss.f" form drops the fractional
		// seconds.
		resourceSpecDto.setCreateDateStr(resourceSpec.getCreateDate() == null ? "" : resourceSpec.getCreateDate().toString().substring(0, 19));
		resourceSpecDto.setPhysicalProtocol(resourceSpec.getPhysicalProtocol());
		// The model's iconUrl maps to productIconUrl.
		resourceSpecDto.setProductIconUrl(resourceSpec.getIconUrl());
		return resourceSpecDto;
	}
	
}
