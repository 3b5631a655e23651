/*
 * Turns a byte stream from the printer into callbacks: each byte the base reader delivers goes to
 * an inner PackageReader, whose whole packets and text commands are forwarded to onReadPackage and
 * onReadString, and the stream's end to onReadClosed. Subclasses supply those three hooks.
 */
package reader;

import com.syrovia.data.PackageReader;
import com.syrovia.data.Packet;
import com.syrovia.socket.SocketReader;

import java.io.InputStream;

/**
 * 从输入流中读取打印机返回的数据包（读取线程由 start() 在构造完成后启动）。
 */
public abstract class PacketReader extends SocketReader {
    protected final PackageReader packageReader = new PackageReader() {
        @Override
        protected void onPacket(Packet packet) {
            PacketReader.this.onReadPackage(packet);
        }

        @Override
        protected void onCommand(String command) {
            PacketReader.this.onReadString(command);
        }
    };

    public PacketReader(InputStream in) {
        super(in);
    }

    public void setPackageListener(PackageReader.PackageListener listener) {
        packageReader.setListener(listener);
    }

    @Override
    protected void onReadData(byte data) {
        // Called once per byte; framing across calls is left to packageReader.
        packageReader.receiveByte(data);
    }

    @Override
    protected void onReadEnd() {
        onReadClosed();
    }

    protected abstract void onReadClosed();

    protected abstract void onReadString(String text);

    protected abstract void onReadPackage(Packet packet);
}
