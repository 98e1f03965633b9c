/*
 * Serves HTTP endpoints under /dmp/group for groups and terminal-group relations. Each handler
 * passes its input to GroupService or TerminalGroupRelaService and wraps the outcome in
 * ResponseResult. Create returns only the new group's id, modify returns the whole updated group,
 * and the delete and add-relation calls return an empty success. The two list endpoints build a
 * zero-based PageInfo, pass it to the service, then read its total count after the call, so the
 * service must fill in that same object.
 */
package com.ai.bss.terminal.controller;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.dto.CreateTerminalGroupRelaDto;
import com.ai.bss.terminal.dto.GroupDto;
import com.ai.bss.terminal.dto.TerminalGroupRelaDto;
import com.ai.bss.terminal.dto.TerminalGroupRespDto;
import com.ai.bss.terminal.model.Group;
import com.ai.bss.terminal.service.GroupService;
import com.ai.bss.terminal.service.TerminalGroupRelaService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dmp/group")
public class GroupController {
	
	private static final Logger log = LoggerFactory.getLogger(GroupController.class);
	
	/**
	 * Both services are field-injected by Spring, so the fields are unset in a controller built
	 * with new outside the container.
	 */
	@Autowired
	GroupService groupService;
	
	@Autowired
	TerminalGroupRelaService terminalGroupRelaService;
	
	@ResponseBody
	@RequestMapping(value = "/createGroup", method = RequestMethod.POST)
	public ResponseResult createGroup(@RequestBody GroupDto groupDto) {
		Group group = groupService.createGroup(groupDto);
		// Only the generated id goes back to the caller. If the service returns null, getGroupId
		// throws a NullPointerException.
		return ResponseResult.sucess(group.getGroupId());
	}
	
	@ResponseBody
	@RequestMapping(value = "/modifyGroup", method = RequestMethod.POST)
	public ResponseResult modifyGroup(@RequestBody GroupDto groupDto) {
		Group group = groupService.updateGroup(groupDto);
		return ResponseResult.sucess(group);
	}
	
	
	@ResponseBody
	@RequestMapping(value = "/deleteGroup", method = RequestMethod.POST)
	public ResponseResult deleteGroup(@RequestBody GroupDto groupDto) {
		// Only the groupId from the body is used; every other field of the DTO is ignored.
		groupService.deleteGroup(groupDto.getGroupId());
		return ResponseResult.sucess();
	}
	
	
	@ResponseBody
	@RequestMapping(value = "/findGroupInfoById", method = RequestMethod.GET)
	public ResponseResult findGroupInfoById(@RequestParam Long groupId) {
		GroupDto group = groupService.queryGroupInfoById(groupId);
		return ResponseResult.sucess(group);
	}
	
	@ResponseBody
	@RequestMapping(value = "/findGroupsByUpGroupId", method = RequestMethod.POST)
	public ResponseResult findGroupsByUpGroupId(@RequestBody RequestParams<GroupDto> requestParams) {
		// page numbers from the request start at 1, PageInfo starts at 0
		int pageNumber = requestParams.getPageNumber() == null ? 0 : (requestParams.getPageNumber() - 1);
		// With no page size given, ten rows are returned. For example, pageNumber 3 and no size
		// gives PageInfo(2, 10).
		int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
		PageInfo page = new PageInfo(pageNumber, pageSize);
		List<Group> list = groupService.queryGroupByUpGroupId(requestParams.getBusinessParams(), page);
		// The total comes from the PageInfo after the query, not from list.size(), so it can
		// exceed the rows on this page.
		return ResponseResult.sucess(page.getTotalNumber(), list);
	}
	
	
	
	@ResponseBody
	@RequestMapping(value = "/addTerminalGroupRela", method = RequestMethod.POST)
	public ResponseResult addTerminalGroupRela(@RequestBody CreateTerminalGroupRelaDto createTerminalGroupRelaDto) {
		terminalGroupRelaService.createTerminalGroupRelation(createTerminalGroupRelaDto);
		return ResponseResult.sucess();
	}
	
	
	@ResponseBody
	@RequestMapping(value = "/deleteTerminalGroupRela", method = RequestMethod.POST)
	public ResponseResult deleteTerminalGroupRela(@RequestBody TerminalGroupRelaDto terminalGroupRelaDto) {
		// Deletion goes by the relation's own terminalGroupId, not by its group or terminal id.
		terminalGroupRelaService.deleteTerminalGroupRelation(terminalGroupRelaDto.getTerminalGroupId());
		return ResponseResult.sucess();
	}
	
	
	@ResponseBody
	@RequestMapping(value = "/findTerminalGroupRelations", method = RequestMethod.POST)
	public ResponseResult findTerminalGroupRelations(@RequestBody RequestParams<TerminalGroupRelaDto> requestParams) {
		// page numbers from the request start at 1, PageInfo starts at 0
		int pageNumber = requestParams.getPageNumber() == null ? 0 : (requestParams.getPageNumber() - 1);
		int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
		PageInfo page = new PageInfo(pageNumber, pageSize);
		List<TerminalGroupRespDto> list = terminalGroupRelaService.queryTerminalGroupRelation(requestParams.getBusinessParams(), page);
		// As in findGroupsByUpGroupId, the total is read from the PageInfo that the service filled
		// in during the query.
		return ResponseResult.sucess(page.getTotalNumber(), list);
	}
	
	

}
