package com.hs.bf.web.ui.navigation;

/**
 * 화면 이동 순서 (wizard 등) 의 한 항목
 */
public class NavigationItem {

	private String name;
	private boolean available;

	public NavigationItem(String name, boolean available) {
		this.name = name;
		this.available = available;
	}

	public String getName() {
		return name;
	}

	public boolean isAvailable() {
		return available;
	}
}
