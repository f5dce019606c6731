/*
 * Empty utility class with no members or behaviour.
 */
package com.ixvilia.im.util;

public class ImageCompressUtil
{
}
