/*
 * Holds the log upload settings read from XML: the upload address, the minimum number of saved log
 * files needed before a send, and two lists that map scene and action keys to the names written
 * into logs. Both lookups scan their list in order and return the first matching item's value, or
 * null when no key matches.
 */
package com.galtetix.talkingtom.log;

import java.util.ArrayList;
import java.util.List;

public class LogConfig {
	private String address;
	
	private int minSendSize;
	
	private List<Item> sceneItems = new ArrayList<LogConfig.Item>();

	private List<Item> actionItems = new ArrayList<LogConfig.Item>();

	public List<Item> getSceneItems() {
		return sceneItems;
	}

	public List<Item> getActionItems() {
		return actionItems;
	}

	public String getSceneValue(String key) {
		String value = null;
		for (Item item : sceneItems) {
			if (item.getKey().equals(key)) {
				value = item.getValue();
				break;
			}
		}
		return value;
	}

	public String getActionValue(String key) {
		String value = null;
		for (Item item : actionItems) {
			if (item.getKey().equals(key)) {
				value = item.getValue();
				break;
			}
		}
		return value;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the minSendSize
	 */
	public int getMinSendSize() {
		return minSendSize;
	}

	public static class Item {
		private String key;

		private String value;

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}
}
