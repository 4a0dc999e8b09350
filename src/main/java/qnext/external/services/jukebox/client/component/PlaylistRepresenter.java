/*
 * Builds the root of the playlist graph and its client GUI. The constructor registers
 * AudioMediaRepresenter's class with the builder. onGraphReady creates a KJBClientGui, registers
 * it in both environments and starts it. On start, once the main panel is initialized, the filter
 * wires a PlaylistTreeSync, ListComponent and SearchResultsManager together and hands the manager
 * to the GUI filter; on stop the manager is closed.
 */
package qnext.external.services.jukebox.client.component;

import com.zalrelix.skin.InstanceTree;

import javax.swing.tree.DefaultTreeModel;

import qnext.external.services.common.data.presenter.ClientRegistry;
import qnext.external.services.common.data.presenter.GraphBuilder;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.jukebox.client.gui.ClientGuiFilter;
import qnext.external.services.jukebox.client.gui.JukeboxNode;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.PlaylistTreeSync;
import qnext.external.services.jukebox.client.gui.actions.MainPanel;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;

/**
 * Represents a playlist tree.
 */
public class PlaylistRepresenter extends GraphBuilder
{
   /**
    * Created in onGraphReady; getStartStatus dereferences it, so it relies on onGraphReady having
    * run.
    */
   private KJBClientGui gui;

   private ListComponent listController;

   private SearchResultsManager mediaAdapter;

   /**
    * Returns null until getStartStatus has built the adapter.
    */
   public SearchResultsManager getMediaAdapter()
   {
      return mediaAdapter;
   }

   /**
    * Class objects taken from throwaway instances; they serve only as registry lookup keys in
    * getStartStatus.
    */
   private static final Class zoneConfigClass =
           (new KJBClientServerZoneConfiguration()).getClass();
   private static final Class cacheClass =
           (new ClientRegistry(null)).getClass();

   public PlaylistRepresenter(Class nodeType)
   {
      super(nodeType);
      // The instance exists only to obtain its class for addClass.
      Class rep = (new AudioMediaRepresenter()).getClass();

      addClass(rep);
   }
   
   @Override
   public boolean isRoot()
   {
      return true;
   }

   @Override
   protected StateMachine createMachine()
   {
      return new PlaylistFilter(this);
   }

   protected class PlaylistFilter extends GraphActivator
   {
      public PlaylistFilter(FilterContext owner)
      {
         super(owner);
      }

      @Override
      public FilterState getConnectStatus()
      {
         return super.getConnectStatus();
      }

      @Override
      public FilterState getStartStatus()
      {
         FilterState d = super.getStartStatus();
         // A status other than STARTED is passed on unchanged and nothing is built.
         if (FilterState.STARTED != d)
         {
            return d;
         }

         // Until the main panel is ready the status is still STARTED, but no list controller or
         // media adapter is created.
         if (false == gui.getMainPanel().isInitialized())
         {
            return d;
         }
         ClientRegistry registry = (ClientRegistry) PlaylistRepresenter.this.getLocalEnvironment().findByClass(cacheClass);

         DefaultTreeModel model = gui.getTreeModel();
         InstanceTree tree = gui.getTree();

         JukeboxNode root = (JukeboxNode) model.getRoot();
         PlaylistTreeSync treeSync = new PlaylistTreeSync(gui, root, tree, gui.getMainPanel());
         // Controller and adapter refer to each other: the adapter receives the controller in its
         // constructor, and the controller receives the adapter through setListController.
         listController = new ListComponent(RootNode.ROOT_DUID, treeSync);
         mediaAdapter = new SearchResultsManager(listController, registry, gui);
         listController.setListController(mediaAdapter);

         ClientGuiFilter clientGuiFilter = gui.getGuiFilter();
         clientGuiFilter.setCurrentPlaylist(mediaAdapter);

         KJBClientServerZoneConfiguration con = (KJBClientServerZoneConfiguration)
                 PlaylistRepresenter.this.getLocalEnvironment().findByClass(zoneConfigClass);
         // The view filter is applied only when a zone configuration is registered locally.
         if (null != con)
         {
            clientGuiFilter.applyToView(listController);
         }

         return d;
      }

      @Override
      public FilterState getStopStatus()
      {
         // mediaAdapter is built by getStartStatus only once the main panel is ready.
         if (null != mediaAdapter)
         {
            mediaAdapter.onClose();
         }
         return super.getStopStatus();
      }
   }

   @Override
   protected void onGraphReady()
   {
      // Create default rep
      gui = new KJBClientGui();
      gui.setRepresenter(this);
      // The data source is the same registry that getStartStatus later looks up by class.
      gui.setDataSource(getLocalEnvironment().findByClass(cacheClass));
      // Registered by class in both environments so that lookups by class can find it.
      getRemoteEnvironment().putByClass(gui);
      getLocalEnvironment().putByClass(gui);
      gui.start();
   }
}
