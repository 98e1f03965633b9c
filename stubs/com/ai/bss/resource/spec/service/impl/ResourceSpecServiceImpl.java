// Stand-in for the platform's product (resource spec) module: products from MariaDB, LwM2M object definitions from Eclipse Leshan's default models.
package com.ai.bss.resource.spec.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecRepository;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.Lwm2mInstanceDto;
import com.ai.bss.resource.spec.dto.Lwm2mResourceDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.eclipse.leshan.core.model.ObjectLoader;
import org.eclipse.leshan.core.model.ObjectModel;
import org.eclipse.leshan.core.model.ResourceModel;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ResourceSpecServiceImpl implements ResourceSpecService {

	private static final Sort NEWEST_FIRST = new Sort(Sort.Direction.DESC, "createDate");

	@Autowired
	private ResourceSpecRepository resourceSpecRepository;

	@Autowired
	private CharacteristicSpecValueService characteristicSpecValueService;

	@Autowired
	private CharacteristicSpecRepository characteristicSpecRepository;

	@Autowired
	private TerminalMessageSpecService terminalMessageSpecService;

	@Override
	public ResourceSpec findResourceSpecSimpleBySpecId(Long specId) {
		return specId == null ? null : resourceSpecRepository.findOne(specId);
	}

	@Override
	public ResourceSpecDto findResourceSpecFullBySpecId(Long specId) {
		ResourceSpec resourceSpec = resourceSpecRepository.findOne(specId);
		return resourceSpec == null ? null : toDto(resourceSpec);
	}

	@Override
	public List<ResourceSpec> findResourceSpecAll(String specName, PageInfo page) {
		return findPage(matching(null, null, specName), page);
	}

	@Override
	public List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo page) {
		return toDtos(findPage(matching(resourceSpecDto.getSpecId(), null, resourceSpecDto.getSpecName()), page));
	}

	@Override
	public List<ResourceSpecDto> findResourceSpecNotPage(String specName) {
		return toDtos(resourceSpecRepository.findAll(matching(null, null, specName), NEWEST_FIRST));
	}

	@Override
	public List<ResourceSpecDto> findResourceSpecInSpecIds(List<Long> specIds, String specName, PageInfo page) {
		if (specIds == null || specIds.isEmpty()) {
			page.setTotalNumber(0L);
			return new ArrayList<>();
		}
		return toDtos(findPage(matching(null, specIds, specName), page));
	}

	@Override
	public ResourceSpec deleteResourceSpec(Long specId) {
		ResourceSpec resourceSpec = resourceSpecRepository.findOne(specId);
		if (resourceSpec == null) {
			throw new BaseException("10012", ExceptionMsgConsts.paramNotExist("产品"));
		}
		resourceSpecRepository.delete(resourceSpec);
		return resourceSpec;
	}

	@Override
	public TerminalMessageSpecDto findTerminalMessageSpecDto(Long messageSpecId) {
		TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findTerminalMessageSpecById(messageSpecId);
		if (terminalMessageSpec == null) {
			return null;
		}
		List<CharacteristicSpecDto> outputParams = new ArrayList<>();
		for (CharacteristicSpec characteristicSpec : characteristicSpecRepository.findBySpecIdOrderByCharSpecId(terminalMessageSpec.getSpecId())) {
			CharacteristicSpecDto characteristicSpecDto = new CharacteristicSpecDto();
			characteristicSpecDto.setCharSpecId(characteristicSpec.getCharSpecId());
			characteristicSpecDto.setCharSpecCode(characteristicSpec.getCharSpecCode());
			characteristicSpecDto.setCharSpecName(characteristicSpec.getCharSpecName());
			characteristicSpecDto.setValueType(characteristicSpec.getValueType());
			characteristicSpecDto.setUnitName(characteristicSpec.getUnitName());
			outputParams.add(characteristicSpecDto);
		}
		TerminalMessageSpecDto terminalMessageSpecDto = new TerminalMessageSpecDto();
		terminalMessageSpecDto.setSpecId(terminalMessageSpec.getSpecId());
		terminalMessageSpecDto.setSpecName(terminalMessageSpec.getSpecName());
		terminalMessageSpecDto.setEventOutputParams(outputParams);
		return terminalMessageSpecDto;
	}

	@Override
	public Map<String, Lwm2mInstanceDto> findLwm2mObjectspecs() {
		Map<String, Lwm2mInstanceDto> objectSpecs = new LinkedHashMap<>();
		for (ObjectModel objectModel : ObjectLoader.loadDefault()) {
			Lwm2mInstanceDto instanceDto = new Lwm2mInstanceDto();
			instanceDto.setId(objectModel.id);
			instanceDto.setName(objectModel.name);
			instanceDto.setInstancetype(objectModel.multiple ? "multiple" : "single");
			instanceDto.setMandatory(objectModel.mandatory);
			instanceDto.setDescription(objectModel.description);
			List<Lwm2mResourceDto> resourcedefs = new ArrayList<>();
			for (ResourceModel resourceModel : objectModel.resources.values()) {
				Lwm2mResourceDto resourceDto = new Lwm2mResourceDto();
				resourceDto.setId(resourceModel.id);
				resourceDto.setName(resourceModel.name);
				resourceDto.setOperations(resourceModel.operations.name());
				resourceDto.setInstancetype(resourceModel.multiple ? "multiple" : "single");
				resourceDto.setMandatory(resourceModel.mandatory);
				resourceDto.setType(resourceModel.type == null ? null : resourceModel.type.name().toLowerCase());
				resourceDto.setRange(resourceModel.rangeEnumeration);
				resourceDto.setUnits(resourceModel.units);
				resourceDto.setDescription(resourceModel.description);
				resourcedefs.add(resourceDto);
			}
			instanceDto.setResourcedefs(resourcedefs);
			objectSpecs.put(String.valueOf(objectModel.id), instanceDto);
		}
		return objectSpecs;
	}

	private Specification<ResourceSpec> matching(Long specId, Collection<Long> specIds, String specName) {
		return (root, query, cb) -> {
			List<Predicate> predicates = new ArrayList<>();
			if (specId != null) {
				predicates.add(cb.equal(root.get("specId"), specId));
			}
			if (specIds != null) {
				predicates.add(root.get("specId").in(specIds));
			}
			if (!StringUtils.isEmpty(specName)) {
				predicates.add(cb.like(root.get("specName"), "%" + specName.trim() + "%"));
			}
			return cb.and(predicates.toArray(new Predicate[predicates.size()]));
		};
	}

	private List<ResourceSpec> findPage(Specification<ResourceSpec> specification, PageInfo page) {
		Page<ResourceSpec> result = resourceSpecRepository.findAll(specification, new PageRequest(page.getPageNumber(), page.getPageSize(), NEWEST_FIRST));
		page.setTotalNumber(result.getTotalElements());
		return result.getContent();
	}

	private List<ResourceSpecDto> toDtos(List<ResourceSpec> resourceSpecs) {
		List<ResourceSpecDto> resourceSpecDtos = new ArrayList<>();
		for (ResourceSpec resourceSpec : resourceSpecs) {
			resourceSpecDtos.add(toDto(resourceSpec));
		}
		return resourceSpecDtos;
	}

	private ResourceSpecDto toDto(ResourceSpec resourceSpec) {
		ResourceSpecDto resourceSpecDto = new ResourceSpecDto();
		resourceSpecDto.setSpecId(resourceSpec.getSpecId());
		resourceSpecDto.setSpecName(resourceSpec.getSpecName());
		resourceSpecDto.setCreateDate(resourceSpec.getCreateDate());
		resourceSpecDto.setCreateDateStr(resourceSpec.getCreateDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(resourceSpec.getCreateDate()));
		resourceSpecDto.setProductKey(resourceSpec.getProductKey());
		resourceSpecDto.setPhysicalProtocol(resourceSpec.getPhysicalProtocol());
		resourceSpecDto.setPhysicalProtocolDisplay(display(resourceSpec.getPhysicalProtocol()));
		resourceSpecDto.setResourceSpecTypeDisplay(display(resourceSpec.getResourceSpecType()));
		resourceSpecDto.setDataExchangeProtocolDisplay(display(resourceSpec.getDataExchangeProtocol()));
		resourceSpecDto.setProductIconUrl(resourceSpec.getIconUrl());
		resourceSpecDto.setDeviceModel(resourceSpec.getDeviceModel());
		resourceSpecDto.setIndustryId(resourceSpec.getIndustryId());
		resourceSpecDto.setIndustryName(resourceSpec.getIndustryName());
		return resourceSpecDto;
	}

	private String display(Long chaSpecValId) {
		CharacteristicSpecValue value = characteristicSpecValueService.acquireCharacteristicSpecValue(chaSpecValId);
		return value == null ? null : value.getDisplayValue();
	}
}
