/*
 * Manages links between terminals and terminal groups. Creation splits a comma-separated terminal
 * id string and stores one TerminalGroupRelation per id under the given group; deletion removes
 * one relation by its id. Querying builds a native SQL join of the relation, terminal and spec
 * tables, filtered by group and an optional name prefix. Hibernate scalar aliases map the rows
 * onto TerminalGroupRespDto, and when a page is given, a second count query over the same SQL
 * fills the page total.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.constant.GroupConsts;
import com.ai.bss.terminal.dto.CreateTerminalGroupRelaDto;
import com.ai.bss.terminal.dto.TerminalGroupRelaDto;
import com.ai.bss.terminal.dto.TerminalGroupRespDto;
import com.ai.bss.terminal.model.TerminalGroupRelation;
import com.ai.bss.terminal.repository.TerminalGroupRelaRepository;
import com.ai.bss.terminal.service.TerminalGroupRelaService;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TerminalGroupRelaServiceImpl implements TerminalGroupRelaService {

  private static final Logger log = LoggerFactory.getLogger(TerminalGroupRelaServiceImpl.class);


  @Autowired
  TerminalGroupRelaRepository terminalGroupRelaRepository;

  @Autowired
  EntityManager entityManager;

  @Override
  public void createTerminalGroupRelation(
      CreateTerminalGroupRelaDto createTerminalGroupRelaDto) {
    if (createTerminalGroupRelaDto == null) {
      throw new BaseException("10013", "分组对象不能为空");
    }
    if (createTerminalGroupRelaDto.getGroupId() == null) {
      throw new BaseException("10013", GroupConsts.PARAM_RELATION_GROUP_ID_IS_NULL);
    }
    if (StringUtils.isEmpty(createTerminalGroupRelaDto.getTerminalIds())) {
      throw new BaseException("10013", GroupConsts.PARAM_RELATION_TERMINAL_ID_IS_NULL);
    }

    String terminalIds = createTerminalGroupRelaDto.getTerminalIds();
    // Each comma-separated segment becomes one relation: "5,9" with group 2 stores the rows (2,5)
    // and (2,9). Segments are parsed with Long.parseLong, so an empty or non-numeric segment
    // throws NumberFormatException.
    String[] arrId = terminalIds.split(",");

    for (String terminalId : arrId) {
      TerminalGroupRelation terminalGroupRelation = new TerminalGroupRelation();
      terminalGroupRelation.setGroupId(createTerminalGroupRelaDto.getGroupId());
      terminalGroupRelation.setTerminalId(Long.parseLong(terminalId));
      terminalGroupRelaRepository.save(terminalGroupRelation);
    }

  }

  @Override
  public boolean deleteTerminalGroupRelation(Long terminalGroupId) {
    if (terminalGroupId == null) {
      throw new BaseException("10013", GroupConsts.PARAM_RELATION_GROUP_ID_IS_NULL);
    }
    // The id passed is the relation's repository key. True is returned whenever delete completes
    // without an exception.
    terminalGroupRelaRepository.delete(terminalGroupId);
    return true;
  }

  @Override
  public List<TerminalGroupRespDto> queryTerminalGroupRelation(
      TerminalGroupRelaDto terminalGroupRelaDto, PageInfo page) {
    // The group id is mandatory here, so on this path the optional group filter in
    // getTerminalGroupRelation always applies.
    Long groupId = terminalGroupRelaDto.getGroupId();
    if (groupId == null) {
      throw new BaseException("10013", GroupConsts.PARAM_RELATION_GROUP_ID_IS_NULL);
    }
    return this.getTerminalGroupRelation(terminalGroupRelaDto, page);
  }

  private List<TerminalGroupRespDto> getTerminalGroupRelation(
      TerminalGroupRelaDto terminalGroupRelaDto, PageInfo page) {
    StringBuilder sqlValue = new StringBuilder(
        "SELECT a.terminal_group_id terminalGroupId,a.group_id groupId,b.resource_id resourceId,b.resource_name resourceName,c.spec_id specId,c.spec_name specName ");
    StringBuilder sqlFrom = new StringBuilder(
        " FROM res_terminal_group_rel a LEFT JOIN res_terminal b ON a.terminal_id=b.resource_id ")
        .append("LEFT JOIN cb_spec c ON b.spec_id=c.spec_id ");
    // The constant 1=1 condition lets each optional filter be appended with a leading and.
    StringBuilder sqlParam = new StringBuilder(" where 1=1  ");
    if (terminalGroupRelaDto.getGroupId() != null) {
      // The group id is a Long, so it is concatenated as digits; only the terminal name goes
      // through a bound parameter.
      sqlParam.append(" and a.group_id = ").append(terminalGroupRelaDto.getGroupId());
    }
    if (terminalGroupRelaDto.getTerminalName() != null) {
      sqlParam.append(" and b.resource_name like :terminalName");
    }

    sqlParam.append(" order by a.CREATE_DATE desc ");

    String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
    Query query = entityManager.createNativeQuery(sqlStr);
    if (terminalGroupRelaDto.getTerminalName() != null) {
      // The name is matched as a prefix: "cam" becomes "cam%" in the LIKE.
      query.setParameter("terminalName", terminalGroupRelaDto.getTerminalName() + "%");
    }
    // Each scalar alias gets an explicit type, and aliasToBean copies it to the
    // TerminalGroupRespDto property of the same name. The SELECT aliases and the DTO properties
    // therefore have to stay in step.
    query.unwrap(SQLQuery.class)
        .addScalar("terminalGroupId", StandardBasicTypes.LONG)
        .addScalar("groupId", StandardBasicTypes.LONG)
        .addScalar("resourceId", StandardBasicTypes.LONG)
        .addScalar("specId", StandardBasicTypes.LONG)
        .addScalar("specName", StandardBasicTypes.STRING)
        .addScalar("resourceName", StandardBasicTypes.STRING)
        .setResultTransformer(Transformers.aliasToBean(TerminalGroupRespDto.class));


    if (page != null) {
      // Page numbers are zero-based here: with page size 10, page number 2 starts at row 20.
      query.setFirstResult(page.getPageSize() * (page.getPageNumber()));
      query.setMaxResults(page.getPageSize());
      // The total comes from the count helper using the same SQL and name, so it ignores the
      // paging limits set above.
      page.setTotalNumber(this.count(sqlStr, terminalGroupRelaDto.getTerminalName()));
    }
    List<TerminalGroupRespDto> respDto = query.getResultList();
    log.debug("getTerminalGroupRelation respDto={}", respDto);
    return respDto;
  }

  private Long count(String sqlStr, String terminalName) {
    StringBuilder sql = new StringBuilder(
        "select count(1) num from (" + sqlStr + ") t1");
    Query query = entityManager.createNativeQuery(sql.toString());
    // The wrapped SQL still contains the :terminalName placeholder whenever a name was given, so
    // it has to be bound again with the same prefix pattern.
    if (terminalName != null) {
      query.setParameter("terminalName", terminalName + "%");
    }
    query.unwrap(SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
    return (Long) query.getSingleResult();
  }


}
