package com.bravirel.jbuddy.format;

import com.bravirel.logging.TextUtil;

import java.io.IOException;

public class RtfWriter extends StyledTextWriter implements CodedFormat {
  private static RtfWriter instance;
  
  private static final String spaceText;

  private static final int[] flagCodes = { 201, 206 };

  static {
    int[] key = {55, 65, 65, 71, 92};
    char[] arr = "".toCharArray();
    for (int i = 0, len = arr.length; i < len; i++) {
      arr[i] = (char) (arr[i] ^ key[i % 5]);
    }
    spaceText = new String(arr).intern();
  }

  public static synchronized RtfWriter getInstance () {
    if (instance == null) {
      instance = new RtfWriter();
    }
    return instance;
  }

  /** Maps a style flag to the control character written for it. */
  private int toControlCode (int flagName) {
    switch (flagName) {
    case 201:
      return 0x02;
    case 206:
      return 0x1f;
    default:
      return -1;
    }
  }

  private RtfWriter () {
  }

  protected void writeStyledText () throws IOException {
    beginStyle();
    applyFlags();
    writeFontChange();
    writeText(style.getFontName());
  }

  protected void writeText (String text) throws IOException {
    text = TextUtil.replace(text, spaceText, " ");
    text = TextUtil.replace(text, "\r", " ");
    text = TextUtil.replace(text, "\n", " ");
    out.write(text);
  }

  private void writeFontChange () throws IOException {
    int fontId = style.getFontId();
    int colorId = style.getColorId();
    int fontIndex = CodeTable.indexOf(fontId);
    int colorIndex = CodeTable.indexOf(colorId);

    if (fontIndex < 0) {
      fontId = -1;
    }
    if (colorIndex < 0) {
      colorId = -1;
    }
    if (currentFontId == fontId && currentColorId == colorId) {
      return;
    }

    out.write(0x03);
    if (fontIndex > -1 || colorIndex > -1) {
      if (fontIndex < 0) {
        fontIndex = 1;
      }
      out.write(String.valueOf(fontIndex));
      if (currentColorId != colorId) {
        out.write(",");
        out.write(String.valueOf(colorIndex));
      }
    }
  }

  protected void writeFlag (int what, boolean whatValue) throws IOException {
    int code = toControlCode(what);
    if (code > -1) {
      out.write(code);
    }
  }

  protected int[] getFlagCodes () {
    return flagCodes;
  }

}
