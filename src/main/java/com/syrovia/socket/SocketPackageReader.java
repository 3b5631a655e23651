/*
 * Feeds bytes from the inherited socket read thread into an inner PackageReader and passes that
 * parser's package and command callbacks on to this class's abstract onReadPackage and
 * onReadCommand. clearBuffer and setOnDataCallback act on the same parser, so a subclass
 * implements the two callbacks and calls start() once it is constructed.
 */
package com.syrovia.socket;

import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;

import java.io.InputStream;

/**
 * 安卓socket包解析类，根据文档提取原始包和判断常规返回外设消息
 */

public abstract class SocketPackageReader extends SocketReader
{

    /**
     * Created by a field initializer, which runs after the superclass constructor has built the
     * read thread but before start() can run it, so the parser is always in place before the first
     * byte arrives.
     */
    protected final PackageReader mPackageReader = new PackageReader()
    {
        @Override
        protected void onReadPackage( DataPackage dpResponse ) {
            // Qualified with SocketPackageReader.this so the call reaches the outer class's
            // abstract method rather than recursing into this anonymous override.
            SocketPackageReader.this.onReadPackage( dpResponse );
        }

        @Override
        protected void onReadCommand( String command ) {
            SocketPackageReader.this.onReadCommand( command );
        }
    };

    /**
     * The read thread starts with {@link #start()}, once the reader is constructed.
     */
    public SocketPackageReader( InputStream in )
    {
        super( in );
    }

    public SocketPackageReader( InputStream in , int priority )
    {
        super( in , priority );
    }

    /**
     * 清空缓冲区
     */
    public void clearBuffer() {
        mPackageReader.clearBuffer();
    }

    /**
     * 设置数据拦截器
     * @param callback 拦截器对象
     */
    public void setOnDataCallback( PackageReader.OnDataCallback callback ) {
        mPackageReader.setOnDataCallback( callback );
    }

    // 当接收到一个字节数据时
    protected void onReadData( byte data ) {
        // Runs on the read thread, once for each byte that read() returns, until the stream ends
        // or fails.
        mPackageReader.onReadData( data );
    }

    /**
     * 当读取到一个数据包回调
     *
     * @param dpResponse 数据包对象
     */
    protected abstract void onReadPackage( DataPackage dpResponse );

    /**
     * 当读取到一个外设返回消息的回调
     *
     * @param command 命令行内容
     */
    protected abstract void onReadCommand( String command );

}
