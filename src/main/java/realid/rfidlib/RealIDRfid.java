/*
 * Wraps a native RFID driver library. The static block loads it when the class is first
 * initialised and records success in loadinglib. Each public method forwards to a private native
 * method. A few of them translate the result: status ints become booleans, several inventory error
 * codes collapse to -1, and the hex frequency string is parsed into an int array. initRFID is the
 * only method that checks the load flag. Instances have no fields of their own.
 */
package realid.rfidlib;

public class RealIDRfid {
	/**
	 * Stays false if loadLibrary threw, because the throwable is caught and only printed.
	 */
	private static boolean loadinglib;
	static {
		try {
			System.loadLibrary("jni_rfid_driver");
			loadinglib = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取烧入的固件版本信息
	 * 
	 * */
	public String ModelFwVer() {
		return GetModelFwVer();
	}

	/**
	 * 获取硬件版本信息
	 * 
	 * */
	public String ModelHwVer() {
		return GetModelHwVer();
	}

	/**
	 * 写epc block
	 * 
	 * @param epc
	 */
	public int Write_Epc_Data(String epc, int timeout, int retry, String password) {
		// Arguments are forwarded positionally, so the native method receives retry and password
		// in its third and fourth slots.
		return Write_Epc(epc, timeout, retry, password);
	}

	/**
	 * 读取block
	 * 
	 * @param epc
	 * @param mem
	 * @param startaddrname
	 * @param blocknum
	 * @param passwd
	 */
	public String Read_Data_Tag(String epc, int mem, int startaddrname, int blocknum, String passwd, int timeout,
			int rssi, int antflag) {
		return Read_Data(epc, mem, startaddrname, blocknum, passwd, timeout, rssi, antflag);
	}

	public String RegionGet() {
		return GetUm7Region();
	}

	// 设置区域
	public int RegionSet(int regionType) {
		return SetUm7Region(regionType);
	}

	public int Write_Data_Tag(String accessPassword, int mem, int startaddrname, int blocknum, String password, int phy,
			int timeout, int rssi, String mWriteData) {
		return Write_Data(accessPassword, mem, startaddrname, blocknum, password, phy, timeout, rssi, mWriteData);
	}

	public int Lock_Tag_Data(String accessPassword, int Memory, int LockType, int LockPtr, String password, int timeout) {
		return Lock_Tag(accessPassword, Memory, LockType, LockPtr, password, timeout);
	}

	public int unLock_Tag_Data(String accesspassword, int lockobject, int lockaction, int physicaladdress, String password,
			int timeout) {
		return unLock_Tag(accesspassword, lockobject, lockaction, physicaladdress, password, timeout);
	}

	/**
	 * 边读边写
	 * 
	 */
	public int write1KData(String accesspassword, int rfidpacktype, int startword, int mem, String NewData, int wordlen,
			int timeout, int rssi, String flag) {
		return Block_Write_Data(accesspassword, rfidpacktype, startword, mem, NewData, wordlen, timeout, rssi, flag);
	}

	/**
	 * 从接收缓冲区获取数据
	 * 
	 */
	public String BufDataGet() {

		return GetDataFromBuf();
	}

	/**
	 * 获取频率
	 * 
	 */
	public int iData_GetFreq() {

		return GetFreq();
	}

	/**
	 * 关闭设备
	 * 
	 * */
	public int Close_Com() {
		return Close_Uart();
	}

	/**
	 * 获取盘点模式
	 * 
	 * @return 返回Get models of the labels read
	 *         (0-ISO6B;1-EPC6CG2;4-EM4462;5-LEG);Note:Sets of rules with
	 *         ISO18000-6B labels and the other tags;For example:4,5,
	 *         Multi-label form models of reading
	 * */
	public int inventoryModelGet() {
		// -1020, -1000 and -1 all become -1, so callers cannot tell those failures apart. Any
		// other value, such as 1, is returned unchanged as the model code.
		int inventorymodel = Inventory_ModelGet();
		switch (inventorymodel) {
		case -1020:
		case -1000:
			return -1;
		case -1:
			return -1;
		default:
			return inventorymodel;
		}
	}

	/**
	 * 设置盘点模式
	 * 
	 * @objectstype 设置盘点模式 objectstype - 0-ISO6B;1-EPC6CG2;4-EM4462;5-LEG
	 */
	public boolean inventoryModelSet(int objectstype, boolean mult) {
		// Only a native result of exactly 1 counts as success; 0, negatives and any other value
		// give false.
		return 1 == Inventory_ModelSet(objectstype, mult);
	}

	/**
	 * 设置休眠时间
	 */
	public boolean inventoryWaitTime_Set(int activeworktime, int waittime, boolean buzzer) {
		return 1 == ScanWorkWaitTime_Set(activeworktime, waittime, buzzer);
	}

	/**
	 * 获取多序数据
	 * 
	 * @return 返回读到的标签号
	 * 
	 */
	public int readMore() {
		return readmore();
	}

	/**
	 * 获取休眠时间
	 */
	public String inventoryWaitTime_Get() {
		return ScanWorkWaitTime_Get();
	}

	/**
	 * 设置过滤
	 * 
	 * @param mem
	 *            membanks
	 * @param saddr
	 *            startaddress
	 * @param len
	 *            datalen
	 * @param datatmp
	 *            matchdata
	 * @param isInvert
	 *            1 Invert match, else 0
	 * 
	 * */
	public int Filter_Data_Set(int mem, int saddr, int len, String datatmp, boolean isInvert) {
		return Set_Filter(mem, saddr, len, datatmp, isInvert);
	}

	/**
	 * kill标签
	 */
	public int Kill_Tag(String accesspassword, int rfidpacketflag, int rssi, int target, String timeout) {
		return Kill(accesspassword, rfidpacketflag, rssi, target, timeout);
	}

	/**
	 * 下载固件
	 * 
	 * */
	public int Down_LoadFw(String file, String addr) {
		return DownLoad(file, addr);
	}

	/**
	 * 获取读标签的模式
	 * 
	 */
	public int readTagModeGet() {
		return ReadTag_ModelGet();
	}

	/**
	 * 设置读标签的模式
	 * 
	 */
	public boolean readTagModeSet(int typeIndex, boolean scancard) {
		int readTagModel = ReadTag_ModelSet(typeIndex, scancard);
		// Success means the native result lies in 0 to 2 inclusive. For example, 2 gives true,
		// while 3 or -1 give false.
		return readTagModel > -1 && readTagModel < 3;
	}

	/**
	 * 设置sessionID
	 * 
	 */
	public int sessionSet(int session) {
		return Gen2Session_Set(session);
	}

	/**
	 * 获取sessionID
	 */
	public int sessionGet() {
		return Gen2Session_Get();
	}

	/**
	 * 初始化RFID模块
	 * 
	 * @param port
	 *            串口
	 * @return 返回0表示初始化失败,1成功，负值为异常代码
	 * */
	public int initRFID(String port) {
		// Returns -1 without touching native code when the library failed to load, which avoids
		// the UnsatisfiedLinkError that calling init would throw.
		if (!loadinglib) {
			return -1;
		}
		return init(port);
	}

	/**
	 * 得到功率
	 * 
	 * @return - Power(dBm): the unit conversion method,With a value of 0.01dBm,
	 *         </p>
	 *         Real power = returned value*0.01 dBm;
	 */
	public int TxPowerGet() {
		return getTxPower();
	}

	/**
	 * 停止读取
	 * 
	 */
	public void stopRead() {
		StopContinueRead();
	}

	/**
	 * 设置频率
	 * 
	 * @param obtainfre
	 *            功率数
	 * @param multiformfh
	 *            多级跳频
	 * @return 收发指令状态
	 * 
	 */
	public boolean frequenceRange_Set(int obtainfre, int[] buff, boolean multiformfh) {
		// The native method takes the flag before the array, so the Java parameter order is
		// swapped here. Only a result of 1 gives true.
		return Fhss_Set(obtainfre, multiformfh, buff) == 1;
	}

	/**
	 * 获取频率
	 * 
	 * @return 返回频点
	 */
	public int[] frequenceRange_Get() {
		String retStr = Fhss_Get();
		// The first two hex characters give the entry count, 0 to 255. A string shorter than the
		// count implies makes substring throw StringIndexOutOfBoundsException, and a null string
		// throws NullPointerException.
		int num = Integer.parseInt(retStr.substring(0, 2), 16);
		// A two-digit hex parse is never negative, so only a count of 0 returns null.
		if (num <= 0) {
			return null;
		}
		int[] buff = new int[num];
		int buffSize = buff.length;
		for (int i = 0; i < buffSize; i++) {
			// Entry i spans characters 2+6i to 8+6i and is read as three big-endian bytes. For
			// "020A0B0C000102", the count is 2, buff[0] is 0x0A*65536 + 0x0B*256 + 0x0C = 658188,
			// and buff[1] is 0x000102 = 258.
			buff[i] = Integer.parseInt(retStr.substring(2 + i * 6, 4 + i * 6), 16) * 65536
					+ Integer.parseInt(retStr.substring(4 + i * 6, 6 + i * 6), 16) * 256
					+ Integer.parseInt(retStr.substring(6 + i * 6, 8 + i * 6), 16);
		}
		return buff;
	}

	/**
	 * 设置功率
	 * 
	 * @param power
	 *            功率数 - RFID RF Power: （>=10dBm <= 0x470）
	 * @return 返回无意义数字
	 * 
	 */
	public int TxPowerOnceSet(int power) {
		return setTxPower(power);
	}

	/**
	 * These are instance natives bound from the library the static block loads. If that load
	 * failed, calling any of them directly throws UnsatisfiedLinkError.
	 */
	private native int Close_Uart();

	private native int DownLoad(String fileName, String baudRate);

	private native int Kill(String accesspassword, int rfidpacketflag, int rssi, int target, String timeout);

	private native int Write_Epc(String accessPassword, int timeout, int rssi, String mWriteData);

	private native int Write_Data(String accesspassword, int rfidpacktype, int startword, int mem, String NewData,
			int wordlen, int timeout, int rssi, String flag);

	private native int Block_Write_Data(String accesspassword, int rfidpacktype, int startword, int mem, String NewData,
			int wordlen, int timeout, int rssi, String flag);

	private native int Lock_Tag(String accessPassword, int Memory, int LockType, int LockPtr, String password,
			int timeout);

	private native int unLock_Tag(String accesspassword, int lockobject, int lockaction, int physicaladdress,
			String password, int timeout);

	private native String Read_Data(String accesspassword, int membanks, int startaddress, int datalen, String password,
			int timeout, int rssi, int antflag);

	private native String GetDataFromBuf();

	private native String GetUm7Region();

	private native int SetUm7Region(int regionType);

	private native int init(String port);

	private native int getTxPower();

	private native int setTxPower(int power);

	private native int readmore();

	private native int ReadTag_ModelGet();

	private native int ReadTag_ModelSet(int typeIndex, boolean scancard);

	private native void StopContinueRead();

	private native int Inventory_ModelGet();

	private native int Inventory_ModelSet(int objectstype, boolean mult);

	private native int Set_Filter(int mem, int sa, int len, String datatmp, boolean isInvert);

	private native String ScanWorkWaitTime_Get();

	private native int ScanWorkWaitTime_Set(int activeworktime, int waittime, boolean buzzer);

	private native int Gen2Session_Get();

	private native int Gen2Session_Set(int session);

	private native String Fhss_Get();

	private native int Fhss_Set(int obtainfre, boolean multiformfh, int[] buff);

	private native String GetModelFwVer();

	private native String GetModelHwVer();

	private native int GetFreq();

}
