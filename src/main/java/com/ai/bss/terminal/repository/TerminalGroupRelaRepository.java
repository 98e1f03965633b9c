/*
 * Only the inherited CRUD methods, keyed by the generated terminalGroupId.
 */
package com.ai.bss.terminal.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bss.terminal.model.TerminalGroupRelation;

public interface TerminalGroupRelaRepository extends JpaRepository<TerminalGroupRelation, Long> {
}
