/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.ai.bss.terminal.dto;

public class TerminalRulesDto {
}
