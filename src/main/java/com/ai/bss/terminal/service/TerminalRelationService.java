package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.dto.TerminalRelationDto;
import com.ai.bss.terminal.dto.TopologicalRelationDto;
import com.ai.bss.terminal.model.TerminalRelation;

import java.util.List;

/**
 * 设备关联关系
 */
public interface TerminalRelationService {

	/**
	 * 保存一个设备的关系
	 * @param terminalRelation
	 * @return
	 */
	public TerminalRelation saveTerminalRelation(TerminalRelation terminalRelation);

	/**
	 * Batch form of the single save; returns the saved relations.
	 */
	public List<TerminalRelation> saveTerminalRelation(Iterable<TerminalRelation> terminalRelations);

	/**
	 * 移除一个设备的关系
	 * @param terminalRelationDto
	 */
	public void deleteTerminalRelation(TerminalRelationDto terminalRelationDto);

	/**
	 * Batch form of removing relations.
	 */
	public void deleteTerminalRelations(Iterable<TerminalRelation> terminalRelations);

	/**
	 * Removes relations chosen by the resource id on the given relation.
	 */
	public void deleteTerminalRelationByResourceId(TerminalRelation terminalRelation);
	
	/**
	 * 根据设备 ID 和  IMEI 查找一个设备关系
	 * @param terminalRelationDto
	 * @return
	 */
	public TerminalRelationDto findTerminalRelationByTerminalRelationId(TerminalRelationDto terminalRelationDto);

	/**
	 * 根据设备ID 或者 IMEI 查找设备的子设备
	 * @param terminalRelation
	 * @return
	 */
	public List<TerminalRelation> findTerminalRelations(TerminalRelation terminalRelation);

	/**
	 * 根据设备ID 或者 IMEI 查找设备的父设备
	 * @param terminalRelation
	 * @return
	 */
	public List<TerminalRelation> findUpTerminalRelations(TerminalRelation terminalRelation);

	/**
	 * 根据ResourceId查询子设备数量
	 * @param resourceId
	 * @return
	 */
	Long countByResourceId(Long resourceId);
	
	/**
	 * Paged relation list wrapped in a ResponseResult for direct return to callers.
	 */
	public ResponseResult<List>  findTerminalRelationList(TerminalRelationDto terminalRelationDto, PageInfo pageInfo);
	
	/**
	 * 查询设备的拓扑关系
	 * @param resourceId
	 * @return
	 */
	TopologicalRelationDto getDeviceTopologicalRelation(Long resourceId);

	/**
	 * Removes several relations by id in one call.
	 */
	void deleteBatchRelations(List<Long> relationIds);

}
