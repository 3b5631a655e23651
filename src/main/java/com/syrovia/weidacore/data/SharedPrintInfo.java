/*
 * Carries the fields of a shared print record, each mapped through a fastjson annotation and
 * exposed by a plain getter and setter. hasJobId tests for a non-empty id, and toString renders
 * every field through a localized format string.
 */
package com.syrovia.weidacore.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

public class SharedPrintInfo {

    @JSONField
    public String id;
    /**
     * 内容是否可编辑,0可编辑
     */
    @JSONField
    public int ac;
    /**
     * 分享标签模板名称
     */
    @JSONField
    public String an;
    /**
     * 内容是否可打印,0可打印
     */
    @JSONField
    public int cp;
    /**
     * 访问密码
     */
    @JSONField
    public int ap;
    /**
     * 蓝牙mac地址
     */
    @JSONField
    public String bm;
    @JSONField
    public String tt;
    @JSONField
    public String tm;
    @JSONField
    public String ti;
    @JSONField
    public String ui;
    @JSONField
    public String ag;
    @JSONField
    public String wd;
    @JSONField
    public String ji;
    /**
     * 图片模板
     */
    @JSONField
    public String jp;
    @JSONField
    public String jps;

    /**
     * 打印份数
     */
    @JSONField
    public int pd;

    /**
     * True only when id is neither null nor empty; TextUtils.isEmpty covers both cases, so an id
     * made of spaces still counts as present.
     */
    public boolean hasJobId() {
        return !TextUtils.isEmpty(getId());
    }

    public String getId() {
        return id;
    }

    public int getAc() {
        return ac;
    }

    public String getAn() {
        return an;
    }

    public int getCp() {
        return cp;
    }

    public int getAp() {
        return ap;
    }

    public String getBm() {
        return bm;
    }

    public String getTt() {
        return tt;
    }

    public String getTm() {
        return tm;
    }

    public String getTi() {
        return ti;
    }

    public String getUi() {
        return ui;
    }

    public String getAg() {
        return ag;
    }

    public String getWd() {
        return wd;
    }

    public String getJi() {
        return ji;
    }

    public String getJp() {
        return jp;
    }

    public String getJps() {
        return jps;
    }

    public int getPd() {
        return pd;
    }

    @Override
    public @NonNull String toString() {
        // The template comes from string resources, so its text can differ per locale, but each
        // translation may reference at most the sixteen arguments passed below.
        String template = ResourceUtils.getString(StringIds.str_format_shared_print_info);
        // The argument order is id, pd, ac, an, cp, ap, tt, tm, bm, ti, ui, ag, wd, ji, jp, jps,
        // which is not field order. A %d placed on one of the string arguments throws
        // IllegalFormatConversionException.
        return String.format(template, getId(), getPd(), getAc(), getAn(), getCp(), getAp(), getTt(), getTm(), getBm(), getTi(), getUi(), getAg(), getWd(), getJi(), getJp(), getJps());
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAc(int ac) {
        this.ac = ac;
    }

    public void setAn(String an) {
        this.an = an;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public void setAp(int ap) {
        this.ap = ap;
    }

    public void setBm(String bm) {
        this.bm = bm;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setTi(String ti) {
        this.ti = ti;
    }

    public void setUi(String ui) {
        this.ui = ui;
    }

    public void setAg(String ag) {
        this.ag = ag;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    public void setJi(String ji) {
        this.ji = ji;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public void setJps(String jps) {
        this.jps = jps;
    }

    public void setPd(int pd) {
        this.pd = pd;
    }
}
