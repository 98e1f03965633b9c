/*
 * Covers the device endpoints under /dmp/terminal: issuing ids and secrets, adding, duplicate-name
 * checks, lists and criteria queries, details, updates, deletion, disabling, functions, id
 * sequences and deleting an application type. Tests create their own products and devices, call
 * the endpoint over HTTP, and check the outcome in the JSON answer or directly through the
 * repositories and Redis. mgmtState and resourceState are compared as the numeric codes stored on
 * the Terminal, while lists are checked for the display labels of the same states.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecRepository;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.software.repository.IotApplicationTypeRepository;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.repository.TerminalRelationRepository;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

public class TerminalApiTest extends ApiTestBase {

	/**
	 * Path prefix joined to the short endpoint names used in these tests.
	 */
	static final String T = "/dmp/terminal/";

	@Autowired
	TerminalRepository terminals;
	@Autowired
	TerminalRelationRepository relations;
	@Autowired
	CharacteristicSpecRepository chaSpecs;
	@Autowired
	IotApplicationTypeRepository appTypes;
	@Autowired
	StringRedisTemplate redis;

	/**
	 * Posts to an endpoint under T and fails the test unless success is true, using the whole
	 * answer as the failure message. Returns the answer so callers can check its data.
	 */
	private JSONObject ok(String url, Object body) throws Exception {
		JSONObject answer = postJson(T + url, body);
		assertTrue(answer.toJSONString(), answer.getBooleanValue("success"));
		return answer;
	}

	/**
	 * Builds the expected id set, so comparisons ignore the order in which the endpoint lists
	 * devices.
	 */
	static Set<Long> ids(Long... ids) {
		return new HashSet<>(Arrays.asList(ids));
	}

	/**
	 * Reads resourceId from each element of the answer's data array.
	 */
	static Set<Long> ids(JSONObject answer) {
		Set<Long> ids = new HashSet<>();
		answer.getJSONArray("data").forEach(o -> ids.add(((JSONObject) o).getLong("resourceId")));
		return ids;
	}

	@Test
	public void newIdAndSecret() throws Exception {
		// Two calls must issue different ids, and the secret must be exactly 32 lowercase hex
		// characters.
		JSONObject a = ok("findResourceSecret", "").getJSONObject("data");
		JSONObject b = ok("findResourceSecret", "").getJSONObject("data");
		assertTrue(a.getString("resourceSecret").matches("[0-9a-f]{32}"));
		assertNotEquals(a.getLong("resourceId"), b.getLong("resourceId"));
	}

	@Test
	public void addDevice() throws Exception {
		ResourceSpec spec = product();
		JSONObject d = device(spec, json("imei", unique("86")));
		Terminal t = terminals.findOne(d.getLong("resourceId"));
		assertEquals(d.getString("resourceName"), t.getResourceName());
		assertEquals(d.getString("imei"), t.getImei());
		// A freshly added device stores mgmtState 701005001 and resourceState 701008002; lists
		// show these states as 注册 and 离线.
		assertEquals(701005001L, (long) t.getMgmtState());
		assertEquals(701008002L, (long) t.getResourceState());
		assertEquals("1", t.getDataStatus());
	}

	@Test
	public void quickAddBySerialNumber() throws Exception {
		ResourceSpec spec = product();
		String sn = unique("SN");
		// The parameters travel in the query string with an empty body. The device is named after
		// its serial number and gets a 32-character secret.
		ok("addDevice?terminalSN=" + sn + "&specId=" + spec.getSpecId(), "");
		List<Terminal> added = terminals.findBySpecIdAndTerminalSN(spec.getSpecId(), sn);
		assertEquals(1, added.size());
		assertEquals(sn, added.get(0).getResourceName());
		assertEquals(32, added.get(0).getResourceSecret().length());
	}

	@Test
	public void nameTaken() throws Exception {
		ResourceSpec spec = product();
		JSONObject d = device(spec, new JSONObject());
		JSONObject check = json("specId", spec.getSpecId(), "customerId", 114L, "resourceName", d.get("resourceName"));
		// The same name under the same product is reported as a duplicate.
		assertEquals("设备名称重复！", postJson(T + "checkResourceName", check).getString("message"));
		// Sending the device's own id excludes it from the check, so keeping its current name
		// passes. A fresh name without an id passes too.
		check.put("resourceId", d.get("resourceId"));
		ok("checkResourceName", check);
		check.put("resourceName", unique("设备"));
		check.remove("resourceId");
		ok("checkResourceName", check);
	}

	@Test
	public void deviceList() throws Exception {
		ResourceSpec spec = product();
		Long a = device(spec), b = device(spec);
		// Both list endpoints must return the same two devices, with the product name and the
		// state labels filled in.
		for (String url : new String[] { "findTerminal", "findTerminalTemp" }) {
			JSONObject answer = ok(url, paged(1, 10, json("specId", spec.getSpecId())));
			assertEquals(2, answer.getIntValue("total"));
			// Only fields that both devices share are read from the first element, so the order of
			// the list does not matter.
			JSONObject first = answer.getJSONArray("data").getJSONObject(0);
			assertEquals(ids(a, b), ids(answer));
			assertEquals(spec.getSpecName(), first.getString("specName"));
			assertEquals("注册", first.getString("mgmtStateDisplay"));
			assertEquals("离线", first.getString("resourceStateDisplay"));
		}
	}

	@Test
	public void notUnderAGateway() throws Exception {
		ResourceSpec spec = product();
		Long gateway = device(spec), mounted = device(spec), free = device(spec);
		// The gateway gets mounted as a child. Listing candidates for the gateway must leave out
		// the gateway itself and the mounted device, so of three devices only free remains.
		TerminalRelation rel = new TerminalRelation();
		rel.setResourceId(gateway);
		rel.setRelResourceId(mounted);
		relations.save(rel);
		JSONObject answer = ok("findNoGatewayTerminalList", paged(1, 10, json("resourceId", gateway, "specId", spec.getSpecId())));
		assertEquals(1, answer.getIntValue("total"));
		assertEquals(free, answer.getJSONArray("data").getJSONObject(0).getLong("resourceId"));
	}

	@Test
	public void devicesByCriteria() throws Exception {
		ResourceSpec spec = product();
		Long a = device(spec);
		JSONObject b = device(spec, new JSONObject());
		JSONObject page = ok("findTerminalDetailsList", paged(1, 10, json("specId", spec.getSpecId())));
		assertEquals(2, page.getIntValue("total"));
		assertEquals(ids(a, b.getLong("resourceId")), ids(page));
		// Both devices belong to the same product, so either element carries its protocol code.
		assertEquals("MQTT", page.getJSONArray("data").getJSONObject(1).getString("physicalProtocolCode"));
		// without a product filter each device still gets its product's protocol
		JSONObject any = ok("findTerminalDetailsList", paged(1, 10, json("resourceIdOrNa", b.get("resourceName"))));
		assertEquals("MQTT", any.getJSONArray("data").getJSONObject(0).getString("physicalProtocolCode"));
		// The unpaged query with both product and name filters matches only b, and total is still
		// reported.
		JSONObject all = ok("findTerminalNotPage", json("specId", spec.getSpecId(), "resourceIdOrNa", b.get("resourceName")));
		assertEquals(1, all.getIntValue("total"));
		assertEquals(b.getLong("resourceId"), all.getJSONArray("data").getJSONObject(0).getLong("resourceId"));
	}

	@Test
	public void devicesByImei() throws Exception {
		ResourceSpec spec = product();
		// two characteristics: the device is still listed once
		JSONArray chas = new JSONArray();
		chas.add(json("chaSpecValId", 701008001L));
		chas.add(json("chaSpecValId", 701008002L));
		JSONObject d = device(spec, json("imei", unique("86"), "terminalChaList", chas));
		device(spec, json("imei", unique("86")));
		// The search by the first device's imei must return it once: data size and total are both
		// 1 despite its two characteristic rows.
		JSONObject answer = ok("findTerminalByTerminalCha", paged(1, 10, json("imei", d.get("imei"))));
		JSONArray data = answer.getJSONArray("data");
		assertEquals(1, data.size());
		assertEquals(d.getLong("resourceId"), data.getJSONObject(0).getLong("resourceId"));
		assertEquals(1, answer.getIntValue("total"));
	}

	@Test
	public void deviceDetails() throws Exception {
		CharacteristicSpec cha = new CharacteristicSpec();
		cha.setCharSpecName(unique("温度"));
		cha.setUnitName("℃");
		cha = chaSpecs.save(cha);
		ResourceSpec spec = product();
		JSONArray chas = new JSONArray();
		// The characteristic row links the spec and a value id. Details must then show the spec's
		// name, its unit and the value's label 在线.
		chas.add(json("chaSpecId", cha.getCharSpecId(), "chaSpecValId", 701008001L));
		JSONObject d = device(spec, json("terminalChaList", chas, "positionInfo", json("longitude", "116.4", "latitude", "39.9")));
		// All three detail endpoints, with their names spelled as they stand, must give the same
		// view of the device.
		for (String url : new String[] { "findTerminalByResoureId", "findTerminalDetailsByResoureId",
				"findBindingCardAndTerminalByResourceId" }) {
			JSONObject data = ok(url, json("resourceId", d.get("resourceId"))).getJSONObject("data");
			assertEquals(d.getString("terminalSN"), data.getString("terminalSN"));
			assertEquals(spec.getSpecName(), data.getString("specName"));
			assertEquals(spec.getProductKey(), data.getString("productKey"));
			assertEquals("注册", data.getString("mgmtStateDisplay"));
			// The positionInfo given at creation comes back as a nested object.
			assertEquals("116.4", data.getJSONObject("positionInfo").getString("longitude"));
			JSONObject c = data.getJSONArray("terminalChaList").getJSONObject(0);
			assertEquals(cha.getCharSpecName(), c.getString("chaSpecName"));
			assertEquals("℃", c.getString("unitName"));
			assertEquals("在线", c.getString("displayValue"));
		}
	}

	@Test
	public void changeDevice() throws Exception {
		ResourceSpec spec = product();
		JSONObject d = device(spec, new JSONObject());
		// The JSON answered at creation is reused as the update body, so every field not changed
		// here is sent back as it was.
		d.put("resourceName", unique("新名"));
		d.put("terminalSN", unique("SN"));
		d.put("remarks", "moved");
		ok("updateTerminal", d);
		Terminal t = terminals.findOne(d.getLong("resourceId"));
		assertEquals(d.getString("resourceName"), t.getResourceName());
		assertEquals(d.getString("terminalSN"), t.getTerminalSN());
		assertEquals("moved", t.getRemarks());
	}

	@Test
	public void deleteDevice() throws Exception {
		ResourceSpec spec = product();
		Long id = device(spec);
		// Setting resourceState to 701008001 first means the delete has an online device to
		// subtract from the counters. The answer to this call is not checked.
		postJson(T + "updateTerminalResourceState", json("resourceId", id).fluentPut("resourceState", 701008001L));
		String total = redis.opsForValue().get("totalOnlineKey");
		// A missing totalOnlineKey counts as 0.
		long before = total == null ? 0 : Long.parseLong(total);
		ok("deleteTerminal", json("resourceId", id));
		assertNull(terminals.findOne(id));
		// The delete lowers the total online count by one, and the product's own key is expected
		// to read "-1" afterwards.
		assertEquals(before - 1, Long.parseLong(redis.opsForValue().get("totalOnlineKey")));
		assertEquals("-1", redis.opsForValue().get("productOnlineTerminalKey" + spec.getSpecId()));
	}

	@Test
	public void deleteBySerialNumber() throws Exception {
		String sn = unique("SN");
		// Two devices under different products share one serial number. Deleting by that serial
		// removes both and leaves the third device.
		Long a = device(product(), json("terminalSN", sn)).getLong("resourceId");
		Long b = device(product(), json("terminalSN", sn)).getLong("resourceId");
		Long other = device(product());
		ok("deleteTerminalByTerminalSN", json("terminalSN", sn));
		assertNull(terminals.findOne(a));
		assertNull(terminals.findOne(b));
		assertTrue(terminals.exists(other));
	}

	@Test
	public void disableDevices() throws Exception {
		ResourceSpec spec = product();
		Long a = device(spec), b = device(spec), c = device(spec);
		// resourceIds is a comma-separated string. Only the listed devices move to 701005003, and
		// c keeps the initial 701005001.
		ok("disabledTerminal", json("resourceIds", a + "," + b));
		assertEquals(701005003L, (long) terminals.findOne(a).getMgmtState());
		assertEquals(701005003L, (long) terminals.findOne(b).getMgmtState());
		assertEquals(701005001L, (long) terminals.findOne(c).getMgmtState());
	}

	@Test
	public void deviceFunctions() throws Exception {
		Long id = device(product());
		// The endpoint name is used as spelled. The saved function is then listed exactly once for
		// the device.
		ok("saveTermianlFunction", json("resourceId", id, "functionSpecId", 77L, "dataStatus", "1"));
		JSONArray data = ok("findFunctionByResourceId", json("resourceId", id)).getJSONArray("data");
		assertEquals(1, data.size());
		assertEquals(77L, data.getJSONObject(0).getLongValue("functionSpecId"));
	}

	@Test
	public void idSequence() throws Exception {
		// The value from getSeq must not exceed RESOURCE_ID_SEQ read afterwards. setSql then sets
		// a fresh key to 500, and reading it gives "500".
		long seq = getUrl(T + "getSeq").getLongValue("data");
		assertTrue(getUrl(T + "getSeqByKey?key=RESOURCE_ID_SEQ").getLongValue("data") >= seq);
		String key = unique("SEQ_TEST_");
		ok("setSql?key=" + key + "&seq=500", "");
		assertEquals("500", getUrl(T + "getSeqByKey?key=" + key).getString("data"));
	}

	@Test
	public void deleteApplicationType() throws Exception {
		// The type is created through the repository, deleted through the API, and must then be
		// gone from the repository.
		IotApplicationType type = new IotApplicationType();
		type.setName(unique("type"));
		Long id = appTypes.save(type).getId();
		ok("deleteIotApplicationType", json("id", id));
		assertFalse(appTypes.exists(id));
	}
}
