/*
 * Models the consumable configuration document that ConsumableManager fills with Gson from the
 * server or from a local file. A top-level version string sits beside lists of consumable types,
 * ribbon colors, market types, market subtypes and label materials. Each ribbon color lists
 * colored segments with a left offset, a width and a hex string. The ribbon helpers turn those
 * segments into one joined hex string, a hex list or parsed integer colors through
 * ColorValue.parse. ConsumableVersion describes the separate, smaller response used only to
 * compare versions.
 */
package com.syrovia.cloud.consumable;

import android.text.TextUtils;

import com.syrovia.common.ColorValue;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ConsumableInfo {
    /**
     * ConsumableManager compares this string with the server's version and fetches the full
     * document again when they differ.
     */
    private String version;
    private List<ConsumableType> consumableTypes;
    private List<RibbonColor> ribbonColors;
    private List<MarketType> marketTypes;
    private List<MarketSubType> marketSubTypes;
    private List<LabelMaterialType> labelMaterialTypes;

    /**
     * Scans ribbonColors in order and returns the segment list of the first entry whose number
     * matches, so a later duplicate number is never reached; returns null when there is no list or
     * no match.
     */
    public List<RibbonColorInfo> getColorInfosWithNo(int no) {
        if(ribbonColors != null) {
            for(RibbonColor ribbonColor : ribbonColors) {
                if(no == ribbonColor.getNo()) {
                    return ribbonColor.getColor();
                }
            }
        }

        return null;
    }

    public List<ConsumableType> getConsumableTypes() {
        return consumableTypes;
    }

    public List<ConsumableInfo.RibbonColor> getRibbonColors() {
        return ribbonColors;
    }

    public String getVersion() {
        return version;
    }

    public  void  setConsumableTypes(List<ConsumableType> consumableTypes) {
        this.consumableTypes = consumableTypes;
    }

    public void setRibbonColors(List<ConsumableInfo.RibbonColor> ribbonColors) {
        this.ribbonColors = ribbonColors;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static class RibbonColor {
        private String name;
        private int no;
        private String desc;
        private List<RibbonColorInfo> color;
        private String product;
        private boolean notUsed;

        public List<RibbonColorInfo> getColor() {
            return this.color;
        }

        /**
         * Joins the non-empty hex strings with commas, so segments "A", "" and "B" give "A,B".
         * Both a null result and an empty list from getColorHexList become "".
         */
        public String getColorHex() {
            List<String> hexList = getColorHexList();
            return hexList != null && !hexList.isEmpty() ? TextUtils.join(",", hexList) : "";
        }

        /**
         * Returns null only when there are no segments at all; if segments exist but none has a
         * hex string, it returns an empty list instead.
         */
        public List<String> getColorHexList() {
            if(color != null && !color.isEmpty()) {
                List<String> hexList = new ArrayList<>();
                for(RibbonColorInfo c : this.color) {
                    String hex = c.getHex();
                    if (!StringUtils.isEmpty(hex)) {
                        hexList.add(hex);
                    }
                }
                return hexList;
            } else {
                return null;
            }
        }

        /**
         * Keeps only the first parsed value of each hex string and skips any string that parses to
         * no values, so the result can be shorter than the segment list and loses its index
         * alignment with it.
         */
        public List<Integer> getColorList() {
            List<String> hexList = getColorHexList();
            if(hexList != null && !hexList.isEmpty()) {
                List<Integer> colorList = new ArrayList<>();
                for(String hex : hexList) {
                    int[] values = ColorValue.parse(hex).values;
                    if(values.length > 0) {
                        colorList.add(values[0]);
                    }
                }
                return colorList;
            } else {
                return null;
            }
        }

        public String getDesc() {
            return this.desc;
        }

        public String getName() {
            return this.name;
        }

        public int getNo() {
            return this.no;
        }

        public boolean getNotUsed() {
            return this.notUsed;
        }

        public String getProduct() {
            return this.product;
        }

        public void setColor(List<RibbonColorInfo> color) {
            this.color = color;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNo(int no) {
            this.no = no;
        }

        public void setNotUsed(boolean notUsed) {
            this.notUsed = notUsed;
        }

        public void setProduct(String product) {
            this.product = product;
        }
    }

    public static class RibbonColorInfo {
        private double left;
        private double width;
        private String hex;

        public RibbonColorInfo() {
        }

        /**
         * Falls back to 0 when the hex string parses to no values, so a caller cannot tell that
         * case apart from a parsed value of 0.
         */
        public int getColor() {
            int[] values = ColorValue.parse(hex).values;
            if(values.length > 0) {
                return values[0];
            } else {
                return 0;
            }
        }

        public String getHex() {
            return this.hex;
        }

        public double getLeft() {
            return this.left;
        }

        public double getWidth() {
            return this.width;
        }

        public  void setHex(String hex) {
            this.hex = hex;
        }

        public void setLeft(double left) {
            this.left = left;
        }

        public void setWidth(double width) {
            this.width = width;
        }
    }

    /**
     * Shape of the version-check response; ConsumableManager reads only resultInfo.version from
     * it.
     */
    public static class ConsumableVersion
    {
        public int statusCode;
        public ConsumableInfo.ConsumableVersion.ConsumableVersionInfo resultInfo;

        public class ConsumableVersionInfo {
            public String config;
            public String version;
        }
    }

    /**
     * One entry of consumableTypes; notUsed has only private accessors, so outside code cannot
     * read it and only parsing can set it.
     */
    public static class ConsumableType {
        private int no;
        private String desc;
        private boolean notUsed;

        public ConsumableType() {
        }

        private boolean getNotUsed() {
            return this.notUsed;
        }

        private void setNotUsed(boolean notUsed) {
            this.notUsed = notUsed;
        }

        public String getDesc() {
            return this.desc;
        }

        public int getNo() {
            return this.no;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setNo(int no) {
            this.no = no;
        }
    }

    /**
     * This type and the two market types below have no accessors; Gson still fills their private
     * fields by reflection when the document is parsed.
     */
    public static class LabelMaterialType {
        private int no;
        private String name;
    }

    public static class MarketSubType {
        private int no;
        private String name;
    }

    public static class MarketType {
        private int no;
        private String name;
    }
}
