package com.fenvabex.statistics;

/**
 * 统计模块设置类
 */

public class StatisticsModuleConfig {

}
