// Stand-in for the platform's product (resource spec) module: the parsing sets of message specs.
package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.MessageParsing;

public interface MessageParsingService {

	// the parsing set of the example's message spec id, or null
	MessageParsing findMessageParsing(MessageParsing messageParsing);
}
