/*
 * Tests the group endpoints under /dmp/group/ through small helpers: creating a group returns its
 * id, and groups and their device members are read back by id or as pages. The tests cover the
 * parent name shown for a child group, edits that change only the remarks, newest-first paging of
 * child groups, paging and name filtering of group members, and removing a member. They also cover
 * a group delete that leaves its children and memberships in place, and the validation message of
 * each endpoint. Every name comes from unique, so rows from other tests never match a filter.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.ai.bss.resource.spec.model.ResourceSpec;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class GroupApiTest extends ApiTestBase {

	private static final String G = "/dmp/group/";

	/**
	 * Remarks are set to "r-" plus the name so the tests can check them. A null upGroupId creates
	 * a top-level group.
	 */
	private Long group(String name, Long upGroupId) throws Exception {
		return postJson(G + "createGroup", json("groupName", name, "upGroupId", upGroupId, "remarks", "r-" + name)).getLong("data");
	}

	private JSONObject info(Long groupId) throws Exception {
		return getUrl(G + "findGroupInfoById?groupId=" + groupId).getJSONObject("data");
	}

	private JSONObject members(Long groupId, int pageNumber, int pageSize, String terminalName) throws Exception {
		return postJson(G + "findTerminalGroupRelations", paged(pageNumber, pageSize, json("groupId", groupId, "terminalName", terminalName)));
	}

	/**
	 * Every value is followed by a comma, including the last, so the expected strings end in ",".
	 * For example, rows named a and b give "a,b,", and no rows give "".
	 */
	private static String joined(JSONArray rows, String key) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			s.append(rows.getJSONObject(i).getString(key)).append(',');
		}
		return s.toString();
	}

	@Test
	public void createdGroupShowsItsParentName() throws Exception {
		String parentName = unique("分组"), childName = unique("分组");
		Long parent = group(parentName, null);
		Long child = group(childName, parent);
		JSONObject found = info(child);
		assertEquals(childName, found.getString("groupName"));
		assertEquals("r-" + childName, found.getString("remarks"));
		assertEquals(parent, found.getLong("upGroupId"));
		assertEquals(parentName, found.getString("upGroupName"));
		// A top-level group has no parent, so no upGroupName is returned for it.
		assertNull(info(parent).get("upGroupName"));
	}

	@Test
	public void modifyChangesOnlyTheRemarks() throws Exception {
		String name = unique("分组");
		Long id = group(name, null);
		// modifyGroup returns the updated group in data, so the new remarks can be checked without
		// reading the group again.
		assertEquals("新备注", postJson(G + "modifyGroup", json("groupId", id, "remarks", "新备注")).getJSONObject("data").getString("remarks"));
		assertEquals("新备注", info(id).getString("remarks"));
		// The name stays as it was. Sending groupName to modifyGroup is refused, as
		// groupValidationMessages shows.
		assertEquals(name, info(id).getString("groupName"));
	}

	@Test
	public void childGroupsArePagedNewestFirst() throws Exception {
		Long parent = group(unique("分组"), null);
		String a = unique("子"), b = unique("子"), c = unique("子");
		group(a, parent);
		group(b, parent);
		group(c, parent);
		// Three children are read in pages of two. Page 1 holds c then b (newest first), and page
		// 2 holds only a. total counts all three, not just one page.
		JSONObject first = postJson(G + "findGroupsByUpGroupId", paged(1, 2, json("upGroupId", parent)));
		assertEquals(3L, first.getLongValue("total"));
		assertEquals(c + "," + b + ",", joined(first.getJSONArray("data"), "groupName"));
		assertEquals(a + ",", joined(postJson(G + "findGroupsByUpGroupId", paged(2, 2, json("upGroupId", parent))).getJSONArray("data"), "groupName"));
		// Adding groupName narrows the children to the one with that exact unique name, and total
		// drops to 1.
		JSONObject named = postJson(G + "findGroupsByUpGroupId", paged(1, 10, json("upGroupId", parent, "groupName", b)));
		assertEquals(1L, named.getLongValue("total"));
		assertEquals(b + ",", joined(named.getJSONArray("data"), "groupName"));
	}

	@Test
	public void devicesPutIntoAGroupArePaged() throws Exception {
		ResourceSpec spec = product();
		Long group = group(unique("分组"), null);
		JSONObject one = device(spec, json("resourceName", unique("甲设备")));
		Long two = device(spec), three = device(spec);
		// terminalIds is one comma-separated string of device ids.
		postJson(G + "addTerminalGroupRela", json("groupId", group, "terminalIds", one.getLong("resourceId") + "," + two + "," + three));
		// rows added in one second tie on CREATE_DATE, so only the pages' union is certain
		JSONObject page = members(group, 1, 2, null);
		assertEquals(3L, page.getLongValue("total"));
		JSONArray rows = page.getJSONArray("data");
		assertEquals(2, rows.size());
		rows.addAll(members(group, 2, 2, null).getJSONArray("data"));
		assertEquals(new TreeSet<>(Arrays.asList(one.getString("resourceId"), "" + two, "" + three)), new TreeSet<>(Arrays.asList(joined(rows, "resourceId").split(","))));
		// The name is "甲设备" followed by digits, so its first five characters are that prefix plus
		// two digits. Only this member of the group starts with "甲设备"; the other two have names
		// from device, which start with "设备".
		JSONObject named = members(group, 1, 10, one.getString("resourceName").substring(0, 5));
		assertEquals(1L, named.getLongValue("total"));
		JSONObject row = named.getJSONArray("data").getJSONObject(0);
		assertEquals(one.getString("resourceName"), row.getString("resourceName"));
		assertEquals(spec.getSpecName(), row.getString("specName"));
		// a device already in the group is not refused: it is listed twice
		postJson(G + "addTerminalGroupRela", json("groupId", group, "terminalIds", String.valueOf(two)));
		// The duplicate row raises total from 3 to 4.
		assertEquals(4L, members(group, 1, 10, null).getLongValue("total"));
	}

	@Test
	public void deviceIsTakenOutOfAGroup() throws Exception {
		ResourceSpec spec = product();
		Long group = group(unique("分组"), null);
		Long stays = device(spec), leaves = device(spec);
		postJson(G + "addTerminalGroupRela", json("groupId", group, "terminalIds", stays + "," + leaves));
		JSONArray rows = members(group, 1, 10, null).getJSONArray("data");
		// Member order is not fixed, so the row of the leaving device is picked by its resourceId.
		JSONObject leaving = rows.getJSONObject(leaves.equals(rows.getJSONObject(0).getLong("resourceId")) ? 0 : 1);
		// Removal goes by the relation's terminalGroupId, not by the device id.
		postJson(G + "deleteTerminalGroupRela", json("terminalGroupId", leaving.getLong("terminalGroupId")));
		JSONObject left = members(group, 1, 10, null);
		assertEquals(1L, left.getLongValue("total"));
		assertEquals(stays + ",", joined(left.getJSONArray("data"), "resourceId"));
	}

	@Test
	public void deletingAGroupIsNotRefusedForItsChildrenOrDevices() throws Exception {
		Long parent = group(unique("分组"), null);
		String childName = unique("子");
		Long child = group(childName, parent);
		Long device = device(product());
		postJson(G + "addTerminalGroupRela", json("groupId", parent, "terminalIds", String.valueOf(device)));
		// The delete succeeds even though the group still has a child group and a device.
		assertEquals(true, postJson(G + "deleteGroup", json("groupId", parent)).getBoolean("success"));
		// Once the group is deleted, its info comes back without a groupId.
		assertNull(info(parent).get("groupId"));
		assertEquals(childName, info(child).getString("groupName"));
		// The child still points to the deleted parent id and is still listed under it. So is the
		// device membership on the next line.
		assertEquals(childName + ",", joined(postJson(G + "findGroupsByUpGroupId", paged(1, 10, json("upGroupId", parent))).getJSONArray("data"), "groupName"));
		assertEquals(device + ",", joined(members(parent, 1, 10, null).getJSONArray("data"), "resourceId"));
	}

	@Test
	public void groupValidationMessages() throws Exception {
		String name = unique("分组");
		Long id = group(name, null);
		// Each call ends in a BaseException, and refused returns its message. The paged endpoints
		// below need a group id inside businessParams as well.
		assertEquals("分组名称不能为空", refused(G + "createGroup", json("groupName", "")));
		assertEquals("分组名称已存在", refused(G + "createGroup", json("groupName", name)));
		assertEquals("分组标识不能为空", refused(G + "modifyGroup", json("remarks", "x")));
		assertEquals("分组名称不能修改", refused(G + "modifyGroup", json("groupId", id, "groupName", name)));
		assertEquals("分组标识不能为空", refused(G + "deleteGroup", json()));
		assertEquals("分组标识不能为空", refused(G + "findGroupsByUpGroupId", paged(1, 10, json())));
		assertEquals("分组标识不能为空", refused(G + "addTerminalGroupRela", json("terminalIds", "1")));
		assertEquals("设备标识不能为空", refused(G + "addTerminalGroupRela", json("groupId", id)));
		assertEquals("分组标识不能为空", refused(G + "deleteTerminalGroupRela", json()));
		assertEquals("分组标识不能为空", refused(G + "findTerminalGroupRelations", paged(1, 10, json())));
		// None of the refused calls changed the existing group.
		assertEquals(name, info(id).getString("groupName"));
	}
}
