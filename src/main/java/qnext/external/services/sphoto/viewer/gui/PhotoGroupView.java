/*
 * Keeps one node of the photo data graph on screen in one of three modes, chosen by the
 * constructor used: a combo box of child albums, a photo view of the node's images, or a search
 * view. The search view shows only images whose text matches a caption and spawns a child view for
 * each album. attach binds the view into the dynamic filter by method name and activates it. On
 * start the wrapper asks outSelectList for the node's "Name" field, and each BindingUpdate then
 * reaches UpdateHandler.onUpdate, which routes bindings by node type to ComboUpdater or
 * ItemUpdater. Search children share the parent's listener, update flag, filter and build graph.
 */
package qnext.external.services.sphoto.viewer.gui;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.BindingUpdate;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.representer.BindingInfo;
import qnext.external.services.common.data.interf.InUpdateList;
import qnext.external.services.common.data.interf.OutSelectList;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.common.gui.ListUpdater;
import qnext.external.services.core.util.state.sync.flag.UpdateFlag;
import qnext.external.services.lib.framework.filter.AbstractFilter;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.lib.framework.filter.Filter;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.FilterWrapper;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.common.album.Album;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.tiles.ImageRectUniTile;
import qnext.external.services.sphoto.viewer.model.Caption;
import qnext.services.api.ClientAPI;

public class PhotoGroupView extends AbstractFilter
{
  /**
   * The combo constructor sets MODE_COMBO, the photo view constructor MODE_TREE and the criteria
   * constructor MODE_SEARCH; nothing changes the mode afterwards.
   */
  public static final int MODE_COMBO = 0;
  public static final int MODE_TREE = 1;
  public static final int MODE_SEARCH = 2;

  public static final String SEARCH_RESULTS_NAME = "Search Results";
  public interface SelectionListener {
    public void onSelect(int level);
  }
  private static final int NO_INDEX = -1;
  /**
   * Combo index of the "Search Results" entry once it has been auto-selected; it stays NO_INDEX
   * until then, even after entry 0 was selected.
   */
  private int selectedIndex = NO_INDEX;
  private JComboBox comboBox;
  /**
   * Album keys already placed in the combo box, so repeated updates for one album add no second
   * entry; created only in combo mode.
   */
  private HashSet addedKeys;
  /**
   * Images by node key, used to skip photos already shown and to detach them all on stop; created
   * only in photo view and search modes.
   */
  private Hashtable viewsByKey;
  private ViewerContextMenu photoView;
  private ItemUpdater itemUpdater;
  private ComboUpdater comboUpdater;
  private List childGroups;
  /**
   * Set on a search child whose own album matched the search, so all its photos are shown without
   * testing each one.
   */
  private boolean matchedBySearch;
  private Caption searchCriteria;
  private ClientAPI clientApi;
  private PhotoViewer listener;
  private Album infoCache;
  // information used to identify the actual content of the view
  private Tuid dataPair;
  private OutSelectList outSelectList;
  private InUpdateList inUpdateList;
  private int mode;
  /**
   * 0 until the first destroy call claims teardown, then 1.
   */
  private int destroyState = 0;
  private SelectionListener selectionListener;
  private Duid selectedKey;
  /**
   * Set once the first photo load has started; search children receive the parent's instance, so
   * the whole tree of views sees one flag.
   */
  private UpdateFlag updateFlag = new UpdateFlag(false);

  private PhotoGroupView(Tuid dp)
  {
    dataPair = dp;
    // Placeholder album that collects the entries ComboUpdater inserts; search mode renames it.
    infoCache = new Album("NOT AVAILABLE", dp);
    inUpdateList = new UpdateHandler();
  }

  public PhotoGroupView(JComboBox combo, Tuid dp)
  {
    this(dp);
    comboBox = combo;
    mode = MODE_COMBO;
    comboUpdater = new ComboUpdater();
    addedKeys = new HashSet();
  }

  public PhotoGroupView(ViewerContextMenu photoView, Tuid dp)
  {
    this(dp);
    this.photoView = photoView;
    mode = MODE_TREE;
    itemUpdater = new ItemUpdater();
    viewsByKey = new Hashtable();
  }

  public PhotoGroupView(ViewerContextMenu photoView, Caption criteria, Tuid dp)
  {
    // The photo view constructor runs first, so search mode also gets itemUpdater and viewsByKey
    // before the mode is overridden.
    this(photoView, dp);
    mode = MODE_SEARCH;
    childGroups = new LinkedList();
    searchCriteria = criteria;
    infoCache.setString("Name", SEARCH_RESULTS_NAME);
  }

  void attach()
  {
    DynamicFilter dynamicFilter = getDynamicFilter();
    // The binding names the methods through which the filter exchanges lists; start dereferences
    // outSelectList, so it has to be set by the time start runs.
    dynamicFilter.bind(this, "getInUpdateList", "setOutSelectList");
    dynamicFilter.attach(this);
    
    activate();
  }

  void detach()
  {
    getDynamicFilter().detach(this);
  }

  public void setOutSelectList(OutSelectList list)
  {
    outSelectList = list;
  }

  public InUpdateList getInUpdateList()
  {
    return inUpdateList;
  }

  public OutSelectList getOutSelectList()
  {
    return outSelectList;
  }

  public Album getInfoCache()
  {
    return infoCache;
  }

  @Override
  protected FilterWrapper createFilterHandler()
  {
    return new ViewerFilterWrapper(this);
  }

  @Override
  public void destroy()
  {
    // The state is checked again inside the lock so only one caller moves it from 0 to 1 and runs
    // the teardown; every later call returns early.
    if (destroyState == 0)
    synchronized(this)
    {
      // check status again after gaining lock
      if (destroyState == 0)
      {
        destroyState = 1;
      }
      else
      {
        return;
      }
    }
    else if (destroyState == 1)
    {
      return;
    }

    super.destroy();

    Disposer.disposeAll(new Object[] { inUpdateList });

    outSelectList = null;
  }

  /**
   * Builds a full-image ViewerPhotoImage for the binding's node, sharing this view's build graph
   * and filter, then registers it through addViewerImage.
   */
  private ViewerPhotoImage createViewerImage(BindingInfo binding)
  {
    DynamicFilter dynamicFilter = getDynamicFilter();
    Tuid dp = binding.getNode();
    ViewerPhotoImage image = new ViewerPhotoImage(ViewerPhotoImage.TYPE_IMAGE, dp);
    image.setBuildGraph(getBuildGraph());
    image.setDynamicFilter(dynamicFilter);
    addViewerImage(image);
    return image;
  }

  /**
   * Binds and activates the image, then fetches its panel, which getView builds on its first call,
   * and binds and activates that as well.
   */
  private void addViewerImage(ViewerPhotoImage image)
  {
    DynamicFilter dynamicFilter = getDynamicFilter();
    dynamicFilter.bind(image, "getInUpdateProperty", "setOutSelectProperty");
    dynamicFilter.attach(image);
    image.activate();
    BasePhotoPanel imagePanel = image.getView();
    dynamicFilter.bind(imagePanel, "getInUpdateView", "setOutSelectView");
    dynamicFilter.attach(imagePanel);
    imagePanel.activate();

    // Keyed by node key so showPhoto can skip a photo that is already shown.
    viewsByKey.put(image.getDataPair().getTuid(), image);
  }

  /**
   * Resets the item list, detaches every panel before its image and empties the map, so the next
   * start builds the images again.
   */
  private void refreshViews()
  {
    itemUpdater.reset();

    Iterator iterator = viewsByKey.values().iterator();
    while (iterator.hasNext())
    {
      ViewerPhotoImage image = (ViewerPhotoImage) iterator.next();
      BasePhotoPanel view = image.getView();
      DynamicFilter dynamicFilter = getDynamicFilter();
      dynamicFilter.detach(view);
      dynamicFilter.detach(image);
    }
    viewsByKey.clear();
  }

  private class ViewerFilterWrapper extends FilterWrapper
  {
    public ViewerFilterWrapper(Filter filter)
    {
      super(filter);
    }

    @Override
    public FilterState process()
    {
      return super.process();
    }

    @Override
    public FilterState start()
    {
      // clear existing images
      if (MODE_TREE == mode)
      {
        // Photo view mode clears old images on every start.
        itemUpdater.reset();
      }
      if (MODE_SEARCH == mode)
      {
        // Only the root search view clears the shared photo view; child search views add to what
        // it already shows.
        if (dataPair.equals(RootNode.rootDescriptor))
        {
          itemUpdater.reset();
        }
        // matchesSearch calls this service, so it is fetched on each search start.
        clientApi = (ClientAPI) getBuildGraph().getServices().lookup(ClientAPI.class);
      }

      Duid key = dataPair.getTuid();
      String[] fields = { "Name" };
      outSelectList.setKey(key);
      outSelectList.setValues(new ValueHolder(fields));
      return super.start();
    }

    @Override
    public FilterState stop()
    {
      if (MODE_TREE == mode)
      {
        refreshViews();
      }
      if (MODE_SEARCH == mode)
      {
        // remove children
        Iterator iterator = childGroups.iterator();
        // Child search views are detached before the photos are cleared, and the list is emptied
        // so the next start spawns fresh children.
        while (iterator.hasNext())
        {
          getDynamicFilter().detach(iterator.next());
        }
        childGroups.clear();

        refreshViews();
      }
      return super.stop();
    }
  }

  /**
   * Combo entry whose equality and hash come from its name text, so two entries with the same name
   * compare equal; toString supplies the label the combo box shows.
   */
  protected class ComboItem
  {
    private StringBuffer name = new StringBuffer();

    public ComboItem()
    {
    }

    public String getName()
    {
      return name.toString();
    }

    public void setName(String value)
    {
      name.delete(0, name.length());
      name.append(value);
    }

    @Override
    public int hashCode()
    {
      return name.toString().hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
      if (null == object)
      {
        return false;
      }

      StringBuffer buf = ((ComboItem) object).name;
      return name.toString().equals(buf.toString());
    }

    @Override
    public String toString()
    {
      return getName();
    }
  }

  /**
   * Fills the combo box as album bindings arrive; only inserts are handled.
   */
  private class ComboUpdater extends ListUpdater
  {
    @Override
    protected void onClear()
    {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    protected void onInsert(Object value, int index)
    {
      BindingInfo binding = (BindingInfo) value;
      PropertySet info = binding.getOwner();
      String albumName = info.getString("Name");

      ComboItem item = new ComboItem();
      item.setName(albumName);

      Tuid albumKey = binding.getNode();

      // Reuses the cached album for this key if there is one; otherwise a placeholder is inserted
      // at the combo entry's index. In both cases the binding's properties are copied in.
      Album album = infoCache.findAlbumByDuid(albumKey.getTuid());
      if (null == album)
      {
        album = new Album("NOT AVAILABLE", albumKey);
        infoCache.insertItem(album, index);
      }
      album.putAll(binding.getOwner());

      comboBox.insertItemAt(item, index);
      int checkIndex = resolveIndex(index);

      // select the search results entry, or else the first entry
      if (item.toString().equals(SEARCH_RESULTS_NAME)
        && NO_INDEX == selectedIndex)
      {
        // Recording the index stops any later entry from taking the selection.
        selectedIndex = checkIndex;
        comboBox.setSelectedIndex(index);
      }
      // Entry 0 is selected while selectedIndex stays NO_INDEX, so a "Search Results" entry
      // arriving later can still take over; e.g. if the first entry resolves to 0, it is selected
      // at once and then replaced.
      if (0 == checkIndex && NO_INDEX == selectedIndex)
      {
        comboBox.setSelectedIndex(0);
      }

      comboBox.repaint();
    }

    @Override
    protected void onRemove(Object value, int index)
    {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    protected void onRemoveAt(int index)
    {
      throw new IllegalStateException("Not implemented");
    }
  }

  /**
   * Mirrors photo bindings into photoView; clearing empties the view.
   */
  private class ItemUpdater extends ListUpdater
  {
    @Override
    protected void onClear()
    {
      photoView.clearPhotos();
    }

    @Override
    protected void onInsert(Object value, int index)
    {
      BindingInfo binding = (BindingInfo) value;
      // found a selected item, bring it into view
      if (null != selectedKey && true == selectedKey.equals(binding.getNode().getTuid()))
      {
        ((ViewerGui) photoView.getSkinRef()).showInfoView(binding.getNode());
      }

      ViewerPhotoImage image = createViewerImage(binding);
      LinkedList list = new LinkedList();
      list.add(image);
      photoView.addPhotos(list, index);
      
      // Once a load has started, each new photo resends the whole list so the viewer's list
      // includes it.
      if (true == updateFlag.isSet())
      {
        sendPhotoList();
      }
    }

    /** The photos inserted before the first photo's load was started are sent as it starts. */
    private void sendPhotoList()
    {
      // Reads the photos while holding photoView's monitor; the identities keep the view's order.
      synchronized (photoView)
      {
      	List photoList = new LinkedList();
      	Iterator iterator = photoView.getPhotos().iterator();
      	while (true == iterator.hasNext())
      	{
          ViewerPhotoImage viewerImage = (ViewerPhotoImage) iterator.next();
          PhotoItem item = viewerImage.getPhotoInfo();
          photoList.add(item.getIdentity());
      	}
        listener.setPhotoList(photoList);
      }
    }

    @Override
    protected void onRemove(Object value, int index)
    {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    protected void onRemoveAt(int index)
    {
      throw new IllegalStateException("Not implemented");
    }
  }

  private class UpdateHandler implements InUpdateList
  {
    public void onUpdate(ValueHolder holder)
    {
      // Runs under the filter lock and drops the update when the view is not active.
      synchronized (getLock())
      {
        if (false == isActive())
        {
          return;
        }

        BindingUpdate value = (BindingUpdate) holder.getValue();
        BindingInfo[] bindings = value.getBindings();
        for (int i = 0; i < bindings.length; i++)
        {
          BindingInfo binding = bindings[i];

          // an entry without an index only reports its level
          if (NO_INDEX == binding.getIndex())
          {
            if (null != selectionListener)
            {
              selectionListener.onSelect(binding.getLevel());
            }
          }
          else
          {
            Tuid node = binding.getNode();
            qnext.external.services.common.data.Tuid type = node.getType();

            // Image nodes become photos: always in photo view mode, and in search mode when this
            // view's album matched or the photo's own text does. Combo mode ignores them.
            if (true == type.equals(ImageRectUniTile.imageRectType))
            {
              if (MODE_TREE == mode)
              {
                showPhoto(binding);
              }
              if (MODE_SEARCH == mode)
              {
                if (true == matchedBySearch
                  || true == matchesSearch(binding.getOwner()))
                {
                  showPhoto(binding);
                }
              }
            }
            else if (true == type.equals(RootNode.rootTuid)
               || true == type.equals(qnext.external.services.sphoto.common.tiles.Album.albumType))
            {
              // Root and album nodes become combo entries in combo mode, or child search views in
              // search mode.
              if (MODE_COMBO == mode)
              {
                addChildGroup(binding);
              }
              if (MODE_SEARCH == mode)
              {
                // The child uses the same photo view and criteria and shares the listener and
                // update flag, so photos from every level land in one view and only one first load
                // happens.
                PhotoGroupView child = new PhotoGroupView(photoView, searchCriteria, node);
                child.setListener(listener);
                child.setUpdateFlag(updateFlag);
                // A matching album passes the match down, so its photos skip their own test.
                if (true == matchesSearch(binding.getOwner()))
                {
                  child.matchedBySearch = true;
                }

                child.setDynamicFilter(getDynamicFilter());
                child.setBuildGraph(getBuildGraph());
                // attach binds and activates the child; it is kept in the list so stop can detach
                // it.
                child.attach();
                childGroups.add(child);
              }
            }
          }
        }
      }
    }

    private void showPhoto(final BindingInfo binding)
    {
      Duid key = binding.getNode().getTuid();
      // Skips nodes already shown, so a repeated binding adds no second image.
      if (false == viewsByKey.containsKey(key))
      {
        itemUpdater.insert(binding, binding.getIndex());
      }

      // In photo view mode only the entry at index 0 schedules this; in search mode every shown
      // photo does.
      if (0 == binding.getIndex() || MODE_SEARCH == mode)
      {
        // select the first image loaded
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            // Runs on the Swing thread; the shared flag lets only the first such run load a photo
            // and send the list, and no run does so if the viewer already has a view.
            if (false == listener.hasView()
              && false == updateFlag.isSet())
            {
              updateFlag.setSet(true);
              Tuid node = binding.getNode();
              listener.loadPhoto(node);
              itemUpdater.sendPhotoList();
            }
            // Without a preselected key the info view follows this photo; with one,
            // ItemUpdater.onInsert shows the matching photo instead.
            if (null == selectedKey)
            {
              ((ViewerGui) photoView.getSkinRef()).showInfoView(binding.getNode());
            }
          }
        });
      }
    }

    /**
     * addedKeys lets each album key enter the combo box only once.
     */
    private void addChildGroup(BindingInfo binding)
    {
      Duid key = binding.getNode().getTuid();
      if (false == addedKeys.contains(key))
      {
        addedKeys.add(key);
        comboUpdater.insert(binding, binding.getIndex());
      }
    }
  }

  /**
   * Joins Name, User Comment and Image Description with newlines, skipping null ones, and counts a
   * match when the content search returns at least one hit for the caption. E.g. the name "Beach"
   * with only the description "Sunset" searches "Beach\nSunset". Needs clientApi, which only
   * search mode's start sets.
   */
  private boolean matchesSearch(PropertySet info)
  {
    StringBuffer buf = new StringBuffer();
    String nameString = info.getString("Name");
    if (null != nameString)
    {
      buf.append(nameString);
    }
    String commentString = info.getString("User Comment");
    if (null != commentString)
    {
      buf.append("\n").append(commentString);
    }
    String descriptionString = info.getString("Image Description");
    if (null != descriptionString)
    {
      buf.append("\n").append(descriptionString);
    }
    return (0 < clientApi.performContentSearch(buf.toString(), searchCriteria.getCaption()).length);
  }

  public void setListener(PhotoViewer listener)
  {
    this.listener = listener;
  }

  public void setSelectionListener(SelectionListener listener)
  {
    this.selectionListener = listener;
  }

  public void setSelectedKey(Duid selectedKey)
  {
    this.selectedKey = selectedKey;
  }

  /**
   * Replaces this view's own flag with a shared one, which is how search children come to share
   * the parent's flag.
   */
  public void setUpdateFlag(UpdateFlag flag)
  {
    this.updateFlag = flag;
  }
}
