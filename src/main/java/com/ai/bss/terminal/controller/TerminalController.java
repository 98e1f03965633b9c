/*
 * Exposes terminal management over HTTP under /dmp/terminal. Each handler unpacks the JSON body or
 * request parameters, calls TerminalService, TerminalFunctionService or RedisWsUtils, and wraps
 * the outcome in a ResponseResult. Paged queries turn the client's 1-based page number and
 * optional size into a PageInfo, pass it to the service, then read the total count back from that
 * same PageInfo. Error handling differs per handler: some turn BaseException or
 * DataIntegrityViolationException into error results, while others let every exception propagate.
 * The Redis connection settings are read only by testRedis.
 */
package com.ai.bss.terminal.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.annotations.EnableMethodBaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.infrastructure.util.RedisWsUtils;
import com.ai.bss.iot.auth.util.HttpServletRequestUtils;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.software.service.IotApplicationTypeService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.Lwm2mTerminalInfoDto;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.dto.TerminalSecretDto;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.model.Function;
import com.ai.bss.terminal.model.ResourceSecret;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalFunctionService;
import com.ai.bss.terminal.service.TerminalService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dmp/terminal")
public class TerminalController {

	private static final Logger log = LoggerFactory.getLogger(TerminalController.class);
	/**
	 * Page size used when a paged request omits pageSize.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;

	@Autowired
	TerminalService terminalService;

	@Autowired
	TerminalFunctionService terminalFunctionService;

	@Autowired
	IotApplicationTypeService iotApplicationTypeService;

	/**
	 * Redis host and port, used only by testRedis to list keys over a direct connection.
	 */
	@Value("${spring.redis.host}")
	private String redisHost;

	@Value("${spring.redis.port}")
	private int redisPort;

	/**
	 * The trailing colon makes the property optional, so the field defaults to empty when
	 * spring.redis.password is not configured.
	 */
	@Value("${spring.redis.password:}")
	private String redisPassword;

	@ResponseBody
	@RequestMapping(value = "/findTerminalByTerminalCha", method = RequestMethod.POST)
	public ResponseResult findTerminalByTerminalCha(@RequestBody RequestParams<TerminalDto> terminalDto) {
		// Only the IMEI from the request is copied into the probe Terminal; every other filter
		// field in the body is ignored by this endpoint.
		TerminalDto terminal = terminalDto.getBusinessParams();

		Terminal terminalObj = new Terminal();
		terminalObj.setImei(terminal.getImei());
		// Clients send 1-based page numbers: pageNumber 3 becomes index 2, and a missing number
		// becomes 0, the first page.
		int pageNumber = terminalDto.getPageNumber() == null ? 0 : terminalDto.getPageNumber() - 1;
		int pageSize = terminalDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalDto.getPageSize();

		PageInfo page = new PageInfo(pageNumber, pageSize);

		// The second argument is passed as null. The total is read from page only after this call,
		// so it must stay after the query.
		List<Terminal> terminalList = terminalService.findTerminalByTerminalCha(terminalObj, null, page);
		return ResponseResult.sucess(page.getTotalNumber(), terminalList);
	}

	@ResponseBody
	@RequestMapping(value = "/findTerminal", method = RequestMethod.POST)
	public ResponseResult findTerminal(@RequestBody RequestParams<TerminalDto> terminalDto) {
		// Same paging conversion as above; the whole business-parameter DTO goes to the service as
		// the filter.
		int pageNumber = terminalDto.getPageNumber() == null ? 0 : terminalDto.getPageNumber() - 1;
		int pageSize = terminalDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalDto.getPageSize();

		PageInfo page = new PageInfo(pageNumber, pageSize);
		List<TerminalDto> terminalList = terminalService.findTerminalList(terminalDto.getBusinessParams(), page);

		return ResponseResult.sucess(page.getTotalNumber(), terminalList);
	}

	@ResponseBody
	@RequestMapping(value = "/findNoGatewayTerminalList", method = RequestMethod.POST)
	public ResponseResult findNoGatewayTerminalList(@RequestBody RequestParams<TerminalDto> terminalDto) {
		int pageNumber = terminalDto.getPageNumber() == null ? 0 : terminalDto.getPageNumber() - 1;
		int pageSize = terminalDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalDto.getPageSize();

		PageInfo page = new PageInfo(pageNumber, pageSize);

		// Returns TerminalDto rows rather than Terminal entities; the total again comes from the
		// PageInfo after the call.
		List<TerminalDto> terminalList = terminalService.findNoGatewayTerminalList(terminalDto.getBusinessParams(),
				page);
		return ResponseResult.sucess(page.getTotalNumber(), terminalList);
	}

	@ResponseBody
	@RequestMapping(value = "/findTerminalTemp", method = RequestMethod.POST)
	public ResponseResult findTerminalTemp(@RequestBody RequestParams<TerminalDto> terminalDto) {
		// Uses the same findTerminalList call and the same paging as findTerminal.
		int pageNumber = terminalDto.getPageNumber() == null ? 0 : terminalDto.getPageNumber() - 1;
		int pageSize = terminalDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalDto.getPageSize();

		PageInfo page = new PageInfo(pageNumber, pageSize);

		List<TerminalDto> terminalList = terminalService.findTerminalList(terminalDto.getBusinessParams(), page);
		return ResponseResult.sucess(page.getTotalNumber(), terminalList);
	}

	@ResponseBody
	@RequestMapping(value = "/findTerminalNotPage", method = RequestMethod.POST)
	public ResponseResult findTerminalNotPage(@RequestBody TerminalDto terminalDto) {

		// Unpaged, so the count in the result is just the size of the returned list.
		List<Terminal> terminalList = terminalService.findTerminal(terminalDto);
		return ResponseResult.sucess(terminalList.size(), terminalList);
	}

	@ResponseBody
	@RequestMapping(value = "/findTerminalDetailsList", method = RequestMethod.POST)
	public ResponseResult findTerminalDetails(@RequestBody RequestParams<TerminalDto> terminalDto) {
		int pageNumber = terminalDto.getPageNumber() == null ? 0 : terminalDto.getPageNumber() - 1;
		int pageSize = terminalDto.getPageSize() == null ? DEFAULT_PAGE_SIZE : terminalDto.getPageSize();

		PageInfo page = new PageInfo(pageNumber, pageSize);

		// Uses the paged findTerminal overload and returns entity rows, while findTerminalNotPage
		// uses the unpaged overload.
		List<Terminal> terminalList = terminalService.findTerminal(terminalDto.getBusinessParams(), page);

		return ResponseResult.sucess(page.getTotalNumber(), terminalList);
	}

	@ResponseBody
	@RequestMapping(value = "/findTerminalDetailsByResoureId", method = RequestMethod.POST)
	public ResponseResult findTerminalDetailsByResoureId(@RequestBody TerminalDto terminalDto) {

		// A BaseException from the lookup becomes an error result carrying its message; other
		// exceptions propagate.
		try {
			TerminalDto terminal = terminalService.findTerminalDetailsByResoureId(terminalDto.getResourceId());
			return ResponseResult.sucess(terminal);

		} catch (BaseException e) {
			return ResponseResult.error(e.getMessage());
		}
	}

	@ResponseBody
	@RequestMapping(value = "/findTerminalByResoureId", method = RequestMethod.POST)
	public ResponseResult findTerminalByResoureId(@RequestBody TerminalDto terminalDto) {

		try {
			// Differs from the details lookup only in the service method called; the error
			// handling is the same.
			TerminalDto terminal = terminalService.findTerminalDtoByResoureId(terminalDto.getResourceId());
			return ResponseResult.sucess(terminal);

		} catch (BaseException e) {
			return ResponseResult.error(e.getMessage());
		}
	}

	@ResponseBody
	@RequestMapping(value = "/addTerminal", method = RequestMethod.POST)
	public ResponseResult addTerminal(@RequestBody(required = false) Terminal terminal) {

		try {
			terminalService.addTerminal(terminal);

		} catch (BaseException e) {
			return ResponseResult.error(e.getMessage());
		} catch (DataIntegrityViolationException d) {
			// The violated constraint is recognized by index name inside the exception message.
			// Any of the four listed index names yields the duplicate-MSISDN error.
			if (d.getMessage().contains("IDX_TERM_ID") || d.getMessage().contains("IDX_TERMINAL_MSISDN")
					|| d.getMessage().contains("IDX_TERMINAL_ICCID") || d.getMessage().contains("IDX_TERMINAL_IMSI")) {
				return ResponseResult.error(TerminalConsts.DUPLICATE_MSISDN);
			}
			// A violation of any other constraint is rethrown unchanged.
			throw d;
		}

		return ResponseResult.sucess();
	}

	@ResponseBody
	@RequestMapping(value = "/checkResourceName", method = RequestMethod.POST)
	public ResponseResult checkResourceName(@RequestBody(required = false) Terminal terminal) {

		// true means the name is already taken, and the error text reports a duplicate device
		// name.
		boolean resourceNameIsRepeat = terminalService.checkResourceName(terminal);
		if (resourceNameIsRepeat) {
			return ResponseResult.error("设备名称重复！");
		} else {
			return ResponseResult.sucess();
		}
	}

	@ResponseBody
	@RequestMapping(value = "/test")
	public ResponseResult testServiceStatus() {
		// Liveness check that touches neither the services nor Redis.
		return ResponseResult.sucess("Server is Normal !");
	}

	@ResponseBody
	@RequestMapping(value = "/addDevice")
	public ResponseResult addDevice(@RequestParam(required = false) String terminalSN,
			@RequestParam(required = false) Long specId) {
		Terminal terminal = new Terminal();
		// A fresh resource id and secret pair is fetched first so that the new terminal is created
		// with both. The serial number doubles as the resource name.
		ResourceSecret resourceSecret = terminalService.findResourceSecret();
		terminal.setResourceId(Long.valueOf(resourceSecret.getResourceId()));
		terminal.setResourceSecret(resourceSecret.getResourceSecret());
		terminal.setResourceName(terminalSN);
		terminal.setTerminalSN(terminalSN);
		terminal.setSpecId(specId);
		// Unlike addTerminal, no exceptions are caught here, so duplicate-key and service errors
		// reach the caller.
		terminalService.addTerminal(terminal);
		return ResponseResult.sucess();
	}

	@ResponseBody
	@RequestMapping(value = "/updateTerminal", method = RequestMethod.POST)
	public ResponseResult updateTerminal(@RequestBody(required = false) Terminal terminal) {
		String errorMsg = "";
		try {
			// The service reports business failures as a message string; a null or empty string
			// means the update succeeded.
			errorMsg = terminalService.updateTerminal(terminal);
		} catch (DataIntegrityViolationException d) {
			// Every integrity violation, whatever the constraint, is reported as the
			// duplicate-MSISDN error.
			return ResponseResult.error(TerminalConsts.DUPLICATE_MSISDN);
		}
		if (StringUtils.isEmpty(errorMsg)) {
			return ResponseResult.sucess();
		} else {
			return ResponseResult.error(errorMsg);
		}
	}
	
	@ResponseBody
	@RequestMapping(value = "/updateTerminalResourceState", method = RequestMethod.POST)
	public TerminalEvent updateTerminalResourceState(@RequestBody(required = false) Terminal terminal) {
		// Returns the event built by the service directly, not wrapped in a ResponseResult.
		return terminalService.updateTerminalResourceState(terminal);
	}

	@ResponseBody
	@RequestMapping(value = "/deleteTerminal", method = RequestMethod.POST)
	public ResponseResult deleteTerminal(@RequestBody(required = false) TerminalDto terminalDto) {

		try {
			terminalService.deleteTerminal(terminalDto.getResourceId());
			return ResponseResult.sucess();
		} catch (BaseException e) {
			return ResponseResult.error(e.getMessage());
		}
	}

	@ResponseBody
	@RequestMapping(value = "/deleteTerminalByTerminalSN", method = RequestMethod.POST)
	public ResponseResult deleteTerminalByTerminalSN(@RequestBody(required = false) TerminalDto terminalDto) {
		// No exception handling: failures from deletion by serial number propagate.
		terminalService.deleteTerminalByTerminalSN(terminalDto.getTerminalSN());
		return ResponseResult.sucess();
	}

	@ResponseBody
	@RequestMapping(value = "/registeredTerminal", method = RequestMethod.POST)
	public ResponseResult registeredTerminal(@RequestBody(required = false) TerminalDto terminalInfo) {

		String msg = terminalService.registeredTerminal(terminalInfo);

		// The service returns the string "0" on success; any other string is passed back to the
		// client as the error message.
		if (msg.equals("0"))
			return ResponseResult.sucess();
		else
			return ResponseResult.error(msg);
	}

	@ResponseBody
	@RequestMapping(value = "/authenticationTerminal", method = RequestMethod.POST)
	public ResponseResult authenticationTerminal(@RequestBody(required = false) TerminalDto terminalInfo) {

		Map resultMap = new HashMap();

		// The stored auth type for the terminal decides which authentication routine runs.
		Map authMap = terminalService.findauthtypeByresourceId(terminalInfo);

		// A null map or a missing key yields the empty default, which falls to the default branch.
		String authtype = MapUtils.getString(authMap, "authtype", "");

		switch (authtype) {

		case "701016001":
			resultMap = terminalService.authenticationTerminalForDemo(terminalInfo);
			break;
		case "701016002":
			resultMap = terminalService.authenticationByproductkeyTerminal(terminalInfo);
			break;
		case "701016003":
			resultMap = terminalService.authenticationBydeviceidTerminal(terminalInfo);
			break;
		// Unknown auth types run no authentication and still return success, with an empty map.
		default:
			break;
		}

		return ResponseResult.sucess(resultMap);
	}

	@ResponseBody
	@RequestMapping(value = "/authenticationTerminalLwm2m", method = RequestMethod.POST)
	public ResponseResult authenticationTerminalLwm2m(@RequestBody(required = false) TerminalDto terminalInfo) {

		return ResponseResult.sucess(terminalService.authenticationTerminalForLwm2m(terminalInfo));
	}

	@ResponseBody
	@RequestMapping(value = "/authenticationByproductkeyTerminal", method = RequestMethod.POST)
	public ResponseResult authenticationByproductkeyTerminal(@RequestBody(required = false) TerminalDto terminalInfo) {

		// This endpoint and the next expose the product-key and device-id routines directly,
		// bypassing the auth-type lookup done in authenticationTerminal.
		return ResponseResult.sucess(terminalService.authenticationByproductkeyTerminal(terminalInfo));
	}

	@ResponseBody
	@RequestMapping(value = "/authenticationBydeviceidTerminal", method = RequestMethod.POST)
	public ResponseResult authenticationBydeviceidTerminal(@RequestBody(required = false) TerminalDto terminalInfo) {

		return ResponseResult.sucess(terminalService.authenticationBydeviceidTerminal(terminalInfo));
	}

	@ResponseBody
	@RequestMapping(value = "/disabledTerminal", method = RequestMethod.POST)
	public ResponseResult disabledTerminal(@RequestBody(required = false) TerminalDto terminalDto) {

		// Reads the plural resourceIds field of the DTO rather than resourceId.
		terminalService.disabledTerminal(terminalDto.getResourceIds());

		return ResponseResult.sucess();
	}

	// 终端功能 管理
	@ResponseBody
	@RequestMapping(value = "/saveTermianlFunction", method = RequestMethod.POST)
	public ResponseResult saveTerminalFunction(@RequestBody Function function) {

		terminalFunctionService.saveFunction(function);

		return ResponseResult.sucess();
	}

	@ResponseBody
	@RequestMapping(value = "/findFunctionByResourceId", method = RequestMethod.POST)
	public ResponseResult findFunctionByResourceId(@RequestBody TerminalDto terminalDto) {

		List<Function> functionList = terminalFunctionService.findByResourceId(terminalDto.getResourceId());
		return ResponseResult.sucess(functionList);
	}

	// =========================================================***资源安全化***===========================================================

	@ResponseBody
	@RequestMapping(value = "/findBindingCardAndTerminalByResourceId", method = RequestMethod.POST)
	public ResponseResult findBindingCardAndTerminalByResourceId(@RequestBody TerminalDto terminalDto) {

		// Same lookup as findTerminalByResoureId, but a BaseException is not caught here.
		TerminalDto terminal = terminalService.findTerminalDtoByResoureId(terminalDto.getResourceId());
		return ResponseResult.sucess(terminal);
	}

	@ResponseBody
	@RequestMapping(value = "/findResourceSecret", method = RequestMethod.POST)
	public ResponseResult findResourceSecret() {
		return ResponseResult.sucess(terminalService.findResourceSecret());
	}

	@ResponseBody
	@RequestMapping("/getSeq")
	public ResponseResult getSeq() {
		// Returns the sequence value read through the service; getSeqByKey does the same for a
		// sequence named by key.
		return ResponseResult.sucess(terminalService.getSeq());
	}

	@ResponseBody
	@RequestMapping("/getSeqByKey")
	public ResponseResult getSeqByKey(@RequestParam String key) {
		return ResponseResult.sucess(terminalService.getSeqByKey(key));
	}

	@ResponseBody
	@RequestMapping(value = "/setSql", method = RequestMethod.POST)
	public ResponseResult setSeq(@RequestParam String key, Long seq) {
		// seq has no annotation, so Spring binds it from a request parameter of the same name, and
		// it may be null. The service sets the starting value of the sequence named by key.
		terminalService.setResourceIdSeqStartingValue(key, seq);
		return ResponseResult.sucess();
	}

	@ResponseBody
	@RequestMapping(value = "/deleteIotApplicationType", method = RequestMethod.POST)
	public ResponseResult deleteIotApplicationType(
			@RequestBody(required = false) IotApplicationType iotApplicationType) {


		terminalService.deleteIotApplicationType(iotApplicationType);

		return ResponseResult.sucess();
	}

	@ResponseBody
	@EnableMethodBaseException
	@RequestMapping(value = "/findLwm2mTerminalOjbects", method = RequestMethod.POST)
	public ResponseResult findLwm2mTerminalOjbects(
			@RequestBody(required = false) Lwm2mTerminalInfoDto lwm2mTerminalInfoDto) {

		return ResponseResult.sucess(terminalService.findLwm2mTerminalOjbects(lwm2mTerminalInfoDto));

	}

	@ResponseBody
	@EnableMethodBaseException
	@RequestMapping(value = "/findResourceSecretByUserAuth", method = RequestMethod.POST)
	public ResponseResult findResourceSecretByUserAuth(
			@RequestBody(required = false) TerminalSecretDto terminalSecretDto,
			HttpServletRequest httpServletRequest) {
		// The caller's session id and sign are read from the request and forwarded to the service
		// as headers named "session-id" and "sign".
		String sessionId = HttpServletRequestUtils.getSessionId(httpServletRequest);
		String sign = HttpServletRequestUtils.getSign(httpServletRequest);
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("session-id", sessionId);
		headerMap.put("sign", sign);
		String resourceSecret = terminalService.findResourceSecretByUserAuth(terminalSecretDto, headerMap);
		// The body variable is replaced with a new DTO holding only the secret, so none of the
		// request fields are echoed back.
		terminalSecretDto = new TerminalSecretDto();
		terminalSecretDto.setResourceSecret(resourceSecret);
		return ResponseResult.sucess(terminalSecretDto);

	}

	/**
	 * 测试redis的连接状态
	 */
	@ResponseBody
	@RequestMapping(value = "/testRedis", method = RequestMethod.POST)
	public ResponseResult testRedis() {
		try {
			// Writes four probe keys through the shared cache utility, then lists the keys
			// matching test* through a direct connection built from the injected host, port and
			// password.
			RedisWsUtils.setCacheValue("test1", 1);
			RedisWsUtils.setCacheValue("test2", 1);
			RedisWsUtils.setCacheValue("test3", 1);
			RedisWsUtils.setCacheValue("test4", 1);
			Set<String> stringSet = RedisWsUtils.keys(redisHost, redisPort, redisPassword, "test*");
			System.out.println(stringSet);
			return ResponseResult.sucess(stringSet);
		} catch (Exception e) {
			e.printStackTrace();
			return ResponseResult.error(e.getMessage());
		}
	}

}
