package com.ixvilia.im.model.beans;

/**
 * 系统配图(/syspic/list 的元素)。
 */
public class Image {
}
