// Stand-in for the platform's software module: the software packages of products.
package com.ai.bss.software.service;

import com.ai.bss.software.dto.LatestSoftwareDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;

public interface IotSoftwareApkService {

	LatestSoftwareDto findLatestSoftwareApk(SoftwareUpdateRecordDto softwareUpdateRecordDto);
}
