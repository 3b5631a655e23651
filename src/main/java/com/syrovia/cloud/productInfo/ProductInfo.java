/*
 * Plain data holders for the label-material catalogue that ProductInfoManager parses from JSON
 * with Gson; each material's integer testingStandard is used as a position into the catalogue's
 * testingStandards array.
 */
package com.syrovia.cloud.productInfo;

public class ProductInfo {
    public class BiaoQianCaiZhiInfos {
        public String name;
        public String shownName;
        /**
         * ProductInfoManager.checkProductVersion compares this loosely with a caller's version and
         * refetches the catalogue when they differ.
         */
        public String version;
        public BiaoQianCaiZhiInfo[] items;
        public TestingStandards[] testingStandards;
    }

    public class BiaoQianCaiZhiInfo {
        // 标签材质名称
        public String name;
        // 显示标签材质名称
        public String shownName;
        // 防水性
        public int fangShuiXing;
        // 防油性
        public int fangYouXing;
        // 防撕性
        public int fangSiXing;
        // 耐摩擦性
        public int naiMoCaXing;
        // 粘贴牢固性
        public int zhanTieLaoGuXing;
        // 抗紫外线性
        public int kangZiWaiXianXing;
        // 贴标温度
        public String tieBiaoWenDu;
        // 使用温度
        public String shiYongWenDu;
        // 最佳保存温度
        public String zuiJiaBaoCunWenDu;
        // 外文名称
        public String outsideName;
        // 材质标准
        public int testingStandard;

        // 材质类型
        public String materialType;

        /**
         * String-typed fields paired by name with the int ratings above; Gson fills them only when
         * the JSON carries these exact underscore-prefixed keys.
         */
        public String _fangShuiXing;
        public String _fangYouXing;
        public String _fangSiXing;
        public String _naiMoCaXing;
        public String _zhanTieLaoGuXing;
        public String _kangZiWaiXianXing;



    }

    public class TestingStandards {
        public String name;
        public String fangShuiXing;
        public String fangYouXing;
        public String naiMoCaXing;
        public String kangZiWaiXianXing;
        public String zhanTieLaoGuXing;
    }
}
