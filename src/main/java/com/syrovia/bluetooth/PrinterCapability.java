/*
 * Describes a printer's vendor ID, command set, Bluetooth type, bond password, attribute flags,
 * resolution and print width, with helpers that read these fields.
 */
package com.syrovia.bluetooth;

import com.syrovia.common.DzBit;
import com.syrovia.common.DzConfig;
import com.syrovia.printer.R;

public class PrinterCapability implements Cloneable
{
    public final static short DeTongID = 9999; // 迪桐
    public final static short WeiTingID = 3001;
    public final static short YiHeroID = 3002;
    public final static short AnMingID = 3003;
    public final static short InvalidID = 0;

    public final static short DeTongFullCmd = 0;
    public final static short DeTongThinCmd = 1;
    public final static short DeTongExt1Cmd = 16;

    public final static short YiHeroYP1Cmd = 302;

    public final static short AnMingCBMCmd = 303;

    public short FactoryID = DeTongID;
    public short Command = DeTongFullCmd;
    public String Trade = "";
    public BluetoothUtils.PrinterType Bluetooth = BluetoothUtils.PrinterType.None;

    public String BondPassword = "0000";
    public int AttributeFlags = 0;
    /**
     * DPI and Width defaults come from DzConfig.getIntOr, with 203 and 384 as the fallback
     * arguments.
     */
    public int DPI = DzConfig.getIntOr(R.string.DzCommon_printer_default_dpi, 203);
    public int Width = DzConfig.getIntOr(R.string.DzCommon_printer_default_width, 384);

    public PrinterCapability()
    {
    }

    public PrinterCapability(BluetoothUtils.PrinterType bluetooth)
    {
        super();
        Bluetooth = bluetooth;
    }

    public boolean isValid()
    {
        // Only a FactoryID of 0 is invalid, so the default 9999 counts as valid.
        return FactoryID != InvalidID;
    }

    public boolean isDeTong()
    {
        return FactoryID == DeTongID;
    }

    public boolean hasWiFi()
    {
        // Bit 12 of AttributeFlags, mask 0x1000, marks Wi-Fi support.
        return DzBit.hasBit(AttributeFlags, 0x0001 << 12);
    }

    public int gapSupported()
    {
        // Command 0 or 1 returns 2, command 16 returns 1, and any other command, such as 302 or
        // 303, returns 0.
        switch (Command)
        {
            case PrinterCapability.DeTongFullCmd:
            case PrinterCapability.DeTongThinCmd:
                return 2;

            case PrinterCapability.DeTongExt1Cmd:
                return 1;
        }
        return 0;
    }

    @Override
    public PrinterCapability clone()
    {
        try
        {
            // Object.clone copies each field. All fields are primitives, Strings or an enum value,
            // so the copy shares nothing mutable.
            return ((PrinterCapability) super.clone());
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
