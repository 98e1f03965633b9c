/*
 * Serves paged lookups of followed products and followed terminals under /dmp/terminalFollow. Both
 * POST handlers convert the client's 1-based page number and optional size into a 0-based
 * PageInfo. They then pass the business params to TerminalFollowService and wrap the returned list
 * in ResponseResult.sucess. As a @RestController, the return value is written as the body without
 * per-method @ResponseBody.
 */
package com.ai.bss.terminal.controller;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalFollowService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/dmp/terminalFollow")
public class TerminalFollowController {

    /**
     * Page size applied when a request omits one.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    @Autowired
    TerminalFollowService terminalFollowService;

    @RequestMapping(value = "findFollowsProductForPage", method = RequestMethod.POST)
    public ResponseResult findFollowsProductForPage(@RequestBody RequestParams<ResourceSpecDto> resourceSpecDto) {
        // A page number of 1 maps to PageInfo index 0; a missing number also gives 0.
        int pageNumber = resourceSpecDto.getPageNumber() == null ? 0 : resourceSpecDto.getPageNumber() - 1;
        int pageSize = resourceSpecDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : resourceSpecDto.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        List<ResourceSpecDto> resourceSpecDtoList = terminalFollowService.findFollowsProductForPage(resourceSpecDto.getBusinessParams(), page);
        // Only the list goes back to the client; no total count is added to the envelope here.
        return ResponseResult.sucess(resourceSpecDtoList);
    }

    @RequestMapping(value = "findFollowsTerminalForPage", method = RequestMethod.POST)
    public ResponseResult findFollowsTerminalForPage(@RequestBody RequestParams<TerminalDto> terminalDto) {
        int pageNumber = terminalDto.getPageNumber() == null ? 0 : terminalDto.getPageNumber() - 1;
        int pageSize = terminalDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalDto.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // Business params may be null if the client omits them; they are passed to the service as
        // they are.
        List<Terminal> terminalList = terminalFollowService.findFollowsTerminalForPage(terminalDto.getBusinessParams(), page);
        return ResponseResult.sucess(terminalList);
    }

}
