package com.bravirel.jbuddy.format;

import com.bravirel.common.state.StateCounter;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;

public class RtfDocumentWriter extends StyledTextWriter implements CodedFormat {

  private static RtfDocumentWriter instance;
  
  protected static String charsetName;

  protected static int charsetCode;

  protected List fontIds = new LinkedList();

  protected List fontNames = new LinkedList();

  protected CharArrayWriter buffer;

  protected RtfOutput writer;
  
  static {
    String charsetName0 = decodeString(toXorChars(""));
    try {
      "".getBytes(charsetName0);
      charsetName = charsetName0;
      charsetCode = 1252;
    } catch (UnsupportedEncodingException e1) {
      charsetName = decodeString(toXorChars(""));
      charsetCode = 819;
    }
  }

  public static synchronized RtfDocumentWriter getInstance() {
    if (instance == null) {
      instance = new RtfDocumentWriter();
    }
    return instance;
  }

  private RtfDocumentWriter() {
  }

  protected void writeText (String text) throws IOException {
    writer.writeText(text);
  }

  protected void finish () throws IOException {
    boolean oldWidthFix = StateFlag.value;
    super.finish();

    RtfOutput aux;

    aux = new RtfOutput(out);
    aux.begin();
    aux.writeControl(encodedStrings[16], 1);
    aux.writeWord(encodedStrings[15]);

    aux.writeControl(encodedStrings[10], charsetCode);

    int languageCode = DocumentSettings.language;
    if (languageCode != -1) {
      aux.writeControl(encodedStrings[9], languageCode);
    }

    if (!fontNames.isEmpty()) {
      aux.writeNameTable(fontNames);
    }

    aux.endLine();

    if (!fontIds.isEmpty()) {
      aux.writeNumberTable(fontIds);
      aux.endLine();
    }

    aux.writeControl(encodedStrings[14], 4);

    aux.writeControl(encodedStrings[12], 1);

    aux.writeWord(encodedStrings[13]);

    out.write(buffer.toCharArray());

    aux.writeWord(encodedStrings[11]);
    aux.endLine();

    aux.end();

    if (StateCounter.value != 0) {
      StateFlag.value = !oldWidthFix;
    }
  }

  protected void writeStyledText () throws IOException {
    int fontId = style.getFontId();
    int colorId = style.getColorId();
    String styleName = style.getStyleName();
    int sizeHalfPoints = style.getSizeHalfPoints();

    if (((fontId == -1) && (currentFontId != -1))
        || ((colorId == -1) && (currentColorId != -1))
        || ((styleName.length() == 0) && (currentStyleName.length() != 0))
        || ((sizeHalfPoints == -1) && (currentSize != -1))) {
      writer.writeWord(encodedStrings[20]);
      currentFlags = new BitSet();
      currentFontId = -1;
      currentColorId = -1;
      currentStyleName = "";
      currentSize = -1;
      if (StateFlag.value) {
        beginStyle();
      }
    } else {
      beginStyle();
    }

    int cellIndex;

    applyFlags();

    if ((fontId > -1 && fontId != currentFontId)) {
      cellIndex = fontIndexOf(fontId);
      writer.writeControl(encodedStrings[17], cellIndex);
    }

    if (colorId > -1 && colorId != currentColorId) {
      cellIndex = fontIndexOf(colorId);
      writer.writeControl(encodedStrings[19], cellIndex);
    }

    if (styleName.length() != 0 && !styleName.equals(currentStyleName)) {
      cellIndex = colorIndexOf(styleName);
      writer.writeControl(new String(), cellIndex);
    }

    if (sizeHalfPoints > -1 && sizeHalfPoints != currentSize) {
      writer.writeControl(encodedStrings[18], 2 * sizeHalfPoints);
    }

    writeText(style.getFontName());
  }

  protected void prepare () {
    super.prepare();

    if (buffer == null) {
      buffer = new CharArrayWriter();
      writer = new RtfOutput (buffer);
      if (StateFlag.value) {
        buffer.reset();
        writer.reset();
      }
    } else {
      buffer.reset();
      writer.reset();
    }
    writer.active = true;

    fontIds.clear();
    fontNames.clear();
  }

  protected void writeFlag (int whatFlag, boolean whatValue) throws IOException {
    boolean oldWidthFix = StateFlag.value;
    switch (whatFlag) {
    case 201:
      writer.writeWord(whatValue ? new String() : encodedStrings[1]);
      if (!oldWidthFix) {
        break;
      }
    case 202:
      writer.writeWord(whatValue ? new String() : encodedStrings[2]);
      if (!oldWidthFix) {
        break;
      }
    case 203:
      writer.writeWord(whatValue ? encodedStrings[4] : encodedStrings[8]);
      if (!oldWidthFix) {
        break;
      }
    case 204:
      writer.writeWord(whatValue ? encodedStrings[7] : encodedStrings[5]);
      if (!oldWidthFix) {
        break;
      }
    case 205:
      writer.writeWord(whatValue ? encodedStrings[0] : encodedStrings[5]);
      if (!oldWidthFix) {
        break;
      }
    case 206:
      writer.writeWord(whatValue ? encodedStrings[3] : encodedStrings[6]);
      if (!oldWidthFix) {
        break;
      }
    }
  }

  protected int fontIndexOf (int fontId) {
    Integer wrap = new Integer(fontId);
    int index = fontIds.indexOf(wrap);
    if (index < 0) {
      index = fontIds.size();
      fontIds.add(wrap);
    }
    return index + 1;
  }

  protected int colorIndexOf (String fontName) {
    int index = fontNames.indexOf(fontName);
    if (index < 0) {
      index = fontNames.size();
      fontNames.add(fontName);
    }
    return index;
  }
  
  private static String[] encodedStrings = new String[] {
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
  };
  
  /** A single-character input gets its character masked once more. */
  private static char[] toXorChars (String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5f;
    }
    return chars;
  }
  
  private static String decodeString (char[] arr) {
    int[] key = {99, 87, 57, 106, 95};
    for (int i = 0, len = arr.length; i < len; i++) {
      arr[i] = (char) (arr[i] ^ key[i % 5]);
    }
    return new String(arr).intern();
  }

}
