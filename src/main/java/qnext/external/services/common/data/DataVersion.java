/*
 * Holds version numbers as unmodifiable values that are shared per value. The static of method
 * looks a value up in a table and creates an instance only for a value not seen before, so every
 * request for that value returns the same instance. plus, fromString and readFrom all go through
 * of, while the in-place setters throw.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import qnext.external.services.lib.serial.io.ByteInput;
import qnext.external.services.lib.core.io.LogChannel;
import qnext.external.services.lib.external.util.bitfield.BitFieldNumber;

public class DataVersion extends BitFieldNumber {
	  private static final String         immutableMessage="DataVersion class is Immutable by design.";
	  private static final Sizing fieldSpec=new Sizing(31);
	  private static final HashMap        instances      =new HashMap();
	  /**
	   * A probe reused by of for every lookup; of overwrites its bits on each call, which is why
	   * of is synchronized.
	   */
	  private static final DataVersion    lookupKey      =new DataVersion(0);
	  /**
	   * Static fields initialize in textual order, so instances and lookupKey must stay above this
	   * call to of.
	   */
	  private static final DataVersion    zero           =of(0);
	  private static final DataVersion    successor      =(DataVersion) DataVersion.zero.copy();
	  private static final LogChannel log=null;


	  public static DataVersion getZero() {
		    return zero;
	  }

	  public static DataVersion getSuccessor() {
		    return successor;
	  }

	  // instances are shared per value
	  public static synchronized DataVersion of(int newValue) {
		    lookupKey.setBits(newValue);
		    // The probe is a different object from the stored key, so this lookup depends on
		    // equals and hashCode comparing values.
		    DataVersion masterInstance=(DataVersion) instances.get(lookupKey);
		    if (null!=masterInstance) {
			      return masterInstance;
		    }

		    masterInstance=new DataVersion(newValue);
		    instances.put(masterInstance, masterInstance);
		    return masterInstance;
	  }

	  /**
	   * Returns the shared instance for the sum; for example, of(5).plus(3) yields the one
	   * instance held for 8.
	   */
	  public DataVersion plus(int plus) {
		    return of(intValue()+plus);
	  }

	  private DataVersion(int initialValue) {
		    super(initialValue);
	  }

	  public final Layout getLayout() {
		    return fieldSpec;
	  }

	  @Override
	  public void toByteStream(DataOutputStream output) throws IOException {
	      super.toByteStream(output);
	  }

	  @Override
	  public void fromByteStream(ByteInput output) throws IOException {
		    // Changing a shared instance would change it for every holder of that version;
		    // readFrom returns the right instance instead.
		    throw new IllegalStateException(immutableMessage);
	  }

	  @Override
	  public void setFromString(String newFormat) {
		    throw new IllegalStateException(immutableMessage);
	  }

	  public static DataVersion fromString(String newFormat) {
		    return of(Integer.parseInt(newFormat));
	  }

	  public static DataVersion readFrom(ByteInput input) throws IOException {
		    return of(input.readInt());
	  }

}
