/*
 * Stores up to 100 string pairs in two parallel arrays and keeps the entries packed at the front,
 * so keyAt and valueAt walk them in insertion order. Keys are matched with compareTo. put keeps
 * the first value stored for a key, and remove closes the gap it leaves.
 */
package qnext.external.services.poker.com;

import java.lang.ref.WeakReference;

public class KeyValueTable
{
    /**
     * Every loop scans all 100 slots, and put drops a pair without notice once all of them are
     * taken.
     */
    public final static int CAPACITY = 100;
    /**
     * values[i] belongs to keys[i]. A null key marks a free slot, and all free slots sit after the
     * used ones.
     */
    String[] values;
    String[] keys;
    public KeyValueTable()
    {
        this.values = new String[CAPACITY];
        WeakReference<String[]> holdValues = new WeakReference<String[]>(values);
        this.keys = new String[CAPACITY];
        WeakReference<String[]> holdKeys = new WeakReference<String[]>(keys);

    }

    public void clear()
    {
        for (int i = 0; i < KeyValueTable.CAPACITY; i++)
        {
            values[i] = null;
            keys[i] = null;
        }
    }

    public void remove(String key)
    {
        // Only the first matching slot is cleared. put never stores a key twice, so there is at
        // most one match.
        for (int i = 0; i < KeyValueTable.CAPACITY; i++)
        {
            if (keys[i] != null && keys[i].compareTo(key) == 0)
            {
                values[i] = null;
                keys[i] = null;
                break;
            }
        }

        // remove the vacancy
        for (int i = 0; i < KeyValueTable.CAPACITY - 1; i++)
        {
            // One pass moves the hole to the end: with a hole at 2, entry 3 shifts to 2, then
            // entry 4 fills 3, and so on. Nothing shifts when the key was absent.
            if (keys[i] == null && keys[i + 1] != null)
            {
                values[i] = values[i + 1];
                keys[i] = keys[i + 1];
                values[i + 1] = null;
                keys[i + 1] = null;
            }
        }
    }

    public String valueAt(int index)
    {
        // Indexes at or past size() return null.
        return values[index];
    }

    public String lookupValue(String key)
    {
        String value = "";
        for (int i = 0; i < KeyValueTable.CAPACITY; i++)
        {
            // A missing or null key gives the empty string, while a key stored with a null value
            // gives null.
            if (keys[i] != null && key != null && key.compareTo(keys[i]) == 0)
            {
                value = values[i];
                return value;
            }
        }
        return "";
    }

    public String keyAt(int index)
    {
        return keys[index];
    }

    public int size()
    {
        int count = 0;
        for (int i = 0; i < KeyValueTable.CAPACITY; i++)
        {
            if (keys[i] != null)
            {
                count++;
            }
        }
        return count;
    }

    public boolean containsKey(String key)
    {
        for (int i = 0; i < KeyValueTable.CAPACITY; i++)
        {
            if (keys[i] != null && keys[i].compareTo(key) == 0)
            {
                return true;
            }
        }
        return false;
    }

    public void put(String key, String value)
    {
        // An existing key keeps its old value and the new one is ignored.
        if (containsKey(key))
        {
            return;
        }
        // Because entries stay packed, the first free slot is at index size().
        for (int i = 0; i < KeyValueTable.CAPACITY; i++)
        {
            if (keys[i] == null)
            {
                keys[i] = key;
                values[i] = value;
                return;
            }
        }
    }
}
