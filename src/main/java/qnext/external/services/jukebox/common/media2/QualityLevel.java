/*
 * Immutable bitrate level. Four shared instances are predefined, and equals, hashCode and ordering
 * all use the kbps value alone. The order of VALUES gives each level an index, which other code
 * uses to map positions to levels. Byte streams carry a bare kbps int that is read back through
 * fromKbps, while XML stores the label under a Quality element. Unknown kbps values produce a new,
 * logged "Other" level; unknown labels give null.
 */
package qnext.external.services.jukebox.common.media2;

import java.io.DataOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.xml.AttributeReader;
import qnext.external.services.lib.external.util.xml.XmlPersistable;
import qnext.external.services.lib.serial.io.ByteInput;
import qnext.external.services.lib.serial.io.ByteStreamable;

public class QualityLevel implements Comparable, ByteStreamable, XmlPersistable {
	private static final String IMMUTABLE_MESSAGE = "KJBQualityLevel class is immutable.";
	
   private static final String QUALITY_TAG = "Quality";
   private static final String VALUE_ATTR = "value";
   private static final String LOW_LABEL = "Low";
   private static final String MEDIUM_LABEL = "Medium";
   private static final String HIGH_LABEL = "High";
   private static final String BEST_LABEL = "Best";
   
	public static final QualityLevel LOW = new QualityLevel( 64, LOW_LABEL);
	public static final QualityLevel MEDIUM = new QualityLevel( 96, MEDIUM_LABEL);
	public static final QualityLevel HIGH = new QualityLevel( 128, HIGH_LABEL);
	/**
	 * BEST uses 0 kbps, so it sorts below LOW in compareTo and hashes to 0.
	 */
	public static final QualityLevel BEST = new QualityLevel( 0, BEST_LABEL);
	
	public static final QualityLevel DEFAULT = LOW;
	
	/**
	 * Index order is 0 LOW, 1 MEDIUM, 2 HIGH, 3 BEST; getByIndex and indexOf depend on it.
	 */
	private static final QualityLevel VALUES[] = new QualityLevel[] {
		LOW,
		MEDIUM,
		HIGH,
		BEST,
	}; // end VALUES
	
	private int kbps;
	private String label;
	
	private QualityLevel( int kbps, String label) {
		this.kbps = kbps;
		this.label = label;
	} // end cons
	
	public int getKbps() {
		return this.kbps;
	} // end getKbps
	
	public String getLabel() {
		return this.label;
	} // end getLabel
	
	public boolean equals( Object o) {
		// Only kbps is compared, so an Other level with 64 kbps equals LOW.
		QualityLevel rhs = (QualityLevel)o;
		if ( this.kbps == rhs.kbps) {
			return true;
		} else {
			return false;
		}
	} // end equals
	
	public int hashCode() {
		return this.kbps;
	} // end hashCode
	
	public String toString() {
		return Integer.toString( this.kbps) + " kbps";
	} // end toString
	
	public void toByteStream(DataOutputStream stream) throws IOException {
		// Only kbps is written; the label is recovered on read through fromKbps.
		stream.writeInt( this.kbps);
	} // end toByteStream
	
	public void fromByteStream(ByteInput stream) throws IOException {
		// In-place reading is refused so that instances stay immutable; readFrom returns the
		// matching level instead.
		throw new IllegalStateException( IMMUTABLE_MESSAGE);
	} // end fromByteStream
	
	public QualityLevel readFrom(ByteInput stream) throws IOException {
		return fromKbps(stream.readInt());
	} // end readFrom
	
	public static QualityLevel fromKbps( int value) {
		// For example, 96 returns the shared MEDIUM, while 192 is logged and returns a new level
		// labelled Other.
		if ( LOW.kbps == value) {
			return LOW;
		} else if ( MEDIUM.kbps == value) {
			return MEDIUM;
		} else if ( HIGH.kbps == value) {
			return HIGH;
		} else if ( BEST.kbps == value) {
			return BEST;
		} else {
			DebugLog.log( "KJBQualityLevel level of non-predefined value is created: " + value, DebugLog.ErrorLevel.INFO, false);
			return new QualityLevel(value, "Other");
		} // end if
	} // end fromKbps
	
	public static int getCount() {
		return VALUES.length;
	} // end getCount
	
	public static QualityLevel getByIndex(int i) {
		// Valid for indexes 0 to 3; any other index makes the array access throw.
		return VALUES[i];
	} // end getByIndex
	
	public static int indexOf( QualityLevel value) {
		// Matches by kbps; levels outside VALUES, such as Other ones, give -1.
		for ( int i=0; i < VALUES.length; i++) {
			if ( value.kbps == VALUES[i].kbps) {
				return i;
			}
		}
		return -1;
	} // end indexOf
	
	public static QualityLevel fromLabel( String label) {
		// Label matching is case-sensitive; null or unknown labels give null.
		if ( true == LOW.label.equals(label)) {
			return LOW;
		} else if ( true == MEDIUM.label.equals(label)) {
			return MEDIUM;
		} else if ( true == HIGH.label.equals(label)) {
			return HIGH;
		} else if ( true == BEST.label.equals(label)) {
			return BEST;
		} else {
			return null;
		}
	} // end fromLabel

   //-----------------------------
   // XmlPersistable Methods
   //-----------------------------
   public static QualityLevel fromXml(Element element) {
      // Takes the first Quality element anywhere under element. A missing element or empty value
      // gives DEFAULT (LOW), while an unrecognized value gives null from fromLabel.
      NodeList list = element.getElementsByTagName(QUALITY_TAG);
      Element quality = (Element)list.item(0);
      if (null == quality) {
         return DEFAULT;
      } // end if
      String str = quality.getAttribute(VALUE_ATTR);
      if (null != str && 0 != str.length()) {
         return QualityLevel.fromLabel( str);
      } // end if
      return DEFAULT;
   } // end fromXml
   
   public void toXml( Element element) {
      // Stores the label rather than kbps, so fromXml maps it back through fromLabel; an Other
      // level is written as Other and reads back as null.
      Element quality = AttributeReader.getChildElement( element, QUALITY_TAG);
      quality.setAttribute(VALUE_ATTR, this.getLabel());
   } // end toXml

	public int compareTo(Object obj) {
		// Returns the kbps difference: MEDIUM against LOW gives 32, and BEST against LOW gives
		// -64.
		QualityLevel rhs = (QualityLevel)obj;
		return this.kbps-rhs.kbps;
	} // end compareTo

	public void writeTo(Element target) {
		toXml(target);
	}
}
