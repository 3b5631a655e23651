package com.syrovia.printer;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzByte;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PrinterManuInfo;

/**
 * Work thread that talks to a printer, parses its reply packages into mOngoingParam and reports
 * each change through onPrinterParamChanged.
 */
public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {
    public static final DzLog Log = DzLog.getLog("Bluetooth.Printer");

    protected int mBufferSize = 0;

    protected byte mIsPrintable = 0;

    protected int mIsPrPageKey = -1;

    protected byte mIsPrStatus = 0;

    // 约定的握手校验码
    protected byte[] mDevHandShakeResult = DevHandShakeResult;
    protected byte mDevHandShakeValid = 0;

    // 是否支持循环累加式请求打印机参数
    protected boolean mSupportLoopRequestPrinterParamPackage = true;

    protected byte mDeviceNameStage = 0;

    // 打印机参数缓存，包括通讯地址和各种状态值
    protected IDzPrinter.PrinterAddress mPrinterAddress = null;
    protected BluetoothUtils.PrinterCapability mPrinterCapability = new BluetoothUtils.PrinterCapability();
    protected IDzPrinter2.PrinterParam mPrinterParam = Command.getDefaultParam(null);

    protected IDzPrinter2.PrinterParam mOngoingParam = Command.getDefaultParam(null);

    /**
     * Dispatches one reply package by dp.mCMD. Every case reads its payload in wire order through
     * one reader, so the order of pop calls is part of the protocol. All cases except 119 end by
     * reporting the parameter change and posting message 536870912 with the package.
     */
    protected void onInputReadPackage(DataPackage dp) {
        DataPackage.Reader reader = dp.getReader();
        switch (dp.mCMD) {
            // Only a payload byte of -127 switches DataPackage to the new package start char. Any
            // other value leaves it as it was.
            case -128:
                if (reader.popByte() == -127) {
                    DataPackage.setNewPackageStart();
                    if (Log.vEnabled()) {
                        Log.v("This printer supported command package start char is "
                                + DzInteger.toHexString(DataPackage.HOST_TO_DEVICE_DATA_START, true,
                                DzArrays.HexSeperator.WithOx));
                    }
                }
                break;

            // The first byte is the printable state. A page key and status follow only when at
            // least 5 bytes remain and the two bytes after the state are equal.
            case 112:
                mIsPrintable = reader.popByte();
                if (reader.getRemains() >= 5) {
                    byte checksum = reader.popByte();
                    byte receiveResult = reader.popByte();
                    // 两字节相同时才带有页号和状态
                    if (checksum == receiveResult) {
                        mIsPrPageKey = DzInteger.toInteger(reader.popShort());
                        mIsPrStatus = reader.popByte();
                    } else if (mIsPrPageKey < 0) {
                        mIsPrPageKey = 0;
                    }
                }

                // When the command type is 16, the printable state is not copied into
                // printerStatus. Message 268435456 is posted instead.
                if (mPrinterCapability.Command != 16) {
                    mOngoingParam.printerStatus = mIsPrintable;
                } else {
                    sendMessage(268435456);
                }
                break;

            // Defaults are set before parsing: flags can be set, auto page-out is off and the hint
            // voice is on. A config byte is read only if the array has at least 3 bytes.
            case 77: {
                byte[] pa = reader.popByteArray();
                mOngoingParam.canSetGenFlags = true;
                mOngoingParam.autoOutPage = false;
                mOngoingParam.openHintVoice = true;
                if (pa.length > 2) {
                    byte config = pa[2];
                    // Bit1 代表本机设备具备该业务，0不锁定，1锁定
                    // Bit2 代表自动分页开关，1开启，0关闭
                    // Bit3 代表提示音开关，0开启，1关闭
                    if ((config & 0x02) == 0x02) {
                        mOngoingParam.canSetGenFlags = false;
                    } else {
                        if ((config & 0x04) == 0x04) {
                            mOngoingParam.autoOutPage = true;
                        }
                        if ((config & 0x08) == 0x08) {
                            mOngoingParam.openHintVoice = false;
                        }
                    }
                }
            }
            break;

            case -120: {
                byte[] pa = reader.popByteArray();
                if (pa.length > 0) {
                    byte header = pa[0];
                    // Header 2 holds a big-endian 16-bit temperature in bytes 1 and 2. Header 1
                    // holds battery data. Each field is read only when the array is long enough
                    // for it.
                    if (header == 2) {
                        // 温度
                        if (pa.length > 2) {
                            int temperature = 0;
                            temperature |= (pa[1] & 0xff);
                            temperature <<= 8;
                            temperature |= (pa[2] & 0xff);
                            mOngoingParam.printerHeadTem = originalDataToTemperature((short) temperature);
                        }
                    } else if (header == 1) {
                        if (pa.length > 12) {
                            byte pa12 = pa[12];
                            if (pa12 != 0) {
                                // The high nibble minus one, for example 0x30 gives "2". Zero
                                // means no value, and the old count is kept.
                                mOngoingParam.batteryVoltageCount = "" + ((pa12 >> 4) - 1);
                            }
                        }
                        if (pa.length > 10) {
                            mOngoingParam.chargeStatus = pa[10] & 0xff;
                        }
                        if (pa.length > 8) {
                            // 电压
                            int voltage = 0;
                            // Bytes 7 and 8 form a big-endian raw voltage, for example 0x01 and
                            // 0x2C give 300 before conversion.
                            voltage |= (pa[7] & 0xff);
                            voltage <<= 8;
                            voltage |= (pa[8] & 0xff);
                            mOngoingParam.batteryVoltage = originalDataToVoltage(voltage);
                        }
                    }
                }
            }
            break;

            case 64: {
                byte[] pa = reader.popByteArray();
                if (pa != null && pa.length > 0) {
                    byte header = pa[0];
                    if (header == 1) {
                        if (pa.length > 1) {
                            mOngoingParam.batteryCount = pa[1];
                        }

                        if (pa.length > 3) {
                            // 电压
                            int voltage = 0;
                            voltage |= (pa[2] & 0xff);
                            voltage <<= 8;
                            voltage |= (pa[3] & 0xff);
                            mOngoingParam.batteryVoltage = originalDataToVoltage(voltage);
                        }

                        if (pa.length > 4) {
                            mOngoingParam.batteryVoltageCount = "" + (pa[4] - 1);
                        }

                        if (pa.length > 5) {
                            // 充电状态
                            mOngoingParam.chargeStatus = pa[5];
                        }

                        if (pa.length > 6) {
                            mOngoingParam.printerStatus = pa[6];
                        }

                        // The firmware version is compared as a string with
                        // DzString.compareToVersion. From the 20250908 level on, byte 8 at or
                        // above 0x30 makes the host disconnect.
                        if (DzString.compareToVersion(mPrinterParam.softwareVersion, "20250908") >= 0) {
                            int paLen = pa.length;
                            if (pa.length > 8) {
                                byte pa8 = pa[8];
                                if (pa8 >= 0x30) {
                                    disconnect();
                                }
                            }
                        }

                    } else if (header == 2) {
                    } else if (header == 4) {
                        // Manufacture info from header 4 is parsed only for firmware at the
                        // 20250825 level or later.
                        if (DzString.compareToVersion(mPrinterParam.softwareVersion, "20250825") >= 0) {
                            PrinterManuInfo info = new PrinterManuInfo();
                            info.parseData(pa);
                            notifyPrinterManuInfoChangedIfNeeded(info);
                        }
                    }
                }

                // Any reply of this kind turns off looped parameter requests for the rest of the
                // connection.
                if (mSupportLoopRequestPrinterParamPackage) {
                    mSupportLoopRequestPrinterParamPackage = false;
                }
            }

            break;
            case 125: {
                onDeviceModuleInfo(dp);
            }

            break;
            case 82:
                this.mOngoingParam.setSupportedGapTypes(reader.popIntArray());
                break;
            case 87:
                this.mOngoingParam.setSupportedMotorModes(reader.popIntArray());
                break;
            case 89:
                this.mOngoingParam.setSupportedLanguages(reader.popIntArray());
                break;

            case 66:
                this.mOngoingParam.gapType = DzInteger.toInteger(reader.popByte());
                break;

            // Byte 0 is the value and byte 1 the level count. A one-byte reply falls back to 15
            // darkness levels, or 5 speed levels in the next case.
            case 67: {
                byte[] data = reader.popByteArray();
                if (data != null) {
                    if (data.length >= 1) {
                        this.mOngoingParam.printDarkness = DzInteger.toInteger(data[0]);
                    }
                    if (data.length >= 2) {
                        this.mOngoingParam.printDarknessLevel = DzInteger.toInteger(data[1]);
                    } else {
                        this.mOngoingParam.printDarknessLevel = 15;
                    }
                }
            }
            break;

            case 68: {
                byte[] data = reader.popByteArray();
                if (data != null) {
                    if (data.length >= 1) {
                        this.mOngoingParam.printSpeed = DzInteger.toInteger(data[0]);
                    }
                    if (data.length >= 2) {
                        this.mOngoingParam.printSpeedLevel = DzInteger.toInteger(data[1]);
                    } else {
                        this.mOngoingParam.printSpeedLevel = 5;
                    }
                }
            }
            break;

            case 69:
                this.mOngoingParam.gapLength = reader.popEBV();
                break;

            case 71:
                this.mOngoingParam.motorMode = DzInteger.toInteger(reader.popByte());
                break;

            case 73:
                this.mOngoingParam.language = DzInteger.toInteger(reader.popByte());
                break;

            case 117:
                this.mOngoingParam.manufacturer = reader.popString("GBK");
                break;

            case -98: {
                if (mDevHandShakeResult == null) {
                    mDevHandShakeValid = 0;
                } else {
                    // The four pops are joined with &&, so the first mismatch stops reading. Bytes
                    // after it stay unread, which only matters because the package ends here.
                    if (reader.popByte() == mDevHandShakeResult[0] &&
                            reader.popByte() == mDevHandShakeResult[1] &&
                            reader.popByte() == mDevHandShakeResult[2] &&
                            reader.popByte() == mDevHandShakeResult[3]) {
                        mDevHandShakeValid = 1;
                    } else {
                        // The value 99 marks a reply that did not match, as opposed to 0 for no
                        // expected result.
                        mDevHandShakeValid = 99;
                    }
                }
            }
            break;

            // The battery count is read from the raw package bytes, not from the reader, with 2
            // used when the package is shorter than 25 bytes.
            case -124: {
                byte[] data = dp.toBytes();
                if (data.length >= 25) {
                    this.mOngoingParam.batteryCount = data[23] & 0xff;
                } else {
                    this.mOngoingParam.batteryCount = 2;
                }
                this.mOngoingParam.hardwareFlags = reader.popInteger();
                if (reader.getRemains() >= 4) {
                    this.mOngoingParam.softwareFlags = reader.popInteger();
                } else {
                    this.mOngoingParam.softwareFlags = 1 | (this.mOngoingParam.hardwareFlags & 0x10);
                }
            }
            break;

            // One remaining byte is the flags themselves. Otherwise a length byte comes first, and
            // only length 1 is read, as a short. Other lengths leave the flags as they were.
            case -125: {
                if (reader.getRemains() == 1) {
                    mOngoingParam.peripheralFlags = DzInteger.toInteger(reader.popByte());
                } else {
                    int len = DzInteger.toInteger(reader.popByte());
                    if (len == 1) {
                        mOngoingParam.peripheralFlags = DzInteger.toInteger(reader.popShort());
                    }
                }
            }
            break;

            case 127: {
                // The hex string is split into four 8-character parts, 4 bytes each. A shorter
                // payload leaves the later parts short or empty.
                String debug = DzByte.toHexString(reader.popByteArray());
                String debug1 = DzString.substring(debug, 0, 8);
                String debug2 = DzString.substring(debug, 8, 16);
                String debug3 = DzString.substring(debug, 16, 24);
                String debug4 = DzString.substring(debug, 24, 32);

                mOngoingParam.debug1 = debug1;
                mOngoingParam.debug2 = debug2;
                mOngoingParam.debug3 = debug3;
                mOngoingParam.debug4 = debug4;
            }
            break;

            case 124:
                this.mOngoingParam.softwareVersion = reader.popString();
                break;

            // An EBV of 1 is treated as 1000 bytes. Any other value counts in 500-byte units, so 3
            // gives 1500 and 0 gives 0.
            case 119: {
                int ebv = DzInteger.toInteger(reader.popEBV());
                if (ebv == 1) {
                    mBufferSize = 1000;
                } else {
                    mBufferSize = 500 * ebv;
                }

                // A non-zero second or third data byte is only logged. The buffer size above is
                // still kept.
                if (Log.eEnabled() && ((dp.getDataLen() >= 2 && dp.mData[1] != 0) || (dp.getDataLen() >= 3 && dp.mData[2] != 0))) {
                    Log.e("CMD_BUFFER_SIZE with ERROR: " + DzArrays.toString(dp.mData));
                }
                sendMessage(268435456);
            }
            // Returns instead of breaking, so a buffer-size reply never reaches
            // onPrinterParamChanged or message 536870912. Only message 268435456 is posted for it.
            return;

            // Replies of 10 data bytes or less carry only the device type. Longer ones carry the
            // full device record in a fixed order.
            case 120:
                if (dp.getDataLen() > 10) {
                    try {
                        this.mOngoingParam.deviceType = DzInteger.toInteger(reader.popByte());
                        reader.popEBV();
                        int v = DzInteger.toInteger(reader.popByte());
                        // Version byte 2 and above sends attribute flags as 4 bytes and adds the
                        // suggested minimum darkness and the speed count. Older versions send 2
                        // bytes and both extra fields are forced to 0.
                        if (v >= 0x02) {
                            this.mOngoingParam.attributeFlags = reader.popInteger();
                        } else {
                            this.mOngoingParam.attributeFlags = reader.popShort();
                        }
                        mPrinterCapability.AttributeFlags = mOngoingParam.attributeFlags;

                        // Attribute bit 0x02 selects GBK for every string that follows in this
                        // package. Otherwise UTF-8 is used.
                        String encode = (mOngoingParam.attributeFlags & 0x02) != 0 ? "GBK" : "UTF-8";

                        DzInteger dztmp = new DzInteger(reader.popInteger());
                        mPrinterCapability.FactoryID = dztmp.highWord();
                        // Command takes byte 2 of the 32-bit word, while FactoryID takes its high
                        // word.
                        mPrinterCapability.Command = (short) dztmp.getByte(2);
                        this.mOngoingParam.manufacturer = reader.popString(encode);
                        this.mOngoingParam.deviceName = reader.popString(encode);
                        this.mOngoingParam.deviceAddrType = reader.popByte();
                        this.mOngoingParam.deviceAddress = DzString.toMacAddress(reader.popByteArray(6));
                        this.mOngoingParam.printerDPI = DzInteger.toInteger(reader.popShort());
                        mPrinterCapability.DPI = this.mOngoingParam.printerDPI;
                        this.mOngoingParam.printerWidth = DzInteger.toInteger(reader.popShort());
                        mPrinterCapability.Width = this.mOngoingParam.printerWidth;
                        String s = DzInteger.toHexString(reader.popByte(), true);
                        // Turns the version byte into "major.minor" from its hex digits, for
                        // example 0x23 becomes "2.3".
                        this.mOngoingParam.deviceVersion = s.substring(0, 1) + "." + s.substring(1);
                        this.mOngoingParam.softwareVersion = reader.popString(encode);
                        this.mOngoingParam.darknessCount = DzInteger.toInteger(reader.popByte());
                        if (v >= 0x02) {
                            this.mOngoingParam.darknessMinSuggested = DzInteger.toInteger(reader.popByte());
                            this.mOngoingParam.speedCount = DzInteger.toInteger(reader.popByte());
                        } else {
                            this.mOngoingParam.darknessMinSuggested = 0;
                            this.mOngoingParam.speedCount = 0;
                        }

                        // Attribute bit 0x01 maps to software flag 0x100, and 0x400 is always set.
                        // Any of attribute bits 0x00F0 are copied into the software flags and also
                        // set hardware flag 0x10.
                        this.mOngoingParam.softwareFlags = (mOngoingParam.attributeFlags & 0x01) != 0 ? 0x100 : 0;
                        this.mOngoingParam.softwareFlags |= (0x00000400);
                        if ((mOngoingParam.attributeFlags & 0x00F0) != 0) {
                            this.mOngoingParam.softwareFlags |= (mOngoingParam.attributeFlags & 0x00F0);
                            this.mOngoingParam.hardwareFlags |= 0x00000010;
                        }
                        // A DPI below 96 or a width below 16 clears FactoryID, the same result as
                        // a parse failure in the catch below.
                        if (this.mOngoingParam.printerDPI < 96 || this.mOngoingParam.printerWidth < 16) {
                            mPrinterCapability.FactoryID = 0;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        mPrinterCapability.FactoryID = 0;
                    }
                    // Posted after any full record, even when parsing threw.
                    sendMessage(268435456);
                } else {
                    this.mOngoingParam.deviceType = DzInteger.toInteger(reader.popByte());
                }
                break;

            case 113:
                this.mOngoingParam.printerDPI = reader.popShort();
                mPrinterCapability.DPI = this.mOngoingParam.printerDPI;
                break;

            // Five or more bytes hold a big-endian printer width, a paper width in tenths that is
            // rounded to whole units (for example 485 gives 49), and the locate area.
            case 114: {
                if (reader.getRemains() >= 5) {
                    byte[] data = reader.popByteArray();
                    int tmp1, tmp2;

                    tmp1 = (data[0] & 0xFF);
                    tmp2 = (data[1] & 0xFF);
                    this.mOngoingParam.printerWidth = (tmp1 << 8) + tmp2;

                    tmp1 = (data[2] & 0xFF);
                    tmp2 = (data[3] & 0xFF);
                    this.mOngoingParam.paperWidth = (int) Math.round(((tmp1 << 8) + tmp2) * 0.1);

                    tmp1 = (data[4] & 0xFF);
                    this.mOngoingParam.printerLocateArea = tmp1;
                } else {
                    this.mOngoingParam.printerWidth = reader.popShort();
                }
            }
            break;

            // Four big-endian 32-bit counters in order: work lines, print lines, null lines and
            // pages. The payload has to hold 16 bytes.
            case 115: {
                byte[] data = reader.popByteArray();
                for (int i = 0; i < 4; ++i) {
                    int offset = i * 4;
                    int value = ((data[offset] & 0xff) << 24)
                            + ((data[offset + 1] & 0xff) << 16)
                            + ((data[offset + 2] & 0xff) << 8)
                            + (data[offset + 3] & 0xff);
                    if (i == 0) {
                        this.mOngoingParam.workLines = value;
                    } else if (i == 1) {
                        this.mOngoingParam.printLines = value;
                    } else if (i == 2) {
                        this.mOngoingParam.nullLines = value;
                    } else if (i == 3) {
                        this.mOngoingParam.printPages = value;
                    }
                }
            }
            break;

            // Name replies are told apart only by mDeviceNameStage: stage 1 is the device name, 2
            // the series name and 3 the internal name. Any other stage ignores the package. The
            // stage advances after each reply.
            case 121: {
                switch (mDeviceNameStage) {
                    case 1:
                        this.mOngoingParam.deviceName = reader.popString();
                        // Disconnects an unsupported printer, but the address is still rebuilt
                        // with the new name under LOCK. This needs mPrinterAddress to be non-null.
                        if (!BluetoothUtils.isPrinterSupported(this.mOngoingParam.deviceName, "")) {
                            this.disconnect();
                        }
                        synchronized (LOCK) {
                            mPrinterAddress = new IDzPrinter.PrinterAddress(this.mOngoingParam.deviceName, mPrinterAddress.macAddress, mPrinterAddress.addressType);
                        }
                        mDeviceNameStage++;
                        break;
                    case 2:
                        this.mOngoingParam.seriesName = reader.popString();
                        this.mOngoingParam.seriesName = DzString.noNull(this.mOngoingParam.seriesName);
                        mDeviceNameStage++;
                        break;
                    case 3:
                        this.mOngoingParam.devIntName = reader.popString();
                        this.mOngoingParam.devIntName = DzString.noNull(this.mOngoingParam.devIntName);
                        mDeviceNameStage++;
                        break;
                }
            }
            break;

            case 122: {
                String version = DzInteger.toHexString(reader.popByte(), true);
                this.mOngoingParam.deviceVersion = version.substring(0, 1) + "." + version.substring(1);
            }
            break;

            case -97: {
                byte subCmd = reader.popByte();
                switch (subCmd) {
                    case 10: {
                        byte[] data = reader.popByteArray();
                        mOngoingParam.mcuId = DzByte.toHexString(data);
                    }
                    break;

                    case 17: {
                        byte[] data = reader.popByteArray();
                        mOngoingParam.manuShipTime = DzString.createStringWithTailZero(data);
                    }
                    break;

                    case 41:
                        mOngoingParam.upgradeCRC = reader.popInteger();
                        break;

                    // Seven 4-byte big-endian slots. The first four become hex address strings,
                    // and the last three become max stack, unused heap and minimum unused heap.
                    // Missing bytes count as zero.
                    case 97: {
                        byte[] data = reader.popByteArray();
                        for (int i = 0; i < 7; ++i) {
                            if (i < 4) {
                                // 堆栈地址
                                byte[] data4 = new byte[4];
                                if (data.length > i * 4) {
                                    data4[0] = data[i * 4];
                                }
                                if (data.length > i * 4 + 1) {
                                    data4[1] = data[i * 4 + 1];
                                }
                                if (data.length > i * 4 + 2) {
                                    data4[2] = data[i * 4 + 2];
                                }
                                if (data.length > i * 4 + 3) {
                                    data4[3] = data[i * 4 + 3];
                                }
                                String str = "0x" + DzByte.toHexString(data4);
                                if (i == 0) {
                                    this.mOngoingParam.stackHead = str;
                                } else if (i == 1) {
                                    this.mOngoingParam.stackTail = str;
                                } else if (i == 2) {
                                    this.mOngoingParam.heapHead = str;
                                } else if (i == 3) {
                                    this.mOngoingParam.heapTail = str;
                                }
                            } else {
                                // 堆栈信息
                                int ebv = 0;
                                byte b1 = 0;
                                byte b2 = 0;
                                byte b3 = 0;
                                byte b4 = 0;
                                if (data.length > i * 4) {
                                    b1 = data[i * 4];
                                }
                                if (data.length > i * 4 + 1) {
                                    b2 = data[i * 4 + 1];
                                }
                                if (data.length > i * 4 + 2) {
                                    b3 = data[i * 4 + 2];
                                }
                                if (data.length > i * 4 + 3) {
                                    b4 = data[i * 4 + 3];
                                }
                                ebv |= ((b1 & 0xff) << 24);
                                ebv |= ((b2 & 0xff) << 16);
                                ebv |= ((b3 & 0xff) << 8);
                                ebv |= ((b4 & 0xff) << 0);
                                if (i == 4) {
                                    this.mOngoingParam.maxStack = ebv;
                                } else if (i == 5) {
                                    this.mOngoingParam.heapUnused = ebv;
                                } else if (i == 6) {
                                    this.mOngoingParam.heapMinUnused = ebv;
                                }
                            }
                        }
                    }
                    break;
                }
            }
            break;

            case 72:
                this.mOngoingParam.autoPowerOffMins = reader.popEBV();
                break;
        }

        onPrinterParamChanged(mPrinterAddress, this.mPrinterParam, this.mOngoingParam);

        sendMessage(536870912, dp);
    }

}
