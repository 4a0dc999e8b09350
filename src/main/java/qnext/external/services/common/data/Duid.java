package qnext.external.services.common.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.cache.ContentType;
import qnext.external.services.common.cache.NodeStoreKey;
import qnext.external.services.lib.io.stream.ClassDescriptor;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.serial.io.ByteInput;
import qnext.external.services.lib.bits.BitNumber;
import qnext.external.services.lib.util.core.bits.BitStructure;
import qnext.external.services.lib.bits.BitValue;

/**
 * A 63-bit node store key; instances are built only through the constructor, fromString or read.
 */
public class Duid extends BitStructure implements NodeStoreKey, ContentType
{
   private final static BitNumber.ByteSpec idKind = new BitNumber.ByteSpec(63);
   private static final String immutableMessage =                                          "Duid class is Immutable by design.";


   public static final Duid instance = new Duid();
   /** No Duid: the parent of the root and a sender's empty subtree root. */
   public static final Duid NONE = instance;
   /** Not yet set: a representer's subtree root before it is given one. */
   public static final Duid UNDEFINED = instance;
   /** The parent that new nodes of a sender hang under: the root node. */
   public static final Duid DEFAULT_PARENT = new Duid(1L);
   private static final ClassDescriptor instanceObject = null;

   private Duid()
   {
   }

   public Duid (long value)
   {
      super (value);
   }

   public final BitStructure.BitSpec getSpec()
   {
      return idKind;
   }

   /// NodeStoreKey interface implementation
   ///

   public String toText()
   {
      // The store key text is the same as toString.
      return toString();
   }

   @Override
   public void writeTo( DataOutputStream out ) throws IOException
   {
      super.writeTo( out );
   }

   /**
    * UnimplementableMethod is not implementable in immutable object.
    */
   public void readFromStream( DataInputStream in ) throws IOException
   {
      // Immutable. Use read to build a Duid from a stream.
      throw new IllegalStateException( immutableMessage );
   }

   /**
    * UnimplementableMethod is not implementable in immutable object.
    */
   @Override
   public void setFromString (java.lang.String value)
   {
      throw new IllegalStateException( immutableMessage );
   }

   // static immutable methods for object creation
   ///
   public static Duid fromString( String value )
   {
      // Throws NumberFormatException for null or non-decimal text.
      return new Duid( Long.parseLong(  value ) );
   }

   public static Duid read( ByteInput in ) throws IOException
   {
      // Reads an 8-byte long.
      long duidAsLong = in.readLong();
      return new Duid( duidAsLong );
   }
}
