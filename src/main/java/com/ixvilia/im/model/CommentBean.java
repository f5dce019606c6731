/*
 * Serializable type with no fields of its own; the fixed UID keeps its serial version from being
 * computed.
 */
package com.ixvilia.im.model;

import java.io.Serializable;

/**
 * 心愿的一条评论。
 */
public class CommentBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
