package com.syrovia.view;

/**
 * 主线程Handler辅助类，与ViewHandlers相同。
 */
public class DzHandler extends ViewHandlers {
}
