package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * Stand-in for NoHttp 1.1's DownloadRequest: where the answer is saved (folder and file name; with
 * no name, the last part of the URL path), whether a partial file is resumed (isRange) and whether
 * an existing file is fetched again (isDeleteOld).
 */
public class DownloadRequest extends BasicRequest {
    private final String mFileDir;
    private final String mFileName;
    private final boolean mRange;
    private final boolean mDeleteOld;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        super(url, method);
        mFileDir = fileFolder;
        mFileName = fileName;
        mRange = isRange;
        mDeleteOld = isDeleteOld;
    }

    public String getFileDir() {
        return mFileDir;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isRange() {
        return mRange;
    }

    public boolean isDeleteOld() {
        return mDeleteOld;
    }
}
