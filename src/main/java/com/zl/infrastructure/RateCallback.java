/*
 * Callback for AppRate.rateInApp results: a status code string and a message.
 */
package com.zl.infrastructure;

/**
 * 评分回调接口
 */

public interface RateCallback {
    void AfterRateCompleted(String returnCode, String message);

}
