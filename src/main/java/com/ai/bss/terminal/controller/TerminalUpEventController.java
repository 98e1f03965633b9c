/*
 * Exposes POST endpoints under /dmp/terminalEvent that store terminal events and page through
 * parsed ones, returning each result as the response body. One save path hands the event straight
 * to the upload service. The other looks up the terminal by resource id, rejects unknown ones, and
 * copies the terminal's spec id, name and IMEI onto the event before storing it. The paging
 * endpoint turns optional start and end time strings into timestamps, converts the page number to
 * 0-based with defaults, and passes the query to TerminalUpEventService.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.exception.BaseException;
import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.ai.bss.terminal.event.service.ResTerminalEventService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalEventUploadService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.service.TerminalUpEventService;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dmp/terminalEvent")
public class TerminalUpEventController {

    /**
     * Page size used when the request gives none.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    @Autowired
    TerminalEventUploadService terminalEventUploadService;

    @Autowired
    ResTerminalEventService resTerminalEventService;

    @Autowired
    TerminalService terminalService;

    @Autowired
    TerminalUpEventService terminalUpEventService;

    @ResponseBody
    @RequestMapping(value = "/saveTerminalEvent", method = RequestMethod.POST)
    public TerminalEvent saveTerminalEvent(@RequestBody TerminalEvent terminalEvent) {

        return terminalEventUploadService.saveTerminalEvent(terminalEvent);
    }

    @ResponseBody
    @RequestMapping(value = "/saveResTerminalEvent", method = RequestMethod.POST)
    public TerminalEvent saveResTerminalEvent(@RequestBody TerminalEvent terminalEvent) {

        // The event must carry the resource id of an existing terminal; if none is found, the
        // request fails with code 21101 before anything is stored.
        Terminal terminal = this.terminalService.findTerminalSimpleByResoureId(terminalEvent.getResourceId());
        if (terminal == null) {
            throw new BaseException("21101", "设备不存在！");
        }
        // These three fields always come from the stored terminal, so any values the caller sent
        // in them are overwritten.
        terminalEvent.setResourceSpecId(terminal.getSpecId());
        terminalEvent.setResourceName(terminal.getResourceName());
        terminalEvent.setImei(terminal.getImei());
        return resTerminalEventService.saveResTerminalEvent(terminalEvent);
    }

    @ResponseBody
    @RequestMapping(value = "/findTerminalEventParseForPage", method = RequestMethod.POST)
    public ResponseResult findTerminalEventParseForPage(@RequestBody RequestParams<TerminalEventDto> requestParams) {

        // Each bound stays null when its string is null or empty, and is passed to the query as
        // null.
        Timestamp ts = null, te = null;

        TerminalEventDto terminalEventDto = requestParams.getBusinessParams();

        if (!StringUtils.isEmpty(terminalEventDto.getStartTime())) {
            ts = TimestampUtils.dateTimeStringToTimestamp(terminalEventDto.getStartTime());
        }
        if (!StringUtils.isEmpty(terminalEventDto.getEndTime())) {
            te = TimestampUtils.dateTimeStringToTimestamp(terminalEventDto.getEndTime());
        }

        // Incoming page numbers are 1-based and become 0-based: page 3 becomes 2, and a missing
        // number means the first page, 0.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();

        // Arguments are positional; keep the order message type, event spec, resource spec,
        // resource, start, end, page, size in step with the service signature.
        return terminalUpEventService.findTerminalEventParseForPage(terminalEventDto.getMessageTypeId(),
                terminalEventDto.getEventSpecId(), terminalEventDto.getResourceSpecId(), terminalEventDto.getResourceId(), ts, te, pageNumber, pageSize);

    }
}
