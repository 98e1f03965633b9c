/*
 * CRUD for positions; findByPositionId returns null when no row has that id.
 */
package com.ai.bss.terminal.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bss.terminal.model.TerminalPosition;

public interface TerminalPositionRepository extends JpaRepository<TerminalPosition, Long> {

	TerminalPosition findByPositionId(Long positionId);
}
