/*
 * Declares how terminals are linked to groups: create the links described by a
 * CreateTerminalGroupRelaDto, remove a link by its id with a boolean result, and page through the
 * terminal members of a subgroup as response DTOs.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.dto.CreateTerminalGroupRelaDto;
import com.ai.bss.terminal.dto.TerminalGroupRelaDto;
import com.ai.bss.terminal.dto.TerminalGroupRespDto;

import java.util.List;

public interface TerminalGroupRelaService {
    /**
     * 创建终端和组的关联
     *
     * @param createTerminalGroupRelaDto
     *
     */
    public void createTerminalGroupRelation(CreateTerminalGroupRelaDto createTerminalGroupRelaDto);

    /**
    * 删除终端组成员的关系
    *
    * @param terminalGroupId
    * @return
    */
    public boolean deleteTerminalGroupRelation(Long terminalGroupId);

    /**
     * 查询子组下终端成员信息
     *
     * @param terminalGroupRelaDto
     * @param pageInfo
     * @return
     */
    public List<TerminalGroupRespDto> queryTerminalGroupRelation(TerminalGroupRelaDto terminalGroupRelaDto, PageInfo pageInfo);
}
