/*
 * Presents a modal dialog in which the user picks a local folder, sees its photos and confirms a
 * selection with the OK button. createDialog builds the PhotoBrowseSkin and hands it the API,
 * frame and name provider before it creates the dialog instance. initialize then wires the folder
 * chooser, the photo controller, the rotate actions and the OK button around that skin. Folder
 * changes feed the controller, OK copies its selected items into selectedPhotos and hides the
 * dialog, and hiding schedules destroy(). doDisposeInSwingThread then unhooks the listeners and
 * drops the references. The BuildGraphFilter methods all forward to a private GraphItem.
 */
package qnext.external.services.sphoto.sharer.gui.photobrowse;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.common.gui.folder.DefaultFolderChooser;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.dialog.LayoutDialog;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.lib.framework.filter.BuildGraphFilter;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.lib.framework.filter.GraphItem;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoActionDispatcher;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoActions;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.sharer.gui.PhotoContextMenu;
import qnext.external.services.sphoto.sharer.gui.PhotoToolbar;
import qnext.external.services.sphoto.sharer.gui.SharerBrowseController;
import qnext.external.services.sphoto.sharer.gui.album.AlbumSharerPanel;
import qnext.services.api.SkinAPI;

/**
 * Dialog for browsing local photo folders and selecting photos.
 */

public class KPSPhotoBrowseDialog extends LayoutDialog implements BuildGraphFilter, SkinContext
{
  /**
   * Holds the build-graph state; every BuildGraphFilter method below reads or writes through it.
   */
  private GraphHolder graphHolder = new GraphHolder();
  /** Skin */
  private PhotoBrowseSkin photoBrowseView;
  /**
   * Controller from the toolbar that shows the chosen folder's photos; the OK button and the
   * rotate actions both read its selection.
   */
  private SharerBrowseController localPhotoView;
  private DefaultFolderChooser navigationPanel;

  private SelectButtonListener selectButtonListener;
  private PhotoToolbar localViewFactory;
  private PhotoRotator photoRotator;
  private GuiConfiguration guiConfiguration;

  /**
   * Hiding the dialog, by OK or any other way, starts teardown: componentHidden defers destroy()
   * with invokeLater so it runs after the hide event has been handled. The other three callbacks
   * do nothing.
   */
  private ComponentListener componentListener = new ComponentListener()
  {
    public void componentHidden(ComponentEvent event)
    {
      SwingUtilities.invokeLater(new Runnable()
	{
	  public void run()
	  {
	    destroy();
	  }
	});
    }

    public void componentMoved(ComponentEvent event)
    {
    }

    public void componentResized(ComponentEvent event)
    {
    }

    public void componentShown(ComponentEvent event)
    {
    }
  };
  /**
   * Items chosen with OK; null from each show until OK is pressed, and set to null again on
   * disposal.
   */
  private List selectedPhotos;


  public KPSPhotoBrowseDialog(SkinLayout layout)
  	throws SkinException
  {
    super(layout);
  }

  /**
   * Host settings must be on the skin before createInstance builds the dialog. dialogClass must be
   * KPSPhotoBrowseDialog or a subclass, or the cast fails.
   */
  public static KPSPhotoBrowseDialog createDialog(
  		SkinAPI api, JFrame frame, Class dialogClass)
  {
    PhotoBrowseSkin skin = new PhotoBrowseSkin();
    skin.getSkinHost().setApi(api);
    skin.getSkinHost().setFrame(frame);
    ConfigNameProvider nameProvider = new ConfigNameProvider();
    skin.getSkinHost().setNameProvider(nameProvider);
    return (KPSPhotoBrowseDialog)skin.createInstance(dialogClass);
  }

  /** The album page reads the chosen photos once the dialog is closed. */
  @Override
  protected boolean isModal()
  {
    return true;
  }

  public void initialize()
  {
    // Expects skinHolder to hold the PhotoBrowseSkin that createDialog made; another skin type
    // makes this cast throw.
    photoBrowseView = (PhotoBrowseSkin)skinHolder.get();

    InstancePanel panel = photoBrowseView.getNavigationPanel();
    navigationPanel = new DefaultFolderChooser(getSkinApi(), panel);
    navigationPanel.setDragEnabled(false);
    photoBrowseView.getSkinHost().getSkinContentPane().resizeComponents();

    localViewFactory = new PhotoToolbar(this);
    localPhotoView = localViewFactory.getPhotoMenu();

    // localView is assigned before bind, so the rotate actions routed to the rotator have a
    // controller to read the selection from.
    photoRotator = new PhotoRotator();
    photoRotator.localView = localPhotoView;
    photoRotator.setOwner(localViewFactory);
    photoBrowseView.getActionBinder().bind(photoRotator);

    // A null folder empties the photo view. Any other folder is opened and also stored in the
    // static AlbumSharerPanel.lastFolder, which keeps it after this dialog is gone.
    navigationPanel.setSelectionChangeListener(new ChangeListener()
      {
	public void stateChanged(ChangeEvent event)
	{
	  File selectedFolder = navigationPanel.getSelectedFolder();
	  if (null == selectedFolder)
	  {
	    localPhotoView.clearPhotos();
	  }
	  else
	  {
	    localPhotoView.openFolder(selectedFolder);
	    AlbumSharerPanel.lastFolder = selectedFolder;
	  }
	}
      });

    selectButtonListener = new SelectButtonListener();
    photoBrowseView.getOkButton().addActionListener(selectButtonListener);
    // Registered last, so the teardown that a hide triggers only runs once every part it undoes
    // has been created.
    addComponentListener(componentListener);

  }

  @Override
  public GuiConfiguration getGuiConfiguration()
  {
    return guiConfiguration;
  }

  @Override
  public void setGuiConfiguration(
  		GuiConfiguration guiConfiguration)
  {
    this.guiConfiguration = guiConfiguration;
  }

  public void initConfig() throws Exception
  {
  }

  public DefaultFolderChooser getNavigationPanel()
  {
    return navigationPanel;
  }

  public SharerBrowseController getLocalPhotoView()
  {
  	return localPhotoView;
  }

  public PhotoContextMenu getVirutalPhotoView()
  {
  	return null;
  }

  @Override
  public void setVisible(boolean visible)
  {
    // Each show drops the previous result, so a dialog closed without OK reports null from
    // getSelectedPhotos.
    if (true == visible)
    {
      selectedPhotos = null;
    }

    super.setVisible(visible);
  }

  @Override
  protected void doDisposeInSwingThread()
  {
    // The listeners come off before anything is destroyed, so no click, hide or folder change
    // reaches a half-destroyed part. The superclass disposal runs before the fields are cleared.
    removeComponentListener(componentListener);
    photoBrowseView.getOkButton().removeActionListener(selectButtonListener);
    navigationPanel.setSelectionChangeListener(null);

    localViewFactory.destroy();
    photoRotator.destroy();

    super.doDisposeInSwingThread();
    localViewFactory = null;
    selectedPhotos = null;

    guiConfiguration = null;
    photoRotator = null;
    localPhotoView = null;
    photoBrowseView = null;
  }
////////////////////////////////////////////////////////////////////////////////
// Implements BuildGraphFilter.
////////////////////////////////////////////////////////////////////////////////

	protected GraphItem getGraphItem()
	{
		return graphHolder;
	}

	public String getDbgName()
	{
		return getGraphItem().getDbgName();
	}

	public BuildGraph getBuildGraph()
	{
		return getGraphItem().getBuildGraph();
	}

	public void setBuildGraph(
			BuildGraph buildGraph)
	{
		getGraphItem().setBuildGraph(buildGraph);
	}

	public DynamicFilter getDynamicFilter()
	{
		return getGraphItem().getDynamicFilter();
	}

	public void setDynamicFilter(
			DynamicFilter dynamicFilter)
	{
		getGraphItem().setDynamicFilter(dynamicFilter);
	}

  public List getSelectedPhotos()
  {
  	return selectedPhotos;
  }

	private static class GraphHolder extends GraphItem {}

  /**
   * Tells the skin host which skin to use by returning the name held by the PhotoBrowseConfig
   * singleton.
   */
  private static class ConfigNameProvider extends PhotoActionDispatcher
  {
		@Override
		protected String getSkinName()
		{
			return PhotoBrowseConfig.getInstance().getName();
		}
  }

  private static class PhotoRotator extends PhotoActions
  {
    public SharerBrowseController localView;
    /**
     * 0 until destroy starts, then 1. Only the first destroy call goes on to super.destroy and
     * clears localView; later calls return at once.
     */
    private int destroyState = 0;

    @Override
    public void rotateClockwise()
    {
      // Each selected item must be a PhotoItem, or the cast throws. An empty selection rotates
      // nothing. Clockwise turns by +90 and the counter-clockwise method below by -90.
      List selectedPhotos = localView.getSelectedPhotos();
      PhotoItem photoItem;
      for (Iterator iterator = selectedPhotos.iterator(); iterator.hasNext();)
      {
	photoItem = (PhotoItem)iterator.next();
	photoItem.rotate(90);
      }
    }

    @Override
    public void rotateCounterClockwise()
    {
      List selectedPhotos = localView.getSelectedPhotos();
      PhotoItem photoItem;
      for (Iterator iterator = selectedPhotos.iterator(); iterator.hasNext();)
      {
	photoItem = (PhotoItem)iterator.next();
	photoItem.rotate(-90);
      }
    }

    @Override
    public void destroy()
    {
      // The outer check skips the lock once the state is 1. The second check inside the lock lets
      // only one of two concurrent first callers set the state and carry on.
      if (destroyState == 0)
      {
	synchronized (this)
	{
	  if (destroyState == 0)
	  {
	    destroyState = 1;
	  }
	  else
	  {
	    return;
	  }
	}
      }
      else if (destroyState == 1)
	return;

      super.destroy();

      localView = null;
    }
  }

  private class SelectButtonListener implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      // The selection is read before hiding, because hiding schedules destroy().
      selectedPhotos = localPhotoView.getCurrentView().getSelectedItems();
      setVisible(false);
    }
  }
}
