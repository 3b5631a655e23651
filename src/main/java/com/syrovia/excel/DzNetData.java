/*
 * Turns a small JSON descriptor file into a one-sheet DzExcel table built from data fetched over
 * HTTP. loadFile reads the descriptor through NetDataInfo and fetches its URL with requestData on
 * a worker thread while the caller waits. parseData then follows the map path through the response
 * to an object or array. saveToDzedc turns that array into rows with getTextList, whose first row
 * is the union of the objects' keys, and fills the sheet through loadSheet.
 */
package com.syrovia.excel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLogger;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * {@link DzNetData} 用来解析网址数据文件
 */
public class DzNetData {
    public static final DzLogger Log = DzLogger.getLogger("DzNetData");
    /**
     * Set by getInputStream and disconnected by requestData once the body has been read; each
     * fetch replaces it.
     */
    private HttpURLConnection httpURLConnection;

    protected DzNetData(String imagePath) {
        mImagePath = FileUtils.appendSeparator(imagePath);
    }

    /**
     * 标准网址数据扩展名数组
     */
    public static final String[] SupportedExtNames = new String[]{
        ".netData",
    };

    /**
     * 图片目录
     */
    protected final String mImagePath;

    // 判断是否为支持的文件扩展名
    public static boolean isSupportedExtName(String extName) {
        return DzExcel.isSupportedExtName(extName, SupportedExtNames);
    }

    /**
     * <p>网址数据文件解析入口函数</p>
     *
     * @param netDataFile      网址数据文件
     */
    public static DzExcel loadFile(String netDataFile, String imagePath) {
        return new DzNetData(imagePath).loadFile(netDataFile);
    }

    /**
     * lastModified records the load time, not the descriptor file's modification time.
     */
    private void beginLoad(DzExcel excel, String netDataFile) {
        excel.version = "1.1";
        excel.fileName = FileUtils.getFileName(netDataFile);
        excel.fileType = DzExcel.Type.NETDATA;
        excel.lastModified = System.currentTimeMillis();
    }

    // 获取解析的数据构造Excel表头
    private List<String> getHeaderList(Object[] jsonArray) {
        if (jsonArray == null || jsonArray.length == 0) {
            return null;
        }
        List<String> headerList = new ArrayList<>();
        for (Object o : jsonArray) {
            if (!(o instanceof JSONObject)) {
                continue;
            }
            Set<String> keySet = ((JSONObject) o).keySet();
            for (String key : keySet) {
                if (!headerList.contains(key)) {
                    headerList.add(key);
                }
            }
        }
        return headerList;
    }

    // 建立网络连接获取输入流
    private InputStream getInputStream(String httpUrl) {
        URL url;
        InputStream inputStream;
        try {
            url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // 设置连接超时时间
            httpURLConnection.setConnectTimeout(3 * 1000);
            httpURLConnection.setReadTimeout(3 * 1000);

            httpURLConnection.setRequestMethod("GET");

            // getResponseCode is what sends the request, so the 3 s timeouts must be set before
            // this call. Both the connect step and reads have a timeout.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
            } else {
                return null;
            }
            return inputStream;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取解析的数据构造Excel文本
    private List<List<String>> getTextList(Object[] jsonArray) {
        if (jsonArray == null || jsonArray.length == 0) {
            return null;
        }
        List<List<String>> textList = new ArrayList<>();
        List<String> headerList = getHeaderList(jsonArray);
        if (headerList == null || headerList.size() == 0) {
            return textList;
        }
        textList.add(headerList);
        for (int headerIndex = 0; headerIndex < headerList.size(); headerIndex++) {
            String header = headerList.get(headerIndex);
            int rowIndex = 0;
            for (int jsonIndex = 0; jsonIndex < jsonArray.length; jsonIndex++) {
                if (!(jsonArray[jsonIndex] instanceof JSONObject)) {
                    continue;
                }
                JSONObject object = (JSONObject) jsonArray[jsonIndex];
                String text = object.getString(header);
                if (StringUtils.isEmpty(text)) {
                    text = "";
                }
                rowIndex++;
                if (textList.size() > rowIndex) {
                    textList.get(rowIndex).add(text);
                } else {
                    List<String> headerTextList = new ArrayList<>();
                    headerTextList.add(text);
                    textList.add(headerTextList);
                }
            }
        }
        return textList;
    }

    // 用文本数据填充表格
    private void loadSheet(DzExcel.DzSheet sheet, List<List<String>> cellTexts) {
        sheet.cellTexts = cellTexts;
        sheet.colStart = 1;
        sheet.rowStart = 1;
        sheet.colEnd = cellTexts.get(0).size();
        sheet.rowEnd = cellTexts.size();
    }

    // 网络数据解析
    private Object[] parseData(String stringBuilder, String netDataMap) {
        Object[] jsonArray;
        if (StringUtils.isEmpty(netDataMap)) {
            return null;
        }
        try {
            JSONObject jsonObject = (JSONObject) JSON.parse(stringBuilder);
            if (jsonObject == null) {
                return null;
            }
            String[] mapArray = StringUtils.splitByDelimiters(netDataMap);
            if (mapArray == null) {
                return null;
            }
            for (int mapIndex = 0; mapIndex < mapArray.length; mapIndex++) {
                String mapName = mapArray[mapIndex];
                if (mapIndex >= mapArray.length - 1) {
                    Object object = jsonObject.get(mapName);
                    if (object instanceof JSONObject) {
                        jsonArray = new Object[]{object};
                        return jsonArray;
                    }
                    if (object instanceof JSONArray) {
                        jsonArray = ((JSONArray) object).toArray();
                        return jsonArray;
                    }
                    if (object instanceof String) {
                        String text = (String) object;
                        if (StringUtils.startsWith(text, "{") && StringUtils.endsWith(text, "}")) {
                            JSONObject data = (JSONObject) JSON.parse(text);
                            jsonArray = new Object[]{data};
                            return jsonArray;
                        }
                        if (StringUtils.startsWith(text, "[") && StringUtils.endsWith(text, "]")) {
                            JSONArray array = (JSONArray) JSON.parse(text);
                            jsonArray = array.toArray();
                            return jsonArray;
                        }
                    }
                } else {
                    jsonObject = jsonObject.getJSONObject(mapName);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole body as UTF-8 and joins its lines without separators, so line breaks are
     * dropped. When getInputStream returned null, building the reader throws and the outer catch
     * returns null.
     */
    private String requestData(String httpUrl) {
        InputStream inputStream = getInputStream(httpUrl);
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String temp;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            httpURLConnection.disconnect();
            return stringBuilder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no rows come out, including when a failed fetch or parse left jsonArray
     * null. Otherwise it builds one sheet named Sheet1 with id 1, finalises the workbook with
     * endLoad, and ensures a Data directory exists under the app's external files folder. If that
     * folder is unavailable, the table is discarded and null is returned.
     */
    private DzExcel saveToDzedc(String netDataFile, Object[] jsonArray) {
        List<List<String>> cellTexts = getTextList(jsonArray);
        if (cellTexts == null || cellTexts.size() == 0) {
            return null;
        }
        DzExcel dzExcel = new DzExcel();
        beginLoad(dzExcel, netDataFile);
        DzExcel.DzSheet sheet = dzExcel.onSheet("Sheet1", "1");
        loadSheet(sheet, cellTexts);
        List<DzExcel.DzSheet> listSheets = new ArrayList<>();
        listSheets.add(sheet);
        dzExcel.listSheets = listSheets;
        dzExcel.endLoad(false);
        String subPath = ResourceUtils.getString(R.string.DzCommon_app_path);
        File dataFile = DzApplication.getContext().getExternalFilesDir(subPath);
        if (dataFile == null) {
            return null;
        }
        String savePath = FileUtils.appendSeparator(dataFile.getAbsolutePath());
        savePath += "Data";
        savePath = FileUtils.appendSeparator(savePath);
        FileUtils.ensureDirExists(savePath);
        return dzExcel;
    }

    /**
     * <p>从 网址数据文件 加载 {@link DzExcel}</p>
     *
     * @param netDataFile 网址数据文件
     * @return 返回加载的 {@link DzExcel}，失败时返回 null
     */
    public DzExcel loadFile(String netDataFile) {
        String netDataText = FileUtils.readFileText(netDataFile);
        if (StringUtils.isEmpty(netDataText)) {
            return null;
        }
        NetDataInfo netDataInfo = NetDataInfo.parse(netDataText);
        if (netDataInfo == null) {
            return null;
        }
        String httpUrl = netDataInfo.getNetDataHost();
        // Any URL starting with http passes, which also covers https.
        if (!StringUtils.startsWith(httpUrl, "http") && !StringUtils.startsWith(httpUrl, "https")) {
            return null;
        }
        // Android does not allow network access on the main thread, so the request runs on a new
        // thread while this one blocks on the latch. Counting down after the write makes the
        // stored response visible here once await returns.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        String[] stringBuilder = new String[1];
        new Thread(() -> {
            stringBuilder[0] = requestData(httpUrl);
            countDownLatch.countDown();
        }).start();
        try {
            countDownLatch.await();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Object[] jsonArray = parseData(stringBuilder[0], netDataInfo.getNetDataMap());
        return saveToDzedc(netDataFile, jsonArray);
    }
}
