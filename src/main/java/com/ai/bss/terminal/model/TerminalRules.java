package com.ai.bss.terminal.model;

/**
 * A rule bound to terminals; only TerminalRulesService's signatures name it.
 */
public class TerminalRules {
}
