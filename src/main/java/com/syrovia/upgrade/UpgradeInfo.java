/*
 * Parses a line-based text firmware description into device-wide fields and a list of flash
 * blocks. A '*' line sets a device-wide field. A '!' line sets a block parameter and opens a new
 * block if none is open. A ':' line carries hex payload that is pushed into the open block and
 * folded into two running checksums. A '#' line, a blank line or the end of input closes the block
 * after comparing those checksums with its ContentCRC values. Once all lines are read, every block
 * is checked for length, flash base and required device fields, and each outcome is returned as a
 * LoadResult. The path, stream and asset overloads all end in the BufferedReader one.
 */
package com.syrovia.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 固件升级信息类
 */

public class UpgradeInfo
{
    /**
     * Read from a '*DeviceName' line; this and mSoftwareVersion must be non-empty if any block has
     * the RomUpgrade post-action.
     */
    public String mDeviceName;
    public String mSoftwareVersion;
    /**
     * Parsed through getInteger, so a value DzInteger.parse rejects turns the whole load into
     * InvalidFile.
     */
    public int mHardwareFlags;

    /**
     * Read from '*UpgradeVer' and '*UpgradeCRC' lines and only stored here, with no check against
     * the block data.
     */
    public int mUpgradeVersion;
    public int mUpgradeCRC;

    /**
     * Bit flags ORed into a block's mPostAction, one '!PostAction' line at a time; "None" sets the
     * value to zero instead of adding a bit, so RebootDevice followed by None leaves 0.
     */
    static final int PostActionNone = 0x0000;           // 升级成功后无操作
    static final int PostActionRomUpgrade = 0x0001;     // 指定这个块是ROM升级块
    static final int PostActionRebootDevice = 0x0002;   // 升级成功后重启外设
    static final int PostActionSaveManuParam = 0x0004;  // 升级成功后保存厂商参数
    static final int PostActionSaveUserParam = 0x0008;  // 升级成功后保存用户参数
    static final int FlashPageSize = 256;    // Flash的页的大小为256
    /**
     * Being a power of two, FlashSectorSize - 1 (0xFFF) masks the offset inside a sector; a
     * non-ROM block at 0x3000 passes the alignment check, one at 0x3100 fails.
     */
    static final int FlashSectorSize = 4096; // Flash的扇区大小为4k

    /**
     * One shared instance thrown by the parsing helpers; the BufferedReader load catches it and
     * maps it to InvalidFile.
     */
    static final InvalidFileException sInvalidFileException = new InvalidFileException();

    static class InvalidFileException extends Exception
    {
        private static final long serialVersionUID = 1L;
    }

    enum LoadResult
    {
        Success, ParamError, Exception, InvalidFile, CrcError,
    }

    /**
     * 加载固件信息
     *
     * @param file 固件文件路径
     * @return 返回执行的结果信息
     */
    LoadResult load( String file ) {
        // A null or empty path gives ParamError; a file that cannot be opened or read ends in the
        // catch and gives Exception.
        if ( TextUtils.isEmpty( file ) )
        {
            return LoadResult.ParamError;
        }

        try
        {
            return load( new FileInputStream( file ) );
        }
        catch ( Exception e )
        {
            // 打开文件或加载失败
        }

        return LoadResult.Exception;
    }

    /**
     * 加载固件信息
     *
     * @param in 固件文件流
     * @return 返回执行的结果信息
     */
    LoadResult load( InputStream in ) {
        if ( in == null )
        {
            return LoadResult.ParamError;
        }

        try
        {
            // InputStreamReader without a charset decodes with the platform default charset.
            return load( new BufferedReader( new InputStreamReader( in ) ) );
        }
        catch ( Exception e )
        {
            // 加载失败
        }

        return LoadResult.Exception;
    }

    /**
     * 加载固件信息
     *
     * @param asset 资产目录中的固件文件路径
     * @return 返回执行的结果信息
     */
    LoadResult load( Context context , String asset ) {
        if ( TextUtils.isEmpty( asset ) )
        {
            return LoadResult.ParamError;
        }

        try
        {
            // A null context falls back to the application context; a missing asset makes open()
            // throw, which gives Exception.
            if ( context == null )
            {
                context = DzApplication.getContext();
            }
            return load( context.getAssets().open( asset ) );
        }
        catch ( Exception e )
        {
            // 打开文件或加载失败
        }

        return LoadResult.Exception;
    }

    /**
     * 加载固件信息
     *
     * @param in 固件文件读取流
     * @return 返回执行的结果信息
     */
    LoadResult load( BufferedReader in ) {
        if ( in == null )
        {
            return LoadResult.ParamError;
        }

        final byte[] head = { DataPackage.HOST_TO_DEVICE_DATA_START };
        final byte[] tail = { ( byte ) 0x88 };
        BlockInfo info = null;
        // Reused for every '!' and '*' line; toKeyValue fills both from the text after the marker
        // character.
        DzString key = new DzString();
        DzString value = new DzString();

        try
        {
            // Checksums over the open block's data bytes, reset when a '!' line opens a block and
            // compared with its ContentCRC1/2 when it closes.
            DzInteger CheckSum1 = new DzInteger();
            DzInteger CheckSum2 = new DzInteger();
            while ( true )
            {
                String line = in.readLine();
                if ( line == null )
                {
                    // End of input closes the last open block, so its checksums are verified here
                    // as well; a mismatch throws and becomes InvalidFile.
                    if ( info != null && ( info.mContentCRC1 != CheckSum1.value || info.mContentCRC2 != CheckSum2.value ) )
                    {
                        throw sInvalidFileException;
                    }
                    break;
                }

                // trim() also turns a whitespace-only line into an empty one, so it closes the
                // block like a blank line.
                line = line.trim();
                if ( line.isEmpty() )
                {
                    // 空行结束当前块
                    if ( info != null && ( info.mContentCRC1 != CheckSum1.value || info.mContentCRC2 != CheckSum2.value ) )
                    {
                        throw sInvalidFileException;
                    }
                    info = null;
                    continue;
                }

                // The first character selects the line kind; any other leading character makes the
                // file invalid.
                switch ( line.charAt( 0 ) )
                {
                    case '#':
                        if ( info != null && ( info.mContentCRC1 != CheckSum1.value || info.mContentCRC2 != CheckSum2.value ) )
                        {
                            throw sInvalidFileException;
                        }
                        info = null;
                        break;
                    case '!':
                        if ( !DzString.toKeyValue( line.substring( 1 ) , key , value ) )
                        {
                            return LoadResult.InvalidFile;
                        }
                        // Only the first '!' line after a close opens a block; later '!' lines add
                        // to it. Because a ':' line with no open block is invalid, a block's
                        // parameters must come before its data.
                        if ( info == null )
                        {
                            info = new BlockInfo();
                            mBlocks.add( info );
                            CheckSum1.value = CheckSum2.value = 0;
                        }
                        // Keys and PostAction values that match none of these names are ignored.
                        if ( key.value.equalsIgnoreCase( "PostAction" ) )
                        {
                            if ( value.value.equalsIgnoreCase( "None" ) )
                            {
                                info.mPostAction = PostActionNone;
                            }
                            else if ( value.value.equalsIgnoreCase( "RomUpgrade" ) )
                            {
                                info.mPostAction |= PostActionRomUpgrade;
                            }
                            else if ( value.value.equalsIgnoreCase( "RebootDevice" ) )
                            {
                                info.mPostAction |= PostActionRebootDevice;
                            }
                            else if ( value.value.equalsIgnoreCase( "SaveManuParam" ) )
                            {
                                info.mPostAction |= PostActionSaveManuParam;
                            }
                            else if ( value.value.equalsIgnoreCase( "SaveUserParam" ) )
                            {
                                info.mPostAction |= PostActionSaveUserParam;
                            }
                        }
                        else if ( key.value.equalsIgnoreCase( "FlashBase" ) )
                        {
                            info.mFlashBase = getInteger( value );
                        }
                        else if ( key.value.equalsIgnoreCase( "FlashLen" ) )
                        {
                            info.mFlashLen = getInteger( value );
                        }
                        else if ( key.value.equalsIgnoreCase( "CheckSum1" ) )
                        {
                            info.mCheckSum1 = getInteger( value );
                        }
                        else if ( key.value.equalsIgnoreCase( "CheckSum2" ) )
                        {
                            info.mCheckSum2 = getInteger( value );
                        }
                        else if ( key.value.equalsIgnoreCase( "RomOffset" ) )
                        {
                            info.mRomOffset = getInteger( value );
                        }
                        else if ( key.value.equalsIgnoreCase( "ContentCRC1" ) )
                        {
                            // Without a ContentCRC line the field stays 0, so the computed
                            // checksum must also come out as 0.
                            info.mContentCRC1 = getInteger( value );
                        }
                        else if ( key.value.equalsIgnoreCase( "ContentCRC2" ) )
                        {
                            info.mContentCRC2 = getInteger( value );
                        }
                        break;
                    case '*':
                        if ( !DzString.toKeyValue( line.substring( 1 ) , key , value ) )
                        {
                            return LoadResult.InvalidFile;
                        }
                        // '*' lines neither need nor close an open block; they can appear
                        // anywhere, since the device-field checks run after all lines are read.
                        if ( key.value.equalsIgnoreCase( "DeviceName" ) )
                        {
                            mDeviceName = value.value;
                        }
                        else if ( key.value.equalsIgnoreCase( "Software" ) )
                        {
                            mSoftwareVersion = value.value;
                        }
                        else if ( key.value.equalsIgnoreCase( "Hardware" ) )
                        {
                            mHardwareFlags = getInteger( value );
                        }
                        else if ( key.value.equalsIgnoreCase( "UpgradeVer" ) )
                        {
                            mUpgradeVersion = getInteger( value );
                        }
                        else if ( key.value.equalsIgnoreCase( "UpgradeCRC" ) )
                        {
                            mUpgradeCRC = getInteger( value );
                        }
                        break;
                    case ':':
                        if ( info == null )
                        {
                            return LoadResult.InvalidFile;
                        }
                        // The line must be ':' plus an even number of hex digits, at least two
                        // bytes: ":0102" (length 5) gives two bytes, while ":01" (length 3) and
                        // ":010" (even length) are rejected.
                        if ( line.length() < 5 )
                        {
                            return LoadResult.InvalidFile;
                        }
                        if ( ( line.length() & 0x01 ) != 1 )
                        {
                            return LoadResult.InvalidFile;
                        }
                        // Any pair that is not valid hex makes fromHexString throw, which becomes
                        // InvalidFile.
                        byte[] bytes = fromHexString( line.substring( 1 ) );
                        info.push( head , bytes , tail );
                        // The sums run on across all of a block's lines, but calcCRC starts its
                        // byte index at 0 on each line, so lane and weight depend on the position
                        // within the line.
                        BlockInfo.calcCRC( bytes , CheckSum1 , CheckSum2 );
                        break;
                    default:
                        return LoadResult.InvalidFile;
                }
            }

            int size = mBlocks.size();
            // A file with no '!' line produces no blocks and is rejected.
            if ( size <= 0 )
            {
                return LoadResult.InvalidFile;
            }

            for ( int i = 0; i < size; ++i )
            {
                BlockInfo block = mBlocks.get( i );

                // Checked after all lines are read, so '*DeviceName' and '*Software' may come
                // after the block that needs them.
                if ( ( block.mPostAction & PostActionRomUpgrade ) != 0 )
                {
                    if ( TextUtils.isEmpty( mDeviceName ) || TextUtils.isEmpty( mSoftwareVersion ) )
                    {
                        return LoadResult.InvalidFile;
                    }
                }
                // A block whose buffer list reports a total length of zero or less is rejected.
                if ( block.totalLength() <= 0 )
                {
                    return LoadResult.InvalidFile;
                }
                // A positive RomOffset marks a ROM block, which must sit at flash base 0x4100
                // exactly; every other block must start on a sector boundary.
                if ( block.mRomOffset > 0 )
                {
                    // ROM升级块
                    if ( block.mFlashBase != 0x4100 )
                    {
                        return LoadResult.InvalidFile;
                    }
                }
                else if ( ( block.mFlashBase & ( FlashSectorSize - 1 ) ) != 0 )
                {
                    return LoadResult.InvalidFile;
                }
            }
        }
        catch ( InvalidFileException e )
        {
            // 文件无效
            return LoadResult.InvalidFile;
        }
        catch ( Exception e )
        {
            // 加载失败
            return LoadResult.Exception;
        }

        return LoadResult.Success;
    }

    /**
     * DzInteger.parse returning null marks an unparsable value; throwing the shared exception lets
     * load turn it into InvalidFile without checking each call.
     */
    static int getInteger( Object value ) throws InvalidFileException {
        DzInteger num = DzInteger.parse( value );
        if ( num == null )
        {
            throw sInvalidFileException;
        }

        return num.value;
    }

    static byte[] fromHexString( String s ) throws InvalidFileException {
        // An empty string gives an empty array, and an odd length throws, since each byte needs
        // two digits.
        if ( TextUtils.isEmpty( s ) )
        {
            return new byte[0];
        }

        if ( ( s.length() & 0x01 ) != 0 )
        {
            throw sInvalidFileException;
        }

        try
        {
            byte[] bytes = new byte[s.length() / 2];
            for ( int i = 0; i < bytes.length; i++ )
            {
                // Each pair of hex digits is parsed in base 16 and cut to 8 bits: "0A" gives 10,
                // and "ff" gives 255, stored as the byte -1.
                bytes[i] = ( byte ) ( Integer.parseInt( s.substring( 2 * i , 2 * i + 2 ) , 16 ) & 0xFF );
            }
            return bytes;
        }
        catch ( Exception e )
        {
        }

        // Reached only when parseInt fails on some pair inside the loop.
        throw sInvalidFileException;
    }

    /**
     * One flash block, holding the framed data lines pushed from ':' lines together with the
     * parameters read from its '!' lines.
     */
    static class BlockInfo extends PackageBuffer.PackageBufferList
    {
        int mFlashBase;
        int mFlashLen;
        int mPostAction;
        int mRomOffset;

        /**
         * Stored as read from '!CheckSum1/2'; load verifies only mContentCRC1/2 against the
         * computed sums.
         */
        int mCheckSum1;
        int mCheckSum2;

        int mContentCRC1;
        int mContentCRC2;

        /**
         * CheckSum1 XORs each byte into one of four byte lanes chosen by index mod 4. CheckSum2
         * adds each byte times (index mod 256) + 1. For bytes {0x01, 0x02}, CheckSum1 ^= 0x01 ^
         * 0x0200 = 0x0201 and CheckSum2 += 1*1 + 2*2 = 5.
         */
        static void calcCRC( byte[] bytes , DzInteger CheckSum1 , DzInteger CheckSum2 ) {
            for ( int i = 0; i < bytes.length; i++ )
            {
                int data = DzInteger.toInteger( bytes[i] );
                CheckSum1.value ^= data << ( i & 0x03 ) * 8;
                CheckSum2.value += ( ( i & 0xFF ) + 1 ) * data;
            }
        }
    }

    /**
     * Blocks are kept in file order; load only appends to this list and never clears it, so a
     * second load on the same instance keeps the earlier blocks.
     */
    public final ArrayList<BlockInfo> mBlocks = new ArrayList<BlockInfo>();
}
