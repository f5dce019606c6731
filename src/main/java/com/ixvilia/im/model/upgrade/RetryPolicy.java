/*
 * Retry rule for timed-out requests: current timeout in milliseconds, retries so far, backoff
 * multiplier, and retry(), which may throw RetryError.
 */
package com.ixvilia.im.model.upgrade;

public interface RetryPolicy {

    /**
     * 获取请求超时的毫秒数
     *
     * @return
     */
    int getCurrentTimeout();

    /**
     * 获取当前重试的次数
     *
     * @return
     */
    int getCurrentRetryCount();

    /**
     * 退避乘法因子
     *
     * @return
     */
    float getBackOffMultiplier();

    /**
     * 在请求超时的情况下确定是否要重试请求。
     */
    void retry() throws RetryError;
}
