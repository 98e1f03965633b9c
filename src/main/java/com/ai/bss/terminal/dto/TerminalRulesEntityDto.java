/*
 * Also empty: no fields, accessors or methods are declared here.
 */
package com.ai.bss.terminal.dto;

public class TerminalRulesEntityDto {
}
