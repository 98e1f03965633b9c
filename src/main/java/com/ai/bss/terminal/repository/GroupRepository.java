/*
 * Group CRUD with specification queries; findByGroupNameLike adds no % wildcards, so callers must
 * include them.
 */
package com.ai.bss.terminal.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.ai.bss.terminal.model.Group;

public interface GroupRepository extends JpaRepository<Group, Long>, JpaSpecificationExecutor<Group> {

	List<Group> findByGroupNameLike(String groupName);
}
