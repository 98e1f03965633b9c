// Stand-in for the platform's product (resource spec) module: storage of the products.
package com.ai.bss.resource.spec.repository;

import com.ai.bss.resource.spec.model.ResourceSpec;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface ResourceSpecRepository extends JpaRepository<ResourceSpec, Long>, JpaSpecificationExecutor<ResourceSpec> {

	ResourceSpec findByDeviceModelAndVendorCode(String deviceModel, String vendorCode);

	List<ResourceSpec> findByProductKey(String productKey);
}
