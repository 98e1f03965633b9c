/*
 * Handles import of terminal information from an uploaded file and several downloads under
 * /dmp/terminal. Import hands the multipart file to TerminalImportService and returns the
 * resulting ImportLog, turning any exception into an error result. Each filtered download builds a
 * TerminalDto from optional query parameters and converts the customerIds string to a Long array
 * with CommonUtils. It then lets TerminalExportService produce the download through the
 * HttpServletResponse and returns an empty success result. The template download skips the DTO and
 * only passes the response.
 */
package com.ai.bss.terminal.controller;

import com.ai.bss.business.importlog.model.ImportLog;
import com.ai.bss.infrastructure.annotations.EnableExportException;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.service.TerminalExportService;
import com.ai.bss.terminal.service.TerminalImportService;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description: 终端信息导入导出
 */

@RestController
@RequestMapping(value = "/dmp/terminal")
public class TerminalImportExportController {

    /**
     * Logs the full stack trace of failed imports; the client only sees the exception message.
     */
    private static final Logger log = LoggerFactory.getLogger(TerminalImportExportController.class);

    @Autowired
    private TerminalImportService terminalImportService;

    @Autowired
    private TerminalExportService terminalExportService;

    /**
     *  导入终端信息
     * @param file
     * @return
     */
    @RequestMapping(value = "/importTerminalInfo", method = RequestMethod.POST)
    public ResponseResult importTerminalInfo(@RequestParam("file") MultipartFile file) {
        // Stays null only if the service throws, and in that case the method returns early, so the
        // success path always carries what the service returned.
        ImportLog importLog = null;
        try {
            importLog = terminalImportService.importTerminalInfo(file);
        } catch (Exception ex) {
            // Catching Exception rather than a narrower type means parse, I/O and business
            // failures all become the same error result with ex.getMessage(), which can be null
            // for some exceptions.
            log.error("importTerminalInfo error: ", ex);
            return ResponseResult.error(ex.getMessage());
        }
        return ResponseResult.sucess(importLog);
    }

    /**
     *    导出终端所有信息
     * @param mgmtState
     * @param resourceState
     * @param customerIds
     * @param resourceIdOrNa
     * @param specId
     * @param response
     * @return
     */
    @EnableExportException
    @RequestMapping(value = "/downloadTerminalAllInfo", method = RequestMethod.GET)
    public ResponseResult downloadTerminalAllInfo(@RequestParam(required = false) Long mgmtState,
                                                  @RequestParam(required = false) String resourceState,
                                                  @RequestParam(required = false) String customerIds,
                                                  @RequestParam(required = false) String resourceIdOrNa,
                                                  @RequestParam(required = false) Long specId,

                                                  HttpServletResponse response) {
        // Every query parameter is optional, so any of these setters may receive null; the DTO is
        // passed on with those fields left null and the service decides how to treat them.
        TerminalDto terminalDto = new TerminalDto();

        terminalDto.setResourceState(resourceState);
        terminalDto.setMgmtState(mgmtState);
        terminalDto.setResourceIdOrNa(resourceIdOrNa);
        terminalDto.setSpecId(specId);

        // customerIds arrives as one string and is converted to Long ids by CommonUtils before it
        // reaches the DTO's customer id list.
        Long[] cids = CommonUtils.stringToLongArr(customerIds);
        terminalDto.setCustomerIdList(cids);

        // The export service is given the raw response object, so the download itself is produced
        // inside that call before the success result is returned.
        terminalExportService.downloadTerminalAllInfo(terminalDto, response);

        return ResponseResult.sucess();
    }

    /**
     * 导出绑卡/解绑卡的所有信息
     * @param startTime
     * @param endTime
     * @param customerIds
     * @param resourceIdOrNa
     * @param response
     * @return
     */
    @EnableExportException
    @RequestMapping(value = "/downloadBindingCardAndTerminalAllInfo", method = RequestMethod.GET)
    public ResponseResult downloadBindingCardAndTerminalAllInfo(
        @RequestParam(required = false) String startTime,
        @RequestParam(required = false) String endTime,
        @RequestParam(required = false) String customerIds,
        @RequestParam(required = false) String resourceIdOrNa,
        HttpServletResponse response) {
        TerminalDto terminalDto = new TerminalDto();
        // This export filters by a time range, identifiers and customers only; unlike the terminal
        // exports it sets no management state, resource state or spec id.
        terminalDto.setStartTime(startTime);
        terminalDto.setEndTime(endTime);
        terminalDto.setResourceIdOrNa(resourceIdOrNa);

        Long[] cids = CommonUtils.stringToLongArr(customerIds);
        terminalDto.setCustomerIdList(cids);
        terminalExportService.downloadBindingCardAndTerminalAllInfo(terminalDto,response);
        return ResponseResult.sucess();
    }

    /**
     * 导出终端详情
     * @param specId
     * @param mgmtState
     * @param resourceState
     * @param customerIds
     * @param resourceIdOrNa
     * @param response
     * @return
     */

    @EnableExportException
    @RequestMapping(value = "/downloadTerminalDetails", method = RequestMethod.GET)
    public ResponseResult downloadTerminalDetails(@RequestParam(required = false) Long specId,
                                                   @RequestParam(required = false) Long mgmtState,
                                                   @RequestParam(required = false) String resourceState,
                                                   @RequestParam(required = false) String customerIds,
                                                   @RequestParam(required = false) String resourceIdOrNa,
                                                   HttpServletResponse response) {
        // Fills the same filter fields as downloadTerminalAllInfo, but the DTO goes to
        // downloadTerminalDetails on the export service.
        TerminalDto terminalDto = new TerminalDto();


        terminalDto.setResourceState(resourceState);
        terminalDto.setResourceIdOrNa(resourceIdOrNa);
        terminalDto.setMgmtState(mgmtState);
        terminalDto.setSpecId(specId);

        Long[] cids = CommonUtils.stringToLongArr(customerIds);
        terminalDto.setCustomerIdList(cids);

        terminalExportService.downloadTerminalDetails(terminalDto, response);
        return ResponseResult.sucess();

    }

    /**
     * 模板下载
     * @param response
     * @return
     */

    @RequestMapping(value = "/downloadTemplate", method = RequestMethod.GET)
    public ResponseResult downloadTemplate(HttpServletResponse response) {
        // Needs no filters: the service only receives the response to deliver the template.
        terminalExportService.downloadTemplate(response);
        return ResponseResult.sucess();
    }
}
