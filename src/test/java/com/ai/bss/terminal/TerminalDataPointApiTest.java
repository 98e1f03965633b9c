/*
 * Tests the data point endpoints under /dmp/terminalDataPoint. Saving a point fills in the device,
 * product, message spec and message type names, and formats the event time. Afterwards the service
 * posts the point to /linkage on the outside server, and the test waits for that request to appear
 * in REQUESTS. It then waits for the client connection to that server to close. The second test
 * checks lookup by example fields and the refusals for an unknown device or a topic that does not
 * belong to the device's product.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class TerminalDataPointApiTest extends ApiTestBase {

	private static final String URL = "/dmp/terminalDataPoint/";

	/**
	 * Posts the example and collects the dataPointId of each result into a set, ignoring order.
	 */
	private Set<String> found(JSONObject example) throws Exception {
		Set<String> ids = new HashSet<>();
		postJson(URL + "findTerminalDataPoint", example).getJSONArray("data")
				.forEach(each -> ids.add(((JSONObject) each).getString("dataPointId")));
		return ids;
	}

	@Test
	public void savedDataPointIsStampedAndHandedToTheLinkageServer() throws Exception {
		ResourceSpec spec = product();
		JSONObject device = device(spec, new JSONObject());
		// type is a message spec with no product. up belongs to the product, and type's id is
		// passed with it; the messageTypeId and eventTypeName assertions show this link.
		TerminalMessageSpec type = messageSpec(null, null);
		TerminalMessageSpec up = messageSpec(spec, type.getSpecId());
		JSONObject saved = dataPoint(device.getLong("resourceId"), up.getMessageTopic(), "{\"temp\":1}", "2021-05-01 10:00:00.123");
		String id = saved.getString("dataPointId");
		assertNotNull(id);
		assertEquals(device.getString("resourceName"), saved.getString("resourceName"));
		assertEquals(spec.getSpecId(), saved.getLong("resourceSpecId"));
		assertEquals(spec.getSpecName(), saved.getString("specName"));
		assertEquals(up.getSpecId(), saved.getLong("eventSpecId"));
		assertEquals(up.getSpecName(), saved.getString("eventSpecName"));
		assertEquals(type.getSpecId(), saved.getLong("messageTypeId"));
		assertEquals(type.getSpecName(), saved.getString("eventTypeName"));
		// The milliseconds follow a space: 2021-05-01 10:00:00.123 is shown as 2021-05-01 10:00:00
		// 123.
		assertEquals("2021-05-01 10:00:00 123", saved.getString("eventTimeStr"));

		// The hand-off happens after the save answers, so the test polls every 100 ms, up to 50
		// times (about 5 s). It looks for a recorded request that starts "POST /linkage " and
		// whose body holds this id.
		String posted = null;
		for (int i = 0; i < 50 && posted == null; i++) {
			Thread.sleep(100);
			posted = REQUESTS.stream().filter(r -> r.startsWith("POST /linkage ") && r.contains("\"dataPointId\":\"" + id + "\"")).findFirst().orElse(null);
		}
		assertNotNull(posted);
		// The JSON body follows the "POST /linkage " prefix in the recorded request.
		JSONObject handed = JSON.parseObject(posted.substring("POST /linkage ".length()));
		assertEquals(id, handed.getString("dataPointId"));
		assertEquals(up.getSpecId(), handed.getLong("eventSpecId"));
		assertEquals("{\"temp\":1}", handed.getString("dataPointValue"));
		// the post's client and connection are closed once it is answered
		for (int i = 0; i < 50 && openClientConnections() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, openClientConnections());
	}

	/** Connections this machine holds open as a client to the outside server (Linux /proc/net/tcp*). */
	private static long openClientConnections() throws Exception {
		// /proc/net/tcp writes ports as four uppercase hex digits, so port 8080 becomes ":1F90".
		// Field 2 is the remote address:port, and state "01" is an established connection. Only
		// connections to the outside port are counted, over IPv4 and IPv6.
		String port = String.format(":%04X", Integer.parseInt(System.getProperty("outside.port")));
		long open = 0;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			open += Files.readAllLines(Paths.get(table)).stream().map(l -> l.trim().split("\\s+"))
					.filter(f -> f[2].endsWith(port) && f[3].equals("01")).count();
		}
		return open;
	}

	@Test
	public void dataPointsAreFoundByExampleAndBadOnesRefused() throws Exception {
		ResourceSpec spec = product();
		Long a = device(spec), b = device(spec);
		TerminalMessageSpec s1 = messageSpec(spec, null), s2 = messageSpec(spec, null);
		String a1 = dataPoint(a, s1.getMessageTopic(), "1", "2021-05-01 10:00:00").getString("dataPointId");
		String a2 = dataPoint(a, s2.getMessageTopic(), "2", "2021-05-01 11:00:00").getString("dataPointId");
		String b1 = dataPoint(b, s1.getMessageTopic(), "3", "2021-05-01 10:00:00").getString("dataPointId");

		assertEquals(new HashSet<>(Arrays.asList(a1, a2)), found(new JSONObject().fluentPut("resourceId", a)));
		assertEquals(new HashSet<>(Arrays.asList(b1)), found(new JSONObject().fluentPut("resourceId", b)));
		assertEquals(new HashSet<>(Arrays.asList(a2)),
				found(new JSONObject().fluentPut("resourceId", a).fluentPut("eventSpecId", s2.getSpecId())));
		// eventTime is sent as epoch milliseconds in the default time zone. 10:00 matches a1 but
		// not a2 at 11:00, and resourceId leaves out b1 at the same hour.
		assertEquals(new HashSet<>(Arrays.asList(a1)), found(new JSONObject().fluentPut("resourceId", a)
				.fluentPut("eventTime", Timestamp.valueOf("2021-05-01 10:00:00").getTime())));

		Long c = device(spec);
		// An unknown device is refused with its own message before the topic is considered.
		assertEquals("设备ID无效！", refused(URL + "saveTerminalDataPoint",
				new JSONObject().fluentPut("resourceId", -1L).fluentPut("messageTopic", s1.getMessageTopic())));
		String otherProductsTopic = messageSpec(product(), null).getMessageTopic();
		// Both an unknown topic and a topic belonging to another product give the same refusal.
		// Since both are refused, device c has no stored points.
		for (String topic : new String[] { unique("/none/"), otherProductsTopic }) {
			assertEquals("messageTopic或eventSpecId不正确！", refused(URL + "saveTerminalDataPoint",
					new JSONObject().fluentPut("resourceId", c).fluentPut("messageTopic", topic)));
		}
		assertEquals(new HashSet<>(), found(new JSONObject().fluentPut("resourceId", c)));
	}
}
