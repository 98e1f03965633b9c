/*
 * Declares group operations: create, edit and delete groups, read one group's information by id,
 * and list a group's child groups a page at a time.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.dto.GroupDto;
import com.ai.bss.terminal.model.Group;

import java.util.List;

public interface GroupService {
    // 新增组
    public Group createGroup(GroupDto groupDto);

    // 编辑组
    public Group updateGroup(GroupDto groupDto);

    // 删除组
    public void deleteGroup(Long groupId);

    // 查询组信息
    public GroupDto queryGroupInfoById(Long groupId);

    // 查询子组
    public List<Group> queryGroupByUpGroupId(GroupDto groupDto, PageInfo pageInfo);
}
