// Stand-in for the platform's infrastructure module: Redis sequences (INCR) and cached values, as static methods.
package com.ai.bss.infrastructure.util;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisSeqUtils {

	/** Key of the device resource id sequence; pass it to /setSql and /getSeqByKey. */
	public static final String RESOURCE_ID_SEQ_KEY = "RESOURCE_ID_SEQ";

	/** Key of the terminal event (data point) id sequence. */
	public static final String TERMINAL_EVENT_ID_SEQ_KEY = "TERMINAL_EVENT_ID_SEQ";

	private static StringRedisTemplate redis;

	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	@PostConstruct
	public void init() {
		redis = stringRedisTemplate;
	}

	public static long getRedisResourceIdSeq() {
		return redis.opsForValue().increment(RESOURCE_ID_SEQ_KEY, 1);
	}

	public static long getRedisTerminalEventIdSeq() {
		return redis.opsForValue().increment(TERMINAL_EVENT_ID_SEQ_KEY, 1);
	}

	public static void setRedisSeqStartingValue(String key, Long value) {
		redis.opsForValue().set(key, value.toString());
	}

	public static Object getValueByKey(String key) {
		return redis.opsForValue().get(key);
	}

	public static void setRedisCacheValue(String key, String value) {
		redis.opsForValue().set(key, value);
	}

	public static void removeRedisCache(String key) {
		redis.delete(key);
	}
}
