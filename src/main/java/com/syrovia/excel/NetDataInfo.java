/*
 * Holds the two settings of a network data descriptor, the URL to fetch and the path into its JSON
 * response, and fills them from the descriptor's JSON text through fastjson.
 */
package com.syrovia.excel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * {@link NetDataInfo} 解析 netData 文件类
 */
public class NetDataInfo {
    // 网络数据网址
    @JSONField
    public String netDataHost;

    // 网络数据映射
    @JSONField
    public String netDataMap;

    /**
     * <p>解析网络数据信息字符串</p>
     *
     * @param text 表示要解析的JSON格式的字符串
     * @return 返回一个<code>JavaBean</code>对象
     */
    public static NetDataInfo parse(String text) {
        // Malformed text prints the stack trace and returns null, which DzNetData.loadFile treats
        // as a failed load.
        try {
            return JSON.parseObject(text, NetDataInfo.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getNetDataHost() {
        return netDataHost;
    }

    public String getNetDataMap() {
        return netDataMap;
    }

    public void setNetDataHost(String netDataHost) {
        this.netDataHost = netDataHost;
    }

    public void setNetDataMap(String netDataMap) {
        this.netDataMap = netDataMap;
    }
}
