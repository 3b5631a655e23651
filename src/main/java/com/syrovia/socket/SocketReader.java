package com.syrovia.socket;

import com.syrovia.common.DzLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * 安卓socket读取线程
 * 此类用于异步获取数据，继承可重写onReadData/onReadEnd方法用于回调数据
 */

public abstract class SocketReader
{
    public static final DzLogger Log = DzLogger.getLogger( "DzPrinter.SocketReader" );

    protected final InputStream mInputStream;
    private final Thread mReadThread;

    public SocketReader( InputStream in )
    {
        // Default thread priority 8, above Thread.NORM_PRIORITY (5).
        this( in , 8 );
    }

    /**
     * The reading thread is built here and started by {@link #start()}, once the subclass is
     * constructed, so that onReadData sees the subclass fields set.
     */
    public SocketReader( InputStream in , int priority )
    {
        this.mInputStream = in;

        mReadThread = new Thread()
        {
            public void run() {
                // Blocks on read() until end of stream or an I/O error; closing the stream is the
                // way to stop this thread.
                while ( true )
                {
                    try
                    {
                        int b = mInputStream.read(); // 线程在循环中等待接收数据，收到数据时回调onReadData方法
                        // read() returns 0..255 for data and -1 at end of stream, so the cast to
                        // byte happens only for real data.
                        if ( b >= 0 )
                        {
                            onReadData( ( byte ) b );
                        }
                        else
                        {
                            Log.info( "read() return -1." );
                            break;
                        }
                    }
                    catch ( IOException e )
                    {
                        Log.info( "read() exception!" );
                        break;
                    }
                }

                // Runs once after either end of stream or an exception, on the read thread.
                onReadEnd();
            }
        };
        mReadThread.setPriority( priority );
    }

    /**
     * Starts the read thread. Called once the subclass is constructed, so that its callbacks see
     * the subclass's fields set.
     */
    public void start()
    {
        mReadThread.start();
    }

    /**
     * 当读取到数据时回调
     *
     * @param data 数据
     */
    protected abstract void onReadData( byte data );

    /**
     * 当读取结束时回调
     */
    protected abstract void onReadEnd();

}
