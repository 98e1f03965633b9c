// Stand-in for the platform's product (resource spec) module: storage of the message parsing sets.
package com.ai.bss.resource.spec.repository;

import com.ai.bss.resource.spec.model.MessageParsing;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MessageParsingRepository extends JpaRepository<MessageParsing, Long> {

	MessageParsing findFirstByMessageSpecId(Long messageSpecId);
}
