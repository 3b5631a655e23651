/*
 * Defines the entries listed by the cloud shop endpoint and the calls that fetch them. Shop and
 * introduction entries share BaseShopInfo, which compares content fields and version separately so
 * ShopManager can skip unchanged entries. Each entry's toString returns its local image path from
 * ShopManager. ShopRequest and IntroductionRequest send the same GET to /api/shop and differ only
 * in the category parameter and the list type the reply is parsed into. The one-argument overloads
 * fill in the default login ID, their category and the zh language.
 */
package com.syrovia.cloud.shop;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.OnCompleteCallback;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.common.StringUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public interface Shop {

    static final String DEFAULT_LOGIN_ID = "DeTong";
    static final String SHOP_CATEGORY = "Shop";
    static final String INTRODUCTION_CATEGORY = "Introduction";
    static final String DEFAULT_LANGUAGE = "zh";


    /**
     * Fields shared by both entry kinds and filled by fastjson; shopNameF is the key ShopManager
     * uses for its maps and image file names.
     */
    static abstract class BaseShopInfo extends Base.CBase {
        /** 组名*/
        @JSONField
        public String groupNameF;
        /** 商店名称*/
        @JSONField
        public String shopNameF;
        /** 描述*/
        @JSONField
        public String describe;
        /** 商店连接*/
        @JSONField
        public String shopURL;
        /** 图片URL*/
        @JSONField
        public String imageURL;
        /** 标记*/
        @JSONField
        public int shopFlag;
        /** 商店版本*/
        @JSONField
        public String shopVersion;

        /**
         * True when any bit of flag is set in shopFlag. With shopFlag 5 (binary 101), hasFlag(4)
         * is true and hasFlag(2) is false, and hasFlag(6) is also true because bit 4 matches.
         */
        public boolean hasFlag(int flag) {
            return (shopFlag & flag) != 0;
        }

        /**
         * Compares every displayed field except shopVersion, which isVersionChanged checks on its
         * own, so a caller can tell content changes from version changes.
         */
        protected boolean isContentChanged(BaseShopInfo comp) {
            return !StringUtils.equalsNullable(groupNameF, comp.groupNameF)
                    || !StringUtils.equalsNullable(shopNameF, comp.shopNameF)
                    || !StringUtils.equalsNullable(describe, comp.describe)
                    || !StringUtils.equalsNullable(shopURL, comp.shopURL)
                    || !StringUtils.equalsNullable(imageURL, comp.imageURL)
                    || shopFlag != comp.shopFlag;
        }

        protected boolean isVersionChanged(BaseShopInfo comp) {
            return !StringUtils.equalsNullable(shopVersion, comp.shopVersion);
        }
    }

    static class ShopInfo extends BaseShopInfo {
        @Override
        public Base.CResult compareTo(Base.CBase comp) {
            // Only an entry of the same kind is compared field by field. Anything else is reported
            // as BothChanged, so ShopManager, which skips only Equal results, treats it as
            // changed.
            if (comp instanceof ShopInfo) {
                ShopInfo shopInfo = (ShopInfo) comp;
                return union(isContentChanged(shopInfo), isVersionChanged(shopInfo));
            }

            return Base.CResult.BothChanged;
        }

        @Override
        public String toString() {
            // Returns the local image path rather than a description, or null when shopNameF is
            // empty.
            return ShopManager.getShopFile(this);
        }
    }

    /**
     * Reply list for the shop category; fileVersion is parsed from the reply alongside the items.
     */
    static class ShopInfos extends ApiResult.VersionItems<ShopInfo> {
        @JSONField
        public String fileVersion;
    }

    static class IntroductionInfo extends BaseShopInfo {
        @Override
        public Base.CResult compareTo(Base.CBase comp) {
            // Same rule as ShopInfo.compareTo, limited to IntroductionInfo.
            if (comp instanceof IntroductionInfo) {
                IntroductionInfo introductionInfo = (IntroductionInfo) comp;
                return union(isContentChanged(introductionInfo), isVersionChanged(introductionInfo));
            }

            return Base.CResult.BothChanged;
        }

        @Override
        public String toString() {
            return ShopManager.getIntroductionFile(this);
        }
    }

    static class IntroductionInfos extends ApiResult.VersionItems<IntroductionInfo> {
        @JSONField
        public String fileVersion;
    }

    static class ShopRequest {

        /**
         * Both categories use this endpoint, and the reply is parsed as ShopInfos whatever
         * category is passed. The callback gets ShopInfos on success or the ApiResult on failure,
         * and a null callback is allowed.
         */
        public static void getShopInfos(String loginID, String category, String language, final OnCompleteCallback callback) {
            String url = WdAccountRequest.sCloudURL + "/api/shop";

            Map<String, String> params = new HashMap<>();
            params.put("loginID", loginID);
            params.put("category", category);
            params.put("language", language);

            ApiResult.request(url, params, RequestMethod.GET, ShopInfos.class, new ApiResult.Listener<ShopInfos>() {
                @Override
                public void onFailed(ApiResult result) {
                    super.onFailed(result);
                    if (callback != null) {
                        callback.onComplete(result);
                    }
                }

                @Override
                public void onSucceed(ShopInfos infos) {
                    super.onSucceed(infos);
                    if (callback != null) {
                        callback.onComplete(infos);
                    }
                }
            });
        }

        public static void getShopInfos(OnCompleteCallback callback) {
            getShopInfos(DEFAULT_LOGIN_ID, SHOP_CATEGORY, DEFAULT_LANGUAGE, callback);
        }
    }

    static class IntroductionRequest {

        /**
         * Same request as ShopRequest.getShopInfos, but the reply is parsed into
         * IntroductionInfos.
         */
        public static void getIntroductionInfos(String loginID, String category, String language, final OnCompleteCallback callback) {
            String url = WdAccountRequest.sCloudURL + "/api/shop";

            Map<String, String> params = new HashMap<>();
            params.put("loginID", loginID);
            params.put("category", category);
            params.put("language", language);

            ApiResult.request(url, params, RequestMethod.GET, IntroductionInfos.class, new ApiResult.Listener<IntroductionInfos>() {
                @Override
                public void onFailed(ApiResult result) {
                    super.onFailed(result);
                    if (callback != null) {
                        callback.onComplete(result);
                    }
                }

                @Override
                public void onSucceed(IntroductionInfos infos) {
                    super.onSucceed(infos);
                    if (callback != null) {
                        callback.onComplete(infos);
                    }
                }
            });
        }

        public static void getIntroductionInfos(OnCompleteCallback callback) {
            getIntroductionInfos(DEFAULT_LOGIN_ID, INTRODUCTION_CATEGORY, DEFAULT_LANGUAGE, callback);
        }
    }
}
