/*
 * Builds the byte stream for one print job. Optional setting packages read from a Bundle come
 * first, in the order density, speed, gap type, gap length and motor mode. The content buffers of
 * the IAtESCPOS object are appended after them. Missing or out-of-range settings are left out.
 */
package com.syrovia.data;

import android.os.Bundle;

import com.syrovia.printer.IAtESCPOS;

public class ESCPOSPackage
{
    protected final PackageBuffer.PackageBufferList mBuffer = new PackageBuffer.PackageBufferList();

    public ESCPOSPackage(IAtESCPOS atESCPOS)
    {
        this(atESCPOS, null);
    }

    public ESCPOSPackage(IAtESCPOS atESCPOS, Bundle args)
    {
        if (args != null) {
            // -1 marks an absent key; only values that fit in one unsigned byte are sent.
            int density = args.getInt("PRINT_DENSITY", -1);
            if (density >= 0 && density <= 255) {
                mBuffer.push((byte) 67, (byte)density);
            }

            int speed = args.getInt("PRINT_SPEED", -1);
            if (speed >= 0 && speed <= 255) {
                mBuffer.push((byte) 68, (byte)speed);
            }

            int gapType = args.getInt("GAP_TYPE", -1);
            if (gapType >= 0 && gapType <= 255) {
                mBuffer.push((byte) 66, (byte)gapType);
            }

            int gapLength = args.getInt("GAP_LENGTH_01MM", -1);
            if (gapLength >= 0) {
                if (gapLength > 0x3FFF) {
                    // Lengths beyond 14 bits are sent as three bytes with the top two bits set
                    gapLength = Math.min(gapLength, 0x3FFFFF);
                    // For example, 20000 (0x4E20) becomes 0xC0 0x4E 0x20; values above 0x3FFFFF
                    // are first clamped to that limit.
                    mBuffer.push((byte) 69, new byte[] {
                        (byte)(0xC0 | (gapLength >>> 16)),
                        (byte)(((gapLength >>> 8) & 0xFF)),
                        (byte)((gapLength & 0xFF)) });
                } else {
                    // Up to 0x3FFF, the length goes out as a two-byte short with the big-endian
                    // flag set.
                    mBuffer.push((byte) 69, (short)gapLength, true);
                }
            }

            int motorMode = args.getInt("MOTOR_MODE", -1);
            if (motorMode >= 0 && motorMode <= 255) {
                mBuffer.push((byte) 71, (byte)motorMode);
            }
        }

        mBuffer.push(atESCPOS.getBufferList());
    }

    public PackageBuffer.PackageBufferList getBufferList()
    {
        // Null when the head holds no bytes, for example when no setting is valid and the content
        // is empty.
        return mBuffer.isEmpty() ? null : mBuffer;
    }
}
