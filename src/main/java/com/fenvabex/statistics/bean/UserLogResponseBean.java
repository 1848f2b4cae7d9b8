package com.fenvabex.statistics.bean;

import com.fenvabex.network.bean.BaseResponseBean;

/**
 * HttpBean 内对应 http 响应体内的参数
 */
public class UserLogResponseBean extends BaseResponseBean<Object> {
}
