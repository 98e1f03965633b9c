// Stand-in for the platform's product (resource spec) module: message parsing sets from MariaDB.
package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.model.MessageParsing;
import com.ai.bss.resource.spec.repository.MessageParsingRepository;
import com.ai.bss.resource.spec.service.MessageParsingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessageParsingServiceImpl implements MessageParsingService {

	@Autowired
	private MessageParsingRepository messageParsingRepository;

	@Override
	public MessageParsing findMessageParsing(MessageParsing messageParsing) {
		return messageParsingRepository.findFirstByMessageSpecId(messageParsing.getMessageSpecId());
	}
}
