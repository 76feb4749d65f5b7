/*
 * Immutable pair of group index and display text, built by ProvinceListParser and sorted by its
 * index.
 */
package com.icbc.echannel.pojo;

/**
 * 分组索引列表的一项：索引（"热"或A–Z字母）与显示内容（地区名）。
 */
public class IndexContentEntity {
	private String index;
	private String content;

	public IndexContentEntity(String index, String content) {
		this.index = index;
		this.content = content;
	}

	public String getIndex() {
		return index;
	}

	public String getContent() {
		return content;
	}
}
