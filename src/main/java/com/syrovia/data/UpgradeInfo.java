/*
 * Parses a line-based firmware upgrade text file into file-wide header values and a list of data
 * blocks, then checks the result. The load overloads only adapt their input (file path, asset
 * name, stream) down to the BufferedReader version, which does all the parsing. Each trimmed line
 * is dispatched on its first character: '*' sets header fields, '!' sets attributes of the current
 * block and opens a new block if none is open, ':' carries hex data for that block, and '#' or a
 * blank line closes it after its two running checksums are compared. Any format problem throws the
 * shared InvalidFileException, which becomes LoadResult.InvalidFile.
 */
package com.syrovia.data;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 固件软件升级文件信息
 *
 */
public class UpgradeInfo {
    /**
     * Bit flags OR-ed into BlockInfo.mPostAction by PostAction lines; None is 0, so it clears any
     * flags already set in that block.
     */
    static final int PostActionNone = 0x0000;              // 升级文件块后续动作：无
    static final int PostActionRomUpgrade = 0x0001;        // 升级文件块后续动作：固件升级
    static final int PostActionRebootDevice = 0x0002;      // 升级文件块后续动作：重启设备
    static final int PostActionSaveManuParam = 0x0004;     // 升级文件块后续动作：保存厂商参数到FLASH
    static final int PostActionSaveUserParam = 0x0008;     // 升级文件块后续动作：保存用户参数到FLASH

    /**
     * Checked exception used only as an internal signal; every format error throws the single
     * shared instance below, and the BufferedReader load maps it to LoadResult.InvalidFile.
     */
    static class InvalidFileException extends Exception {

        private static final long serialVersionUID = 1L;

    }

    /**
     * One preallocated instance is thrown everywhere, so its stack trace points at class
     * initialisation, not at the failing line.
     */
    final static InvalidFileException sInvalidFileException = new InvalidFileException();

    /**
     * Parses a value (here always a DzString from a key/value line) with DzInteger.parse and turns
     * a null result into an invalid-file error, so one malformed number in any numeric field
     * rejects the whole file.
     */
    static int getInteger(Object aObject) throws InvalidFileException
    {
        DzInteger result = DzInteger.parse(aObject);
        if (result == null) {
            throw sInvalidFileException;
        }
        return result.value;
    }

    /**
     * 升级文件数据块
     *
     */
    public static class BlockInfo extends PackageBuffer.PackageBufferList {
        /**
         * 后续操作
         */
        int mPostAction;

        /**
         * FLASH地址偏移量（相对于ROM地址）
         */
        int mFlashBase;

        /**
         * FLASH数据块长度
         */
        int mFlashLen;

        /**
         * FLASH数据块累加和校验码
         */
        int mCheckSum1;

        /**
         * FLASH数据块累加校验码
         */
        int mCheckSum2;

        /**
         * ROM地址偏移
         */
        int mRomOffset;

        /**
         * 本数据块全部内容的CRC校验码1
         */
        int mContentCRC1;

        /**
         * 本数据块全部内容的CRC校验码2
         */
        int mContentCRC2;

        /**
         * Updates two running checksums over one decoded data line; the caller keeps crc1 and crc2
         * across all ':' lines of a block, so the sums cover every line in order. crc1 XORs each
         * byte into byte lane i mod 4 of an int, crc2 adds the byte weighted by (i mod 256) + 1,
         * with i restarting at 0 on each line and int arithmetic wrapping on overflow. Example for
         * bytes 01 02: crc1 = 0x01 ^ (0x02 << 8) = 0x0201, crc2 = 1*1 + 2*2 = 5.
         */
        static void calcCRC(byte[] content, DzInteger crc1, DzInteger crc2) {
            for (int i = 0; i < content.length; ++i) {
                int b = DzInteger.toInteger(content[i]);
                crc1.value ^= (b << (i & 3) * 8);
                crc2.value += ((i & 0xFF) + 1) * b;
            }
        }
    }

    /**
     * 支持的所有设备型号的通用编码，多个设备型号之间用半角分号分隔，如 C520;C528;D11;D21;D30;D21L;D30P;D110
     */
    public String mDeviceSeries;

    /**
     * 对应参数中设备型号的固件升级文件的通用软件版本号，
     * 如C520的固件升级文件汇总的 “软件版本号”为V2.0.0.8 ，
     * C528的固件升级文件汇总的 “软件版本号”为V2.1.0.3 。
     */
    public String mSoftwareVersion;

    /**
     * 硬件标记码
     */
    public int mHardwareFlags;

    /**
     * 升级文件的通用软件版本号:通用 <br/>
     * 设备固件升级文件中，例如 C520通用 .jam可升级文件中显示，
     * 若C520固件升级时，本次准备升级的软件版本号为 V2.0.0.9, 则在标识对应行的扩展信息中的 UpgradeVer 为 2009。
     */
    public int mUpgradeVersion;

    /**
     *对应参数中设备型号的固件升级文件的通用 升级文件的通用CRC校验码
     */
    public int mUpgradeCRC;

    /**
     * 数据块
     */
    public final ArrayList<BlockInfo> mBlocks = new ArrayList<>();

    /**
     * Flash geometry for the validation pass; a block without a positive ROM offset must start on
     * a multiple of FlashSectorSize.
     */
    static final int FlashSectorSize = 4096;
    static final int FlashPageSize = 256;

    // 打开并加载固件升级文件
    public LoadResult load(String aFileName) {
        // Null or empty names are rejected before touching the file system; a missing or
        // unreadable file throws from FileInputStream and is reported as LoadResult.Exception.
        if (TextUtils.isEmpty(aFileName)) {
            return LoadResult.ParamError;
        }

        try {
            return load(new FileInputStream(aFileName));
        } catch (Exception e) {
            return LoadResult.Exception;
        }
    }

    // 打开并加载固件升级文件
    public LoadResult load(InputStream aInput) {
        // Bytes are decoded by InputStreamReader with the platform default charset before line
        // parsing.
        if (aInput == null) {
            return LoadResult.ParamError;
        }

        try {
            return load(new BufferedReader(new InputStreamReader(aInput)));
        } catch (Exception e) {
            return LoadResult.Exception;
        }
    }


    // 打开并加载固件升级文件
    public LoadResult load(BufferedReader aInput) {
        // Parses every line, then validates all blocks. Blocks are appended to mBlocks, which is
        // not cleared here, so a second load on the same instance keeps the earlier blocks and
        // validates them again.
        if (aInput == null) {
            return LoadResult.ParamError;
        }

        try {
            // Each decoded data line is handed to push between these two one-byte markers; the
            // start marker comes from DataPackage.
            byte[] dataStartFlag = {(byte) DataPackage.HOST_TO_DEVICE_DATA_START};
            byte[] dataEndFlag = {(byte) (0x87 + 1)};
            // endPos is only the loop index of the validation pass below.
            int endPos = 0;
            // aCurBlock is the open block, or null between blocks; crc1 and crc2 are its running
            // checksums, and key and value are output holders reused for every key/value line.
            BlockInfo aCurBlock = null;
            DzString key = new DzString();
            DzString value = new DzString();
            DzInteger crc1 = new DzInteger();
            DzInteger crc2 = new DzInteger();
            String line;
            while ((line = aInput.readLine()) != null) {
                // Trimming allows indentation and trailing spaces, and makes whitespace-only lines
                // count as blank.
                line = line.trim();
                // A blank line closes the open block like '#': its declared ContentCRC1 and
                // ContentCRC2 must equal the sums accumulated from its ':' lines. A blank line
                // with no open block is ignored.
                if (line.isEmpty()) {
                    // 空行结束当前数据块
                    if (aCurBlock != null && (aCurBlock.mContentCRC1 != crc1.value || aCurBlock.mContentCRC2 != crc2.value)) {
                        throw sInvalidFileException;
                    }
                    aCurBlock = null;
                    continue;
                }

                // The first character selects the record type; any other leading character rejects
                // the file.
                switch (line.charAt(0)) {
                    case '!': {
                        if (!DzString.toKeyValue(line.substring(1), key, value)) {
                            throw sInvalidFileException;
                        }

                        // The first attribute line after a closed block opens a new block and
                        // restarts both checksums, so sums never carry over between blocks. Data
                        // lines are accepted only after such a line.
                        if (aCurBlock == null) {
                            aCurBlock = new BlockInfo();
                            mBlocks.add(aCurBlock);
                            crc1.value = crc2.value = 0;
                        }

                        // PostAction values accumulate within a block: RomUpgrade then
                        // RebootDevice gives 0x0003, a later None resets to 0, and an unknown
                        // value is ignored.
                        if (key.value.equalsIgnoreCase("PostAction")) {        // ! PostAction=None                           ！操作类型：无
                            if (value.value.equalsIgnoreCase("None")) {
                                aCurBlock.mPostAction = PostActionNone;
                            } else if (value.value.equalsIgnoreCase("RomUpgrade")) {   // ! PostAction=RomUpgrade                           ！操作类型：固件升级
                                aCurBlock.mPostAction |= PostActionRomUpgrade;
                            } else if (value.value.equalsIgnoreCase("RebootDevice")) { // ! PostAction=RebootDevice                           ！操作类型：重启设备
                                aCurBlock.mPostAction |= PostActionRebootDevice;
                            } else if (value.value.equalsIgnoreCase("SaveManuParam")) { // ! PostAction=SaveManuParam                           ！操作类型：保存厂商参数
                                aCurBlock.mPostAction |= PostActionSaveManuParam;
                            } else if (value.value.equalsIgnoreCase("SaveUserParam")) { // ! PostAction=SaveUserParam                           ！操作类型：保存用户参数
                                aCurBlock.mPostAction |= PostActionSaveUserParam;
                            }
                        } else if (key.value.equalsIgnoreCase("FlashBase")) { // ! FlashBase=0x00000000                          ！FLASH地址偏移量（相对于ROM地址）
                            // Numeric attributes go through getInteger, so an unparsable number
                            // rejects the file; keys not listed here are skipped without error.
                            aCurBlock.mFlashBase = getInteger(value);
                        } else if (key.value.equalsIgnoreCase("FlashLen")) { // ! FlashLen=1692                                  ！FLASH数据块长度
                            aCurBlock.mFlashLen = getInteger(value);
                        } else if (key.value.equalsIgnoreCase("CheckSum1")) { // ! CheckSum1=1                                   ！FLASH数据块累加和校验码
                            aCurBlock.mCheckSum1 = getInteger(value);
                        } else if (key.value.equalsIgnoreCase("CheckSum2")) { // ! CheckSum2=2                                   ！FLASH数据块累加校验码
                            aCurBlock.mCheckSum2 = getInteger(value);
                        } else if (key.value.equalsIgnoreCase("RomOffset")) { // ! RomOffset=0x00260000                           ！ROM地址偏移
                            aCurBlock.mRomOffset = getInteger(value);
                        } else if (key.value.equalsIgnoreCase("ContentCRC1")) { // ! ContentCRC1=0x1111                             ！本数据块全部内容的CRC校验码1
                            aCurBlock.mContentCRC1 = getInteger(value);
                        } else if (key.value.equalsIgnoreCase("ContentCRC2")) { // ! ContentCRC2=0x2222                             ！本数据块全部内容的CRC校验码2
                            aCurBlock.mContentCRC2 = getInteger(value);
                        }
                    }
                    break;

                    // '*' lines set file-wide header values and may appear anywhere, even inside a
                    // block. Unknown keys are ignored, and a repeated key keeps the last value.
                    case '*': {
                        if (!DzString.toKeyValue(line.substring(1), key, value)) {
                            throw sInvalidFileException;
                        }

                        if (key.value.equalsIgnoreCase("DeviceSeries")) { // * DeviceSeries = C580;D21;D21L;D30;D30P;D11
                            mDeviceSeries = value.value;
                        } else if (key.value.equalsIgnoreCase("Software")) { // * Software = V1.0.0.1
                            mSoftwareVersion = value.value;
                        } else if (key.value.equalsIgnoreCase("Hardware")) { // * Hardware = 0x00000000
                            mHardwareFlags = getInteger(value);
                        } else if (key.value.equalsIgnoreCase("UpgradeVer")) { // * UpgradeVer = 9999
                            mUpgradeVersion = getInteger(value);
                        } else if (key.value.equalsIgnoreCase("UpgradeCRC")) { // * UpgradeCRC = 0xAA09
                            mUpgradeCRC = getInteger(value);
                        }
                    }
                    break;

                    case ':': {
                        // A data line needs an open block, that is, a preceding '!' line.
                        if (aCurBlock == null) {
                            throw sInvalidFileException;
                        }

                        // Together these checks require ':' followed by an even number of hex
                        // digits, at least four, so each data line carries two or more bytes.
                        // ':A000' (length 5) passes; ':A00' (length 4) fails.
                        if (line.length() < 5) {
                            throw sInvalidFileException;
                        }

                        if ((line.length() & 1) != 1) {
                            throw sInvalidFileException;
                        }

                        // fromHexString repeats the even-length check and rejects any non-hex
                        // pair, which also yields an invalid file.
                        byte[] content = fromHexString(line.substring(1)); // :A00001010505090E0519010E0706050403020100040F0000EF
                        // The raw decoded bytes, not the framed copy, feed the checksums; '!' and
                        // '*' lines never enter the sums.
                        aCurBlock.push(dataStartFlag, content, dataEndFlag);

                        // 计算CRC
                        BlockInfo.calcCRC(content, crc1, crc2);
                    }
                    break;

                    case '#': {
                        // '#' closes the block with the same checksum rule as a blank line.
                        if (aCurBlock != null && (aCurBlock.mContentCRC1 != crc1.value || aCurBlock.mContentCRC2 != crc2.value)) {
                            throw sInvalidFileException;
                        }
                        aCurBlock = null;
                    }
                    break;

                    default:
                        throw sInvalidFileException;
                }
            }

            // End of input closes a still-open block, so a file need not end with '#' or a blank
            // line.
            if (aCurBlock != null && (aCurBlock.mContentCRC1 != crc1.value || aCurBlock.mContentCRC2 != crc2.value)) {
                throw sInvalidFileException;
            }

            // A file without any '!' line has no block and is rejected.
            int cnt = mBlocks.size();
            if (cnt <= 0) {
                throw sInvalidFileException;
            }
            for (; endPos < cnt; ++endPos) {
                aCurBlock = mBlocks.get(endPos);
                // A ROM-upgrade block needs both DeviceSeries and Software header values, and
                // every block must have positive content length.
                if ((aCurBlock.mPostAction & PostActionRomUpgrade) != 0) { // 检验固件升级标志位
                    if (TextUtils.isEmpty(mDeviceSeries) || TextUtils.isEmpty(mSoftwareVersion)) {
                        throw sInvalidFileException;
                    }
                }

                if (aCurBlock.totalLength() <= 0) { // 检验数据块内容长度
                    throw sInvalidFileException;
                }

                // A positive RomOffset demands flash base exactly 0x4100; otherwise the base must
                // be 4 KB aligned. 0x3000 & 0xFFF = 0 passes, 0x3100 & 0xFFF = 0x100 fails. A
                // negative RomOffset takes the alignment branch.
                if (aCurBlock.mRomOffset > 0) { // 有ROM地址偏移时，FLASH起始地址必须为0x4100
                    if (aCurBlock.mFlashBase != 0x00004100) {
                        throw sInvalidFileException;
                    }
                } else if ((aCurBlock.mFlashBase & (FlashSectorSize - 1)) != 0) { // 检验FLASH起始存储地址，需按扇区（4KB）对齐
                    throw sInvalidFileException;
                }
            }

            // Success is reported only after every check passes; header values and blocks filled
            // before a failure stay on the object.
            return LoadResult.Success;
        } catch (InvalidFileException e) {
            return LoadResult.InvalidFile;
        } catch (Exception e) {
            return LoadResult.Exception;
        }
    }

    /**
     * The argument is treated as a file path when it contains '/', a backslash or ':'; otherwise
     * it is an asset name opened through the context's AssetManager. A null context falls back to
     * DzApplication.getContext().
     */
    public LoadResult load(Context aContext, String aAssetPath) {
        if (TextUtils.isEmpty(aAssetPath)) {
            return LoadResult.ParamError;
        }

        try {
            if (aContext == null) {
                aContext = DzApplication.getContext();
            }
            if (DzString.indexAnyOf(aAssetPath, "/\\:") >= 0) { // 包含路径分隔符，说明使用的是文件路径，不是 Asset 中的路径
                return load(aAssetPath);
            } else {
                return load(aContext.getAssets().open(aAssetPath));
            }
        } catch (Exception e) {
            return LoadResult.Exception;
        }
    }

    /**
     * Converts pairs of hex digits to bytes, for example "A00F" to {0xA0, 0x0F}. Null or empty
     * input gives an empty array; odd length or a non-hex pair gives an invalid-file error.
     */
    static byte[] fromHexString(String aHexStr) throws InvalidFileException {
        if (TextUtils.isEmpty(aHexStr)) {
            return new byte[0];
        }

        if ((aHexStr.length() & 1) != 0) {
            throw sInvalidFileException;
        }

        try {
            int len = aHexStr.length() / 2;
            byte[] result = new byte[len];
            for (int i = 0; i < len; ++i) {
                result[i] = (byte) (Integer.parseInt(aHexStr.substring(2 * i, 2 * i + 2), 16) & 0xFF);
            }
            return result;
        } catch (Exception e) {
            throw sInvalidFileException;
        }
    }

    /**
     * Outcome of a load call; I/O and other unexpected exceptions are reported as Exception rather
     * than thrown.
     */
    public enum LoadResult {
        Success,    // 加载成功
        ParamError, // 参数错误
        Exception,  // 加载出错
        InvalidFile,    // 不支持的文件格式
        CrcError,   // CRC校验错误
    }
}
