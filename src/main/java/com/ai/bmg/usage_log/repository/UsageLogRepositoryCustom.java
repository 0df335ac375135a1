package com.ai.bmg.usage_log.repository;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Counts over the usage_log table; each row is a map keyed by the column labels.
 */
@Repository
public class UsageLogRepositoryCustom {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Calls per ability, tenant and day over the ten days from nine days ago up to today, the
	 * window of UsageLogAnalyzeToCache. A null abilityId or tenantId filters nothing; isFail "Y"
	 * counts failed calls only, any other value every call.
	 */
	public List<Map> findUsageCountByAbilityIdAndRTenantIdGroupByDonedate(String abilityId, String tenantId, String isFail)
	{
		LocalDate today = LocalDate.now();

		return (List) jdbcTemplate.queryForList("SELECT ABILITY_ID, TENANT_ID, DATE_FORMAT(DONE_DATE, '%Y-%m-%d') DONE_DATE, COUNT(*) COUNT"
				+ " FROM usage_log WHERE DONE_DATE >= ? AND DONE_DATE < ?"
				+ " AND (? IS NULL OR ABILITY_ID = ?) AND (? IS NULL OR TENANT_ID = ?) AND (? OR IS_FAIL = 'Y')"
				+ " GROUP BY 1, 2, 3"
				, Date.valueOf(today.minusDays(9))
				, Date.valueOf(today.plusDays(1))
				, abilityId, abilityId
				, tenantId, tenantId
				, !"Y".equals(isFail));
	}

	/**
	 * COUNT, all calls, and FAIL_COUNT, failed calls, of the days from dateStart to dateEnd
	 * ("yyyy-MM-dd"), both included.
	 */
	public Map findAbilityInvokeCountInfoBetweenDate(String dateStart, String dateEnd)
	{
		return jdbcTemplate.queryForMap("SELECT COUNT(*) COUNT, COUNT(CASE WHEN IS_FAIL = 'Y' THEN 1 END) FAIL_COUNT"
				+ " FROM usage_log WHERE DATE(DONE_DATE) BETWEEN ? AND ?"
				, dateStart, dateEnd);
	}

	/**
	 * For the same period, one row per SERVICE_CATALOG with its COUNT and RATIO, its share of
	 * all the calls of the period.
	 */
	public List<Map> findAbilityServiceCatalogRatioBetweenDate(String dateStart, String dateEnd)
	{
		return (List) jdbcTemplate.queryForList("SELECT SERVICE_CATALOG, COUNT(*) COUNT, COUNT(*) / SUM(COUNT(*)) OVER () RATIO"
				+ " FROM usage_log WHERE DATE(DONE_DATE) BETWEEN ? AND ?"
				+ " GROUP BY SERVICE_CATALOG"
				, dateStart, dateEnd);
	}
}
