// Stand-in for the platform's core framework (abc) module: times a step into the log.
package com.ai.abc.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceTrace {

	private static final Logger log = LoggerFactory.getLogger(PerformanceTrace.class);

	public static long begin(String step) {
		log.debug("{} begin", step);
		return System.currentTimeMillis();
	}

	public static void timeConsuming(String step, long startTime) {
		log.info("{} took {} ms", step, System.currentTimeMillis() - startTime);
	}
}
