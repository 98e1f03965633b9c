// Stand-in for the platform's message spec module: message spec lookups.
package com.ai.bss.terminal.message.spec.service;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

public interface TerminalMessageSpecService {

	TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic, Long resourceSpecId);

	TerminalMessageSpec findTerminalMessageSpecById(Long specId);
}
