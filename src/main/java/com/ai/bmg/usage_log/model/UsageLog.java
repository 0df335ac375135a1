/*
 * JPA entity for one call of an ability by a tenant, recording its service catalog, whether it
 * failed and when it was done. The SQL counts read the same rows through the columns ABILITY_ID,
 * TENANT_ID, SERVICE_CATALOG, IS_FAIL and DONE_DATE.
 */
package com.ai.bmg.usage_log.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * One call of an ability by a tenant.
 */
@Entity
public class UsageLog {

	/**
	 * Left null on a new log and set by the database's identity column when the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long usageLogId;

	private String abilityId;

	private String tenantId;

	private String serviceCatalog;

	// "Y" for a failed call, "N" otherwise
	private String isFail;

	/**
	 * Time of the call; the counts filter and group by its calendar day, so the time part decides
	 * which day a call falls on.
	 */
	private Date doneDate;

	public Long getUsageLogId() {
		return usageLogId;
	}

	public void setUsageLogId(Long usageLogId) {
		this.usageLogId = usageLogId;
	}

	public String getAbilityId() {
		return abilityId;
	}

	public void setAbilityId(String abilityId) {
		this.abilityId = abilityId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getServiceCatalog() {
		return serviceCatalog;
	}

	public void setServiceCatalog(String serviceCatalog) {
		this.serviceCatalog = serviceCatalog;
	}

	public String getIsFail() {
		return isFail;
	}

	public void setIsFail(String isFail) {
		this.isFail = isFail;
	}

	public Date getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(Date doneDate) {
		this.doneDate = doneDate;
	}
}
