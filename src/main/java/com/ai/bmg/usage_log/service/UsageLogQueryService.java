/*
 * Read-only service over the usage log repositories that serves single-log lookups and aggregate
 * usage statistics. Each method delegates to a repository and hands back its result, turning an
 * empty result into null. The class-level @Transactional runs every public call in a transaction.
 */
package com.ai.bmg.usage_log.service;

import com.ai.bmg.usage_log.model.UsageLog;
import com.ai.bmg.usage_log.repository.UsageLogRepository;
import com.ai.bmg.usage_log.repository.UsageLogRepositoryCustom;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class UsageLogQueryService {

	@Autowired
	private UsageLogRepository usageLogRepository;
	
	@Autowired
	private UsageLogRepositoryCustom usageLogRepositoryCustom;
	
	/**
	 * Returns null rather than throwing when no row has this id, so callers must check for null.
	 */
	public UsageLog findUsageLog(Long usageLogId) throws Exception
	{
		Optional<UsageLog> usageLog = usageLogRepository.findById(usageLogId);
		
		if(usageLog.isPresent())
		{
			return usageLog.get();
		}
		
		return null;
	}
	
	/**
	 * Runs the same custom query as the next method but passes null for both ability id and tenant
	 * id, leaving only the isFail argument.
	 */
	public List<Map> findUsageCountGroupByDonedate(String isFail) throws Exception
	{
		// A null list from the repository comes back as null, so callers must check for null
		// before iterating.
		Optional<List<Map>> usageCounts = Optional.ofNullable(usageLogRepositoryCustom.findUsageCountByAbilityIdAndRTenantIdGroupByDonedate(null
				, null
				, isFail));
		
		if(usageCounts.isPresent())
		{
			return usageCounts.get();
		}
		
		return null;
	}
	
	public List<Map> findUsageCountByAbilityIdAndRTenantIdGroupByDonedate(String abilityId,String tenantId,String isFail) throws Exception
	{
		Optional<List<Map>> usageCounts = Optional.ofNullable(usageLogRepositoryCustom.findUsageCountByAbilityIdAndRTenantIdGroupByDonedate(abilityId
				, tenantId
				, isFail));
		
		if(usageCounts.isPresent())
		{
			return usageCounts.get();
		}
		
		return null;
	}
	
	/**
	 * Returns the repository's map for the date range, or null when the query yields nothing.
	 */
	public Map findAbilityInvokeCountInfoBetweenDate(String dateStart,String dateEnd) throws Exception
	{
		Optional<Map> abilityInvokeCountInfo = Optional.ofNullable(usageLogRepositoryCustom.findAbilityInvokeCountInfoBetweenDate(dateStart
				, dateEnd));
		
		if(abilityInvokeCountInfo.isPresent())
		{
			return abilityInvokeCountInfo.get();
		}
		
		return null;
	}
	
	/**
	 * Returns the repository's rows for the date range, or null when the query yields nothing.
	 */
	public List<Map> findAbilityServiceCatalogRatioBetweenDate(String dateStart,String dateEnd) throws Exception
	{
		Optional<List<Map>> abilityServiceCatalogRatio = Optional.ofNullable(usageLogRepositoryCustom.findAbilityServiceCatalogRatioBetweenDate(dateStart
				, dateEnd));
		
		if(abilityServiceCatalogRatio.isPresent())
		{
			return abilityServiceCatalogRatio.get();
		}
		
		return null;
	}
	
	
}
