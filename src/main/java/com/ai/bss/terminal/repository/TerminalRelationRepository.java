/*
 * Relation rows: derived finders and counts by parent or child id, a native id lookup and a bulk
 * delete.
 */
package com.ai.bss.terminal.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.terminal.model.TerminalRelation;

public interface TerminalRelationRepository extends JpaRepository<TerminalRelation, Long> {

	Long countByResourceId(Long resourceId);

	/**
	 * A derived delete loads the matching rows and removes them one at a time, so it needs a
	 * running transaction.
	 */
	void deleteByResourceId(Long resourceId);

	TerminalRelation findByTerminalRelId(Long terminalRelId);

	List<TerminalRelation> findByResourceId(Long resourceId);

	List<TerminalRelation> findByRelResourceId(Long relResourceId);

	// Native, so that the null slots the caller leaves for empty items bind as NULL and match nothing.
	@Query(value = "select * from res_terminal_rela where TERMINAL_RELA_ID in (?1)", nativeQuery = true)
	List<TerminalRelation> findTerminalRelationByTerminalRelIdIn(Long[] terminalRelIds);

	/**
	 * Bulk JPQL delete: it bypasses the persistence context, so relations already loaded stay
	 * there.
	 */
	@Modifying
	@Transactional
	@Query("delete from TerminalRelation r where r.terminalRelId in ?1")
	void deleteBatch(List<Long> relationIds);
}
