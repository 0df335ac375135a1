/*
 * Integration test of the scheduled task that caches ten-day statistics for each ability and
 * tenant in a Redis hash. It seeds a stale field, replaces the usage logs and runs the task method
 * directly. It then checks that only the current pairs remain and that each pair's JSON holds
 * per-day arrays with the oldest day first. Finally it checks the cron expression on the method's
 * @Scheduled annotation.
 */
package com.ai.bmg.usage_log.task;

import static com.ai.bmg.usage_log.service.UsageLogServiceTest.daysAgo;
import static com.ai.bmg.usage_log.service.UsageLogServiceTest.log;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bmg.redis.service.UsageLogRedisService;
import com.ai.bmg.usage_log.repository.UsageLogRepository;
import com.ai.bmg.usage_log.service.UsageLogService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.support.CronExpression;

@SpringBootTest
public class UsageLogAnalyzeToCacheTest {

	@Autowired
	private UsageLogAnalyzeToCache usageLogAnalyzeToCache;

	@Autowired
	private UsageLogService usageLogService;

	@Autowired
	private UsageLogRepository usageLogRepository;

	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	@Test
	public void taskWritesTenDayStatisticsOfEachAbilityAndTenantToRedis() throws Exception {
		HashOperations<String, String, String> hash = stringRedisTemplate.opsForHash();
		// This field stands for an earlier run; it must disappear, because the whole key is
		// deleted before the new fields are written.
		hash.put(UsageLogRedisService.USAGE_LOG_ANALYZE_KEY, "last#run", "{}");
		usageLogRepository.deleteAll();
		usageLogService.saveBatchUsageLog(List.of(
				log("a1", "t1", "sms", "N", daysAgo(0)),
				log("a1", "t1", "sms", "N", daysAgo(0)),
				log("a1", "t1", "sms", "N", daysAgo(0)),
				log("a1", "t1", "sms", "Y", daysAgo(0)),
				log("a1", "t1", "sms", "Y", daysAgo(1)),
				log("a1", "t2", "map", "N", daysAgo(3))));

		// The test runs the task through reflection instead of waiting for its schedule, and
		// setAccessible lets it call the method even if it is not public.
		Method configureTasks = UsageLogAnalyzeToCache.class.getDeclaredMethod("configureTasks");
		configureTasks.setAccessible(true);
		configureTasks.invoke(usageLogAnalyzeToCache);

		assertEquals(Set.of("a1#t1", "a1#t2"), hash.keys(UsageLogRedisService.USAGE_LOG_ANALYZE_KEY));
		JsonNode t1 = new ObjectMapper().readTree(hash.get(UsageLogRedisService.USAGE_LOG_ANALYZE_KEY, "a1#t1"));
		JsonNode t2 = new ObjectMapper().readTree(hash.get(UsageLogRedisService.USAGE_LOG_ANALYZE_KEY, "a1#t2"));
		assertEquals(LocalDate.now().minusDays(9) + " " + LocalDate.now(), t1.get("doneDate").get(0).asText() + " " + t1.get("doneDate").get(9).asText());
		// Index 9 is today and index 8 yesterday, with one failed call on each.
		assertEquals("[0,0,0,0,0,0,0,0,1,1]", t1.get("failCountByDate").toString());
		assertEquals("[0,0,0,0,0,0,0,0,0,3]", t1.get("successCountByDate").toString());
		// Successes over all calls: today 3 of 4 gives "75.00%" and yesterday 0 of 1 gives
		// "0.00%"; days with no calls stay null.
		assertEquals("[null,null,null,null,null,null,null,null,\"0.00%\",\"75.00%\"]", t1.get("successRatio").toString());
		// The single successful t2 call from three days ago lands at index 6, which gives
		// "100.00%".
		assertEquals("[null,null,null,null,null,null,\"100.00%\",null,null,null]", t2.get("successRatio").toString());

		CronExpression cron = CronExpression.parse(configureTasks.getAnnotation(Scheduled.class).cron());
		LocalDateTime onTheHour = LocalDateTime.of(2026, 12, 18, 1, 0);
		// From 01:00 on the hour, the next run falls at 01:30.
		assertEquals(onTheHour.plusMinutes(30), cron.next(onTheHour));
	}
}
