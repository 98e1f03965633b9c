/*
 * Manages terminal products, handled as ResourceSpec records, under /dmp/terminal: a paged list,
 * an export of the list, a single lookup, an unpaged list by name, deletion, and a metadata lookup
 * for message parsing. Each handler delegates to TerminalProductService or
 * TerminalProductExportService and wraps the outcome in ResponseResult. Service calls that throw
 * BaseException are caught and turned into an error result carrying the exception message. The
 * export instead catches every Exception and logs it first, and the metadata lookup catches
 * nothing.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.exception.BaseException;
import com.ai.abc.metadata.model.AiMetaData;
import com.ai.bss.infrastructure.annotations.EnableExportException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.terminal.dto.TerminalMessageParsingDto;
import com.ai.bss.terminal.service.TerminalProductExportService;
import com.ai.bss.terminal.service.TerminalProductService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 终端产品设置
 */
@Controller
@RequestMapping(value = "/dmp/terminal")
public class TerminalProductController {

    /**
     * Used by the export handler to log failures with their stack trace.
     */
    private static final Logger log = LoggerFactory.getLogger(TerminalProductController.class);

    @Autowired
    TerminalProductService terminalProductService;

    @Autowired
    TerminalProductExportService terminalProductExportService;

    /**
     * 查询终端产品信息
     * @param requestParams
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalProductList", method = RequestMethod.POST)
    public ResponseResult findResourceSpecBySpecIdOrName(@RequestBody RequestParams<ResourceSpecDto> requestParams) {
        // The client's page number is 1-based and PageInfo is 0-based.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        // A missing page size falls back to 10 as a literal here, since this class defines no
        // page-size constant.
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        ResourceSpecDto resourceSpecDto = requestParams.getBusinessParams();
        // Starts as an empty list so the variable is definitely assigned; a thrown BaseException
        // returns before it is read.
        List<ResourceSpecDto> resourceSpecDtos = new ArrayList<>();
        try {
        resourceSpecDtos = terminalProductService.findResourceSpecBySpecIdOrName(resourceSpecDto, page);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        // The total count is read from the same PageInfo object after the service call, so the
        // number sent to the client is whatever the service recorded on that page.
        return ResponseResult.sucess(page.getTotalNumber(), resourceSpecDtos);
    }

    /**
     *  导出终端产品列表
     * @param specName
     * @param response
     * @return
     */
    @ResponseBody
    @EnableExportException
    @RequestMapping(value = "/exportTerminalProductList", method = RequestMethod.GET)
    public ResponseResult exportTerminalProductList(@RequestParam(required = false) String specName, HttpServletResponse response) {
        try {
            // The export service is handed the response; any Exception, not only BaseException, is
            // logged and returned as an error result.
            terminalProductExportService.exportTerminalProductList(specName,response);
            return ResponseResult.sucess();
        } catch (Exception ex) {
            log.error("exportCardAllInfo error: ", ex);
            return ResponseResult.error(ex.getMessage());
        }
    }

    /**
     * 查询单条终端产品详情
     * @param resourceSpecDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalProduct", method = RequestMethod.POST)
    public ResponseResult findTerminalProduct(@RequestBody ResourceSpecDto resourceSpecDto) {
        ResourceSpecDto foundSpecDto;
        try {
            // Only the specId of the posted DTO is used for the lookup; its other fields play no
            // part.
            foundSpecDto = terminalProductService.findResourceSpec(resourceSpecDto.getSpecId());
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(foundSpecDto);
    }

    /**
     * 查询资源属性规格
     * @param resourceSpecDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalProductListNotPage", method = RequestMethod.POST)
    public ResponseResult findTerminalProductListNotPage(@RequestBody ResourceSpecDto resourceSpecDto) {
        List<ResourceSpecDto> resourceSpecDtoList = new ArrayList<>();
        try {
            // Filters by specName alone, without paging; the empty initial list is only a default
            // for definite assignment.
            resourceSpecDtoList = terminalProductService.findResourceSpecAllNotPage(resourceSpecDto.getSpecName());
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(resourceSpecDtoList);
    }
    /**
     * 删除资源规格
     * @param resourceSpec
     * @return
     */
    @ResponseBody
    @PostMapping("/deleteResourceSpec")
    public ResponseResult deleteResourceSpec(@RequestBody ResourceSpec resourceSpec) {
        ResourceSpec deletedSpec;
        try {
            // Deletion is by specId only, and the ResourceSpec the service returns is echoed back
            // in the success result.
            deletedSpec = terminalProductService.deleteResourceSpec(resourceSpec.getSpecId());
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(deletedSpec);
    }

    /**
     * 查询元数据定义
     * @return
     */
    @ResponseBody
    @PostMapping("/findTerminalMessageParsing")
    public ResponseResult findTerminalMessageParsing(@RequestBody TerminalMessageParsingDto terminalMessageParsingDto) {
        // No try-catch here, so any exception from the service leaves this method and is left to
        // Spring's exception handling.
        AiMetaData aiMetaData = terminalProductService.findTerminalMessageParsing(terminalMessageParsingDto);
        return ResponseResult.sucess(aiMetaData);
    }
}
