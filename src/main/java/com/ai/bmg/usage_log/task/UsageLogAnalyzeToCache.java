/*
 * Every 30 minutes, at minute 0 and minute 30 of each hour, builds per ability and tenant daily
 * fail and success counts and success ratios for a ten-day window ending today, then writes them
 * to Redis. Rows with isFail "Y" are indexed first, then rows with "N" are read as totals, and
 * each day's success is that total minus the fail count already stored. Any exception is printed
 * and skips the cache write for that run.
 */
package com.ai.bmg.usage_log.task;

import com.ai.bmg.redis.service.UsageLogRedisService;
import com.ai.bmg.usage_log.service.UsageLogQueryService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration // 1.主要用于标记配置类，兼备Component的效果。
@EnableScheduling // 2.开启定时任务
public class UsageLogAnalyzeToCache {

	@Autowired
	private UsageLogRedisService usageLogRedisService;

	@Autowired
	private UsageLogQueryService usageLogQueryService;

	// 3.添加定时任务
	@Scheduled(cron = "0 0/30 * * * ?")
	private void configureTasks() {
		try {
			
			// Fail rows must be indexed before the second loop reads them; a null list throws
			// inside the try, so nothing is cached that run.
			List<Map> failCounts = usageLogQueryService.findUsageCountGroupByDonedate("Y");
			List<Map> allCounts = usageLogQueryService.findUsageCountGroupByDonedate("N");

			// 处理数据 先处理失败次数
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			// Starting nine days back, the loop below maps the oldest day to index 0 and today to
			// index 9.
			calendar.add(Calendar.DATE, -9);

			// Insertion order is kept, so iterating the keys later yields the dates oldest first,
			// matching the indexes.
			Map<String, String> dateAndIndex = new LinkedHashMap<String, String>();

			for (int i = 0; i < 10; i++) {
				String dateStr = sdf.format(calendar.getTime());

				dateAndIndex.put(dateStr, i + "");

				calendar.add(Calendar.DATE, 1);
			}

			// 第一层 能力id#租户id 第二层 donedate failCount successCount successRatio
			Map<String, Map> allDatasMap = new HashMap<String, Map>();
			
			
			for (Map fail : failCounts) {
				// ObjectUtils.toString turns a null id into an empty string, so such rows still
				// get a key such as "#T1".
				String abilityIdAndTenantId = ObjectUtils.toString(fail.get("ABILITY_ID")) + "#" + ObjectUtils.toString(fail.get("TENANT_ID"));
				
				Map abiAndTenant = null;
				
				if(allDatasMap.containsKey(abilityIdAndTenantId))
				{
					abiAndTenant = allDatasMap.get(abilityIdAndTenantId);
				}
				else
				{
					abiAndTenant = new HashMap();
					allDatasMap.put(abilityIdAndTenantId, abiAndTenant);
				}
				
				int[] failCountsByDate = null;
				if(abiAndTenant.containsKey("failCountByDate"))
				{
					failCountsByDate = (int[])abiAndTenant.get("failCountByDate");
				}
				else
				{
					failCountsByDate = new int[10];
					abiAndTenant.put("failCountByDate", failCountsByDate);
				}
				
				
				String doneDate = ObjectUtils.toString(fail.get("DONE_DATE"));
				// DONE_DATE must be a yyyy-MM-dd date inside the window; otherwise the lookup
				// gives null, parseInt("") throws, and the whole run is aborted.
				int index = Integer.parseInt(ObjectUtils.toString(dateAndIndex.get(doneDate)));
				// Assigns rather than adds, so if two rows share a key and date, the last one
				// wins.
				failCountsByDate[index] = Integer.parseInt(ObjectUtils.toString(fail.get("COUNT")));
			}

			for (Map all : allCounts) {
				String abilityIdAndTenantId = ObjectUtils.toString(all.get("ABILITY_ID")) + "#" + ObjectUtils.toString(all.get("TENANT_ID"));
				
				Map abiAndTenant = null;
				
				if(allDatasMap.containsKey(abilityIdAndTenantId))
				{
					abiAndTenant = allDatasMap.get(abilityIdAndTenantId);
				}
				else
				{
					abiAndTenant = new HashMap();
					allDatasMap.put(abilityIdAndTenantId, abiAndTenant);
				}
				
				
				int[] successCounts = null;
				if(abiAndTenant.containsKey("successCountByDate"))
				{
					successCounts = (int[])abiAndTenant.get("successCountByDate");
				}
				else
				{
					successCounts = new int[10];
					abiAndTenant.put("successCountByDate", successCounts);
				}
				
				int[] failCountsByDate = null;
				// A key with no fail rows has no fail array here and counts as zero fails.
				if(abiAndTenant.containsKey("failCountByDate"))
				{
					failCountsByDate = (int[])abiAndTenant.get("failCountByDate");
				}
				
				
				String doneDate = ObjectUtils.toString(all.get("DONE_DATE"));
				int index = Integer.parseInt(ObjectUtils.toString(dateAndIndex.get(doneDate)));
				
				int failTimes = 0;
				
				if(failCountsByDate != null)
				{
					failTimes = failCountsByDate[index];
				}
				
				int allTimes = Integer.parseInt(ObjectUtils.toString(all.get("COUNT")));
				
				// For example, a total COUNT of 12 with 3 fails stores 9 successes.
				successCounts[index] = allTimes - failTimes;
			}
			
			
			
			// One array of the ten date strings, oldest first, is shared by every key's map.
			String[] doneDates = new String[10];
			
			
			int j = 0;
			for(String key : dateAndIndex.keySet())
			{
				doneDates[j++] = key;
			}
			
			for(String key : allDatasMap.keySet())
			{
				Map abiAndTenant = allDatasMap.get(key);
				
				abiAndTenant.put("doneDate", doneDates);
				
				int[] failCountsByDate = (int[])abiAndTenant.get("failCountByDate");
				int[] successCountByDate = (int[])abiAndTenant.get("successCountByDate");
				
				// 没有失败或成功记录时按0计算
				if(failCountsByDate == null)
				{
					failCountsByDate = new int[10];
				}
				if(successCountByDate == null)
				{
					successCountByDate = new int[10];
				}
				
				
				String[] successRatio = new String[10];
				
				for(int i = 0; i < 10; i++)
				{
					successRatio[i] = null;
				}
				
				// The array is stored before it is filled; the map holds the same reference, so it
				// sees the values written below.
				abiAndTenant.put("successRatio", successRatio);
				
				DecimalFormat df = new DecimalFormat("0.00");
				
				for(int i = 0; i < 10; i++)
				{
					int failTimes = failCountsByDate[i];
					int successTimes = successCountByDate[i];
					
					// A day with no calls gets a null ratio, avoiding division by zero.
					if(failTimes + successTimes == 0)
					{
						successRatio[i] = null;
					}
					else
					{
						// For example, 9 successes and 3 fails give 0.75, formatted as "75.00%".
						double ratio = successTimes * 1.0 / (failTimes + successTimes);
						
						successRatio[i] = df.format(ratio * 100) + "%"; 
					}
				}
				
			}
			
			// The whole map, keyed by ability#tenant, is handed to Redis in one call.
			usageLogRedisService.saveUsageLogAnalyze(allDatasMap);
			
			System.out.println("---------------------" + allDatasMap);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.err.println("执行静态定时任务时间: " + new Date());
	}
}
