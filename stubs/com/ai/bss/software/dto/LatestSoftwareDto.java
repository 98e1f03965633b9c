// Stand-in for the platform's software module: the newest software package of a product.
package com.ai.bss.software.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LatestSoftwareDto {

	private Long softwareApkId;

	private Long productId;

	private String softwareVersion;

	private String downloadUrl;
}
