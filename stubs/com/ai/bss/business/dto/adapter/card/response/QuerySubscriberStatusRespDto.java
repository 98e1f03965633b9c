// Stand-in for the platform's card adapter module: the answer to a subscriber status query (no member is used here).
package com.ai.bss.business.dto.adapter.card.response;

public class QuerySubscriberStatusRespDto {
}
