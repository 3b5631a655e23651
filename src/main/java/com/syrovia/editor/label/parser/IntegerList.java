/*
 * Parses comma-, semicolon- or pipe-separated text into a list of IntValue and prints it back
 * joined by commas. RectList's RectFormat uses it to read the four numbers of a rectangle, and the
 * static converter lets the property system call parse.
 */
package com.syrovia.editor.label.parser;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import app.observe.PropertyType;

/**
 *
 * IntValue 列表，支持用逗号、分号或竖线分隔的字符串转换。
 *
 */
public class IntegerList extends DzArrayList<IntValue> {
  private static final long serialVersionUID = 1L;

  /**
   * Whitespace is stripped before splitting, tokens for which IntValue.parseValue returns null are
   * skipped, and an IntegerList argument is returned as-is.
   */
  static public IntegerList parse(Object obj) {
    if (obj instanceof IntegerList) {
      return (IntegerList) obj;
    } else if (obj == null) {
      return null;
    }

    IntegerList value = new IntegerList();
    String strValue = obj.toString();
    strValue = StringUtils.removeWhitespace(strValue);
    String[] tokens = StringUtils.splitByAny(strValue, ",;|");
    if (tokens != null) {
      for (String token : tokens) {
        IntValue v = IntValue.parseValue(token.trim());
        if (v != null) {
          value.add(v);
        }
      }
    }

    return value;
  }

  @Override
  public String toString() {
    return StringUtils.joinObjects(",", this);
  }

  static final public IntegerListConverter converter = new IntegerListConverter();

  static public class IntegerListConverter extends PropertyType {
    @Override
    public Object fromObject(Object obj) {
      return IntegerList.parse(obj);
    }
  }
}
