/*
 * Spring Boot integration tests for saving, finding and deleting usage logs and for the count
 * queries, run against the configured database with the table emptied before each test. One
 * fixture places calls relative to today and another at fixed times around January 2026. The rows
 * helper turns each count row into an "ability#tenant#day#count" string, so whole result sets
 * compare as sets whatever their order.
 */
package com.ai.bmg.usage_log.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.bmg.usage_log.model.UsageLog;
import com.ai.bmg.usage_log.repository.UsageLogRepository;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
public class UsageLogServiceTest {

	@Autowired
	private UsageLogService usageLogService;

	@Autowired
	private UsageLogQueryService usageLogQueryService;

	@Autowired
	private UsageLogRepository usageLogRepository;

	/**
	 * Each date is wrapped in "#" so it can sit between an "ability#tenant" prefix and a count,
	 * matching the strings rows() builds.
	 */
	private final String today = "#" + LocalDate.now() + "#";

	private final String twoDaysAgo = "#" + LocalDate.now().minusDays(2) + "#";

	private final String nineDaysAgo = "#" + LocalDate.now().minusDays(9) + "#";

	public static UsageLog log(String abilityId, String tenantId, String serviceCatalog, String isFail, Date doneDate) {
		UsageLog usageLog = new UsageLog();
		usageLog.setAbilityId(abilityId);
		usageLog.setTenantId(tenantId);
		usageLog.setServiceCatalog(serviceCatalog);
		usageLog.setIsFail(isFail);
		usageLog.setDoneDate(doneDate);
		return usageLog;
	}

	// Noon, daysAgo days before today
	public static Date daysAgo(int daysAgo) {
		// Noon keeps each call well inside its day, away from midnight, whatever time the test
		// runs.
		return Date.from(LocalDate.now().minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
	}

	@BeforeEach
	public void emptyTable() {
		// Each test starts from an empty table, so the counts see only that test's own rows.
		usageLogRepository.deleteAll();
	}

	@Test
	public void savedLogIsFoundAndUnknownIdGivesNull() throws Exception {
		UsageLog saved = log("a1", "t1", "sms", "Y", daysAgo(0));
		usageLogService.saveUsageLog(saved);

		UsageLog found = usageLogQueryService.findUsageLog(saved.getUsageLogId());
		assertEquals("a1 t1 sms Y", found.getAbilityId() + " " + found.getTenantId() + " " + found.getServiceCatalog() + " " + found.getIsFail());
		// The id just after the saved one has no row, so the lookup yields null instead of
		// throwing.
		assertNull(usageLogQueryService.findUsageLog(saved.getUsageLogId() + 1));
	}

	@Test
	public void batchSavesEveryLogAndNullListThrows() throws Exception {
		assertThrows(NullPointerException.class, () -> usageLogService.saveBatchUsageLog(null));

		usageLogService.saveBatchUsageLog(List.of(log("a1", "t1", "sms", "N", daysAgo(0)), log("a2", "t2", "map", "Y", daysAgo(1))));
		assertEquals(2, usageLogRepository.count());
	}

	@Test
	public void deletedLogIsGone() throws Exception {
		UsageLog saved = log("a1", "t1", "sms", "N", daysAgo(0));
		usageLogService.saveUsageLog(saved);

		usageLogService.deleteUsageLog(saved.getUsageLogId());

		assertNull(usageLogQueryService.findUsageLog(saved.getUsageLogId()));
	}

	private static Set<String> rows(List<Map> counts) {
		return counts.stream().map(row -> row.get("ABILITY_ID") + "#" + row.get("TENANT_ID") + "#" + row.get("DONE_DATE") + "#" + row.get("COUNT"))
				.collect(Collectors.toSet());
	}

	private void saveTenDayLogs() throws Exception {
		// Today holds three a1/t1 calls (one of them failed) and one a2/t1 call; two days ago one
		// failed a1/t2 call; nine days ago one failed a1/t1 call, on the oldest day still in the
		// window; ten days ago one failed call that lies outside the window and must never appear.
		usageLogService.saveBatchUsageLog(List.of(
				log("a1", "t1", "sms", "N", daysAgo(0)),
				log("a1", "t1", "sms", "N", daysAgo(0)),
				log("a1", "t1", "map", "Y", daysAgo(0)),
				log("a2", "t1", "sms", "N", daysAgo(0)),
				log("a1", "t2", "sms", "Y", daysAgo(2)),
				log("a1", "t1", "sms", "Y", daysAgo(9)),
				log("a1", "t1", "sms", "Y", daysAgo(10))));
	}

	@Test
	public void dailyCountsSplitFailedFromAllCallsOverTheTenDays() throws Exception {
		saveTenDayLogs();

		// "Y" counts failed calls only, one each today, two days ago and nine days ago; the
		// ten-day-old call is left out.
		assertEquals(Set.of("a1#t1" + today + "1", "a1#t2" + twoDaysAgo + "1", "a1#t1" + nineDaysAgo + "1"),
				rows(usageLogQueryService.findUsageCountGroupByDonedate("Y")));
		// "N" counts every call, so a1/t1 today totals 3: the failed map call counts too, because
		// the service catalog is not part of the grouping.
		assertEquals(Set.of("a1#t1" + today + "3", "a2#t1" + today + "1", "a1#t2" + twoDaysAgo + "1", "a1#t1" + nineDaysAgo + "1"),
				rows(usageLogQueryService.findUsageCountGroupByDonedate("N")));
	}

	@Test
	public void dailyCountsFilterByAbilityAndByTenant() throws Exception {
		saveTenDayLogs();

		// Ability a1 with a null tenant keeps both of a1's tenants and drops the a2 row.
		assertEquals(Set.of("a1#t1" + today + "3", "a1#t2" + twoDaysAgo + "1", "a1#t1" + nineDaysAgo + "1"),
				rows(usageLogQueryService.findUsageCountByAbilityIdAndRTenantIdGroupByDonedate("a1", null, "N")));
		// Tenant t1 with a null ability keeps a1 and a2 under t1 and drops the t2 row from two
		// days ago.
		assertEquals(Set.of("a1#t1" + today + "3", "a2#t1" + today + "1", "a1#t1" + nineDaysAgo + "1"),
				rows(usageLogQueryService.findUsageCountByAbilityIdAndRTenantIdGroupByDonedate(null, "t1", "N")));
	}

	private void saveJanuaryLogs() throws Exception {
		// The calls sit one second on either side of January's ends: the last second of 2025 and
		// midnight on 1 February fall outside, while midnight on 1 January and 23:59:59 on 31
		// January fall inside.
		usageLogService.saveBatchUsageLog(List.of(
				log("a1", "t1", "sms", "N", Timestamp.valueOf("2025-12-31 23:59:59")),
				log("a1", "t1", "sms", "N", Timestamp.valueOf("2026-01-01 00:00:00")),
				log("a1", "t1", "map", "N", Timestamp.valueOf("2026-01-15 12:00:00")),
				log("a2", "t2", "sms", "N", Timestamp.valueOf("2026-01-15 12:00:00")),
				log("a1", "t1", "sms", "Y", Timestamp.valueOf("2026-01-31 23:59:59")),
				log("a1", "t1", "map", "Y", Timestamp.valueOf("2026-02-01 00:00:00"))));
	}

	@Test
	public void invokeCountsIncludeBothEndsOfThePeriod() throws Exception {
		saveJanuaryLogs();

		Map counts = usageLogQueryService.findAbilityInvokeCountInfoBetweenDate("2026-01-01", "2026-01-31");

		// Four calls fall in January, and the only failed one among them is at 23:59:59 on the
		// 31st; the failed call on 1 February is excluded.
		assertEquals("4 1", counts.get("COUNT") + " " + counts.get("FAIL_COUNT"));
	}

	@Test
	public void serviceCatalogRatiosShareThePeriodsCalls() throws Exception {
		saveJanuaryLogs();

		Set<String> ratios = usageLogQueryService.findAbilityServiceCatalogRatioBetweenDate("2026-01-01", "2026-01-31").stream()
				.map(row -> row.get("SERVICE_CATALOG") + " " + row.get("COUNT") + " " + ((Number) row.get("RATIO")).doubleValue())
				.collect(Collectors.toSet());

		// sms has 3 of January's 4 calls, which gives 0.75, and map has 1, which gives 0.25; the
		// calls outside the period count for neither.
		assertEquals(Set.of("sms 3 0.75", "map 1 0.25"), ratios);
	}
}
