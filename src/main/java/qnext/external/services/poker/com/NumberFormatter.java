/*
 * Turns a double into text by splitting the Double.toString output at the point, dropping a
 * fraction of "0" and padding a single fraction digit to two.
 */
package qnext.external.services.poker.com;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class NumberFormatter {
  public NumberFormatter() {
  }

  public String formatDouble(double d) {
    String nfs = "";
    String nfdstr = Double.toString(d);
    StringTokenizer nftok = new StringTokenizer(nfdstr, ".");
    WeakReference weakReference = new WeakReference(nftok);
    String nfs1 = (nftok.nextToken()).toString();
    String nfs2 = (nftok.nextToken()).toString();
    // 3.25 stays "3.25" and 3.125 stays "3.125"; 3.0 gives "3"; 3.5 becomes "3.50".
    if (nfs2.length() > 1) {
      nfs = new StringBuffer().append(nfs).append(nfs1).append(".").append(nfs2).toString();
    } else if (nfs2.compareTo("0") == 0) {
      nfs = new StringBuffer().append(nfs).append(nfs1).toString();
    } else {
      nfs = new StringBuffer().append(nfs).append(nfs1).append(".").append(nfs2).append("0").toString();
    }
    return nfs;
  }
}
