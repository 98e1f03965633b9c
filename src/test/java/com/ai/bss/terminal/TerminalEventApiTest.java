/*
 * Tests the event endpoints under /dmp/terminalEvent. Saved events take the device's name, IMEI
 * and product. Uploaded events are found page by page, newest first, by device, by a list of
 * devices, by time range, or as the latest N per device. Data points saved through the data point
 * service are read back here in the same ways. Parsed views turn text events into output-parameter
 * values and hex events into the device's parsed data points. upload builds each event, and parsed
 * flattens a record's parse list into one comparable string.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.bss.resource.spec.model.MessageParsing;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.MessageParsingRepository;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.repository.TerminalEventRepository;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class TerminalEventApiTest extends ApiTestBase {

	private static final String URL = "/dmp/terminalEvent/";

	@Autowired
	TerminalEventRepository terminalEventRepository;

	@Autowired
	MessageParsingRepository messageParsingRepository;

	/**
	 * The hour is not zero-padded; time(10) is "2021-05-01 10:00:00", and the tests use hours 10
	 * to 13 only.
	 */
	private static String time(int hour) {
		return "2021-05-01 " + hour + ":00:00";
	}

	/** An uploaded event: detailInfo {"topic":..,"data":data}, at hour o'clock. Answers its id. */
	private String upload(Long resourceId, TerminalMessageSpec spec, Object data, int hour) throws Exception {
		// detailInfo is sent as a JSON string, not an object. eventTime is epoch milliseconds in
		// the default time zone. The id is read from eventId in the answer.
		return postJson(URL + "saveTerminalEventES", new JSONObject().fluentPut("resourceId", resourceId)
				.fluentPut("eventSpecId", spec.getSpecId()).fluentPut("eventSpecName", spec.getSpecName())
				.fluentPut("eventTime", Timestamp.valueOf(time(hour)).getTime()).fluentPut("detailInfo", new JSONObject()
						.fluentPut("topic", spec.getMessageTopic()).fluentPut("data", data).toJSONString()))
				.getString("eventId");
	}

	/**
	 * Wraps the filter with page number and size before posting.
	 */
	private JSONObject find(String path, JSONObject params, int page, int size) throws Exception {
		return postJson(URL + path, paged(page, size, params));
	}

	/**
	 * Keeps ids in list order, because the tests assert the order.
	 */
	private static List<String> ids(JSONArray list, String key) {
		List<String> ids = new ArrayList<>();
		list.forEach(each -> ids.add(((JSONObject) each).getString(key)));
		return ids;
	}

	/** "code/name=value;..." of a record's parsed values. */
	private static String parsed(Object record) {
		String text = "";
		for (Object each : ((JSONObject) record).getJSONArray("eventDataParseList")) {
			JSONObject value = (JSONObject) each;
			text += value.getString("code") + "/" + value.getString("name") + "=" + value.getString("value") + ";";
		}
		return text;
	}

	@Test
	public void deviceAndResourceEventsTakeTheDevicesNames() throws Exception {
		ResourceSpec spec = product();
		JSONObject device = device(spec, new JSONObject().fluentPut("imei", unique("86")));
		// Both save endpoints ignore the resourceName sent ("别名"). They store the device's own
		// name, IMEI and product id, and refuse an unknown device.
		for (String path : new String[] { "saveTerminalEvent", "saveResTerminalEvent" }) {
			JSONObject saved = postJson(URL + path, new JSONObject().fluentPut("resourceId", device.getLong("resourceId"))
					.fluentPut("resourceName", "别名").fluentPut("messageTopic", path));
			assertEquals(device.getString("resourceName"), saved.getString("resourceName"));
			TerminalEvent stored = terminalEventRepository.findOne(saved.getLong("eventId"));
			assertEquals(path, stored.getMessageTopic());
			assertEquals(device.getString("resourceName"), stored.getResourceName());
			assertEquals(device.getString("imei"), stored.getImei());
			assertEquals(spec.getSpecId(), stored.getResourceSpecId());
			assertEquals("设备不存在！", refused(URL + path, new JSONObject().fluentPut("resourceId", -1L)));
		}
	}

	@Test
	public void uploadedEventsAreFoundPerDeviceNewestFirst() throws Exception {
		ResourceSpec spec = product();
		Long a = device(spec), b = device(spec);
		TerminalMessageSpec up = messageSpec(spec, null);
		String a1 = upload(a, up, "1", 10), a2 = upload(a, up, "2", 11), a3 = upload(a, up, "3", 12);
		String b1 = upload(b, up, "4", 13);
		// The upload also stores the product id of the event's device.
		assertEquals(spec.getSpecId(), terminalEventRepository.findOne(Long.valueOf(a1)).getResourceSpecId());

		// Device a has events at 10, 11 and 12. With a page size of 2, page 1 is a3 and a2, newest
		// first, and page 2 is a1.
		JSONObject page = find("findTerminalEventES", new JSONObject().fluentPut("resourceId", a), 1, 2);
		assertEquals(3, page.getIntValue("totalResultNumber"));
		assertEquals(Arrays.asList(a3, a2), ids(page.getJSONArray("result"), "eventId"));
		page = find("findTerminalEventES", new JSONObject().fluentPut("resourceId", a), 2, 2);
		assertEquals(Arrays.asList(a1), ids(page.getJSONArray("result"), "eventId"));
		// The range 11 to 12 includes both ends, so a2 and a3 are returned.
		page = find("findTerminalEventES", new JSONObject().fluentPut("resourceId", a).fluentPut("startTime", time(11))
				.fluentPut("endTime", time(12)), 1, 10);
		assertEquals(2, page.getIntValue("totalResultNumber"));
		assertEquals(Arrays.asList(a3, a2), ids(page.getJSONArray("result"), "eventId"));

		// Across both devices the order is newest first overall, so b1 at 13 leads.
		page = find("findTerminalEventESInResourceIds", new JSONObject().fluentPut("resourceIds", Arrays.asList(a, b)), 1, 10);
		assertEquals(4, page.getIntValue("totalResultNumber"));
		assertEquals(Arrays.asList(b1, a3, a2, a1), ids(page.getJSONArray("result"), "eventId"));
		page = find("findTerminalEventESInResourceIds", new JSONObject().fluentPut("resourceIds", Arrays.asList(b)), 1, 10);
		assertEquals(1, page.getIntValue("totalResultNumber"));
		assertEquals(Arrays.asList(b1), ids(page.getJSONArray("result"), "eventId"));

		JSONObject detail = postJson(URL + "findTerminalEventESDetail", new JSONObject().fluentPut("eventId", a2));
		assertEquals(a, detail.getLong("resourceId"));
		assertEquals("2", JSON.parseObject(detail.getString("detailInfo")).getString("data"));

		JSONObject latest = new JSONObject().fluentPut("resourceIds", Arrays.asList(a, b));
		String path = URL + "findTerminalEventESInResourceIdsLatestRecord";
		// Without latestRecordNumber, each device gives its newest event. With 2, a gives a3 and
		// a2 and b gives only b1, grouped by device in the order of the list.
		assertEquals(Arrays.asList(a3, b1), ids(postJson(path, latest).getJSONArray("data"), "eventId"));
		latest.put("latestRecordNumber", 2);
		assertEquals(Arrays.asList(a3, a2, b1), ids(postJson(path, latest).getJSONArray("data"), "eventId"));
	}

	@Test
	public void dataPointsAreFoundPerDeviceNewestFirst() throws Exception {
		ResourceSpec spec = product();
		Long a = device(spec), b = device(spec);
		String topic = messageSpec(spec, null).getMessageTopic();
		String a1 = dataPoint(a, topic, "1", time(10)).getString("dataPointId");
		String a2 = dataPoint(a, topic, "2", time(11)).getString("dataPointId");
		String a3 = dataPoint(a, topic, "3", time(12)).getString("dataPointId");
		String b1 = dataPoint(b, topic, "4", time(13)).getString("dataPointId");

		// Data points page the same way: newest first, 3 in total, and page 1 of size 2 holds a3
		// and a2.
		JSONObject page = find("findTerminalEventDataParseES", new JSONObject().fluentPut("resourceId", a), 1, 2);
		assertEquals(3, page.getIntValue("totalResultNumber"));
		assertEquals(Arrays.asList(a3, a2), ids(page.getJSONArray("result"), "dataPointId"));
		// The range 10 to 11 includes both ends, giving a2 then a1.
		page = find("findTerminalEventDataParseES", new JSONObject().fluentPut("resourceId", a)
				.fluentPut("startTime", time(10)).fluentPut("endTime", time(11)), 1, 10);
		assertEquals(2, page.getIntValue("totalResultNumber"));
		assertEquals(Arrays.asList(a2, a1), ids(page.getJSONArray("result"), "dataPointId"));

		JSONObject detail = postJson(URL + "findTerminalDataPointESDetail", new JSONObject().fluentPut("dataPointId", a2));
		assertEquals(a, detail.getLong("resourceId"));
		assertEquals("2", detail.getString("dataPointValue"));

		// The last data point of each device, in list order: a3 for a and b1 for b.
		assertEquals(Arrays.asList(a3, b1), ids(postJson(URL + "findTerminalEventDataParseInResourceIdsLastData",
				new JSONObject().fluentPut("resourceIds", Arrays.asList(a, b))).getJSONArray("data"), "dataPointId"));
	}

	@Test
	public void textEventsAreParsedByOutputParametersOrFallBackToTheRawData() throws Exception {
		ResourceSpec spec = product();
		Long a = device(spec), b = device(spec);
		// The extra codes become the spec's output parameters. The parsed names show each as 名
		// followed by its code.
		TerminalMessageSpec up = messageSpec(spec, null, "temp", "hum");
		upload(a, up, new JSONObject().fluentPut("temp", "21").fluentPut("hum", "40"), 10);
		upload(a, up, "raw", 11);
		upload(a, up, new JSONObject().fluentPut("temp", "22"), 12);
		upload(b, up, new JSONObject().fluentPut("temp", "23").fluentPut("hum", "41"), 13);

		// no start and end time: all the device's events
		JSONObject all = find("findTerminalEventParseForPage", new JSONObject().fluentPut("resourceId", a), 1, 10);
		assertEquals(3L, all.getLongValue("total"));
		JSONArray events = all.getJSONArray("data");
		// An event is not split into parameters when its data is not an object, or when the object
		// lacks an output parameter (here hum). It then falls back to one entry named topic/spec
		// name whose value is the raw data.
		String fallback = up.getMessageTopic() + "/" + up.getSpecName() + "=";
		// Newest first: the event at 12, then 11, then 10.
		assertEquals(fallback + "{\"temp\":\"22\"};", parsed(events.get(0)));
		assertEquals(fallback + "raw;", parsed(events.get(1)));
		assertEquals("temp/名temp=21;hum/名hum=40;", parsed(events.get(2)));

		// Start and end both at 11 select only the raw event.
		JSONObject range = find("findTerminalEventParseForPage", new JSONObject().fluentPut("resourceId", a)
				.fluentPut("startTime", time(11)).fluentPut("endTime", time(11)), 1, 10);
		assertEquals(1L, range.getLongValue("total"));
		assertEquals(fallback + "raw;", parsed(range.getJSONArray("data").get(0)));
	}

	@Test
	public void hexEventsAreTheDevicesParsedDataPoints() throws Exception {
		// For a HEX product, the parsed view is built from the device's data points, and only a
		// message spec with a MessageParsing row yields them.
		ResourceSpec spec = product(MQTT, DIRECT, HEX, AUTH_SECRET, PUBLISHED);
		Long a = device(spec), b = device(spec);
		TerminalMessageSpec withParsing = messageSpec(spec, null, "temp", "hum"), without = messageSpec(spec, null, "temp");
		MessageParsing parsing = new MessageParsing();
		parsing.setMessageSpecId(withParsing.getSpecId());
		parsing.setMessageParsingCode(unique("META"));
		messageParsingRepository.save(parsing);
		// Each value's description becomes the parsed name, so this value reads "temp/温度=21;".
		String value = "{\"temp\":{\"value\":\"21\",\"description\":\"温度\",\"name\":\"temp\"}}";
		String a1 = dataPoint(a, withParsing.getMessageTopic(), value, time(10)).getString("dataPointId");
		// b's point is left out by the resourceId filter, and a's point on the other spec by
		// eventSpecId.
		dataPoint(b, withParsing.getMessageTopic(), value, time(11));
		dataPoint(a, without.getMessageTopic(), value, time(12));

		JSONObject found = find("findTerminalEventParseForPage", new JSONObject().fluentPut("resourceId", a)
				.fluentPut("eventSpecId", withParsing.getSpecId()), 1, 10);
		assertEquals(1L, found.getLongValue("total"));
		assertEquals(Arrays.asList(a1), ids(found.getJSONArray("data"), "dataPointId"));
		assertEquals("temp/温度=21;", parsed(found.getJSONArray("data").get(0)));

		JSONObject none = find("findTerminalEventParseForPage", new JSONObject().fluentPut("resourceId", a)
				.fluentPut("eventSpecId", without.getSpecId()), 1, 10);
		// A spec without a MessageParsing row gives success with total 0 and an empty list, not a
		// refusal.
		assertTrue(none.getBooleanValue("success"));
		assertEquals(0L, none.getLongValue("total"));
		assertTrue(none.getJSONArray("data").isEmpty());
	}
}
