/*
 * Mutable global settings. serverUrl starts empty, so normalizeUrl leaves relative paths unchanged
 * until an address is assigned.
 */
package com.icbc.echannel.application;

/**
 * 全局常量
 */
public final class Constants {
	/**
	 * 程序服务器模式
	 */
	public static enum ModeType {
		Test, /* 测试，启动时选择服务器 */
		Release /* 发布 */
	}

	public static ModeType mode = ModeType.Test;

	/**
	 * 服务器地址，相对页面路径以此为前缀
	 */
	public static String serverUrl = "";

	/**
	 * 图片保存目录，接在外部存储路径之后
	 */
	public static String picDirectory = "/DCIM/echannel";
}
