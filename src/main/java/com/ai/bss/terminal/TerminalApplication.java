package com.ai.bss.terminal;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * Starts the device management service; components, entities and repositories are found under
 * com.ai, so the platform modules' stand-ins in stubs/ are part of it.
 */
@SpringBootApplication(scanBasePackages = "com.ai")
@EntityScan("com.ai")
@EnableJpaRepositories("com.ai")
@EnableCaching
public class TerminalApplication {

	/**
	 * Entry point. The com.ai scans above decide which components, entities and repositories join
	 * the context, so classes outside com.ai are never picked up.
	 */
	public static void main(String[] args) {
		SpringApplication.run(TerminalApplication.class, args);
	}
}
