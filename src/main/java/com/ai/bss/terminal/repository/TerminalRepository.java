/*
 * Terminal repository: derived finders and counts, native counts that read res_terminal directly,
 * a bulk field update and a batch delete. The single-result finders return null when nothing
 * matches and fail if more than one row does.
 */
package com.ai.bss.terminal.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.terminal.model.Terminal;

public interface TerminalRepository extends JpaRepository<Terminal, Long>, JpaSpecificationExecutor<Terminal> {

	/**
	 * resourceId is the primary key, so this is 0 or 1.
	 */
	int countByResourceId(Long resourceId);

	int countBySpecId(Long specId);

	int countBySpecIdAndResourceState(Long specId, Long resourceState);

	/**
	 * Counts rows created strictly after the given instant.
	 */
	int countBySpecIdAndCreateDateAfter(Long specId, Date createDate);

	Terminal findByResourceId(Long resourceId);

	Terminal findByResourceIdAndDataStatus(Long resourceId, String dataStatus);

	/**
	 * Null when the id, secret or data status differs.
	 */
	Terminal findByResourceIdAndResourceSecretAndDataStatus(Long resourceId, String resourceSecret, String dataStatus);

	Terminal findByResourceIdAndSpecId(Long resourceId, Long specId);

	Terminal findByResourceIdAndCustomerId(Long resourceId, Long customerId);

	Terminal findByTerminalSNAndIotAppTypeId(String terminalSN, Long iotAppTypeId);

	Terminal findByImei(String imei);

	/**
	 * Lists other devices with this IMEI, leaving out the given id.
	 */
	List<Terminal> findByImeiAndResourceIdIsNot(String imei, Long resourceId);

	List<Terminal> findByIotAppTypeId(Long iotAppTypeId);

	List<Terminal> findByPositionId(Long positionId);

	List<Terminal> findBySpecIdAndCustomerIdAndResourceName(Long specId, Long customerId, String resourceName);

	/**
	 * The ResourceIdNot variants leave one device out, so a device being changed never matches its
	 * own row.
	 */
	List<Terminal> findBySpecIdAndCustomerIdAndResourceNameAndResourceIdNot(Long specId, Long customerId,
			String resourceName, Long resourceId);

	List<Terminal> findBySpecIdAndDataStatus(Long specId, String dataStatus);

	List<Terminal> findBySpecIdAndResourceState(Long specId, Long resourceState);

	List<Terminal> findBySpecIdAndTerminalSN(Long specId, String terminalSN);

	List<Terminal> findBySpecIdAndTerminalSNAndResourceIdNot(Long specId, String terminalSN, Long resourceId);

	List<Terminal> findByTerminalSNAndDataStatus(String terminalSN, String dataStatus);

	/**
	 * These native counts take no DATA_STATUS filter, so rows of every status are counted.
	 */
	@Query(value = "select count(1) from res_terminal where RES_STATE = ?1", nativeQuery = true)
	int countByResourceStateViaSQL(Long resourceState);

	@Query(value = "select count(1) from res_terminal where SPEC_ID = ?1 and RES_STATE = ?2", nativeQuery = true)
	int countBySpecIdAndResourceStateViaSQL(Long specId, Long resourceState);

	@Query(value = "select count(1) from res_terminal where SPEC_ID = ?1", nativeQuery = true)
	int countBySpecIdViaSQL(Long specId);

	// createDate is a yyyy-MM-dd day, matched like findTerminalBySpecIdAndCreateDateViaSQL does.
	@Query(value = "select count(1) from res_terminal where SPEC_ID = ?1 and DATE(CREATE_DATE) = ?2", nativeQuery = true)
	int countBySpecIdAndCreateDateViaSQL(Long specId, String createDate);

	// Loads and removes each terminal, so its characteristic rows go with it (a bulk JPQL delete
	// would not cascade and would break on their foreign key).
	@Transactional
	default void deleteBatch(List<Long> resourceIds) {
		// Ids with no row are skipped; an empty list deletes nothing.
		delete(findAll(resourceIds));
	}

	/**
	 * Bulk JPQL update: each SpEL expression reads the argument, so a null property writes NULL;
	 * only these eight columns change, the persistence context is bypassed, and the result is the
	 * count of rows updated, 0 when the id has no row.
	 */
	@Modifying
	@Transactional
	@Query("update Terminal t set t.resourceName = :#{#terminal.resourceName}, t.customerId = :#{#terminal.customerId},"
			+ " t.specId = :#{#terminal.specId}, t.terminalSN = :#{#terminal.terminalSN}, t.remarks = :#{#terminal.remarks},"
			+ " t.ip = :#{#terminal.ip}, t.port = :#{#terminal.port}, t.positionId = :#{#terminal.positionId}"
			+ " where t.resourceId = :#{#terminal.resourceId}")
	int updateTerminal(@Param("terminal") Terminal terminal);

	/**
	 * Takes a primitive long, so a null Long from the caller fails on unboxing; returns null when
	 * no row matches.
	 */
	@Query("select t.resourceName from Terminal t where t.resourceId = ?1")
	String findResourceNameById(long resourceId);
}
