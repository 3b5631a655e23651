package com.syrovia.view;

/**
 * 资源读取类，与ResourceUtils相同。
 */
public class ResUtils extends ResourceUtils {
}
