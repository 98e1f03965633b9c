/*
 * Exposes POST endpoints under /dmp/terminalEvent that save a terminal event and query stored
 * events and their parsed data points. Each handler reads the JSON body and hands the work to one
 * of the injected services. Paged handlers first build a PageInfo from the client's paging fields.
 * Results go back either as the service's JSONObject unchanged or wrapped by
 * ResponseResult.sucess. The paged handlers share one rule: a 1-based page number from the client
 * becomes 0-based, and a missing page size falls back to DEFAULT_PAGE_SIZE.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.service.TerminalEventUploadService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.service.TerminalUpEventService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dmp/terminalEvent")
public class TerminalEventESController {
    /**
     * Page size used by the paged handlers when the request gives none.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    @Autowired
    TerminalEventUploadService terminalEventUploadService;
    @Autowired
    TerminalEventESService terminalEventESService;
    @Autowired
    TerminalEventParseESService terminalEventParseESService;
    @Autowired
    TerminalService terminalService;
    @Autowired
    TerminalUpEventService terminalUpEventService;


    /**
     * 保存终端事件到ES
     * @param terminalEvent
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/saveTerminalEventES", method = RequestMethod.POST)
    public TerminalEvent saveTerminalEventES(@RequestBody TerminalEvent terminalEvent) {
        // The TerminalEvent returned by the upload service is sent back as the response body as
        // is.
        return terminalEventUploadService.saveTerminalEventES(terminalEvent);
    }

    /**
     * 根据查询条件查询所有终端事件
     * @param requestParams
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalEventES", method = RequestMethod.POST)
    public JSONObject findTerminalEventES(@RequestBody RequestParams<TerminalEventDto> requestParams){
        // Start and end bounds stay null unless the DTO carries a non-empty string;
        // StringUtils.isEmpty treats null and an empty string alike, so either one skips the
        // parse.
        Timestamp ts=null;
        Timestamp te=null;
        // The checks below dereference this DTO at once, so a request without business params
        // fails with a NullPointerException before any service call.
        TerminalEventDto terminalEventDto = requestParams.getBusinessParams();
        if(!StringUtils.isEmpty(terminalEventDto.getStartTime())){
            ts= TimestampUtils.dateTimeStringToTimestamp(terminalEventDto.getStartTime());
        }
        if(!StringUtils.isEmpty(terminalEventDto.getEndTime())){
            te=TimestampUtils.dateTimeStringToTimestamp(terminalEventDto.getEndTime());
        }
        // Converts the client's 1-based page to the 0-based index PageInfo takes: page 3 becomes
        // 2, and a missing page number means the first page, 0. A missing size gives 10.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // Only the DTO and the page reach the service, and its JSONObject is returned directly.
        return terminalEventESService.findTerminalEventES(terminalEventDto,page);
    }

    /**
     * 根据事件编号,查询事件明细
     * @param terminalEventDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalEventESDetail", method = RequestMethod.POST)
    public JSONObject findTerminalEventESDetail(@RequestBody TerminalEventDto terminalEventDto){
        // Unpaged lookup: the whole DTO is passed through and the service's JSONObject is returned
        // without the ResponseResult wrapper.
        return terminalEventESService.findTerminalEventESDetail(terminalEventDto);
    }

    /**
     * 根据事件编号,查询事件解析明细
     * @param terminalDataPointDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalDataPointESDetail", method = RequestMethod.POST)
    public JSONObject findTerminalDataPointESDetail(@RequestBody TerminalDataPointDto terminalDataPointDto){
        // Detail of parsed data points comes from the parse service rather than the event service;
        // the reply is again a bare JSONObject.
        return terminalEventParseESService.findTerminalDataPointESDetail(terminalDataPointDto);
    }

    /**
     * 根据资源Ids 分页查询终端事件
     * @param requestParams
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalEventESInResourceIds", method = RequestMethod.POST)
    public JSONObject findTerminalEventESInResourceIds(@RequestBody RequestParams<TerminalEventDto> requestParams){

        TerminalEventDto terminalEventDto = requestParams.getBusinessParams();

        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // Uses the same service method and paging rule as findTerminalEventES, with no time-string
        // parsing before the call.
        return terminalEventESService.findTerminalEventES(terminalEventDto,page);
    }

    /**
     * 根据资源Ids 输入最后几条下行Message
     * @param terminalEventDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalEventESInResourceIdsLatestRecord", method = RequestMethod.POST)
    public ResponseResult findTerminalEventESInResourceIdsLatestRecord(@RequestBody TerminalEventDto terminalEventDto){

        // Unlike the paged queries, the JSONArray from the service is wrapped in
        // ResponseResult.sucess, so clients get the common success envelope here.
        JSONArray terminalEventList = terminalEventESService.findTerminalEventESInResourceIdsLastData(terminalEventDto);
        return ResponseResult.sucess(terminalEventList);
    }

    /**
     * 根据资源Ids 输入最后几条上行Message
     * @param terminalDataPointDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalEventDataParseInResourceIdsLastData", method = RequestMethod.POST)
    public ResponseResult findTerminalEventDataParseInResourceIdsLastData(@RequestBody TerminalDataPointDto terminalDataPointDto){

        // Same envelope pattern as the latest-record endpoint, but the array comes from the parse
        // service keyed by a TerminalDataPointDto.
        JSONArray terminalEventList = terminalEventParseESService.findTerminalEventDataParseInResourceIdsLastData(terminalDataPointDto);
        return ResponseResult.sucess(terminalEventList);
    }

    /**
     * 分页查询终端事件解析数据
     * @param requestParams
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalEventDataParseES", method = RequestMethod.POST)
    public JSONObject findTerminalEventDataParseES(@RequestBody RequestParams<TerminalDataPointDto> requestParams){

        TerminalDataPointDto terminalDataPointDto = requestParams.getBusinessParams();

        // Same 1-based to 0-based page conversion as the event queries, applied to the data-point
        // request.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        return terminalEventParseESService.findTerminalEventDataParseES(terminalDataPointDto,page);
    }


}
