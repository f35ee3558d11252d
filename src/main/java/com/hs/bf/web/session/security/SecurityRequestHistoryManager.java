/*
 * Keeps up to ten recent requests, each a token key, URI, validity flag and time. It answers
 * whether a token and URI were registered recently and marked valid. registerRequest drops any
 * entry with the same token, overwrites the oldest when full, and re-sorts by time, oldest first.
 * isValidRegisteredRequest finds the entry by token. It accepts the URI if it equals the stored
 * one or the URI inside the token, and honours the stored flag only within
 * maxPeriodOfRequestValidity milliseconds, 60000 by default.
 */
package com.hs.bf.web.session.security;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public class SecurityRequestHistoryManager {
    private int maxPeriodOfRequestValidity = 60000;
	private final int MaxKeepNumberOfRequest = 10;
	/**
	 * Sorted by date ascending after every registration, so index 0 is the oldest entry. Callers
	 * get this same Vector from getRequestHistoryList.
	 */
	private Vector<UserRequest> requestHistoryList = new Vector<UserRequest>(MaxKeepNumberOfRequest);


	public class UserRequest {
		String key;
		String uri;
		boolean valid = true;
		Date date = null;
		
		/**
		 * Leaves date null; used only as a lookup probe, which works because equality looks at the
		 * key alone.
		 */
		private UserRequest(String key, String uri) {
			this.key = key;
			this.uri = uri;
		}

		private UserRequest(String key, String uri, boolean valid) {
			this.key = key;
			this.uri = uri;
			this.valid = valid;
			date = new Date();
		}
		
		public String getKey() {
			return key;
		}

		public String getUri() {
			return uri;
		}

        public boolean isValid() {
            return valid;
        }

        public Date getDate() {
			return date;
		}

		/**
		 * Equality and hashCode use only the key, so indexOf finds an entry by token whatever its
		 * URI.
		 */
		@Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UserRequest that = (UserRequest) o;

            if (key != null ? !key.equals(that.key) : that.key != null) return false;

            return true;
        }

		@Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }

		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(key).append("\\").append(uri);
			return buffer.toString();
		}
	}
	
	public Vector<UserRequest> getRequestHistoryList() {
		return requestHistoryList;
	}

	public void setMaxPeriodOfRequestValidity(int maxPeriodOfRequestValidity) {
        this.maxPeriodOfRequestValidity = maxPeriodOfRequestValidity;
    }

	private void sort() {
		Collections.sort(requestHistoryList, new Comparator<UserRequest>() {
			public int compare(UserRequest userRequest1, UserRequest userRequest2) {
				// Every list entry comes from the three-argument constructor, so date is never
				// null here.
				return userRequest1.date.compareTo(userRequest2.date);
			}
		});
	}
	
	public void registerRequest(String token, String uri, boolean valid) {
		UserRequest userRequest = new UserRequest(token, uri, valid);

		// Removing the old entry keeps each token at most once in the list.
		int idx = requestHistoryList.indexOf(userRequest);
		if (idx >= 0) requestHistoryList.remove(idx);
		
		if (requestHistoryList.size() >= MaxKeepNumberOfRequest) {
			// With ten entries, the new one overwrites index 0, the oldest. sort then moves it to
			// the end as the newest, and the size stays ten.
			requestHistoryList.set(0, userRequest);
		} else {
            requestHistoryList.add(userRequest);
        }
		
		sort(); 
	}

	private boolean isSecurityTokenIssuedUri(String token, String uri) {
		// Parses the token string itself. A token with fewer than five fields leaves issuedUri
		// null, so this returns false.
		SecurityToken securityToken = new SecurityToken(token);
		return uri.equals(securityToken.getIssuedUri());
	}
	
	public boolean isValidRegisteredRequest(String token, String uri) {
		boolean valid = false;
		
		if (null == token || null == uri) return false;

		UserRequest userRequest = new UserRequest(token, uri);

		int idx = requestHistoryList.indexOf(userRequest);

		if (idx >= 0) {
			UserRequest registeredRequest = requestHistoryList.get(idx);
			if (registeredRequest.uri.equals(uri) || isSecurityTokenIssuedUri(token, uri)) {
				Date date = new Date();
				// Example: registered at time t, a check at t+59999 ms still passes, while one at
				// t+60000 ms does not.
				if ((date.getTime() - registeredRequest.date.getTime()) < maxPeriodOfRequestValidity) {
					valid = registeredRequest.valid;
				}
			}
		}
		
		return valid;
	}
}
