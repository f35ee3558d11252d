/*
 * Keeps a process-wide, size-bounded LRU cache of worklist work items, keyed by process ID,
 * activity sequence and work-item sequence, through one shared instance. `cacheWorkListWorkItem`
 * decides whether a work item needs fresh caching: it reports true when an entry is added or its
 * timestamp and user are renewed. `setCompletedWorkItem` flags an entry as completed, and
 * completed entries are never renewed.
 */
package com.hs.bf.web.wih;

import com.hs.bf.web.util.LRUCache;

import org.apache.log4j.Logger;

public class WorkListCheckOutCacheHandler {

	/** 로거 */
	static Logger logger = Logger.getLogger(WorkListCheckOutCacheHandler.class);
	
	/** 최대크기 */
	private int maxCacheSize = 2000;
	
	/** 캐싱 유효 시간 */
	private long cacheLiveTime = 60000;
	
	/** 캐시 리스트 */
	private LRUCache<String, WorkListWorkItem> cacheList = new LRUCache<String, WorkListWorkItem>(maxCacheSize);
		
	/** 인스턴스 */
	private static WorkListCheckOutCacheHandler instance = new WorkListCheckOutCacheHandler();

	/**
	 * 인스턴스를 가져온다.
	 * @return WorkListCheckOutCacheHandler instance
	 */	
	public synchronized static WorkListCheckOutCacheHandler getInstance() {
		return instance;
	}
	
	/**
	 * @return the cacheLiveTime
	 */
	public long getCacheLiveTime() {
		return cacheLiveTime;
	}

	/**
	 * @param cacheLiveTime the cacheLiveTime to set
	 */
	public void setCacheLiveTime(long cacheLiveTime) {
		this.cacheLiveTime = cacheLiveTime;
	}
	
	/**
	 * 캐시 리스트에 있는 워크 아이템에 완료작업 정보 세팅한다.
	 * @param serverId		
	 * @param processId
	 * @param activitySequence
	 * @param workItemSequence
	 * @param passwordFlag
	 */
	public void setCompletedWorkItem(String serverId, int processId,
			int activitySequence, int workItemSequence, String passwordFlag) {
		
		String key = WorkListWorkItem.makeKey(processId, activitySequence, workItemSequence);
		WorkListWorkItem cachedItem = cacheList.get(key);
		if(cachedItem != null) {
			cachedItem.setCompletedWorkItem();
		}
		else {
			// Creates a placeholder entry when the item is not cached, so a later caching call
			// still sees that it was completed.
			WorkListWorkItem newItem = new WorkListWorkItem(serverId, processId, activitySequence, workItemSequence, passwordFlag, -1);
			newItem.setCurrentTimestamp();
			newItem.setCompletedWorkItem();
			cacheList.put(key,newItem);
		}
	}
	
	/**
	 * 워크아이템 정보를 캐시리스트에 추가한다.
	 * 
	 * @param workListWorkItem
	 * @return newCached	새로운 캐쉬가 추가되면 true 그렇지 않으면 false
	 */
	public boolean cacheWorkListWorkItem(WorkListWorkItem workListWorkItem) {
		boolean newCached = false;
		// Only the cache key of the argument is used to find an existing entry; on a hit, the
		// stored item is updated rather than replaced.
		WorkListWorkItem cachedItem = cacheList.get(workListWorkItem.getCacheKey());
		if(cachedItem != null) {
			if(!cachedItem.isCompletedWorkItem()) {
				long cachedDate = cachedItem.getTimestamp();
				String userId = workListWorkItem.getCachedUserId();
				
				// 캐시 생명주기 체크
				long now = System.currentTimeMillis();
				// A fresh entry counts as a hit only when the caller gives no user or a different
				// user from the one cached; with a 60000 ms live time, a repeat by the same user
				// at 30 s renews the entry and returns true.
				if(((now - cachedDate) <= cacheLiveTime) && 
				   (userId == null || !userId.equals(cachedItem.getCachedUserId()))) {
					if(logger.isDebugEnabled()) {
						logger.debug("CacheWorkListWorkItem: Hit:" + workListWorkItem.toString());
					}
				} 
				else {
					cachedItem.setCurrentTimestamp();
					cachedItem.setCachedUserId(userId);
					newCached = true;
					if(logger.isDebugEnabled()) {
						logger.debug("CacheWorkListWorkItem: Update:" + workListWorkItem.toString());
					}
				}
			}
			else {
				if(logger.isDebugEnabled()) {
					logger.debug("CacheWorkListWorkItem: Hit(Completed WorkItem):" + workListWorkItem.toString());
				}			
			}
		}
		else {			
			// The argument itself is stored and timestamped, so the caller's object becomes the
			// cached entry.
			workListWorkItem.setCurrentTimestamp();
			cacheList.put(workListWorkItem.getCacheKey(), workListWorkItem);
			newCached = true;
			if(logger.isDebugEnabled()) {
				logger.debug("CacheWorkListWorkItem: Miss: size="+cacheList.usedEntries()+", " + workListWorkItem.toString());
			}	
		}
		
		return newCached;
	}
}
