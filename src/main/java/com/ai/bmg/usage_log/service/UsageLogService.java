/*
 * Write-side service that saves, deletes and batch-saves UsageLog entities through
 * UsageLogRepository, with each public call in its own transaction. The batch save wraps the
 * list's iterator in an inner Iterable before handing it to saveAll.
 */
package com.ai.bmg.usage_log.service;

import com.ai.bmg.usage_log.model.UsageLog;
import com.ai.bmg.usage_log.repository.UsageLogRepository;

import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.function.Consumer;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class UsageLogService {

	@Autowired
	private UsageLogRepository usageLogRepository;
	
	public void saveUsageLog(UsageLog usageLog) throws Exception
	{
		usageLogRepository.save(usageLog);
	}
	
	public void deleteUsageLog(Long usageLogId) throws Exception
	{
		usageLogRepository.deleteById(usageLogId);
	}
	
	/**
	 * usageLogs must not be null, because its iterator is taken at once; saveAll receives an
	 * Iterable backed by that one iterator.
	 */
	public void saveBatchUsageLog(List<UsageLog> usageLogs) throws Exception
	{
		Iterable<UsageLog> iterable = new IterableImpl(usageLogs.iterator());
		
		this.usageLogRepository.saveAll(iterable);
	}
	
	
	// Wraps an iterator so it can be passed where an Iterable is expected
	private class IterableImpl implements Iterable<UsageLog>
	{
		/**
		 * The single iterator handed out by every iterator() call, so the wrapper can be walked
		 * only once.
		 */
		private Iterator<UsageLog> iterator;

		public IterableImpl(Iterator<UsageLog> iterator) {

			this.iterator = iterator;
		}

		@Override
		public Iterator<UsageLog> iterator() {

			return iterator;
		}

		@Override
		public void forEach(Consumer<? super UsageLog> action) {

		}

		@Override
		public Spliterator<UsageLog> spliterator() {

			return null;
		}

	}
	
}
