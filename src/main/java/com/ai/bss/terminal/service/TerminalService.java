/*
 * Declares the main terminal contract: creating, editing, changing state and deleting terminals by
 * resource id, serial number or in batches. It also covers many filtered and paged lookups,
 * several authentication variants, LwM2M object information with a per-resource cache, keyed
 * sequence values, and counts and lists by spec, online state and creation date. Methods ending in
 * ViaSQL form a second set of counts and lookups beside the plain ones, and some of them take
 * dates as strings instead of Date.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.TrendsDto;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.terminal.dto.Lwm2mTerminalInfo;
import com.ai.bss.terminal.dto.Lwm2mTerminalInfoDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.dto.TerminalSecretDto;
import com.ai.bss.terminal.dto.TopologicDto;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.model.ResourceSecret;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalCha;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TerminalService {

	Terminal saveTerminal(Terminal terminal);
	
	Terminal addTerminal(Terminal terminal);
	
	public boolean checkResourceName(Terminal terminal);	
	
	/**
	 * Returns a String result, whereas updateTerminalViaSQL returns an int.
	 */
	public String updateTerminal(Terminal terminal);
	
	/**
	 * Changing the resource state returns a TerminalEvent rather than the updated terminal.
	 */
	public TerminalEvent updateTerminalResourceState(Terminal terminal);

	/**
	 * Reads the cached LwM2M object info for one resource; clearLwm2mTerminalOjbectsCache drops
	 * the entry for the same resource id.
	 */
	public Lwm2mTerminalInfo getLwm2mTerminalOjbectsCache(Long resourceId);

	public Lwm2mTerminalInfoDto findLwm2mTerminalOjbects(Lwm2mTerminalInfoDto lwm2mTerminalInfoDto);

	public void clearLwm2mTerminalOjbectsCache(Long resourceId);
	
	public void deleteTerminal(Long resourceId);
	
	public void deleteTerminalByTerminalSN(String terminalSN);
	
	public List<Terminal> findTerminalByTerminalCha(Terminal terminal, TerminalCha terminalCha,
                                                    PageInfo pageInfo);

	public List<TerminalDto> findTerminalList(TerminalDto terminalDto, PageInfo pageInfo);

	public List<TerminalDto> findNoGatewayTerminalList(TerminalDto terminalDto, PageInfo pageInfo);
	
	/**
	 * The paged and unpaged overloads take the same filter DTO.
	 */
	public  List<Terminal> findTerminal(TerminalDto terminalDto, PageInfo pageInfo);
	public List<Terminal> findTerminal(TerminalDto terminalDto);

	public List<TerminalDto> findTerminalSimpleList(TerminalDto terminalDto);
	
	public List<TerminalDto> findTerminalDetails(TerminalDto terminalDto);

	public List<TerminalDto> findTerminalDetails(TerminalDto terminalDto, PageInfo pageInfo);

	/**
	 * The full and the simple lookup by resource id both return a Terminal, and the controller
	 * uses the simple one to check that a terminal exists.
	 */
	Terminal findTerminalByResoureId(Long resourceId);

	Terminal findTerminalSimpleByResoureId(Long resourceId);

	public TerminalDto findTerminalDtoByResoureId(Long resourceId);

	public TerminalDto findTerminalDetailsByResoureId(Long resourceId);
	/**
	 * 设备发起自注册
	 * @param terminalDto
	 * @return
	 */
	public String registeredTerminal(TerminalDto terminalDto);

	/**
	 * Every authentication variant here takes a TerminalDto and returns an untyped Map.
	 */
	public Map authenticationTerminalForDemo(TerminalDto terminalDto);
	public Map findauthtypeByresourceId(TerminalDto terminalDto);

	public Map authenticationTerminalForLwm2m(TerminalDto terminalDto);

	public Map authenticationByproductkeyTerminal(TerminalDto terminalDto);

	public Map authenticationBydeviceidTerminal(TerminalDto terminalDto);

	public Map authenticationTerminal(TerminalDto terminalDto);

	public void disabledTerminal(String terminalSN);
	
	public Terminal findByTerminalSN(String terminalSN);
	
    public Terminal findByResourceIdAndSpecId(Long resourceId, Long specId);
    
    public List<Terminal> findByPositionId(Long positionId);
    
    public List<Terminal> findBindingCard(TerminalDto terminalDto);
    
    public List<Terminal> findTerminalsByValidDate(TerminalDto terminalDto,
			Date effectiveTime, Date loseTime);
	void deleteIotApplicationType(IotApplicationType applicationType);

	ResourceSecret findResourceSecret();

	/**
	 * getSeqByKey reads a value by key, getSeq takes no key and returns a long, and
	 * setResourceIdSeqStartingValue sets a starting value for a key.
	 */
	public Object getSeqByKey(String key);

	public long getSeq();

	public void setResourceIdSeqStartingValue(String key, Long value);

	Terminal findByResourceIdAndCustomerId(Long resourceId, Long customerId);

	Boolean checkTerminalSN(Terminal terminal);

	/**
	 * Online state is passed as a Long code, as in countBySpecIdAndResourceState.
	 */
	List<Terminal> findOnlineTerminalsBySpecId(Long specId, Long onlineState);

	public int countBySpecId(Long specId);
    
    public int countBySpecIdAndResourceState(Long specId,Long onlineState);
    
    /**
     * Takes the day as a Date, whereas countBySpecIdAndCreateDateViaSQL takes it as a string.
     */
    public int countBySpecIdAndCreateDateContains(Long specId, Date date);

    Terminal findTerminalByImei(String imei);
    
    public int checkIMEI(Terminal terminal);

	/**
	 * Besides the DTO, takes a map of string parameters.
	 */
	String findResourceSecretByUserAuth(TerminalSecretDto terminalSecretDto, Map<String, String> paramsMap);
	/**
	 * 根据资产类型获取在线设备数
	 * @param specId
	 * @param onlineState
	 * @return
	 */
	public int countBySpecIdAndResourceStateViaSQL(Long specId,Long onlineState);
	
	/**
	 * 根据资产类型和创建日期统计设备数
	 * @param specId
	 * @param sevenDaysBeforeDate
	 * @return
	 */
	public int countBySpecIdAndCreateDateViaSQL(Long specId, String sevenDaysBeforeDate);

	public int countBySpecIdViaSQL(Long specId);

	public List<Terminal> findTerminalBySpecIdAndCreateDateViaSQL(Long specId, String createdate);
	
    public int countViaSQL();
    
    public List<TrendsDto> findTerminalsOrderByCreateDateViaSQL();
    
    public List<Terminal> findTerminalViaSQL(TerminalDto terminalDto);
    
	public TopologicDto findTerminalTopDtoViaSQL(Long resourceId);

	/**
	 * Batch counterpart of deleteTerminal, taking a list of resource ids.
	 */
	public void deleteBatchTerminal(List<Long> resourceIds);
	
	public int updateTerminalViaSQL(Terminal terminalEntity);
	
	public String findResourceNameById(long resourceId);
}
