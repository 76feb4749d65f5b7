package com.icbc.echannel.service;

/**
 * 标记接口
 * 
 * 
 */
public interface MenuMarker {
	
}
