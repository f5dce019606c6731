/*
 * Serializable type with no fields of its own; the fixed UID keeps its serial version from being
 * computed.
 */
package com.ixvilia.im.model.beans;

import java.io.Serializable;

/**
 * 相册中的一张图片。
 */
public class AlbumImage implements Serializable {

    private static final long serialVersionUID = 1L;
}
