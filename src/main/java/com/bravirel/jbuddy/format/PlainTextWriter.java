package com.bravirel.jbuddy.format;

import com.bravirel.jbuddy.session.FontSettings;
import com.bravirel.jbuddy.session.PacketWithData;
import com.bravirel.logging.TextUtil;

import java.io.IOException;

public class PlainTextWriter extends StyledTextWriter {
  private static PlainTextWriter instance;

  protected FontSettings formatter;

  private static final String lineSeparator;
  
  static {
    int[] key = {14, 122, 93, 80, 74};
    char[] arr = "".toCharArray();
    for (int i = 0, len = arr.length; i < len; i++) {
      arr[i] = (char) (arr[i] ^ key[i % 5]);
    }
    lineSeparator = new String(arr).intern();
  }

  public static synchronized PlainTextWriter getInstance () {
    if (instance == null) {
      instance = new PlainTextWriter();
    }
    return instance;
  }

  private PlainTextWriter () {
  }

  protected void prepare () {
    super.prepare();

    if (target instanceof PacketWithData) {
      formatter = ((PacketWithData)target).getData();
    }
  }

  protected void writeStyledText () throws IOException {
    if (formatter != null) {
      formatter.setFlag201(style.isFlag201());
      formatter.setFlag202(style.isFlag202());
      formatter.setFlag203(style.isFlag203());
      formatter.setFlag206(style.isFlag206());
      formatter.setFontId(style.getFontId());
      formatter.setStyleName(style.getStyleName());
    }

    super.writeStyledText();
  }
  
  protected void writeText (String text) throws IOException {
    text = TextUtil.replace(text, lineSeparator, "\n");
    text = TextUtil.replace(text, "\r", "\n");
    text = TextUtil.replace(text, "\n", lineSeparator);
    out.write(text);
  }

}
