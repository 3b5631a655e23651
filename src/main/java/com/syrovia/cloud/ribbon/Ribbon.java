package com.syrovia.cloud.ribbon;

import com.syrovia.cloud.consumable.ConsumableInfo;

/**
 * The ribbon data RibbonManager caches: the server's ConsumableInfo config (version, ribbon colors
 * and their bands), read under the ribbon name.
 */
public class Ribbon extends ConsumableInfo {
    /** Answer of the config version check ({statusCode, resultInfo{config, version}}). */
    public static class RibbonVersion extends ConsumableInfo.ConsumableVersion {
    }
}
