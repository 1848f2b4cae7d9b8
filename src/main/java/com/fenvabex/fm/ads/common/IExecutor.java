/*
 * Its only operation receives the parameter string configuring the executor.
 */
package com.fenvabex.fm.ads.common;

/**
 * 按优先级组织各个广告源
 */
public interface IExecutor {

    void param(String param);
}
