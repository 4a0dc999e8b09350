/*
 * Keeps an ordered list of Long values in a LinkedList, duplicates allowed. remove and contains
 * match by equals, and remove drops only the first match. The iterator yields typed Long values
 * and offers no removal; clear and removeAll do the same.
 */
package qnext.external.services.file.client.logic;

import java.util.LinkedList;
import java.util.ListIterator;

import qnext.external.services.lib.external.util.lifecycle.Disposable;

public class LongList implements Disposable
{
  private LinkedList items = new LinkedList();

  public void add( Long aLong)
  {
    items.add( aLong);
  }

  public boolean remove( Long aLong)
  {
    return items.remove( aLong);
  }

  public boolean contains( Long aLong)
  {
    return items.contains( aLong);
  }

  public void removeAll()
  {
    items.clear();
  }

  public int size()
  {
    return items.size();
  }

  public LongListIterator iterator()
  {
    return new LongListIterator( items.listIterator());
  }

  public void clear()
  {
    removeAll();
  }

  //-------------------------------------------------

  public class LongListIterator
  {
    private ListIterator listIterator;

    public LongListIterator( ListIterator listIterator)
    {
      this.listIterator = listIterator;
    }

    public boolean hasNext()
    {
      return listIterator.hasNext();
    }

    public Long next()
    {
      // The cast holds because add only accepts Long values.
      return (Long)listIterator.next();
    }
  }
}
