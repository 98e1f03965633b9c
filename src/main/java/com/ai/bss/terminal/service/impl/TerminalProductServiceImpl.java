/*
 * Serves product (resource spec) data for the terminal module by combining spec lookups with
 * terminal counts from the terminal repository. Listings add the number of effective terminals per
 * spec and turn three coded fields into display text through the characteristic value map. A spec
 * can be deleted only while no effective terminal uses it. The message parsing lookup runs through
 * a chain: topic and product, then message spec, then parsing rule, then metadata detail.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.abc.metadata.model.AiMetaData;
import com.ai.abc.util.PerformanceTrace;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.customer.service.CustomerFollowService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.metadata.service.MetaDataJPAService;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.MessageParsing;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.TerminalMessageParsingDto;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.TerminalProductService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.utils.CharacterValueMapUtil;
import com.ai.bss.terminal.utils.ResourceSpecToResourceDto;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TerminalProductServiceImpl implements TerminalProductService {
    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    TerminalRepository terminalRepository;

    @Autowired
    TerminalService terminalService;

    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Autowired
    MessageParsingService messageParsingService;

    @Autowired
    MetaDataJPAService metaDataJPAService;

    @Autowired
    CustomerFollowService customerFollowService;

    @Autowired
    CharacterValueMapUtil characterValueMapUtil;

    @Override
    public List<ResourceSpecDto> findResourceSpecAll(String specName, PageInfo page) {
        // PerformanceTrace.begin returns a start time that timeConsuming uses to log the elapsed
        // time of the call.
        long startTime = PerformanceTrace.begin("================resourceSpecService.findResourceSpecAll");
        List<ResourceSpec> resourceSpecs = resourceSpecService.findResourceSpecAll(specName, page);
        PerformanceTrace.timeConsuming("================resourceSpecService.findResourceSpecAll", startTime);
        List<ResourceSpecDto> resourceSpecDtos = new ArrayList<ResourceSpecDto>();
        CharacteristicSpecValue chaSpecValue = null;

        // Each spec costs one terminal query plus three map lookups, so the work grows with the
        // page size.
        for (ResourceSpec resourceSpec : resourceSpecs) {
            startTime = PerformanceTrace.begin("================terminalRepository.findBySpecIdAndDataStatus");
            // Only terminals with the effective data status are counted, and the list is fetched
            // just to take its size.
            List<Terminal> terminalList = terminalRepository.findBySpecIdAndDataStatus(resourceSpec.getSpecId(), TerminalConsts.DATA_STATUS_EFFECTIVE);
            PerformanceTrace.timeConsuming("================terminalRepository.findBySpecIdAndDataStatus", startTime);
            ResourceSpecDto resourceSpecDto = new ResourceSpecDto();
            // The count is set before modelToDto, which receives this same DTO and returns the
            // object the code keeps using.
            resourceSpecDto.setTerminalCount(terminalList.size());
            resourceSpecDto = ResourceSpecToResourceDto.modelToDto(resourceSpecDto, resourceSpec);
            // Physical protocol, spec type and data exchange protocol are stored as codes; the map
            // returns the characteristic value whose display text is shown.
            chaSpecValue = characterValueMapUtil.get(resourceSpec.getPhysicalProtocol());
            resourceSpecDto.setPhysicalProtocolDisplay(chaSpecValue.getDisplayValue());
            chaSpecValue = characterValueMapUtil.get(resourceSpec.getResourceSpecType());
            resourceSpecDto.setResourceSpecTypeDisplay(chaSpecValue.getDisplayValue());
            chaSpecValue = characterValueMapUtil.get(resourceSpec.getDataExchangeProtocol());
            resourceSpecDto.setDataExchangeProtocolDisplay(chaSpecValue.getDisplayValue());
            resourceSpecDtos.add(resourceSpecDto);
        }
        return resourceSpecDtos;
    }

    @Override
    public List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo page) {
        // A null filter is replaced by an empty DTO, so the spec service always receives an
        // object.
        if (resourceSpecDto == null) {
            resourceSpecDto = new ResourceSpecDto();
        }
        return resourceSpecService.findResourceSpecBySpecIdOrName(resourceSpecDto, page);
    }

    @Override
    public ResourceSpecDto findResourceSpec(Long specId) {
        // 获取资源规格信息
        ResourceSpecDto resourceSpecDto = resourceSpecService.findResourceSpecFullBySpecId(specId);

        // This count uses countBySpecId, not the effective-status filter used in the listing. The
        // message spec list is set to an empty list, not filled.
        if (resourceSpecDto != null) {
            // 根据ID查询设备数
            int terminalCount = terminalRepository.countBySpecId(resourceSpecDto.getSpecId());
            resourceSpecDto.setTerminalCount(terminalCount);
            resourceSpecDto.setTerminalMessageSpecs(new ArrayList<>());
        }

        return resourceSpecDto;
    }


    @Override
    public List<ResourceSpecDto> findResourceSpecAllNotPage(String specName) {
        return resourceSpecService.findResourceSpecNotPage(specName);
    }

    @Override
    public ResourceSpec deleteResourceSpec(Long specId) {
        // Error 10013 means the spec ID from the web is null.
        if (StringUtils.isEmpty(specId)) {
            throw new BaseException("10013", "web端传入的规格ID为空");
        }
        // 删除产品前，先判断产品下是否带有设备
        // 根据产品Id，查询设备是否存在
        List<Terminal> terminalList = terminalRepository.findBySpecIdAndDataStatus(specId, TerminalConsts.DATA_STATUS_EFFECTIVE);
        // 判断设备是否存在
        if (terminalList != null && terminalList.size() != 0) {
            throw new BaseException("20106", "该产品已关联设备，不能删除");
        }
        return resourceSpecService.deleteResourceSpec(specId);
    }

    @Override
    public AiMetaData findTerminalMessageParsing(TerminalMessageParsingDto terminalMessageParsingDto) {
        if (terminalMessageParsingDto == null)
            throw new BaseException("10013", "参数不得为空!");
        Long productId = terminalMessageParsingDto.getProductId();
        Long resourceId = terminalMessageParsingDto.getResourceId();
        String topic = terminalMessageParsingDto.getTopic();
        if (StringUtils.isEmpty(topic))
            throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("TOPIC"));
        // At least one of product ID and device ID is required. When both are given, the product
        // ID wins and the device ID is ignored.
        if (StringUtils.isEmpty(productId) && StringUtils.isEmpty(resourceId)) {
            throw new BaseException("10012", ExceptionMsgConsts.paramNotNull("产品ID 或 设备ID "));
        }
        Terminal terminal = null;
        // With only a device ID, the product is taken from that terminal's spec ID.
        if (StringUtils.isEmpty(productId) && !StringUtils.isEmpty(resourceId)) {
            terminal = terminalService.findTerminalSimpleByResoureId(resourceId);
            if (terminal == null) {
                throw new BaseException("10012", ExceptionMsgConsts.paramNotExist(" 设备ID "));
            }
            productId = terminal.getSpecId();
        }
        // The message spec is found by topic within the product. Its spec ID then selects the
        // parsing rule, whose code names the metadata returned. A missing link at either step
        // raises 10012.
        TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResoureSpecId(topic, productId);
        if (terminalMessageSpec == null) {
            throw new BaseException("10012", ExceptionMsgConsts.paramNotExist(" 元数据配置项 "));
        }
        MessageParsing messageParsing = new MessageParsing();
        messageParsing.setMessageSpecId(terminalMessageSpec.getSpecId());
        messageParsing = messageParsingService.findMessageParsing(messageParsing);
        if (messageParsing == null) {
            throw new BaseException("10012", ExceptionMsgConsts.paramNotExist(" 元数据配置项 "));
        }
        return metaDataJPAService.detail(messageParsing.getMessageParsingCode());
    }

}
