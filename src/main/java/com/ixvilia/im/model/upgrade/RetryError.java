/*
 * A checked exception, so every caller of retry() must catch or declare it.
 */
package com.ixvilia.im.model.upgrade;

/**
 * 重试次数用完时由 {@link RetryPolicy#retry()} 抛出。
 */
public class RetryError extends Exception {

    public RetryError(String message) {
        super(message);
    }
}
