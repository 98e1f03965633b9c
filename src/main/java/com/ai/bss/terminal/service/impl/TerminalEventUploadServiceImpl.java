/*
 * Enriches an incoming terminal event with data from its registered device and then persists it,
 * through either the relational event service or the ES event service. Both public methods take
 * the same path: they log the event as JSON, look up the device by the event's resource id, and
 * reject unknown devices. They then copy the device's spec id, name and IMEI onto the event and
 * hand that same event object to the chosen store.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalEventUploadService;
import com.ai.bss.terminal.service.TerminalService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalEventUploadServiceImpl implements TerminalEventUploadService {
    private static final Logger log = LoggerFactory.getLogger(TerminalEventUploadServiceImpl.class);

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Autowired
    TerminalEventService terminalEventService;

    @Autowired
    TerminalEventESService terminalEventESService;

    @Autowired
    TerminalService terminalService;

    @Override
    public TerminalEvent saveTerminalEvent(TerminalEvent terminalEvent) {
        log.error(" TerminalEventUploadServiceImpl================================ terminalEvent:  " + terminalEvent.toJSONString());
        // The lookup has to come before the save. An event whose resource id matches no device is
        // refused with code 21101, and nothing is written.
        Terminal terminal = terminalService.findTerminalSimpleByResoureId(terminalEvent.getResourceId());
        if (terminal == null) {
            throw new BaseException("21101", "设备不存在！");
        }
        // These setters change the caller's own event object, so the caller sees the enriched
        // fields as well as the store.
        terminalEvent.setResourceSpecId(terminal.getSpecId());
        terminalEvent.setResourceName(terminal.getResourceName());
        terminalEvent.setImei(terminal.getImei());
        return terminalEventService.saveTerminalEvent(terminalEvent);
    }

    @Override
    public TerminalEvent saveTerminalEventES(TerminalEvent terminalEvent) {
        log.error(" TerminalEventUploadServiceImpl================================ terminalEvent:  " + terminalEvent.toJSONString());
        Terminal terminal = terminalService.findTerminalSimpleByResoureId(terminalEvent.getResourceId());
        if (terminal == null) {
            throw new BaseException("21101", "设备不存在！");
        }
        terminalEvent.setResourceSpecId(terminal.getSpecId());
        terminalEvent.setResourceName(terminal.getResourceName());
        terminalEvent.setImei(terminal.getImei());
        // Same enrichment as saveTerminalEvent; the only difference is the target, which is the ES
        // event service instead of the relational one.
        return terminalEventESService.saveTerminalEventES(terminalEvent);
    }
}
