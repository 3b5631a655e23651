/*
 * Builds a tree from XML read through an Android pull parser and writes it back through an
 * XmlSerializer. parseStream and parseFile create the parser and hand it to parseElement, which
 * calls itself once per nested start tag. Each element's attributes become its first children,
 * typed Attribute. An element holding only text becomes a Property, and one with child elements
 * becomes a Container. Name lookups ignore case, and writeTo walks the same tree to serialize it,
 * with toString as an unindented wrapper.
 */
package com.syrovia.data;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * DzTagObject 对象，类似 XML 中的 Element
 */
public class DzTagObject {
    /**
     * Shared by every node through getChildrenOrEmpty, so callers must treat the returned list as
     * read-only.
     */
    protected static final DzArrayList<DzTagObject> emptyList = new DzArrayList<DzTagObject>();

    /**
     * Attribute marks a node made from an XML attribute, Property a leaf element with text, and
     * Container an element with at least one child element.
     */
    public static enum Type {
        Attribute, Property, Container
    }

    public final String name;
    public String text = null;
    public Type type = Type.Property;
    public DzArrayList<DzTagObject> children = null;

    public DzTagObject(String name) {
        this.name = name;
    }

    public DzTagObject(String name, String text, Type type) {
        this.name = name;
        this.text = text;
        this.type = type;
    }

    /**
     * Returns null for a null stream. Only FileNotFoundException is caught, so other I/O and parse
     * errors reach the caller.
     */
    public static DzTagObject parseStream(InputStream is) throws IOException, XmlPullParserException {
        if (is != null) {
            XmlPullParser parser;
            try {
                parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                return parseElement(parser);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static DzTagObject parseFile(String path) throws IOException, XmlPullParserException {
        if (!TextUtils.isEmpty(path)) {
            XmlPullParser parser;
            try {
                parser = Xml.newPullParser();
                parser.setInput(new FileInputStream(path), "UTF-8");
                return parseElement(parser);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Starts at the parser's current event and reads through the matching end tag. Returns null
     * when no start tag is left or an unexpected event type appears. For <a x="1"><b>t</b></a> the
     * result is a Container with children x (Attribute, "1") and b (Property, "t"), and its text
     * is null.
     */
    public static DzTagObject parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (!skipToEvent(parser, XmlPullParser.START_TAG)) return null;
        DzTagObject to = new DzTagObject(parser.getName());
        int count = parser.getAttributeCount();
        if (count > 0) {
            to.children = new DzArrayList<DzTagObject>();
            for (int i = 0; i < count; ++i) {
                String name = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                to.children.add(new DzTagObject(name, value, Type.Attribute));
            }
        }
        int et = parser.next();
        while (et == XmlPullParser.COMMENT) {
            et = parser.next();
        }
        if (et == XmlPullParser.END_TAG) {
            // An element that closes at once, such as <a/>, gets an empty string rather than null
            // as its text.
            to.text = "";
            return to;
        }
        if (et == XmlPullParser.TEXT) {
            to.text = parser.getText();
            et = parser.next();
            if (et == XmlPullParser.END_TAG) return to;
            // Text followed by more markup is mixed content, so the text is dropped. The loop
            // below starts from the event already read and collects the child elements.
            to.text = null;
        }
        while (et != XmlPullParser.END_DOCUMENT) {
            switch (et) {
                case XmlPullParser.START_TAG: {
                    // The parser is already on this START_TAG, so skipToEvent returns at once. The
                    // call comes back positioned on the child's END_TAG, which the next() below
                    // steps past.
                    DzTagObject spo = parseElement(parser);
                    if (spo == null) return null;
                    if (to.children == null) to.children = new DzArrayList<DzTagObject>();
                    to.children.add(spo);
                    to.type = Type.Container;
                    break;
                }
                case XmlPullParser.END_TAG:
                    return to;
                case XmlPullParser.TEXT:
                case XmlPullParser.COMMENT:
                    break;
                default:
                    return null;
            }
            et = parser.next();
        }
        return to;
    }

    /**
     * Advances until the event type equals startTag and returns true, or returns false on reaching
     * END_DOCUMENT first. An event that already matches is not skipped.
     */
    public static boolean skipToEvent(XmlPullParser xml, int startTag) throws IOException, XmlPullParserException {
        int et = xml.getEventType();
        while (et != startTag) {
            if (et != XmlPullParser.END_DOCUMENT) {
                et = xml.next();
                continue;
            }
            return false;
        }
        return true;
    }

    public boolean isAttribute() {
        return type == Type.Attribute;
    }

    /**
     * Returns the first child of any type whose name matches, so an attribute can be returned.
     */
    public DzTagObject getChild(String name) {
        if (children == null) return null;
        if (TextUtils.isEmpty(name)) return null;
        for (DzTagObject spo : children) {
            if (name.equalsIgnoreCase(spo.name)) return spo;
        }
        return null;
    }

    public DzArrayList<DzTagObject> getChildren(String name) {
        DzArrayList<DzTagObject> pos = new DzArrayList<DzTagObject>();
        if (children != null && !TextUtils.isEmpty(name)) {
            for (DzTagObject spo : children) {
                if (name.equalsIgnoreCase(spo.name)) pos.add(spo);
            }
        }
        return pos;
    }

    public DzArrayList<DzTagObject> getChildrenOrEmpty() {
        return children == null ? emptyList : children;
    }

    public String getValue(String name) {
        return getValue(name, true);
    }

    /**
     * When element is false, attributes are skipped, and containers never match. For <a
     * id="1"><id>2</id></a>, getValue("id") returns "1" because attributes come first, while
     * getValue("id", false) returns "2".
     */
    public String getValue(String name, boolean element) {
        if (children == null) return null;
        if (TextUtils.isEmpty(name)) return null;
        for (DzTagObject spo : children) {
            switch (spo.type) {
                case Attribute:
                    // 属性仅在 element 为 true 时参与匹配
                    if (!element) break;
                case Property:
                    if (name.equalsIgnoreCase(spo.name)) return spo.text;
                    break;
                case Container:
                    break;
            }
        }
        return null;
    }

    /**
     * Prefers a non-empty Content child or attribute, falling back to this node's own text.
     */
    public String getContent() {
        String content = getValue("Content");
        return TextUtils.isEmpty(content) ? text : content;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * before is the indentation for this tag: null writes no whitespace, and each level of
     * children is indented four more spaces. Attributes are written only while they lead the
     * children list, as parseElement places them. A non-Container writes only its text, with null
     * written as empty.
     */
    public boolean writeTo(XmlSerializer xml, String before) throws IOException {
        final String after = before == null ? null : before + "    ";
        if (before != null) xml.text(before);
        xml.startTag(null, name);
        if (children != null) {
            for (DzTagObject spo : children) {
                if (spo.isAttribute()) {
                    xml.attribute(null, spo.name, StringUtils.nullToEmpty(spo.text));
                } else break;
            }
        }
        if (type == Type.Container) {
            if (before != null) xml.text("\r\n");
            for (DzTagObject spo : children) {
                if (!spo.isAttribute()) {
                    if (spo.writeTo(xml, after)) continue;
                    return false;
                }
            }
            if (before != null) xml.text(before);
        } else {
            xml.text(StringUtils.nullToEmpty(text));
        }
        xml.endTag(null, name);
        if (before != null) xml.text("\r\n");
        return true;
    }

    @Override
    public String toString() {
        // Serializes without indentation and returns null on any IOException.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(baos, "UTF-8");
            xml.startDocument("UTF-8", true);
            if (writeTo(xml, null)) {
                xml.endDocument();
                return baos.toString("UTF-8");
            }
        } catch (IOException e) {
        }
        return null;
    }
}
