/*
 * Answers whether a customer may act, controlled by the authenticating.enable setting, which
 * defaults to false.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.bss.terminal.service.OpCustomerListService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OpCustomerListServiceImpl implements OpCustomerListService {

    private static final Logger log = LoggerFactory.getLogger(OpCustomerListServiceImpl.class);

    @Value("${authenticating.enable:false}")
    public Boolean enableAuthenticating;

    /**
     * With authenticating disabled every customer is allowed; with it enabled the method returns
     * false for every customer id.
     */
    @Override
    public boolean customerHasPermissions(Long customerId) {
        boolean hasPermissions = false;
        if (!enableAuthenticating) {
            return true;
        }
        return hasPermissions;
    }
}
