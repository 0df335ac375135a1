/*
 * Spring Data JPA CRUD access to UsageLog rows by their Long id.
 */
package com.ai.bmg.usage_log.repository;

import com.ai.bmg.usage_log.model.UsageLog;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UsageLogRepository extends JpaRepository<UsageLog, Long> {
}
