/*
 * Turns region strings into IndexContentEntity rows for a grouped list. parseProvinces splits each
 * item into letter and name and sorts by letter. parseHotProvinces gives every row the same hot
 * index.
 */
package com.icbc.echannel.http;

import com.icbc.echannel.pojo.IndexContentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 地区列表解析：把资源数组转换为分组索引列表。
 */
public final class ProvinceListParser {

	/**
	 * 热门地区的索引，与SectionIndexBar的第一个字母相同。
	 */
	private static final String HOT_INDEX = "热";

	/**
	 * 解析地区数组，每项形如"B|北京"（字母|名称）；结果按字母排序，同一字母内保持数组顺序。
	 */
	public ArrayList<IndexContentEntity> parseProvinces(String[] items) {
		ArrayList<IndexContentEntity> list = new ArrayList<IndexContentEntity>();
		for (String item : items) {
			// Each item must contain '|'. Without one, indexOf returns -1 and substring throws.
			// For example, " b | 北京" yields index "B" and content "北京".
			int bar = item.indexOf('|');
			list.add(new IndexContentEntity(item.substring(0, bar).trim().toUpperCase(), item.substring(bar + 1).trim()));
		}
		// 分组显示要求同一字母相邻
		Collections.sort(list, new Comparator<IndexContentEntity>() {
			@Override
			public int compare(IndexContentEntity left, IndexContentEntity right) {
				return left.getIndex().compareTo(right.getIndex());
			}
		});
		return list;
	}

	/**
	 * 解析热门地区数组，每项形如"B|北京"或"北京"，索引均为"热"。
	 */
	public ArrayList<IndexContentEntity> parseHotProvinces(String[] items) {
		ArrayList<IndexContentEntity> list = new ArrayList<IndexContentEntity>();
		for (String item : items) {
			// With no '|', indexOf + 1 is 0, so the whole trimmed item becomes the name.
			list.add(new IndexContentEntity(HOT_INDEX, item.substring(item.indexOf('|') + 1).trim()));
		}
		return list;
	}
}
