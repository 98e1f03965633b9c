/*
 * Manages parent–child links between terminals. It saves and deletes relation rows through the
 * repository, resolves one relation into a DTO carrying both terminals' names and specs, lists
 * relations through a filtered and paged native SQL query, and builds a topology graph. For the
 * graph, topRecursion first climbs parent links from the requested device to collect roots.
 * downRecursion then walks down from each root, filling NodesData vertices and edges. Both walks
 * use findUpTerminalRelations and findTerminalRelations, and downRecursion shares two key maps
 * across all roots.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.Edge;
import com.ai.bss.terminal.dto.NodesData;
import com.ai.bss.terminal.dto.TerminalRelationDto;
import com.ai.bss.terminal.dto.TopologicDto;
import com.ai.bss.terminal.dto.TopologicalRelationDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.repository.TerminalRelationRepository;
import com.ai.bss.terminal.service.TerminalRelationService;
import com.ai.bss.terminal.service.TerminalService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class TerminalRelationServiceImpl implements TerminalRelationService {

	private static final Logger log = LoggerFactory.getLogger(TerminalRelationServiceImpl.class);
	@Autowired
	TerminalRelationRepository terminalRelationRepository;

	@Autowired
	ResourceSpecService resourceSpecService;

	@Autowired
	TerminalService terminalService;

	@Autowired
	EntityManager entityManager;

	/**
	 * 添加子资源
	 */
	@Override
	@Transactional
	public TerminalRelation saveTerminalRelation(TerminalRelation terminalRelation) {
		// A null relation or a missing parent id returns null before any lookup or save.
		if (terminalRelation == null || terminalRelation.getResourceId() == null) {
			return null;
		}
		// 得到设备规格
		Terminal terminal = terminalService.findTerminalSimpleByResoureId(terminalRelation.getResourceId());
		// The spec is looked up only when the terminal exists, so a missing terminal leaves the
		// spec null and the request is rejected below.
		ResourceSpec resourceSpec = terminal == null ? null : resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
		// Only a spec whose type is 701003002 may take child relations; any other type, or a
		// missing terminal or spec, is rejected before anything is saved.
		if (resourceSpec == null || resourceSpec.getResourceSpecType().longValue() != 701003002L) {
			throw new BaseException("23001", "该设备非网关类设备，不能挂载子设备！");
		}
		// Two inputs may be combined: a comma list in relResourceIds creates one relation per
		// child id, and a set relResourceId saves the passed entity itself. Both can happen in one
		// call.
		if (!StringUtils.isEmpty(terminalRelation.getRelResourceIds())) {
			String relResourceIds = terminalRelation.getRelResourceIds();
			// Example: parent 100 with "5,,7" splits into "5", "" and "7". The empty entry is
			// skipped, giving relations 100→5 and 100→7.
			String[] relResourceIdArr = relResourceIds.split(",");

			TerminalRelation terminalRelationTemp = null;
			// 批量保存
			List<TerminalRelation> terminalRelationList = new ArrayList<TerminalRelation>();
			for (int i = 0; i < relResourceIdArr.length; i++) {
				// 取对象
				if (!StringUtils.isEmpty(relResourceIdArr[i])) {
					terminalRelationTemp = new TerminalRelation();
					terminalRelationTemp.setResourceId(terminalRelation.getResourceId());
					// A non-numeric entry makes Long.parseLong throw NumberFormatException before
					// the batch save, and the transaction rolls back on that runtime exception.
					terminalRelationTemp.setRelResourceId(Long.parseLong(relResourceIdArr[i]));
					terminalRelationList.add(terminalRelationTemp);
				}
			}
			// 保存
			terminalRelationRepository.save(terminalRelationList);
		}
		if (terminalRelation.getRelResourceId() != null) {
			// The passed entity is saved as it is, alongside any batch built above.
			terminalRelationRepository.save(terminalRelation);
		}
		return null;
	}

	@Override
	@Transactional
	public List<TerminalRelation> saveTerminalRelation(Iterable<TerminalRelation> terminalRelations) {
		// Bulk save with no gateway check, unlike the single-relation overload above.
		return terminalRelationRepository.save(terminalRelations);
	}

	/**
	 * 批量删除
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteTerminalRelation(TerminalRelationDto terminalRelationDto) {
		// A null DTO or an empty id string is a no-op.
		if (terminalRelationDto == null || StringUtils.isEmpty(terminalRelationDto.getTerminalRelIds())) {
			return;
		}
		// 解析关系ID
		String terminalRelIds = terminalRelationDto.getTerminalRelIds();
		String[] terminalRelIdArr = terminalRelIds.split(",");
		Long[] relIds = new Long[terminalRelIdArr.length];
		for (int i = 0; i < terminalRelIdArr.length; i++) {
			// 取对象
			if (!StringUtils.isEmpty(terminalRelIdArr[i])) {
				relIds[i] = Long.parseLong(terminalRelIdArr[i]);
			}
		}
		// Deletion acts only on the rows this lookup returns, so ids with no stored relation are
		// passed over.
		List<TerminalRelation> terminalRelationList = terminalRelationRepository
				.findTerminalRelationByTerminalRelIdIn(relIds);
		// 删除
		if (terminalRelationList != null) {
			terminalRelationRepository.delete(terminalRelationList);
		}
	}

	@Override
	@Transactional
	public void deleteTerminalRelationByResourceId(TerminalRelation terminalRelation) {
		if (terminalRelation == null || terminalRelation.getResourceId() == null) {
			return;
		}
		// Removes the relations keyed by this terminal as the parent id.
		terminalRelationRepository.deleteByResourceId(terminalRelation.getResourceId());
	}

	@Override
	@Transactional
	public void deleteTerminalRelations(Iterable<TerminalRelation> terminalRelations) {
		terminalRelationRepository.delete(terminalRelations);
	}

	@Override
	public TerminalRelationDto findTerminalRelationByTerminalRelationId(TerminalRelationDto terminalRelationDto) {
		// Returns null both for missing input and for an unknown relation id.
		if (terminalRelationDto == null || terminalRelationDto.getTerminalRelId() == null) {
			return null;
		}
		TerminalRelation terminalRelation = terminalRelationRepository
				.findByTerminalRelId(terminalRelationDto.getTerminalRelId());
		if (terminalRelation == null)
			return null;
		// The caller's DTO is filled in place and returned.
		terminalRelationDto.setTerminalRelId(terminalRelation.getTerminalRelId());
		// 得到主资源关系
		Terminal terminal = terminalService.findTerminalSimpleByResoureId(terminalRelation.getResourceId());
		ResourceSpec resourceSpec = null;
		// Each side is filled only as far as its terminal and spec exist. When one is missing,
		// those DTO fields keep whatever the caller passed in.
		if (terminal != null) {
			resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
			terminalRelationDto.setResourceId(terminal.getResourceId());// 主资源id
			terminalRelationDto.setResourceName(terminal.getResourceName());// 主资源name
			if (resourceSpec != null) {
				terminalRelationDto.setResourceSpecId(resourceSpec.getSpecId());// 主资源规格id
				terminalRelationDto.setResourceSpecName(resourceSpec.getSpecName());// 主资源规格name
			}
		}

		// 得到该资源下直接关系数据
		Terminal relTerminal = terminalService.findTerminalSimpleByResoureId(terminalRelation.getRelResourceId());
		ResourceSpec relResourceSpec = null;
		// The child side is resolved the same way, from the relation's relResourceId.
		if (relTerminal != null) {
			relResourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(relTerminal.getSpecId());
			terminalRelationDto.setRelResourceId(relTerminal.getResourceId()); // 挂载关系中该资源的子资源id
			terminalRelationDto.setRelResourceName(relTerminal.getResourceName()); // 挂载关系中该资源的子资源name
			if (relResourceSpec != null) {
				terminalRelationDto.setRelResourceSpecId(relResourceSpec.getSpecId()); // 挂载关系中该资源的子资源规格id
				terminalRelationDto.setRelResourceSpecName(relResourceSpec.getSpecName()); // 挂载关系中该资源的子资源规格name
			}
		}
		return terminalRelationDto;
	}

	/**
	 * 查找主资源关联的子资源
	 * 
	 * @param terminalRelation
	 * @return
	 */
	@Override
	public List<TerminalRelation> findTerminalRelations(TerminalRelation terminalRelation) {
		// Returns null, not an empty list, for missing input. downRecursion treats null and empty
		// alike.
		if (terminalRelation == null || terminalRelation.getResourceId() == null) {
			return null;
		}
		// 取关联关系表中的子资源
		return terminalRelationRepository
				.findByResourceId(terminalRelation.getResourceId());
	}

	/**
	 * 查找子资源对应的主资源
	 * 
	 * @param terminalRelationParam
	 * @return
	 */
	@Override
	public List<TerminalRelation> findUpTerminalRelations(TerminalRelation terminalRelationParam) {
		// The param's resourceId is matched against the child column, so each returned relation
		// names this terminal as a child and carries its parent in resourceId.
		if (terminalRelationParam == null || terminalRelationParam.getResourceId() == null) {
			return null;
		}
		// 取关联关系表中的主资源
		return terminalRelationRepository
				.findByRelResourceId(terminalRelationParam.getResourceId());
	}

	@Override
	public Long countByResourceId(Long resourceId) {
		// A null id counts as zero without a query.
		if (resourceId == null)
			return 0L;
		return terminalRelationRepository.countByResourceId(resourceId);
	}

	/**
	 * 资源关系查询
	 */

	@Override
	public ResponseResult<List> findTerminalRelationList(TerminalRelationDto terminalRelationDto, PageInfo pageInfo) {
		// Column aliases must equal TerminalRelationDto property names and the addScalar names
		// below, because aliasToBean sets each alias through the property of the same name.
		StringBuilder sqlValue = new StringBuilder(
				"select tr.TERMINAL_RELA_ID terminalRelId, t.RESOURCE_ID resourceId,t.resource_name resourceName,ts.SPEC_ID resourceSpecId,tc.SPEC_NAME resourceSpecName, rc.SPEC_NAME relResourceSpecName,rs.SPEC_ID relResourceSpecId,r.resource_name relResourceName,r.RESOURCE_ID relResourceId ,rs.RES_SPEC_TYPE relResSpecType ,rcv.DISPLAY_VALUE relResSpecTypeDisplay  ");
		StringBuilder sqlFrom = new StringBuilder("");
		// Left joins keep a relation row even when a terminal, spec or spec-type value is missing.
		// Those columns then come back null.
		sqlFrom.append("from res_terminal_rela tr left join res_terminal t on tr.RESOURCE_ID = t.RESOURCE_ID ")
				.append("left join res_terminal r on tr.REL_RESOURCE_ID = r.RESOURCE_ID ")
				.append("left join res_resource_spec ts on t.SPEC_ID = ts.SPEC_ID ")
				.append("left join cb_spec tc on tc.SPEC_ID = ts.SPEC_ID ")
				.append("left join res_resource_spec rs on rs.SPEC_ID = r.SPEC_ID ")
				.append("left join cb_spec rc on rc.spec_id = rs.spec_id ")
				.append("left join rb_cha_spec_val rcv on rcv.CHA_SPEC_VAL_ID = rs.RES_SPEC_TYPE ");

		// "where 1=1" lets every optional filter begin with "and", whichever filters are present.
		StringBuilder sqlParam = new StringBuilder(" where 1=1  ");
		// 模糊查询参数
		Map<String, Object> sqlParams = new HashMap<String, Object>();

		if (!StringUtils.isEmpty(terminalRelationDto.getRelResourceSpecId())) {
			sqlParam.append(" and   rs.SPEC_ID = ").append(terminalRelationDto.getRelResourceSpecId());
		}
		if (!StringUtils.isEmpty(terminalRelationDto.getRelResourceSpecName())) {
			// Name filters are bound as named parameters wrapped in % for a contains match, e.g.
			// "cam" becomes "%cam%".
			sqlParam.append(" and  rc.SPEC_NAME like :relResourceSpecName ");
			sqlParams.put("relResourceSpecName", "%" + terminalRelationDto.getRelResourceSpecName() + "%");
		}
		if (!StringUtils.isEmpty(terminalRelationDto.getRelResourceId())) {
			sqlParam.append(" and  r.RESOURCE_ID =").append(terminalRelationDto.getRelResourceId());
		}
		if (!StringUtils.isEmpty(terminalRelationDto.getRelResourceName())) {
			sqlParam.append(" and  r.resource_name like :relResourceName ");
			sqlParams.put("relResourceName", "%" + terminalRelationDto.getRelResourceName() + "%");
		}
		if (!StringUtils.isEmpty(terminalRelationDto.getResourceId())) {
			sqlParam.append(" and  t.RESOURCE_ID =").append(terminalRelationDto.getResourceId());
		}

		// The same SQL string and parameter map are reused by count, so both queries filter
		// identically.
		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		// Every named placeholder appended above has a matching map entry, so each one is bound
		// here.
		for (Map.Entry<String, Object> entry : sqlParams.entrySet()) {
			query.setParameter(entry.getKey(), entry.getValue());
		}
		// Declaring a scalar type for each alias fixes the Java type handed to the DTO: Long for
		// ids and spec type, String for names.
		query.unwrap(SQLQuery.class).addScalar("terminalRelId", StandardBasicTypes.LONG)
				.addScalar("resourceId", StandardBasicTypes.LONG).addScalar("resourceName", StandardBasicTypes.STRING)
				.addScalar("resourceSpecId", StandardBasicTypes.LONG)
				.addScalar("resourceSpecName", StandardBasicTypes.STRING)
				.addScalar("relResourceSpecId", StandardBasicTypes.LONG)
				.addScalar("relResourceSpecName", StandardBasicTypes.STRING)
				.addScalar("relResourceId", StandardBasicTypes.LONG)
				.addScalar("relResourceName", StandardBasicTypes.STRING)
				.addScalar("relResSpecType", StandardBasicTypes.LONG)
				.addScalar("relResSpecTypeDisplay", StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(TerminalRelationDto.class));
		// 分页参数
		if (pageInfo != null) {
			// Page numbers are zero-based: page size 10 and page number 2 skip 20 rows and return
			// rows 21 to 30.
			query.setFirstResult(pageInfo.getPageSize() * pageInfo.getPageNumber());
			query.setMaxResults(pageInfo.getPageSize());
			// The total is counted over the unpaged SQL and stored into pageInfo, which is then
			// read back for the result.
			pageInfo.setTotalNumber(count(sqlStr, sqlParams));
		}
		List<TerminalRelationDto> list = query.getResultList();
		// An empty page returns null, not a success result with an empty list.
		if (list == null || list.size() == 0) {
			return null;
		}
		// Without pageInfo the total passed to the result is null.
		return ResponseResult.sucess(pageInfo == null ? null : pageInfo.getTotalNumber(), list);
	}

	private Long count(String sqlStr, Map<String, Object> sqlParams) {
		// Wrapping the full query as a subquery counts exactly the filtered rows, with the joins
		// included.
		StringBuilder sql = new StringBuilder("select count(1) num from (" + sqlStr + ") t1");
		Query query = entityManager.createNativeQuery(sql.toString());
		for (Map.Entry<String, Object> entry : sqlParams.entrySet()) {
			query.setParameter(entry.getKey(), entry.getValue());
		}
		query.unwrap(SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
		// The declared LONG scalar makes the single result a Long, so the cast holds.
		return (Long) query.getSingleResult();
	}

	@Override
	public TopologicalRelationDto getDeviceTopologicalRelation(Long deviceId) {
		TopologicalRelationDto topologicalRelationDto = new TopologicalRelationDto();
		NodesData nodesData = new NodesData();
		List<TopologicDto> topLists = new ArrayList<>();
		// The device must exist, or a 21101 error is raised before any graph work.
		Terminal terminal = terminalService.findTerminalSimpleByResoureId(deviceId);
		if (terminal == null) {
			throw new BaseException("21101",
					ExceptionMsgConsts.paramNotExist("设备"));
		}
		// A fresh path set per call. It holds only the current chain of ancestors being climbed.
		topRecursion(topLists, terminal.getResourceId(), new HashSet<Long>());
		// topoKeys marks nodes already expanded and addedTerminalKeys marks nodes already drawn.
		// Sharing both across roots keeps a subtree common to two roots from being drawn or
		// expanded twice.
		Map<String, String> topoKeys = new HashMap<String, String>();
		Map<String, String> addedTerminalKeys = new HashMap<String, String>();
		for (TopologicDto topDto : topLists) {
			downRecursion(addedTerminalKeys, topoKeys, nodesData, topDto);
		}
		topologicalRelationDto.setNodesData(nodesData);
		return topologicalRelationDto;
	}

	@Override
	public void deleteBatchRelations(List<Long> deviceIdList) {
		// Delegates the whole id list to one repository call, with no null or empty check here.
		terminalRelationRepository.deleteBatch(deviceIdList);
	}

	/**
	 * This walks up through parent relations until it reaches nodes with no parent, and collects
	 * those roots. A root reached through several paths is added once per path. A node met again on
	 * its own way up closes a loop in the parent links and is taken as a root.
	 */
	private void topRecursion(List<TopologicDto> terminals, Long resourceId, Set<Long> path) {
		// Each visited id must resolve to a topology DTO, or the whole request fails with 21101.
		TopologicDto topologicDto = terminalService.findTerminalTopDtoViaSQL(resourceId);
		if (topologicDto == null) {
			throw new BaseException("21101",
					ExceptionMsgConsts.paramNotExist("设备"));
		}
		TerminalRelation terminalRelationParam = new TerminalRelation();
		terminalRelationParam.setResourceId(resourceId);// 当前节点设备ID
		List<TerminalRelation> upRelations = findUpTerminalRelations(terminalRelationParam);
		// path.add returns false when the id is already on the current chain. The add runs only
		// when parents exist, because of short-circuit order.
		if (upRelations == null || upRelations.size() == 0 || !path.add(resourceId)) {
			terminals.add(topologicDto);
			return;
		}
		for (TerminalRelation terminalRelation : upRelations) {
			topRecursion(terminals, terminalRelation.getResourceId(), path);
		}
		// Removed on the way back, so a node reached again through another branch is not mistaken
		// for a loop.
		path.remove(resourceId);
	}

	private void downRecursion(Map<String, String> addedTerminalKeys, Map<String, String> topoKeys,
			NodesData nodesData, TopologicDto terminal) {
		if (terminal == null) {
			throw new BaseException("21101",
					ExceptionMsgConsts.paramNotExist("设备"));
		}
		// 拓扑图中添加本设备节点模型
		addTerminalIntoNodesData(addedTerminalKeys, nodesData, terminal);
		// 判断当前节点是否经过递归运算，防止单个节点多次进行递归运算
		if (topoKeys.containsKey(terminal.getId() + "")) {
			return;
		}
		TerminalRelation terminalRelationParam = new TerminalRelation();
		terminalRelationParam.setResourceId(terminal.getId());// 当前节点设备ID
		List<TerminalRelation> relations = findTerminalRelations(terminalRelationParam);// 查询该节点所有子资源
		if (relations == null || relations.size() == 0) {
			// A leaf adds no edge and is never put into topoKeys.
			return;
		}
		// 为连线类添加数据
		List<Edge> edges = nodesData.getEdges();
		Edge edge = new Edge();
		edge.setFrom(terminal.getId() + "");
		List<String> to = edge.getTo();
		List<String> states = edge.getStates();
		for (TerminalRelation terminalRelation : relations) {
			// Every child id in the relation table must resolve, or the request fails with 21101
			// for the linked device.
			TopologicDto downTerminal = terminalService.findTerminalTopDtoViaSQL(terminalRelation.getRelResourceId());
			if (downTerminal == null) {
				throw new BaseException("21101",
						ExceptionMsgConsts.paramNotExist("关联设备"));
			}
			to.add(downTerminal.getId() + "");
			// Gives each target a state of "0" when the child's state equals the online constant
			// and "1" otherwise. The states list stays index-aligned with the to list.
			states.add(downTerminal.getState().compareTo(TerminalConsts.RESOURCE_STATUS_ONLIN) == 0 ? "0" : "1");
			// The key is stored before recursing into the child. If the walk returns to this node
			// through a cycle, it stops at the check above.
			topoKeys.put(terminal.getId() + "", terminal.getId() + "");
			downRecursion(addedTerminalKeys, topoKeys, nodesData, downTerminal);
		}
		// One edge per parent, holding all of its children, added only after every child has been
		// walked.
		edges.add(edge);
	}

	private void addTerminalIntoNodesData(Map<String, String> terminalKeys, NodesData nodesData, TopologicDto terminal) {
		// Each node is processed here once. Later visits return before its state is touched again.
		if (terminalKeys.containsKey(terminal.getId() + "")) {
			return;
		}
		// The state is overwritten in place with 0 for online and 1 otherwise, so the vertex
		// carries the same codes as the edge states.
		terminal.setState(terminal.getState().compareTo(TerminalConsts.RESOURCE_STATUS_ONLIN) == 0 ? 0L : 1L);
		// Nodes whose type is "网关" go to the server list, and every other type goes to element.
		if ("网关".equals(terminal.getType())) {
			nodesData.getVertices().getServer().add(terminal);
		} else {
			nodesData.getVertices().getElement().add(terminal);
		}
		terminalKeys.put(terminal.getId() + "", terminal.getId() + "");
	}
}
