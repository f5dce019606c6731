/*
 * A retry policy that keeps its own count and timeout, so each download task needs its own
 * instance.
 */
package com.ixvilia.im.model.upgrade;

/**
 * 默认重试策略：首次超时 5 秒，最多重试 3 次，每次重试把超时时间按退避因子加长
 * (5s, 10s, 20s, 40s)。
 */
public class DefaultRetryPolicy implements RetryPolicy {

    private static final int DEFAULT_TIMEOUT_MS = 5000;
    private static final int DEFAULT_MAX_RETRIES = 3;
    private static final float DEFAULT_BACKOFF_MULT = 1f;

    private int currentTimeoutMs = DEFAULT_TIMEOUT_MS;
    private int currentRetryCount;

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public float getBackOffMultiplier() {
        return DEFAULT_BACKOFF_MULT;
    }

    @Override
    public void retry() throws RetryError {
        currentRetryCount++;
        // Adds the timeout times the multiplier, which with 1f doubles it: after retries 1, 2 and
        // 3 the timeout is 10000, 20000 and 40000 ms. The fourth call raises it to 80000 and then
        // throws, so four attempts run in all.
        currentTimeoutMs += (int) (currentTimeoutMs * DEFAULT_BACKOFF_MULT);
        if (currentRetryCount > DEFAULT_MAX_RETRIES) {
            throw new RetryError("Max retries exceeded");
        }
    }
}
