/*
 * Turns text such as "1.5;2|3" into a list of EditorLength values and prints the list back joined
 * by commas. The nested converter exposes parse to the property system through
 * PropertyType.fromObject, and the static converter field holds the one shared instance.
 */
package com.syrovia.editor.label.parser;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.utils.EditorLength;

import java.util.Collection;

import app.observe.PropertyType;

/**
 *
 * Float 列表，支持用逗号、分号或竖线分隔的字符串转换。
 *
 */
public class FloatList extends DzArrayList<EditorLength> {
  private static final long serialVersionUID = 1L;

  public FloatList() {}

  public FloatList(Collection<? extends EditorLength> c) {
    super(c);
  }

  @SuppressWarnings("unchecked")
  @Override public Object clone() {
    return new FloatList(this);
  }

  /**
   * A FloatList argument is returned as the same instance, not a copy, and null gives null;
   * anything else is read through toString with whitespace removed. Tokens for which
   * FloatConfigValue.parse returns null are skipped, so the list can be shorter than the token
   * count, and it is empty rather than null when none parse.
   */
  static public FloatList parse(Object obj) {
    if (obj instanceof FloatList) {
      return (FloatList) obj;
    } else if (obj == null) {
      return null;
    }

    FloatList value = new FloatList();
    String strValue = obj.toString();
    strValue = StringUtils.removeWhitespace(strValue);
    String[] tokens = StringUtils.splitByAny(strValue, ",;|");
    if (tokens != null) {
      for (String token : tokens) {
        FloatConfigValue f = FloatConfigValue.parse(token.trim());
        if (f != null) {
          value.add(new EditorLength(f));
        }
      }
    }

    return value;
  }

  @Override
  public String toString() {
    // Always joins with a comma, whatever separator the parsed text used.
    return StringUtils.joinObjects(",", this);
  }

  static final public FloatListConverter converter = new FloatListConverter();

  static public class FloatListConverter extends PropertyType {
    @Override
    public Object fromObject(Object obj) {
      return FloatList.parse(obj);
    }
  }
}
