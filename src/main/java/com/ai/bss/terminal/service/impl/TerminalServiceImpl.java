/*
 * Implements the terminal (device) service on top of TerminalRepository and a set of related
 * services. The add, save, update and delete paths persist the terminal through the repository and
 * keep a JSON copy in Redis under resourceId_<id>, which is removed on delete. Adding and deleting
 * by id also adjust Redis counters, and saving and deleting record audit items through
 * BusinessInteractionItemService; Redis failures are only logged. Queries are built either as JPA
 * Specifications from TerminalDto filters or as native SQL strings with named parameters, mapped
 * by alias onto DTOs. Several authentication methods find a terminal by id, IMEI, product key or
 * serial number and mark it activated and online, and LwM2M state changes fill or evict the
 * Lwm2mTerminalObjects cache through this service's injected proxy.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.core.annotations.EnableReplicating;
import com.ai.abc.exception.BaseException;
import com.ai.abc.util.PerformanceTrace;
import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.business.interaction.model.BusinessInteractionItem;
import com.ai.bss.bussiness.interaction.service.BusinessInteractionItemService;
import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.customer.dto.UserAuthDto;
import com.ai.bss.customer.model.CustomerFollow;
import com.ai.bss.customer.service.CustomerFollowService;
import com.ai.bss.customer.service.UspaApiService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckParamsUtils;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.infrastructure.util.HttpServiceUtil;
import com.ai.bss.infrastructure.util.RedisSeqUtils;
import com.ai.bss.infrastructure.util.RedisWsUtils;
import com.ai.bss.resource.spec.constant.ResourceConsts;
import com.ai.bss.resource.spec.dto.Lwm2mInstanceDto;
import com.ai.bss.resource.spec.dto.Lwm2mResourceDto;
import com.ai.bss.resource.spec.dto.TrendsDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.software.repository.IotApplicationTypeRepository;
import com.ai.bss.software.service.IotApplicationTypeService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.Lwm2mTerminalInfo;
import com.ai.bss.terminal.dto.Lwm2mTerminalInfoDto;
import com.ai.bss.terminal.dto.Lwm2mTerminalInstanceDto;
import com.ai.bss.terminal.dto.Lwm2mTerminalObject;
import com.ai.bss.terminal.dto.Lwm2mTerminalObjectDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.dto.TerminalPositionDto;
import com.ai.bss.terminal.dto.TerminalSecretDto;
import com.ai.bss.terminal.dto.TopologicDto;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.model.ResourceSecret;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalCha;
import com.ai.bss.terminal.model.TerminalPosition;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.OpCustomerListService;
import com.ai.bss.terminal.service.TerminalObserveProcessService;
import com.ai.bss.terminal.service.TerminalPositionService;
import com.ai.bss.terminal.service.TerminalRelationService;
import com.ai.bss.terminal.service.TerminalService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class TerminalServiceImpl implements TerminalService {

	private static final Logger log = LoggerFactory.getLogger(TerminalServiceImpl.class);
	
    public static final String LWM2M_TERMINAL_OBJECTS = "Lwm2mTerminalObjects";
    
    /**
     * Falls back to the literal text Empty when kafka.producer.topic is not configured.
     */
    @Value("${kafka.producer.topic:Empty}")
	String KAFKA_TOPIC;
    
    /**
     * Base address for the LwM2M client lookup. getLwm2mTerminalObjectsFromApi appends the IMEI
     * directly with no separator, so the configured value must already end with whatever the
     * endpoint expects before the IMEI. Defaults to the text Empty when unset.
     */
    @Value("${lwm2m.client.url:Empty}")
    private String lwm2mClientUrl;
    
    @Autowired
    TerminalRepository terminalRepository;

    @Autowired
    ResourceSpecRepository resourceSpecRepository;

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    TerminalPositionService terminalPositionService;

    @Autowired
    IotApplicationTypeService iotApplicationTypeService;

    @Autowired
    IotApplicationTypeRepository iotApplicationTypeRepository;

    @Autowired
    OpCustomerListService opCustomerListService;

    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;

    @Autowired
    CharacteristicSpecService characteristicSpecService;
    
    @Autowired
    BusinessInteractionItemService businessInteractionItemService;
    
    @Autowired
    TerminalEventService terminalEventService;
    
    /**
     * Used for the native SQL queries built in this class; the JPA Specification queries go
     * through terminalRepository instead.
     */
    @Autowired
    EntityManager entityManager;
    
    @Autowired
    TerminalObserveProcessService terminalObserveProcessService;
    
    @Autowired
    CustomerFollowService customerFollowService;
    
    @Autowired
    UspaApiService uspaApiService;
    
    @Autowired
    TerminalRelationService terminalRelationService;

    // this service through its proxy, so that the cache annotations apply to its own calls
    @Autowired
    TerminalService terminalService;
    
    
    /**
     * Defaults to the text Empty when kafka.producer.servers is not configured.
     */
    @Value("${kafka.producer.servers:Empty}")
	private String kafkaProducerServers;

    /**
     * 更新终端数据
     * @param terminal
     * @return
     */
    @Override
    @Transactional
    public Terminal saveTerminal(Terminal terminal) {
        // Saving first means the cached JSON and the audit record below describe the entity as
        // persisted, including any values the save assigns, rather than the caller's input.
        terminal = terminalRepository.save(terminal);
        // The Redis copy under resourceId_<id> is best effort. Any failure is logged and
        // swallowed, so it neither aborts the save nor rolls back the transaction.
        try {
    		JSONObject msg = new JSONObject(terminal);
    		RedisSeqUtils.setRedisCacheValue("resourceId_" + terminal.getResourceId(),msg.toString());
        }catch (Exception e) {     
        	log.error("设备缓存异常");
		}
        //记录交互项到BI表
        BusinessInteractionItem logInfo = new BusinessInteractionItem();
        // Audit record for the save uses target type DEVICE, with the resource id as both id and
        // name, and action type 1; the delete paths use 3. No original data is set, only the saved
        // state as action parameter and current data.
        logInfo.setTargetObjectType("DEVICE");
        logInfo.setTargetObjectId(terminal.getResourceId());
        logInfo.setTargetObjectName(terminal.getResourceId() + "");
        logInfo.setTargetObjectActionType("1");
        logInfo.setTargetObjectActionParam(terminal.toJSONString());
        logInfo.setCurrentData(terminal.toJSONString());
        businessInteractionItemService.saveBusinessInteractionItem(logInfo);
        
        return terminal;
    }

    /**
     * 新增终端数据
     * @param terminal
     * @return
     */
    @Override
    @Transactional
    public Terminal addTerminal(Terminal terminal) {
        // Validation runs before any database access and in this order: null terminal, blank
        // serial number, blank name, each failing with code 10013. StringUtils.hasText also
        // rejects whitespace-only values.
        if(terminal == null){
            throw  new BaseException("10013","参数不得为空!");
        }
        if(!StringUtils.hasText(terminal.getTerminalSN())){
            throw  new BaseException("10013","设备序列号不能为空");
        }
        if(!StringUtils.hasText(terminal.getResourceName())){
            throw  new BaseException("10013","设备名称不能为空");
        }
		
    	// The resource id comes from the caller, for example one issued by findResourceSecret,
    	// rather than being generated on save. An id already present in the table is rejected with
    	// 10010.
    	int countTerminal = terminalRepository.countByResourceId(terminal.getResourceId());
    	if(countTerminal!=0) {
    		throw new BaseException("10010","设备ID重复");    		
    	}
        
    	// checkTerminalSN returns false when another terminal of the same spec already has this
    	// serial number. A duplicate is reported with 21103.
    	if(!checkTerminalSN(terminal)){
			throw new BaseException("21103", ExceptionMsgConsts.duplicateParam("设备序列号"));
		}
        
        // Every new terminal starts registered, offline and with effective data status.
        // deleteTerminal later allows deletion only from the registered or disabled management
        // state, and several lookups filter on the effective status.
        terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_REGISTERED);
        terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_OFFLINE);
        terminal.setDataStatus(TerminalConsts.DATA_STATUS_EFFECTIVE);
        
        // 位置信息保存
        if(!StringUtils.isEmpty(terminal.getPositionInfo())){
            // Spring's StringUtils.isEmpty(Object) is true only for null or the empty String, so
            // any non-null TerminalPositionDto reaches this block. The position row is saved first
            // so the id it gets back can be stored on the terminal before the terminal itself is
            // saved.
            TerminalPosition terminalPosition = new TerminalPosition();
            TerminalPositionDto terminalPositionDto = terminal.getPositionInfo();
            terminalPosition.setLongitude(terminalPositionDto.getLongitude());
            terminalPosition.setLatitude(terminalPositionDto.getLatitude());
            terminalPosition.setProvince(terminalPositionDto.getProvince());
            terminalPosition = terminalPositionService.saveTerminalPosition(terminalPosition);
            terminal.setPositionId(terminalPosition.getPositionId());
        }
        
        Terminal savedTerminal = terminalRepository.save(terminal);
        // Cache and counter updates are best effort and share one try block. If the cache write or
        // an earlier increment fails, the remaining increments are skipped and only an error is
        // logged.
        try {
    		JSONObject msg = new JSONObject(savedTerminal);
    		RedisSeqUtils.setRedisCacheValue("resourceId_" + savedTerminal.getResourceId(),msg.toString());
    		RedisWsUtils.increase("totalTerminalKey");
    		// Per-product counters are keyed by simple concatenation: spec id 42 gives
    		// productTotalTerminalKey42 and productNewAddedTerminalKey42. deleteTerminal
    		// decrements the same three keys.
    		RedisWsUtils.increase("productTotalTerminalKey"+terminal.getSpecId());
    		RedisWsUtils.increase("productNewAddedTerminalKey"+terminal.getSpecId());
        }catch (Exception e) {     
        	log.error("产品缓存异常");
		}
        return savedTerminal;
    }

    /**
     * Returns true when a clashing name exists, the reverse of checkTerminalSN, which returns true
     * when the value is free. The name is trimmed and compared within the same spec and customer.
     * When the terminal already has an id, that row is excluded so an update does not clash with
     * itself. A null terminal yields false.
     */
    @Override
    public boolean checkResourceName(Terminal terminal){
        List<Terminal> terminalList = null;
        if(terminal != null){
            if(terminal.getResourceId()==null) {
                terminalList = terminalRepository.findBySpecIdAndCustomerIdAndResourceName( terminal.getSpecId(),terminal.getCustomerId(), terminal.getResourceName().trim());
            } else {
                terminalList = terminalRepository.findBySpecIdAndCustomerIdAndResourceNameAndResourceIdNot( terminal.getSpecId(),terminal.getCustomerId(), terminal.getResourceName().trim(),terminal.getResourceId());
            }
        }

        if(terminalList == null || terminalList.size() == 0){
            return false;
        }
        return true;
    }
    /**
     * 更新终端数据
     * @param terminal
     * @return
     */
    @Override
    @Transactional
    public String updateTerminal(Terminal terminal) {
        // Missing id, name or serial number are reported through the returned message instead of
        // an exception, and an empty string means success, so callers must inspect the result. A
        // duplicate serial number, by contrast, throws 21103.
        if(StringUtils.isEmpty(terminal.getResourceId())){
            return ExceptionMsgConsts.paramNotNull("设备ID");
        }
        
        if(StringUtils.isEmpty(terminal.getResourceName())){
        	return "设备名称不能为空";
        }
        if(StringUtils.isEmpty(terminal.getTerminalSN())){
        	return "设备序列号不能为空";
        }
        if(!checkTerminalSN(terminal)){
			throw new BaseException("21103", ExceptionMsgConsts.duplicateParam("设备序列号"));
		}
        
      //记录交互项到BI表
        BusinessInteractionItem logInfo = new BusinessInteractionItem();
        // findTerminalByResoureId returns only terminals with effective data status and throws
        // 21101 when none has this id. It fills in characteristic details on the loaded entity.
        // The fields below are copied onto this managed instance rather than saving the caller's
        // object.
        Terminal terminalOld = findTerminalByResoureId(terminal.getResourceId());
        if(terminalOld != null) {
            // The original JSON is captured before any field is overwritten, so it reflects the
            // stored state.
            logInfo.setOriginalData(terminalOld.toJSONString());
            terminalOld.setResourceName(terminal.getResourceName());
            
            terminalOld.setCustomerId(terminal.getCustomerId());
            terminalOld.setSpecId(terminal.getSpecId());
            terminalOld.setTerminalSN(terminal.getTerminalSN());
            terminalOld.setRemarks(terminal.getRemarks());
            
            // Characteristics are replaced only when a non-empty list is supplied; a null or empty
            // list keeps the existing ones. Clearing and refilling keeps the collection instance
            // that came with the loaded entity instead of assigning a new list.
            if(terminal.getTerminalChaList()!=null && terminal.getTerminalChaList().size()!=0) {
                terminalOld.getTerminalChaList().clear();
                terminalOld.getTerminalChaList().addAll(terminal.getTerminalChaList());
            }
            // IP and port are copied together and only when an IP is given. A request without an
            // IP leaves both unchanged, even if it carries a port.
            if(!StringUtils.isEmpty(terminal.getIp())) {
            	terminalOld.setIp(terminal.getIp());
            	terminalOld.setPort(terminal.getPort());
            }

            // 位置信息保存
            TerminalPosition position = new TerminalPosition();
            // When position info is supplied, the terminal's existing position row is updated if
            // it has one. Otherwise a new position is saved and its id is linked to the terminal.
            // Longitude, latitude and province are copied as given, nulls included.
            if(terminal.getPositionInfo()!=null){
                TerminalPositionDto terminalPositionDto = terminal.getPositionInfo();
                if(terminalOld.getPositionId()!=null){
                    position = terminalPositionService.findByPositionId(terminalOld.getPositionId());
                }
                position.setLongitude(terminalPositionDto.getLongitude());
                position.setLatitude(terminalPositionDto.getLatitude());
                position.setProvince(terminalPositionDto.getProvince());
                position = terminalPositionService.saveTerminalPosition(position);
                terminalOld.setPositionId(position.getPositionId());
            }

            // Saved before the Redis refresh so the cached JSON matches the stored row; a cache
            // failure is only logged.
            terminalOld = terminalRepository.save(terminalOld);
            try {
        		JSONObject msg = new JSONObject(terminalOld);
        		RedisSeqUtils.setRedisCacheValue("resourceId_" + terminalOld.getResourceId(),msg.toString());
            }catch (Exception e) {     
            	log.error("产品缓存异常");
    		}
        }else{
            return ExceptionMsgConsts.paramNotExist("设备");
        }
        
        return "";
    }

    /**
     * 更新终端资源状态
     * @param terminal 资源ID或者IMEI二选一 ；状态必填
     * @return
     */
    @Override
    @Transactional
    public TerminalEvent updateTerminalResourceState(Terminal terminal) {
        // The terminal may be identified by resource id or IMEI, and the new state is mandatory.
        // Both failures use code 10013.
        if(StringUtils.isEmpty(terminal.getResourceId()) && StringUtils.isEmpty(terminal.getImei())){
            throw new BaseException("10013",ExceptionMsgConsts.paramNotNull("设备ID或IMEI"));
        }
        if(StringUtils.isEmpty(terminal.getResourceState())){
            throw new BaseException("10013",ExceptionMsgConsts.paramNotNull("设备状态"));
        }
        
        Terminal terminalOld = null;
        // Lookup prefers the resource id, using the plain repository lookup, which does not filter
        // on data status. The IMEI is tried when no id was given or the id matched nothing. If the
        // id matched nothing and no IMEI was given, findTerminalByImei throws its own
        // empty-parameter error.
        if(!StringUtils.isEmpty(terminal.getResourceId())){
        	terminalOld = findTerminalSimpleByResoureId(terminal.getResourceId());
        }
        if(terminalOld==null) {
        	terminalOld = findTerminalByImei(terminal.getImei());
        	if(terminalOld==null) {
        		throw new BaseException(ExceptionMsgConsts.paramNotExist("设备ID或IMEI"));
        	}        	
        }
        // The state is written before it is validated below. BaseException is thrown without a
        // throws clause, so it is unchecked, and the 10012 throw rolls this save back under
        // @Transactional together with the rest of the call.
        terminalOld.setResourceState(terminal.getResourceState());
        terminalRepository.save(terminalOld);
        // The product spec is needed for its physical protocol, which decides whether the LwM2M
        // cache and observation steps run.
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminalOld.getSpecId());
        
        TerminalEvent terminalEvent = new TerminalEvent();
        // The state value is looked up as a characteristic value id. Its display text, not the
        // number, decides the branch: the online display string, the offline display string, or
        // neither.
        CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(terminal.getResourceState());
        terminalEvent.setResourceId(terminalOld.getResourceId());
        terminalEvent.setResourceName(terminalOld.getResourceName());
        terminalEvent.setImei(terminalOld.getImei());
        terminalEvent.setResourceSpecId(terminalOld.getSpecId());
        // Going online sets topic uploadOnline. For LwM2M products only, it also warms the object
        // cache and then asks terminalObserveProcessService to observe the device by id and IMEI.
        if(characteristicSpecValue != null && characteristicSpecValue.getDisplayValue().equals(TerminalConsts.RESOURCE_STATUS_ONLIN_STR)) {
        	terminalEvent.setMessageTopic("uploadOnline");
        	if(resourceSpec.getPhysicalProtocol().equals(ResourceConsts.PHYSICAL_PROTOCOL_LWM2M)){
           		try {
           			// Called through the injected proxy so the result is stored in the
           			// Lwm2mTerminalObjects cache. A failure, such as the client lookup reporting
           			// the device offline, is logged and does not stop the observe call that
           			// follows.
           			terminalService.getLwm2mTerminalOjbectsCache(terminalOld.getResourceId());
           		}catch (Exception e) {
					log.error("初始化LWM2M设备资源 缓存 异常 "+e.getMessage());
				}
           		terminalObserveProcessService.observeTerminal(terminalOld.getResourceId(), terminalOld.getImei());
            }
        }else if(characteristicSpecValue != null && characteristicSpecValue.getDisplayValue().equals(TerminalConsts.RESOURCE_STATUS_OFFLINE_STR)) {
        	// Going offline sets topic uploadOffline and evicts the cached LwM2M objects through
        	// the proxy, so the next online transition fetches them again.
        	terminalEvent.setMessageTopic("uploadOffline");
        	terminalService.clearLwm2mTerminalOjbectsCache(terminalOld.getResourceId());
        }else {
        	// Any other state, including one with no characteristic value, is rejected, and the
        	// state saved above is rolled back with it.
        	throw new BaseException("10012","设备状态参数不正确（在线:701008001；离线:701008002）");
        }
        // The event carries the state's display text as detail info and is saved before being
        // returned to the caller.
        terminalEvent.setDetailInfo(characteristicSpecValue==null?"":characteristicSpecValue.getDisplayValue());
        terminalEventService.saveTerminalEvent(terminalEvent);
        return terminalEvent;
    }
    
    /**
     * 获取终端设备资源：LWM2M
     * @param resourceId
     * @return
     */
    @Override
    @Cacheable(cacheNames=LWM2M_TERMINAL_OBJECTS, key="#p0")
    public Lwm2mTerminalInfo getLwm2mTerminalOjbectsCache(Long resourceId){
   		// Spring stores the returned value under the resource id only when this method is reached
   		// through the proxy. A null id returns null without any lookup.
   		if(resourceId==null) {
   			return null;
   		}
   		// The plain lookup has no data-status filter. Without a terminal or an IMEI there is
   		// nothing to query, and null is returned. An exception from the client call propagates,
   		// and nothing is cached for that id.
   		Terminal terminal = findTerminalSimpleByResoureId(resourceId);
        if(terminal!=null && terminal.getImei()!=null) {
        	return getLwm2mTerminalObjectsFromApi(terminal.getImei(), terminal);
		}
        return null;
    }

    /**
     * 获取终端设备资源：LWM2M
     * @param lwm2mTerminalInfoDto
     * @return
     */
    @Override
    public Lwm2mTerminalInfoDto findLwm2mTerminalOjbects(Lwm2mTerminalInfoDto lwm2mTerminalInfoDto){
    	// A device id is required. The LwM2M information must carry object links, otherwise the
    	// call fails with a no-resource message.
    	if(lwm2mTerminalInfoDto==null||lwm2mTerminalInfoDto.getDeviceId()==null) {
    		throw new BaseException(ExceptionMsgConsts.paramNotNull("设备ID"));
    	}
    	Lwm2mTerminalInfo lwm2mTerminalInfo = getLwm2mTerminalOjbectsCache(lwm2mTerminalInfoDto.getDeviceId());
    	
    	if(lwm2mTerminalInfo==null ||lwm2mTerminalInfo.getObjectLinks()==null) {
    		throw new BaseException("没有获取到设备资源。");
    	}
		List<Lwm2mTerminalObject> lwm2mTerminalLinks = lwm2mTerminalInfo.getObjectLinks();
		List<Lwm2mTerminalInstanceDto> lwm2mTerminalInstanceDtoList = new ArrayList();
		// Object definitions are keyed by object id as text, such as "3". They are used to name
		// each object and attach its resource definitions.
		Map<String, Lwm2mInstanceDto> lwm2mObjectMap = resourceSpecService.findLwm2mObjectspecs();
    	//终端设备Object
		Lwm2mTerminalInstanceDto lwm2mTerminalInstanceDto = new Lwm2mTerminalInstanceDto();
    	// The caller's DTO is filled in and returned: endpoint and name come from the LwM2M
    	// information, and product name and id come from the spec. The spec must exist for its
    	// name to be read.
    	lwm2mTerminalInfoDto.setEndpoint(lwm2mTerminalInfo.getEndpoint());
    	lwm2mTerminalInfoDto.setDeviceId(lwm2mTerminalInfoDto.getDeviceId());
    	lwm2mTerminalInfoDto.setDeviceIdName(lwm2mTerminalInfo.getResourceName());
    	//根据specid获取产品信息
    	ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(lwm2mTerminalInfo.getSpecId());
    	lwm2mTerminalInfoDto.setSpecName(resourceSpec.getSpecName());
    	lwm2mTerminalInfoDto.setSpecId(resourceSpec.getSpecId());
    	
		// objectMap groups instances by object id. Because it is a HashMap, the final object list
		// has no defined order.
		Map<String,Lwm2mTerminalObjectDto> objectMap = new HashMap();
		Lwm2mTerminalObjectDto lwm2mTerminalObjectDto = new Lwm2mTerminalObjectDto();
		List<Lwm2mTerminalObjectDto> lwm2mTerminalObjectList=null;
		List<Lwm2mInstanceDto> lwm2mTerminalInstanceDefs = new ArrayList();
		
		
		if(lwm2mTerminalLinks!=null && lwm2mTerminalLinks.size()!=0) {
	    	for(Lwm2mTerminalObject lwm2mTerminalObject : lwm2mTerminalLinks) {
	    		lwm2mTerminalInstanceDtoList = new ArrayList();
	    		String url = lwm2mTerminalObject.getUrl();
	    		// Splitting a link such as /3/0 gives ["", "3", "0"], length 3, so object id 3 and
	    		// instance id 0. Other shapes, such as /3 (length 2) or /3/0/1 (length 4), are
	    		// skipped.
	    		String[] objectIdArr = url.split("/");//示例：  /0/0、/3/0
	    		if(objectIdArr.length == 3) {
            		lwm2mTerminalInstanceDto = new Lwm2mTerminalInstanceDto();
	    			String objectId = objectIdArr[1];
	    			String instanceId = objectIdArr[2];
	    			//Definition
	    			Lwm2mInstanceDto lwm2mInstanceDto = lwm2mObjectMap.get(objectId);
	    			// Links whose object id has no definition are dropped from the result.
	    			if(lwm2mInstanceDto!=null) {
		    			lwm2mTerminalObjectDto = new Lwm2mTerminalObjectDto();
		    			lwm2mTerminalObjectDto.setObjectId(objectId);

			    		lwm2mTerminalInstanceDto.setInstanceId(instanceId);
			    		lwm2mTerminalInstanceDto.setInstanceName(instanceId);
			    		lwm2mTerminalInstanceDto.setUrl(url);

		    			lwm2mTerminalObjectDto.setObjectName(lwm2mInstanceDto.getName());

			    		// The same resource-definition list is attached both to the link object
			    		// inside the LwM2M information and to the instance DTO.
			    		List<Lwm2mResourceDto> resourcedefs = lwm2mInstanceDto.getResourcedefs();
			    		//给instance Definition赋值
			    		lwm2mTerminalObject.setResourcedefs(resourcedefs);
			    		//给TerminalInstance Definition赋值
			    		lwm2mTerminalInstanceDto.setResourcedefs(resourcedefs);
			    		lwm2mTerminalInstanceDtoList.add(lwm2mTerminalInstanceDto);
		    			//objectMap
		    			lwm2mTerminalObjectDto.setInstanceList(lwm2mTerminalInstanceDtoList);
		    			// The first instance of an object id stores the new object DTO with its
		    			// one-element instance list. Later instances are appended to the stored
		    			// DTO's list, and the object DTO built for them is discarded. Example:
		    			// /3/0 and /3/1 give one object 3 with instances 0 and 1.
		    			if(objectMap.get(objectId)!=null) {
		    				objectMap.get(objectId).getInstanceList().add(lwm2mTerminalInstanceDto);
		    			}else {
		    				objectMap.put(objectId, lwm2mTerminalObjectDto);
		    			}
	    			}
	    		}
	    	}
	    	// With no recognized objects, the list set on the DTO is null. With an empty link
	    	// list, the setter is not reached and the DTO keeps whatever list it already had.
	    	if(objectMap.size()!=0)
	    		lwm2mTerminalObjectList = new ArrayList(objectMap.values());
	    	lwm2mTerminalInfoDto.setLwm2mTerminalObjectList(lwm2mTerminalObjectList);
		}
    	return lwm2mTerminalInfoDto;
    }
    
    /**
     * 清空LWM2M设备资源 缓存
     * @param resourceId
     */
    @Override
	@CacheEvict(value=LWM2M_TERMINAL_OBJECTS, key="#p0")
    public void clearLwm2mTerminalOjbectsCache(Long resourceId){
    }
    
    private Lwm2mTerminalInfo getLwm2mTerminalObjectsFromApi(String imei,Terminal terminal){
    	
    	// The IMEI is appended to lwm2mClientUrl to form the request address. An empty response is
    	// taken to mean the device is offline and raises 23001.
    	String retStr = HttpServiceUtil.sendRequest(lwm2mClientUrl+imei);
    	if(StringUtils.isEmpty(retStr)) {
    		throw new BaseException("23001","设备不在线");
    	}
    	// The response is parsed with fastjson. The local terminal's id, name and spec id are then
    	// set on it, so later readers such as findLwm2mTerminalOjbects can resolve the product
    	// without another terminal lookup.
    	Lwm2mTerminalInfo lwm2mTerminalInfo = com.alibaba.fastjson.JSONObject.parseObject(retStr,Lwm2mTerminalInfo.class);
    	lwm2mTerminalInfo.setResourceId(terminal.getResourceId());
    	lwm2mTerminalInfo.setResourceName(terminal.getResourceName());
    	lwm2mTerminalInfo.setSpecId(terminal.getSpecId());
    	return lwm2mTerminalInfo;
    }

    @Override
    @Transactional
    public void deleteTerminal(Long resourceId) {
        // StringUtils.isEmpty on a Long is true only for null, so any non-null id, zero included,
        // passes.
        if (StringUtils.isEmpty(resourceId)){
            throw new BaseException("10013","参数为空！");
        }

        // The lookup does not filter on data status. A missing terminal gives 10013, and a caller
        // without permission on the terminal's customer gets 21102.
        Terminal terminal =  terminalRepository.findByResourceId(resourceId);
        if(terminal == null){
            throw new BaseException("10013",ExceptionMsgConsts.paramNotExist("设备ID"));
        }
        if (!opCustomerListService.customerHasPermissions(terminal.getCustomerId())){
            throw new BaseException("21102", ExceptionMsgConsts.paramNotPermissions("设备"));
        }
        if(terminal != null && terminal.getResourceId() != null) {
            Long resStatus = terminal.getMgmtState();
            // Only terminals in the registered or disabled management state may be deleted, with
            // 21104 otherwise. addTerminal sets registered and disabledTerminal sets disabled.
            if (!(resStatus.equals(TerminalConsts.RESOURCE_STATUS_REGISTERED) || resStatus.equals(TerminalConsts.RESOURCE_STATUS_DISABLE))){
               throw new BaseException("21104","只有注册或停用状态的设备才能删除！");
            }
    
            //记录交互项到BI表
            BusinessInteractionItem businessInteractionItem = new BusinessInteractionItem();
            // Original data and action parameter are captured before the data status is changed.
            // Setting the status to invalid only affects the JSON recorded as current data below,
            // since the row itself is deleted.
            businessInteractionItem.setOriginalData(terminal.toJSONString());
            businessInteractionItem.setTargetObjectActionParam(terminal.toJSONString());
            terminal.setDataStatus(TerminalConsts.DATA_STATUS_INVALID);
            TerminalRelation terminalRelation = new TerminalRelation();
            terminalRelation.setResourceId(terminal.getResourceId());
            // Relations found by findTerminalRelations for this id block deletion with 23001 and
            // must be removed first. Relations found by findUpTerminalRelations are deleted here
            // along with the terminal.
            List<TerminalRelation> terminalRelationList= terminalRelationService.findTerminalRelations(terminalRelation);
            if(terminalRelationList != null && terminalRelationList.size()!= 0 ) {
            	throw new BaseException("23001","该设备关联了子设备，请先解除子设备关联关系！");
            }
            // 移除上级关联关系
            terminalRelation = new TerminalRelation();
            terminalRelation.setResourceId(terminal.getResourceId());
            List<TerminalRelation> relTerminalRelationList = terminalRelationService.findUpTerminalRelations(terminalRelation);
            if(relTerminalRelationList != null && relTerminalRelationList.size()!=0){
            	terminalRelationService.deleteTerminalRelations(relTerminalRelationList);
            }
            // Cache removal and counter decrements mirror addTerminal's increments. The online
            // counters are also decremented when the terminal's display state is the online
            // string. All of it is best effort: any exception is logged and the remaining steps in
            // the block are skipped.
            terminalRepository.delete(terminal);
            try {
            	RedisSeqUtils.removeRedisCache("resourceId_" + terminal.getResourceId());
            	RedisWsUtils.decrease("totalTerminalKey");
            	RedisWsUtils.decrease("productTotalTerminalKey"+terminal.getSpecId());
            	RedisWsUtils.decrease("productNewAddedTerminalKey"+terminal.getSpecId());	
            	if(terminal.getResourceStateDisplay().equals(TerminalConsts.RESOURCE_STATUS_ONLIN_STR)) {
            		RedisWsUtils.decrease("totalOnlineKey");
            		RedisWsUtils.decrease("productOnlineTerminalKey"+terminal.getSpecId());
            	}        	
            }catch (Exception e) {     
            	log.error("删除设备缓存异常");
    		}
            // Audit entry for the deletion uses action type 3 and is saved after the row is
            // deleted, within the same transaction.
            businessInteractionItem.setTargetObjectId(terminal.getResourceId());
            businessInteractionItem.setTargetObjectName(terminal.getResourceId() + "");
            businessInteractionItem.setTargetObjectType("DEVICE");
            businessInteractionItem.setTargetObjectActionType("3");
            businessInteractionItem.setCurrentData(terminal.toJSONString());
            businessInteractionItemService.saveBusinessInteractionItem(businessInteractionItem);
        } 

    }

    @Override
    @Transactional
    public void deleteTerminalByTerminalSN(String terminalSN) {
        if (StringUtils.isEmpty(terminalSN)){
            throw new BaseException("10013","参数为空！");
        }
        // Every effective terminal with this serial number is deleted, each with its own audit
        // entry. Unlike deleteTerminal, there is no permission, management-state or relation check
        // and no counter update; only the resourceId_ cache key is removed. No match raises a
        // not-exist error.
        List<Terminal> terminalList = terminalRepository.findByTerminalSNAndDataStatus(terminalSN,TerminalConsts.DATA_STATUS_EFFECTIVE);
        if(terminalList!=null && terminalList.size()!=0) {
        	for(Terminal terminal:terminalList) {
        		//记录交互项到BI表
                BusinessInteractionItem businessInteractionItem = new BusinessInteractionItem();
                businessInteractionItem.setTargetObjectActionParam(terminal.toJSONString());
                terminal.setDataStatus(TerminalConsts.DATA_STATUS_INVALID);

                terminalRepository.delete(terminal);
                try {
                	RedisSeqUtils.removeRedisCache("resourceId_" + terminal.getResourceId());
                } catch (Exception e) {
        			log.error("删除设备缓存异常");
        		}
                businessInteractionItem.setTargetObjectId(terminal.getResourceId());
                businessInteractionItem.setTargetObjectName(terminal.getResourceId() + "");
                businessInteractionItem.setTargetObjectType("DEVICE");
                businessInteractionItem.setTargetObjectActionType("3");
                businessInteractionItem.setCurrentData(terminal.toJSONString());
                businessInteractionItemService.saveBusinessInteractionItem(businessInteractionItem);
        	}
        }else {
        	throw new BaseException(ExceptionMsgConsts.paramNotExist("设备序列号"));        	
        }
    }

    @Override
    public List<Terminal> findTerminalByTerminalCha(Terminal terminal, TerminalCha terminalCha, PageInfo page){
        // Left-joining the characteristic collection can return one row per characteristic, so
        // distinct(true) keeps one entry per terminal. The only filter is the IMEI, when given.
        Specification<Terminal> specification = new Specification<Terminal>() {
            @Override
            public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                root.join("terminalChaList",JoinType.LEFT);
                criteriaQuery.distinct(true);
                List<Predicate> list = new ArrayList<Predicate>();
                if(terminal != null) {
                    if(terminal.getImei() != null){
                        list.add(criteriaBuilder.equal(root.get("imei"), terminal.getImei()));
                    }
                }
                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };
        Sort sort = new Sort(Sort.Direction.DESC, "createDate");
        // Spring Data page numbers start at 0, so PageInfo's page number is used as zero-based.
        // The total element count is written back into the same PageInfo.
        Pageable pageable = new PageRequest(page.getPageNumber(), page.getPageSize(),sort);
        Page<Terminal> terminalPage = terminalRepository.findAll(specification ,pageable);
        page.setTotalNumber(terminalPage.getTotalElements());
        return terminalPage.getContent();
    }


    @Override
    public List<TerminalDto> findTerminalList(TerminalDto terminalInfo, PageInfo pageInfo){

        // Each column alias matches a TerminalDto property so aliasToBean can set it.
        // childResCount counts the relation rows whose RESOURCE_ID is this terminal.
        StringBuilder sqlValue = new StringBuilder("select t.RESOURCE_ID resourceId,t.resource_name resourceName,t.resource_secret resourceSecret," +
                "r.PRODUCT_KEY productKey,s.SPEC_NAME specName,r.SPEC_ID specId,r.CATEGORY_ID categoryId,t.MGMT_STATE mgmtState,mv.DISPLAY_VALUE mgmtStateDisplay,t.imei, t.RES_STATE resourceState," +
                "rv.DISPLAY_VALUE resourceStateDisplay,pv.`CODE` physicalProtocolCode ,t.POSITION_ID  positionId," +
                "pv.DISPLAY_VALUE physicalProtocolDisplay,t.CREATE_DATE createDate,t.CREATE_DATE createDateStr,r.RES_SPEC_TYPE resSpecType,tv.DISPLAY_VALUE resSpecTypeDisplay,(select count(1) from res_terminal_rela where RESOURCE_ID  =t.RESOURCE_ID) childResCount ");
        // Left joins keep terminals that lack a spec or a matching characteristic value; those
        // terminals get null names and display values. The characteristic value table is joined
        // four times, once each for management state, resource state, physical protocol and spec
        // type.
        StringBuilder sqlFrom = new StringBuilder(" from res_terminal t left join res_resource_spec r on t.SPEC_ID = r.SPEC_ID left join cb_spec s on r.SPEC_ID = s.SPEC_ID " +
                "left join rb_cha_spec_val mv on t.MGMT_STATE = mv.CHA_SPEC_VAL_ID " +
                "left join rb_cha_spec_val rv on t.RES_STATE = rv.CHA_SPEC_VAL_ID " +
                "left join rb_cha_spec_val pv on r.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID " +
                "left join rb_cha_spec_val tv on tv.CHA_SPEC_VAL_ID = r.RES_SPEC_TYPE ");
        // The constant 1=1 lets every optional filter append with a leading and.
        StringBuilder sqlParam = new StringBuilder(" where 1=1  ");
        Map<String, Object> params = new HashMap<String, Object>();
        
        // A numeric keyword is treated as a resource id and appended as a number, so 123 gives
        // RESOURCE_ID = 123. Any other keyword becomes a bound LIKE pattern, so pump gives %pump%.
        // terminalInfo is required here.
        if(!StringUtils.isEmpty(terminalInfo.getResourceIdOrNa())) {
        	if(CommonUtils.isInteger(terminalInfo.getResourceIdOrNa())){
        		sqlParam.append(" and  t.RESOURCE_ID = ").append(terminalInfo.getResourceIdOrNa());
        	}else {
        		sqlParam.append(" and t.resource_name like :resourceName");
        		params.put("resourceName", "%" + terminalInfo.getResourceIdOrNa() + "%");
        	}
        }
        if (terminalInfo != null){
            // Ids are joined with commas into an IN list, so [5, 7, 9] becomes in ( 5,7,9).
            if(terminalInfo.getResourceIdList()!=null && terminalInfo.getResourceIdList().size()!=0) {
                String ids = "";
                for(Long resId:terminalInfo.getResourceIdList()) {
                    if(ids.equals("")) {
                        ids = resId+"";
                    }else {
                        ids += (","+resId);
                    }
                }
    
                sqlParam.append(" and t.RESOURCE_ID  in ( ").append(ids).append(")");
            }
            if(!StringUtils.isEmpty(terminalInfo.getResourceId())) {
	            sqlParam.append(" and  t.RESOURCE_ID = ").append(terminalInfo.getResourceId());
            }
            // Customer ids from the array are joined the same way and restrict t.CUST_ID.
            if(terminalInfo.getCustomerIdList()!=null && terminalInfo.getCustomerIdList().length!=0) {
                String custIds = "";
                for(Long customerId:terminalInfo.getCustomerIdList()) {
                    if(custIds.equals("")) {
                        custIds = customerId+"";
                    }else {
                        custIds += (","+customerId);
                    }
                }
    
                sqlParam.append(" and t.CUST_ID  in ( ").append(custIds).append(")");
            }
            // Management state and spec id are appended as literal numbers, while resource state
            // is bound as the named parameter :resourceState.
            if(!StringUtils.isEmpty(terminalInfo.getMgmtState())){
                sqlParam.append(" and t.MGMT_STATE  = ").append(terminalInfo.getMgmtState());
            }
            if(!StringUtils.isEmpty(terminalInfo.getResourceState())){
                sqlParam.append(" and t.RES_STATE  = :resourceState");
                params.put("resourceState", terminalInfo.getResourceState());
            }
            if(!StringUtils.isEmpty(terminalInfo.getSpecId())){
                sqlParam.append(" and t.SPEC_ID  = ").append(terminalInfo.getSpecId());
            }
        }
        sqlParam.append(" order by t.CREATE_DATE desc ");
        String  sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        // addScalar fixes the Java type for each alias and limits the result to the aliases
        // listed; aliasToBean then calls the matching TerminalDto setters. createDate and
        // createDateStr both come from CREATE_DATE and are read as strings.
        query.unwrap(SQLQuery.class).addScalar("resourceId",StandardBasicTypes.LONG).addScalar("specId",StandardBasicTypes.LONG).addScalar("specName",StandardBasicTypes.STRING)
                .addScalar("categoryId",StandardBasicTypes.LONG).addScalar("resourceName",StandardBasicTypes.STRING).addScalar("productKey",StandardBasicTypes.STRING)
                .addScalar("positionId",StandardBasicTypes.LONG).addScalar("imei",StandardBasicTypes.STRING).addScalar("createDate",StandardBasicTypes.STRING).addScalar("createDateStr",StandardBasicTypes.STRING)
        		.addScalar("resourceSecret",StandardBasicTypes.STRING).addScalar("resourceState",StandardBasicTypes.STRING).addScalar("resourceStateDisplay",StandardBasicTypes.STRING).addScalar("mgmtState",StandardBasicTypes.LONG)
        		.addScalar("mgmtStateDisplay",StandardBasicTypes.STRING).addScalar("resSpecType",StandardBasicTypes.LONG).addScalar("resSpecTypeDisplay",StandardBasicTypes.STRING).addScalar("physicalProtocolCode",StandardBasicTypes.STRING)
        		.addScalar("childResCount",StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.aliasToBean(TerminalDto.class));
        setQueryParameters(query, params);
        // Paging applies only when pageInfo is given. The offset is size times number, so size 10
        // and page 2 return rows 20 to 29. The total comes from count, which wraps the same SQL
        // and parameters.
        if(pageInfo!=null) {
        	 query.setFirstResult(pageInfo.getPageSize() * pageInfo.getPageNumber());
             query.setMaxResults(pageInfo.getPageSize());
             pageInfo.setTotalNumber(count(sqlStr, params));
        }
        List<TerminalDto> terminalList =  query.getResultList();
      //查询关注的设备
        List<CustomerFollow> customerFollowList = customerFollowService.findCustomerFollowsByFollowObjectType("2");
        if(customerFollowList!=null && customerFollowList.size()!=0) {
        	for(CustomerFollow customerFollow : customerFollowList) {
        		for(TerminalDto terminal : terminalList) {
        			if(terminal.getResourceId().equals(customerFollow.getFollowObjectId())) {
        				terminal.setIsFollow(1);
        			}
        		}
        	}
        }
        // An empty result is returned as null, not an empty list.
        if(terminalList != null && terminalList.size() !=0){
            return terminalList;
        }
        
        return null;
    }

    /**
     * 查询终端设备
     * @param terminalInfo
     * @param pageInfo
     * @return
     */
    @Override
    public List<TerminalDto> findNoGatewayTerminalList(TerminalDto terminalInfo, PageInfo pageInfo){

        StringBuilder sqlValue = new StringBuilder("select t.RESOURCE_ID resourceId,t.resource_name resourceName,t.resource_secret resourceSecret," +
                "r.PRODUCT_KEY productKey,s.SPEC_NAME specName,r.SPEC_ID specId,r.CATEGORY_ID categoryId,t.MGMT_STATE mgmtState,mv.DISPLAY_VALUE mgmtStateDisplay,t.imei, t.RES_STATE resourceState," +
                "rv.DISPLAY_VALUE resourceStateDisplay,pv.`CODE` physicalProtocolCode ,t.POSITION_ID  positionId," +
                "pv.DISPLAY_VALUE physicalProtocolDisplay,t.CREATE_DATE createDate,t.CREATE_DATE createDateStr,r.RES_SPEC_TYPE resSpecType,tv.DISPLAY_VALUE resSpecTypeDisplay,(select count(1) from res_terminal_rela where RESOURCE_ID  =t.RESOURCE_ID) childResCount ");
        StringBuilder sqlFrom = new StringBuilder(" from res_terminal t left join res_resource_spec r on t.SPEC_ID = r.SPEC_ID left join cb_spec s on r.SPEC_ID = s.SPEC_ID " +
                "left join rb_cha_spec_val mv on t.MGMT_STATE = mv.CHA_SPEC_VAL_ID " +
                "left join rb_cha_spec_val rv on t.RES_STATE = rv.CHA_SPEC_VAL_ID " +
                "left join rb_cha_spec_val pv on r.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID " +
                "left join rb_cha_spec_val tv on tv.CHA_SPEC_VAL_ID = r.RES_SPEC_TYPE ");
        // Excludes every terminal that already appears as REL_RESOURCE_ID in a relation row, and
        // the given terminal itself. The given resource id is required: with null the clause reads
        // != null, which SQL never satisfies, so no rows come back.
        StringBuilder sqlParam = new StringBuilder(" where t.RESOURCE_ID not in (select tr.REL_RESOURCE_ID from res_terminal_rela tr) and t.RESOURCE_ID !=  ").append(terminalInfo.getResourceId());
        Map<String, Object> params = new HashMap<String, Object>();
        
        // Keyword, id list, customer, state and spec filters follow the same rules as
        // findTerminalList; there is no single resource-id filter here.
        if(!StringUtils.isEmpty(terminalInfo.getResourceIdOrNa())) {
        	if(CommonUtils.isInteger(terminalInfo.getResourceIdOrNa())){
        		sqlParam.append(" and  t.RESOURCE_ID = ").append(terminalInfo.getResourceIdOrNa());
        	}else {
        		sqlParam.append(" and t.resource_name like :resourceName");
        		params.put("resourceName", "%" + terminalInfo.getResourceIdOrNa() + "%");
        	}
        }
        
        if (terminalInfo != null){
            if(terminalInfo.getResourceIdList()!=null && terminalInfo.getResourceIdList().size()!=0) {
                String ids = "";
                for(Long resId:terminalInfo.getResourceIdList()) {
                    if(ids.equals("")) {
                        ids = resId+"";
                    }else {
                        ids += (","+resId);
                    }
                }
    
                sqlParam.append(" and t.RESOURCE_ID  in ( ").append(ids).append(")");
            }
            if(terminalInfo.getCustomerIdList()!=null && terminalInfo.getCustomerIdList().length!=0) {
                String custIds = "";
                for(Long customerId:terminalInfo.getCustomerIdList()) {
                    if(custIds.equals("")) {
                        custIds = customerId+"";
                    }else {
                        custIds += (","+customerId);
                    }
                }
    
                sqlParam.append(" and t.CUST_ID  in ( ").append(custIds).append(")");
            }
            if(!StringUtils.isEmpty(terminalInfo.getMgmtState())){
                sqlParam.append(" and t.MGMT_STATE  = ").append(terminalInfo.getMgmtState());
            }
            if(!StringUtils.isEmpty(terminalInfo.getResourceState())){
                sqlParam.append(" and t.RES_STATE  = :resourceState");
                params.put("resourceState", terminalInfo.getResourceState());
            }
            if(!StringUtils.isEmpty(terminalInfo.getSpecId())){
                sqlParam.append(" and t.SPEC_ID  = ").append(terminalInfo.getSpecId());
            }
        }
        // Rows are ordered by the product's CREATE_DATE (alias s), not the terminal's.
        sqlParam.append(" order by s.CREATE_DATE desc ");
        String  sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        query.unwrap(SQLQuery.class).addScalar("resourceId",StandardBasicTypes.LONG).addScalar("specId",StandardBasicTypes.LONG).addScalar("specName",StandardBasicTypes.STRING)
                .addScalar("categoryId",StandardBasicTypes.LONG).addScalar("resourceName",StandardBasicTypes.STRING).addScalar("productKey",StandardBasicTypes.STRING)
                .addScalar("positionId",StandardBasicTypes.LONG).addScalar("imei",StandardBasicTypes.STRING).addScalar("createDate",StandardBasicTypes.STRING).addScalar("createDateStr",StandardBasicTypes.STRING)
        		.addScalar("resourceSecret",StandardBasicTypes.STRING).addScalar("resourceState",StandardBasicTypes.STRING).addScalar("resourceStateDisplay",StandardBasicTypes.STRING).addScalar("mgmtState",StandardBasicTypes.LONG)
        		.addScalar("mgmtStateDisplay",StandardBasicTypes.STRING).addScalar("resSpecType",StandardBasicTypes.LONG).addScalar("resSpecTypeDisplay",StandardBasicTypes.STRING).addScalar("physicalProtocolCode",StandardBasicTypes.STRING)
        		.addScalar("childResCount",StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.aliasToBean(TerminalDto.class));
        setQueryParameters(query, params);
        if(pageInfo!=null) {
        	 query.setFirstResult(pageInfo.getPageSize() * pageInfo.getPageNumber());
             query.setMaxResults(pageInfo.getPageSize());
             pageInfo.setTotalNumber(count(sqlStr, params));
        }
        // Paging and the null-for-empty result work as in findTerminalList, but no follow flags
        // are set.
        List<TerminalDto> terminalList =  query.getResultList();
        
        if(terminalList != null && terminalList.size() !=0){
            return terminalList;
        }
        
        return null;
    }
    /**
     * 查询终端设备
     * @param terminalInfo
     * @return
     */
    @Override
    @EnableReplicating
    public List<TerminalDto> findTerminalSimpleList(TerminalDto terminalInfo){

        // A lighter select over the terminal, spec and product joins: no state display values, no
        // child counts, no paging and no follow flags.
        StringBuilder sqlValue = new StringBuilder("select t.RESOURCE_ID resourceId,t.resource_name resourceName,t.resource_secret resourceSecret," +
                "r.PRODUCT_KEY productKey,t.POSITION_ID positionId, s.SPEC_NAME specName,r.SPEC_ID specId,t.MGMT_STATE mgmtState,t.imei ,t.CREATE_DATE createDate,t.CREATE_DATE createDateStr ");
        StringBuilder sqlFrom = new StringBuilder(" from res_terminal t left join res_resource_spec r on t.SPEC_ID = r.SPEC_ID left join cb_spec s on r.SPEC_ID = s.SPEC_ID ");
        StringBuilder sqlParam = new StringBuilder(" where 1=1  ");
        Map<String, Object> params = new HashMap<String, Object>();
        
        if (terminalInfo != null){
            if(!StringUtils.isEmpty(terminalInfo.getResourceIdOrNa())) {
            	if(CommonUtils.isInteger(terminalInfo.getResourceIdOrNa())){
                    // Only a numeric keyword is applied here, matching either the id or a name
                    // containing the digits. A non-numeric keyword is ignored, unlike the other
                    // list queries.
                    sqlParam.append(" and  (t.RESOURCE_ID = ").append(terminalInfo.getResourceIdOrNa()).append(" or t.resource_name like '%").append(terminalInfo.getResourceIdOrNa()).append("%')");
            	}
            }
            if(terminalInfo.getResourceIdList()!=null && terminalInfo.getResourceIdList().size()!=0) {
                String ids = "";
                for(Long resId:terminalInfo.getResourceIdList()) {
                    if(ids.equals("")) {
                        ids = resId+"";
                    }else {
                        ids += (","+resId);
                    }
                }
    
                sqlParam.append(" and t.RESOURCE_ID  in ( ").append(ids).append(")");
            }
            if(!StringUtils.isEmpty(terminalInfo.getResourceId())) {
	            sqlParam.append(" and  t.RESOURCE_ID = ").append(terminalInfo.getResourceId());
            }
            if(terminalInfo.getCustomerIdList()!=null && terminalInfo.getCustomerIdList().length!=0) {
                String custIds = "";
                for(Long customerId:terminalInfo.getCustomerIdList()) {
                    if(custIds.equals("")) {
                        custIds = customerId+"";
                    }else {
                        custIds += (","+customerId);
                    }
                }
    
                sqlParam.append(" and t.CUST_ID  in ( ").append(custIds).append(")");
            }
            if(!StringUtils.isEmpty(terminalInfo.getResourceState())){
                sqlParam.append(" and t.RES_STATE  = :resourceState");
                params.put("resourceState", terminalInfo.getResourceState());
            }
            if(!StringUtils.isEmpty(terminalInfo.getMgmtState())){
                sqlParam.append(" and t.MGMT_STATE  = ").append(terminalInfo.getMgmtState());
            }
            if(!StringUtils.isEmpty(terminalInfo.getSpecId())){
                sqlParam.append(" and t.SPEC_ID  = ").append(terminalInfo.getSpecId());
            }
        }
        // Ordered by the product's CREATE_DATE; an empty result is returned as null.
        sqlParam.append(" order by s.CREATE_DATE desc ");
        String  sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        query.unwrap(SQLQuery.class).addScalar("resourceId",StandardBasicTypes.LONG).addScalar("specId",StandardBasicTypes.LONG).addScalar("specName",StandardBasicTypes.STRING)
                .addScalar("resourceName",StandardBasicTypes.STRING).addScalar("productKey",StandardBasicTypes.STRING)
                .addScalar("positionId",StandardBasicTypes.LONG).addScalar("imei",StandardBasicTypes.STRING).addScalar("createDate",StandardBasicTypes.STRING).addScalar("createDateStr",StandardBasicTypes.STRING)
        		.addScalar("resourceSecret",StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(TerminalDto.class));
        setQueryParameters(query, params);
         
        List<TerminalDto> list =  query.getResultList();
        
        if(list != null && list.size() !=0){
            return list;
        }
        
        return null;
    }

    private Long  count(String sqlStr, Map<String, Object> params) {
        // Wraps the complete query, ORDER BY included, as a derived table, as in select count(1)
        // num from (select ... order by t.CREATE_DATE desc ) t1. It binds the same named
        // parameters, so the count matches the filters of the paged query.
        StringBuilder sql = new StringBuilder("select count(1) num from ("+sqlStr+") t1");
        Query query = entityManager.createNativeQuery(sql.toString());
        query.unwrap(SQLQuery.class).addScalar("num",StandardBasicTypes.LONG);
        setQueryParameters(query, params);
        return (Long)query.getSingleResult();
    }

    // 绑定原生SQL中的命名参数
    private void setQueryParameters(Query query, Map<String, Object> params) {
        // Each key must occur as :key in the SQL. JPA's setParameter rejects a name the query does
        // not declare with IllegalArgumentException.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
    }
    
    @EnableReplicating
    @Override
    public List<Terminal> findTerminal(TerminalDto terminalInfo, PageInfo page) {
        // PerformanceTrace brackets each stage with begin and timeConsuming calls under matching
        // labels: specification build, query, enrichment and follow marking.
        long startTime = PerformanceTrace.begin("================getTerminalSpecification");
        Specification<Terminal> specification = getTerminalSpecification(terminalInfo);
        PerformanceTrace.timeConsuming("================getTerminalSpecification", startTime);

        Sort sort = new Sort(Sort.Direction.DESC, "createDate");
        // PageInfo's page number is passed as Spring Data's zero-based page index, and the total
        // element count is written back to it.
        Pageable pageable = new PageRequest(page.getPageNumber(), page.getPageSize(),sort);
        startTime = PerformanceTrace.begin("================terminalRepository.findAll");
        Page<Terminal> terminalPage = terminalRepository.findAll(specification ,pageable);
        page.setTotalNumber(terminalPage.getTotalElements());
        PerformanceTrace.timeConsuming("================terminalRepository.findAll", startTime);
        List<Terminal> terminalList = terminalPage.getContent();

        startTime = PerformanceTrace.begin("================terminalRepository.acquireCharacteristicSpecValue");
        // Any enrichment exception is swallowed so the page is still returned. Terminals after the
        // failing one keep whatever values they had.
        try {
            if(terminalList != null && terminalList.size() != 0){
                ResourceSpec resourceSpec = null;
                CharacteristicSpecValue characteristicSpecValue = null;
    
                // The filter's spec, which may be absent, gives starting values. The loop then
                // recomputes category, LwM2M flag and protocol code from each terminal's own spec.
                resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminalInfo.getSpecId());
                characteristicSpecValue = resourceSpec == null ? null : characteristicSpecValueService.acquireCharacteristicSpecValue(resourceSpec.getPhysicalProtocol());
                if(characteristicSpecValue!=null)
                    CheckParamsUtils.isExist(characteristicSpecValue, "10012" , "物理通讯协议");
                
                int resourceObjState = 0;//资源设备关联标识0未关联，1关联
                if(resourceSpec != null && ResourceConsts.PHYSICAL_PROTOCOL_LWM2M.equals(resourceSpec.getPhysicalProtocol())){
                	resourceObjState=1;
                }
                    
                for(Terminal terminalObj : terminalList){
                   
                    resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminalObj.getSpecId());
                    terminalObj.setCategoryId(resourceSpec.getCategoryId());
                    terminalObj.setResourceObjState(resourceObjState);
                    if(characteristicSpecValue!=null)
                        terminalObj.setPhysicalProtocolCode(characteristicSpecValue.getCode());
                    characteristicSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(resourceSpec.getPhysicalProtocol());
                    // resourceObjState ends as 1 when the terminal's own spec uses the LwM2M
                    // physical protocol and 0 otherwise, overriding the value derived from the
                    // filter's spec.
                    terminalObj.setResourceObjState(0);
                    if(ResourceConsts.PHYSICAL_PROTOCOL_LWM2M.equals(resourceSpec.getPhysicalProtocol())){
                    	terminalObj.setResourceObjState(1);
                    }
                    if(characteristicSpecValue!=null) {
                        terminalObj.setPhysicalProtocolCode(characteristicSpecValue.getCode());
                    }
                }
            }
        }catch (Exception e) {

		}
        PerformanceTrace.timeConsuming("================terminalRepository.acquireCharacteristicSpecValue", startTime);
        //查询关注的设备
        startTime = PerformanceTrace.begin("================findCustomerFollowsByFollowObjectType");
        // Follow flags are set the same way as in findTerminalList.
        List<CustomerFollow> customerFollowList = customerFollowService.findCustomerFollowsByFollowObjectType("2");
        if(customerFollowList!=null && customerFollowList.size()!=0) {
        	for(CustomerFollow customerFollow : customerFollowList) {
        		for(Terminal terminal : terminalList) {
        			if(terminal.getResourceId().equals(customerFollow.getFollowObjectId())) {
        				terminal.setIsFollow(1);
	        		}
        		}
        	}
        }
        PerformanceTrace.timeConsuming("================findCustomerFollowsByFollowObjectType", startTime);
        return terminalList;
    }
    
    @EnableReplicating
	@Override
	public List<Terminal> findTerminal(TerminalDto terminalInfo) {
		// Same filters as the paged variant and newest first, but without paging, enrichment or
		// follow flags.
		Specification<Terminal> specification = getTerminalSpecification(terminalInfo);
        Sort sort = new Sort(Sort.Direction.DESC, "createDate");
        return terminalRepository.findAll(specification ,sort);
	}

	/**
	 * Builds the filter shared by both findTerminal variants, with all predicates ANDed.
	 * terminalInfo must not be null, because every branch reads it.
	 */
	private Specification<Terminal> getTerminalSpecification(TerminalDto terminalInfo) {
		Specification<Terminal> specification = new Specification<Terminal>() {
            @Override
            public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                List<Predicate> list = new ArrayList<Predicate>();
                //根据关键字模糊查询
                if(!StringUtils.isEmpty(terminalInfo.getResourceIdOrNa())) {
                	if(CommonUtils.isInteger(terminalInfo.getResourceIdOrNa())){
	                	// A numeric keyword matches either the exact id or a name containing it,
	                	// so 12 finds id 12 and a name such as Pump12. Other keywords only match
	                	// names, with the pattern trimmed.
	                	list.add(criteriaBuilder.or(criteriaBuilder.equal(root.get("resourceId"), Long.parseLong(terminalInfo.getResourceIdOrNa())),
	                			criteriaBuilder.like(root.get("resourceName"), "%" + terminalInfo.getResourceIdOrNa().trim() + "%")));
                	}else {
                		list.add(criteriaBuilder.like(root.get("resourceName"), "%" + terminalInfo.getResourceIdOrNa().trim() + "%"));
                	}
                }
                if(terminalInfo.getResourceIdList()!=null && terminalInfo.getResourceIdList().size()!=0) {
                	CriteriaBuilder.In<Object> in = criteriaBuilder.in(root.get("resourceId"));
                	for(Long resId:terminalInfo.getResourceIdList()) {
                		in.value(resId);
                	}
                	list.add(in);
                }
                if(!StringUtils.isEmpty(terminalInfo.getResourceId())) {
                        list.add(criteriaBuilder.and(criteriaBuilder.equal(root.get("resourceId"), terminalInfo.getResourceId())));
                }
                if(terminalInfo.getCustomerIdList()!=null && terminalInfo.getCustomerIdList().length!=0) {
                	Path<Long> path = root.get("customerId");
                	CriteriaBuilder.In in = criteriaBuilder.in(path);
                    for(Long customerId:terminalInfo.getCustomerIdList()) {
                    	in.value(customerId);
                    }
                    list.add(in);
                }
                if(!StringUtils.isEmpty(terminalInfo.getResourceState())){
                	// Resource state may list several values separated by commas, so 1,2 gives IN
                	// (1, 2). Each part must parse as a long, otherwise building the predicate
                	// throws NumberFormatException.
                	String[] arr = terminalInfo.getResourceState().split(",");
                	Path<Long> path = root.get("resourceState");
                	CriteriaBuilder.In in = criteriaBuilder.in(path);
                    for(int i=0;i<arr.length;i++) {
                    	in.value(Long.parseLong(arr[i]));
                    }
                    list.add(in);
                }
                if(!StringUtils.isEmpty(terminalInfo.getMgmtState())){
                    list.add(criteriaBuilder.equal(root.get("mgmtState"), terminalInfo.getMgmtState()));
                }
                if(!StringUtils.isEmpty(terminalInfo.getSpecId())){
                    list.add(criteriaBuilder.equal(root.get("specId"), terminalInfo.getSpecId()));
                }
                // Always applied: terminals whose data status is invalid are excluded, whatever
                // the other filters.
                list.add(criteriaBuilder.notEqual(root.get("dataStatus"), TerminalConsts.DATA_STATUS_INVALID));
                Predicate[] p = new Predicate[list.size()];
                
                return criteriaBuilder.and(list.toArray(p));
            }
        };
		return specification;
	}

    @Override
    public List<TerminalDto> findTerminalDetails(TerminalDto terminalInfo, PageInfo page) {
        List<Terminal> terminalList = findTerminal(terminalInfo,page);
        List<TerminalDto> terminalDtoList = null;
        if(terminalList != null){
            terminalDtoList = new ArrayList<TerminalDto>();
            for(Terminal terminal : terminalList){
            }
        }
        return terminalDtoList;
    }
    @Override
    public List<TerminalDto> findTerminalDetails(TerminalDto terminalInfo) {
        List<Terminal> terminalList = findTerminal(terminalInfo);
        List<TerminalDto> terminalDtoList = null;
        if(terminalList != null){
            terminalDtoList = new ArrayList<TerminalDto>();
            for(Terminal terminal : terminalList){
            }
        }
        return terminalDtoList;
    }

    /**
     * Builds the detail DTO from a terminal and its spec. It resolves display values, application
     * type name, child count, position, follow flag and characteristic units, with one service
     * lookup each.
     */
    private TerminalDto getTerminalDetails(Terminal terminal, ResourceSpec resourceSpec){
        // 设备
        TerminalDto terminalDto = new TerminalDto();
        terminalDto.setRemarks(terminal.getRemarks());
        terminalDto.setImei(terminal.getImei());
        terminalDto.setTerminalSN(terminal.getTerminalSN());
        terminalDto.setSpecId(terminal.getSpecId());
        terminalDto.setResourceSecret(terminal.getResourceSecret());
        terminalDto.setCustomerId(terminal.getCustomerId());
        terminalDto.setResourceName(terminal.getResourceName());

        terminalDto.setResourceId(terminal.getResourceId());
        terminalDto.setIotAppTypeId(terminal.getIotAppTypeId());
        terminalDto.setApplicationState(terminal.getApplicationState());
        // Concatenation turns the resource state into text, so a null state becomes the text null.
        terminalDto.setResourceState(terminal.getResourceState()+"");
        terminalDto.setMgmtState(terminal.getMgmtState());
        terminalDto.setResourceCode(terminal.getResourceCode());
        // createDate must be non-null here; it is rendered with its toString().
        terminalDto.setCreateDate(terminal.getCreateDate().toString());
        terminalDto.setValidDate(terminal.getValidDate());
        CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(terminal.getResourceState());
        if(characteristicSpecValue!=null) {
            terminalDto.setResourceStateDisplay(characteristicSpecValue.getDisplayValue());
        }
        characteristicSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(terminal.getMgmtState());
        if(characteristicSpecValue!=null) {
            terminalDto.setMgmtStateDisplay(characteristicSpecValue.getDisplayValue());
        }

        // IP and port are copied only for terminals that belong to a customer.
        if( terminal.getCustomerId() != null ){
          terminalDto.setIp(terminal.getIp());
          terminalDto.setPort(terminal.getPort());
        }
        if(terminal.getIp() != null && terminal.getCustomerId() != null){
        }

        // 设备业务类型
        if( terminal.getIotAppTypeId() != null ){
            Long iotAppTypeId = terminal.getIotAppTypeId();
            IotApplicationType iotApplicationType = iotApplicationTypeService.findIotApplicationType(iotAppTypeId);
            // An unknown application type yields an empty name rather than null.
            terminalDto.setIotAppTypeName(iotApplicationType == null ? "" : iotApplicationType.getName());
        }
        terminalDto.setResourceId(terminal.getResourceId());
        terminalDto.setResourceName(terminal.getResourceName());
        terminalDto.setSpecName(resourceSpec.getSpecName());
        terminalDto.setRemarks(terminal.getRemarks());
        terminalDto.setTerminalSN(terminal.getTerminalSN());
        // 设备产品信息
        try{
            if ( resourceSpec != null ){
                terminalDto.setSpecName(resourceSpec.getSpecName());
                terminalDto.setSpecId(resourceSpec.getSpecId());
                terminalDto.setVendorName(resourceSpec.getVendorName());
                terminalDto.setDeviceModel(resourceSpec.getDeviceModel());
                terminalDto.setProductKey(resourceSpec.getProductKey());
            }
        }catch (Exception e){

        }
        // 设备下级关联关系
        terminalDto.setChildResCount(terminalRelationService.countByResourceId(terminal.getResourceId()));
        //位置信息
        TerminalPosition terminalPosition = terminalPositionService.findByPositionId(terminal.getPositionId());
        // Position data is attached twice, as terminalPositionDto and as positionInfo, both
        // referring to the same DTO.
        if(terminalPosition != null){
            TerminalPositionDto terminalPositionDto = new TerminalPositionDto();
            terminalPositionDto.setHeight(terminalPosition.getHeight());
            terminalPositionDto.setLatitude(terminalPosition.getLatitude());
            terminalPositionDto.setLongitude(terminalPosition.getLongitude());
            terminalPositionDto.setPositionId(terminalPosition.getPositionId());

            terminalPositionDto.setPositionName(terminalPositionDto.getPositionName());
            terminalPositionDto.setResourceId(terminalPosition.getResourceId());
            terminalDto.setTerminalPositionDto(terminalPositionDto);
            terminalDto.setPositionInfo(terminalPositionDto);
        }


        //查询关注的设备
        List<CustomerFollow> customerFollowList = customerFollowService.findCustomerFollowsByFollowObjectType("2");
        // The loop breaks with isFollow 1 on the first matching follow record and otherwise keeps
        // setting 0, so it ends at 0 when none match. With no follow records at all, the flag is
        // left as TerminalDto's default.
        if(customerFollowList!=null && customerFollowList.size()!=0) {
        	for(CustomerFollow customerFollow : customerFollowList) {
        		if(terminalDto.getResourceId().equals(customerFollow.getFollowObjectId())) {
    				terminalDto.setIsFollow(1);
    				break;
        		}
        			terminalDto.setIsFollow(0);
        	}
        }

        // 终端特征
        List<TerminalCha> terminalChas = terminal.getTerminalChaList();
        // Each characteristic gets its unit name, which is empty when the spec is unknown. The
        // list must be non-null and is handed to the DTO as the same instance.
        for(TerminalCha terminalCha : terminalChas){
        	CharacteristicSpec characteristicSpec = characteristicSpecService.findCharacteristicSpecByCharSpecId(terminalCha.getChaSpecId());
        	terminalCha.setUnitName(characteristicSpec == null ? "" : characteristicSpec.getUnitName());
        }
        terminalDto.setTerminalChaList(terminalChas);
        return terminalDto;
    }

    @Override
    public TerminalDto findTerminalDtoByResoureId(Long resourceId) {
        // Only null is rejected. findTerminalByResoureId throws 21101 for an id with no effective
        // terminal. The Redis copy is refreshed before the permission check.
        if (StringUtils.isEmpty(resourceId)) {
            throw new BaseException("10013", "参数为空！");
        }
        Terminal terminal = findTerminalByResoureId(resourceId);
        try {
    		JSONObject msg = new JSONObject(terminal);
    		RedisSeqUtils.setRedisCacheValue("resourceId_" + terminal.getResourceId(),msg.toString());
        }catch (Exception e) {     
        	log.error("产品缓存异常");
		}
        if(terminal == null){
            return null;
        }
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
        // Details are returned only when opCustomerListService grants access to the terminal's
        // customer; otherwise the call fails with 21102.
        if (opCustomerListService.customerHasPermissions(terminal.getCustomerId())) {
            return getTerminalDetails(terminal, resourceSpec);
        } else {
            throw new BaseException("21102", ExceptionMsgConsts.paramNotPermissions("设备"));
        }
    }

    @Override
    public TerminalDto findTerminalDetailsByResoureId(Long resourceId) {
        // Same as findTerminalDtoByResoureId, but without refreshing the Redis copy.
        if (StringUtils.isEmpty(resourceId)) {
            throw new BaseException("10013", "参数为空！");
        }
        Terminal terminal = findTerminalByResoureId(resourceId);
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
        if (opCustomerListService.customerHasPermissions(terminal.getCustomerId())) {
            return getTerminalDetails(terminal, resourceSpec);
        } else {
            throw new BaseException("21102", ExceptionMsgConsts.paramNotPermissions("设备"));
        }
    }

    @Override
    @EnableReplicating
    public Terminal findTerminalByResoureId(Long resourceId) {
        if (StringUtils.isEmpty(resourceId)) {
            throw new BaseException("10013", "参数为空！");
        }
        // Only terminals with effective data status are found, and a miss raises 21101. The spec
        // must exist, since its category id is copied onto the terminal.
        Terminal terminal = terminalRepository.findByResourceIdAndDataStatus(resourceId, TerminalConsts.DATA_STATUS_EFFECTIVE);
        if(terminal == null){
            throw new BaseException("21101", ExceptionMsgConsts.paramNotExist("设备"));
        }
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
        terminal.setCategoryId(resourceSpec.getCategoryId());

        // 设备特征
        List<TerminalCha> terminalChaList = terminal.getTerminalChaList();
        if(terminalChaList != null){
            // Each characteristic is given its spec's name, value type, description, code and
            // unit, plus the display text of its value id. The spec fields are left untouched when
            // the spec is unknown, and the display value is set to null when the value is unknown.
            for(TerminalCha terminalCha : terminalChaList){
                CharacteristicSpec characteristicSpec = characteristicSpecService.acquireCharacteristicSpec(terminalCha.getChaSpecId());
                if(characteristicSpec != null){
                    terminalCha.setChaSpecName(characteristicSpec.getCharSpecName());
                    terminalCha.setChaType(characteristicSpec.getValueType());
                    terminalCha.setRemarks(characteristicSpec.getDescription());
                    terminalCha.setChaSpecCode(characteristicSpec.getCharSpecCode());
                    terminalCha.setUnitName(characteristicSpec.getUnitName());
                }
                CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(terminalCha.getChaSpecValId());
                terminalCha.setDisplayValue(characteristicSpecValue == null ? null : characteristicSpecValue.getDisplayValue());
            }
        }
        return terminal;
    }

    @Override
    public Terminal findTerminalSimpleByResoureId(Long resourceId) {
        if (StringUtils.isEmpty(resourceId)) {
            throw new BaseException("10013", "参数为空！");
        }
        
        // Plain lookup with no data-status filter and no characteristic or category enrichment; it
        // returns null when the id is absent.
        return terminalRepository.findByResourceId(resourceId);
    }

    /**
     * 终端设备的注册
     * @param terminalInfo
     * @return
     */
    @Override
    @Transactional
    public String registeredTerminal(TerminalDto terminalInfo) {
        if(terminalInfo==null){
            throw  new BaseException("10013","参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getTerminalSN())){
            throw new BaseException("10013",ExceptionMsgConsts.paramNotNull("设备序列号"));
        }
        if(StringUtils.isEmpty(terminalInfo.getIotAppTypeId())){
           throw new BaseException("10013",ExceptionMsgConsts.paramNotNull("设备业务类型"));
        }
        ResourceSpec resourceSpec =null;
        // Returns the text 0 only when a terminal with this serial number and application type
        // exists and a spec matches the given device model and vendor code. Every other outcome
        // returns 1.
        Terminal terminal = terminalRepository.findByTerminalSNAndIotAppTypeId(terminalInfo.getTerminalSN(),terminalInfo.getIotAppTypeId());
        if(terminal != null && terminal.getResourceId()!=null){
            resourceSpec = resourceSpecRepository.findByDeviceModelAndVendorCode(terminalInfo.getDeviceModel(),terminalInfo.getVendorCode());
        }
        if(resourceSpec != null){
           return "0";
        }
        return "1";
    }

    /**
     * 根据设备ID查询设备的认证类型
     * @param terminalInfo
     * @return
     */
    @Override
    @Transactional
    public Map findauthtypeByresourceId(TerminalDto terminalInfo) {
        Map resultMap =new HashMap<String,Object>();
        // Any failure, including a missing terminal or spec, is turned into a not-exist error for
        // the device id. The result map holds only authtype.
        try{
        Terminal terminal = terminalRepository.findByResourceId(terminalInfo.getResourceId());
        ResourceSpec	resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
        resultMap.put("authtype",resourceSpec.getAuthType());
        return resultMap;
        }catch (Exception e){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("设备Id"));
        }

    }
    @Override
    @Transactional
    public Map authenticationTerminalForDemo(TerminalDto terminalInfo) {
        Map resultMap =new HashMap<String,Object>();
        if(terminalInfo==null){
            throw  new BaseException("10013","参数为空！");
        }
        // Product key, resource id and secret are all required, each failing with 10013.
        if(StringUtils.isEmpty(terminalInfo.getProductKey())){
            throw  new BaseException("10013",ExceptionMsgConsts.paramNotNull("产品秘钥"));
        }
        if(StringUtils.isEmpty(terminalInfo.getResourceId())){
            throw  new BaseException("10013",ExceptionMsgConsts.paramNotNull("设备id"));
        }
        if(StringUtils.isEmpty(terminalInfo.getResourceSecret())){
            throw  new BaseException("10013",ExceptionMsgConsts.paramNotNull("设备秘钥"));
        }

        // The terminal must match both id and secret and have effective data status; no match
        // gives 21203.
        Terminal terminal = terminalRepository.findByResourceIdAndResourceSecretAndDataStatus(terminalInfo.getResourceId(),terminalInfo.getResourceSecret(),TerminalConsts.DATA_STATUS_EFFECTIVE);

        if(terminal != null ){         //如果设备id 成功则验证产品秘钥
          // Checks then run in order: disabled terminal 21104, spec missing 21203, product offline
          // 20107, product key mismatch 21203.
          if(TerminalConsts.RESOURCE_STATUS_DISABLE.equals(terminal.getMgmtState()) ){
            throw new BaseException("21104","鉴权失败,设备以停用！");
          }
            ResourceSpec  resourceSpec=resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
            if(resourceSpec!=null){
                Long productStatus =  resourceSpec.getProductStatus();
                if( ResourceConsts.PRODUCT_STATUS_OFFLINE.equals(productStatus) ){
                    throw new BaseException("20107","鉴权失败,产品未发布！");
                }
                // On success the terminal becomes activated and online, and validDate is set only
                // on the first successful authentication. The product key, resource id and secret
                // are returned.
                if(terminalInfo.getProductKey().equals(resourceSpec.getProductKey())){
                    terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_ACTIVATION);
                    terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_ONLIN);
                    if(terminal.getValidDate()==null){
                        terminal.setValidDate(new Date());
                    }
                 terminalRepository.save(terminal);
                    resultMap.put("productKey",resourceSpec.getProductKey());
                    resultMap.put("resourceId",terminal.getResourceId());
                    resultMap.put("resourceSecret",terminal.getResourceSecret());
                return resultMap;
                }
                throw new BaseException("21203","鉴权失败");
            }else{
                throw new BaseException("21203","鉴权失败");
            }

        }else {
            throw new BaseException("21203","鉴权失败");
        }

    }

    /**
     * 终端设备的认证
     * @param terminalInfo LwM2M的认证
     * @return
     */
    @Override
    @Transactional
    public Map authenticationTerminalForLwm2m(TerminalDto terminalInfo) {
        Map resultMap = new HashMap<String,Object>();
        if(terminalInfo==null){
            throw  new BaseException("参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getImei())){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("设备IMEI"));
        }
        Terminal terminal = null;
        try{
            // Any exception from the IMEI lookup is reported as a not-exist error, and a null
            // result falls through to the generic failure below.
            terminal = terminalRepository.findByImei(terminalInfo.getImei());
        }catch (Exception e){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("设备IMEI"));
        }
        
        if(terminal != null ){         //如果imei码 不为空，且找到
        	ResourceSpec  resourceSpec=resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
            if(resourceSpec!=null){
	            //如果上传的协议是LWM2M 则将设备在线
	            if(resourceSpec.getPhysicalProtocol().equals(ResourceConsts.PHYSICAL_PROTOCOL_LWM2M)){
	                // Only terminals whose product uses the LwM2M physical protocol are activated
	                // here. No secret or key is checked, only the IMEI and the protocol.
	                terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_ACTIVATION);
	                terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_ONLIN);
	                if(terminal.getValidDate()==null){
	                    terminal.setValidDate(new Date());
	                }
	                terminalRepository.save(terminal);
	                resultMap.put("productKey",resourceSpec.getProductKey());
	                resultMap.put("resourceId",terminal.getResourceId());
	                resultMap.put("resourceSecret",terminal.getResourceSecret());
	                return resultMap;
	            }
				throw new BaseException("鉴权失败");
        	}else{
        		throw new BaseException("鉴权失败");
        	}

        }else {
        	throw new BaseException("鉴权失败");
        }

    }

    /**
     * 根据产品id 设备id查询对应 产品秘钥和设备秘钥
     * @param terminalInfo
     * @return
     */
    @Override
    @Transactional
    public Map authenticationByproductkeyTerminal(TerminalDto terminalInfo) {
        Map resultMap = new HashMap<String,Object>();
        if(terminalInfo==null){
            throw  new BaseException("参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getProductKey())){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("产品key"));
        }
        if(StringUtils.isEmpty(terminalInfo.getResourceId())){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("设备Id"));
        }
        Terminal terminal = null;
        ResourceSpec resourceSpec = null;
        try{
            // The first spec with the product key is used. An empty result makes get(0) throw,
            // which is reported as a not-exist error.
            resourceSpec = resourceSpecRepository.findByProductKey(terminalInfo.getProductKey()).get(0);
        }catch (Exception e){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("产品key"));
        }
        try {
            terminal = terminalRepository.findByResourceId(terminalInfo.getResourceId());
        }catch (Exception e){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("设备id"));
        }

        if(terminal != null ){         //设备存在时校验其是否属于该产品
        	// Ids are compared as long values, so two equal Long objects are not compared by
        	// reference. The terminal must belong to the spec of the given product key.
        	if(resourceSpec == null || resourceSpec.getSpecId().longValue() != terminal.getSpecId().longValue()){
				throw new BaseException("鉴权失败");

			}
            // Activation mirrors the other authentication paths: activated, online, validDate set
            // only if absent, and the same three values returned.
            terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_ACTIVATION);
            terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_ONLIN);
            if(terminal.getValidDate()==null){
                terminal.setValidDate(new Date());
            }
            terminalRepository.save(terminal);
            resultMap.put("productKey",resourceSpec.getProductKey());
            resultMap.put("resourceId",terminal.getResourceId());
            resultMap.put("resourceSecret",terminal.getResourceSecret());
            return resultMap;


        }else {
			throw new BaseException("鉴权失败");
        }
    }

    /**
     * 根据设备id查询对应 产品秘钥和设备秘钥
     * @param terminalInfo
     * @return
     */

	@Override
	@Transactional
	public Map authenticationBydeviceidTerminal(TerminalDto terminalInfo) {
		Map resultMap = new HashMap<String,Object>();
        if(terminalInfo==null){
            throw  new BaseException("参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getResourceId())){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("设备ID"));
        }
        Terminal terminal = null;
        try{
            // Only the device id is checked. Any terminal found by id whose spec exists is
            // activated and returned with its product key and secret, without a data-status
            // filter.
            terminal = terminalRepository.findByResourceId(terminalInfo.getResourceId());
        }catch (Exception e){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("设备ID"));
        }

        if(terminal != null ){         //设备存在时查询其产品
        	ResourceSpec  resourceSpec=resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
    		if(resourceSpec!=null){
	            terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_ACTIVATION);
	            terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_ONLIN);
	            if(terminal.getValidDate()==null){
	                terminal.setValidDate(new Date());
	            }
	             terminalRepository.save(terminal);
	             resultMap.put("productKey",resourceSpec.getProductKey());
	             resultMap.put("resourceId",terminal.getResourceId());
	             resultMap.put("resourceSecret",terminal.getResourceSecret());
	            return resultMap;
    		}else{
    			throw new BaseException("鉴权失败");
        	}
        }else {
			throw new BaseException("鉴权失败");
        }
	}

    /**
     * 终端设备的认证
     * @param terminalInfo
     * @return
     */
    @Override
    @Transactional
    public Map authenticationTerminal(TerminalDto terminalInfo) {
        Map resultMap =new HashMap<String,Object>();
        if(terminalInfo==null){
            throw  new BaseException("10013","参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getTerminalSN())){
            throw new BaseException("10013",ExceptionMsgConsts.paramNotNull("设备序列号"));
        }

        ResourceSpec resourceSpec =null;
        // findByTerminalSN returns the first terminal with effective data status and this serial
        // number. Any such terminal gets the fixed token map; none gets 21203.
        Terminal terminal = findByTerminalSN(terminalInfo.getTerminalSN());
        if(terminal != null && terminal.getResourceId()!=null){
            resourceSpec = resourceSpecRepository.findByDeviceModelAndVendorCode(terminalInfo.getDeviceModel(),terminalInfo.getVendorCode());
        }

        if(terminal != null){
            resultMap.put("token","00000000000000000000000000000000");
            return resultMap;
        }else {
            throw new BaseException("21203","鉴权失败");
        }

    }

    /**
     * 禁用终端
     * @param resourceIds
     */
    @Override
    @Transactional
    public void disabledTerminal(String resourceIds) {
        if(StringUtils.isEmpty(resourceIds)){
            throw new BaseException("10013","参数为空！");
        }
        // Ids are comma-separated and blank entries are skipped, so 1,,2 handles 1 and 2. A
        // non-numeric entry makes Long.valueOf throw, rolling back every change in the call. Ids
        // without an effective terminal are ignored.
        String[] idArr  = resourceIds.split(",");
        for(int i =0; i < idArr.length; i++){
            if(!StringUtils.isEmpty(idArr[i])){
                Terminal terminal = terminalRepository.findByResourceIdAndDataStatus(Long.valueOf(idArr[i]),TerminalConsts.DATA_STATUS_EFFECTIVE);
                if(terminal != null && terminal.getResourceId() != null){
                    // Disabled terminals are also forced offline, and deleteTerminal accepts this
                    // disabled state.
                    terminal.setMgmtState(TerminalConsts.RESOURCE_STATUS_DISABLE);
                    terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_OFFLINE);
                    terminalRepository.save(terminal);
                }
            }
        }
    }

    @Override
    public Terminal findByTerminalSN(String terminalSN){
        List<Terminal> terminalList = terminalRepository.findByTerminalSNAndDataStatus(terminalSN,TerminalConsts.DATA_STATUS_EFFECTIVE);
        if(terminalList != null && terminalList.size() > 0){
            // When several effective terminals share the serial number, the first one returned by
            // the repository is used.
            return terminalList.get(0);
        }
        return null;
    }

    @Override
    public Terminal findByResourceIdAndSpecId(Long resourceId, Long specId) {
        return terminalRepository.findByResourceIdAndSpecId(resourceId,specId);
    }

    @Override
    public List<Terminal> findByPositionId(Long positionId) {
        return terminalRepository.findByPositionId(positionId);
    }

    private Specification<Terminal> getSpecificationCardTerminal(TerminalDto terminalDto){
        // Customer ids are read once, when the specification is built.
        final Long [] customerIds = terminalDto.getCustomerIdList();

        Specification<Terminal> specification = new Specification<Terminal>() {
            @Override
            public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                List<Predicate> list = new ArrayList<Predicate>();
                if(customerIds!=null && customerIds.length!=0) {
                    Path<Long> path = root.get("customerId");
                    CriteriaBuilder.In in = criteriaBuilder.in(path);
                    for(Long customerId:customerIds) {
                        in.value(customerId);
                    }
                    list.add(in);
                }
                if(!StringUtils.isEmpty(terminalDto.getResourceIdOrNa())){
                    if(CommonUtils.isInteger(terminalDto.getResourceIdOrNa())){
                        list.add(criteriaBuilder.or(criteriaBuilder.equal(root.get("resourceId"),Long.parseLong(terminalDto.getResourceIdOrNa())),criteriaBuilder.like(root.get("resourceName"), "%" + terminalDto.getResourceIdOrNa().trim() + "%")));
                    }else{
                        list.add(criteriaBuilder.like(root.get("resourceName"), "%" + terminalDto.getResourceIdOrNa().trim() + "%"));
                    }
                }
                Date startTime = null;
                //开始时间
                if(!StringUtils.isEmpty(terminalDto.getStartTime())){
                    startTime = TimestampUtils.dateTimeStringToTimestamp(terminalDto.getStartTime());
                }
                //结束时间
                Date endTime = null;
                if(!StringUtils.isEmpty(terminalDto.getEndTime())){
                    endTime = TimestampUtils.dateTimeStringToTimestamp(terminalDto.getEndTime());
                }
                // The create-date range applies only when both ends are given, and between is
                // inclusive at both ends. A single bound is ignored.
                if(startTime != null && endTime != null){
                    list.add(criteriaBuilder.between(root.get("createDate"), startTime, endTime));
                }
                // Only terminals carrying at least one of ICCID, IMSI or MSISDN are returned, and
                // only with effective data status.
                list.add(criteriaBuilder.or(criteriaBuilder.isNotNull(root.get("iccid")), criteriaBuilder.isNotNull(root.get("imsi")), criteriaBuilder.isNotNull(root.get("msisdn"))));
                list.add(criteriaBuilder.equal(root.get("dataStatus"), TerminalConsts.DATA_STATUS_EFFECTIVE));

                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));

            }
        };
        return specification;
    }


    @EnableReplicating
    @Override
    public List<Terminal> findBindingCard(TerminalDto terminalDto) {
        Specification<Terminal> specification = getSpecificationCardTerminal(terminalDto);

        // Newest first, with no paging.
        Sort sort = new Sort(Sort.Direction.DESC, "createDate");
        return terminalRepository.findAll(specification ,sort);
    }

    @Override
    public List<Terminal> findTerminalsByValidDate(final TerminalDto terminalDto,final Date startTime,final Date endTime) {
        Specification<Terminal> specification = new Specification<Terminal>() {
            @Override
            public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                List<Predicate> list = new ArrayList<Predicate>();

                if(!StringUtils.isEmpty(terminalDto.getSpecId())){
                    list.add(criteriaBuilder.equal(root.get("specId"), terminalDto.getSpecId()));
                }
                // Spring's isEmpty is just a null check for a Date, so the validDate range applies
                // only when both bounds are non-null. The data status is not filtered here.
                if(!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)){
                    list.add(criteriaBuilder.between(root.get("validDate"), startTime , endTime));
                }
                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };
        return terminalRepository.findAll(specification);
    }



    /**
     * 删除设备业务类型
     * @param iotApplicationType
     */
    @Override
    @Transactional
    public void deleteIotApplicationType(IotApplicationType iotApplicationType) {
        if(iotApplicationType!=null && iotApplicationType.getId() != null){
            // Refuses the deletion when any terminal references the application type. A missing
            // type or id gives 10013.
            if(terminalRepository.findByIotAppTypeId(iotApplicationType.getId()).size() > 0){
                throw new BaseException("已在至少一台设备安装");
            }
            iotApplicationTypeRepository.delete(iotApplicationType.getId());
        }else{
            throw new BaseException("10013","ID 必传");
        }
    }

    /**
     * 设备ID采用Redis序列号生成
     * @return 返回设备ID RESOURCEID 和resourceSecret key
     */
    @Override
    public ResourceSecret findResourceSecret(){
        ResourceSecret resourceSecret = new ResourceSecret();
        long  resourceId =0;
        try {
            // Ids come from a Redis sequence. An id already in the table makes the method recurse
            // to draw the next value until it finds an unused one. Any failure, including one
            // raised in a nested call, surfaces as a single Redis error.
            resourceId = RedisSeqUtils.getRedisResourceIdSeq();
            int count = terminalRepository.countByResourceId(resourceId);
            if(count!=0) {
            	return findResourceSecret();
            }
        } catch (Exception e) {
           throw new BaseException("Redis获取设备ID失败");
        }
		// The secret is a random UUID with its four dashes removed, giving 32 hexadecimal
		// characters.
		String resourceSecretStr  = UUID.randomUUID().toString().replace("-", "");
        resourceSecret.setResourceId(String.valueOf(resourceId));
        resourceSecret.setResourceSecret(resourceSecretStr);
        return resourceSecret;
    }

    /**
     * 获取资源ID 序列号
     * @return
     */
    @Override
	public long getSeq(){
    	try {
    		// Redis failures are logged and rethrown as BaseException.
    		return RedisSeqUtils.getRedisResourceIdSeq();
    	 } catch (Exception e) {
			log.error(e.getMessage());
			throw new BaseException("获取设备ID失败");
		 }
    }
    /**
     * 根据key 获取值
     * @return
     */
    @Override
	public Object getSeqByKey(String key){
    	try {
    		return RedisSeqUtils.getValueByKey(key);
    		
    	 } catch (Exception e) {
			log.error(e.getMessage());
			throw new BaseException("获取设备ID 失败");
		 }
    }
	/**
	 * 初始化设备ID redis值
	 * @param key
	 * @param seq
	 */
	@Override
	public void setResourceIdSeqStartingValue(String key,Long seq){
		try {
			// Failures are rethrown as BaseException without logging the cause.
			RedisSeqUtils.setRedisSeqStartingValue(key,seq);
		} catch (Exception e) {
			throw new BaseException("初始化设备ID 失败");
		}
	}
	
	@Override
	public Terminal findByResourceIdAndCustomerId(Long resourceId, Long customerId) {		
		return terminalRepository.findByResourceIdAndCustomerId(resourceId, customerId);
	}
	/**
	 * 校验是否存在同设备型号唯一设备序列号
	 */
	@Override
	public Boolean checkTerminalSN(Terminal terminal) {
		List<Terminal> results = null;
		// Returns true when the serial number is free within the spec. A new terminal checks all
		// terminals of the spec. One that has an id excludes itself, so an unchanged serial number
		// passes on update.
		if(terminal.getResourceId() == null) {
			results = terminalRepository.findBySpecIdAndTerminalSN(terminal.getSpecId(), terminal.getTerminalSN());
		}else {
			results = terminalRepository.findBySpecIdAndTerminalSNAndResourceIdNot(terminal.getSpecId(), terminal.getTerminalSN(), terminal.getResourceId());
		}		    
		if(results != null && results.size() > 0) {
			return false;
        } 
		return true;
	}
	/**
	 * 根据产品ID和设备状态查询设备
	 */
	@Override
	public List<Terminal> findOnlineTerminalsBySpecId(Long specId, Long resState) {
		// Returns terminals of the spec in whatever state resState names.
		return terminalRepository.findBySpecIdAndResourceState(specId, resState);
	}

	@Override
	public int countBySpecId(Long specId) {
		return terminalRepository.countBySpecId(specId);
	}

	@Override
	public int countBySpecIdAndResourceState(Long specId, Long resState) {
		return terminalRepository.countBySpecIdAndResourceState(specId,resState);
	}
	
	@Override
	public int countBySpecIdAndCreateDateContains(Long specId, Date createDate) {
		// Counts terminals of the spec created after the given date, as the repository method
		// called here defines.
		return terminalRepository.countBySpecIdAndCreateDateAfter(specId, createDate);
	}

	@Override
	public Terminal findTerminalByImei(String imei) {
		if(StringUtils.isEmpty(imei)) {
			throw new BaseException("参数为空！");
		}
		return terminalRepository.findByImei(imei);
	}

	@Override
	public int checkIMEI(Terminal terminal) {		
		// Length is checked first against the inclusive IMEI_LENGTH_15 to IMEI_LENGTH_17 range.
		// Only then is uniqueness checked, excluding the terminal's own id when it has one.
		if(terminal.getImei().length()>= TerminalConsts.IMEI_LENGTH_15 && terminal.getImei().length()<= TerminalConsts.IMEI_LENGTH_17) {
			if(terminal.getResourceId() == null) {
				if(terminalRepository.findByImei(terminal.getImei())!=null) {
					return TerminalConsts.IMEI_EXIST;
				}
			}else {
				List<Terminal> results = terminalRepository.findByImeiAndResourceIdIsNot(terminal.getImei(),terminal.getResourceId());
				if(results != null && results.size() > 0) {
					return TerminalConsts.IMEI_EXIST;
				}
			}
		}else {
			return TerminalConsts.IMEI_LENGTH_WRONG;
		}
		return TerminalConsts.IMEI_RIGHT;
	}

	@Override
	public String findResourceSecretByUserAuth(TerminalSecretDto terminalSecretDto,Map<String,String> headerMap) {
		// Name, password and resource id are all required.
		if(terminalSecretDto==null||StringUtils.isEmpty(terminalSecretDto.getUserName())||StringUtils.isEmpty(terminalSecretDto.getPassWord())||StringUtils.isEmpty(terminalSecretDto.getResourceId())) {
			throw new BaseException("参数不得为空!");
		}
		UserAuthDto userAuthDto = new UserAuthDto();
		userAuthDto.setPassWord(terminalSecretDto.getPassWord());
		userAuthDto.setUseName(terminalSecretDto.getUserName());
		// The credentials and the request headers go to uspaApiService.userAuth, and the terminal
		// is looked up only when it accepts them.
		boolean userAuthValue = uspaApiService.userAuth(userAuthDto,headerMap);
		Terminal terminal =null;
		String resourceSecret = "";
		if(userAuthValue) {
			terminal =  findTerminalSimpleByResoureId(terminalSecretDto.getResourceId());
		}
		if(terminal!=null) {
			 resourceSecret = terminal.getResourceSecret();		    
		}
		// An empty string is returned both when authentication fails and when no terminal has the
		// id, so callers cannot tell the two apart.
		return resourceSecret;
	}

	@Override
	public int countBySpecIdAndResourceStateViaSQL(Long specId, Long resourceStatusOnlin) {
		// A null spec id counts across all specs.
		if(specId == null) {
			return terminalRepository.countByResourceStateViaSQL(resourceStatusOnlin);
		}else {
			return terminalRepository.countBySpecIdAndResourceStateViaSQL(specId, resourceStatusOnlin);
		}
	}

	@Override
	public int countBySpecIdAndCreateDateViaSQL(Long specId, String createDate) {
		// A null date falls back to the total count for the spec.
		if(createDate==null) {
			return terminalRepository.countBySpecIdViaSQL(specId);
		}
		return terminalRepository.countBySpecIdAndCreateDateViaSQL(specId,createDate);
	}
	
	@Override
	public int countBySpecIdViaSQL(Long specId) {		
		return terminalRepository.countBySpecIdViaSQL(specId);
	}

	@Override
	public List<Terminal> findTerminalBySpecIdAndCreateDateViaSQL(Long specId, String createDate) {
		StringBuilder sqlValue = new StringBuilder("select res.RESOURCE_ID resourceId");
        StringBuilder sqlFrom = new StringBuilder(" from res_terminal res ");
        // Matches terminals whose creation day equals the bound createDate, given as a day string
        // such as yyyy-MM-dd. The spec filter is added only for a non-null id.
        StringBuilder sqlParam = new StringBuilder(" where 1=1 AND DATE(res.CREATE_DATE) = :createDate");
        if(!StringUtils.isEmpty(specId)) {
        	sqlParam.append(" and  ( res.SPEC_ID ='").append(specId).append(" ')");
        }
       
        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        // Each result is a Terminal with only resourceId filled in.
        query.unwrap(SQLQuery.class).addScalar("resourceId",StandardBasicTypes.LONG)
        		.setResultTransformer(Transformers.aliasToBean(Terminal.class));
        query.setParameter("createDate", createDate);
        List<Terminal> list =   query.getResultList();     
        return list;
	}

	@Override
	public int countViaSQL() {		
		return 0;
	}

	@Override
	public List<TrendsDto> findTerminalsOrderByCreateDateViaSQL( ) {
		// Counts terminals per creation day, formatted as yyyy-MM-dd, newest day first. An empty
		// table returns null.
		StringBuilder sqlValue = new StringBuilder("select   DATE_FORMAT(f.create_date,'%Y-%m-%d') days,count(*) as count from res_terminal f   group by days order by days desc; ");		   
        
        String sqlStr = sqlValue.toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        query.unwrap(SQLQuery.class).addScalar("days",StandardBasicTypes.STRING)
        		.addScalar("count", StandardBasicTypes.LONG)        		
        		.setResultTransformer(Transformers.aliasToBean(TrendsDto.class));
          
        List<TrendsDto> list =   query.getResultList();
        
        if(list != null && list.size() !=0){
        	return list;
        }
        return null;
	}

	@Override
	public List<Terminal> findTerminalViaSQL(TerminalDto terminalDto ) {
		 // Inner joins drop terminals without a spec or without matching management and resource
		 // state values. Results are Terminal objects carrying only id, name, the two display
		 // values and spec name, with no paging or ordering.
		 StringBuilder sqlValue = new StringBuilder("select r.RESOURCE_ID as resourceId,r.resource_name as resourceName,"
			        + "rv1.DISPLAY_VALUE as resourceStateDisplay,rv2.DISPLAY_VALUE as mgmtStateDisplay,cs.SPEC_NAME as specName "
			        + "from res_terminal r \n"
			        + "INNER JOIN cb_spec cs on r.SPEC_ID = cs.SPEC_ID "
			        + "INNER JOIN rb_cha_spec_val rv2 on r.MGMT_STATE = rv2.CHA_SPEC_VAL_ID "
			        + "INNER JOIN rb_cha_spec_val rv1 on r.RES_STATE "
			        + "= rv1.CHA_SPEC_VAL_ID ");
	        StringBuilder sqlFrom = new StringBuilder("");
	        StringBuilder sqlParam = new StringBuilder(" where 1=1 ");
	        Map<String, Object> params = new HashMap<String, Object>();
	        if(terminalDto.getCustomerIdList() != null && terminalDto.getCustomerIdList().length != 0) {
	        	// The customer list is bound as one collection parameter, which Hibernate expands
	        	// into the IN list, so [3, 4] becomes in (?, ?).
	        	sqlParam.append(" and r.cust_id in (:customerIdList) ");
	        	params.put("customerIdList", Arrays.asList(terminalDto.getCustomerIdList()));
	        }
	        if(!StringUtils.isEmpty(terminalDto.getSpecId())) {
	        	sqlParam.append(" and  ( r.SPEC_ID ='").append(terminalDto.getSpecId()).append(" ')");
	        }
	        if(!StringUtils.isEmpty(terminalDto.getResourceIdOrNa())) {
	        	// The keyword is bound twice: compared directly with the id column and as a
	        	// %keyword% pattern on the name.
	        	sqlParam.append(" and  ( r.resource_Id = :resourceIdOrNa")
	        	.append(" or r.resource_name like :resourceName )");
	        	params.put("resourceIdOrNa", terminalDto.getResourceIdOrNa());
	        	params.put("resourceName", "%" + terminalDto.getResourceIdOrNa() + "%");
	        }
	        if(!StringUtils.isEmpty(terminalDto.getMgmtState())) {
	        	sqlParam.append(" and  ( r.MGMT_STATE ='").append(terminalDto.getMgmtState()).append(" ')");
	        }
	        if(!StringUtils.isEmpty(terminalDto.getResourceState())) {
	        	sqlParam.append(" and  ( r.RES_STATE = :resourceState )");
	        	params.put("resourceState", terminalDto.getResourceState());
	        }

	        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();


	        Query query = entityManager.createNativeQuery(sqlStr);
	        query.unwrap(SQLQuery.class).addScalar("resourceId",StandardBasicTypes.LONG)
	        		.addScalar("resourceName", StandardBasicTypes.STRING)
	        		.addScalar("resourceStateDisplay", StandardBasicTypes.STRING)
	        		.addScalar("mgmtStateDisplay", StandardBasicTypes.STRING)
	                .addScalar("specName",StandardBasicTypes.STRING)
	        		.setResultTransformer(Transformers.aliasToBean(Terminal.class));
	        setQueryParameters(query, params);

	        List<Terminal> list =   query.getResultList();

	        return list;
	}



	@Override
	public TopologicDto findTerminalTopDtoViaSQL(Long resourceId){
		// Selects one terminal's id, name, spec-type display text and numeric state. The id is
		// appended to the SQL, so it must be non-null.
		StringBuilder sqlValue = new StringBuilder("select r.RESOURCE_ID id, r.resource_name name,rc.DISPLAY_VALUE type, " +
				"r.RES_STATE state  from res_terminal r \n" +
				"inner JOIN res_resource_spec rr on rr.SPEC_ID = r.SPEC_ID \n" +
				"inner join rb_cha_spec_val rc on rc.CHA_SPEC_VAL_ID = rr.RES_SPEC_TYPE\n" +
				" where RESOURCE_ID = ");
		sqlValue.append(resourceId);
		String  sqlStr = sqlValue.toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class).addScalar("id",StandardBasicTypes.LONG)
				.addScalar("name", StandardBasicTypes.STRING)
				.addScalar("state",StandardBasicTypes.LONG)
				.addScalar("type",StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(TopologicDto.class));

		List<TopologicDto> topologicDtos = query.getResultList();
		// The first row is returned, or null when the inner joins leave nothing.
		if(topologicDtos != null && topologicDtos.size() !=0){
			return topologicDtos.get(0);
		}
		return null;
	}

    @Override
    public void deleteBatchTerminal(List<Long> ids) {
        // Delegates to the repository's batch delete. Unlike deleteTerminal, there is no Redis,
        // counter, relation or audit handling here.
        terminalRepository.deleteBatch(ids);
    }

	@Override
	public int updateTerminalViaSQL(Terminal terminalOld) {
		return terminalRepository.updateTerminal(terminalOld);
	}

	@Override
	public String findResourceNameById(long resourceId) {
		return terminalRepository.findResourceNameById(resourceId);
	}

}
