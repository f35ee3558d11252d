/*
 * Holds a web service's activities in a list that keeps their order. XML2Source loops over the
 * indexed getter and the count, and setActivity replaces the whole list with the array's entries.
 */
package com.hs.bf.web.admin.webservice.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities of a web service: &lt;activities&gt;&lt;activity .../&gt;...&lt;/activities&gt;
 */
public class Activities {

	private List activity = new ArrayList();

	public void addActivity(Activity value) {
		activity.add(value);
	}

	public Activity getActivity(int index) {
		return (Activity) activity.get(index);
	}

	public Activity[] getActivity() {
		return (Activity[]) activity.toArray(new Activity[activity.size()]);
	}

	public void setActivity(Activity[] values) {
		activity.clear();
		for (int i = 0; i < values.length; i++) {
			activity.add(values[i]);
		}
	}

	public int getActivityCount() {
		return activity.size();
	}
}
