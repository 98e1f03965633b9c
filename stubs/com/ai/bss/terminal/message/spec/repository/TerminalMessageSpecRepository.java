// Stand-in for the platform's message spec module: the message spec store.
package com.ai.bss.terminal.message.spec.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

public interface TerminalMessageSpecRepository extends JpaRepository<TerminalMessageSpec, Long> {

	TerminalMessageSpec findByMessageTopicAndResourceSpecId(String messageTopic, Long resourceSpecId);
}
