/*
 * Carries a node's Tuid and its DuidVersionPair as one value that can be compared, hashed and
 * written to or read from a byte stream. equals needs both the pair and the Tuid to match, while
 * hashCode and compareTo use the pair alone. The stream form is the pair first, then the Tuid, and
 * newFromByteArray and fromByteStream read in that order. NodeRegistry keeps these pairs to
 * identify nodes after they are collected.
 */
package qnext.external.services.common.data.treemodel;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidVersionPair;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.serial.stream.ByteArrayInput;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.serial.stream.Deserializer;
import qnext.external.services.lib.io.stream.StreamCodec;

/**
 * Pairs a Tuid with a Duid and its version.
 */
public class TypeDataPair
    implements Deserializer, Serializable,  Comparable, Cloneable
{
    
  protected Tuid tuid;
  protected DuidVersionPair duidVersionPair;

    private static final StreamCodec codec = null;

    /**
     * Starts with an empty DuidVersionPair, whose Duid and version come later, for example through
     * fromByteStream.
     */
    public TypeDataPair(final Tuid tuid)
    {
      this.tuid =  tuid;
      this.duidVersionPair = new DuidVersionPair();
    }
    
    protected TypeDataPair(final Duid duid)
    {
      this.tuid = getTuid();
      this.duidVersionPair = new DuidVersionPair(duid);
    }

    /**
     * Stores the given pair without copying; newFromByteArray passes one freshly read from the
     * stream.
     */
    private TypeDataPair(final Tuid tuid, final DuidVersionPair pair)
    {
      this.tuid = tuid;
      this.duidVersionPair = pair;
    }

    /**
     * The pair is cloned, so setVersion on the copy leaves the source unchanged, while the Tuid is
     * shared.
     */
    public TypeDataPair(TypeDataPair other)
    {
      try
      {
          this.duidVersionPair = (DuidVersionPair)other.duidVersionPair.clone();
          this.tuid = other.tuid;
      } catch(CloneNotSupportedException ex)
      {
        ex.printStackTrace();
      }
    }
    
    public TypeDataPair(final Tuid tuid, final Duid duid, final DataVersion version)
    {
      this(tuid, new DuidVersionPair(duid, version));
    }
    
    
    //ACCESSORS
    public DuidVersionPair getDuidVersionPair()
    {
      // Returns the pair this object holds, so changes through it alter this object and its
      // hashCode.
      return duidVersionPair;
    }
    
    public Tuid getTuid()
    {
      return tuid;
    }

    public Duid getDuid()
    {
        return duidVersionPair.getDuid();
    }

    public DataVersion getVersion()
    {
        return duidVersionPair.getVersion();
    }

    //EQUALS
    @Override
    public boolean equals(final Object o)
    {
        TypeDataPair other = (TypeDataPair)o;
        DuidVersionPair otherPair = other.getDuidVersionPair();
        Tuid otherId = other.getTuid();
        return this.duidVersionPair.equals(otherPair)
          && this.tuid.equals(otherId);
    }

    //STRING
    @Override
    public String toString()
    {
      return "TUID="+tuid.toString() + " " + duidVersionPair.toString();
    }

    //HASHCODE
    @Override
    public int hashCode()
    {
        // Uses the pair alone, which still gives equal objects equal hashes, since equals requires
        // equal pairs.
        return duidVersionPair.hashCode();
    }

    //COMPARABLE
    public int compareTo(final Object o)
    {
        final TypeDataPair pair = (TypeDataPair)o;
        final DuidVersionPair other = pair.getDuidVersionPair();
        // Orders by the pair alone, so two objects with different Tuids can compare as 0 while
        // equals is false.
        return this.duidVersionPair.compareTo(other);
    }

    //MUTATORS

    public void setVersion(final DataVersion version)
    {
        // Changes the version in place, which can change hashCode and the ordering.
        this.duidVersionPair.setVersion(version);
    }


    //DESERIALIZATION--------------------

    public void toByteStream(DataOutputStream expose)
      throws IOException {
        // Pair first, then Tuid, the order that fromByteStream and newFromByteArray read back.
        duidVersionPair.toByteStream(expose);
        tuid.toByteStream(expose);
    }

    public void fromByteStream(final DataReader ba)
      throws IOException
    {
        duidVersionPair.fromByteStream(ba);
        // The pair has already been overwritten when this check throws. The Tuids are compared by
        // reference.
        if(Tuid.read(ba) != tuid)
        {
          throw new IllegalStateException("Deserialized Tuid " +
            "differs from the one before.");
        }
    }

    public static TypeDataPair newFromByteArray(
      final DataReader ba)
      throws IOException
    {
        final DuidVersionPair pair =
          DuidVersionPair.newFromByteArray(ba);
        final Tuid tuid = Tuid.read(ba);
        return new TypeDataPair(tuid, pair);
    }

    //**Like newFromByteArray but the mark and reset leave the
    //* input at the position it had before.
    public static TypeDataPair extractTypeDataPair (
      DataReader fromWildBufferWorld)
      throws IOException
    {
        // The mark is set before the read, so the reset returns the input to where parsing began.
        fromWildBufferWorld.mark(0);
        TypeDataPair workingPair = newFromByteArray(fromWildBufferWorld);
        fromWildBufferWorld.reset();
        return workingPair;
    }

}//TypeDataPair
