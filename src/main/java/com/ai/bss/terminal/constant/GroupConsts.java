package com.ai.bss.terminal.constant;

/**
 * Holds the user-facing validation messages for groups and terminal-to-group relations; the
 * messages themselves are Chinese text shown to callers.
 */
public class GroupConsts {

	// param GROUP is null
	public static final String PARAM_GROUP_IS_NULL = "分组对象不能为空";

	// param GROUP name is null
	public static final String PARAM_GROUP_NAME_IS_NULL = "分组名称不能为空";

	// param GROUP name is exist
	public static final String PARAM_GROUP_NAME_IS_EXIST = "分组名称已存在";

	// param GROUP id is null
	public static final String PARAM_GROUP_ID_IS_NULL = "分组标识不能为空";
	
	// param GROUP name cannot modify
	public static final String PARAM_GROUP_NAME_CANNOT_MODIFY = "分组名称不能修改";
	

	// param TerminalGroupRelation is null
	public static final String PARAM_TERMINAL_GROUP_RELATION_IS_NULL = "设备分组关系对象不能为空";

	// param TerminalGroupRelation GroupId is null
	public static final String PARAM_RELATION_GROUP_ID_IS_NULL = "分组标识不能为空";

	// param TerminalGroupRelation TerminalId is null
	public static final String PARAM_RELATION_TERMINAL_ID_IS_NULL = "设备标识不能为空";

}
