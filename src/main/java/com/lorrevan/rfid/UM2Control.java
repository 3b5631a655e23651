/*
 * Static native calls that switch power on and off, each returning a boolean.
 */
package com.lorrevan.rfid;

public class UM2Control {
	/**
	 * 打开上电
	 */
	public static native boolean openPowerSource();
	/**
	 * 关闭上电
	 */
	public static native boolean closePowerSource();
}
