/*
 * Serializable type with no fields of its own; the fixed UID keeps its serial version from being
 * computed.
 */
package com.ixvilia.im.model;

import java.io.Serializable;

/**
 * 给心愿点赞的人。
 */
public class LikerBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
