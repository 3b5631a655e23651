/*
 * Renders a subset of SVG into an ARGB_8888 Bitmap through an Android Canvas. parSVGFile parses
 * the XML with external entities turned off, lets createCanvas size the bitmap from the root
 * viewBox and set rate, gathers class rules from style elements into styleMap, then walks the tree
 * for the seven supported element types and dispatches each one to a draw method. Each draw method
 * reads its geometry with getFloatAttr or parseNumbers and scales it by rate, unless a matrix
 * transform has been pushed onto the canvas with rate folded in. doFill and doStroke then
 * configure the single shared Paint before drawing. Path data is interpreted by doPath, which
 * tracks the current point, the last control point and the subpath start across commands, and any
 * exception along the way makes parSVGFile return null.
 */
package com.syrovia.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SVG解析器, 可以将SVG文件解析成位图
 */
public class SVGParser {
    /**
     * Only the third and fourth numbers of this root attribute are read, as the drawing's width
     * and height in user units.
     */
    private static final String VIEWBOX = "viewBox";
    private static final String PATH = "path";
    /**
     * Attribute holding the path command string handed to doPath.
     */
    private static final String DATA = "d";

    /**
     * Attribute whose value is looked up as a key of styleMap, both for the default color in
     * parSVGFile and for fill-rule and clip-rule in drawPath.
     */
    private static final String CLASS = "class";
    /**
     * 以下要解析的元素存在形状属性
     */
    private static final String RECT = "rect";
    private static final String CIRCLE = "circle";
    private static final String LINE = "line";
    private static final String ELLIPSE = "ellipse";
    private static final String POLYGON = "polygon";
    private static final String POLYLINE = "polyline";

    /**
     * Pixels per viewBox unit, set by createCanvas. Draw methods multiply coordinates by it unless
     * a pushed matrix transform already carries it.
     */
    private float rate;         // 缩放比例
    private Bitmap bitmap;      // 将要返回的位图
    private Canvas canvas;      // 用于绘制的画布
    /**
     * One Paint serves every element, so any style setting that doFill or doStroke leaves
     * untouched carries over to later elements.
     */
    private Paint paint;        // 画笔

    /**
     * Records whether the last pushTransform saved the canvas, so the matching popTransform
     * restores only then. The two run in pairs around each element's drawing.
     */
    private static boolean pushed;
    /**
     * Document element of the file being rendered. createCanvas reads viewBox from it and returns
     * null while it is unset.
     */
    private Element root;
    /**
     * Maps a class name to its property map, built from style elements. It is never cleared, so on
     * a reused instance, classes from earlier files stay visible unless they are redefined.
     */
    private final Map<String, Map<String, String>> styleMap = new HashMap<>();

    /**
     * Reads presentation values for one element. An entry in the inline style attribute takes
     * precedence over a plain attribute of the same name.
     */
    private static class Properties {
        Element atts;
        StyleSet styles = null;

        private Properties(Element atts) {
            this.atts = atts;
            // getStringAttr returns null when there is no style attribute, which leaves styles
            // null so getAttr falls back to attributes alone.
            String style = getStringAttr("style", atts);
            if (style != null) {
                styles = new StyleSet(style);
            }
        }

        /**
         * Looks in the inline style first and falls back to the attribute. For example,
         * style="fill:#f00" together with fill="#00f" yields "#f00".
         */
        public String getAttr(String key) {
            String result = styles != null ? styles.getStyle(key) : null;
            if (result == null) {
                result = getStringAttr(key, atts);
            }
            return result;
        }

        public String getString(String key) {
            return getAttr(key);
        }

        /**
         * Returns the RGB value of a #rgb or #rrggbb color with no alpha bits, or null for
         * anything else, such as a named color or none.
         */
        public Integer getHex(String key) {
            Integer result = null;
            String s = getAttr(key);
            if (s != null && s.startsWith("#")) {
                try {
                    String hex = s.substring(1);
                    // Expands shorthand by doubling each digit: "abc" becomes "aabbcc", giving
                    // 0xAABBCC.
                    if (hex.length() == 3) {
                        hex = new String(new char[] {hex.charAt(0), hex.charAt(0), hex.charAt(1),
                                hex.charAt(1), hex.charAt(2), hex.charAt(2)});
                    }
                    // A bad digit, or eight digits such as "ffffffff" that overflow int, throws
                    // here; the exception is printed and result stays null.
                    result = Integer.parseInt(hex, 16);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Falls back to the default both when the value is missing and when it is not a plain
         * number.
         */
        public Float getFloat(String key, float defaultValue) {
            Float result = getFloat(key);
            return result == null ? defaultValue : result;
        }

        /**
         * Returns null both when the key is absent and when Float.parseFloat rejects the text, for
         * example "2px".
         */
        public Float getFloat(String key) {
            Float result = null;
            String s = getAttr(key);
            if (s != null) {
                try {
                    result = Float.parseFloat(s);
                } catch (NumberFormatException nfe) {
                    result = null;
                }
            }
            return result;
        }
    }

    /**
     * Splits an inline style such as "fill:#fff;stroke:#000" into name-value pairs.
     */
    private static class StyleSet {
        HashMap<String, String> styleMap = new HashMap<>();

        private StyleSet(String string) {
            String[] styles = string.split(";");
            for (String s : styles) {
                String[] style = s.split(":");
                // Pieces that do not split into exactly two parts on ':' are dropped. Neither side
                // is trimmed, so "fill: #fff" stores the value " #fff" with its leading space.
                if (style.length == 2) {
                    styleMap.put(style[0], style[1]);
                }
            }
        }

        public String getStyle(String name) {
            return styleMap.get(name);
        }
    }

    /**
     * Result of parseNumbers: the numbers read, and the index where scanning stopped. That index
     * is the position of the terminating command letter or ')', or else the input length.
     */
    private static class NumberParse {
        private final ArrayList<Float> numbers;
        private final int nextCmd;

        public NumberParse(ArrayList<Float> numbers, int nextCmd) {
            this.numbers = numbers;
            this.nextCmd = nextCmd;
        }

        public int getNextCmd() {
            return nextCmd;
        }

        @SuppressWarnings("unused")
        public float getNumber(int pos) {
            return numbers.get(pos);
        }
    }

    /**
     * Registers the tag names that traverseElements collects. Any other element, such as g or
     * text, is walked through for its children but never drawn itself.
     */
    public SVGParser() {
        sSupportedElements.add(PATH);
        sSupportedElements.add(RECT);
        sSupportedElements.add(CIRCLE);
        sSupportedElements.add(LINE);
        sSupportedElements.add(ELLIPSE);
        sSupportedElements.add(POLYGON);
        sSupportedElements.add(POLYLINE);
    }

    /**
     * Returns a bitmap fitted inside width by height with the viewBox aspect ratio kept, or at
     * natural size when either is non-positive. Returns null when the file is missing, the viewBox
     * is unusable, no supported element is found, or any step throws.
     */
    public Bitmap parSVGFile(String svgFilePath, float width, float height, int color) {
        if (!DzFile.exists(svgFilePath)) {
            return null;
        }

        File file = new File(svgFilePath);
        try {
            FileInputStream input = new FileInputStream(file);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Features have to be set on the factory before newDocumentBuilder, because the
            // builder takes its configuration from the factory when it is created.
            disableExternalEntities(factory);
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.parse(input);
            root = doc.getDocumentElement();
            // 创建画布
            canvas = createCanvas(width, height);
            // createCanvas also sets rate and bitmap. Every draw call below and the return value
            // rely on both, so it has to run before any drawing.
            if (canvas == null) {
                return null;
            }
            // 调整画笔
            paint = new Paint();
            paint.setColor(color);
            // Setting the alpha after the color forces the default color opaque; for example,
            // 0x80FF0000 becomes 0xFFFF0000.
            paint.setAlpha(255);
            // 首先解析样式
            NodeList nodeList = root.getElementsByTagName("style");
            // getElementsByTagName finds style elements at any depth. Their rules must be in
            // styleMap before the drawing loop looks up classes.
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); ++i) {
                    Element element = (Element) nodeList.item(i);
                    NodeList childNodes = element.getChildNodes();
                    if (childNodes != null && childNodes.getLength() > 0) {
                        // style结点下应为文本结点
                        for (int j = 0; j < childNodes.getLength(); ++j) {
                            // The CSS text of a text or CDATA child is its node value, and each
                            // child is scanned on its own.
                            String value = childNodes.item(j).getNodeValue();
                            parseSvgStyles(value, styleMap);
                        }
                    }
                }
            }
            // 遍历所有有用的复杂元素, 获取需要绘制的pathList
            List<Element> pathList = new ArrayList<Element>();
            // Elements are collected in document order, so later elements are painted over earlier
            // ones.
            traverseElements(root, pathList);
            // An empty list ends the call with null, even though the canvas was already created.
            if (pathList.size() == 0) {
                return null;
            }
            // 绘制所有的pathList
            int pathColor = 0;
            for (int i = 0; i < pathList.size(); ++i) {
                Element path = pathList.get(i);
                // 首先判断所在的类中是否存在fill stroke等属性
                String classVal = path.getAttribute(CLASS);
                // Each element starts from the caller's color, and a class entry can replace it.
                pathColor = color;
                // getAttribute returns an empty string for a missing class, and parseSvgStyles
                // never stores an empty key, so elements without a class keep the caller's color.
                if (styleMap.containsKey(classVal)) {
                    Map<String, String> map = styleMap.get(classVal);
                    if (map != null) {
                        // A class fill wins over a class stroke, and "none" maps to 0, which is
                        // fully transparent. A value Color.parseColor cannot read throws into the
                        // catch below and makes the whole result null.
                        if (map.containsKey("fill")) {
                            String s = map.get("fill");
                            if (!DzString.equalsIgnoreCase(s, "none")) {
                                pathColor = Color.parseColor(s);
                            } else {
                                pathColor = 0;
                            }
                        } else if (map.containsKey("stroke")) {
                            String s = map.get("stroke");
                            if (!DzString.equalsIgnoreCase(s, "none")) {
                                pathColor = Color.parseColor(s);
                            } else {
                                pathColor = 0;
                            }
                        }
                    }
                }
                // 依元素名称进行不同处理
                switch (path.getTagName()) {
                    case PATH:
                    default:
                        drawPath(path, pathColor);
                        break;
                    case RECT:
                        drawRect(path, pathColor);
                        break;
                    case CIRCLE:
                        drawCircle(path, pathColor);
                        break;
                    case LINE:
                        drawLine(path);
                        break;
                    case ELLIPSE:
                        drawEllipse(path, pathColor);
                        break;
                    case POLYGON:
                        drawPolygon(path, pathColor);
                        break;
                    case POLYLINE:
                        drawPolyline(path, pathColor);
                        break;
                }
            }

            return bitmap;
        } catch (Throwable tr) {
            tr.printStackTrace();
            return null;
        }
    }

    /**
     * 关闭外部实体的解析, 解析器不支持的特性直接忽略
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        // A parser that does not recognise one of these names throws on setFeature. The catch
        // skips that feature, and the remaining ones are still tried.
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (Throwable ignored) {
                // 当前解析器不支持该特性
            }
        }
    }

    /**
     * 解析类样式
     *
     * @param node   输入节点
     * @param output 输出样式集合
     */
    private void parseSvgStyles(String node, Map<String, Map<String, String>> output) {
        // Matches class selector rules: a dot, then the class name up to whitespace or '{', then
        // the body up to the first '}'. For ".a { fill:#f00; stroke:none }" the output gains a ->
        // {fill=#f00, stroke=none}.
        Pattern regex = Pattern.compile("\\.([^\\s{]+)\\s*\\{([^}]*)\\}");
        Matcher matcher = regex.matcher(node);
        while (matcher.find()) {
            String className = matcher.group(1);  // 类名
            String stylesStr = matcher.group(2);  // 样式字符串
            // A rule with an empty body adds nothing, so an earlier map for the same class
            // survives.
            if (DzString.isEmpty(stylesStr)) {
                continue;
            }
            // 解析样式属性并存储到映射中
            Map<String, String> stylesMap = new HashMap<String, String>();
            String[] styles = stylesStr.split(";");
            for (String styleProperty : styles) {
                styleProperty = styleProperty.trim();
                if (!styleProperty.isEmpty()) {
                    String[] keyValuePair = styleProperty.split(":");
                    // A property that splits into more or fewer than two parts on ':' is skipped;
                    // for example, "fill:" leaves only one part.
                    if (keyValuePair.length == 2) {
                        stylesMap.put(keyValuePair[0].trim(), keyValuePair[1].trim());
                    }
                }
            }
            // A later rule for the same class replaces the earlier map entirely rather than
            // merging with it.
            output.put(className, stylesMap);
        }
    }

    /**
     * 存放支持的元素类型, 各个元素会进行不同的处理, 目前支持的元素有这些
     */
    private final List<String> sSupportedElements = new ArrayList<String>();

    /**
     * 递归遍历所有元素，筛选出所需元素
     *
     * @param node         节点内容
     * @param targetEventList 存放提取的节点元素
     */
    private void traverseElements(Node node, List<Element> targetEventList) {
        // Depth-first pre-order walk: an element is added before its descendants. The children of
        // any node are still visited, whether or not the node itself is supported.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            String tagName = element.getTagName();
            // 检查元素是否为所需元素
            if (sSupportedElements.contains(tagName)) {
                // 将所需元素添加到 path 列表中
                targetEventList.add(element);
            }
        }
        // 递归遍历子节点
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            traverseElements(childNode, targetEventList);
        }
    }

    /**
     * 创建画布
     *
     * @param width  画布宽度
     * @param height 画布高度
     * @return null: 创建失败
     */
    private Canvas createCanvas(float width, float height) {
        // root has to be set first; parSVGFile assigns it just before calling here.
        if (root == null) {
            return null;
        }
        float realW = 0;
        float realH = 0;
        // 获取svg根节点当中的viewbox属性
        Attr attr = root.getAttributeNode(VIEWBOX);
        // A root without viewBox leaves attr null and throws here, and parSVGFile's catch turns
        // that into a null bitmap.
        String val = attr.getValue();
        // Values must be separated by single spaces: "0 0 24 24" gives realW 24 and realH 24. A
        // comma-separated viewBox leaves a single token and both sizes 0, and a doubled space
        // shifts the tokens so that a wrong or empty value is read.
        String[] array = val.split(" ");
        if (array.length > 2) {
            realW = Float.parseFloat(array[2]);
        }
        if (array.length > 3) {
            realH = Float.parseFloat(array[3]);
        }

        // Both sizes must be positive; otherwise there is no scale to compute and the render
        // returns null.
        if (realW <= 0 || realH <= 0) {
            return null;
        }

        // A non-positive requested size means natural size: rate is 1 and the bitmap is viewBox
        // width by height.
        if (width <= 0 || height <= 0) {
            rate = 1f;
            width = realW;
            height = realH;
            // 设置图形布局区域
            rect.set(0, 0, width, height);
        } else {
            // 调整rate
            if (realW / realH > width / height) {
                rate = width / realW;
                height = rate * realH;
            } else {
                rate = height / realH;
                width = rate * realW;
            }
        }
        // 创建位图
        bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        return new Canvas(bitmap);
    }

    /**
     * 绘制圆形
     *
     * @param elem  输入节点内容
     * @param color 默认元素颜色
     */
    private void drawCircle(Element elem, int color) {
        if (elem == null) {
            return;
        }
        // With a matrix transform, the pushed canvas matrix already includes rate, so coordinates
        // stay in viewBox units (r = 1); otherwise they are scaled here.
        float r = rate;
        if (rectHasMatrix(elem)) {
            pushTransform(elem);
            r = 1f;
        }
        // cx and cy default to 0. r is required here: a missing r unboxes null and aborts the whole render.
        float cx = getFloatAttr("cx", elem, 0f) * r;
        float cy = getFloatAttr("cy", elem, 0f) * r;
        float radius = getFloatAttr("r", elem) * r;

        Properties props = new Properties(elem);
        // Limits are widened by the corners of the bounding square: centre (10,10) with radius 4
        // adds (6,6) and (14,14).
        if (doFill(props, null, color)) {
            doLimits(cx - radius, cy - radius);
            doLimits(cx + radius, cy + radius);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // The stroke check runs after the fill draw because it switches the shared paint to
        // STROKE. Drawing the same circle again then outlines it on top of the fill.
        if (doStroke(props)) {
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // rectHasMatrix is checked again to pair with the earlier push, so any canvas state saved
        // for this element is restored before the next one.
        if (rectHasMatrix(elem)) {
            popTransform();
        }
    }

    /**
     * 绘制矩形
     *
     * @param elem 要绘制的矩形元素
     */
    private void drawRect(Element elem, int color) {
        if (elem == null) {
            return;
        }
        float r = rate;
        if (rectHasMatrix(elem)) {
            pushTransform(elem);
            r = 1f;
        }
        // Missing x, y, width or height count as 0, and a zero width or height encloses no area to
        // fill.
        Float x = getFloatAttr("x", elem);
        if (x != null) {
            x *= r;
        } else {
            x = 0f;
        }
        Float y = getFloatAttr("y", elem);
        if (y != null) {
            y *= r;
        } else {
            y = 0f;
        }
        Float width = getFloatAttr("width", elem);
        if (width != null) {
            width *= r;
        } else {
            width = 0f;
        }
        Float height = getFloatAttr("height", elem);
        if (height != null) {
            height *= r;
        } else {
            height = 0f;
        }

        Properties props = new Properties(elem);

        // doLimits receives the corner plus the size: x 2, y 3, width 10, height 5 adds (2,3) and
        // (12,8).
        if (doFill(props, null, color)) {
            doLimits(x, y, width, height);
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        if (doStroke(props)) {
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        if (rectHasMatrix(elem)) {
            popTransform();
        }
    }

    /**
     * 绘制直线
     *
     * @param elem 要绘制的直线元素
     */
    private void drawLine(Element elem) {
        // Lines only draw with a stroke. A line whose stroke is missing or not a hex color paints
        // nothing, whatever the default color.
        if (elem == null) {
            return;
        }

        // 如果存在过渡矩阵, 则进行具体的处理
        float r = rate;
        if (rectHasMatrix(elem)) {
            pushTransform(elem);
            r = 1f;
        }

        // Each missing endpoint coordinate counts as 0.
        Float x1 = getFloatAttr("x1", elem);
        if (x1 != null) {
            x1 *= r;
        } else {
            x1 = 0f;
        }
        Float x2 = getFloatAttr("x2", elem);
        if (x2 != null) {
            x2 *= r;
        } else {
            x2 = 0f;
        }
        Float y1 = getFloatAttr("y1", elem);
        if (y1 != null) {
            y1 *= r;
        } else {
            y1 = 0f;
        }
        Float y2 = getFloatAttr("y2", elem);
        if (y2 != null) {
            y2 *= r;
        } else {
            y2 = 0f;
        }
        // 获取线条对应的样式
        Properties props = new Properties(elem);
        // Only the two endpoints widen the limits, and the stroke width is not included.
        if (doStroke(props)) {
            doLimits(x1, y1);
            doLimits(x2, y2);
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
        if (rectHasMatrix(elem)) {
            popTransform();
        }
    }

    /**
     * 绘制椭圆
     *
     * @param elem 要绘制的椭圆元素
     */
    private void drawEllipse(Element elem, int color) {
        if (elem == null) {
            return;
        }

        // 如果存在过渡矩阵, 则进行具体的处理
        float r = rate;
        if (rectHasMatrix(elem)) {
            pushTransform(elem);
            r = 1f;
        }

        Float cx = getFloatAttr("cx", elem);
        if (cx != null) {
            cx *= r;
        } else {
            cx = 0f;
        }
        Float cy = getFloatAttr("cy", elem);
        if (cy != null) {
            cy *= r;
        } else {
            cy = 0f;
        }
        // A missing rx or ry is 0, which collapses the oval to a line or a point.
        Float rx = getFloatAttr("rx", elem);
        if (rx != null) {
            rx *= r;
        } else {
            rx = 0f;
        }
        Float ry = getFloatAttr("ry", elem);
        if (ry != null) {
            ry *= r;
        } else {
            ry = 0f;
        }

        Properties props = new Properties(elem);

        float left = cx - rx;
        float right = cx + rx;
        float top = cy - ry;
        float bottom = cy + ry;
        // rect is the shared scratch rectangle, so setting it here overwrites any layout area
        // createCanvas stored in it.
        rect.set(left, top, right, bottom);

        if (doFill(props, null, color)) {
            doLimits(left, top);
            doLimits(right, bottom);
            canvas.drawOval(rect, paint);
        }

        if (doStroke(props)) {
            canvas.drawOval(rect, paint);
        }

        if (rectHasMatrix(elem)) {
            popTransform();
        }
    }

    /**
     * 绘制多边形
     *
     * @param elem  要绘制的多边形元素
     * @param color 默认元素颜色
     */
    private void drawPolygon(Element elem, int color) {
        if (elem == null) {
            return;
        }

        // A missing points attribute returns before any transform is pushed, so there is nothing
        // to pop.
        NumberParse numbers = getNumberParseAttr("points", elem);
        if (numbers == null) {
            return;
        }

        Path polygonPath = new Path();

        ArrayList<Float> points = numbers.numbers;
        if (points == null || points.size() == 0) {
            return;
        }

        // 如果存在过渡矩阵, 则进行具体的处理
        if (rectHasMatrix(elem)) {
            pushTransform(elem);
        }

        Properties props = new Properties(elem);

        // Points are read as x,y pairs: "0,0 10,0 10,10" gives a move to (0,0) and lines to (10,0)
        // and (10,10). An odd count throws at the last pair, which ends the render with null
        // through parSVGFile's catch.
        polygonPath.moveTo(points.get(0), points.get(1));
        for (int i = 2; i < points.size(); i += 2) {
            polygonPath.lineTo(points.get(i), points.get(i + 1));
        }
        // Closing adds the edge back to the first point; that is the only difference from
        // drawPolyline.
        polygonPath.close();

        Matrix matrix = new Matrix();
        // Points are scaled after the path is built, by rate, or by 1 when the pushed matrix
        // carries it.
        float r = rectHasMatrix(elem) ? 1f : rate;
        matrix.postScale(r, r);
        polygonPath.transform(matrix);
        if (doFill(props, null, color)) {
            doLimits(polygonPath);
            canvas.drawPath(polygonPath, paint);
        }
        if (doStroke(props)) {
            canvas.drawPath(polygonPath, paint);
        }
        if (rectHasMatrix(elem)) {
            popTransform();
        }
    }

    /**
     * 绘制折线
     *
     * @param elem  要绘制的折线元素
     * @param color 默认元素颜色
     */
    private void drawPolyline(Element elem, int color) {
        if (elem == null) {
            return;
        }

        NumberParse numbers = getNumberParseAttr("points", elem);
        if (numbers == null) {
            return;
        }

        Path polylinePath = new Path();

        ArrayList<Float> points = numbers.numbers;
        if (points == null || points.size() == 0) {
            return;
        }

        // 如果存在过渡矩阵, 则进行具体的处理
        if (rectHasMatrix(elem)) {
            pushTransform(elem);
        }

        Properties props = new Properties(elem);

        // Unlike drawPolygon, the path is left open, but a canvas fill still covers the area it
        // encloses, because filling closes each contour implicitly.
        polylinePath.moveTo(points.get(0), points.get(1));
        for (int i = 2; i < points.size(); i += 2) {
            polylinePath.lineTo(points.get(i), points.get(i + 1));
        }

        Matrix matrix = new Matrix();
        float r = rectHasMatrix(elem) ? 1f : rate;
        matrix.postScale(r, r);
        polylinePath.transform(matrix);
        if (doFill(props, null, color)) {
            doLimits(polylinePath);
            canvas.drawPath(polylinePath, paint);
        }
        if (doStroke(props)) {
            canvas.drawPath(polylinePath, paint);
        }
        if (rectHasMatrix(elem)) {
            popTransform();
        }
    }

    /**
     * 绘制路径
     *
     * @param p     要绘制的路径元素
     * @param color 默认元素颜色
     */
    private void drawPath(Element p, int color) {
        if (p == null) {
            return;
        }
        // A missing d attribute gives an empty string and so an empty path.
        Path path = doPath(p.getAttribute(DATA));

        String fillRule = p.getAttribute("fill-rule");
        String clipRule = p.getAttribute("clip-rule");
        // 元素自身的fill-rule或clip-rule为evenodd时直接使用EVEN_ODD, 否则再取类样式的.
        // 如果只有nonzero, 可以直接用Path.FillType.WINDING(默认值), 不需要设置
        if (DzString.equalsIgnoreCase("evenodd", fillRule) || DzString.equalsIgnoreCase("evenodd", clipRule)) {
            path.setFillType(Path.FillType.EVEN_ODD);
        } else {
            // fill-rule或clip-rule可能定义在导入的内部样式当中, 会优先class样式去取.
            String classVal = p.getAttribute(CLASS);
            if (styleMap.containsKey(classVal)) {
                Map<String, String> map = styleMap.get(classVal);
                if (map != null) {
                    // Where the class defines fill-rule or clip-rule, that value replaces the
                    // element's own. For example, an element fill-rule of nonzero with a class
                    // fill-rule of evenodd gives EVEN_ODD.
                    String rv = map.containsKey("fill-rule") ? map.get("fill-rule") : fillRule;
                    String cv = map.containsKey("clip-rule") ? map.get("clip-rule") : clipRule;
                    if (DzString.equalsIgnoreCase("evenodd", rv) || DzString.equalsIgnoreCase("evenodd", cv)) {
                        path.setFillType(Path.FillType.EVEN_ODD);
                    }
                }
            }
        }
        // Path data is in viewBox units; this scales it to bitmap pixels unless a pushed matrix
        // already does.
        Matrix matrix = new Matrix();
        float r = rectHasMatrix(p) ? 1f : rate;
        matrix.postScale(r, r);
        path.transform(matrix);

        // 如果存在过渡矩阵, 则进行具体的处理
        if (rectHasMatrix(p)) {
            // The push comes after the path is built and scaled, since the canvas matrix only
            // affects drawing and does not change the Path object.
            pushTransform(p);
        }
        // 处理属性,  根据定义对颜色进行渲染
        Properties props = new Properties(p);
        if (doFill(props, null, color)) {
            doLimits(path);
            canvas.drawPath(path, paint);
        }
        if (doStroke(props)) {
            canvas.drawPath(path, paint);
        }

        if (rectHasMatrix(p)) {
            popTransform();
        }
    }

    /** @noinspection SpellCheckingInspection*/
    private static Path doPath(String input) {
        // Interprets path commands in one pass. lastX/lastY hold the current point, lastX1/lastY1
        // the last control point that S/s or T/t reflect, and subPathStartX/Y the point z/Z
        // returns to.
        int n = input.length();
        SVGParserHelper helper = new SVGParserHelper(input, 0);
        helper.skipWhitespace();
        Path p = new Path();
        float lastX = 0;
        float lastY = 0;
        float lastX1 = 0;
        float lastY1 = 0;
        float subPathStartX = 0;
        float subPathStartY = 0;
        char lastCmd = 0;
        // helper.pos advances as commands and numbers are consumed, and the loop ends once it
        // passes the last character.
        while (helper.pos < n) {
            char cmd = input.charAt(helper.pos);
            // 数字紧跟在z/Z以外的命令之后时沿用上一条命令(m/M之后按l/L处理), 否则当前字符本身即为命令
            boolean repeat = false;
            switch (cmd) {
                case '-':
                case '+':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // After z/Z or an unknown character, a leading digit or sign is read as an
                    // unknown one-character command. It is consumed and only resets the smooth
                    // control point.
                    repeat = lastCmd == 'm' || lastCmd == 'M' || lastCmd == 'c' || lastCmd == 'C' ||
                            lastCmd == 'l' || lastCmd == 'L' || lastCmd == 'q' || lastCmd == 'Q' ||
                            lastCmd == 't' || lastCmd == 'T' || lastCmd == 's' || lastCmd == 'S' ||
                            lastCmd == 'h' || lastCmd == 'H' || lastCmd == 'v' || lastCmd == 'V' ||
                            lastCmd == 'a' || lastCmd == 'A';
                    break;
            }
            // A repeated command reuses the previous letter without consuming a character. "M10 10
            // 20 20" therefore runs as M10 10 then L20 20, and "l5 5 5 5" as two l segments.
            if (repeat) {
                if (lastCmd == 'm' || lastCmd == 'M') {
                    cmd = (lastCmd == 'm') ? 'l' : 'L';
                } else {
                    cmd = lastCmd;
                }
            } else {
                // A letter is consumed and becomes lastCmd, which later implicit repeats refer to.
                helper.advance();
                lastCmd = cmd;
            }
            float x0;
            float y0;
            float x1;
            float y1;
            float x2;
            float y2;
            // 为true时, 下一次平滑曲线的控制点取当前点
            boolean resetControl = false;
            switch (cmd) {
                case 'z':
                case 'Z':
                    p.close();
                    // Path is closed here, but we need to move back to where we started
                    p.moveTo(subPathStartX, subPathStartY);
                    // z/Z also puts both the current point and the control point at the subpath
                    // start, so the next relative command measures from there.
                    lastX1 = subPathStartX;
                    lastX = lastX1;
                    lastY = subPathStartY;
                    lastY1 = lastY;
                    break;
                case 'm':
                case 'M':
                case 'l':
                case 'L':
                    x0 = helper.nextFloat();
                    y0 = helper.nextFloat();
                    if (cmd == 'm') {
                        // Relative m moves from the current point: with current point (5,5), m 10
                        // 0 starts the subpath at (15,5).
                        subPathStartX = lastX + x0;
                        subPathStartY = lastY + y0;
                        p.rMoveTo(x0, y0);
                        lastX += x0;
                        lastY += y0;
                    } else if (cmd == 'M') {
                        subPathStartX = x0;
                        subPathStartY = y0;
                        p.moveTo(x0, y0);
                        lastX = x0;
                        lastY = y0;
                    } else if (cmd == 'l') {
                        p.rLineTo(x0, y0);
                        lastX += x0;
                        lastY += y0;
                    } else if (cmd == 'L') {
                        p.lineTo(x0, y0);
                        lastX = x0;
                        lastY = y0;
                    }
                    resetControl = true;
                    break;
                case 'h':
                case 'H':
                    x0 = helper.nextFloat();
                    if (cmd == 'h') {
                        p.rLineTo(x0, 0);
                        lastX += x0;
                    } else {
                        // H keeps the current y and V keeps the current x, so both depend on
                        // lastX/lastY being right after every earlier command.
                        p.lineTo(x0, lastY);
                        lastX = x0;
                    }
                    resetControl = true;
                    break;
                case 'v':
                case 'V':
                    y0 = helper.nextFloat();
                    if (cmd == 'v') {
                        p.rLineTo(0, y0);
                        lastY += y0;
                    } else {
                        p.lineTo(lastX, y0);
                        lastY = y0;
                    }
                    resetControl = true;
                    break;
                case 'c':
                case 'C':
                    x0 = helper.nextFloat();
                    y0 = helper.nextFloat();
                    x1 = helper.nextFloat();
                    y1 = helper.nextFloat();
                    x2 = helper.nextFloat();
                    y2 = helper.nextFloat();
                    // For c, every control point and the end point are offset by the current point
                    // before it changes. With current point (10,10), c 1 1 2 2 3 3 gives controls
                    // (11,11) and (12,12) and end (13,13).
                    if (cmd == 'c') {
                        x0 += lastX;
                        x1 += lastX;
                        x2 += lastX;
                        y0 += lastY;
                        y1 += lastY;
                        y2 += lastY;
                    }
                    p.cubicTo(x0, y0, x1, y1, x2, y2);
                    lastX = x2;
                    lastY = y2;
                    // x1,y1 here is the second control point, which is the one a following S/s
                    // reflects.
                    lastX1 = x1;
                    lastY1 = y1;
                    break;
                case 's':
                case 'S':
                    x1 = helper.nextFloat();
                    y1 = helper.nextFloat();
                    x2 = helper.nextFloat();
                    y2 = helper.nextFloat();
                    if (cmd == 's') {
                        x1 += lastX;
                        x2 += lastX;
                        y1 += lastY;
                        y2 += lastY;
                    }
                    // Reflects through the current point: previous control (5,5) and current point
                    // (10,10) give a first control of (15,15). After a line the stored control
                    // equals the current point, so the reflection is the current point itself.
                    x0 = 2 * lastX - lastX1;
                    y0 = 2 * lastY - lastY1;
                    p.cubicTo(x0, y0, x1, y1, x2, y2);
                    lastX1 = x1;
                    lastY1 = y1;
                    lastX = x2;
                    lastY = y2;
                    break;
                case 'q':
                case 'Q':
                    x0 = helper.nextFloat();
                    y0 = helper.nextFloat();
                    x1 = helper.nextFloat();
                    y1 = helper.nextFloat();
                    if (cmd == 'q') {
                        x0 += lastX;
                        x1 += lastX;
                        y0 += lastY;
                        y1 += lastY;
                    }
                    p.quadTo(x0, y0, x1, y1);
                    lastX = x1;
                    lastY = y1;
                    // Keeps the control point so that a following T/t can mirror it.
                    lastX1 = x0;
                    lastY1 = y0;
                    break;
                case 't':
                case 'T':
                    x1 = helper.nextFloat();
                    y1 = helper.nextFloat();
                    if (cmd == 't') {
                        x1 += lastX;
                        y1 += lastY;
                    }
                    // The control point of T/t mirrors the previous control point through the
                    // current point, as for S/s.
                    x0 = 2 * lastX - lastX1;
                    y0 = 2 * lastY - lastY1;
                    p.quadTo(x0, y0, x1, y1);
                    lastX1 = x0;
                    lastY1 = y0;
                    lastX = x1;
                    lastY = y1;
                    break;
                case 'a':
                case 'A':
                    float rx = helper.nextFloat();
                    float ry = helper.nextFloat();
                    float theta = helper.nextFloat();
                    // The flag arguments are truncated to int. Afterwards the arc's end point
                    // becomes the current point, and the control point is reset.
                    int largeArc = (int) helper.nextFloat();
                    int sweep = (int) helper.nextFloat();
                    x2 = helper.nextFloat();
                    y2 = helper.nextFloat();
                    drawArc(p, lastX, lastY, x2, y2, rx, ry, theta, largeArc, sweep);
                    lastX = x2;
                    lastY = y2;
                    resetControl = true;
                    break;
                default:
                    // An unknown character is consumed as a command with no arguments; it resets
                    // the control point and does nothing else.
                    resetControl = true;
            }
            if (resetControl) {
                lastX1 = lastX;
                lastY1 = lastY;
            }
            helper.skipWhitespace();
        }
        return p;
    }

    private static void drawArc(Path p, float lastX, float lastY, float x, float y,
                                float rx, float ry, float theta, int largeArc, int sweep) {
        // 圆弧暂不绘制
    }

    /**
     * Returns null when elem has no attribute of that name; otherwise returns the numbers of its
     * value as parsed by parseNumbers.
     */
    private static NumberParse getNumberParseAttr(String name, Element elem) {
        if (DzString.isEmpty(name)) {
            return null;
        }
        NamedNodeMap attributes = elem.getAttributes();
        for (int i = 0; i < attributes.getLength(); ++i) {
            Node item = attributes.item(i);
            if (item != null && name.equals(item.getNodeName())) {
                return parseNumbers(item.getNodeValue());
            }
        }
        return null;
    }

    /**
     * Unlike Element.getAttribute, which gives an empty string for a missing attribute, this
     * returns null. Properties and getFloatAttr rely on that to tell a missing value from an empty
     * one.
     */
    private static String getStringAttr(String name, Element elem) {
        if (DzString.isEmpty(name)) {
            return null;
        }
        NamedNodeMap attributes = elem.getAttributes();
        for (int i = 0; i < attributes.getLength(); ++i) {
            Node item = attributes.item(i);
            if (item != null && name.equals(item.getNodeName())) {
                return item.getNodeValue();
            }
        }
        return null;
    }

    /**
     * Each call must be matched by popTransform after drawing: canvas.save here is undone by
     * restore there, and pushed records whether a save happened.
     */
    private void pushTransform(Element element) {
        String transform = getStringAttr("transform", element);
        pushed = transform != null;
        if (!pushed) {
            return;
        }
        Matrix matrix = parseTransform(transform);
        canvas.save();
        canvas.concat(matrix);
    }

    /**
     * Only a transform starting with "matrix" counts. translate, scale and the other forms make
     * this false, so those elements are not pushed and are drawn without their transform.
     */
    private static boolean rectHasMatrix(Element elem) {
        String transform = getStringAttr("transform", elem);
        if (DzString.isEmpty(transform)) {
            return false;
        }
        return DzString.startsWith(transform, "matrix");
    }

    private Matrix parseTransform(String input) {
        if (input.startsWith("matrix(")) {
            // substring(7, length - 1) strips "matrix(" and the closing ')'. For "matrix(1 0 0 1
            // 10 20)", parseNumbers yields [1, 0, 0, 1, 10, 20].
            NumberParse np = parseNumbers(input.substring(7, input.length() - 1));
            // Any count other than six falls through to the null return at the end.
            if (np.numbers.size() == 6) {
                Matrix matrix = new Matrix();
                // SVG lists a b c d e f column by column, while setValues wants rows, so the array
                // is a c e / b d f / 0 0 1. Multiplying the top two rows by rate equals scaling
                // the mapped result by rate, which is why draw methods pass viewBox units when
                // this matrix is pushed. With rate 2 the example maps (0,0) to (20,40).
                matrix.setValues(new float[] {
                        np.numbers.get(0) * rate, np.numbers.get(2) * rate, np.numbers.get(4) * rate,
                        np.numbers.get(1) * rate, np.numbers.get(3) * rate, np.numbers.get(5) * rate,
                        0, 0, 1
                });
                return matrix;
            }
        } else if (input.startsWith("translate(")) {
            // Here the closing ')' stays in the text and ends parseNumbers: "translate(10)" gives
            // tx 10 and ty 0.
            NumberParse np = parseNumbers(input.substring(10));
            if (np.numbers.size() > 0) {
                float tx = np.numbers.get(0);
                float ty = np.numbers.size() > 1 ? np.numbers.get(1) : 0f;
                Matrix matrix = new Matrix();
                matrix.postTranslate(tx, ty);
                return matrix;
            }
        } else if (input.startsWith("scale(")) {
            NumberParse np = parseNumbers(input.substring(6));
            if (np.numbers.size() > 0) {
                float sx = np.numbers.get(0);
                float sy = (np.numbers.size() > 1) ? np.numbers.get(1) : 0f;
                Matrix matrix = new Matrix();
                matrix.postScale(sx, sy);
                return matrix;
            }
        } else if (input.startsWith("skewX(")) {
            NumberParse np = parseNumbers(input.substring(6));
            if (np.numbers.size() > 0) {
                float angle = np.numbers.get(0);
                Matrix matrix = new Matrix();
                matrix.postSkew((float) Math.tan(angle), 0);
                return matrix;
            }
        } else if (input.startsWith("skewY(")) {
            NumberParse np = parseNumbers(input.substring(6));
            if (np.numbers.size() > 0) {
                float angle = np.numbers.get(0);
                Matrix matrix = new Matrix();
                matrix.postSkew(0, (float) Math.tan(angle));
                return matrix;
            }
        } else if (input.startsWith("rotate(")) {
            NumberParse np = parseNumbers(input.substring(7));
            if (np.numbers.size() > 0) {
                float angle = np.numbers.get(0);
                float cx = 0f;
                float cy = 0f;
                if (np.numbers.size() > 2) {
                    cx = np.numbers.get(1);
                    cy = np.numbers.get(2);
                }
                Matrix matrix = new Matrix();
                matrix.postTranslate(cx, cy);
                matrix.postRotate(angle);
                matrix.postTranslate(-cx, -cy);
                return matrix;
            }
        }
        // Unrecognised prefixes and argument lists of the wrong size return null.
        return null;
    }

    private void popTransform() {
        if (pushed) {
            canvas.restore();
        }
    }

    /**
     * Splits a list of numbers on spaces, commas, tabs and newlines, and before a minus sign. It
     * stops at the first command letter or ')'.
     */
    private static NumberParse parseNumbers(String input) {
        // Scanning from index 1 keeps a sign at index 0 attached to the first number: "-5 3" gives
        // [-5, 3].
        int pos = 1;
        int n = input.length();
        int lastPos = 0;
        boolean skipChar = false;
        ArrayList<Float> numbers = new ArrayList<>();
        for (int i = pos; i < n; ++i) {
            if (skipChar) {
                skipChar = false;
                continue;
            }
            char c = input.charAt(i);
            switch (c) {
                case '-':
                case ',':
                case ' ':
                case '\n':
                case '\t':
                    String str = input.substring(lastPos, i);
                    if (str.trim().length() > 0) {
                        try {
                            Float val = Float.parseFloat(str);
                            numbers.add(val);
                            // A minus both ends the previous number and starts the next one, so
                            // lastPos stays on it: "3-4" gives [3, -4].
                            if (c == '-') {
                                lastPos = i;
                            } else {
                                // The character after a separator is never inspected, since it
                                // begins the next token, whose start lastPos already marks. "10,20
                                // 30,40" thus yields [10, 20, 30, 40].
                                skipChar = true;
                                lastPos = i + 1;
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        // An empty token, as between two adjacent separators, just moves lastPos
                        // past the separator.
                        lastPos++;
                    }
                    break;
                case 'z':
                case 'Z':
                case 'a':
                case 'A':
                case 'c':
                case 'C':
                case 's':
                case 'S':
                case 'q':
                case 'Q':
                case 'l':
                case 'L':
                case 'h':
                case 'H':
                case 'v':
                case 'V':
                case 't':
                case 'T':
                case 'M':
                case 'm':
                case ')':
                    // This is the 'next command' case.
                    String s = input.substring(lastPos, i);
                    if (s.trim().length() > 0) {
                        // Unlike the separator case, a parse failure here is not caught and
                        // propagates to the caller.
                        Float val = Float.parseFloat(s);
                        numbers.add(val);
                    }
                    return new NumberParse(numbers, i);
                default:
                    break;
            }
        }
        // Whatever follows the last separator is the final number. In both paths the returned
        // position then equals the input length.
        String last = input.substring(lastPos);
        if (last.length() > 0) {
            try {
                Float val = Float.parseFloat(last);
                numbers.add(val);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Just keep moving, this will conclude the parse.
            lastPos = input.length();
        }
        return new NumberParse(numbers, lastPos);
    }

    /**
     * Sets up paint for filling from the element's own fill and returns whether to fill. The class
     * fill from parSVGFile arrives only through the color argument.
     */
    private boolean doFill(Properties props, HashMap<String, Shader> gradients, int color) {
        // display none suppresses both fill and stroke, since doStroke checks the same property.
        if ("none".equals(props.getString("display"))) {
            return false;
        }
        String fillString = props.getString("fill");
        if (gradients == null || fillString == null || !fillString.startsWith("url(#")) {
            paint.setShader(null);
            // A hex fill is made opaque: "#336699" gives 0xFF336699.
            Integer c = props.getHex("fill");
            if (c != null) {
                c = 0xFF000000 | c;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(c);
                return true;
            } else if (props.getString("fill") == null && props.getString("stroke") == null) {
                // 既没有fill属性, 也没有stroke属性, 那就补一个
                paint.setStyle(Paint.Style.FILL);
                // An element with neither fill nor stroke is filled with the default color. That
                // color may come from the class, for example transparent 0 for a class fill of
                // none.
                paint.setColor(color);
                return true;
            } else {
                // Found fill in CSS, but it's not a valid color. So it's probably
                // 'none'. At any rate, we're done.
                paint.setStyle(Paint.Style.FILL);
                // Reached for a named color, for none, or when only a stroke is given. The paint
                // still gets the default color, but nothing is filled.
                paint.setColor(color);
                return false;
            }
        }
        fillString = fillString.substring(5, fillString.length() - 1);
        Shader gradient = gradients.get(fillString);
        if (gradient == null) {
            return false;
        }
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        return true;
    }

    /**
     * Sets up paint for outlining and returns true only for a hex stroke color, which is made
     * opaque as in doFill.
     */
    private boolean doStroke(Properties props) {
        if ("none".equals(props.getString("display"))) {
            return false;
        }
        Integer c = props.getHex("stroke");
        if (c == null) {
            return false;
        }
        // stroke-width, cap and join are set only when given; otherwise the shared paint keeps
        // whatever an earlier element left.
        Float width = props.getFloat("stroke-width");
        if (width != null) {
            paint.setStrokeWidth(width);
        }
        String linecap = props.getString("stroke-linecap");
        if ("round".equals(linecap)) {
            paint.setStrokeCap(Paint.Cap.ROUND);
        } else if ("square".equals(linecap)) {
            paint.setStrokeCap(Paint.Cap.SQUARE);
        } else if ("butt".equals(linecap)) {
            paint.setStrokeCap(Paint.Cap.BUTT);
        }
        String linejoin = props.getString("stroke-linejoin");
        if ("miter".equals(linejoin)) {
            paint.setStrokeJoin(Paint.Join.MITER);
        } else if ("round".equals(linejoin)) {
            paint.setStrokeJoin(Paint.Join.ROUND);
        } else if ("bevel".equals(linejoin)) {
            paint.setStrokeJoin(Paint.Join.BEVEL);
        }

        c = 0xFF000000 | c;
        paint.setColor(c);
        paint.setStyle(Paint.Style.STROKE);
        return true;
    }

    /**
     * Running bounding box of the drawn shapes. It starts inverted so that the first point sets
     * all four edges, and it is never reset, so it spans every render made with this instance.
     */
    private final RectF limits = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY);
    /**
     * Scratch rectangle shared by createCanvas, drawEllipse and doLimits(Path).
     */
    private final RectF rect = new RectF();

    private void doLimits(Path p) {
        doLimits(rect.left, rect.top);
        doLimits(rect.right, rect.bottom);
    }

    private void doLimits(float x, float y, float width, float height) {
        doLimits(x, y);
        doLimits(x + width, y + height);
    }

    /**
     * Widens limits to include one point. From the initial state, (3,4) sets left and right to 3
     * and top and bottom to 4.
     */
    private void doLimits(float x, float y) {
        if (x < limits.left) {
            limits.left = x;
        }
        if (x > limits.right) {
            limits.right = x;
        }
        if (y < limits.top) {
            limits.top = y;
        }
        if (y > limits.bottom) {
            limits.bottom = y;
        }
    }

    private static Float getFloatAttr(String key, Element elem) {
        return getFloatAttr(key, elem, null);
    }

    /**
     * Reads the attribute only, not the inline style, and returns def only when it is absent. A
     * "px" suffix is dropped, so "12px" gives 12, while any other unit or text throws
     * NumberFormatException out to parSVGFile's catch.
     */
    private static Float getFloatAttr(String key, Element elem, Float def) {
        String s = getStringAttr(key, elem);
        if (s == null) {
            return def;
        } else {
            // 去px
            if (s.endsWith("px")) {
                s = s.substring(0, s.length() - 2);
            }
            return Float.parseFloat(s);
        }
    }
}
