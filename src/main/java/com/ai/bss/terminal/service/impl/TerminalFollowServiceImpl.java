/*
 * Reads follow records from CustomerFollowService and turns their followed object ids into filters
 * for other services. Type "1" records feed a paged resource spec search, and type "2" records
 * feed a paged terminal search.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.bss.customer.model.CustomerFollow;
import com.ai.bss.customer.service.CustomerFollowService;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalFollowService;
import com.ai.bss.terminal.service.TerminalProductService;
import com.ai.bss.terminal.service.TerminalService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalFollowServiceImpl implements TerminalFollowService {

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    TerminalService terminalService;

    @Autowired
    TerminalProductService terminalProductService;
    @Autowired
    CustomerFollowService customerFollowService;

    @Override
    public List<ResourceSpecDto> findFollowsProductForPage(ResourceSpecDto resourceSpecDto, PageInfo page) {
        // The followed object ids of type "1" records are collected as spec ids. An empty follow
        // list yields an empty id list, which is still passed on to the spec search.
        List<CustomerFollow> customerFollowList = customerFollowService.findCustomerFollowsByFollowObjectType("1");
        List productIds = new ArrayList<>();
        for (CustomerFollow customerFollow:customerFollowList) {
            productIds.add(customerFollow.getFollowObjectId());
        }
       // Of the DTO's fields, only the spec name is used as a filter, alongside the followed ids
       // and paging.
       return resourceSpecService.findResourceSpecInSpecIds(productIds,resourceSpecDto.getSpecName(),page);
    }


    @Override
    public List<Terminal> findFollowsTerminalForPage(TerminalDto terminalDto, PageInfo page) {
       List<CustomerFollow> customerFollowList = customerFollowService.findCustomerFollowsByFollowObjectType("2");
        // With no followed terminals the method returns null, not an empty list, and skips the
        // terminal query.
        if (customerFollowList == null || customerFollowList.size() == 0) {
            return null;
        }
        List resourceIds = new ArrayList<>();
        for (CustomerFollow customerFollow:customerFollowList) {
            resourceIds.add(customerFollow.getFollowObjectId());
        }
        // Overwrites any resource id list already in the caller's DTO, so the search is limited to
        // followed terminals; the DTO stays modified after the method returns.
        terminalDto.setResourceIdList(resourceIds);
       return  terminalService.findTerminal(terminalDto,page);


    }

}
