/*
 * Message ids are random UUIDs with the four dashes dropped.
 */
package com.ixvilia.im.util;

import java.util.UUID;

/**
 * 客户端生成的消息 id(chat_id)。
 */
public class UUIDGenerator {

	/** 去掉 "-" 的 32 位随机 UUID */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
