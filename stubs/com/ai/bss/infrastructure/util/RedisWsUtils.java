// Stand-in for the platform's infrastructure module: Redis counters and key listing, as static methods.
package com.ai.bss.infrastructure.util;

import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

@Component
public class RedisWsUtils {

	private static StringRedisTemplate redis;

	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	@PostConstruct
	public void init() {
		redis = stringRedisTemplate;
	}

	public static void increase(String key) {
		redis.opsForValue().increment(key, 1);
	}

	public static void decrease(String key) {
		redis.opsForValue().increment(key, -1);
	}

	public static void setCacheValue(String key, int value) {
		redis.opsForValue().set(key, String.valueOf(value));
	}

	/** KEYS pattern on the Redis at host:port (AUTH only when a password is given). */
	public static Set<String> keys(String host, int port, String password, String pattern) {
		try (Jedis jedis = new Jedis(host, port)) {
			if (StringUtils.isNotEmpty(password)) {
				jedis.auth(password);
			}
			return jedis.keys(pattern);
		}
	}
}
