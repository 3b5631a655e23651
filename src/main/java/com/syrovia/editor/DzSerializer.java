/*
 * Converts between XML and DzSerializeObject instances. Reading parses one element into a
 * DzTagObject tree, asks DzFactory for an instance by the element's tag name, and feeds the child
 * tags to it between beginInit(true) and endInit(true). Writing looks up the tag name from the
 * object's class creator and has the object emit its head, body and tail through an XmlSerializer.
 * File output is indented with CRLF line breaks and four spaces per level, while string output is
 * compact. The static tag helpers at the end follow the same indent convention, where a null
 * indent means no whitespace at all.
 */
package com.syrovia.editor;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.DzLogger;
import com.syrovia.common.DzString;
import com.syrovia.data.DzTagObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class DzSerializer {

    /**
     * Shares the factory's logger, so errors from missing class creators appear alongside factory
     * messages.
     */
    public static final DzLogger Log = DzFactory.Log;

    /**
     * Carries no members here; it is only passed through to DzFactory.createInstance when objects
     * are built from tags.
     */
    public static interface DzEnvironment {
    }

    /**
     * Pairs the tag name an object is written under with a factory method that builds an instance
     * for a given environment.
     */
    public static interface DzSerializeClass {
        public String getTagName();

        public Object createInstance(DzEnvironment env);
    }

    /**
     * Contract used by both directions. Reading calls beginInit(true), then serializeProperties
     * with the parsed child tags, then endInit(true). Writing calls needSerialize, fetches
     * getSerializeProperties once, and passes that same iterable to head, body and tail.
     */
    public static interface DzSerializeObject {
        public Iterable<DzProperty> getSerializeProperties();

        public boolean needSerialize();

        public void beginInit(boolean deserialize);

        public void serializeProperties(Iterable<DzTagObject> tags) throws XmlPullParserException;

        public void endInit(boolean deserialize);

        public void serializeHead(XmlSerializer xs, String name, Iterable<DzProperty> props) throws IOException;

        public void serializeBody(XmlSerializer xs, String indent, Iterable<DzProperty> props) throws IOException;

        public void serializeTail(XmlSerializer xs, String name, Iterable<DzProperty> props) throws IOException;
    }

    /**
     * Consumes the element at the parser's current position into a DzTagObject tree, then builds
     * the object from that tree.
     */
    public static DzSerializeObject serialize(XmlPullParser xpp, DzEnvironment env) throws XmlPullParserException,
            IOException {
        DzTagObject tag = DzTagObject.parseElement(xpp);
        return serialize(tag, env);
    }

    /**
     * Returns null for a null tag, and also when the factory result is not a DzSerializeObject,
     * which includes a null result.
     */
    public static DzSerializeObject serialize(DzTagObject tag, DzEnvironment env) throws XmlPullParserException {
        if (tag == null) return null;

        Object obj = DzFactory.createInstance(env, tag.name);
        if (!(obj instanceof DzSerializeObject)) return null;

        DzSerializeObject result = (DzSerializeObject) obj;
        // The init calls bracket property loading, so the object can defer work until all child
        // tags have been applied.
        result.beginInit(true);
        result.serializeProperties(tag.children);
        result.endInit(true);

        return result;
    }

    /**
     * An empty path gives null. A missing file is printed and also gives null, while parse and
     * other read errors propagate. The stream is closed in finally even when parsing throws.
     */
    public static DzSerializeObject serialize(String path, DzEnvironment env) throws XmlPullParserException,
            IOException {
        if (TextUtils.isEmpty(path)) return null;

        try {
            XmlPullParser xpp = Xml.newPullParser();
            FileInputStream fis = new FileInputStream(path);
            try {
                xpp.setInput(fis, "UTF-8");

                return serialize(xpp, env);
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Encodes the string as UTF-8 bytes and parses them with the same encoding, so the text must
     * hold one root element; an empty string gives null.
     */
    public static DzSerializeObject valueOf(String str, DzEnvironment env) throws XmlPullParserException, IOException {
        if (TextUtils.isEmpty(str)) return null;

        InputStream is = new ByteArrayInputStream(str.getBytes("UTF-8"));
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(is, "UTF-8");

        return serialize(xpp, env);
    }

    /**
     * Returns false only for a null object. It returns true without writing anything when
     * needSerialize is false. With indent "" the head and tail sit at column 0 with CRLF after
     * each, and the body is handed "    "; a null indent writes no whitespace and passes null on
     * to the body.
     */
    public static boolean serialize(DzSerializeObject soj, XmlSerializer serializer, String tagName, String indent)
            throws IOException {
        if (soj == null) return false;
        if (!soj.needSerialize()) return true;

        Iterable<DzProperty> props = soj.getSerializeProperties();

        if (indent != null) serializer.text(indent);
        soj.serializeHead(serializer, tagName, props);
        if (indent != null) serializer.text("\r\n");

        String subIndent;
        if (indent == null) {
            subIndent = null;
        } else {
            subIndent = indent + "    ";
        }

        soj.serializeBody(serializer, subIndent, props);

        if (indent != null) serializer.text(indent);
        soj.serializeTail(serializer, tagName, props);
        if (indent != null) serializer.text("\r\n");

        return true;
    }

    /**
     * The element name comes from the class creator registered for the object's runtime class;
     * without one, an error is logged and false is returned before anything is written.
     */
    public static boolean serialize(DzSerializeObject soj, XmlSerializer serializer, String indent) throws IOException {
        if (soj == null) return false;

        DzFactory.ClassCreator cc = DzFactory.getClassCreator(soj.getClass());
        if (cc == null) {
            Log.error("Serialize object without class creator info: " + soj.toString());
            return false;
        }
        return serialize(soj, serializer, cc.TagName, indent);
    }

    /**
     * Resolves the tag name the same way as the stream overload, then writes a whole file under
     * that name.
     */
    public static boolean serialize(DzSerializeObject soj, String path) throws IOException {
        if (soj == null) return false;

        DzFactory.ClassCreator cc = DzFactory.getClassCreator(soj.getClass());
        if (cc == null) {
            Log.error("Serialize object without class creator info: " + soj.toString());
            return false;
        }
        return serialize(soj, path, cc.TagName);
    }

    /**
     * Gives null both for a null object and for a class with no registered creator.
     */
    public static String toString(DzSerializeObject soj) throws IOException {
        if (soj == null) return null;

        DzFactory.ClassCreator cc = DzFactory.getClassCreator(soj.getClass());
        if (cc == null) {
            Log.error("Serialize object without class creator info: " + soj.toString());
            return null;
        }

        return toString(soj, cc.TagName);
    }

    /**
     * Writes an XML declaration with standalone="yes" and a CRLF, then the root with indent "" so
     * the file is pretty printed. On a false result endDocument is skipped but the stream is still
     * closed. A missing directory is printed and gives false.
     */
    public static boolean serialize(DzSerializeObject soj, String path, String tagName) throws IOException {
        if (TextUtils.isEmpty(path)) return false;

        try {
            XmlSerializer xs = Xml.newSerializer();
            FileOutputStream fos = new FileOutputStream(path);
            try {
                xs.setOutput(fos, "UTF-8");

                xs.startDocument("UTF-8", true);
                xs.text("\r\n");
                if (!serialize(soj, xs, tagName, "")) return false;
                xs.endDocument();

                return true;
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        }

        return false;
    }

    /**
     * Produces compact XML with a null indent and no CRLF after the declaration. endDocument is
     * needed before reading the buffer, because it closes open tags and flushes the serializer.
     */
    public static String toString(DzSerializeObject soj, String tagName) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        XmlSerializer xs = Xml.newSerializer();
        xs.setOutput(os, "UTF-8");
        xs.startDocument("UTF-8", true);

        String indent = null;

        if (!serialize(soj, xs, tagName, indent)) return null;

        xs.endDocument();

        return os.toString("UTF-8");
    }

    /**
     * Writes a start tag with no attributes.
     */
    public static void serializeStartTag(XmlSerializer serializer, String name, String indent) throws IOException {
        serializeStartTag(serializer, name, null, indent);
    }

    /**
     * Attributes are taken from the start of attList, and the loop stops at the first item that is
     * not an attribute DzTagObject. For example, [attr a, child b, attr c] writes only a. Each
     * attribute's text goes through DzString.noNull before it is written.
     */
    public static void serializeStartTag(XmlSerializer serializer, String name, Iterable<?> attList, String indent)
            throws IOException {
        if (indent != null) serializer.text(indent);
        serializer.startTag(null, name); // no namespace
        if (attList != null) {
            for (Object obj : attList) {
                if (!(obj instanceof DzTagObject)) break;

                DzTagObject att = (DzTagObject) obj;
                if (!att.isAttribute()) break;

                serializer.attribute(null, att.name, DzString.noNull(att.text)); // no namespace
            }
        }
        if (indent != null) serializer.text("\r\n");
    }

    /**
     * Writes a whole element on one line, such as indent + "<name>text</name>" + CRLF, with the
     * text passed through DzString.noNull.
     */
    public static void serializeText(XmlSerializer serializer, String name, String text, String indent)
            throws IOException {
        if (indent != null) serializer.text(indent);
        // Argument and state errors while writing the element are printed and swallowed, so the
        // trailing line break is still attempted; write errors are printed and rethrown.
        try {
            serializer.startTag(null, name);
            serializer.text(DzString.noNull(text));
            serializer.endTag(null, name);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (indent != null) serializer.text("\r\n");
    }

    /**
     * Writes the indent, end tag and CRLF for an element opened with serializeStartTag.
     */
    public static void serializeEndTag(XmlSerializer serializer, String name, String indent) throws IOException {
        // Unlike the start tag, argument errors here are swallowed, including those from the
        // indent text; write and state errors are printed and rethrown.
        try {
            if (indent != null) serializer.text(indent);
            serializer.endTag(null, name);
            if (indent != null) serializer.text("\r\n");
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

}
