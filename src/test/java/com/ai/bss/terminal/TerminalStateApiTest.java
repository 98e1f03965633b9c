/*
 * Tests the device online and offline state endpoint and the LwM2M object listing against a
 * stubbed LwM2M server. ANSWERS and REQUESTS come from the base class: one holds canned replies
 * keyed by path, the other the requests the service sent, recorded as method and path. registered
 * stubs a client registration for a new IMEI and then creates the device, and state posts a change
 * by id or IMEI. REQUESTS also holds earlier calls, so tests filter it by the device's IMEI or
 * clear it before the part they check.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.repository.TerminalEventRepository;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class TerminalStateApiTest extends ApiTestBase {

	private static final String URL = "/dmp/terminal/";

	@Autowired
	TerminalRepository terminalRepository;

	@Autowired
	TerminalEventRepository terminalEventRepository;

	/** A device with an IMEI that the LwM2M server reports registered with objects /1/0, /1/1, /3/0, /3303/0. */
	private JSONObject registered(ResourceSpec spec) throws Exception {
		String imei = unique("86");
		ANSWERS.put("/api/clients/" + imei, "{\"endpoint\":\"" + imei
				+ "\",\"objectLinks\":[{\"url\":\"/\"},{\"url\":\"/1/0\"},{\"url\":\"/1/1\"},{\"url\":\"/3/0\"},{\"url\":\"/3303/0\"}]}");
		return device(spec, new JSONObject().fluentPut("imei", imei));
	}

	/**
	 * A Long is sent as resourceId and anything else as imei, so an IMEI must be passed as a
	 * String.
	 */
	private JSONObject state(Object idOrImei, long state) throws Exception {
		return postJson(URL + "updateTerminalResourceState", new JSONObject()
				.fluentPut(idOrImei instanceof Long ? "resourceId" : "imei", idOrImei).fluentPut("resourceState", state));
	}

	@Test
	public void deviceGoesOnlineThenOfflineByImei() throws Exception {
		ResourceSpec spec = product();
		JSONObject device = device(spec, new JSONObject().fluentPut("imei", unique("86")));
		Long id = device.getLong("resourceId");

		// The answer carries the stored event's id and topic, so the test can load the event and
		// compare it with the device.
		JSONObject online = state(id, 701008001L);
		assertEquals("uploadOnline", online.getString("messageTopic"));
		assertEquals("在线", online.getString("detailInfo"));
		TerminalEvent stored = terminalEventRepository.findOne(online.getLong("eventId"));
		assertEquals(id, stored.getResourceId());
		assertEquals(device.getString("resourceName"), stored.getResourceName());
		assertEquals(device.getString("imei"), stored.getImei());
		assertEquals(spec.getSpecId(), stored.getResourceSpecId());
		assertEquals("uploadOnline", stored.getMessageTopic());
		assertEquals(701008001L, (long) terminalRepository.findOne(id).getResourceState());
		// not a LwM2M product: the LwM2M server is not asked
		assertTrue(REQUESTS.stream().noneMatch(r -> r.contains(device.getString("imei"))));

		// Going offline by IMEI reaches the same device, whose id is echoed back.
		JSONObject offline = state(device.getString("imei"), 701008002L);
		assertEquals(id, offline.getLong("resourceId"));
		assertEquals("离线", terminalEventRepository.findOne(offline.getLong("eventId")).getDetailInfo());
		assertEquals("uploadOffline", offline.getString("messageTopic"));
		assertEquals(701008002L, (long) terminalRepository.findOne(id).getResourceState());
	}

	@Test
	public void badStateRequestsAreRefusedAndChangeNothing() throws Exception {
		Long id = device(product());
		// A state outside the two accepted codes is refused. The new device keeps the offline
		// code, which it already held.
		assertEquals("设备状态参数不正确（在线:701008001；离线:701008002）", refused(URL + "updateTerminalResourceState",
				new JSONObject().fluentPut("resourceId", id).fluentPut("resourceState", 701005001L)));
		assertEquals(701008002L, (long) terminalRepository.findOne(id).getResourceState());
		// A missing state, a request with neither id nor IMEI, and an unknown IMEI each get their
		// own message.
		assertEquals("设备状态不能为空", refused(URL + "updateTerminalResourceState", new JSONObject().fluentPut("resourceId", id)));
		assertEquals("设备ID或IMEI不能为空",
				refused(URL + "updateTerminalResourceState", new JSONObject().fluentPut("resourceState", 701008001L)));
		assertEquals("设备ID或IMEI不存在", refused(URL + "updateTerminalResourceState",
				new JSONObject().fluentPut("imei", unique("86")).fluentPut("resourceState", 701008001L)));
	}

	@Test
	public void lwm2mDeviceOnlineObservesEachObjectInstance() throws Exception {
		JSONObject device = registered(product(LWM2M, DIRECT, TEXT, AUTH_SECRET, PUBLISHED));
		String imei = device.getString("imei");
		state(device.getLong("resourceId"), 701008001L);
		List<String> observed = new ArrayList<>();
		// Only POSTs under this device's path are kept, so the registration GET and other devices'
		// calls are left out.
		for (String request : REQUESTS) {
			if (request.startsWith("POST /api/clients/" + imei + "/")) {
				observed.add(request.trim());
			}
		}
		String prefix = "POST /api/clients/" + imei;
		// One observe is sent per instance, in the order of the registration links.
		assertEquals(Arrays.asList(prefix + "/1/0/observe", prefix + "/1/1/observe", prefix + "/3/0/observe",
				prefix + "/3303/0/observe"), observed);

		// going offline forgets the objects: the next time online, the new registration is observed
		state(device.getLong("resourceId"), 701008002L);
		// The stub is swapped and the log emptied, so only calls made by the second online
		// transition count.
		ANSWERS.put("/api/clients/" + imei, "{\"endpoint\":\"" + imei + "\",\"objectLinks\":[{\"url\":\"/5/0\"}]}");
		REQUESTS.clear();
		state(device.getLong("resourceId"), 701008001L);
		assertEquals(Arrays.asList(prefix + "/5/0/observe"), REQUESTS.stream()
				.filter(r -> r.startsWith(prefix + "/")).map(String::trim).collect(java.util.stream.Collectors.toList()));
		// the registration is asked for once and then taken from the cache
		assertEquals(1, REQUESTS.stream().filter(r -> r.startsWith("GET /api/clients/" + imei)).count());
	}

	@Test
	public void lwm2mDeviceObjects() throws Exception {
		ResourceSpec spec = product(LWM2M, DIRECT, TEXT, AUTH_SECRET, PUBLISHED);
		JSONObject device = registered(spec);
		// Asks for the objects of a device stubbed as registered.
		JSONObject data = postJson(URL + "findLwm2mTerminalOjbects",
				new JSONObject().fluentPut("deviceId", device.getLong("resourceId"))).getJSONObject("data");
		assertEquals(device.getString("imei"), data.getString("endpoint"));
		assertEquals(device.getString("resourceName"), data.getString("deviceIdName"));
		assertEquals(spec.getSpecName(), data.getString("specName"));
		// objects without a definition (3303 is not among Leshan's default models) are left out
		Map<String, String> objects = new TreeMap<>();
		// Each object maps its id and name to its instance urls, each joined with the name of the
		// first resource definition; the TreeMap gives a stable order.
		for (Object each : data.getJSONArray("lwm2mTerminalObjectList")) {
			JSONObject object = (JSONObject) each;
			String urls = "";
			for (Object instance : object.getJSONArray("instanceList")) {
				urls += ((JSONObject) instance).getString("url") + ((JSONObject) instance).getJSONArray("resourcedefs")
						.getJSONObject(0).getString("name") + ";";
			}
			objects.put(object.getString("objectId") + " " + object.getString("objectName"), urls);
		}
		// Object 1 has two instances and object 3 has one.
		assertEquals("{1 LwM2M Server=/1/0Short Server ID;/1/1Short Server ID;, 3 Device=/3/0Manufacturer;}",
				objects.toString());
		// A device whose IMEI has no stubbed registration is refused as not online.
		assertEquals("设备不在线", refused(URL + "findLwm2mTerminalOjbects", new JSONObject().fluentPut("deviceId",
				device(spec, new JSONObject().fluentPut("imei", unique("86"))).get("resourceId"))));
	}
}
