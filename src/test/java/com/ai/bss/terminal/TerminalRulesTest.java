/*
 * Checks the validation and business rules of the terminal add, update, delete and list endpoints
 * and of application type deletion, mostly through message, which asserts a refusal and returns
 * its text. terminal builds an unsaved device body from a server-issued id and secret, so each
 * case can vary one field. Some tests reach past the API: repositories confirm a row was or was
 * not stored, JdbcTemplate forces a management state, and reflection turns on permission checks in
 * the customer list service, turning them off in a finally block so later tests see the default.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.software.repository.IotApplicationTypeRepository;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.repository.TerminalRelationRepository;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.OpCustomerListService;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

public class TerminalRulesTest extends ApiTestBase {

	static final String T = "/dmp/terminal/";

	@Autowired
	TerminalRepository terminals;
	@Autowired
	TerminalRelationRepository relations;
	@Autowired
	IotApplicationTypeRepository appTypes;
	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	OpCustomerListService opCustomerListService;

	/**
	 * If the call wrongly succeeds, the whole answer becomes the failure text.
	 */
	private String message(String url, Object body) throws Exception {
		JSONObject answer = postJson(T + url, body);
		assertTrue(answer.toJSONString(), !answer.getBooleanValue("success"));
		return answer.getString("message");
	}

	/** A new id and secret for the product with a unique name and serial number, then the given field, value pairs; not added. */
	private JSONObject terminal(ResourceSpec spec, Object... kv) throws Exception {
		// The secret lookup is posted with an empty body, and its data becomes the body to send.
		// It keeps the issued resourceId, so tests can check that a refused add stored nothing
		// under it.
		JSONObject t = postJson(T + "findResourceSecret", "").getJSONObject("data");
		t.put("resourceName", unique("设备"));
		t.put("terminalSN", unique("SN"));
		t.put("specId", spec.getSpecId());
		// Pairs override the defaults, so passing null replaces the serial number with null.
		for (int i = 0; i < kv.length; i += 2) {
			t.put((String) kv[i], kv[i + 1]);
		}
		return t;
	}

	@Test
	public void addAndChangeNeedTheirFields() throws Exception {
		ResourceSpec spec = product();
		// An empty body is refused before any field check.
		assertEquals("参数不得为空!", message("addTerminal", ""));
		// A name of a single space is refused like an empty one.
		assertEquals("设备名称不能为空", message("addTerminal", terminal(spec, "resourceName", " ")));
		assertEquals("设备序列号不能为空", message("addTerminal", terminal(spec, "terminalSN", "")));
		JSONObject d = device(spec, new JSONObject());
		assertEquals("设备ID重复", message("addTerminal", terminal(spec, "resourceId", d.get("resourceId"))));
		// The clone leaves d intact, so removing resourceId from the copy tests update's id check
		// alone.
		JSONObject change = (JSONObject) d.clone();
		change.remove("resourceId");
		assertEquals("设备ID不能为空", message("updateTerminal", change));
		assertEquals("设备名称不能为空", message("updateTerminal", terminal(spec, "resourceId", d.get("resourceId"), "resourceName", "")));
		assertEquals("设备序列号不能为空", message("updateTerminal", terminal(spec, "resourceId", d.get("resourceId"), "terminalSN", null)));
		// An empty object is refused by the id lookup, and the detail lookup reports an unknown id
		// as a missing device.
		assertEquals("参数为空！", message("findTerminalByResoureId", "{}"));
		assertEquals("设备不存在", message("findTerminalDetailsByResoureId", "{\"resourceId\":-1}"));
	}

	@Test
	public void serialNumberUniqueWithinProduct() throws Exception {
		ResourceSpec spec = product();
		JSONObject d = device(spec, new JSONObject());
		JSONObject same = terminal(spec, "terminalSN", d.get("terminalSN"));
		assertEquals("设备序列号重复", message("addTerminal", same));
		// The refused add leaves no row under the issued id.
		assertNull(terminals.findOne(same.getLong("resourceId")));
		// Without specId the body no longer names the first product, so the same serial number is
		// accepted under another product; uniqueness holds only within a product.
		same.remove("specId");
		device(product(), same);
		JSONObject other = device(spec, new JSONObject());
		other.put("terminalSN", d.get("terminalSN"));
		// Update applies the same rule when it takes another device's serial number in the same
		// product.
		assertEquals("设备序列号重复", refused(T + "updateTerminal", other));
	}

	@Test
	public void cardNumbersBindOnce() throws Exception {
		ResourceSpec spec = product();
		JSONObject d = device(spec, new JSONObject().fluentPut("iccid", unique("89"))
				.fluentPut("msisdn", unique("1")).fluentPut("imsi", unique("46")));
		// Each card field alone causes the refusal, and all three share one message; the field
		// name is the assert label, so a failure names it.
		for (String field : new String[] { "iccid", "msisdn", "imsi" }) {
			JSONObject again = terminal(spec, field, d.get(field));
			assertEquals(field, "MSISDN号不能重复绑定", message("addTerminal", again));
			assertNull(terminals.findOne(again.getLong("resourceId")));
		}
	}

	@Test
	public void pagesAndTotals() throws Exception {
		ResourceSpec spec = product();
		String imei = unique("86");
		// Only the first device gets the remembered IMEI, so the IMEI search must match exactly
		// one device.
		for (int i = 0; i < 3; i++) {
			device(spec, new JSONObject().fluentPut("imei", i == 0 ? imei : unique("86")));
		}
		JSONObject params = new JSONObject().fluentPut("specId", spec.getSpecId());
		for (String url : new String[] { "findTerminalDetailsList", "findTerminal" }) {
			// Both list endpoints must split three devices as 2 on page 1 and 1 on page 2, with
			// total 3 on each page.
			JSONObject first = postJson(T + url, paged(1, 2, params)), second = postJson(T + url, paged(2, 2, params));
			assertEquals(url, 3, first.getIntValue("total"));
			assertEquals(url, 2, first.getJSONArray("data").size());
			assertEquals(url, 3, second.getIntValue("total"));
			assertEquals(url, 1, second.getJSONArray("data").size());
		}
		JSONObject byImei = postJson(T + "findTerminalByTerminalCha", paged(1, 2, new JSONObject().fluentPut("imei", imei)));
		assertEquals(1, byImei.getIntValue("total"));
		// A name or id fragment that matches nothing gives total 0 rather than a null answer.
		params.put("resourceIdOrNa", unique("无此设备"));
		assertEquals(0, postJson(T + "findTerminal", paged(1, 2, params)).getIntValue("total"));
	}

	@Test
	public void onlyRegisteredOrDisabledDevicesWithoutChildrenGo() throws Exception {
		ResourceSpec spec = product();
		Long gateway = device(spec), child = device(spec);
		TerminalRelation rel = new TerminalRelation();
		rel.setResourceId(gateway);
		rel.setRelResourceId(child);
		// The relation is saved through the repository, bypassing the API rule that only gateways
		// take children.
		relations.save(rel);
		JSONObject gw = new JSONObject().fluentPut("resourceId", gateway);
		assertEquals("该设备关联了子设备，请先解除子设备关联关系！", message("deleteTerminal", gw));
		// with customer permissions checked, no customer is granted any
		Object permissions = AopTestUtils.getTargetObject(opCustomerListService);
		ReflectionTestUtils.setField(permissions, "enableAuthenticating", true);
		try {
			assertEquals("无权限操作该设备", message("deleteTerminal", new JSONObject().fluentPut("resourceId", child)));
		} finally {
			ReflectionTestUtils.setField(permissions, "enableAuthenticating", false);
		}
		// Deleting the child also removes its relation, leaving the gateway with none.
		assertTrue(postJson(T + "deleteTerminal", new JSONObject().fluentPut("resourceId", child)).getBooleanValue("success"));
		assertTrue(relations.findByResourceId(gateway).isEmpty());
		// Sets the gateway's management state straight in the table, so the state rule, not the
		// children rule, is what refuses the next delete.
		jdbc.update("update res_terminal set MGMT_STATE = 701005002 where RESOURCE_ID = ?", gateway);
		assertEquals("只有注册或停用状态的设备才能删除！", message("deleteTerminal", gw));
		// Disabling puts the gateway into a state the delete accepts.
		postJson(T + "disabledTerminal", new JSONObject().fluentPut("resourceIds", gateway.toString()));
		assertTrue(postJson(T + "deleteTerminal", gw).getBooleanValue("success"));
		assertNull(terminals.findOne(gateway));
		assertEquals("参数为空！", message("deleteTerminal", "{}"));
		// Deleting the same id again reports it missing.
		assertEquals("设备ID不存在", message("deleteTerminal", gw));
	}

	@Test
	public void applicationTypeInUseStays() throws Exception {
		IotApplicationType type = new IotApplicationType();
		type.setName(unique("type"));
		Long id = appTypes.save(type).getId();
		device(product(), new JSONObject().fluentPut("iotAppTypeId", id));
		// A type referenced by a device is refused and stays stored.
		assertEquals("已在至少一台设备安装", refused(T + "deleteIotApplicationType", new JSONObject().fluentPut("id", id)));
		assertTrue(appTypes.exists(id));
		assertEquals("ID 必传", refused(T + "deleteIotApplicationType", "{}"));
	}
}
