/*
 * Serves paged queries of one terminal's uploaded event data and attaches a list of code, name and
 * value entries to each record. The public method looks up the terminal by resource id and reads
 * the data exchange protocol of the terminal's own resource spec. It then sends the request to one
 * of two parsers. One reads raw event records from the event search service and picks output
 * parameters out of each record's JSON data. The other reads already-parsed data points from the
 * parse search service. Both wrap the search total and the enriched list in ResponseResult.sucess.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.ai.bss.resource.spec.model.MessageParsing;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.EventDataDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventDto;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalDataPointService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.service.TerminalUpEventService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalUpEventServiceImpl implements TerminalUpEventService {
	private static final Logger log = LoggerFactory.getLogger(TerminalUpEventServiceImpl.class);

	@Autowired
	TerminalEventService terminalEventService;

	@Autowired
	TerminalMessageSpecService terminalMessageSpecService;
	
	@Autowired
	ResourceSpecService resourceSpecService;
	
	@Autowired
	CharacteristicSpecValueService characteristicSpecValueService;
	
	@Autowired
	MessageParsingService messageParsingService;
	
	@Autowired
	TerminalDataPointService terminalDataPointService;
	
	@Autowired
	TerminalEventParseESService terminalEventParseESService;
	
	@Autowired
	TerminalEventESService terminalEventESService;
	
	@Autowired
	TerminalService terminalService;
	
	/**
	 * Throws BaseException when resourceId is null or no terminal matches it. The resource spec
	 * comes from the terminal's specId, not from the resSepcId argument.
	 */
	private ResponseResult findTerminalEventParse(Long messageTypeId,Long eventSpecId,Long resSepcId, Long resourceId,Timestamp startTime,Timestamp endTime,int pageNumber, int pageSize){
		ResponseResult responseResult = null;	
		if(resourceId == null) throw new BaseException("resourceId不能为空！");
		Terminal terminal = terminalService.findTerminalSimpleByResoureId(resourceId);
		if(terminal == null) throw new BaseException("设备不存在！");
		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
		// The protocol is concatenated with an empty string, so a null protocol becomes "null". A
		// null protocol, or any code other than the two tested here, leaves responseResult null,
		// and that null is returned.
		if((resourceSpec.getDataExchangeProtocol()+"").equals("701002002"))  {    // hex
			responseResult= parseHexEventDataForEsData(resSepcId,messageTypeId,eventSpecId,resSepcId,resourceId,startTime,endTime,
				pageNumber, pageSize);
		}
		if((resourceSpec.getDataExchangeProtocol()+"").equals("701002001")) {           // String
			responseResult= parseStringEventDataForEsData(messageTypeId,eventSpecId,resSepcId,resourceId,startTime,endTime,
					pageNumber, pageSize);
		}
		return responseResult;
	}
	
	/**
	 * 具体思路:
	 *            1、查询出一个资源的事件数据ES TerminalEventES
	 *            2、根据事件规格获取输出参数，并匹配ES中的具体值
	 * @param messageTypeId
	 * @param eventSpecId
	 * @param resSepcId
	 * @param resourceId
	 * @param startTime
	 * @param endTime
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 */
	private ResponseResult parseStringEventDataForEsData(Long messageTypeId,Long eventSpecId,Long resSepcId, Long resourceId,Timestamp startTime,Timestamp endTime,int pageNumber, int pageSize){
		// Only events that reach the end of the loop body are collected here, in search order. The
		// total count is taken from the search response, not from this list's size.
		List<TerminalEvent> terminalEventList = new ArrayList<>();
		TerminalEventDto terminalEventDto = new TerminalEventDto();
		terminalEventDto.setMessageTypeId(messageTypeId);
		terminalEventDto.setEventSpecId(eventSpecId);
		terminalEventDto.setResourceSpecId(resSepcId);
		terminalEventDto.setResourceId(resourceId);
		terminalEventDto.setStartTime(startTime == null ? null : startTime.toString());
		terminalEventDto.setEndTime(endTime == null ? null : endTime.toString());
		PageInfo page = new PageInfo();
		page.setPageNumber(pageNumber);
		page.setPageSize(pageSize);
		
		// The response carries a "result" array of event records and a "totalResultNumber" count,
		// which are read below.
		JSONObject jsonObject = terminalEventESService.findTerminalEventES(terminalEventDto, page);
		JSONArray resultList = JSONArray.parseArray(jsonObject.get("result").toString());
		if(resultList != null && resultList.size()!=0) {
			List<EventDataDto> eventDataDtoList = null;
			EventDataDto eventDataDto = null;
			boolean isJson=false;
			JSONObject eventJsonObj=null;
			JSONObject dataJson=null;
			TerminalMessageSpecDto terminalMessageSpecDto =null;
			List<CharacteristicSpecDto> characteristicSpecDtoList=null;
			TerminalEvent terminalEvent=null;
			for (int i = 0; i < resultList.size(); i++) {
				terminalEvent = JSONObject.toJavaObject((JSONObject) resultList.get(i),TerminalEvent.class);
				eventDataDtoList = new ArrayList<>();
				eventDataDto = new EventDataDto();
				// Each event's detailInfo is parsed as JSON that must carry "topic" and "data"
				// keys.
				eventJsonObj=JSONObject.parseObject(terminalEvent.getDetailInfo());
				String topic=eventJsonObj.get("topic").toString();
				isJson = false;
				boolean useRawData = false;
				try{
					// Only a JSON object in "data" sets isJson. A plain string or an array leaves
					// it false, which sends the event to the raw fallback below.
					if(eventJsonObj.get("data")instanceof JSONObject)
					{
						dataJson =JSONObject.parseObject(eventJsonObj.get("data").toString());
						isJson = true;
					}		
					// The spec is looked up by each event's own eventSpecId, not by the
					// eventSpecId filter argument.
					terminalMessageSpecDto=resourceSpecService.findTerminalMessageSpecDto(terminalEvent.getEventSpecId());
					characteristicSpecDtoList=terminalMessageSpecDto.getEventOutputParams();
					useRawData = false;
					if(characteristicSpecDtoList==null||characteristicSpecDtoList.size()==0) {
						useRawData = true;
					}
					else {
					    for (CharacteristicSpecDto characteristicSpecDto:characteristicSpecDtoList) {
						 if(dataJson.getString(characteristicSpecDto.getCharSpecCode())!=null)
						 {
							 eventDataDto = new EventDataDto();
							 eventDataDto.setValue(dataJson.getString(characteristicSpecDto.getCharSpecCode()));
							 eventDataDto.setName(characteristicSpecDto.getCharSpecName());
							 eventDataDto.setCode(characteristicSpecDto.getCharSpecCode());
							 eventDataDtoList.add(eventDataDto);
						 }else {
							 // A single output parameter missing from the data makes useRawData true,
							 // which discards every matched value and falls back to the raw
							 // payload.
							 useRawData = true;
						 }
					   }	
					}
				}catch (RuntimeException e) {
					// A runtime failure on one event is logged and does not stop the loop. The
					// event is still added, using whatever entries were built before the failure
					// or the raw fallback.
					log.error("处理事件数据异常", e);
				}
				// The fallback replaces the list with a single entry: the topic as code, the event
				// spec name as name, and the raw data's string form as value. For example, data
				// "abc" yields one entry whose value is "abc".
				if(!isJson||useRawData) {
					eventDataDtoList = new ArrayList<>();
					eventDataDto.setCode(topic);
					eventDataDto.setName(terminalEvent.getEventSpecName());
					eventDataDto.setValue(eventJsonObj.get("data").toString());
					eventDataDtoList.add(eventDataDto);
				}
				terminalEvent.setEventDataParseList(eventDataDtoList);
				terminalEventList.add(terminalEvent);
	   	    }		
	    }
		// The total is read from totalResultNumber with Integer.parseInt and returned alongside
		// this page of events.
		return ResponseResult.sucess(jsonObject==null?0L:Integer.parseInt(jsonObject.get("totalResultNumber").toString()), terminalEventList);
	}


	/**
	 * Reads data points that have already been parsed from the parse search service. It runs the
	 * query only when a message parsing is configured for eventSpecId. Otherwise jsonObject stays
	 * null, and the result is a total of 0 with an empty list.
	 */
	private ResponseResult parseHexEventDataForEsData(Long resourceSpecId,Long messageTypeId,Long eventSpecId,Long resSepcId, Long resourceId,Timestamp startTime,Timestamp endTime,int pageNumber, int pageSize){
		List<EventDataDto> eventDataDtoList = null;
		List<TerminalDataPoint> terminalDataPointList = new ArrayList<>();
		EventDataDto eventDataDto = null;
		JSONObject dataJson=null;
		TerminalMessageSpecDto terminalMessageSpecDto =null;
		List<CharacteristicSpecDto> characteristicSpecDtoList=null;
		
		MessageParsing messageParsing = new MessageParsing();
		messageParsing.setMessageSpecId(eventSpecId);
		// The lookup key is the message spec id, which is set to eventSpecId. The search result
		// replaces the probe object.
		messageParsing = messageParsingService.findMessageParsing(messageParsing);
		JSONObject jsonObject = null;
		// only query parsed data when a message parsing is configured
		if(messageParsing!=null&&messageParsing.getId()!=null) {
			TerminalDataPointDto terminalDataPointDto = new TerminalDataPointDto();
			terminalDataPointDto.setResourceId(resourceId);
			terminalDataPointDto.setEventSpecId(eventSpecId);
			terminalDataPointDto.setStartTime(startTime == null ? null : startTime.toString());
			terminalDataPointDto.setEndTime(endTime == null ? null : endTime.toString());
			PageInfo page = new PageInfo();
			page.setPageNumber(pageNumber);
			page.setPageSize(pageSize);
			
		    jsonObject = terminalEventParseESService.findTerminalEventDataParseES(terminalDataPointDto, page);
			// The "result" string is parsed into an array of data-point records.
			JSONArray resultList = JSONArray.parseArray(jsonObject.getString("result"));		
		for (int i = 0; i < resultList.size(); i++) {
			TerminalDataPoint terminalDataPoint = JSONObject.toJavaObject((JSONObject) resultList.get(i),TerminalDataPoint.class);
			String dataPointValue=terminalDataPoint.getDataPointValue();
			// Each data point value is a JSON object keyed by output parameter code. Each of its
			// values is itself a JSON string.
			dataJson=JSONObject.parseObject(dataPointValue);
			eventDataDtoList = new ArrayList<>();
			// The spec is fetched again for every row with the same eventSpecId, so every row is
			// matched against the same output parameters.
			terminalMessageSpecDto=resourceSpecService.findTerminalMessageSpecDto(eventSpecId);
			characteristicSpecDtoList=terminalMessageSpecDto.getEventOutputParams();
			if(characteristicSpecDtoList!=null && characteristicSpecDtoList.size()!=0) {
				for (CharacteristicSpecDto characteristicSpecDto:characteristicSpecDtoList) {
					// Codes absent from the data point are skipped rather than triggering a raw
					// fallback, so a row can end up with an empty list.
					if(dataJson.getString(characteristicSpecDto.getCharSpecCode())!=null) {
						String tempStr=dataJson.getString(characteristicSpecDto.getCharSpecCode());
						// For example, "temp" holding
						// {"name":"t","description":"Temperature","value":"21"} gives code t, name
						// Temperature and value 21.
						JSONObject tempJson=JSONObject.parseObject(tempStr);
						eventDataDto = new EventDataDto();
						eventDataDto.setValue(tempJson.getString("value"));
						eventDataDto.setName(tempJson.getString("description"));
						eventDataDto.setCode(tempJson.getString("name"));
						eventDataDtoList.add(eventDataDto);
					}
				}
			  }
			  terminalDataPoint.setEventDataParseList(eventDataDtoList);
			  terminalDataPointList.add(terminalDataPoint);
		    }	
	    }
		return ResponseResult.sucess(jsonObject==null?0L:Integer.parseInt(jsonObject.get("totalResultNumber").toString()), terminalDataPointList);
	}

	/**
	 * Public entry point. It delegates unchanged to the protocol dispatch above.
	 */
	@Override
	public ResponseResult findTerminalEventParseForPage(Long messageTypeId,Long eventSpecId,Long resSepcId, Long resourceId,Timestamp startTime,Timestamp endTime,int pageNumber, int pageSize)
	{
		return findTerminalEventParse(messageTypeId, eventSpecId, resSepcId, resourceId, startTime, endTime, pageNumber, pageSize);
   } 
}
