/*
 * Declares queries over resource specs treated as products. They can be listed by status with or
 * without paging, searched by spec id or name, fetched or deleted by spec id, and used to look up
 * message-parsing metadata.
 */
package com.ai.bss.terminal.service;

import com.ai.abc.metadata.model.AiMetaData;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.terminal.dto.TerminalMessageParsingDto;

import java.util.List;

public interface TerminalProductService {
    List<ResourceSpecDto> findResourceSpecAll(String status, PageInfo pageInfo);

    List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo pageInfo);

    ResourceSpecDto findResourceSpec(Long specId);

    List<ResourceSpecDto> findResourceSpecAllNotPage(String status);

    /**
     * Returns the ResourceSpec entity rather than a DTO.
     */
    ResourceSpec deleteResourceSpec(Long specId);

    AiMetaData findTerminalMessageParsing(TerminalMessageParsingDto terminalMessageParsingDto);
}
