package com.syrovia.weidabase.data;

/**
 * 数据展示枚举
 */
public enum DataShownType {

    /* 全部 */
    DATA_ALL,
    /* Excel */
    DATA_EXCEL,
    /* Pdf */
    DATA_PDF,
    /* csv */
    DATA_CSV,
    /* 网络数据 */
    DATA_NET
}
