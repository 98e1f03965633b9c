/*
 * Creates, edits, deletes and looks up hierarchical groups stored through GroupRepository. Each
 * group points at its parent by upGroupId, with 0 standing for no parent. Every public method
 * validates its input first and reports bad parameters as BaseException with code 10013.
 * createGroup writes 0 when no parent is given, and queryGroupInfoById reads 0 as the signal to
 * skip the parent lookup, so both must agree on that value. Child listing goes through
 * getGroupList, which builds a criteria query, pages it and writes the total count back into the
 * caller's PageInfo.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.terminal.constant.GroupConsts;
import com.ai.bss.terminal.dto.GroupDto;
import com.ai.bss.terminal.model.Group;
import com.ai.bss.terminal.repository.GroupRepository;
import com.ai.bss.terminal.service.GroupService;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class GroupServiceImpl implements GroupService {
    private static final Logger log = LoggerFactory.getLogger(GroupServiceImpl.class);

    @Autowired
    GroupRepository groupRepository;

    /**
     * Rejects a null DTO, an empty name, or a name for which findByGroupNameLike returns any row.
     * It then saves a new group with the fixed code "11" and returns whatever save gives back.
     */
    @Override
    public Group createGroup(GroupDto groupDto) {
        if (groupDto == null) {
            throw new BaseException("10013",GroupConsts.PARAM_GROUP_IS_NULL);
        }

        if (StringUtils.isEmpty(groupDto.getGroupName())) {
            throw new BaseException("10013",GroupConsts.PARAM_GROUP_NAME_IS_NULL);
        }

        List<Group> list = groupRepository.findByGroupNameLike(groupDto.getGroupName());
        if (!CommonUtils.isEmptyList(list)) {
            throw new BaseException("10013",GroupConsts.PARAM_GROUP_NAME_IS_EXIST);
        }

        Group group = new Group();
        group.setGroupName(groupDto.getGroupName());
        group.setGroupCode("11");
        group.setRemarks(groupDto.getRemarks());
        group.setUpGroupId(groupDto.getUpGroupId());
        // A missing parent is stored as 0, which queryGroupInfoById treats as a top-level group.
        if (groupDto.getUpGroupId() == null) {
            group.setUpGroupId(0L);
        }

        return groupRepository.save(group);
    }

    /**
     * Only remarks can change: a non-empty name is rejected rather than ignored, and empty remarks
     * leave the stored value as it was. An id that matches no group yields code 10012.
     */
    @Override
    public Group updateGroup(GroupDto groupDto) {
        if (groupDto == null) {
            throw new BaseException("10013",GroupConsts.PARAM_GROUP_IS_NULL);
        }

        if (groupDto.getGroupId() == null) {
            throw new BaseException("10013",GroupConsts.PARAM_GROUP_ID_IS_NULL);
        }

        if (!StringUtils.isEmpty(groupDto.getGroupName())) {
            throw new BaseException("10013",GroupConsts.PARAM_GROUP_NAME_CANNOT_MODIFY);
        }

        Group group = groupRepository.findOne(groupDto.getGroupId());
        if (group == null) {
            throw new BaseException("10012","分组不存在");
        }
        if (!StringUtils.isEmpty(groupDto.getRemarks())) {
            group.setRemarks(groupDto.getRemarks());
        }
        groupRepository.save(group);

        return group;
    }

    @Override
    public void deleteGroup(Long groupId) {
        if(groupId == null){
            throw new BaseException("10013",GroupConsts.PARAM_GROUP_ID_IS_NULL);
        }

        groupRepository.delete(groupId);
    }

    /**
     * Returns an empty DTO, not an exception, when the id matches no group. The parent id and name
     * are filled only when upGroupId is not 0, and the name stays null if the parent row no longer
     * exists.
     */
    @Override
    public GroupDto queryGroupInfoById(Long groupId) {
        if(groupId == null){
            throw new BaseException("10013",GroupConsts.PARAM_GROUP_ID_IS_NULL);
        }

        Group group = groupRepository.findOne(groupId);

        GroupDto groupDto = new GroupDto();
        if (group != null) {
            groupDto.setGroupId(group.getGroupId());
            groupDto.setGroupCode(group.getGroupCode());
            groupDto.setGroupName(group.getGroupName());
            groupDto.setRemarks(group.getRemarks());

            if (group.getUpGroupId() !=0) {
                groupDto.setUpGroupId(group.getUpGroupId());
                Group upGroup = groupRepository.findOne(group.getUpGroupId());
                groupDto.setUpGroupName(upGroup == null ? null : upGroup.getGroupName());
            }
        }

        return groupDto;
    }

    @Override
    public List<Group> queryGroupByUpGroupId(GroupDto groupDto, PageInfo page) {
        Long upGroupId = groupDto.getUpGroupId();
        if (upGroupId == null) {
            throw new BaseException("10013",GroupConsts.PARAM_GROUP_ID_IS_NULL);
        }

        return this.getGroupList(groupDto,page);
    }

    /**
     * Both filters are optional: upGroupId is matched exactly and groupName as a substring, so a
     * name of "ab" matches "xaby". With neither set, and() receives no predicates and matches
     * every row. Results come newest id first. The page number is passed straight to PageRequest,
     * which counts from zero, and the total is written into page as a side effect.
     */
    private List<Group> getGroupList(GroupDto groupDto,PageInfo page){
        Specification<Group> specification = new Specification<Group>(){
            @Override
            public Predicate toPredicate(Root<Group> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                List<Predicate> list = new ArrayList<Predicate>();
                if(groupDto.getUpGroupId()!=null){
                    list.add(criteriaBuilder.equal(root.get("upGroupId"), groupDto.getUpGroupId()));
                }
                if(!StringUtils.isEmpty(groupDto.getGroupName())){
                    list.add(criteriaBuilder.like(root.get("groupName"), "%"+groupDto.getGroupName()+"%"));
                }
                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };
        Sort sort = new Sort(Sort.Direction.DESC, "groupId");
        Pageable pageable = new PageRequest(page.getPageNumber(), page.getPageSize(), sort);
        Page<Group> groupPage = groupRepository.findAll(specification,pageable);
        page.setTotalNumber(groupPage.getTotalElements());
        return groupPage.getContent();
    }
}
