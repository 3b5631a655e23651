package com.syrovia.manager;

/**
 * 全局管理器（DzPrinterManager、LogManager、各模板/数据管理器）的标记接口。
 */
public interface IDzManager {
}
