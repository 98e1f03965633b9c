/*
 * Exercises the endpoints that mount child devices under gateways, list, look up and delete those
 * links, and build a device's topology. Each test makes its own products and devices through
 * inherited helpers, mounts children with mount, and checks results through list. Rows and
 * expected ids both go through column or sorted, which give one sorted, comma-joined string, so
 * comparisons do not depend on row order. Relation ids are only learned by listing, so a test must
 * call list after mount before it can look up or delete a single link.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.web.util.NestedServletException;

public class TerminalRelationApiTest extends ApiTestBase {

	private static final String URL = "/dmp/terminal/";

	/**
	 * Returns only the new device's resource id, under a product built with the GATEWAY option;
	 * product is called again on each use.
	 */
	private Long gateway() throws Exception {
		return device(product(MQTT, GATEWAY, TEXT, AUTH_SECRET, PUBLISHED));
	}

	/**
	 * Children go as one comma-separated string of ids. The whole answer is returned so callers
	 * can read both success and message.
	 */
	private JSONObject mount(Long parent, String children) throws Exception {
		JSONObject body = new JSONObject();
		body.put("resourceId", parent);
		body.put("relResourceIds", children);
		return postJson(URL + "saveTerminalRelation", body);
	}

	/**
	 * Filters are read as field, value pairs, so an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key. For example, list(1, 10, "resourceId", gw)
	 * asks for page 1, ten rows, under one gateway.
	 */
	private JSONObject list(int page, int size, Object... filters) throws Exception {
		JSONObject params = new JSONObject();
		for (int i = 0; i < filters.length; i += 2) {
			params.put((String) filters[i], filters[i + 1]);
		}
		return postJson(URL + "findTerminalRelationListForPage", paged(page, size, params));
	}

	/** The given field of every row of a relation list answer, "" when the answer is empty. */
	private static String column(JSONObject answer, String field) {
		// Tests expect a null answer where no relation matches, so a null answer yields an empty
		// string here instead of failing on getJSONArray.
		if (answer == null) {
			return "";
		}
		List<String> values = new ArrayList<>();
		for (Object row : answer.getJSONArray("data")) {
			values.add(((JSONObject) row).getString(field));
		}
		// The sort is on strings, so "10" comes before "9". That is why expected ids must pass
		// through sorted rather than be written out by hand.
		java.util.Collections.sort(values);
		return String.join(",", values);
	}

	/**
	 * Uses the same string sort as column so the two strings can be compared; sorted(12L, 9L)
	 * gives "12,9".
	 */
	private static String sorted(Long... ids) {
		List<String> values = new ArrayList<>();
		for (Long id : ids) {
			values.add(String.valueOf(id));
		}
		java.util.Collections.sort(values);
		return String.join(",", values);
	}

	@Test
	public void mountDevicesUnderGateway() throws Exception {
		ResourceSpec spec = product();
		Long gw = gateway(), c1 = device(spec), c2 = device(spec);
		// The doubled comma leaves an empty entry between the two ids, and a total of 2 shows that
		// it adds no third relation.
		assertEquals(true, mount(gw, c1 + ",," + c2).getBoolean("success"));
		JSONObject rows = list(1, 10, "resourceId", gw);
		assertEquals(2L, (long) rows.getLong("total"));
		assertEquals(sorted(c1, c2), column(rows, "relResourceId"));
	}

	@Test
	public void relationDetails() throws Exception {
		ResourceSpec gwSpec = product(MQTT, GATEWAY, TEXT, AUTH_SECRET, PUBLISHED), spec = product();
		// Passing a JSONObject returns the full created record, which supplies the names the
		// detail answer must echo.
		JSONObject gw = device(gwSpec, new JSONObject()), child = device(spec, new JSONObject());
		mount(gw.getLong("resourceId"), child.getString("resourceId"));
		// The single row under the gateway supplies the relation id; mount's answer is not read
		// for it.
		Long relId = list(1, 10, "resourceId", gw.getLong("resourceId")).getJSONArray("data").getJSONObject(0)
				.getLong("terminalRelId");
		JSONObject body = new JSONObject();
		body.put("terminalRelId", relId);
		JSONObject data = postJson(URL + "findTerminalRelationById", body).getJSONObject("data");
		assertEquals(relId, data.getLong("terminalRelId"));
		// The detail joins both ends: resourceName and resourceSpecName describe the gateway, and
		// the rel-prefixed fields describe the child.
		assertEquals(gw.getString("resourceName"), data.getString("resourceName"));
		assertEquals(gwSpec.getSpecName(), data.getString("resourceSpecName"));
		assertEquals(child.getLong("resourceId"), data.getLong("relResourceId"));
		assertEquals(child.getString("resourceName"), data.getString("relResourceName"));
		assertEquals(spec.getSpecId(), data.getLong("relResourceSpecId"));
		assertEquals(spec.getSpecName(), data.getString("relResourceSpecName"));
		// An unknown relation id gives an answer whose data is null rather than an error.
		body.put("terminalRelId", -1L);
		assertNull(postJson(URL + "findTerminalRelationById", body).get("data"));
	}

	@Test
	public void removeRelationsByIds() throws Exception {
		ResourceSpec spec = product();
		Long gw = gateway(), c1 = device(spec), c2 = device(spec), c3 = device(spec);
		mount(gw, c1 + "," + c2 + "," + c3);
		JSONArray rows = list(1, 10, "resourceId", gw).getJSONArray("data");
		StringBuilder ids = new StringBuilder();
		Long kept = null;
		// c3's relation id is set aside; the others are joined with doubled commas, such as
		// "41,,42,,", so the delete must skip empty entries and a trailing separator.
		for (Object row : rows) {
			JSONObject r = (JSONObject) row;
			if (r.getLong("relResourceId").equals(c3)) {
				kept = r.getLong("terminalRelId");
			} else {
				ids.append(r.getLong("terminalRelId")).append(",,");
			}
		}
		JSONObject body = new JSONObject();
		body.put("terminalRelIds", ids.toString());
		assertEquals(true, postJson(URL + "deleteTerminalRelation", body).getBoolean("success"));
		JSONObject left = list(1, 10, "resourceId", gw);
		// Only the relation set aside must remain.
		assertEquals(String.valueOf(kept), column(left, "terminalRelId"));
	}

	@Test
	public void removeGatewayChildren() throws Exception {
		ResourceSpec spec = product();
		Long gw = gateway(), other = gateway(), c1 = device(spec), c2 = device(spec), c3 = device(spec);
		mount(gw, c1 + "," + c2);
		// A second gateway with its own child shows that deleting by resource id touches only the
		// named gateway's links.
		mount(other, String.valueOf(c3));
		JSONObject body = new JSONObject();
		body.put("resourceId", gw);
		assertEquals(true, postJson(URL + "deleteTerminalRelationByResourceId", body).getBoolean("success"));
		// The list answer is null because no rows remain under gw.
		assertNull(list(1, 10, "resourceId", gw));
		assertEquals(String.valueOf(c3), column(list(1, 10, "resourceId", other), "relResourceId"));
	}

	@Test
	public void relationListPaged() throws Exception {
		ResourceSpec spec = product();
		Long gw = gateway(), c1 = device(spec), c2 = device(spec), c3 = device(spec);
		mount(gw, c1 + "," + c2 + "," + c3);
		// Page 2 of size 2 over three rows holds 3 - 2 = 1 row, while total still counts all 3.
		JSONObject page2 = list(2, 2, "resourceId", gw);
		assertEquals(3L, (long) page2.getLong("total"));
		assertEquals(1, page2.getJSONArray("data").size());
		JSONObject all = list(1, 10, "resourceId", gw);
		assertEquals(3, all.getJSONArray("data").size());
		// All three children share one product, so the same type label repeats once per row.
		assertEquals("直连设备,直连设备,直连设备", column(all, "relResSpecTypeDisplay"));
		assertEquals(sorted(c1, c2, c3), column(all, "relResourceId"));
	}

	@Test
	public void relationListFilters() throws Exception {
		ResourceSpec a = product(), b = product();
		Long gw = gateway(), c2 = device(a), c3 = device(b);
		JSONObject c1 = device(a, new JSONObject());
		mount(gw, c1.getString("resourceId") + "," + c2 + "," + c3);
		// Filters combine: b's spec id narrows gw's three children down to c3.
		assertEquals(String.valueOf(c3), column(list(1, 10, "resourceId", gw, "relResourceSpecId", b.getSpecId()),
				"relResourceId"));
		// A fragment of a's name from its third character on still matches both of a's devices, so
		// the spec name filter is not exact.
		assertEquals(sorted(c1.getLong("resourceId"), c2), column(list(1, 10, "resourceId", gw,
				"relResourceSpecName", a.getSpecName().substring(2)), "relResourceId"));
		// With no gateway filter, the child's name alone finds its one relation.
		assertEquals(c1.getString("resourceId"),
				column(list(1, 10, "relResourceName", c1.getString("resourceName")), "relResourceId"));
		assertEquals(String.valueOf(c2), column(list(1, 10, "resourceId", gw, "relResourceId", c2), "relResourceId"));
		// Filtering by child answers which gateway holds it.
		assertEquals(String.valueOf(gw), column(list(1, 10, "relResourceId", c2), "resourceId"));
	}

	@Test
	public void onlyGatewaysTakeChildren() throws Exception {
		ResourceSpec spec = product();
		Long direct = device(spec), child = device(spec);
		// A device whose product lacks the gateway option is refused with a message, and nothing
		// is stored, so listing under it gives null.
		JSONObject answer = mount(direct, String.valueOf(child));
		assertEquals(false, answer.getBoolean("success"));
		assertEquals("该设备非网关类设备，不能挂载子设备！", answer.getString("message"));
		assertNull(list(1, 10, "resourceId", direct));
	}

	@Test
	public void topologyAroundDevice() throws Exception {
		ResourceSpec spec = product();
		JSONObject top = device(product(MQTT, GATEWAY, TEXT, AUTH_SECRET, PUBLISHED), new JSONObject());
		Long gw = top.getLong("resourceId"), sub = gateway(), c1 = device(spec), c2 = device(spec);
		// Builds a two-level tree: gw holds sub and c1, and sub holds c2.
		mount(gw, sub + "," + c1);
		mount(sub, String.valueOf(c2));
		JSONObject state = new JSONObject();
		state.put("resourceId", c1);
		// Only c1 gets this state code, which the topology below reports as 0; devices left
		// unchanged report 1.
		state.put("resourceState", 701008001L);
		postJson(URL + "updateTerminalResourceState", state);

		// Although the walk starts from c2, the deepest device, the answer spans the whole tree
		// from gw, so it climbs to the root and then covers every descendant.
		JSONObject nodes = getUrl(URL + "getDeviceTopologicalRelation?deviceId=" + c2).getJSONObject("data")
				.getJSONObject("nodesData");
		JSONObject vertices = nodes.getJSONObject("vertices");
		JSONArray server = vertices.getJSONArray("server"), element = vertices.getJSONArray("element");
		// Gateways appear under server and plain devices under element, with the root gateway
		// first.
		assertEquals(2, server.size());
		assertEquals(gw, server.getJSONObject(0).getLong("id"));
		assertEquals(top.getString("resourceName"), server.getJSONObject(0).getString("name"));
		assertEquals("网关", server.getJSONObject(0).getString("type"));
		assertEquals(sub, server.getJSONObject(1).getLong("id"));
		assertEquals(2, element.size());
		for (Object node : element) {
			JSONObject n = (JSONObject) node;
			assertEquals(n.getLong("id").equals(c1) ? 0L : 1L, (long) n.getLong("state"));
		}
		JSONArray edges = nodes.getJSONArray("edges");
		assertEquals(2, edges.size());
		// The sub-gateway's edge is added first, as its walk ends before its parent's.
		assertEquals(String.valueOf(sub), edges.getJSONObject(0).getString("from"));
		// to and states are JSON array strings in matching order, so each state belongs to the
		// child at the same position.
		assertEquals("[\"" + c2 + "\"]", edges.getJSONObject(0).getString("to"));
		assertEquals("[\"1\"]", edges.getJSONObject(0).getString("states"));
		JSONObject fromTop = edges.getJSONObject(1);
		assertEquals(String.valueOf(gw), fromTop.getString("from"));
		// The root's edge lists its children in mount order, sub then c1, with states 1 and 0.
		assertEquals("[\"" + sub + "\",\"" + c1 + "\"]", fromTop.getString("to"));
		assertEquals("[\"1\",\"0\"]", fromTop.getString("states"));
	}

	@Test
	public void deviceMountedUnderTwoGateways() throws Exception {
		Long g1 = gateway(), g2 = gateway(), child = device(product());
		mount(g1, String.valueOf(child));
		JSONObject single = new JSONObject();
		single.put("resourceId", g2);
		single.put("relResourceId", child);
		// A single relResourceId, instead of the comma list, is also accepted, and it gives the
		// child a second parent.
		assertEquals(true, postJson(URL + "saveTerminalRelation", single).getBoolean("success"));
		assertEquals(sorted(g1, g2), column(list(1, 10, "relResourceId", child), "resourceId"));
		JSONObject nodes = getUrl(URL + "getDeviceTopologicalRelation?deviceId=" + child).getJSONObject("data")
				.getJSONObject("nodesData");
		// A child with two parents yields both gateways as servers and one edge from each.
		assertEquals(2, nodes.getJSONObject("vertices").getJSONArray("server").size());
		assertEquals(1, nodes.getJSONObject("vertices").getJSONArray("element").size());
		assertEquals(2, nodes.getJSONArray("edges").size());
		// a loop in the parent links: the device met again on its way up stands as the root
		Long a = gateway(), b = gateway();
		mount(a, String.valueOf(b));
		mount(b, String.valueOf(a));
		nodes = getUrl(URL + "getDeviceTopologicalRelation?deviceId=" + a).getJSONObject("data").getJSONObject("nodesData");
		assertEquals(2, nodes.getJSONObject("vertices").getJSONArray("server").size());
		// The walk still ends despite the loop, giving two servers and two edges.
		assertEquals(2, nodes.getJSONArray("edges").size());
		// The servlet layer wraps the error thrown for an unknown device in
		// NestedServletException, whose cause carries the message.
		try {
			getUrl(URL + "getDeviceTopologicalRelation?deviceId=-1");
			fail();
		} catch (NestedServletException e) {
			assertEquals("设备不存在", e.getCause().getMessage());
		}
	}
}
