package com.hs.bf.web.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 가장 오래 쓰이지 않은 항목부터 버리는 크기 제한 캐시. 여러 요청이 함께 쓸 수 있다.
 */
public class LRUCache<K, V> {

	private final Map<K, V> map;

	public LRUCache(final int maxSize) {
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public synchronized int usedEntries() {
		return map.size();
	}
}
