/*
 * Turns XML files into registered objects and writes them back. Loading parses one element into a
 * DzTagObject, has ClassRegistry create an object for the tag name, and hands that object the
 * tag's children. Saving looks up the tag name registered for the object's class, and writeNode
 * then drives the object's own header, body and footer writers. A non-null prefix in the write
 * helpers indents the element and ends it with a line break, while null writes everything inline.
 */
package app.observe;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.DzLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzTagObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 *
 * XML标签对象序列化器
 */
public abstract class XmlTagSerializer {
    /**
     * 日志对象
     */
    public static final DzLogger logger = ClassRegistry.LOG;

    /**
     * 标签对象构建器
     */
    public interface TagCreator {
        /**
         * @return 返回XML标签的名称
         */
        String getTagName();

        /**
         * 创建标签对象
         */
        Object create(TypeContext context);
    }

    /**
     * 类型上下文对象
     */
    public interface TypeContext {

    }

    public static interface XmlObject {
        void setLoaded(boolean value);

        void setDirty(boolean value);

        Iterable getChildren();

        void setChildren(Iterable children);

        boolean isSerializable();

        void writeHeader(XmlSerializer serializer, String tagName, Iterable children) throws IOException;

        void writeBody(XmlSerializer serializer, String prefix, Iterable children) throws IOException;

        void writeFooter(XmlSerializer serializer, String tagName, Iterable children) throws IOException;
    }

    /**
     * Returns null for a null tag, or when the created object is not an XmlObject. Otherwise the
     * object is marked loaded, given the tag's children, and then marked dirty.
     */
    public static XmlObject fromTag(DzTagObject tag, TypeContext context) {
        if (tag == null) return null;
        Object object = ClassRegistry.createObject(context, tag.name);
        if (object instanceof XmlObject) {
            XmlObject xmlObj = (XmlObject)object;
            xmlObj.setLoaded(true);
            xmlObj.setChildren(tag.children);
            xmlObj.setDirty(true);
            return xmlObj;
        }

        return null;
    }

    /**
     * An empty or null path returns null without opening anything. A missing file is printed and
     * turned into null. Other I/O and parse errors propagate after finally closes the stream.
     */
    public static XmlObject loadFile(String filePath, TypeContext context) throws IOException, XmlPullParserException {
        if (TextUtils.isEmpty(filePath)) return null;

        FileInputStream fp = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The input stream is closed when loading ends.
            fp = new FileInputStream(filePath);

            // 设置解析器的输入
            parser.setInput(fp, "UTF-8");
            return readObject(parser, context);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fp != null) fp.close();
        }
        return null;
    }

    public static XmlObject readObject(XmlPullParser xmlParser, TypeContext context) throws IOException, XmlPullParserException {
        DzTagObject tag = DzTagObject.parseElement(xmlParser);
        return fromTag(tag, context);
    }

    /**
     * Returns false and logs an error when the class has no registry entry, because the root tag
     * name comes from that entry.
     */
    public static boolean saveFile(XmlObject xmlObj, String filePath) throws IOException {
        if (xmlObj == null) return false;
        Class<?> clazz = xmlObj.getClass();
        ClassRegistry.ClassInfo classInfo = ClassRegistry.getClassCreator(clazz);
        if (classInfo == null) {
            logger.error("Serialize object without class creator info: " + xmlObj.toString());
            return false;
        }

        return writeFile(xmlObj, filePath, classInfo.tagName);
    }

    public static boolean writeFile(XmlObject xmlObj, String filePath, String tagName) throws IOException {
        if (TextUtils.isEmpty(filePath)) return false;

        FileOutputStream fp = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            fp = new FileOutputStream(filePath);

            // 定义XmlSerializer对象，设置保存属性
            serializer.setOutput(fp, "UTF-8");
            // Writes the XML declaration with standalone set to true, then a line break so the
            // root starts on its own line.
            serializer.startDocument("UTF-8", true);
            serializer.text("\r\n");

            // The root gets an empty prefix, so it has no indentation, and its body is handed a
            // four-space prefix. If writeNode returns false, the document is not ended, but
            // finally still closes the stream.
            if (!writeNode(xmlObj, serializer, tagName, "")) return false;

            serializer.endDocument();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fp != null) fp.close();
        }
        return false;
    }

    /**
     * Performs the same registry lookup as saveFile, but writes into an existing serializer at the
     * given indent.
     */
    public static boolean writeObject(XmlObject xmlObj, XmlSerializer serializer, String prefix) throws IOException {
        if (xmlObj == null) return false;
        Class<?> clazz = xmlObj.getClass();
        ClassRegistry.ClassInfo classInfo = ClassRegistry.getClassCreator(clazz);
        if (classInfo == null) {
            logger.error("Serialize object without class creator info: " + xmlObj.toString());
            return false;
        }

        return writeNode(xmlObj, serializer, classInfo.tagName, prefix);
    }

    public static boolean writeNode(XmlObject xmlObj, XmlSerializer serializer, String tagName, String prefix) throws IOException {
        if (xmlObj == null) return false;
        // A non-serializable object is skipped but reported as success. Only a null object returns
        // false.
        if (!xmlObj.isSerializable()) return true;

        Iterable children = xmlObj.getChildren();

        // For example, a prefix of four spaces puts the header and the footer each on their own
        // four-space line, and hands the body eight spaces. A null prefix stays null at every
        // level below.
        if (null != prefix) serializer.text(prefix);
        xmlObj.writeHeader(serializer, tagName, children);
        if (null != prefix) serializer.text("\r\n");

        xmlObj.writeBody(serializer, (null != prefix) ? (prefix + "    ") : null, children);

        if (null != prefix) serializer.text(prefix);
        xmlObj.writeFooter(serializer, tagName, children);
        if (null != prefix) serializer.text("\r\n");
        return true;
    }

    public static void writeEndTag(XmlSerializer serializer, String tagName, String prefix) throws IOException {
        // 保存结束标签
        try {
            if (null != prefix) serializer.text(prefix);
            serializer.endTag(null, tagName);
            if (null != prefix) serializer.text("\r\n");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static void writeStartTag(XmlSerializer serializer, String tagName, Iterable children, String prefix) throws IOException {
        // 保存起始标签
        if (null != prefix) serializer.text(prefix);
        serializer.startTag(null, tagName);

        if (null != children) {
            for (Object child : children) {
                // Attributes come only from the leading children. The loop stops at the first
                // child that is not an attribute DzTagObject, so attribute tags placed after it
                // are not written. A null text becomes an empty value.
                if (!(child instanceof DzTagObject)) break;
                DzTagObject tag = (DzTagObject)child;
                if (!tag.isAttribute()) break;
                serializer.attribute(null, tag.name, StringUtils.nullToEmpty(tag.text));
            }
        }

        if (null != prefix) serializer.text("\r\n");
    }

    public static void writeTextTag(XmlSerializer serializer, String tagName, String text, String prefix) throws IOException {
        // 保存文字标签
        if (null != prefix) serializer.text(prefix);
        try {
            serializer.startTag(null, tagName);
            // If writing the text throws anything, empty text is written instead so the element
            // still closes. Argument and state errors are printed, after which the trailing line
            // break is still written. IO errors are rethrown.
            try {
                serializer.text(StringUtils.nullToEmpty(text));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                serializer.text("");
            }
            serializer.endTag(null, tagName);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (null != prefix) serializer.text("\r\n");

    }

}
