/*
 * Holds android Rect values and converts them to and from text in which rectangles are separated
 * by semicolons and each is written as left,top,right,bottom. RectList.parse splits on semicolons
 * and hands each piece to RectFormat.parse, which reuses IntegerList.parse for the numbers;
 * toString does the reverse through RectFormat.format.
 */
package com.syrovia.editor.label.parser;

import android.graphics.Rect;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.util.Collection;

import app.observe.PropertyType;

/**
 *
 * Rect 列表，支持用分号分隔，每个区域用逗号分隔。
 *
 */
public class RectList extends DzArrayList<Rect> {
  private static final long serialVersionUID = 1L;

  public RectList() {}

  public RectList(int initialCapacity) {
    super(initialCapacity);
  }

  public RectList(Collection<? extends Rect> c) {
    super(c);
  }

  /**
   * 将 Rect 解析成字符串类型和从字符串类型转换的工具类
   */
  static abstract public class RectFormat {
    public static String format(Rect rect) {
      return String.format("%d,%d,%d,%d", rect.left, rect.top, rect.right, rect.bottom);
    }

    public static Rect parse(Object obj) {
      IntegerList rectValue = IntegerList.parse(obj);
      // Exactly four numbers are required, so a piece with three or five is rejected and
      // RectList.parse drops it. Because IntegerList also splits on ; and |, "1|2|3|4" is accepted
      // as well.
      if (rectValue == null || rectValue.size() != 4) {
        return null;
      }

      int left = rectValue.get(0).value;
      int top = rectValue.get(1).value;
      int right = rectValue.get(2).value;
      int bottom = rectValue.get(3).value;
      return new Rect(left, top, right, bottom);
    }
  }

  @SuppressWarnings("unchecked")
  @Override public Object clone() {
    return new RectList(this);
  }

  static public RectList parse(Object obj) {
    if (obj instanceof RectList) {
      return (RectList) obj;
    } else if (obj == null) {
      return null;
    }

    RectList value = new RectList();
    String strValue = obj.toString();
    strValue = StringUtils.removeWhitespace(strValue);
    // Only semicolons separate rectangles here, because commas belong inside each one.
    String[] tokens = StringUtils.splitByAny(strValue, ";");
    if (tokens != null) {
      for (String token : tokens) {
        Rect rect = RectFormat.parse(token);
        if (rect != null) {
          value.add(rect);
        }
      }
    }

    return value;
  }

  @Override
  public String toString() {
    // Guards the substring(1) below, which would throw on an empty string.
    if (isEmpty()) {
      return "";
    }

    String value = "";
    for (Rect r : this) {
      // Each item gets a leading semicolon, so two rects build ";0,0,10,10;5,5,20,20", and
      // substring(1) then removes the first one.
      value += ";" + RectFormat.format(r);
    }

    return value.substring(1);
  }

  static final public RectListConverter converter = new RectListConverter();

  static public class RectListConverter extends PropertyType {
    @Override
    public Object fromObject(Object obj) {
      return RectList.parse(obj);
    }
  }
}
