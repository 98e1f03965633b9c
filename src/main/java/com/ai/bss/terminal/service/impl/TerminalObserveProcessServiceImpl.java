/*
 * Loads a device's registered object links through TerminalService, then sends one HTTP POST
 * observe request per object instance to the LwM2M client URL. Failures surface only in the log: a
 * missing registration ends the call early, and a failed or non-2xx request skips just that link.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.bss.terminal.dto.Lwm2mTerminalInfo;
import com.ai.bss.terminal.dto.Lwm2mTerminalObject;
import com.ai.bss.terminal.service.TerminalObserveProcessService;
import com.ai.bss.terminal.service.TerminalService;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Asks the LwM2M server to observe every object instance a device registered.
 */
@Service
public class TerminalObserveProcessServiceImpl implements TerminalObserveProcessService {

	private static final Logger log = LoggerFactory.getLogger(TerminalObserveProcessServiceImpl.class);

	/**
	 * Falls back to the literal text Empty when the property is unset.
	 */
	@Value("${lwm2m.client.url:Empty}")
	private String lwm2mClientUrl;

	// Injected proxy, so getLwm2mTerminalOjbectsCache goes through the cache.
	@Autowired
	TerminalService terminalService;

	/**
	 * @param resourceId 设备ID
	 * @param functions  设备IMEI，即LwM2M的endpoint
	 */
	@Override
	public void observeTerminal(Long resourceId, String functions) {
		Lwm2mTerminalInfo lwm2mTerminalInfo = null;
		try {
			lwm2mTerminalInfo = terminalService.getLwm2mTerminalOjbectsCache(resourceId);
		} catch (Exception e) {
			log.error("获取LWM2M设备资源异常，设备ID：" + resourceId + "，" + e.getMessage());
			return;
		}
		if (lwm2mTerminalInfo == null || lwm2mTerminalInfo.getObjectLinks() == null) {
			log.error("没有获取到设备资源，设备ID：" + resourceId);
			return;
		}
		// One client per call, closed with the block; each response is closed after its status is
		// read.
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			for (Lwm2mTerminalObject lwm2mTerminalObject : lwm2mTerminalInfo.getObjectLinks()) {
				// Only urls splitting into three parts pass: /3/0 gives ["", "3", "0"], while /3
				// and /3/0/1 give two and four parts.
				String url = lwm2mTerminalObject.getUrl();
				// 只订阅对象实例，示例：/3/0
				if (url == null || url.split("/").length != 3) {
					continue;
				}
				// Joined with no separators, so the configured URL must end where the endpoint
				// starts: base + ep + /3/0 + /observe.
				String observeUrl = lwm2mClientUrl + functions + url + "/observe";
				try (CloseableHttpResponse response = httpClient.execute(new HttpPost(observeUrl))) {
					int status = response.getStatusLine().getStatusCode();
					if (status < 200 || status >= 300) {
						log.error("订阅LWM2M设备资源失败：" + observeUrl + "，状态码：" + status);
					}
				} catch (Exception e) {
					log.error("订阅LWM2M设备资源异常：" + observeUrl + "，" + e.getMessage());
				}
			}
		} catch (Exception e) {
			log.error("订阅LWM2M设备资源异常，设备ID：" + resourceId + "，" + e.getMessage());
		}
	}
}
