/*
 * Exposes endpoints under /dmp/terminal for saving, finding, deleting and paging terminal
 * relations, and for fetching a device's topological relation. Every handler passes its input
 * straight to TerminalRelationService. The save and both delete handlers turn a BaseException into
 * an error result with its message, while the lookups let exceptions propagate. The paged list
 * returns the service's own ResponseResult, whereas the other handlers wrap service output
 * themselves.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.dto.TerminalRelationDto;
import com.ai.bss.terminal.dto.TopologicalRelationDto;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.service.TerminalRelationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 终端关系设置
 */
@Controller
@RequestMapping(value = "/dmp/terminal")
public class TerminalRelationController {

    private static final Logger log = LoggerFactory.getLogger(TerminalRelationController.class);

    /**
     * Page size for findTerminalRelationListForPage when the request gives none.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    @Autowired
    TerminalRelationService terminalRelationService;


    @ResponseBody
    @RequestMapping(value = "/findTerminalRelationById", method = RequestMethod.POST)
    public ResponseResult findTerminalRelation(@RequestBody TerminalRelationDto terminalRelationDto) {

        // Lookup errors are not caught here, so a failure in the service propagates out of the
        // handler.
        return ResponseResult.sucess(terminalRelationService.findTerminalRelationByTerminalRelationId(terminalRelationDto));

    }
    @ResponseBody
    @RequestMapping(value = "/saveTerminalRelation", method = RequestMethod.POST)
    public ResponseResult saveTerminalRelation(@RequestBody(required = false) TerminalRelation terminalRelation) {
        // The body is optional (required = false), so a request without one passes null to the
        // service.
        try {
            terminalRelationService.saveTerminalRelation(terminalRelation);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/deleteTerminalRelation", method = RequestMethod.POST)
    public ResponseResult deleteTerminalRelation(@RequestBody(required = false)TerminalRelationDto terminalRelationDto){
        try {
            // Success is returned inside the try, so it is reached only when the delete finishes
            // without a BaseException.
            terminalRelationService.deleteTerminalRelation(terminalRelationDto);
            return ResponseResult.sucess();
        }catch (BaseException e){
            return ResponseResult.error(e.getMessage());
        }
    }

    @ResponseBody
    @RequestMapping(value = "/deleteTerminalRelationByResourceId", method = RequestMethod.POST)
    public ResponseResult deleteTerminalRelationByResourceId(@RequestBody(required = false)TerminalRelation terminalRelation){
        try {
            // Passes the whole TerminalRelation to deleteTerminalRelationByResourceId; a missing
            // body reaches the service as null.
            terminalRelationService.deleteTerminalRelationByResourceId(terminalRelation);
            return ResponseResult.sucess();
        }catch (BaseException e){
            return ResponseResult.error(e.getMessage());
        }
    }

    @ResponseBody
    @RequestMapping(value = "/findTerminalRelationListForPage", method = RequestMethod.POST)
    public ResponseResult findTerminalRelationListForPage(@RequestBody RequestParams<TerminalRelationDto> requestParams){

        // Page 1 from the client becomes index 0; with no page number or size, the first page of
        // 10 is requested.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // Returns the service's ResponseResult directly, so the envelope is built by the service
        // rather than here.
        return terminalRelationService.findTerminalRelationList(requestParams.getBusinessParams(), page);

    }

    @ResponseBody
    @RequestMapping(value = "/getDeviceTopologicalRelation", method = RequestMethod.GET)
    public ResponseResult getDeviceTopologicalRelation(@RequestParam(required = false) Long deviceId){
        // deviceId is optional, so null can reach the service; the DTO it returns is wrapped in a
        // success result without checks.
        TopologicalRelationDto topologicalRelationDto=terminalRelationService.getDeviceTopologicalRelation(deviceId);
        return ResponseResult.sucess(topologicalRelationDto);
    }



}
