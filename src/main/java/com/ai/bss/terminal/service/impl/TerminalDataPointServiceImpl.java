/*
 * Accepts a data point reported by a terminal and fills in its event time, id and descriptive
 * names from the terminal, its message spec and its resource spec. It then hands the point to
 * TerminalEventParseESService. After that call succeeds, it starts a separate thread that posts
 * the whole data point as JSON to the configured linkage URL, and returns without waiting for it.
 * An unknown terminal, message spec or resource spec stops the save with a BaseException before
 * anything is stored. Lookup of stored points is a query by example.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.util.RedisSeqUtils;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.repository.TerminalDataPointRepository;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalDataPointService;
import com.ai.bss.terminal.service.TerminalService;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;

@Service
public class TerminalDataPointServiceImpl implements TerminalDataPointService {

	private static final Logger log = LoggerFactory.getLogger(TerminalDataPointServiceImpl.class);

	@Autowired
	TerminalDataPointRepository terminalDataPointRepository;
	@Autowired
	TerminalService terminalService;
	@Autowired
	TerminalMessageSpecService terminalMessageSpecService;
	@Autowired
	ResourceSpecService resourceSpecService;
	@Autowired
	TerminalEventParseESService terminalEventParseESService;

	/**
	 * No default is given, so the linkage.handleDataPoint.url property must be present for the
	 * bean to be created.
	 */
	@Value("${linkage.handleDataPoint.url}")
	private String linkageDataPointUrl;

	@Override
	public TerminalDataPoint saveTerminalDataPoint(TerminalDataPoint terminalDataPoint) {
		Timestamp eventTime = null;
		// A point without an event time is stamped with the current time. eventTimeStr is then
		// derived from the final value, with milliseconds after a space, such as 12:30:05 042.
		if(terminalDataPoint.getEventTime()==null) {
			eventTime = new Timestamp(System.currentTimeMillis());
			terminalDataPoint.setEventTime(eventTime);
		}
		eventTime = terminalDataPoint.getEventTime();
		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, out of shared
		// state.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		terminalDataPoint.setEventTimeStr(sdf.format(eventTime));

		Terminal terminal = terminalService.findTerminalSimpleByResoureId(terminalDataPoint.getResourceId());
		if(terminal == null){
			throw new BaseException("设备ID无效！");
		}
		// 生成事件ID
		try {
			// The id comes from a Redis-backed sequence; any failure there is rethrown as a
			// BaseException and the point is not stored.
			terminalDataPoint.setDataPointId(RedisSeqUtils.getRedisTerminalEventIdSeq() + "");
		} catch (Exception e) {
			throw new BaseException("事件ID生成失败！");
		}
		terminalDataPoint.setResourceName(terminal.getResourceName());
		TerminalMessageSpec terminalMessageSpec =  terminalMessageSpecService.findByMessageTopicAndResoureSpecId(terminalDataPoint.getMessageTopic(), terminal.getSpecId());

		if(terminalMessageSpec==null){
			throw new BaseException("messageTopic或eventSpecId不正确！");
		}

		if (terminalMessageSpec != null) {
			terminalDataPoint.setEventSpecName(terminalMessageSpec.getSpecName());
			terminalDataPoint.setEventSpecId(terminalMessageSpec.getSpecId());
		}
		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
		if(resourceSpec==null){
			log.error("该设备无产品信息！");
			throw new BaseException("该设备无产品信息！");
		}
		terminalDataPoint.setResourceSpecId(resourceSpec.getSpecId());
		terminalDataPoint.setSpecName(resourceSpec.getSpecName());

		// When the message spec has a parent, the parent supplies the event type name and message
		// type id. With no parent, or a parent that cannot be found, both stay as the caller sent
		// them.
		if (terminalMessageSpec.getUpSpecId() != null) {
			terminalMessageSpec = terminalMessageSpecService
					  .findTerminalMessageSpecById(terminalMessageSpec.getUpSpecId());
			if (terminalMessageSpec != null) {
				terminalDataPoint.setEventTypeName(terminalMessageSpec.getSpecName());
				terminalDataPoint.setMessageTypeId(terminalMessageSpec.getSpecId());
			}
        }
		try {
			// If this store throws BaseException, the exception is logged and rethrown and no
			// linkage request is made.
			terminalEventParseESService.saveTerminalEventDataParseForES(terminalDataPoint);
            // 开启新线程执行联动处理
			new Thread(new Runnable() {
				final String url = linkageDataPointUrl;
				final Map<String, String> data = new HashMap<>(2);

				@Override
				public void run() {
					HttpClient httpClient = HttpClients.createDefault();
					HttpPost httpPost = new HttpPost(url);
					httpPost.addHeader("Content-Type", "application/json; charset=utf-8");
					// The body is serialized when the thread runs, possibly after this method has
					// returned, so it shows the data point's state at that moment.
					StringEntity se = new StringEntity(JSONObject.toJSONString(terminalDataPoint), Charset.forName("UTF-8"));
					httpPost.setEntity(se);
					CloseableHttpResponse response = null;
					try {
						// IOExceptions are only logged, and the response and client are closed in
						// finally, so a failed linkage call never reaches the caller.
						response = (CloseableHttpResponse) httpClient.execute(httpPost);
						log.error("开启新线程执行联动处理，线程名为:"+Thread.currentThread().getName()+",执行结果："+JSONObject.toJSONString(response));
					} catch (IOException e) {
						log.error("sendPost Exception: {}",e.getMessage() );
					} finally {
						HttpClientUtils.closeQuietly(response);
						HttpClientUtils.closeQuietly(httpClient);
					}
				}
			}).start();
		}catch(BaseException e){
			log.error(e.getMessage());
			throw e;
		}
		return terminalDataPoint;
	}

	/**
	 * Spring Data's query by example matches every non-null property of the probe by equality and
	 * ignores null properties.
	 */
	@Override
	public List<TerminalDataPoint> findTerminalDataPoint(TerminalDataPoint terminalDataPoint) {
		return terminalDataPointRepository.findAll(Example.of(terminalDataPoint));
	}

}
