/*
 * Lays a string out as physical lines that fit a given box and draws them on a Canvas. The
 * constructor splits the text into logical lines and can put scaled no-break spaces between
 * characters for spacing. It can also wrap lines with StaticLayout, then measure them. When a
 * minimum size and a height bound are both given, it repeats this at 5% smaller sizes until the
 * text fits or the minimum is reached. It then stores overall scales, per-line alignment and a
 * vertical offset, which draw replays onto a canvas without changing the layout.
 */
package com.syrovia.view.autoScaleTextView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;

import com.syrovia.common.DzString;

import java.util.ArrayList;
import java.util.Iterator;

public class TextLayout
{
  /**
   * Spacer character: insertCharSpaces puts one between characters and a ScaleXSpan stretches it
   * to the wanted gap, so its measured width is the unit that scale factors are taken from.
   */
  public static final char sPositionChar = '\u00a0';
  /**
   * Passed to StaticLayout.Builder.setBreakStrategy; 1 is Layout.BREAK_STRATEGY_HIGH_QUALITY.
   */
  public static final int sWordBreakStrategy = 1;
  public static final boolean sIncludingPadding = false;
  /**
   * Final text size, which draw sets on its paint; maxWidth and maxHeight hold the measured text
   * block at that size, not the requested box.
   */
  public final float textSize;
  public final float maxWidth;
  public final float maxHeight;
  /**
   * Whole-block scales below 1 when the text still overflows the box at the final size, otherwise
   * 1.
   */
  public final float scaleX;
  public final float scaleY;
  public final float topSpace;
  /**
   * Distance from a line top to its baseline, used for String lines drawn with drawText.
   */
  public final float baseline;
  /**
   * Displayed lines from top to bottom; cleared and rebuilt on each shrinking pass.
   */
  final ArrayList<PhysicalLine> lines = new ArrayList<PhysicalLine>();
  
  /**
   * Sizes and spacings below 0.001, or NaN, count as absent: no shrinking, no bound, no spacing.
   * autoSize is the smallest size shrinking may reach; the paint's current size is the starting
   * size and is never increased.
   */
  public TextLayout(Paint paint, String text, float autoSize, float charSpacing, float lineSpacing, boolean autoWrap, int hAlign, int vAlign, float maxWidth, float maxHeight)
  {
    // A plain Paint is copied, so only a TextPaint passed in sees the size changes.
    TextPaint textPaint = paint instanceof TextPaint ? (TextPaint)paint : new TextPaint(paint);
    boolean autoMaxSize = autoSize >= 0.001F && autoSize <= Float.MAX_VALUE;
    boolean trueWidth = maxWidth >= 0.001F && maxWidth <= Float.MAX_VALUE;
    float collectedWidth = trueWidth ? maxWidth : Float.MAX_VALUE;
    // Rounding up keeps a fractional box width from making StaticLayout wrap earlier than
    // collectedWidth allows.
    int staticWidth = trueWidth ? (int)Math.ceil(maxWidth) : Integer.MAX_VALUE;
    boolean trueHeight = maxHeight >= 0.001F && maxHeight <= Float.MAX_VALUE;
    float collectedHeight = trueHeight ? maxHeight : Float.MAX_VALUE;
    charSpacing = charSpacing >= 0.001F && charSpacing <= Float.MAX_VALUE ? charSpacing : 0.0F;
    lineSpacing = lineSpacing >= 0.001F && lineSpacing <= Float.MAX_VALUE ? lineSpacing : 0.0F;
    // Null or empty text yields one null entry, so one empty line is laid out.
    String[] logicalLines = toLogicalLines(text);
    TextDirectionHeuristic[] logicalDirections = new TextDirectionHeuristic[logicalLines.length];
    // Non-empty lines get LTR or RTL from their first strong character; empty lines keep a null
    // direction, which is never used because empty lines are not drawn.
    for(int i = logicalLines.length - 1; i >= 0; --i)
    {
      CharSequence logicalLine = logicalLines[i];
      if(!TextUtils.isEmpty(logicalLine))
      {
        logicalDirections[i] = TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(logicalLine, 0, logicalLine.length()) ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
      }
    }
    float fontSize = textPaint.getTextSize();
    // A caller's TextPaint is shrunk below; its own size is put back before returning
    final float paintTextSize = fontSize;
    // Shrink the text size until the text fits into the requested area
    while(true)
    {
      Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
      float lineHeight = getLineHeight(textPaint);
      // Dividing a pixel spacing by this gives the ScaleXSpan factor, e.g. charSpacing 3 with a 6
      // px spacer gives scale 0.5.
      float charWidth = textPaint.measureText(new char[]{sPositionChar}, 0, 1);
      CharSequence[] charSpacedLines = charSpacing != 0.0F ? this.insertCharSpaces(logicalLines, charSpacing / charWidth) : logicalLines;
      // Without wrapping, each logical line becomes exactly one physical line, however wide.
      if(!autoWrap)
      {
        for(int i = 0; i < charSpacedLines.length; ++i)
        {
          this.lines.add(new PhysicalLine(logicalDirections[i], charSpacedLines[i]));
        }
      }
      else
      {
        for(int i = 0; i < charSpacedLines.length; ++i)
        {
          CharSequence logicalLine = charSpacedLines[i];
          if(TextUtils.isEmpty(logicalLine))
          {
            // An empty logical line still takes one line of height.
            this.lines.add(new PhysicalLine(lineHeight));
          }
          else
          {
            int length = logicalLine.length();
            for(int start = 0; start < length; )
            {
              // Lays out only the part from start on, so after a forced break below the next pass
              // resumes at the first character that did not fit.
              StaticLayout staticLayout = getLayout(logicalLine, start, length, textPaint, staticWidth, logicalDirections[i]);
              int lc = staticLayout.getLineCount();
              if(lc <= 0)
              {
                this.lines.add(new PhysicalLine(lineHeight));
                break;
              }
              for(int j = 0; j < lc; ++j)
              {
                int lineStart = staticLayout.getLineStart(j);
                int lineEnd = staticLayout.getLineEnd(j);
                // The visible end stops before trailing whitespace, which StaticLayout lets hang
                // past the width; the block below keeps only as much of it as fits in
                // collectedWidth.
                start = staticLayout.getLineVisibleEnd(j);
                if(start < lineEnd && trueWidth)
                {
                  // Keep trailing characters on the line only while they still fit
                  float t = Layout.getDesiredWidth(logicalLine, lineStart, start, textPaint);
                  for(; start < lineEnd; ++start)
                  {
                    t += Layout.getDesiredWidth(logicalLine, start, start + 1, textPaint);
                    if(t > collectedWidth)
                    {
                      break;
                    }
                  }
                  // A trailing character overflowed: end the line before it and leave the j loop
                  // with start on that character, so the outer loop lays out again from there.
                  if(start < lineEnd)
                  {
                    this.lines.add(new PhysicalLine(logicalDirections[i], logicalLine.subSequence(lineStart, start)));
                    break;
                  }
                  this.lines.add(new PhysicalLine(logicalDirections[i], logicalLine.subSequence(lineStart, lineEnd)));
                }
                else
                {
                  this.lines.add(new PhysicalLine(logicalDirections[i], logicalLine.subSequence(lineStart, lineEnd)));
                }
                // Normal case: continue after the whole line, trailing whitespace included.
                start = lineEnd;
              }
            }
          }
        }
      }
      Iterator<PhysicalLine> iterator = this.lines.iterator();
      float textWidth;
      while(iterator.hasNext())
      {
        PhysicalLine line = iterator.next();
        line.height = lineHeight;
        if(!line.isEmpty())
        {
          // Only spaced lines are not Strings, and a wrap point can leave a spacer at either end;
          // one spacer is trimmed from each end.
          if(!(line.line instanceof String))
          {
            int lineLength = line.line.length();
            if(line.line.charAt(0) == sPositionChar)
            {
              if(lineLength >= 2 && line.line.charAt(lineLength - 1) == sPositionChar)
              {
                line.line = line.line.subSequence(1, lineLength - 1);
              }
              else
              {
                line.line = line.line.subSequence(1, lineLength);
              }
            }
            else if(line.line.charAt(lineLength - 1) == sPositionChar)
            {
              line.line = line.line.subSequence(0, lineLength - 1);
            }
            // A line of at most one character needs no spans; as a String it takes the drawText
            // path in draw.
            if(line.line.length() <= 1)
            {
              line.line = line.line.toString();
            }
          }
          // Empty lines keep width 0.
          line.width = Layout.getDesiredWidth(line.line, textPaint);
        }
      }
      textWidth = 0.0F;
      iterator = this.lines.iterator();
      PhysicalLine line;
      while(iterator.hasNext())
      {
        line = iterator.next();
        if(textWidth < line.width)
        {
          textWidth = line.width;
        }
      }
      // Each line except the last carries lineSpacing in its own height, so draw only adds
      // heights; e.g. 3 lines of 20 with spacing 4 give 68.
      float textHeight = lineHeight * (float)this.lines.size();
      if(lineSpacing != 0.0F && this.lines.size() > 1)
      {
        textHeight += (float)(this.lines.size() - 1) * lineSpacing;
        for(int i = this.lines.size() - 2; i >= 0; --i)
        {
          line = this.lines.get(i);
          line.height += lineSpacing;
        }
      }
      // Stop when there is no minimum size or no height bound, when the size has reached autoSize,
      // or when the text fits. With wrapping only the height is checked, since wrapping already
      // bounds the width; otherwise both are checked.
      if(!autoMaxSize || !trueHeight || textPaint.getTextSize() - 0.001F <= autoSize || (autoWrap ? textHeight - 0.001F <= collectedHeight : textWidth - 0.001F <= collectedWidth && textHeight - 0.001F <= collectedHeight))
      {
        this.textSize = textPaint.getTextSize();
        this.maxWidth = textWidth;
        this.maxHeight = textHeight;
        // With a width bound, an overflowing block is squeezed by scaleX, while a fitting block is
        // aligned within the full box width rather than its own width.
        if(!trueWidth)
        {
          this.scaleX = 1.0F;
        }
        else if(this.maxWidth > collectedWidth)
        {
          this.scaleX = collectedWidth / this.maxWidth;
        }
        else
        {
          this.scaleX = 1.0F;
          textWidth = collectedWidth;
        }
        // collectedHeight is set to maxHeight when the height is unbounded or overflowing, so no
        // vertical alignment space is added below.
        if(!trueHeight)
        {
          this.scaleY = 1.0F;
          collectedHeight = this.maxHeight;
        }
        else if(this.maxHeight > collectedHeight)
        {
          this.scaleY = collectedHeight / this.maxHeight;
          collectedHeight = this.maxHeight;
        }
        else
        {
          this.scaleY = 1.0F;
        }
        // Without a width bound every line keeps x 0 and no scale. hAlign 0 leaves lines at x 0, 1
        // centres them and 2 right-aligns them; a line wider than the width is squeezed instead.
        if(trueWidth)
        {
          switch(hAlign)
          {
            case 0:
              iterator = this.lines.iterator();
              while(iterator.hasNext())
              {
                line = iterator.next();
                line.applyAlignment(textWidth, 0);
              }
              break;
            case 1:
              iterator = this.lines.iterator();
              while(iterator.hasNext())
              {
                line = iterator.next();
                line.applyAlignment(textWidth, 1);
              }
              break;
            case 2:
              iterator = this.lines.iterator();
              while(iterator.hasNext())
              {
                line = iterator.next();
                line.applyAlignment(textWidth, 2);
              }
              break;
            case 3:
              // Justify: widen the character spacing until the line fills the width
              iterator = this.lines.iterator();
              while(iterator.hasNext())
              {
                line = iterator.next();
                // A spaced line has a spacer between each pair of characters, so half its count is
                // taken as the gap count; a String line uses count minus one. Example: a 90 px
                // line of 6 characters in a 100 px box gives 5 gaps of 2.
                int charCount = DzString.charCount(line.line);
                if(charCount > 1)
                {
                  float remaining = textWidth - line.width;
                  int gaps = line.line instanceof SpannableString ? charCount / 2 : charCount - 1;
                  float spacing = remaining / (float)gaps;
                  // Each try rebuilds the spacers at the wider spacing and lowers the extra by 0.5
                  // if the line overshoots. Once it drops to 0 or below, the last try stays and
                  // applyAlignment scales away any overshoot or shortfall that remains.
                  while(spacing > 0.0F)
                  {
                    line.line = this.insertCharSpaces(line.line, (charSpacing + spacing) / charWidth);
                    line.width = Layout.getDesiredWidth(line.line, textPaint);
                    if(line.width <= textWidth)
                    {
                      break;
                    }
                    spacing -= 0.5F;
                  }
                  line.applyAlignment(textWidth, 3);
                }
                else
                {
                  // Lines of at most one character cannot be spread and are centred.
                  line.applyAlignment(textWidth, 1);
                }
              }
          }
        }
        float topSpace = 0.0F;
        // Applies only when the box is taller than the text: vAlign 1 centres, 2 bottom-aligns, 3
        // spreads the extra over the gaps between lines, and any other value keeps the text at the
        // top.
        if(trueHeight && collectedHeight > this.maxHeight)
        {
          switch(vAlign)
          {
            case 1:
              topSpace = (collectedHeight - this.maxHeight) / 2.0F;
              break;
            case 2:
              topSpace = collectedHeight - this.maxHeight;
              break;
            case 3:
              if(this.lines.size() > 1)
              {
                // Example: 30 px extra over 4 lines adds 10 px to each of the first three heights.
                float extraHeight = (collectedHeight - this.maxHeight) / (float)(this.lines.size() - 1);
                for(int i = this.lines.size() - 2; i >= 0; --i)
                {
                  line = this.lines.get(i);
                  line.height += extraHeight;
                }
              }
              else
              {
                topSpace = (collectedHeight - this.maxHeight) / 2.0F;
              }
          }
        }
        this.topSpace = topSpace;
        // Taken from the final pass's metrics, so it matches textSize.
        this.baseline = -fontMetrics.ascent;
        textPaint.setTextSize(paintTextSize);
        return;
      }
      // Shrinks by 5% per pass but never below autoSize, e.g. 20, 19, 18.05 and so on; the last
      // step lands exactly on autoSize, which then ends the loop.
      if(fontSize > textPaint.getTextSize())
      {
        fontSize = textPaint.getTextSize();
      }
      fontSize = Math.max(0.95F * fontSize, autoSize);
      textPaint.setTextSize(fontSize);
      this.lines.clear();
    }
  }
  
  public void draw(Canvas canvas, Paint paint)
  {
    this.draw(canvas, paint, 0.0F, 0.0F);
  }
  
  public void draw(Canvas canvas, Paint paint, float x, float y)
  {
    // Nothing is drawn, and the canvas is not saved, when every line is empty.
    if(this.isEmpty())
    {
      return;
    }
    int count = canvas.save();
    try
    {
      // When paint is already a TextPaint, these settings stay on it after drawing.
      TextPaint textPaint = paint instanceof TextPaint ? (TextPaint)paint : new TextPaint(paint);
      textPaint.setAntiAlias(true);
      textPaint.setTextSize(this.textSize);
      textPaint.setStyle(Paint.Style.FILL);
      // The block is scaled about the origin, so canvas positions are divided by the scales, while
      // topSpace and line.x are already in block units.
      canvas.scale(this.scaleX, this.scaleY, 0.0F, 0.0F);
      float top = y / this.scaleY + this.topSpace;
      Iterator iterator = this.lines.iterator();
      while(iterator.hasNext())
      {
        PhysicalLine line = (PhysicalLine)iterator.next();
        if(!line.isEmpty())
        {
          float lineX;
          float lineY;
          // A line with its own scaleX adds a second horizontal scale, undone right after, and its
          // x is divided by both scales; applyAlignment leaves line.x at 0 whenever it sets that
          // scale.
          if(line.line instanceof String)
          {
            if(line.hasScaleX)
            {
              canvas.scale(line.scaleX, 1.0F, 0.0F, 0.0F);
              lineX = (x + line.x) / (this.scaleX * line.scaleX);
              lineY = top + this.baseline;
              canvas.drawText(line.line.toString(), lineX, lineY, textPaint);
              canvas.scale(1.0F / line.scaleX, 1.0F, 0.0F, 0.0F);
            }
            else
            {
              lineX = x / this.scaleX + line.x;
              lineY = top + this.baseline;
              canvas.drawText(line.line.toString(), lineX, lineY, textPaint);
            }
          }
          else
          {
            // A StaticLayout draws from the line top rather than the baseline, so the canvas is
            // moved to the line's top-left corner.
            lineX = x / this.scaleX + line.x;
            lineY = top;
            canvas.translate(lineX, lineY);
            // Dividing by a scaleX of at most 1 only widens the layout, so the line is not wrapped
            // again.
            int lineWidth = (int)Math.ceil(line.width / this.scaleX);
            if(line.hasScaleX)
            {
              canvas.scale(line.scaleX, 1.0F, 0.0F, 0.0F);
              Layout layout = getLayout(line.line, textPaint, lineWidth, line.dir);
              layout.draw(canvas);
              canvas.scale(1.0F / line.scaleX, 1.0F, 0.0F, 0.0F);
            }
            else
            {
              Layout layout = getLayout(line.line, textPaint, lineWidth, line.dir);
              layout.draw(canvas);
            }
            canvas.translate(-lineX, -lineY);
          }
        }
        // Every line, empty or not, moves down by its height, which already includes line spacing
        // and any vertical spreading.
        top += line.height;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Undoes the scaling and translation even if drawing threw.
      canvas.restoreToCount(count);
    }
  }
  
  /**
   * True when there are no lines or only empty ones.
   */
  public boolean isEmpty()
  {
    Iterator iterator = this.lines.iterator();
    PhysicalLine line;
    do
    {
      if(!iterator.hasNext())
      {
        return true;
      }
      line = (PhysicalLine)iterator.next();
    }
    while(line.isEmpty());
    return false;
  }
  
  /**
   * Null or empty text measures 0; a TextPaint argument selects the overload below, which uses
   * Layout.getDesiredWidth.
   */
  public static float measureText(Paint paint, String text)
  {
    return TextUtils.isEmpty(text)?0.0F:paint.measureText(text);
  }
  
  public static float measureText(TextPaint paint, String text)
  {
    return TextUtils.isEmpty(text)?0.0F:Layout.getDesiredWidth(text, paint);
  }
  
  /**
   * Ascent is negative, so ascent -15 and descent 4 give 19; leading is not included.
   */
  public static float getLineHeight(Paint paint)
  {
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    return fontMetrics.descent - fontMetrics.ascent;
  }
  
  public static StaticLayout getLayout(CharSequence text, TextPaint paint, int width, TextDirectionHeuristic dir)
  {
    return getLayout(text, 0, text.length(), paint, width, dir);
  }
  
  public static StaticLayout getLayout(CharSequence text, int start, int end, TextPaint paint, int width, TextDirectionHeuristic dir)
  {
    return StaticLayout.Builder.obtain(text, start, end, paint, width).setBreakStrategy(sWordBreakStrategy).setIncludePad(sIncludingPadding).setTextDirection(dir).build();
  }
  
  /**
   * Null or empty text gives one null line, which the constructor treats as an empty line.
   */
  public static String[] toLogicalLines(String text)
  {
    if(TextUtils.isEmpty(text))
    {
      return new String[]{null};
    }
    else
    {
      // Every line ending becomes a single \n; \r\r\n counts as one break.
      text = text.replace("\r\r\n", "\n").replace("\r\n", "\n").replace("\r", "\n");
      // A placeholder space gives the split a final piece after a trailing newline; that piece is
      // then reset to an empty string, so the text ends with an empty line.
      boolean endWithNewLine = text.endsWith("\n");
      if(endWithNewLine)
      {
        text = text + " ";
      }
      String[] lines = DzString.split(text, "\n");
      if(lines == null)
      {
        return new String[]{null};
      }
      else
      {
        if(endWithNewLine && lines.length > 0 && lines[lines.length - 1].equals(" "))
        {
          lines[lines.length - 1] = "";
        }
        return lines;
      }
    }
  }
  
  /**
   * Removes any spacers already present and then puts one spacer between each pair of characters,
   * each with a ScaleXSpan of the given factor, so running it again on its own output only resets
   * the spacing. Null or single-character input is returned unchanged.
   */
  CharSequence insertCharSpaces(CharSequence charSequence, float scale)
  {
    if(charSequence == null || charSequence.length() <= 1)
    {
      return charSequence;
    }
    else
    {
      int length = charSequence.length();
      StringBuffer buffer = new StringBuffer(length * 2);
      for(int i = 0; i < length; ++i)
      {
        if(charSequence.charAt(i) != sPositionChar)
        {
          if(buffer.length() > 0)
          {
            buffer.append(sPositionChar);
          }
          buffer.append(charSequence.charAt(i));
          // A surrogate pair is copied whole so that no spacer splits it.
          if(Character.charCount(DzString.codePointAt(charSequence, i)) > 1)
          {
            buffer.append(charSequence.charAt(++i));
          }
        }
      }
      SpannableString ss = new SpannableString(buffer);
      charSequence = ss;
      length = buffer.length();
      for(int i = 0; i < length; ++i)
      {
        if(buffer.charAt(i) == sPositionChar)
        {
          // 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
          ss.setSpan(new ScaleXSpan(scale), i, i + 1, 17);
        }
      }
      return charSequence;
    }
  }
  
  /**
   * Spaces each entry separately; null entries stay null.
   */
  CharSequence[] insertCharSpaces(CharSequence[] logicalLines, float scale)
  {
    CharSequence[] charSpacedLines = new CharSequence[logicalLines.length];
    for(int i = 0, n = charSpacedLines.length; i < n; ++i)
    {
      charSpacedLines[i] = this.insertCharSpaces(logicalLines[i], scale);
    }
    return charSpacedLines;
  }
  
  /**
   * One displayed line. Its height includes any spacing below it, and x, scaleX and hasScaleX are
   * the placement chosen by applyAlignment.
   */
  class PhysicalLine
  {
    TextDirectionHeuristic dir;
    CharSequence line;
    float width;
    float height;
	float x;
	float scaleX;
	boolean hasScaleX;
	
    /**
     * Empty line: no text, zero width and a null direction, only a height.
     */
    PhysicalLine(float height)
    {
      this.height = height;
    }
    
    PhysicalLine(TextDirectionHeuristic dir, CharSequence line)
    {
      this.dir = dir;
      this.line = line;
    }
    
    /**
     * Clears any earlier placement first; lines narrower than 0.001 stay at x 0 with no scale.
     */
    void applyAlignment(float maxWidth, int hAlign)
    {
      this.x = 0.0F;
      this.hasScaleX = false;
      if(this.width < 0.001F)
      {
        return;
      }
      switch(hAlign)
      {
        case 0:
          if(this.width >= 0.001F + maxWidth)
          {
            this.scaleX = maxWidth / this.width;
            this.hasScaleX = true;
          }
          break;
        case 1:
          if(this.width >= 0.001F + maxWidth)
          {
            this.scaleX = maxWidth / this.width;
            this.hasScaleX = true;
          }
          else
          {
            this.x = (maxWidth - this.width) / 2.0F;
          }
          break;
        case 2:
          if(this.width >= 0.001F + maxWidth)
          {
            this.scaleX = maxWidth / this.width;
            this.hasScaleX = true;
          }
          else
          {
            this.x = maxWidth - this.width;
          }
          break;
        // Stretches or squeezes the line to exactly maxWidth unless it is already within 0.001,
        // e.g. width 98 in 100 gives scaleX of about 1.02.
        case 3:
          if(Math.abs(this.width - maxWidth) < 0.001F)
          {
            break;
          }
          this.scaleX = maxWidth / this.width;
          this.hasScaleX = true;
      }
    }
    
    boolean isEmpty()
    {
      return TextUtils.isEmpty(this.line);
    }
  }
}
