/*
 * Holds a list of LongCareItem entries that starts empty.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title:老人账户的工程模式管理
 */

public class OldMenProject  {
	/**
	 * Starts as an empty list, so getItemList returns a list rather than null unless setItemList
	 * is passed null.
	 */
	List<LongCareItem> itemList = new ArrayList<LongCareItem>();

	
	public List<LongCareItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<LongCareItem> itemList) {
		this.itemList = itemList;
	}
}
