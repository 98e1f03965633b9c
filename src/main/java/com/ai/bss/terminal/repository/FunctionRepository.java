/*
 * CRUD for Function; findByResourceId returns all of a device's rows, whatever their dataStatus.
 */
package com.ai.bss.terminal.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bss.terminal.model.Function;

public interface FunctionRepository extends JpaRepository<Function, Long> {

	List<Function> findByResourceId(Long resourceId);
}
