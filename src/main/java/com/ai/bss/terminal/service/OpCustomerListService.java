/*
 * Contract that answers whether a customer id has permissions.
 */
package com.ai.bss.terminal.service;

/**
 * Customer permission checks.
 */
public interface OpCustomerListService {
	public boolean customerHasPermissions(Long customerId);
}
