/*
 * Tests the follow-list endpoints. Each test saves CustomerFollow rows straight through the
 * repository, then asks for followed products or devices, narrowed to its own data by a unique
 * product name or product id. It checks that only objects followed under the matching follow type
 * come back. The rows each test saves are deleted after it.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;

import com.ai.bss.customer.model.CustomerFollow;
import com.ai.bss.customer.repository.CustomerFollowRepository;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class FollowApiTest extends ApiTestBase {

	@Autowired
	CustomerFollowRepository follows;

	/**
	 * Collects every follow saved by this test so that unfollow can delete them. JUnit builds a
	 * new instance for each test, so the list holds only the current test's rows.
	 */
	private final List<CustomerFollow> made = new ArrayList<>();

	private void follow(String type, Long objectId) {
		CustomerFollow f = new CustomerFollow();
		f.setFollowObjectType(type);
		f.setFollowObjectId(objectId);
		made.add(follows.save(f));
	}

	@After
	public void unfollow() {
		follows.delete(made);
	}

	@Test
	public void followedProductsOnly() throws Exception {
		ResourceSpec followed = product(), other = product();
		// The product query is expected to list follows of type "1" only. The second product is
		// also followed, but under type "2".
		follow("1", followed.getSpecId());
		follow("2", other.getSpecId());
		JSONObject params = new JSONObject();
		// Filtering by the unique product name keeps follows left by other tests or runs out of
		// the result.
		params.put("specName", followed.getSpecName());
		JSONArray data = postJson("/dmp/terminalFollow/findFollowsProductForPage", paged(1, 10, params)).getJSONArray("data");
		assertEquals(1, data.size());
		assertEquals(followed.getSpecId(), data.getJSONObject(0).getLong("specId"));
		params.put("specName", other.getSpecName());
		// The other product does have a follow row, but it has the wrong type, so the result is
		// empty.
		assertEquals(0, postJson("/dmp/terminalFollow/findFollowsProductForPage", paged(1, 10, params)).getJSONArray("data").size());
	}

	@Test
	public void followedDevicesOnly() throws Exception {
		ResourceSpec spec = product();
		Long followed = device(spec), other = device(spec);
		// For devices the types are reversed: "2" is the follow the device query is expected to
		// list.
		follow("2", followed);
		follow("1", other);
		JSONObject params = new JSONObject();
		params.put("specId", spec.getSpecId());
		JSONArray data = postJson("/dmp/terminalFollow/findFollowsTerminalForPage", paged(1, 10, params)).getJSONArray("data");
		assertEquals(1, data.size());
		assertEquals(followed, data.getJSONObject(0).getLong("resourceId"));
		// Each listed device carries an isFollow flag, which is expected to be 1.
		assertEquals(1, data.getJSONObject(0).getIntValue("isFollow"));
	}
}
