package com.syrovia.weidacore.data;

/**
 * 获取分享128数据的结果
 * {
 * 	"id": "JB47adesFp",
 * 	"resultInfo": {
 * 		"totalPages": 3,
 * 		"pageIndex": 1,
 * 		"printCopies": 20,
 * 		"copyIndex": 12
 *        },
 * 	"statusCode": 0
 * }
 */
public class ShareDataResult {
    /**
     * Stays null if the response has no resultInfo.
     */
    public ResultInfo resultInfo;
    public int statusCode;

    public static class ResultInfo {
        public int totalPages;  //总数据页数
        public int pageIndex;   //当前数据页数
        public int printCopies; //当前总打印份数
        public int copyIndex;   //当前打印次数
    }
}
