package com.fenvabex.libmoregame.bean;

import com.fenvabex.network.bean.BaseResponseBean;

/**
 * The more-games server's answer: act, msg and data ({@link DataBean}).
 */
public class MoreGameDataBean extends BaseResponseBean<DataBean> {
}
