/*
 * Starts the Spring Boot application, whose component scan covers com.ai.bmg and its subpackages.
 */
package com.ai.bmg;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class UsageLogApplication {

	public static void main(String[] args) {
		SpringApplication.run(UsageLogApplication.class, args);
	}
}
