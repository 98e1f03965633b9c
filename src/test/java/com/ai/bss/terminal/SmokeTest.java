/*
 * Checks that the status endpoint answers with its fixed text and that the Redis test endpoint
 * writes the keys test1 to test4 to the Redis store the test also reads.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

public class SmokeTest extends ApiTestBase {

	@Autowired
	StringRedisTemplate redis;

	@Test
	public void serviceStatus() throws Exception {
		assertEquals("Server is Normal !", getUrl("/dmp/terminal/test").getString("data"));
	}

	@Test
	public void redisCheckLeavesItsKeys() throws Exception {
		// test1 is deleted first, so finding it afterwards shows that the endpoint wrote it.
		redis.delete("test1");
		postJson("/dmp/terminal/testRedis", "");
		assertTrue(redis.keys("test*").containsAll(java.util.Arrays.asList("test1", "test2", "test3", "test4")));
	}
}
