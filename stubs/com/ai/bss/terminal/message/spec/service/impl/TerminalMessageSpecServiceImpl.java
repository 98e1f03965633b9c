// Stand-in for the platform's message spec module: message spec lookups in MariaDB.
package com.ai.bss.terminal.message.spec.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.repository.TerminalMessageSpecRepository;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;

@Service
public class TerminalMessageSpecServiceImpl implements TerminalMessageSpecService {

	@Autowired
	TerminalMessageSpecRepository terminalMessageSpecRepository;

	@Override
	public TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic, Long resourceSpecId) {
		return terminalMessageSpecRepository.findByMessageTopicAndResourceSpecId(messageTopic, resourceSpecId);
	}

	@Override
	public TerminalMessageSpec findTerminalMessageSpecById(Long specId) {
		return terminalMessageSpecRepository.findOne(specId);
	}
}
