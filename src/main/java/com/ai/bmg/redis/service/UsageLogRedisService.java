package com.ai.bmg.redis.service;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

import com.fasterxml.jackson.databind.ObjectMapper;

@Service
public class UsageLogRedisService {

	// One hash: a field for each "abilityId#tenantId", its value the JSON of that pair's statistics
	public static final String USAGE_LOG_ANALYZE_KEY = "usageLogAnalyze";

	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	private final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Replaces what the last run stored.
	 */
	public void saveUsageLogAnalyze(Map<String, Map> allDatasMap) throws Exception
	{
		Map<String, String> fields = new HashMap<String, String>();

		for (Map.Entry<String, Map> entry : allDatasMap.entrySet())
		{
			fields.put(entry.getKey(), objectMapper.writeValueAsString(entry.getValue()));
		}

		stringRedisTemplate.delete(USAGE_LOG_ANALYZE_KEY);
		stringRedisTemplate.opsForHash().putAll(USAGE_LOG_ANALYZE_KEY, fields);
	}
}
