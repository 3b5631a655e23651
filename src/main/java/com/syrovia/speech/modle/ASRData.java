/*
 * Plain field holder that Gson fills from the recognizer's JSON event parameters, one field per
 * JSON key.
 */
package com.syrovia.speech.modle;

public class ASRData {

    // 语音识别请求结果类型
    public String result_type;
    // 语音识别最佳结果
    public String best_result;
    // 语音识别多候选结果
    public String[] results_recognition;
    // 语音识别原始结果
    public Object origin_result;
    // 错误返回
    public String error;
}
