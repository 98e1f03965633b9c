// Stand-in for the platform's software module: storage of the software packages.
package com.ai.bss.software.repository;

import com.ai.bss.software.model.IotSoftwareApk;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IotSoftwareApkRepository extends JpaRepository<IotSoftwareApk, Long> {

	IotSoftwareApk findFirstByProductIdOrderBySoftwareApkIdDesc(Long productId);
}
