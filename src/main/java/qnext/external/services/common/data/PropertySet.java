package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UTFDataFormatException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.interf.PropertySetListener;
import qnext.external.services.develop.log.DevLog;
import qnext.external.services.lib.io.stream.ClassDescriptor;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.data.io.Streamable;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * PropertySet is a set a properties of any type.
 * <p>
 * It is implemented as a Hashtable.
 *
 */
public class PropertySet
        implements Streamable, Serializable, Disposable
{
   private  Hashtable    properties        = new Hashtable ();
   private  LinkedList   listeners          = new LinkedList ();
   private  int          disposeState      = 0;

   private static final ClassDescriptor instanceObject = null;

   /**
    * Sets string property into the list. Overwrites existing value.
    */
   public void setString (String propertyName, String value)
   {
      // Longer strings are still stored after the warning. A null name or value fails here on
      // length(). The log keeps at most 256 chars of each, so a 1000-char value logs its first
      // 256.
      if( propertyName.length() > 256 || value.length() > 256 )
      {
         int k1 = Math.min( propertyName.length(), 256 );
         int k2 = Math.min( value.length(), 256 );

         DevLog.log("Property string too long: name (first 256 chars) = " +
                  propertyName.substring( 0, k1 ) +
                  ", value (first 256 chars) = " +
                  value.substring( 0, k2 ),
                  DevLog.LogLevel.WARNING,
                  true );
      }

      properties.put(propertyName, value);
      notifyListeners ();
   }

   /**
    * Sets int property into the list.
    */
   public void setInt(String propertyName, int value)
   {
      // Every typed setter stores the decimal text, so any typed getter can read any key.
      // setFloat(n, 1.5f) stores "1.5", and getInt(n) then throws NumberFormatException.
      Integer valueBoxed = value;
      properties.put(propertyName, valueBoxed.toString ());
      notifyListeners ();
   }

   /**
    * Sets long property into the list.
    */
   public void setLong(String propertyName, long value)
   {
      Long valueBoxed = value;
      properties.put(propertyName, valueBoxed.toString ());
      notifyListeners ();
   }

   /**
    * Sets float property into the list.
    */
   public void setFloat(String propertyName, float value)
   {
      Float valueBoxed = value;
      properties.put(propertyName, valueBoxed.toString ());
      notifyListeners ();
   }

   /**
    * Sets double property into the list.
    */
   public void setDouble(String propertyName, double value)
   {
      Double valueBoxed = value;
      properties.put(propertyName, valueBoxed.toString ());
      notifyListeners ();
   }

   /**
    * Quick Insertion of all property pairs from the other into this.
    * <p>
    * Duplicates are overwritten !
    */
   public void putAll(PropertySet other)
   {
      /// AQuick slopy method. Relies on Hashtable thread safety.
      properties.putAll (other.properties);
      // Listeners are told once for the whole batch, not once per copied entry.
      notifyListeners ();
   }

   public void addListener(PropertySetListener listener)
   {
      synchronized (listeners)
      {
         listeners.add(listener);
      }
   }

   public void removeListener(PropertySetListener listener)
   {
      if (null == listeners)
         return;
      synchronized (listeners)
      {
         listeners.remove(listener);
      }
   }

   public void notifyListeners()
   {
      // The list is copied under the lock and iterated outside it. Listeners can then add or
      // remove listeners during notify without a ConcurrentModificationException, and no callback
      // runs while the lock is held.
      LinkedList copyList = new LinkedList();

      synchronized (listeners)
      {
         copyList.addAll(listeners);
      }
      Iterator iterator = copyList.iterator();
      while (iterator.hasNext())
      {
         Object next = iterator.next();
         // Entries that are not PropertySetListener are skipped silently.
         if (false == next instanceof PropertySetListener)
            continue;

         ((PropertySetListener) next).notify(this);
      }

   }
   /**
    * Returns string property from the list.
    */
   public String getString(String propertyName)
   {
      // Returns null when the name is absent; every setter stores a String, so the cast holds.
      return (String) properties.get(propertyName);
   }

   /**
    * Returns int property from the list. Returns default value if not found.
    */
   public int getInt(String propertyName, int defaultValue)
   {
      String valueBoxed = getString(propertyName);

      if (null == valueBoxed)
         return defaultValue;
      else
         return Integer.parseInt (valueBoxed);
   }

   /**
    * Returns int property from the list. Returns 0 if not found.
    */
   public int getInt(String propertyName)
   { 
      return getInt(propertyName, 0);
   }

   /**
    * Returns long property from the list. Returns default value if not found.
    */
   public long getLong(String propertyName, long defaultValue)
   {
      String valueBoxed = getString(propertyName);

      if (null == valueBoxed)
         return defaultValue;
      else
         return Long.parseLong(valueBoxed);
   }

   /**
    * Returns long property from the list. Returns 0 if not found.
    */
   public long getLong(String propertyName)
   {
      return getLong(propertyName, 0);
   }

   /**
    * Returns float property from the list. Returns default value if not found.
    */
   public float getFloat(String propertyName, float defaultValue)
   {
      String valueBoxed = getString(propertyName);

      if (null == valueBoxed)
         return defaultValue;
      else
         return Float.parseFloat(valueBoxed);
   }

   /**
    * Returns float property from the list. Returns 0.0 if not found.
    */
   public float getFloat(String propertyName)
   {
      return getFloat(propertyName, 0.0f);
   }

   /**
    * Returns double property from the list. Returns default value if not found.
    */
   public double getDouble(String propertyName, double defaultValue)
   {
      String valueBoxed = getString(propertyName);

      if (null == valueBoxed)
         return defaultValue;
      else
         return Double.parseDouble(valueBoxed);
   }

   /**
    * Returns double property from the list. Returns 0.0 if not found.
    */
   public double getDouble(String propertyName)
   {
      return getDouble(propertyName, 0.0);
   }

   /**
    * Slices the set and returns subset
    */
   public PropertySet subset(String[] propertyNames)
   {
      if (null == propertyNames || 0 == propertyNames.length)
         throw new IllegalArgumentException(
                 "Property names could be neither null, nor have a zero length.");

      // The result is a new set with no listeners. Names with no value here are left out rather
      // than mapped to null.
      PropertySet result = new PropertySet();

      for (int it = 0; it < propertyNames.length; ++it)
      {
         String name = propertyNames[it];

         String Property = getString(name);
         if (null != Property)
            result.setString(name, Property);
      }

      return result;
   }

   public boolean sameAs(Object other)
   {
      // Only the keys of the other set are walked, so keys present just in this set do not make
      // the result false. A non-PropertySet argument throws ClassCastException.
      PropertySet otherSet = (PropertySet) other;
      Enumeration myEnumeration = otherSet.properties.keys();
      boolean sameAs = true;

      while (true == myEnumeration.hasMoreElements())
      {
         String key = (String) myEnumeration.nextElement();
         String value1 = this.getString(key);
         String value2 = otherSet.getString(key);

         if (null == value2)
         {
            sameAs = false;
            break;
         }
         if (false == value2.equals(value1))
         {
            sameAs = false;
            break;
         }
      }

      return sameAs;
   }

   public Iterator entries()
   {
      // This is a live view of the Hashtable. Changing the set while iterating makes the iterator
      // throw ConcurrentModificationException.
      return properties.entrySet().iterator();
   }

   public void destroy()
   {
      // The first call marks the set disposed and clears the listeners; later calls return at
      // once.
      if (disposeState == 0)
      {
         synchronized (this)
         {
            if (disposeState == 0)
            {
               disposeState = 1;
            }
            else
            {
               return;
            }
         }
      }
      else if (disposeState == 1)
      {
         return;
      }
      synchronized (listeners)
      {
         listeners.clear();
      }

   }

   public void writeTo( DataOutputStream out ) throws IOException
   {
      Hashtable r = properties;
      int propertiesNumber = r.size();

      // Only the low 16 bits of the count go out, and readFrom reads them back signed. So the
      // format carries at most 32767 entries.
      out.writeShort( propertiesNumber );

      for (Enumeration<String> e = properties.keys(); e.hasMoreElements();)
      {
         String key = e.nextElement();
         String value = (String) r.get(key);

         try
         {
            // writeUTF throws UTFDataFormatException when the encoded string passes 65535 bytes.
            // The oversized pair is logged, truncated to 256 chars, and the exception is passed
            // on.
            out.writeUTF(key);
            out.writeUTF(value);
         }
         catch (UTFDataFormatException ex)
         {
            int k1 = Math.min(key.length(), 256);
            int k2 = Math.min(value.length(), 256);

            DevLog.report(
               "Property too long: key (first 256 chars) = " + key.substring( 0, k1 ) + 
               ", value (first 256 chars) = " + value.substring( 0, k2 )
            );
            throw ex;
         }
      }
   }

   public void readFrom( DataReader in ) throws IOException
   {
      // Entries are added to the existing ones without clearing them first, and listeners are not
      // notified. Keys and values are interned.
      int propertiesCount = in.readShort();

      for( int it = 0; it < propertiesCount; it ++ )
      {
         String sKey = in.readUTF().intern();
         String sString = in.readUTF().intern();
         properties.put(sKey, sString);
      }
   }
}
