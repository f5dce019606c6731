/*
 * Declares a class with no fields or methods.
 */
package com.ixvilia.im.model.okhttp;

public class OKHttpUtils {
}
