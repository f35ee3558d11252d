/*
 * Holds an ordered list of navigation steps, indexed by name, together with the name of the
 * current step. It finds the nearest available step before or after a given one, counts the
 * available steps, and gives the 1-based number of the current step among the available ones. The
 * list and the map are filled together by addItem, so positions come from the list and name
 * lookups come from the map. An unknown name maps to index -1, and every name-based search starts
 * from that index.
 */
package com.hs.bf.web.ui.navigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationItems {

	/**
	 * May be null. It must be set before getCurrentStepNumber runs on a list that has any
	 * available item, because that method calls equals on it.
	 */
	private String currentNavigationItemName = null;
	private List<NavigationItem> itemList = new ArrayList<NavigationItem>();
	private Map<String, NavigationItem> itemMap = new HashMap<String, NavigationItem>();
	
	public NavigationItems() {
		
	}
	
	public NavigationItems(String currentNavigationItemName) {
		this.currentNavigationItemName = currentNavigationItemName;
	}

	public String getCurrentNavigationItemName() {
		return currentNavigationItemName;
	}
	
	public void setCurrentNavigationItemName(String currentNavigationItemName) {
		this.currentNavigationItemName = currentNavigationItemName;
	}
	
	public NavigationItem getVeryPreviousNavigationItem(String navigationItemName) {
		NavigationItem navigationItem = null;
		int idx = getNavigationIndex(navigationItemName);
		// Scans backward and skips unavailable items. An unknown name gives idx -1, so the loop
		// never runs and null is returned.
		for (int n = idx - 1; n >=0; n--) {
			NavigationItem item = getItem(n);
			if (item.isAvailable()) {
				navigationItem = item;
				break;
			}
		}
		
		return navigationItem;
	}
	
	public boolean isPreviousNavigationItem(String navigationItemName) {
		if (null != navigationItemName && navigationItemName.length() > 0) {
			// An unknown current name gives idx1 -1, so the result is false.
			int idx1 = getNavigationIndex(currentNavigationItemName);
			int idx2 = getNavigationIndex(navigationItemName);
			return (idx2 < idx1);
		}
		
		return false;
	}	
	
	public NavigationItem getVeryPreviousNavigationItem() {
		return getVeryPreviousNavigationItem(currentNavigationItemName);
	}
	
	public NavigationItem getVeryNextNavigationItem(String navigationItemName) {
		NavigationItem navigationItem = null;
		int idx = getNavigationIndex(navigationItemName);
		int size = getSize();
		// An unknown name gives idx -1, so the scan starts at 0 and returns the first available
		// item.
		for (int n = idx + 1; n < size; n ++) {
			NavigationItem item = getItem(n);
			if (item.isAvailable()) {
				navigationItem = item;
				break;
			}
		}
		
		return navigationItem;
	}
	
	public NavigationItem getVeryNextNavigationItem() {
		return getVeryNextNavigationItem(currentNavigationItemName);
	}
	
	public void addItem(NavigationItem item) {
		
		String name = item.getName();
		// The first item added with a name wins. Later items with the same name are dropped
		// silently, which keeps the list and the map in step.
		if (!itemMap.containsKey(name)) {
			itemList.add(item);
			itemMap.put(name, item);
		}
	}
	
	public NavigationItem getItem(int i) {
		NavigationItem item = null;
		int size = itemList.size();
		// An index at or past the end gives null. A negative index reaches ArrayList.get, which
		// throws IndexOutOfBoundsException.
		if (i < size) {
			item = (NavigationItem) itemList.get(i);
		}
		return item;
	}
	
	public NavigationItem getItem(String name) {
		return (NavigationItem) itemMap.get(name);
	}
	
	public int getSize() {
		return itemList.size();
	}
	
	public int getAvailableItemSize() {
		int availableSize = 0;
		int size = getSize();
		for (int n = 0; n < size; n ++) {
			NavigationItem navigationItem = getItem(n);
			if (navigationItem.isAvailable()) {
				availableSize ++;
			}
		}
		
		return availableSize;
	}
	
	public int getNavigationIndex(String navigationItemName) {
		int index = -1;
		NavigationItem navigationItem = (NavigationItem) itemMap.get(navigationItemName);
		if (null != navigationItem) {
			index = itemList.indexOf(navigationItem);
		}
		
		return index;
	}
	
	public NavigationItem getCurrentNavigationItem() {
		return getItem(currentNavigationItemName);
	}
	
	public int getCurrentNavigationIndex() {
		return getNavigationIndex(currentNavigationItemName);
	}	
	

	/**
	 * Counts available items up to and including the current one. With A (available), B
	 * (unavailable) and C (available) and current C, the result is 2. If the current item is
	 * unavailable or unknown, the loop finishes and the total available count is returned.
	 */
	public int getCurrentStepNumber() {
		int stepNumber = 0;
		int size = getSize(); 
		for (int n = 0; n < size; n ++) {
			NavigationItem navigationItem = getItem(n);
			
			if (navigationItem.isAvailable()) {
				stepNumber ++;
				if (currentNavigationItemName.equals(navigationItem.getName())) {
					return stepNumber;
				}
			}
		}
		
		return stepNumber;
	}
}
