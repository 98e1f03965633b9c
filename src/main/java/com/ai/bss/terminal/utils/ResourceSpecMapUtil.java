package com.ai.bss.terminal.utils;

import org.springframework.stereotype.Component;

/**
 * Injected by TerminalExportServiceImpl; nothing calls it.
 */
@Component
public class ResourceSpecMapUtil {
}
