/*
 * Holds one character run's formatting: font, color, style name, size, family, code page, font
 * name and a set of numbered flag bits. Every accessor is synchronized on the instance, so one
 * thread's read sees another's completed write. Setters map null strings to "" and negative
 * numbers to -1, which keeps equals and hashCode free of null checks on the string fields.
 * sameStateAs compares the formatting fields, and equals adds codePage and fontName to that test.
 */
package com.bravirel.jbuddy.format;

import java.io.Serializable;
import java.util.BitSet;

/**
 * Representation of a sequence of text characters and their common font
 * parameters.
 */

public class CharStyle implements Serializable
{
  public static final int TYPE_CODE = 101;
  
  /**
   * No setter normalizes this field, so it defaults to 0 and keeps any value given, negative
   * included.
   */
  private int codePage;
  
  private String fontName = "";
  
  /**
   * Bitset of formatting flags, which are accessed as flag201, flag202 etc.
   * through isFlag201/setFlag201 etc.
   */
  private BitSet flags = new BitSet();
  
  /** Identifier of current character font. */
  private int fontId = -1;
  
  /** Identifier of current character color. */
  private int colorId = -1;
  
  /** Name of current character style. */
  private String styleName = "";
  
  /** Current font size. */
  private int sizeHalfPoints = -1;
  
  /** Name of current font family. */
  private String fontFamily = "";

  public synchronized int getFontId () {
    return fontId;
  }

  /**
   * Any negative id collapses to the -1 "unset" value, so setFontId(-7) and setFontId(-1) store
   * the same state.
   */
  public synchronized void setFontId (int fontId) {
    if (fontId < 0) {
      fontId = -1;
    }
    this.fontId = fontId;
  }

  public synchronized int getColorId () {
    return colorId;
  }

  public synchronized void setColorId (int colorId) {
    if (colorId < 0) {
      colorId = -1;
    }
    this.colorId = colorId;
  }

  public synchronized String getStyleName () {
    return styleName;
  }

  public synchronized void setStyleName (String styleName) {
    if (styleName == null) {
      styleName = "";
    }
    this.styleName = styleName;
  }

  public synchronized int getSizeHalfPoints () {
    return sizeHalfPoints;
  }

  public synchronized void setSizeHalfPoints (int sizeHalfPoints) {
    if (sizeHalfPoints < 0) {
      sizeHalfPoints = -1;
    }
    this.sizeHalfPoints = sizeHalfPoints;
  }

  public synchronized String getFontFamily () {
    return fontFamily;
  }

  public synchronized void setFontFamily (String fontFamily) {
    if (fontFamily == null) {
      fontFamily = "";
    }
    this.fontFamily = fontFamily;
  }

  /**
   * Bits are addressed by index, and the BitSet grows as needed for indices such as 201. Passing
   * false always reaches the clear call.
   */
  public synchronized void setFlag (int whatFlag, boolean value) {
    if (value) {
      this.flags.set(whatFlag);
      if (!StateFlag.value) {
        return;
      }
    }
    this.flags.clear(whatFlag);
  }

  /**
   * Returns the live BitSet rather than a copy, so changes made through it alter this style and
   * its equality and hash.
   */
  public synchronized BitSet getFlags () {
    return flags;
  }

  /**
   * Stores the caller's instance itself, so the caller and this style share one BitSet from then
   * on.
   */
  public synchronized void setFlags (BitSet flags) {
    this.flags = flags;
  }

  public synchronized String getFontName () {
    return fontName;
  }

  public synchronized void setFontName (String fontName) {
    if (fontName == null) {
      fontName = "";
    }
    this.fontName = fontName;
  }

  public synchronized int getCodePage () {
    return codePage;
  }

  public synchronized void setCodePage (int codePage) {
    this.codePage = codePage;
  }

  /**
   * The isFlag20x/setFlag20x pairs below each read or write one fixed bit index through flags.get
   * and setFlag.
   */
  public synchronized boolean isFlag201 () {
    return flags.get(201);
  }

  public synchronized void setFlag201 (boolean value) {
    setFlag(201, value);
  }

  public synchronized boolean isFlag202 () {
    return flags.get(202);
  }

  public synchronized void setFlag202 (boolean value) {
    setFlag(202, value);
  }

  public synchronized boolean isFlag203 () {
    return flags.get(203);
  }

  public synchronized void setFlag203 (boolean value) {
    setFlag(203, value);
  }

  public synchronized boolean isFlag204 () {
    return flags.get(204);
  }

  public synchronized void setFlag204 (boolean value) {
    setFlag(204, value);
  }

  public synchronized boolean isFlag205 ()
  {
    return flags.get(205);
  }

  public synchronized void setFlag205 (boolean value) {
    setFlag(205, value);
  }

  public synchronized boolean isFlag206 () {
    return flags.get(206);
  }

  public synchronized void setFlag206 (boolean value) {
    setFlag(206, value);
  }

  /**
   * Resets character style to the initial state.
   */
  public synchronized void reset () {
    fontId = -1;
    colorId = -1;
    styleName = "";
    sizeHalfPoints = -1;
    fontFamily = "";
    // ANDing with an empty set clears every bit in place, so a BitSet obtained earlier through
    // getFlags is cleared too. codePage and fontName are left untouched.
    flags.and(new BitSet());
  }

  public synchronized Object clone () {
    CharStyle clone = new CharStyle();
    clone.codePage = codePage;
    clone.fontName = fontName;
    clone.fontId = fontId;
    clone.colorId = colorId;
    clone.styleName = styleName;
    clone.sizeHalfPoints = sizeHalfPoints;
    clone.fontFamily = fontFamily;
    // Strings are immutable and can be shared, but the BitSet is copied so flag changes on the
    // clone do not reach this style.
    clone.flags = (BitSet)flags.clone();
    return clone;
  }

  /**
   * Checks if given character style describes same state of text as this
   * style do. Does not compare codePage and fontName fields.
   */
  public synchronized boolean sameStateAs (Object obj) {
    if (obj instanceof CharStyle) {
      CharStyle other = (CharStyle)obj;
      // Strings are compared with equals, which cannot throw here because the setters and
      // initializers never store null.
      return (fontId == other.fontId && colorId == other.colorId
              && styleName.equals(other.styleName)
              && sizeHalfPoints == other.sizeHalfPoints
              && fontFamily.equals(other.fontFamily) &&
              flags.equals(other.flags));
    } else {
      return false;
    }
  }

  public synchronized boolean equals (Object obj) {
    if (obj instanceof CharStyle) {
      CharStyle other = (CharStyle)obj;
      return (codePage == other.codePage
              && fontName.equals(other.fontName) && sameStateAs(obj));
    } else {
      return false;
    }
  }

  public synchronized int hashCode () {
    // XOR combines the fields, so equal styles hash alike. Equal values cancel, so fontId and
    // colorId both at -1 give -1 ^ -1 = 0.
    return codePage ^ fontName.hashCode() ^ fontId ^ colorId ^ styleName.hashCode()
           ^ sizeHalfPoints ^ fontFamily.hashCode() ^ flags.hashCode();
  }

}
