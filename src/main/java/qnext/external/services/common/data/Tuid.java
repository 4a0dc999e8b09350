/*
 * Builds and resolves Tuids, 31-bit packed identifiers for node types. Factory joins four parts:
 * an id from the node service's id source, a kind looked up in an IdCache, a caller-supplied type
 * descriptor, and an 8-bit ClassHash folded from the node class's public field types. Serial sizes
 * its value from the bits those parts leave over. Tuids are immutable: the stream and string
 * setters throw, and reading one resolves the int through the node registries instead of
 * constructing it. Loading the class registers primary with the service's factory, so
 * NodeServiceBase must be ready first.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import qnext.external.services.common.NodeServiceBase;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.lib.io.stream.ClassDescriptor;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.serial.io.ByteInput;
import qnext.external.services.lib.bits.BitNumber;
import qnext.external.services.lib.util.core.bits.BitStructure;
import qnext.external.services.lib.bits.BitValue;
import qnext.external.services.lib.bits.FixedBitNumber;
import qnext.external.services.lib.util.core.ids.BoundedId;
import qnext.external.services.lib.util.core.ids.IdCache;

public class Tuid extends BitStructure
{
   public static class Serial extends BitStructure
   {
      public static final BitNumber.ByteSpec kind;
      public static final Serial instance;
      private static long mask;

      static 
      {
         // Bits left over after the source id, buffer and class hash parts
         int bitCount = Tuid.tuidKind.getBitCount() - 
                        NodeServiceBase.SOURCE_BITS - 
                        Factory.bufferBits - 
                        ClassHash.kindBits.getBitCount();
         kind = new BitNumber.ByteSpec( bitCount );
         instance = new Serial();
         // With no bits left over, mask stays 0, so every Serial built afterwards holds the value
         // 0.
         if (1 > bitCount)
         {
            (new Throwable("Incorrect TUID format.")).printStackTrace();
            mask = 0;
         }
         else
            mask = (1 << bitCount) - 1;
      }

      private Serial()
      {
         super();
      }

      public Serial (long value)
      {
         // Keeps only the low bitCount bits; with a bitCount of 5, mask is 31 and a value of 37
         // becomes 5.
         super (mask & value);
      }

      public final BitStructure.BitSpec getSpec()
      {
         return kind;
      }
   }

   protected static class ClassHash extends BitStructure
   {
      public static final BitNumber.ByteSpec kindBits = new BitNumber.ByteSpec(8);
      public static final ClassHash instance = new ClassHash();
      private static final long mask = (1 << ClassHash.kindBits.getBitCount()) - 1 ;
      /**
       * Keys are wrapper classes, so a primitive field such as int reports int.class, misses every
       * key, and falls back to the null entry's weight of 11.
       */
      private static final HashMap typeWeights = new HashMap();

      static{
         typeWeights.put(null, new Long(11));
         typeWeights.put(Byte.class, new Long(13));
         typeWeights.put(Short.class, new Long(17));
         typeWeights.put(Integer.class, new Long(19));
         typeWeights.put(Long.class, new Long(23));
         typeWeights.put(Float.class, new Long(29));
         typeWeights.put(Double.class, new Long(31));
         typeWeights.put(Character.class, new Long(37));
         typeWeights.put(String.class, new Long(41));
         typeWeights.put(Boolean.class, new Long(43));
      }

      /**
       * Sums the weights of the public, non-transient fields, inherited ones included, then
       * XOR-folds the sum into 8 bits.
       */
      private static long hashOfFields(Class typeDesc)
      {
         Field[] fields = typeDesc.getFields();

         long weight = 0;

         for (int it = 0; it < fields.length; ++it)
         {
            Field field = fields[it];

            if (true == Modifier.isTransient(field.getModifiers()))
               continue; // skip fields marked as transient
            Class fieldTypeDesc = field.getType();

            Long item;

            if (true == typeWeights.containsKey(fieldTypeDesc))
               item = ((Long) typeWeights.get(fieldTypeDesc)).longValue();
            else
               item = ((Long) typeWeights.get(null)).longValue();

            weight += item;
         }

         long hash = 0;

         int shift = ClassHash.kindBits.getBitCount();

         // Each pass XORs the low 8 bits into hash and shifts them out; a weight of 300 gives 44
         // then 1, so the hash is 45.
         while (0 != weight)
         {
            hash ^= (weight & mask);
            weight >>= shift;
         }

         return hash;
      }

      private ClassHash()
      {
         super();
      }

      public ClassHash(Class typeDesc)
      {
         super(hashOfFields(typeDesc));
      }
      public final BitStructure.BitSpec getSpec()
      {
         return kindBits;
      }
   }

   public static class Factory
   {
      public static final int BUFFER_SIZE = 1024;
      /**
       * Width of the cache's buffer part, taken from BUFFER_SIZE; Serial's static block subtracts
       * it when sizing its own part.
       */
      public static final int bufferBits = BoundedId.bitsFor(BUFFER_SIZE);
      private NodeServiceBase.IdSource sourceFactory;
      private  IdCache cache;

      public Factory(NodeServiceBase.IdSource newSourceFactory)
      {

         cache = new IdCache(bufferBits);
         sourceFactory = newSourceFactory;
      }

      /**
       * Synchronized with create and createTuid, so a registration and an id lookup never run on
       * the cache at once.
       */
      public synchronized void register(Tuid value)
      {
         long id = value.longValue();

         BoundedId.Value nextAvailableId = new BoundedId.Value(id, cache.getBits());
         long receivedId = (cache.reserve(nextAvailableId)).longValue();

         // A reserve that hands back any value other than the one asked for means the id is
         // already held, so the request is rejected rather than accepting a different id.
         if (receivedId != id)
            throw new IllegalArgumentException("desiredValue = " + id +
                    " has been used");
      }

      public synchronized Tuid create(DataNode ancestorNode,
              BitNumber typeDesc)
      {
         // Kind comes from the node's own kind string, whereas createTuid uses the class name.
         BitNumber kind = cache.lookup((String) ancestorNode.getKind ());

         return createWith(kind, typeDesc, new ClassHash(ancestorNode.getClass()));
      }

      /**
       * Creates the Tuid of a node class: its kind is looked up by the class name, so every
       * class gets one kind.
       */
      public synchronized Tuid createTuid(Object node, BitNumber typeDesc)
      {
         BitNumber kind = cache.lookup(node.getClass().getName());

         return createWith(kind, typeDesc, new ClassHash(node.getClass()));
      }

      /**
       * Not synchronized itself, so it relies on create and createTuid holding the lock; each call
       * draws a fresh id from the source, so two calls with the same inputs still differ.
       */
      protected Tuid createWith(BitNumber kind, BitNumber typeDesc,
                                BitNumber typeHash)
      {
         BoundedId.Value id = sourceFactory.next();

         BitNumber[] items = new BitNumber[4];

         items[0] = id;
         items[1] = kind;
         items[2] = typeDesc;
         items[3] = typeHash;

         // The four parts are packed in array order: source id, kind, type descriptor, class hash.
         FixedBitNumber result = new FixedBitNumber(items);

         return new Tuid(result);
      }
   }

   private final static BitNumber.ByteSpec tuidKind = new BitNumber.ByteSpec(31);
   private static final String immutableMessage =
                                    "Tuid class is Immutable by design.";

   public static final Tuid primary;
   public static final Tuid alternate;

   static
   {
      // Runs at class load and needs NodeServiceBase to already supply a Tuid factory. If register
      // throws here, class initialization fails with ExceptionInInitializerError.
      Tuid.Factory factory = NodeServiceBase.getInstance().getTuidFactory();
      primary = new Tuid();

      factory.register(primary);
      alternate = (Tuid) primary.copyMasked();
      factory.register(primary);
   }

   private static final ClassDescriptor instanceObject = null;

   private Tuid()
   {
      /// Do nothing.
   }

   private Tuid (BitNumber value)
   {
      super (value);
   }

   public static Tuid fromInt(int value)
   {

      // Looks up an existing Tuid by value instead of building a new one, in either node registry.
      Tuid found = NodeFactory.findByTuid(value);
      // When the first registry has no match, the second registry's answer is returned as it
      // stands.
      return (null != found) ? found : qnext.external.services.common.data.treemodel.NodeFactory.findTuidByValue(value);
   }

   @Override
   public void writeTo( DataOutputStream out ) throws IOException
   {
      super.writeTo( out );
   }
   /**
    * UnimplementableMethod is not implementable in immutable object.
    */
   @Override
   public void readFrom( DataReader in ) throws IOException
   {
      // Throws because a Tuid is never filled in place; read builds one from the stream instead.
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

   
   public final BitStructure.BitSpec getSpec()
   {
      return tuidKind;
   }

   /**
    * Consumes exactly four bytes and returns an already known Tuid from the registries; no new
    * Tuid is ever built here.
    */
   public static Tuid read( ByteInput in ) throws IOException
   {
      int tuidAsInt = in.readInt();
      return fromInt( tuidAsInt );
   }
}
