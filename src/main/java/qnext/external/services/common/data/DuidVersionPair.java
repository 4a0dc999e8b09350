/*
 * Pairs a Duid with a DataVersion to name one version of a dataset, ordered first by Duid and then
 * by version. The byte form is the Duid followed by the version. newFromByteArray reads it into a
 * new pair, while fromByteStream only replaces the version after checking the Duid.
 * extractDuidVersionPair reads a pair without consuming its bytes.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import qnext.external.services.lib.serial.io.ByteInput;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.core.io.LogChannel;

/**
 * Identifies specific version of a dataset, by its Duid and version.
 * 
 */
public class DuidVersionPair implements ByteStreamable, Serializable, Comparable, Cloneable
{
	  private Duid          duid;
	  private DataVersion   version;
	  private static final LogChannel log=null;



	  /**
	   * Uses a Duid from DuidFactory.create and the shared zero version.
	   */
	  public DuidVersionPair() {
		    this(DuidFactory.create(), DataVersion.getZero());
	  }

	  public DuidVersionPair(Duid duid) {
		    this(duid, DataVersion.getZero());
	  }

	  public DuidVersionPair(Duid duid, DataVersion version) {
		    this.duid=duid;
		    this.version=version;
	  }

	  /**
	   * Shares the same Duid and DataVersion objects with orig rather than copying them.
	   */
	  public DuidVersionPair(DuidVersionPair orig) {
		    duid=orig.duid;
		    version=orig.version;
	  }

	  public Duid getDuid() {
		    return duid;
	  }

	  public DataVersion getVersion() {
		    return version;
	  }

	  public void setVersion(DataVersion version) {
		    this.version=version;
	  }

	  public String toString() {
		    return "DUID="+duid.toString()+" Version="+version.toString();
	  }

	  public int hashCode() {
		    // XOR of both hashes, so pairs that equals treats as equal also get equal hashes.
		    return duid.hashCode()^version.hashCode();
	  }

	  public boolean equals(Object obj) {
		    DuidVersionPair other=(DuidVersionPair) obj;
		    Duid other_duid=other.getDuid();
		    DataVersion other_version=other.getVersion();
		    return duid.equals(other_duid)&&version.equals(other_version);
	  }

	  /**
	   * Orders by Duid first; the versions are compared only when the Duids compare equal.
	   */
	  public int compareTo(Object another) {
		    DuidVersionPair another_dvp=(DuidVersionPair) another;
		    Duid anotherDuid=another_dvp.getDuid();
		    int dif=duid.compareTo(anotherDuid);
		    if (0==dif) {
			      DataVersion anotherVersion=another_dvp.getVersion();
			      dif=version.compareTo(anotherVersion);
		    } 
	    return dif;
	  }

	  /**
	   * Object.clone gives a shallow copy, so the clone shares its Duid and version objects.
	   */
	  public Object clone() throws CloneNotSupportedException {
		    return(DuidVersionPair)super.clone();
	  }


	  public void toByteStream(DataOutputStream output) throws IOException {
		    duid.toByteStream(output);
		    version.toByteStream(output);
	  }

	  /**
	   * The stream must carry this pair's Duid. On a mismatch it throws after the Duid bytes have
	   * been read and leaves the version unchanged.
	   */
	  public void fromByteStream(ByteInput inputStream) throws IOException {
		    Duid deserializedDuid=Duid.read(inputStream); 
		    if (false==deserializedDuid.equals(duid)) {
			      throw new IllegalStateException("Deserialized Duid differs from the one before.");
		    } 
	      version=DataVersion.readFrom(inputStream);
	  }

	  /**
	   * Reads in the same order that toByteStream writes: Duid first, then version.
	   */
	  public static DuidVersionPair newFromByteArray(ByteInput inputStream) throws IOException {
		    DuidVersionPair instance=null;
		    Duid deserializedDuid=Duid.read(inputStream); 
		    DataVersion deserializedVersion=DataVersion.readFrom(inputStream);
		    instance=new DuidVersionPair(deserializedDuid, deserializedVersion);
		    
	    return instance;
	  }



	  public static DuidVersionPair extractDuidVersionPair(ByteInput buffer) throws IOException {
		    // Marking before the read and resetting after it lets the caller peek at the pair and
		    // then read the same bytes again.
		    buffer.mark();
		    DuidVersionPair extractedDuidVersionPair=newFromByteArray(buffer);
		    
		    buffer.reset();
		    
	    return extractedDuidVersionPair;
	  }
}
