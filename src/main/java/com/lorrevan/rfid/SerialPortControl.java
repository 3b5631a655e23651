package com.lorrevan.rfid;

/**
 * The static block only prints a failed library load, so controlIO can still throw at the
 * first call when the library is absent.
 */
public class SerialPortControl {
	static {
		try {
			System.loadLibrary("serialportJni");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * 串口上下位测试
	 * @param serialPortName 串口文件
	 * @param control 0为下位；1为上位
	 */
	public static native boolean controlIO(String serialPortName,int control);
}
