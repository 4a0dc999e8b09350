/*
 * Gathers playlist entries into a position-indexed list and later writes them into a Category's
 * children in flush. The constructor queues one index for each item the CategoryCounts adapter
 * counts. insertItem then receives each BindingInfo with its position: media nodes are stored
 * directly, while other pairs increment the adapter and, when expanding everything, add a list of
 * their media children. flush adds each stored entry not already among the children, starting at
 * the lowest changed position. If this playlist was the GUI's pending selection, flush also plays
 * the first entry it visits.
 */
package qnext.external.services.jukebox.client.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.gui.ListView;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.JukeboxActions;
import qnext.external.services.jukebox.common.media.Category;
import qnext.external.services.jukebox.common.media.MediaNode;

public class PlaylistLoader extends ListView
{
   private KJBClientGui gui;
   private Category container;
   private Duid key;

   private SearchResultsManager.CategoryCounts adapter;

   // control flag
   private boolean expandAll;
   /**
    * Lowest position given to insertItem, and Integer.MAX_VALUE until the first insert; flush
    * starts adding children there.
    */
   private int firstChanged;

   /**
    * Holds TypeDataPair entries, LinkedLists of media children, and null padding; flush skips the
    * nulls.
    */
   private ArrayList entries;

   public PlaylistLoader(Category container, Duid key,
                         SearchResultsManager.CategoryCounts adapter,
                         KJBClientGui gui, boolean all)
   {
      this.entries = new ArrayList();
      firstChanged = Integer.MAX_VALUE;

      this.container = container;
      this.key = key;
      this.adapter = adapter;
      this.gui = gui;
      this.expandAll = all;

      if (true == all)
      {
         adapter.setParent(true, key);
      }

      // Queue up all of the items in the ListView
      int size = adapter.getCount();
      for (int i = 0; i < size; i++)
      {
         queue(new Integer(i));
      }

      Duid toSelect = gui.getPendingDuid();
      // A pending selection matching this key is taken and then cleared, so only one loader acts
      // on it.
      if ((null != toSelect) && (true == key.equals(toSelect)))
      {
         selected = true;
         gui.setPendingDuid(null);
      }
   }

   private boolean selected;

   @Override
   protected void clearItems()
   {

   }

   @Override
   protected void insertItem(Object data, int pos)
   {
      BindingInfo info = (BindingInfo) data;
      TypeDataPair node = new TypeDataPair(info.getPair());
      Tuid tuid = node.getTuid();

      // Keep track of the lowest position added
      if (pos < firstChanged)
      {
         firstChanged = pos;
      }

      // Pads with nulls so the add at pos is a valid index; for example, size 2 and pos 4 add 3
      // nulls (size 5), and then add(4, node) pushes the last null to index 5.
      if (entries.size() < pos + 1)
      {
         int old = entries.size();
         int add = pos + 1 - old;
         for (int i = 0; i < add; i++)
         {
            entries.add(null);
         }
      }

      // Only media nodes that are not missing playlists are stored as single entries.
      if ((MediaNode.tuid == tuid) && (false ==
              SearchResultsManager.isMissingPlaylist(info)))
      {
         adapter.onItemAdded(key);
         entries.add(pos, node);
      }
      else
      {
         updateFrom(pos);
         adapter.increment(key);
         if (true == expandAll)
         {
            LinkedList list = new LinkedList();
            // Any pair that is not a valid media node is cast to Category here.
            Category category = (Category) info.getPair();

            int count = category.getChildren().size();
            for (int i = 0; i < count; i++)
            {
               TypeDataPair child = category.getChildren().getPairAt(i);
               if (true == child.getTuid().equals(MediaNode.tuid))
               {
                  list.add(child);
               }
            }

            // The list is inserted at the info's own index, not at pos.
            entries.add(info.getIndex(), list);
         }
      }
   }

   @Override
   protected void onRemove(Object id, int count)
   {
   }

   @Override
   protected void onResize(int newSize)
   {
   }

   public Category getContainer()
   {
      return container;
   }

   /**
    * Adds the collected entries to the container's children.
    */
   public void flush()
   {
      // marker grows by one for each new child, so new children keep entry order; for example,
      // with firstChanged 3, two new entries go to 3 and 4.
      int marker = firstChanged;
      NodeContainer.ChildList children = container.getChildren();
      Iterator iter = entries.iterator();

      while (iter.hasNext())
      {
         Object next = iter.next();
         boolean exist = false;

         if (next instanceof LinkedList)
         {
            LinkedList child = (LinkedList) next;

            Iterator iter2 = child.iterator();
            while (iter2.hasNext())
            {
               TypeDataPair curr = (TypeDataPair) iter2.next();
               exist = children.containsChild(curr.getDuid());

               // The first entry visited is played whether or not it already existed, and then
               // selection is cleared.
               if (true == selected)
               {

                  selectTuid(curr.getDuid());
                  selected = false;

               }

               if (false == exist)
               {
                  children.addChild(curr, marker);
                  ++marker;
               }
            }
         }
         else if (next instanceof TypeDataPair)
         {
            TypeDataPair curr = (TypeDataPair) next;
            exist = (-1 != children.indexOf(curr.getDuid()));

            if (true == selected)
            {

               selectTuid(curr.getDuid());
               selected = false;

            }

            if (false == exist)
            {
               children.addChild(curr, marker);
               ++marker;
            }
         }
      }

      // Runs once after all additions.
      container.getDataTree().updateNode(container);
   }

   private void selectTuid(Duid childDuid)
   {
      selected = false;
      ((JukeboxActions) gui.getMainPanel().getComponentInfo()).playItem(childDuid);
   }


   @Override
   protected void refresh()
   {
      // Failures while updating navigation buttons are logged and not thrown.
      try
      {
         gui.updateNavigationButtons();
      }
      catch (Exception e)
      {
         DebugLog.logThrowable(e);
      }
   }
}
