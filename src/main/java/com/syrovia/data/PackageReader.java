/*
 * Splits an incoming byte stream into framed binary packets and text command lines, and discards
 * stray or stale data for a while after an error. Every onReadData overload ends in receiveByte,
 * which applies the timing rules kept in ignoreUntil and then passes the byte to feedByte.
 * feedByte appends the byte to the shared 1024-byte buffer and, once a packet or line is complete,
 * calls onPacket or onCommand and empties the buffer. Results reach subclasses through
 * onReadPackage and onReadCommand, which do nothing here.
 */
package com.syrovia.data;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzLogger;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.io.InvalidObjectException;

public abstract class PackageReader
{
    public static final DzLogger LOG = DzLogger.getLogger("DzPrinter.PackageReader");

    protected final byte[] buffer;
    protected int length;

    /**
     * Zero means bytes are accepted normally; a positive value is the uptime by which the next
     * byte of a partly collected packet must arrive; a negative value is minus the uptime until
     * which incoming bytes are dropped.
     */
    protected long ignoreUntil;

    public PackageReader()
    {
        buffer = new byte[1024];
        length = 0;
        ignoreUntil = 0;
    }

    public void setListener(PackageListener listener)
    {
    }

    public void setOnDataCallback(OnDataCallback callback)
    {
    }

    /**
     * A whole packet was read. By default it is handed on as a DataPackage to onReadPackage, which
     * the DzPrinter channels' readers override.
     */
    protected void onPacket(Packet packet)
    {
        onReadPackage(new DataPackage(packet.command, packet.data));
    }

    protected void onCommand(String command)
    {
        onReadCommand(command);
    }

    protected void onReadPackage(DataPackage dataPackage)
    {
    }

    protected void onReadCommand(String command)
    {
    }

    public void onReadData(byte data)
    {
        receiveByte(data);
    }

    public void onReadData(byte[] data)
    {
        receiveAll(data);
    }

    public void onReadData(byte[] data, int length)
    {
        receiveRange(data, 0, length);
    }

    public void onReadData(byte[] data, int start, int length)
    {
        receiveRange(data, start, length);
    }

    /**
     * Drops any partly collected package.
     */
    public void clearBuffer()
    {
        length = 0;
        ignoreUntil = 0;
    }

    /**
     * Example: a partial packet's last byte at 5000 ms sets the deadline to 15000; a byte at 15500
     * discards the buffer and itself (15500 < 16000) and mutes until 16500; a byte at 16200 is
     * dropped and mutes until 17200; a byte at 17300 is parsed.
     */
    public void receiveByte(byte single)
    {
        long tick = SystemClock.uptimeMillis();
        if (ignoreUntil != 0)
        {
            if (ignoreUntil > 0)
            {
                if (tick >= ignoreUntil)
                {
                    if (length != 0)
                    {
                        LOG.error("Ignored data: " + DzArrays.toHexString(buffer, 0, this.length));
                        length = 0;
                    }

                    // A byte arriving more than one second after the deadline counts as fresh data
                    // and falls through to feedByte.
                    if (tick < ignoreUntil + 1000)
                    {
                        LOG.error("Ignored data: 0x" + IntValue.byteToHex(single));
                        ignoreUntil = -(tick + 1000);
                        return;
                    }
                }
            }
            else if (tick < -ignoreUntil)
            {
                // Each dropped byte restarts the one-second mute, so the line must stay quiet for
                // a full second before data is accepted again.
                LOG.error("Ignored data: 0x" + IntValue.byteToHex(single));
                ignoreUntil = -(tick + 1000);
                return;
            }
        }

        // While a packet or line is still open the next byte must come within ten seconds; once
        // feedByte has emptied the buffer no deadline applies.
        if (feedByte(single))
        {
            if (this.length > 0)
                ignoreUntil = tick + 10000;
            else
                ignoreUntil = 0;
        }
        else
        {
            // A rejected byte clears the buffer and mutes input for one second, so the rest of the
            // bad frame is skipped.
            ignoreUntil = -(tick + 1000);
            length = 0;
        }
    }

    public interface PackageListener
    {
    }

    public interface OnDataCallback
    {
    }

    public void receiveAll(byte[] bytes)
    {
        if (bytes != null && bytes.length > 0)
        {
            for (byte b : bytes)
            {
                receiveByte(b);
            }
        }
    }

    /**
     * start + length must lie inside bytes; a null array or a length of zero or less is ignored.
     */
    public void receiveRange(byte[] bytes, int start, int length)
    {
        if (bytes != null && length > 0)
        {
            for (int i = 0; i < length; ++i)
            {
                receiveByte(bytes[start + i]);
            }
        }
    }

    /**
     * Returns false for a full buffer, a bad binary frame, a bad leading byte or undecodable text;
     * returns true otherwise, including while a frame is still incomplete.
     */
    protected boolean feedByte(byte single)
    {
        if (this.length >= 1024)
        {
            LOG.error("Package exceeds max package size!");
            return false;
        }

        this.buffer[this.length++] = single;


        byte first = this.buffer[0];
        if (first == Packet.rxStartByte)
        {
            try
            {
                // The whole buffer is parsed again on each new byte; parse returns null until the
                // full frame has arrived.
                Packet packet = Packet.parse(this.buffer, 0, this.length);
                if (packet == null)
                {
                    // not enough data to parse into a packet. wait for next byte.
                    return true;
                }

                try
                {
                    // Handler exceptions are caught so the buffer is still cleared and the frame
                    // still counts as valid.
                    onPacket(packet);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                this.length = 0;
                return true;
            }
            catch (InvalidObjectException e)
            {
                LOG.error("Invalid package: " + DzArrays.toHexString(this.buffer, 0, this.length));
                e.printStackTrace();
                return false;
            }
        }
        else if (first < 0 || first >= 0x7F)
        {
            // Only printable ASCII may start a text line. As a signed byte anything from 0x80 up
            // is negative, so the start-byte test above must run first for a 0xBB receive marker
            // to pass.
            LOG.error("Invalid leading byte: " + DzArrays.toHexString(this.buffer, 0, this.length));
            return false;
        }
        else if (single == 0 || single == '\r' || single == '\n')
        {
            // A lone terminator holds no text and is discarded; otherwise the terminator is
            // decoded with the line and removed by trim, and blank lines are dropped.
            if (this.length > 1)
            {
                String str = StringUtils.bytesToStringAt(this.buffer, 0, this.length);
                if (str == null)
                {
                    LOG.error("Invalid command: " + DzArrays.toHexString(this.buffer, 0, this.length));
                    return false;
                }

                str = str.trim();
                if (!TextUtils.isEmpty(str))
                {
                    if (LOG.isVerboseEnabled())
                        LOG.verbose("onReadCommand: " + str);

                    try
                    {
                        onCommand(str);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            // reset
            this.length = 0;
        }

        return true;
    }
}
