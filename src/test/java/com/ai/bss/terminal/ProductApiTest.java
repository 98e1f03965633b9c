/*
 * Exercises the product endpoints under /dmp/terminal over HTTP: paged and unpaged listing by name
 * or id, CSV export, details, deletion that is refused while devices exist, and lookup of
 * message-parsing metadata for a topic. Each test builds its own products and devices through the
 * inherited helpers and repositories, calls the endpoint, and compares the JSON answer or the
 * repository with what it stored. Names are built with unique(...), and the exact totals asserted
 * hold only if the name filter matches no rows but the ones the test created.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.abc.metadata.model.AiMetaData;
import com.ai.bss.metadata.repository.AiMetaDataRepository;
import com.ai.bss.resource.spec.model.MessageParsing;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.MessageParsingRepository;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.repository.TerminalMessageSpecRepository;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ProductApiTest extends ApiTestBase {

	@Autowired
	TerminalMessageSpecRepository messageSpecRepository;

	@Autowired
	MessageParsingRepository messageParsingRepository;

	@Autowired
	AiMetaDataRepository aiMetaDataRepository;

	/**
	 * Builds a product from the shared fixture, renames it and saves it. The returned spec is the
	 * saved one, so its id can be used in later filters. Several products in one test can then
	 * share a searchable name prefix.
	 */
	private ResourceSpec named(String name) {
		ResourceSpec spec = product();
		spec.setSpecName(name);
		return resourceSpecRepository.save(spec);
	}

	/**
	 * Collects the specName of each element into a set, so comparisons ignore the order of the
	 * listing. Every element must be a JSONObject, or the cast throws.
	 */
	private static HashSet<String> names(JSONArray products) {
		HashSet<String> names = new HashSet<>();
		for (Object o : products) {
			names.add(((JSONObject) o).getString("specName"));
		}
		return names;
	}

	@Test
	public void productListPaged() throws Exception {
		String name = unique("分页产品");
		ResourceSpec first = named(name + "a");
		named(name + "b");
		named(name + "c");
		// Three products match and the page size is 2, so page 1 holds 2 rows and page 2 holds the
		// remaining 1. The total stays 3 on both pages.
		JSONObject page1 = postJson("/dmp/terminal/findTerminalProductList", paged(1, 2, json("specName", name)));
		JSONObject page2 = postJson("/dmp/terminal/findTerminalProductList", paged(2, 2, json("specName", name)));
		assertEquals(3, page1.getIntValue("total"));
		assertEquals(2, page1.getJSONArray("data").size());
		assertEquals(3, page2.getIntValue("total"));
		assertEquals(1, page2.getJSONArray("data").size());
		assertTrue(page2.getJSONArray("data").getJSONObject(0).getString("specName").startsWith(name));

		// A specId filter alone must narrow the list to exactly the first product.
		JSONObject byId = postJson("/dmp/terminal/findTerminalProductList", paged(1, 10, json("specId", first.getSpecId())));
		assertEquals(1, byId.getIntValue("total"));
		assertEquals(name + "a", byId.getJSONArray("data").getJSONObject(0).getString("specName"));
	}

	@Test
	public void exportProductsOneLinePerMatchingProduct() throws Exception {
		String name = unique("导出产品");
		ResourceSpec withDevices = named(name + "a");
		ResourceSpec empty = named(name + "b");
		// A product under another name must stay out of the export, so only the two named products
		// give rows.
		named(unique("其他产品"));
		device(withDevices);
		device(withDevices);
		// Each data row is read as a map keyed by the listed header columns, which is how the
		// lookups below address them.
		List<Map<String, String>> rows = ImportExportApiTest.csv(mvc, "/dmp/terminal/exportTerminalProductList?specName=" + name,
				"产品ID,产品名称,ProductKey,设备型号,设备数量,创建时间");
		assertEquals(2, rows.size());
		for (Map<String, String> row : rows) {
			// Rows may come in any order, so each row is matched to its product by the ID column.
			// Any ID other than the empty product's is checked against withDevices.
			ResourceSpec spec = row.get("产品ID").equals(String.valueOf(empty.getSpecId())) ? empty : withDevices;
			assertEquals(String.valueOf(spec.getSpecId()), row.get("产品ID"));
			assertEquals(spec.getSpecName(), row.get("产品名称"));
			assertEquals(spec.getProductKey(), row.get("ProductKey"));
			assertEquals(spec.getDeviceModel(), row.get("设备型号"));
			// The two devices added to withDevices give a count of "2"; the product without
			// devices gives "0".
			assertEquals(spec == empty ? "0" : "2", row.get("设备数量"));
			// The creation time must be formatted as yyyy-MM-dd HH:mm:ss. The value itself serves
			// as the failure message.
			assertTrue(row.get("创建时间"), row.get("创建时间").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
	}

	@Test
	public void productDetails() throws Exception {
		ResourceSpec spec = product();
		device(spec);
		JSONObject data = postJson("/dmp/terminal/findTerminalProduct", json("specId", spec.getSpecId())).getJSONObject("data");
		assertEquals(spec.getSpecName(), data.getString("specName"));
		assertEquals(spec.getProductKey(), data.getString("productKey"));
		// The display name comes from the fixture product's protocol, and terminalCount counts the
		// single device created above.
		assertEquals("MQTT", data.getString("physicalProtocolDisplay"));
		assertEquals(1, data.getIntValue("terminalCount"));
	}

	@Test
	public void productListNotPaged() throws Exception {
		String name = unique("全部产品");
		named(name + "a");
		named(name + "b");
		JSONArray data = postJson("/dmp/terminal/findTerminalProductListNotPage", json("specName", name)).getJSONArray("data");
		assertEquals(new HashSet<>(Arrays.asList(name + "a", name + "b")), names(data));
	}

	@Test
	public void productWithDevicesCannotBeDeleted() throws Exception {
		ResourceSpec spec = product();
		Long device = device(spec);
		// The first delete is refused while a device still refers to the product, and the product
		// row must survive it.
		JSONObject refused = postJson("/dmp/terminal/deleteResourceSpec", json("specId", spec.getSpecId()));
		assertEquals("该产品已关联设备，不能删除", refused.getString("message"));
		assertNotNull(resourceSpecRepository.findOne(spec.getSpecId()));

		// Once the only device is deleted through the API, the same delete request succeeds and
		// answers with the removed product.
		assertTrue(postJson("/dmp/terminal/deleteTerminal", json("resourceId", device)).getBooleanValue("success"));
		JSONObject deleted = postJson("/dmp/terminal/deleteResourceSpec", json("specId", spec.getSpecId()));
		assertEquals(spec.getSpecName(), deleted.getJSONObject("data").getString("specName"));
		assertNull(resourceSpecRepository.findOne(spec.getSpecId()));
	}

	@Test
	public void messageParsingMetadataOfATopic() throws Exception {
		// Builds the chain the endpoint follows: product, then a message spec carrying the topic,
		// then a MessageParsing row with a code, then an AiMetaData row under that same code whose
		// content is returned.
		ResourceSpec spec = product();
		Long device = device(spec);
		String topic = unique("/sys/up/");
		TerminalMessageSpec messageSpec = new TerminalMessageSpec();
		messageSpec.setSpecName(unique("上报"));
		messageSpec.setMessageTopic(topic);
		messageSpec.setResourceSpecId(spec.getSpecId());
		messageSpec = messageSpecRepository.save(messageSpec);
		MessageParsing parsing = new MessageParsing();
		parsing.setMessageSpecId(messageSpec.getSpecId());
		parsing.setMessageParsingCode(unique("META"));
		messageParsingRepository.save(parsing);
		AiMetaData metaData = new AiMetaData();
		metaData.setCode(parsing.getMessageParsingCode());
		metaData.setContent("{\"fields\":[\"temp\"]}");
		aiMetaDataRepository.save(metaData);

		// Looks up by productId plus topic.
		JSONObject byProduct = json("topic", topic);
		byProduct.put("productId", spec.getSpecId());
		JSONObject data = postJson("/dmp/terminal/findTerminalMessageParsing", byProduct).getJSONObject("data");
		assertEquals(parsing.getMessageParsingCode(), data.getString("code"));
		assertEquals(metaData.getContent(), data.getString("content"));

		// Looks up by a device's resourceId plus topic. The device leads to the same product and
		// so to the same metadata.
		JSONObject byDevice = json("topic", topic);
		byDevice.put("resourceId", device);
		data = postJson("/dmp/terminal/findTerminalMessageParsing", byDevice).getJSONObject("data");
		assertEquals(parsing.getMessageParsingCode(), data.getString("code"));
		// An unknown topic on the same device gives the refusal text, including its leading space.
		byDevice.put("topic", unique("/none/"));
		assertEquals(" 元数据配置项 不存在", refused("/dmp/terminal/findTerminalMessageParsing", byDevice));
	}
}
