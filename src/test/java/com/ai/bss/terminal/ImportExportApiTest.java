/*
 * Tests importing devices from an uploaded CSV, downloading the import template, and three CSV
 * device exports. The download helper checks for and strips the leading byte-order mark and cuts
 * the text at its last CRLF. csv then splits the file into rows keyed by the title row. Imports
 * are checked through the counts and failed-row list in the import result, and through the devices
 * and positions stored afterwards. Exports are checked row by row against devices made by
 * ApiTestBase.device with known fields and customer ids.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.terminal.model.TerminalPosition;
import com.ai.bss.terminal.repository.TerminalPositionRepository;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

public class ImportExportApiTest extends ApiTestBase {

	/**
	 * This is the title row downloadTemplate returns and the one the import accepts. An upload
	 * with any other header is refused.
	 */
	private static final String TEMPLATE = "设备名称(必填),产品ID(必填),设备序列号(必填),经度,纬度,备注";

	@Autowired
	TerminalPositionRepository positionRepository;

	static String download(MockMvc mvc, String url) throws Exception {
		byte[] body = mvc.perform(get(url)).andReturn().getResponse().getContentAsByteArray();
		// Decoding as UTF-8 turns the byte-order mark into the single character U+FEFF, which
		// substring(1) then drops.
		String text = new String(body, StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith("\uFEFF"));
		// the file ends at its last CRLF; unlike Tomcat, the mock response keeps what the controller
		// writes after the file's stream is closed
		return text.substring(1, text.lastIndexOf("\r\n") + 2);
	}

	/** The CSV's rows, each value keyed by the title above it. */
	static List<Map<String, String>> csv(MockMvc mvc, String url, String title) throws Exception {
		// split drops trailing empty strings, so the CRLF that ends the file adds no empty last
		// row.
		String[] lines = download(mvc, url).split("\r\n");
		assertEquals(title, lines[0]);
		String[] titles = title.split(",");
		List<Map<String, String>> rows = new ArrayList<>();
		for (int i = 1; i < lines.length; i++) {
			// The -1 limit keeps trailing empty fields. Without it, an empty last column would
			// disappear and fail the length check below. Any values beyond the titles are ignored.
			String[] values = lines[i].split(",", -1);
			assertTrue(lines[i], values.length >= titles.length);
			Map<String, String> row = new HashMap<>();
			for (int c = 0; c < titles.length; c++) {
				row.put(titles[c], values[c]);
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The upload is a multipart part named "file", which is the part the import endpoint reads.
	 */
	private JSONObject upload(String content) throws Exception {
		return call(fileUpload("/dmp/terminal/importTerminalInfo")
				.file(new MockMultipartFile("file", "d.csv", "text/csv", content.getBytes(StandardCharsets.UTF_8))));
	}

	private JSONArray findTerminal(String name) throws Exception {
		JSONObject params = new JSONObject();
		params.put("resourceIdOrNa", name);
		return postJson("/dmp/terminal/findTerminal", paged(1, 10, params)).getJSONArray("data");
	}

	@Test
	public void importDevices() throws Exception {
		ResourceSpec spec = product();
		String name = unique("导入设备"), sn = unique("SN");
		// The longitude and latitude columns are left empty, and such a row is still added. This
		// upload starts with a byte-order mark, while the one in the next test has none, so both
		// forms are accepted.
		JSONObject answer = upload("\uFEFF" + TEMPLATE + "\r\n" + name + "," + spec.getSpecId() + "," + sn + ",,,备注一\r\n");
		assertEquals(1, answer.getJSONObject("data").getIntValue("addCount"));
		JSONArray found = findTerminal(name);
		assertEquals(1, found.size());
		assertEquals(spec.getSpecId(), found.getJSONObject(0).getLong("specId"));
		// A newly imported device is shown with lifecycle state 注册.
		assertEquals("注册", found.getJSONObject(0).getString("mgmtStateDisplay"));
	}

	@Test
	public void importReportsEachFailedRowAndAddsTheOthers() throws Exception {
		ResourceSpec spec = product();
		String name = unique("批量");
		String file = download(mvc, "/dmp/terminal/downloadTemplate")
				+ name + "甲," + spec.getSpecId() + "," + unique("SN") + ",116.39,39.91,\r\n"
				+ name + "乙," + spec.getSpecId() + "," + unique("SN") + ",121.47,31.23,备注\r\n"
				+ "," + spec.getSpecId() + "," + unique("SN") + ",1,2,\r\n";
		// Three data rows are read. The third has an empty name, so only two are added.
		JSONObject log = upload(file).getJSONObject("data");
		assertEquals(3, log.getIntValue("readCount"));
		assertEquals(2, log.getIntValue("addCount"));
		JSONArray failed = log.getJSONArray("failedRows");
		assertEquals(1, failed.size());
		// The row number counts the title as row 1: 甲 is row 2, 乙 is row 3, and the nameless row
		// is row 4.
		assertEquals(4, failed.getJSONObject(0).getIntValue("rowNumber"));
		assertEquals("设备名称不能为空", failed.getJSONObject(0).getString("message"));

		Map<String, String> positions = new HashMap<>();
		for (Object o : findTerminal(name)) {
			JSONObject device = (JSONObject) o;
			TerminalPosition position = positionRepository.findByPositionId(device.getLong("positionId"));
			// Positions are compared as "longitude latitude" strings, so the stored numbers must
			// print exactly as they were written in the file.
			positions.put(device.getString("resourceName"), position.getLongitude() + " " + position.getLatitude());
		}
		Map<String, String> expected = new HashMap<>();
		expected.put(name + "甲", "116.39 39.91");
		expected.put(name + "乙", "121.47 31.23");
		assertEquals(expected, positions);

		JSONObject wrong = upload("名称,产品\r\n" + name + "丙," + spec.getSpecId() + "\r\n");
		assertEquals("导入文件格式不正确，请使用设备导入模板", wrong.getString("message"));
		// The refused file added nothing. findTerminal gives null data when nothing matches.
		assertNull(findTerminal(name + "丙"));
	}

	@Test
	public void importTemplate() throws Exception {
		assertEquals(TEMPLATE + "\r\n", download(mvc, "/dmp/terminal/downloadTemplate"));
	}

	@Test
	public void exportLifecycles() throws Exception {
		ResourceSpec spec = product();
		JSONObject device = device(spec, new JSONObject());
		device(spec, json("customerId", 115L));
		// device defaults customerId to 114, and the second device is made under 115. So each
		// single id finds one device, and the two ids together find both.
		String url = "/dmp/terminal/downloadTerminalAllInfo?specId=" + spec.getSpecId() + "&customerIds=";
		String title = "设备ID,设备名称,所属产品,生命周期,设备状态";
		List<Map<String, String>> rows = csv(mvc, url + "114", title);
		assertEquals(1, rows.size());
		assertEquals(1, csv(mvc, url + "115", title).size());
		assertEquals(2, csv(mvc, url + "114,115", title).size());
		Map<String, String> row = rows.get(0);
		assertEquals(device.getString("resourceId"), row.get("设备ID"));
		assertEquals(device.getString("resourceName"), row.get("设备名称"));
		assertEquals(spec.getSpecName(), row.get("所属产品"));
		assertEquals("注册", row.get("生命周期"));
		// No data point has been sent yet, so the device is shown as 离线.
		assertEquals("离线", row.get("设备状态"));
	}

	@Test
	public void exportCardBindingsOnlyOfDevicesWithACard() throws Exception {
		ResourceSpec spec = product();
		// unique("9") gives a numeric customer id that is new to this run, so the export holds
		// only this test's devices.
		String customer = unique("9");
		JSONObject fields = new JSONObject();
		fields.put("customerId", customer);
		fields.put("iccid", unique("8986"));
		fields.put("msisdn", unique("147"));
		fields.put("imsi", unique("460"));
		JSONObject device = device(spec, fields);
		JSONObject noCard = new JSONObject();
		noCard.put("customerId", customer);
		device(spec, noCard);
		List<Map<String, String>> rows = csv(mvc, "/dmp/terminal/downloadBindingCardAndTerminalAllInfo?customerIds=" + customer,
				"EC客户名称,设备ID,设备名称,ICCID,MSISDN,IMSI,创建时间");
		// The device made without ICCID, MSISDN and IMSI is left out of the binding export.
		assertEquals(1, rows.size());
		Map<String, String> row = rows.get(0);
		assertEquals(device.getString("resourceId"), row.get("设备ID"));
		assertEquals(device.getString("resourceName"), row.get("设备名称"));
		assertEquals(fields.getString("iccid"), row.get("ICCID"));
		assertEquals(fields.getString("msisdn"), row.get("MSISDN"));
		assertEquals(fields.getString("imsi"), row.get("IMSI"));
		assertTrue(row.get("创建时间"), row.get("创建时间").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
	}

	@Test
	public void exportDeviceDetails() throws Exception {
		ResourceSpec spec = product();
		JSONObject fields = new JSONObject();
		fields.put("msisdn", unique("148"));
		JSONObject device = device(spec, fields);
		List<Map<String, String>> rows = csv(mvc, "/dmp/terminal/downloadTerminalDetails?customerIds=114&specId=" + spec.getSpecId(),
				"设备ID,设备名称,所属EC客户,MSISDN,所属产品,设备生命周期,设备状态,激活时间");
		assertEquals(1, rows.size());
		Map<String, String> row = rows.get(0);
		assertEquals(device.getString("resourceId"), row.get("设备ID"));
		assertEquals(device.getString("resourceName"), row.get("设备名称"));
		assertEquals(fields.getString("msisdn"), row.get("MSISDN"));
		assertEquals(spec.getSpecName(), row.get("所属产品"));
		assertEquals("注册", row.get("设备生命周期"));
		assertEquals("离线", row.get("设备状态"));
		// The device has never been activated, so the activation time column is empty.
		assertEquals("", row.get("激活时间"));
		// Without customerIds the request ends in an exception, and its cause carries the
		// validation message.
		try {
			mvc.perform(get("/dmp/terminal/downloadTerminalDetails?specId=" + spec.getSpecId()));
			fail("exported without customers");
		} catch (Exception e) {
			assertEquals("customerIdList 请至少填写一个", e.getCause().getMessage());
		}
	}
}
