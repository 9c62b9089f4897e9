/*
 * Holds parsed feed items in a synchronized Vector, adding them through additem, which returns the
 * running item count.
 */
package com.GarraRix.Mixes;

import java.util.List;
import java.util.Vector;

public class RSSFeed {
	private String _title = "HipHopDX";
	/**
	 * Counts only additem calls; items added through the live list that getAllItem returns are not
	 * counted.
	 */
	private int _itemCount = 0;
	private List<RSSItem> _itemList;

	RSSFeed() {
		_itemList = new Vector<RSSItem>();
	}

	public int additem(RSSItem item) {
		_itemList.add(item);
		_itemCount++;
		return _itemCount;
	}

	public RSSItem getItem(int location) {
		return _itemList.get(location);
	}

	public List<RSSItem> getAllItem() {
		return _itemList;
	}

	public int getItemCount() {
		return _itemCount;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}
}
