package com.ai.bss.terminal;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.infrastructure.util.RedisSeqUtils;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecRepository;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.repository.TerminalMessageSpecRepository;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.web.util.NestedServletException;

/**
 * The whole application on MariaDB and Redis, called through MockMvc. The LwM2M server and the
 * linkage server are one local HTTP server (OUTSIDE) that answers from {@link #ANSWERS} and records
 * every request it gets.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = {
		"lwm2m.client.url=http://127.0.0.1:${outside.port}/api/clients/",
		"linkage.handleDataPoint.url=http://127.0.0.1:${outside.port}/linkage" })
@AutoConfigureMockMvc
public abstract class ApiTestBase {

	// These ids are what product(...) takes as protocol, type, data exchange, auth type and
	// status, in that order.
	public static final long MQTT = 701001001L, LWM2M = 701001003L;
	public static final long DIRECT = 701003001L, GATEWAY = 701003002L;
	public static final long TEXT = 701002001L, HEX = 701002002L;
	public static final long AUTH_SECRET = 701016001L, AUTH_PRODUCT_KEY = 701016002L, AUTH_DEVICE_ID = 701016003L;
	public static final long PUBLISHED = 701004001L, UNPUBLISHED = 701004002L;

	/** path → body the outside server answers with (404 when absent). */
	protected static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
	/** "METHOD path body" of each request the outside server got. */
	protected static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

	// This seeds unique(). For example, a time of 1234567890123 ms gives 1234567890123 % 100000000
	// = 67890123, and 67890123 * 100 = 6789012300. Runs started a millisecond apart therefore
	// start 100 apart. The start repeats every 100000000 ms.
	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L * 100);

	static {
		try {
			// Port 0 lets the system pick a free port. A backlog of 0 means the system default.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = exchange.getRequestBody()) {
					byte[] buf = new byte[4096];
					// The loop reads until read returns -1 at the end of the body.
					for (int n; (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
				}
				// The request is recorded before the answer is sent, so a test sees it as soon as
				// its call returns.
				REQUESTS.add(exchange.getRequestMethod() + " " + path + " " + body.toString("UTF-8"));
				String answer = ANSWERS.get(path);
				byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
				// A length of -1 sends no body, while 0 would mean a chunked body. An unknown path
				// gets 404 with an empty body.
				exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			});
			server.start();
			// ${outside.port} in the properties above resolves from this system property, so it
			// must be set before the context is built.
			System.setProperty("outside.port", String.valueOf(server.getAddress().getPort()));
		} catch (Exception e) {
			// If the server cannot start, the class fails to initialise and none of its tests run.
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	protected MockMvc mvc;

	@Autowired
	protected ResourceSpecRepository resourceSpecRepository;

	@Autowired
	private TerminalMessageSpecRepository baseMessageSpecRepository;

	@Autowired
	private CharacteristicSpecRepository baseCharacteristicSpecRepository;

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private StringRedisTemplate redis;

	// This is static because JUnit makes a new instance for each test; the check runs once per
	// JVM.
	private static boolean sequencesChecked;

	/**
	 * Redis here keeps nothing on disk while MariaDB keeps its rows: after a Redis restart, the id
	 * sequences are moved past the ids already stored, as a persistent Redis would have them.
	 */
	@Before
	public void sequencesPastStoredIds() {
		if (!sequencesChecked) {
			raise(RedisSeqUtils.RESOURCE_ID_SEQ_KEY, "select max(RESOURCE_ID) from res_terminal");
			// The cast makes max compare numbers. As text, "9" would sort above "10".
			raise(RedisSeqUtils.TERMINAL_EVENT_ID_SEQ_KEY, "select max(cast(dataPointId as unsigned)) from terminal_data_point");
			sequencesChecked = true;
		}
	}

	private void raise(String key, String maxSql) {
		Long max = jdbc.queryForObject(maxSql, Long.class);
		String current = redis.opsForValue().get(key);
		// The sequence is only ever raised. For example, with current 500 and max 730, it is set
		// to 730; with current 900, it is left alone. An empty table gives a null max, and nothing
		// is written.
		if (max != null && (current == null || Long.parseLong(current) < max)) {
			redis.opsForValue().set(key, String.valueOf(max));
		}
	}

	/** A text unique to this run, so tests never meet another test's data. */
	protected static String unique(String prefix) {
		// For example, "pk" + 6789012301 gives "pk6789012301".
		return prefix + SEQ.incrementAndGet();
	}

	protected JSONObject call(RequestBuilder request) throws Exception {
		MvcResult result = mvc.perform(request).andReturn();
		String text = result.getResponse().getContentAsString();
		// An empty response body gives null rather than an empty object.
		return text.isEmpty() ? null : JSON.parseObject(text);
	}

	// A String body is sent as it is, so "" posts an empty body. Any other object is written as
	// JSON.
	protected JSONObject postJson(String url, Object body) throws Exception {
		return call(post(url).contentType(MediaType.APPLICATION_JSON)
				.content(body instanceof String ? (String) body : JSON.toJSONString(body)));
	}

	protected JSONObject getUrl(String url) throws Exception {
		return call(get(url));
	}

	/** A JSON object of the given key, value pairs. */
	protected static JSONObject json(Object... pairs) {
		JSONObject o = new JSONObject();
		// Arguments alternate key, value. An odd count fails on the last key, and a key that is
		// not a String fails the cast.
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	/** A paged request body {"pageNumber":..,"pageSize":..,"businessParams":params}. */
	protected static JSONObject paged(int pageNumber, int pageSize, Object params) {
		JSONObject body = new JSONObject();
		body.put("pageNumber", pageNumber);
		body.put("pageSize", pageSize);
		body.put("businessParams", params);
		return body;
	}

	/** A product, as the product module would have made it. */
	protected ResourceSpec product(long protocol, long type, long dataExchange, long authType, long status) {
		ResourceSpec spec = new ResourceSpec();
		spec.setSpecName(unique("产品"));
		spec.setProductKey(unique("pk"));
		spec.setPhysicalProtocol(protocol);
		spec.setResourceSpecType(type);
		spec.setDataExchangeProtocol(dataExchange);
		spec.setAuthType(authType);
		spec.setProductStatus(status);
		spec.setDeviceModel(unique("model"));
		spec.setVendorCode(unique("vendor"));
		return resourceSpecRepository.save(spec);
	}

	protected ResourceSpec product() {
		return product(MQTT, DIRECT, TEXT, AUTH_SECRET, PUBLISHED);
	}

	/** A device added as a user adds one: a new id and secret, then /addTerminal. */
	protected JSONObject device(ResourceSpec spec, JSONObject fields) throws Exception {
		JSONObject secret = postJson("/dmp/terminal/findResourceSecret", "").getJSONObject("data");
		JSONObject terminal = new JSONObject();
		terminal.put("resourceId", secret.getLong("resourceId"));
		terminal.put("resourceSecret", secret.getString("resourceSecret"));
		terminal.put("resourceName", unique("设备"));
		terminal.put("terminalSN", unique("SN"));
		terminal.put("specId", spec.getSpecId());
		// Customer 114 is the default, and the exports in ImportExportApiTest filter by it.
		terminal.put("customerId", 114L);
		// putAll comes after the defaults, so fields overrides any of them, including customerId.
		terminal.putAll(fields);
		JSONObject answer = postJson("/dmp/terminal/addTerminal", terminal);
		// Setup that fails stops the test here instead of at some later assertion.
		if (!answer.getBooleanValue("success")) {
			throw new IllegalStateException(answer.toJSONString());
		}
		return terminal;
	}

	protected Long device(ResourceSpec spec) throws Exception {
		return device(spec, new JSONObject()).getLong("resourceId");
	}

	/** The message of the BaseException a call ends in (no handler turns it into a response). */
	protected String refused(String url, Object body) throws Exception {
		try {
			// The catch only takes NestedServletException, so the AssertionError from fail passes
			// through and fails the test.
			fail("not refused: " + postJson(url, body));
		} catch (NestedServletException e) {
			assertTrue(e.getCause() instanceof BaseException);
			return e.getCause().getMessage();
		}
		return null;
	}

	/** A message spec of a product on a unique topic, under message type upSpecId, with output parameters code → name "名"+code. */
	protected TerminalMessageSpec messageSpec(ResourceSpec spec, Long upSpecId, String... codes) {
		TerminalMessageSpec messageSpec = new TerminalMessageSpec();
		messageSpec.setSpecName(unique("消息"));
		messageSpec.setMessageTopic(unique("/up/"));
		// A null spec gives a message spec that belongs to no product.
		messageSpec.setResourceSpecId(spec == null ? null : spec.getSpecId());
		messageSpec.setUpSpecId(upSpecId);
		// The message spec is saved first so that its generated id can go on each output
		// parameter.
		messageSpec = baseMessageSpecRepository.save(messageSpec);
		for (String code : codes) {
			CharacteristicSpec output = new CharacteristicSpec();
			output.setCharSpecCode(code);
			output.setCharSpecName("名" + code);
			output.setSpecId(messageSpec.getSpecId());
			baseCharacteristicSpecRepository.save(output);
		}
		return messageSpec;
	}

	/** A data point a device sends on a topic at a time ("yyyy-MM-dd HH:mm:ss[.SSS]"), through /saveTerminalDataPoint. */
	protected JSONObject dataPoint(Long resourceId, String topic, String value, String time) throws Exception {
		// Timestamp.valueOf reads the time in the JVM's default zone and throws
		// IllegalArgumentException on any other format.
		return postJson("/dmp/terminalDataPoint/saveTerminalDataPoint", new JSONObject().fluentPut("resourceId", resourceId)
				.fluentPut("messageTopic", topic).fluentPut("dataPointValue", value)
				.fluentPut("eventTime", Timestamp.valueOf(time).getTime()));
	}
}
