/*
 * Holds shared string and number constants for the terminal module: response map keys, data-status
 * flags, terminal lifecycle status codes paired with their display labels, user-facing error
 * messages, IMEI length limits and the 0/1/2 codes for an IMEI check result. Nothing here is
 * computed, so a change to any value reaches every caller that compares against it or shows it.
 */
package com.ai.bss.terminal.constant;

public class TerminalConsts {

	/**
	 * The key text is used exactly as written, so any reader of a result map must use this
	 * constant rather than retyping the key.
	 */
	public final static String RESULT_CODE_KEY = "sucees";
	public final static String RESULT_MSG_KEY = "msg";
	
	public final static String DATA_STATUS_EFFECTIVE = "1";
	public final static String DATA_STATUS_INVALID = "0";
	
	//终端录入状态值
	public final static String RESOURCE_STATUS_ENTER = "0";
	public final static String RESOURCE_STATUS_ENTER_STR = "录入";
	
	//终端注册动作状态值
	public final static Long RESOURCE_STATUS_REGISTERED = 701005001L;
	/**
	 * Each *_STR label sits directly under its numeric code and is the display text for that code,
	 * so keep the pairs in step when editing.
	 */
	public final static String RESOURCE_STATUS_REGISTERED_STR = "注册";
	
	//终端上线状态值
	public final static Long RESOURCE_STATUS_ONLIN = 701008001L;
	public final static String RESOURCE_STATUS_ONLIN_STR = "在线";
	
	//终端离线状态值
	public final static Long RESOURCE_STATUS_OFFLINE = 701008002L;
	public final static String RESOURCE_STATUS_OFFLINE_STR = "离线";
	
	//终端激活状态值
	public final static Long RESOURCE_STATUS_ACTIVATION = 701005002L;
	public final static String RESOURCE_STATUS_ACTIVATION_STR = "激活";
	
	//终端停用状态值
	public final static Long RESOURCE_STATUS_DISABLE = 701005003L;
	public final static String RESOURCE_STATUS_DISABLE_STR = "停用";
	
	//错误信息描述字符串
	public final static String EXCEPTION_MSG_INVALID_PARAMENTER = "参数为空！";
	public final static String TERMINAL_POSITION_ERROR = "设备点位经纬度缺失";
	public final static String TERMINAL_NULL = "设备为空";
	public final static String WEB_TERMINAL_POSITION_NULL = "Web端传入的设备点位为空";
	public final static String TERMINAL_EVENT_NULL = "终端事件为空";
	public final static String TERMINAL_POSITIONID_NULL = "设备点位ID为空";
	public final static String FIND_TERMINAL_POSITION_NULL = "数据库查找的设备点位为空";
	public final static String EVENT_POSTION_NULL = "事件点位为空";
	public final static String FIND_TERMINAL_EVENT_FAILED = "调用TerminalEvent接口失败";
	public final static String SAVE_TERMINAL_POSITION_FAILED = "保存设备点位失败";
	public final static String FIND_TERMINAL_POSITION_FAILED = "查找设备点位失败";
	public final static String UPDATE_TERMINAL_POSITION_FAILED = "更新设备点位失败";
	public final static String DELETE_TERMINAL_POSITION_FAILED = "删除点位失败";

	
	public final static String FIND_TERMINAL_FAILED = "查找设备失败";
	public final static String SAVE_TERMINAL_FAILED = "保存设备失败";
	public final static String FIND_CARDNO_FAILED = "该EC客户下没有此卡";
	public final static String FIND_CUSTOMER_FAILED = "EC客户ID不存在";
	
	public final static String FOMART_ERROR = "设备ID格式错误";
	
	/**
	 * TERMINAL_BOUND_ERROR and DUPLICATE_TERMINAL_BINDING hold identical text, as do FOMART_ERROR
	 * and RESOURCE_FOMART_ERROR, so a message check by value cannot tell which constant produced
	 * it.
	 */
	public final static String TERMINAL_BOUND_ERROR = "设备不能重复绑定";
	public final static String CARD_BOUND_ERROR = "卡不能重复绑定";
	
	public final static String ESSENTIAL_PARAM_ERROR = "缺少必填参数";
	

	public final static String TERMINAL_CUSTOMER_DIFFERENCE = "该用户下没有此设备";
	
	public final static String ESSENTIAL_TERMINALID_ERROR = "设备ID不能为空";
	public final static String ESSENTIAL_CUSTID_ERROR = "EC客户ID不能为空";
	public final static String ESSENTIAL_CARDNO_ERROR = "卡号不能为空";
	public final static String DUPLICATE_TERMINAL = "设备ID重复";
	
	
	
	public final static String DUPLICATE_TERMINAL_BINDING ="设备不能重复绑定";
	public final static String DUPLICATE_ICCID ="ICCID号不能重复绑定";
	public final static String DUPLICATE_MSISDN ="MSISDN号不能重复绑定";
	public final static String DUPLICATE_IMSI ="IMSI号不能重复绑定";
	
	public final static String RESOURCE_FOMART_ERROR = "设备ID格式错误";
	public final static String FIND_RESOURCE_FAILED = "产品ID不存在";  
	public final static String ESSENTIAL_TERMINALNAME_ERROR = "设备名称不能为空";
	public final static String ESSENTIAL_RESOURCEID_ERROR = "产品ID不能为空";
	public final static String ESSENTIAL_TERMINALSN_ERROR = "设备序列号不能为空";
	public final static String INVALID_CARDNO_ERROR = "CARDNO无效";
	public final static String INVALID_ICCID_ERROR = "ICCID无效";
	public final static String INVALID_MSISDN_ERROR = "MSISDN无效";
	public final static String INVALID_IMSI_ERROR = "ISMI无效";
	public final static Long  custId = 114L;
	/**
	 * The two accepted IMEI lengths are also boxed Long, so an int length is unboxed and widened
	 * when compared with ==, while Long-to-Long comparisons need equals.
	 */
	public final static Long  IMEI_LENGTH_15 = 15L;
	public final static Long IMEI_LENGTH_17 = 17L;
	
	/**
	 * The three IMEI check codes are distinct ints: 0 for a valid IMEI, 1 for a wrong length and 2
	 * for one that already exists.
	 */
	public static final int IMEI_LENGTH_WRONG =1;
	public static final int IMEI_EXIST =2;
	public static final int IMEI_RIGHT =0;
	

}
