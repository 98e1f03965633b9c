// Stand-in for the platform's infrastructure module: plain HTTP GET returning the body as text.
package com.ai.bss.infrastructure.util;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpServiceUtil {

	private static final Logger log = LoggerFactory.getLogger(HttpServiceUtil.class);

	/** GET url; the response body, or "" when the request fails or the status is not 2xx. */
	public static String sendRequest(String url) {
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(new HttpGet(url))) {
			int status = response.getStatusLine().getStatusCode();
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status < 200 || status >= 300) {
				log.error("GET {} answered {}: {}", url, status, body);
				return "";
			}
			return body;
		} catch (Exception e) {
			log.error("GET {} failed: {}", url, e.toString());
			return "";
		}
	}
}
