/*
 * Image control read and written under the Logo tag that, when its content is set to a file name,
 * sizes itself from that bitmap if it has no parent; colour mode defaults to Original,
 * tileProperty to false, and data-column, content-type and degree properties are not saved.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.manager.LabelViewSettings;

import app.observe.ClassRegistry;
import app.observe.Property;
import app.observe.XmlTagSerializer;

public class LogoControl extends ImageControl {
    public static final Property colorModeProp = new Property(LogoControl.class, ImageControl.colorModeProperty.name, ImageControl.ColorMode.values(), ImageControl.ColorMode.Original, 4130);
    public static final Property flagProp = new Property(LogoControl.class, tileProperty, false);

    /**
     * <b>功能：</b>已注册的序列化类型信息<br>
     */
    protected static final ClassRegistry.ClassInfo classInfo = new ClassRegistry.ClassInfo(LogoControl.class, new XmlTagSerializer.TagCreator() {
        @Override
        public Object create(XmlTagSerializer.TypeContext context) {
            return new LogoControl((LabelViewSettings) context);
        }

        @Override
        public String getTagName() {
            return "Logo";
        }
    });

    public LogoControl(LabelViewSettings settings) {
        super(settings);
    }

    @Override
    public ClassRegistry.ClassInfo getTypeInfo() {
        return classInfo;
    }

    /**
     * <b>功能：</b>设置位图内容<br>
     * <p>
     * 如果没有父控件且位图文件可以读取，则按位图尺寸设置控件大小<br>
     * </p>
     *
     * @param content 位图内容
     * @return 如果设置成功，则返回true；否则返回false
     */
    @Override
    public boolean setContent(String content) {
        if (!super.setContent(content)) {
            return false;
        }

        // The content is appended straight to the document directory to form the path; a missing
        // or unreadable file still leaves the content set and returns true.
        String path = getDocument().getDirectory() + content;
        Bitmap bitmap = null;
        if (FileUtils.isExistingFile(path)) {
            bitmap = DzBitmap.loadFile(path);
        }
        if ((bitmap != null) && (getParent() == null)) {
            // Bitmap pixels are divided by 20: a 400 by 200 image gives a logical width of 20 and
            // a size of 10.
            setLogicalWidth(bitmap.getWidth() / 20f);
            setSize(bitmap.getHeight() / 20f);
        }
        return true;
    }

    @Override
    protected boolean isPersistable(Property key) {
        if ((key == contentTypeProperty) || (key == dataColumnProperty) || (key == dataColumnNameProperty) || (key == degreeOffsetProperty) || (key == degreeLengthProperty)) {
            return false;
        }
        return super.isPersistable(key);
    }

}
