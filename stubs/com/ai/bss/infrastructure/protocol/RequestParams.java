// Stand-in for the platform's infrastructure module: the paged request body {"pageNumber","pageSize","businessParams"}.
package com.ai.bss.infrastructure.protocol;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RequestParams<T> {

	private Integer pageNumber;

	private Integer pageSize;

	private T businessParams;
}
