/*
 * A two-field row value, set once in the constructor and read directly.
 */
package com.zenvidor.qjcl.api.entity;

/**
 * 首页情景列表的一行：情景名称与说明
 */
public class QJRingTypeInfo {
	public String ItemTitle;
	public String ItemText;

	public QJRingTypeInfo(String ItemTitle, String ItemText) {
		this.ItemTitle = ItemTitle;
		this.ItemText = ItemText;
	}
}
