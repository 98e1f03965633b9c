// Stand-in for the platform's infrastructure module: paging request and result count (0-based page number).
package com.ai.bss.infrastructure.protocol;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PageInfo {

	private int pageNumber;

	private int pageSize;

	private Long totalNumber;

	public PageInfo() {
	}

	public PageInfo(int pageNumber, int pageSize) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}
}
