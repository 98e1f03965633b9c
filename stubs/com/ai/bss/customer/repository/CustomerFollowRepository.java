// Stand-in for the platform's customer module: storage of the follows.
package com.ai.bss.customer.repository;

import com.ai.bss.customer.model.CustomerFollow;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CustomerFollowRepository extends JpaRepository<CustomerFollow, Long> {

	List<CustomerFollow> findByFollowObjectType(String followObjectType);
}
