/*
 * Tests the device self-registration check and the authentication endpoints. For
 * authenticationTerminal, the product's auth type decides what must be sent: the secret and
 * product key, the product key, or the device id alone. Separate endpoints authenticate by product
 * key, by device id, and by IMEI for LWM2M products. A successful sign-in is checked by signedIn
 * against the answer and the stored Terminal. Refusals are compared by their message text.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class TerminalAuthApiTest extends ApiTestBase {

	private static final String URL = "/dmp/terminal/";

	@Autowired
	TerminalRepository terminalRepository;

	/**
	 * Builds a product that is the same as the default MQTT, direct, text, published product
	 * except for its auth type.
	 */
	private ResourceSpec product(long authType) {
		return product(MQTT, DIRECT, TEXT, authType, PUBLISHED);
	}

	/** The answer names the device, its secret and its product's key; the device is now active and online. */
	private void signedIn(JSONObject answer, ResourceSpec spec, JSONObject device) {
		JSONObject data = answer.getJSONObject("data");
		assertEquals(spec.getProductKey(), data.getString("productKey"));
		assertEquals(device.getLong("resourceId"), data.getLong("resourceId"));
		assertEquals(device.getString("resourceSecret"), data.getString("resourceSecret"));
		Terminal terminal = terminalRepository.findOne(device.getLong("resourceId"));
		// Sign-in moves the device from the new-device codes 701005001 and 701008002 to 701005002
		// and 701008001.
		assertEquals(701005002L, (long) terminal.getMgmtState());
		assertEquals(701008001L, (long) terminal.getResourceState());
	}

	@Test
	public void selfRegistrationCheck() throws Exception {
		ResourceSpec spec = product();
		// The check passes only when serial, app type, device model and vendor all match the
		// device and its product. A different app type or vendor answers with message "1" instead.
		JSONObject device = device(spec, json("iotAppTypeId", 9L));
		JSONObject check = json("terminalSN", device.get("terminalSN"), "iotAppTypeId", 9L, "deviceModel",
				spec.getDeviceModel(), "vendorCode", spec.getVendorCode());
		assertTrue(postJson(URL + "registeredTerminal", check).getBooleanValue("success"));
		assertEquals("1", postJson(URL + "registeredTerminal", json("terminalSN", device.get("terminalSN"), "iotAppTypeId",
				8L, "deviceModel", spec.getDeviceModel(), "vendorCode", spec.getVendorCode())).getString("message"));
		check.put("vendorCode", unique("vendor"));
		assertEquals("1", postJson(URL + "registeredTerminal", check).getString("message"));
		// Without an app type the check is refused outright.
		assertEquals("设备业务类型不能为空", refused(URL + "registeredTerminal", json("terminalSN", device.get("terminalSN"))));
	}

	@Test
	public void authenticateByProductAuthType() throws Exception {
		ResourceSpec spec = product(AUTH_SECRET);
		JSONObject device = device(spec, new JSONObject());
		signedIn(postJson(URL + "authenticationTerminal", json("resourceId", device.get("resourceId"), "resourceSecret",
				device.get("resourceSecret"), "productKey", spec.getProductKey())), spec, device);
	}

	@Test
	public void authTypeDecidesWhatIsAsked() throws Exception {
		ResourceSpec byId = product(AUTH_DEVICE_ID), byKey = product(AUTH_PRODUCT_KEY);
		JSONObject idDevice = device(byId, new JSONObject()), keyDevice = device(byKey, new JSONObject());
		// A device-id product needs only resourceId. A product-key product is refused without the
		// key and succeeds with it. An unknown id of -1 gets its own refusal.
		signedIn(postJson(URL + "authenticationTerminal", json("resourceId", idDevice.get("resourceId"))), byId, idDevice);
		assertEquals("产品key不能为空", refused(URL + "authenticationTerminal", json("resourceId", keyDevice.get("resourceId"))));
		signedIn(postJson(URL + "authenticationTerminal", json("resourceId", keyDevice.get("resourceId"), "productKey",
				byKey.getProductKey())), byKey, keyDevice);
		assertEquals("设备Id不存在", refused(URL + "authenticationTerminal", json("resourceId", -1L)));
	}

	@Test
	public void secretAuthRefusals() throws Exception {
		ResourceSpec spec = product(AUTH_SECRET);
		JSONObject device = device(spec, new JSONObject());
		Object id = device.get("resourceId"), secret = device.get("resourceSecret");
		String url = URL + "authenticationTerminal";
		// In turn: a missing secret, a wrong secret, and another product's key. None of these
		// failures activates the device, as the unchanged mgmtState shows.
		assertEquals("设备秘钥不能为空", refused(url, json("resourceId", id, "productKey", spec.getProductKey())));
		assertEquals("鉴权失败", refused(url, json("resourceId", id, "resourceSecret", "x" + secret, "productKey",
				spec.getProductKey())));
		assertEquals("鉴权失败", refused(url, json("resourceId", id, "resourceSecret", secret, "productKey",
				product().getProductKey())));
		assertEquals(701005001L, (long) terminalRepository.findOne(device.getLong("resourceId")).getMgmtState());
		// The trailing comma in resourceIds still disables the one listed device. The next sign-in
		// with correct credentials then gets the disabled-device message.
		postJson(URL + "disabledTerminal", json("resourceIds", id + ","));
		assertEquals("鉴权失败,设备以停用！", refused(url, json("resourceId", id, "resourceSecret", secret, "productKey",
				spec.getProductKey())));

		// An unpublished product is refused with its own message even when the credentials are
		// right.
		ResourceSpec unpublished = product(MQTT, DIRECT, TEXT, AUTH_SECRET, UNPUBLISHED);
		JSONObject other = device(unpublished, new JSONObject());
		assertEquals("鉴权失败,产品未发布！", refused(url, json("resourceId", other.get("resourceId"), "resourceSecret",
				other.get("resourceSecret"), "productKey", unpublished.getProductKey())));
	}

	@Test
	public void authenticateByProductKey() throws Exception {
		ResourceSpec spec = product(AUTH_PRODUCT_KEY);
		JSONObject device = device(spec, new JSONObject());
		String url = URL + "authenticationByproductkeyTerminal";
		// Another existing product's key gives the generic failure, while an unknown key gives
		// 产品key不存在.
		assertEquals("鉴权失败", refused(url, json("resourceId", device.get("resourceId"), "productKey",
				product().getProductKey())));
		assertEquals("产品key不存在", refused(url, json("resourceId", device.get("resourceId"), "productKey", unique("pk"))));
		signedIn(postJson(url, json("resourceId", device.get("resourceId"), "productKey", spec.getProductKey())), spec, device);
	}

	@Test
	public void authenticateByDeviceId() throws Exception {
		ResourceSpec spec = product(AUTH_DEVICE_ID);
		JSONObject device = device(spec, new JSONObject());
		String url = URL + "authenticationBydeviceidTerminal";
		signedIn(postJson(url, json("resourceId", device.get("resourceId"))), spec, device);
		// Here a nonexistent id yields the generic 鉴权失败, unlike the 设备Id不存在 of
		// authenticationTerminal.
		assertEquals("鉴权失败", refused(url, json("resourceId", -1L)));
	}

	@Test
	public void authenticateLwm2mDeviceByImei() throws Exception {
		ResourceSpec spec = product(LWM2M, DIRECT, TEXT, AUTH_SECRET, PUBLISHED);
		JSONObject device = device(spec, json("imei", unique("86")));
		String url = URL + "authenticationTerminalLwm2m";
		// An LWM2M device signs in by IMEI alone. An empty IMEI, an unknown IMEI, and the IMEI of
		// a device under the default MQTT product are all refused.
		signedIn(postJson(url, json("imei", device.get("imei"))), spec, device);
		assertEquals("设备IMEI不能为空", refused(url, json("imei", "")));
		assertEquals("鉴权失败", refused(url, json("imei", unique("86"))));
		String mqttImei = unique("86");
		device(product(), json("imei", mqttImei));
		assertEquals("鉴权失败", refused(url, json("imei", mqttImei)));
	}

	@Test
	public void secretAfterSignIn() throws Exception {
		JSONObject device = device(product(), new JSONObject());
		String url = URL + "findResourceSecretByUserAuth";
		JSONObject signIn = json("resourceId", device.get("resourceId"), "userName", "admin", "passWord", "admin123");
		// With correct user credentials the answer holds the device's secret. A wrong password
		// answers with an empty secret rather than a refusal. A missing password is refused.
		assertEquals(device.getString("resourceSecret"),
				postJson(url, signIn).getJSONObject("data").getString("resourceSecret"));
		signIn.put("passWord", "admin124");
		assertEquals("", postJson(url, signIn).getJSONObject("data").getString("resourceSecret"));
		signIn.remove("passWord");
		assertEquals("参数不得为空!", refused(url, signIn));
	}
}
