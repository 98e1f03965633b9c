// Stand-in for the platform's software module: software packages from MariaDB.
package com.ai.bss.software.service.impl;

import com.ai.bss.software.dto.LatestSoftwareDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;
import com.ai.bss.software.model.IotSoftwareApk;
import com.ai.bss.software.repository.IotSoftwareApkRepository;
import com.ai.bss.software.service.IotSoftwareApkService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IotSoftwareApkServiceImpl implements IotSoftwareApkService {

	@Autowired
	private IotSoftwareApkRepository iotSoftwareApkRepository;

	// the package added last for the product; null when it has none
	@Override
	public LatestSoftwareDto findLatestSoftwareApk(SoftwareUpdateRecordDto softwareUpdateRecordDto) {
		IotSoftwareApk apk = iotSoftwareApkRepository.findFirstByProductIdOrderBySoftwareApkIdDesc(softwareUpdateRecordDto.getProductId());
		if (apk == null) {
			return null;
		}
		LatestSoftwareDto latestSoftwareDto = new LatestSoftwareDto();
		latestSoftwareDto.setSoftwareApkId(apk.getSoftwareApkId());
		latestSoftwareDto.setProductId(apk.getProductId());
		latestSoftwareDto.setSoftwareVersion(apk.getSoftwareVersion());
		latestSoftwareDto.setDownloadUrl(apk.getDownloadUrl());
		return latestSoftwareDto;
	}
}
