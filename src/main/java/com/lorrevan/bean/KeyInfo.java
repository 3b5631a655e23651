/*
 * Holds one process-wide, mutable record of device settings, such as power command bytes and the
 * serial port name, which callers fill through the setters and read back through the getters on
 * the instance returned by getInstance.
 */
package com.lorrevan.bean;

public class KeyInfo {
	private boolean ifHaveTrigger;
	private String powerManagerName;
	private byte[] powerOnCMD;
	private byte[] powerOffCMD;
	private String deviceCode;
	private String serialPortName;
	/**
	 * The holder class is initialised only on the first call, so the instance is created lazily,
	 * and JVM class-initialisation locking ensures it is created exactly once.
	 */
	public static KeyInfo getInstance(){
		return MySingleton.singleton;
	} 
	public String getDeviceCode() {
		return deviceCode;
	}

	public String getPowerManagerName() {
		return powerManagerName;
	}


	public byte[] getPowerOffCMD() {
		return powerOffCMD;
	}


	public byte[] getPowerOnCMD() {
		return powerOnCMD;
	}



	public String getSerialPortName() {
		return serialPortName;
	}

	public boolean isIfHaveTrigger() {
		return ifHaveTrigger;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setIfHaveTrigger(boolean ifHaveTrigger) {
		this.ifHaveTrigger = ifHaveTrigger;
	}
	public void setPowerManagerName(String powerManagerName) {
		this.powerManagerName = powerManagerName;
	}
	/**
	 * The array is stored by reference, so later writes to the caller's array show through
	 * getPowerOffCMD; setPowerOnCMD behaves the same way.
	 */
	public void setPowerOffCMD(byte[] powerOffCMD) {
		this.powerOffCMD = powerOffCMD;
	}
	public void setPowerOnCMD(byte[] powerOnCMD) {
		this.powerOnCMD = powerOnCMD;
	}
	public void setSerialPortName(String serialPortName) {
		this.serialPortName = serialPortName;
	}
	private KeyInfo(){

	}
	private static class MySingleton{
		static final KeyInfo singleton = new KeyInfo();
	}
}
