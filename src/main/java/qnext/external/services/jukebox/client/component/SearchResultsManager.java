/*
 * Keeps the jukebox client's special categories in the shared tree model: Now Playing, a Playlists
 * category holding one node per user playlist, and a single Search Results node. setPosition
 * places these entries in the tree view, building Now Playing and the playlists from the cookie on
 * first use, and replays any search asked for before a position was set. Songs are added and
 * removed through this class so that the name-keyed playlist registry, which loadFromCookie stores
 * into the cookie, stays in step with the tree. Copying a whole source list into a category goes
 * through a CategoryCounts counter that reports item totals and offsets while a PlaylistLoader
 * view is still loading that source.
 */
package qnext.external.services.jukebox.client.component;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidFactory;
import qnext.external.services.common.data.DuidVersionPair;
import qnext.external.services.common.data.ListItemsEvent;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.payload.TextPayload;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.presenter.ClientRegistry;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.NodeType;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.common.data.treemodel.SearchResultsNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.common.gui.ListView;
import qnext.external.services.jukebox.client.data.KJBClientCookie;
import qnext.external.services.jukebox.client.data.PlayLists;
import qnext.external.services.jukebox.client.data.Playlist;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.PlaylistTreeSync;
import qnext.external.services.jukebox.client.gui.ClientGuiFilter;
import qnext.external.services.jukebox.client.gui.actions.JukeboxActions;
import qnext.external.services.jukebox.client.gui.actions.MainPanel;
import qnext.external.services.jukebox.common.media2.CategoryType;
import qnext.external.services.jukebox.common.media.Category;
import qnext.external.services.jukebox.common.media.MediaNode;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.services.api.SkinAPI;

/**
 *	General Notes:
 *	The SearchResultsManager manages the categories which 
 *	are considered special by the jukebox client:
 *		-Now Playing
 *		-PlayList root
 *			-All Playlists inserted in this category
 *		-Search Results
*/
public class SearchResultsManager
{
	//Data
	private ListComponent treeController;
	/**
	 * Stays -1 until setPosition is called; search checks for -1 to defer a query until the
	 * special entries have a place in the view.
	 */
	private int position = -1;
	private ClientRegistry treeModel;
	private KJBClientGui gui;

	private Category nowPlayingCategory;
	private Category playlistCategory;

	private SearchResultsNode searchResults;
	private TypeDataPair searchResultsPair;
	private String nowPlayingName;
	private String playlistListName;
	private String playlistNamePattern;
	/**
	 * Maps a target category's duid to the CategoryCounts tracking loads into it; entries are
	 * created by addItemToCategory and dropped when the last load's view is detached or the
	 * category is cleared.
	 */
	private Map countersByDuid = new HashMap();
	/**
	 * Name-keyed copy of every playlist and its songs, kept in step by the add, remove, rename and
	 * replace methods below and handed to the cookie by loadFromCookie.
	 */
	private PlayLists nameRegistry = new PlayLists();
	/**
	 * Set by loadFromCookie; the first of clearSearchState or search to run afterwards consumes
	 * it, the latter turning it into pendingSelect.
	 */
	private boolean loaded;
	private boolean pendingSelect;
	/**
	 * False until the first search creates the results node; reset clears it so the next search
	 * makes a new duid.
	 */
	private boolean searchCreated;
	/**
	 * With pendingQuery and pendingCallback, holds a search that arrived while position was still
	 * -1.
	 */
	private boolean searchDeferred;
	private String pendingQuery;
	private IDataCommandable pendingCallback;

	/**
	*	Display name of the search results category.
	 */
	public static final String SEARCH_RESULTS_NAME = "Search Results";
	
	/**
	 * Kind passed to DuidFactory for every duid this class creates.
	 */
	private static final byte rootKind = -52; 

	/**
	 * Counts for one target category while one or more source lists are loaded into it, keyed by
	 * the source list's duid.
	 */
	public class CategoryCounts
	{
		//Tracks the item count of a category while child lists
		//are being loaded into it.
		private Map counts = new HashMap();
		/**
		 * Per source: counts is bumped by increment, remaining by onItemAdded, and expected holds
		 * the source's size when its load began; a source is complete when remaining reaches
		 * expected.
		 */
		private Map remaining = new HashMap();
		private Map expected = new HashMap();
		/**
		 * Sources still loading, in registration order; getOffset relies on this order.
		 */
		private List children = new LinkedList();
		/**
		 * Item count settled outside any running load; starts at the category's child count when
		 * the counter is made.
		 */
		private int total;

		//Items added or removed while child lists are still loading.
		private int extra;
		private Category category;
		/**
		 * Source duid to the ListComponent loading it, kept until that source completes.
		 */
		private HashMap views = new HashMap();
		private Duid parentDuid;
	
		private CategoryCounts( Category category )
		{
			this.category = category;
			total = category.getChildren().size();
		}

		/**
		 * Registers a source for loading and returns false without changes if it is already
		 * loading, so a list cannot be loaded twice at once.
		 */
		private boolean addChild( Duid duid, int size )
		{
			if( true == children.contains( duid ) )
			{
				return false;
			}
			children.add( duid );
			remaining.put( duid, new Integer( 0 ) );
			counts.put( duid, new Integer( 0 ));
			expected.put( duid, new Integer( size ));
			
			return true;
		}

		/**
		 * Finishes one source: folds the difference between its expected size and its last count
		 * into total, and once no sources remain moves the accumulated extra into total as well.
		 */
		private void removeChild( Duid duid, int expected )
		{
			children.remove( duid );
			remaining.remove( duid );
			this.expected.remove( duid );
			Integer lastCount = (Integer)counts.remove( duid );
			total += expected - lastCount.intValue();
			if( 0 == children.size() )
			{
				total += extra;
				extra = 0;
			}

			// The navigation buttons are refreshed on every completed source.
			gui.updateNavigationButtons();

			 //detach the screen view (now that we're done with the counter)
			final ListComponent view = (ListComponent)views.remove( duid );
			if( null != view )
			{
				// Detaching and flushing run on the Swing event thread; only when the last
				// attached view has gone is the counter removed from countersByDuid, so later
				// adjustments then reach no counter.
				SwingUtilities.invokeLater(
					new Runnable()
					{
						public void run()
						{
							view.detach();
							ListView viewInner = view.getListView();
							if( viewInner instanceof PlaylistLoader )
							{
								((PlaylistLoader)viewInner).flush();
								
							}

							//Finally, if all views have been detached
							if( 0 == views.size() )
							{
								countersByDuid.remove( category.getDuid() );
							}
						}
					}
				);
			}
		}
		
		/**
		 * Called once per item delivered for a source; when the delivered count equals the
		 * expected size, e.g. the third item of a three-item source, the source is completed
		 * through removeChild.
		 */
		public void onItemAdded( Duid duid )
		{
			Integer iRemaining = (Integer)remaining.get( duid );
			Integer iExpected = (Integer)expected.get( duid );
			int remaining = iRemaining.intValue() + 1;
			if( remaining == iExpected.intValue() )
			{
				removeChild( duid, remaining );
			}
			else
			{
				this.remaining.put( duid, new Integer( remaining ) );
			}
		}
		
		/**
		 * Records the item in counts before onItemAdded, so a source completed this way has a last
		 * count equal to its expected size and leaves total unchanged.
		 */
		public void increment( Duid duid )
		{
			//increment count
			Integer iCount = (Integer)counts.get( duid );
			int count = iCount.intValue() + 1;
			counts.put( duid, new Integer( count ) );
			onItemAdded( duid );
		}

		/**
		 * Index at which a source's items begin: total plus the expected sizes of sources
		 * registered before it. Example: total 4, sources A (3) then B (2) gives B an offset of 7.
		 */
		public int getOffset( Duid duid )
		{
			int extra = total;
			Iterator entryIter = children.iterator();
			while( true == entryIter.hasNext() )
			{
				Duid curDuid = (Duid)entryIter.next();
				if( true == curDuid.equals( duid ) )
				{
					return extra;
				}

				extra += ((Integer)expected.get( curDuid )).intValue();
			}
			
			// Only sources still loading can be asked for; a completed one has already been
			// dropped from children.
			throw new IllegalStateException( "This parentDuid is not added: " + duid );
		}
		
		/**
		 * Settled total plus each loading source's items not yet counted plus extra. Example:
		 * total 10, one source expecting 5 with 2 counted, extra 1 gives 14.
		 */
		public int getTotal()
		{
			int fromLoads = total;
			Iterator entryIter = expected.entrySet().iterator();
			while( true == entryIter.hasNext() )
			{
				Map.Entry entry = (Map.Entry)entryIter.next();
				Duid duid = (Duid)entry.getKey();
				Integer iExpected = (Integer)entry.getValue();
				Integer iCurrent = (Integer)counts.get( duid );
				fromLoads += iExpected.intValue() - iCurrent.intValue();
			}
			
			return fromLoads + extra;
		}
		
		/**
		 * Counts media items in the sibling lists before the one holding duid, under the parent
		 * set by setParent.
		 */
		public int getPosition( Duid duid )
		{
			return countBefore( this.parentDuid, duid );
		}
		
		/**
		 * Only the duid is stored; the sorted flag is not used.
		 */
		public void setParent( boolean sorted, Duid duid )
		{
			this.parentDuid = duid;
		}
		
		/**
		 * Changes made while any source loads go to extra so they do not disturb getOffset;
		 * otherwise they go straight to total.
		 */
		public void adjust( int difference )
		{
			if( 0 < children.size() )
			{
				//handle items removed or added while loading:
				extra += difference;
			}
			else
			{
				total += difference;
			}
		}
				
		public int getCount()
		{
			return this.total;
		}

		public Category getCategory()
		{
			return category;
		}
		
		public void attachView( Duid parentDuid, ListComponent view )
		{
			views.put( parentDuid, view );
		}
	}

	public void onClose()
	{

	}

	/**
	 * Reads the localized Now Playing, Playlists and new-playlist names once from the skin; the
	 * playlist pattern is used by createPlaylist.
	 */
	public SearchResultsManager( ListComponent treeController, ClientRegistry treeModel, KJBClientGui gui )
	{
		this.treeController = treeController;
		this.treeModel = treeModel;
		this.gui = gui;

		SkinAPI sAPI = gui.getSkinApi();
		nowPlayingName = KJBSkinLocale.getStringFromApi( sAPI, KJBSkinLocale.categoryNowPlayingId );
		playlistListName = KJBSkinLocale.getStringFromApi( sAPI, KJBSkinLocale.categoryPlaylistsId );
		playlistNamePattern = KJBSkinLocale.getStringFromApi( sAPI, KJBSkinLocale.categoryNewPlaylistId );
	}


	/**
	 * Runs only once, guarded by nowPlayingCategory; creates both special categories under the
	 * root and rebuilds each cookie playlist with its songs.
	 */
	public void loadFromCookie()
	{
		if( null != nowPlayingCategory )
		{
			return;
		}
		
		KJBClientCookie cookie = gui.getCookie();
		PlayLists playlists = cookie.getPlayLists();

		// This duid becomes the Playlists category, created after Now Playing but before the loop,
		// because createPlaylist reads playlistCategory's children.
		Duid rootDuid = DuidFactory.create( rootKind );
		DuidVersionPair sourcePair = new DuidVersionPair( rootDuid, DataVersion.getZero() );
		TypeDataPair pperPair = new TypeDataPair( Category.TUID, sourcePair.getDuid(), sourcePair.getVersion() );
		TypeDataPair nowPlayingPair = null;

		try
		{
			Duid duid = DuidFactory.create( rootKind );
			nowPlayingPair = new TypeDataPair( Category.TUID, duid, DataVersion.getZero() );
			nowPlayingCategory = (Category)treeModel.createNode( nowPlayingPair, RootNode.ROOT_DUID, NodeType.RECEIVER_ONLY );
			treeModel.addNode( nowPlayingCategory );
			nowPlayingCategory.getProperty().update( "Name", nowPlayingName );
			nowPlayingCategory.getProperty().update( "CategoryName", "NowPlaying" );
			nowPlayingCategory.setInitialized( true );

			playlistCategory = (Category)treeModel.createNode( pperPair, RootNode.ROOT_DUID, NodeType.RECEIVER_ONLY );
			treeModel.addNode( playlistCategory );
			playlistCategory.getProperty().update( "Name", playlistListName );
			playlistCategory.getProperty().update( "CategoryName", "ListPlaylist" );

			try
			{
				List plList = playlists.getPlaylists();
				for( int i = 0; i < plList.size(); i++ )
				{
					try
					{
						Playlist player = (Playlist)plList.get( i );
						String playlistName = player.getName();
						// createPlaylist adds a node with a generated name; makeUniqueName below
						// then gives it the cookie's name without a uniqueness check.
						Duid duid2 = createPlaylist();

						if( null == treeModel.findNode( duid2 ) )
						{
							TypeDataPair pljPair = new TypeDataPair( MediaNode.tuid, duid2, DataVersion.getZero() );
							Category nodeAlbum = (Category)treeModel.createNode( pljPair, pperPair.getDuid(), NodeType.RECEIVER_ONLY );
							treeModel.addNode( nodeAlbum );

							Property title = new Property();
							title.update( "Name", playlistName );
							nodeAlbum.setProperty( title );
						}

						// Renaming also moves the registry entry created by createPlaylist from
						// the generated name to the cookie name.
						makeUniqueName( duid2, playlistName, false );

						List songs  = player.getSongs();
						if( null == songs )
						{
							continue;
						}

						List songTuids = new LinkedList();
						for( int s = 0; s < songs.size(); s++ )
						{
							Duid song = (Duid)songs.get( s );
							songTuids.add( new TypeDataPair( MediaNode.tuid, song, DataVersion.getZero() ) );
						}

						// Songs already in the playlist are skipped by addItemsTo, and because the
						// category name is now registered, each added song is also recorded in
						// nameRegistry.
						addItemsToCategory( songTuids, duid2 );
					}
					catch( Exception exPlaylist )
					{
						// A failing playlist is logged and skipped so the remaining playlists
						// still load.
						DebugLog.log( "Exception during playlist loading from cookie ", DebugLog.ErrorLevel.WARN, true );
					}
				}
			}
			catch( Exception exPlaylistCookie )
			{
				DebugLog.log( "Exception during playlist loading from cookie ", DebugLog.ErrorLevel.WARN, true );
			}

			playlistCategory.setInitialized( true );
			// The cookie's playlist set is replaced by the registry rebuilt here, which later
			// edits keep up to date.
			cookie.setPlayLists( nameRegistry );
			loaded = true;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Position 0 shows help and places nothing; any other value puts Now Playing at position and
	 * Playlists at position + 1, with Search Results later at position + 2.
	 */
	public void setPosition( int position )
	{
		this.position = position;
		if( 0 == position )
		{
			gui.showHelp();
			return;
		}
		else
		{
			// Both categories must exist before the binding entries below read their properties.
			loadFromCookie();
		}

		BindingInfo[] infos = new BindingInfo[ 2 ];
		infos[ 0 ] = new BindingInfo( nowPlayingCategory.getProperty(), nowPlayingCategory, position, position );
		infos[ 1 ] = new BindingInfo( playlistCategory.getProperty(), playlistCategory, position + 1, position );
		ListItemsEvent evInJob = new ListItemsEvent( RootNode.ROOT_DUID, infos );
		treeController.getInUpdateList().onListItems( new FilterMessage( evInJob ) );

		// A deferred search runs now instead of adding an old results entry; search itself adds
		// the node when it is created.
		if( true == searchDeferred )
		{
			//if a search was kicked off before we were inited:
			searchDeferred = false;
			try
			{
				search( pendingQuery, pendingCallback );
			}
			catch( DataException exSearch )
			{
				exSearch.printStackTrace();
			}
		}
		else
		if( null != searchResults )
		{
			//otherwise, if there are search results
			addSearchResultsNode();
		}
	}
	/**
	 * If the cookie load has not yet been consumed by a search, selects Now Playing; otherwise
	 * selects search results if search deferred that selection.
	 */
	public void clearSearchState()
	{
		if( true == loaded )
		{
			loaded = true;
			List sel = new LinkedList();
			sel.add( nowPlayingName );
			gui.selectCategories( sel );

			//Now select the now playing category:
			((JukeboxActions)gui.getPanel().getComponentInfo()).selectDuid(
				nowPlayingCategory.getDuid()
			);
			loaded = false;
		}

		if( true == pendingSelect )
		{
			((JukeboxActions)gui.getPanel().getComponentInfo()).selectDuid(
				searchResultsPair.getDuid()
			);
			pendingSelect = false;
		}
	}

	/**
	 * For the root, returns depth plus the two special categories, plus one while search results
	 * exist: depth 3 gives 5, or 6 with results. Other nodes report their counter's running total
	 * when a load is in progress, else the depth.
	 */
	public int positionOf( BindingInfo info )
	{
		Duid childInfoDuid = info.getPair().getDuid();
		if( RootNode.ROOT_DUID.equals( childInfoDuid ) )
		{
			int children = info.getDepth() + 2;
			if( null != searchResults )
			{
				++children;
			}

			return children;
		}
		else
		{
			CategoryCounts clm = (CategoryCounts)countersByDuid.get(
				childInfoDuid
			);

			if( null != clm )
			{
				return clm.getTotal();
			}
			else
			{
				int child = info.getDepth();
				return child;
			}
		}
	}	

	/**
	 * Sums media-typed children over each child list of the parent, stopping at the first list
	 * that contains stopDuid; that list is not counted. A null stopDuid counts all, and child ids
	 * missing from the model are skipped.
	 */
	public int countBefore( Duid parentInfoDuid, Duid stopDuid )
	{
		int count = 0;
		Category playlist = (Category)treeModel.findNode( parentInfoDuid );
		NodeContainer.ChildList childList = playlist.getChildren();
		int childListSize = childList.size();
		for( int i = 0; i < childListSize; ++i )
		{
			Duid childListDuid = childList.getIdAt( i );
			Category childInfo = (Category)treeModel.findNode( childListDuid );

			if( null != stopDuid && null != childInfo )
			{
				if( true == childInfo.getChildren().containsChild( stopDuid ) )
					break;
			}
			if( null != childInfo ) 
			{
				count += childInfo.getChildren().countOfType( MediaNode.tuid );
			}
		}

		return count;
	}
	
	public int countItems( Duid parentDuid )
	{
		return countBefore( parentDuid, null );
	}

	/**
	 * Same sum as countBefore with no stop id.
	 */
	public int countTotal( Duid parentInfoDuid )
	{
		int count = 0;
		Category playlist = (Category)treeModel.findNode( parentInfoDuid );
		NodeContainer.ChildList childList = playlist.getChildren();
		int childListSize = childList.size();
		for( int i = 0; i < childListSize; ++i )
		{
			Duid childListDuid = childList.getIdAt( i );
			Category childInfo = (Category)treeModel.findNode( childListDuid );

			if( null != childInfo ) 
			{
				count += childInfo.getChildren().countOfType( MediaNode.tuid );
			}
		}

		return count;
	}

	public void addItemsToCategory( Collection tuids, Duid categoryDuid )
	{
		addItemsTo( tuids, (Category)treeModel.findNode( categoryDuid ) );
	}

	/**
	 * Ids already in the category are skipped, so duplicates are neither added nor counted twice.
	 */
	public void addItemsTo( Collection tuids, Category category )
	{
		Iterator iTuids = tuids.iterator();
		int added = 0;
		while( true == iTuids.hasNext() )
		{
			TypeDataPair tuid = (TypeDataPair)iTuids.next();
			if( true == category.getChildren().containsChild( tuid.getDuid() ) )
			{
				continue;
			}

			++added;
			category.getChildren().addChild( tuid, -1 );
			String playlistName = category.getProperty().get( "Name" );
			// Songs are mirrored into the registry only when the category's name is a registered
			// playlist.
			if( nameRegistry.hasPlaylist( playlistName ) )
			{
				nameRegistry.addSongsTo( tuid.getDuid(), category.getProperty().get( "Name" ) );
			}
		}

		// A running load's counter learns how many items were really added, so its totals stay
		// correct.
		CategoryCounts counter = getCounter( category.getDuid() );
		if( null != counter )
		{
			counter.adjust( added );
		}
	}
	
	public void removeItems( Collection tuids, Duid removeInfoDuid )
	{
		removeItemsFrom( tuids, (Category)treeModel.findNode( removeInfoDuid ) );
	}

	/**
	 * Ids not present are skipped; the registry is updated before the child is removed from the
	 * tree.
	 */
	public void removeItemsFrom( Collection tuids, Category category )
	{
		Iterator iTuids = tuids.iterator();
		int removed = 0;
		while( true == iTuids.hasNext() )
		{
			TypeDataPair tuid = (TypeDataPair)iTuids.next();

			if( false == category.getChildren().containsChild( tuid.getDuid() ) )
			{
				continue;
			}

			++removed;
			String playlistName = category.getProperty().get( "Name" );
			if( nameRegistry.hasPlaylist( playlistName ) )
			{
				nameRegistry.removeSong( tuid.getDuid(), category.getProperty().get( "Name" ) );
			}

			category.getChildren().removeChild( tuid.getDuid() );
		}

		//update the counter if the category is being loaded
		CategoryCounts counter = getCounter( category.getDuid() );
		// The counter is only present while a load into this category is running.
		if( null != counter )
		{
			counter.adjust( -removed );
		}
	}
	
	public void addItemTo( Duid addInfoDuid, Duid addInfoHostDuid )
	{
		if( true == addInfoDuid.equals( addInfoHostDuid ) )
		{
			throw new IllegalArgumentException( "Source and target DUIDs are the same: " + addInfoDuid );
		}
		
		addItemToCategory( addInfoDuid, (Category)treeModel.findNode( addInfoHostDuid ) );
	}
		
	/**
	 * Copies a whole source list into a category through a PlaylistLoader view; album, genre and
	 * artist lists depend on the playback controller's progress.
	 */
	public void addItemToCategory( Duid addInfoDuid, Category category )
	{
		if( true == addInfoDuid.equals( category.getDuid() ) )
		{
			throw new IllegalArgumentException( "Source and target DUIDs are the same: " + addInfoDuid );
		}		

		NodeContainer addInfo = (NodeContainer)treeModel.findNode( addInfoDuid );
		NodeContainer.ChildList loadedChildren = addInfo.getChildren();
		int childListSize = loadedChildren.size();

		// Set only for album, genre and artist lists when progressFraction is exactly 1.0; passed
		// to the loader.
		boolean onePageOnly = false;
		if( addInfo instanceof PropertyHolder )
		{
			Property p = ((PropertyHolder)addInfo).getProperty();
			CategoryType categoryType = CategoryType.getCategoryType( new BindingInfo( p, addInfo, 0, 0 ) );
			if( CategoryType.LIST_ALBUM == categoryType ||
				CategoryType.LIST_GENRE == categoryType ||
				CategoryType.LIST_ARTIST == categoryType )
			{
				double volume = gui.getPlaybackController().progressFraction();

				// While the lists in progress have not all loaded (a fraction below 1.0), album,
				// genre and artist lists are handed to the playback controller as a pending request
				// instead of being loaded here. At 1.0 only one page is loaded.
				if( 1.0d != volume )
				{
					gui.getPlaybackController().setRequest( addInfoDuid, category );
					return;
				}
				onePageOnly = true;
			}
		}

		// One counter is shared by every source loading into the same category.
		CategoryCounts counter = (CategoryCounts)countersByDuid.get( category.getDuid() );
		if( null == counter )
		{	
			counter = new CategoryCounts( category );
			countersByDuid.put( category.getDuid(), counter );
		}
		
		// A source already loading into this category is ignored.
		if( false == counter.addChild( addInfoDuid, childListSize ) )
		{
			//this child list is already being loaded
			return;
		}		
		
		PlaylistLoader loader = new PlaylistLoader(
			category, addInfoDuid,
			counter, gui, onePageOnly
		);
		ListComponent view = new ListComponent( addInfoDuid, loader );

		// The view reports loaded items to the counter, which detaches it when its source
		// completes.
		view.setItemCounter( counter );
		//keep the view until its load is complete.
		counter.attachView( addInfoDuid, view );

		gui.getFilter().applyToView( view );

		// With nothing to load, no item would ever complete the source, so it is finished at once
		// and its view detached.
		if( 0 == childListSize )
		{
			//an empty source list has nothing to load
			counter.removeChild( addInfoDuid, 0 );
		}

		//register the songs with the named playlist:
		String categoryName = category.getProperty().get( "Name" );
		// Only media-typed children of the source are registered, using the source's current child
		// list rather than waiting for the loader.
		if( nameRegistry.hasPlaylist( categoryName ) )
		{
			for( int i = 0; i < childListSize; ++i )
			{
				if( loadedChildren.getTuidAt( i ).equals( MediaNode.tuid ) )
				{
					Duid songDuid = loadedChildren.getIdAt( i );
					nameRegistry.addSongsTo( songDuid, categoryName );
				}
			}
		}
	}

	public CategoryCounts getCounter( Duid duid )
	{
		return (CategoryCounts)countersByDuid.get( duid );
	}

	/**
	 * Builds a name from the localized pattern by replacing the first "%0%" with 1, 2, ... until
	 * no existing playlist has it. Example: pattern "List %0%" with "List 1" taken yields "List
	 * 2".
	 */
	public Duid createPlaylist()
	{
		BindingInfo[] infos = getPlaylistEntries();
		HashSet names = new HashSet();
		for( int i = 0; i < infos.length; i++ )
		{
			names.add( infos[ i ].getProperty().get( "Name" ) );
		}

		int pid = 0;
		String name;
		do
		{
			name = playlistNamePattern.replaceFirst( "%0%", Integer.toString( ++pid ) );
		}
		while( true == names.contains( name ) );

		Category nodePlaylist = null;
		try
		{
			Duid duid = DuidFactory.create( rootKind );
			TypeDataPair playlistPair = new TypeDataPair( Category.TUID, duid, DataVersion.getZero() );
			// The node is created under the Playlists category and its name is registered so later
			// song changes are mirrored.
			nodePlaylist = (Category)treeModel.createNode( playlistPair, playlistCategory.getDuid(), NodeType.RECEIVER_ONLY );
			treeModel.addNode( nodePlaylist );
			nodePlaylist.getProperty().update( "Name", name );
			nodePlaylist.getProperty().update( "CategoryName", "Playlist" );
			nodePlaylist.setInitialized( true );
			String playlistName = nodePlaylist.getProperty().get( "Name" );
			nameRegistry.createPlaylist( playlistName );
			playlistCategory.getDataTree().updateNode( playlistCategory );
		}
		catch( DataException ex )
		{
			ex.printStackTrace();
			// Callers get null when the node cannot be created, and the button state is then left
			// unchanged.
			return null;
		}
		
		updateButtonState();
		return nodePlaylist.getDuid();
	}

	/**
	 * Unknown duids are ignored; otherwise the playlist leaves the Playlists category and its name
	 * leaves the registry.
	 */
	public void removePlaylist( Duid playlistDuid )
	{
		int index = playlistCategory.getChildren().indexOf( playlistDuid );
		if( -1 == index )
		{
			return;
		}
		
		playlistCategory.getChildren().removeChildAt( index );
		Category plDuid = (Category)treeModel.findNode( playlistDuid );
		nameRegistry.removePlaylist( plDuid.getProperty().get( "Name" ) );
		
		playlistCategory.getDataTree().updateNode( playlistCategory );
		updateButtonState();
	}

	/**
	 * With chkUniqueness set and a new name, appends "(n)" until the registry has no playlist of
	 * that name, first stripping a trailing one-character "(x)". Example: "Mix" and "Mix(1)" taken
	 * gives "Mix(2)". Without the check the name is used as given.
	 */
	public String makeUniqueName( Duid duid, String name, boolean chkUniqueness )
	{
		Category pljcat = (Category)treeModel.findNode( duid );
		String oldName = pljcat.getProperty().get( "Name" ).intern();
		String newName = name.intern();

		if( true == chkUniqueness && ( false == oldName.equals( newName ) ) )
		{
			int attempts = 1;
			while( true == nameRegistry.hasPlaylist( newName ) )
			{
				int trailer = newName.length();
				if( 3 <= trailer && ')' == newName.charAt( trailer - 1 ) &&
					'(' == newName.charAt( trailer - 3 ) )
				{
					newName = newName.substring( 0, trailer - 3 );
				}
				
				newName += "(" + attempts + ")";
				attempts++;
			}
		}

		// The registry entry follows the rename so later song changes reach it under its new name.
		nameRegistry.renamePlaylist( oldName, newName );
		
		pljcat.getProperty().update( "Name", newName );
		return newName;
	}

	/**
	 * The playlist button is enabled only while at least one playlist exists.
	 */
	private void updateButtonState()
	{
		//Playlist button required enabling / disabling:
		gui.getPanel().setPlaylistExists( getItemCount() > 0 );
	}

	public int getItemCount()
	{
		return playlistCategory.getChildren().size();
	}

	/**
	 * One binding per playlist, carrying its index and the total count; each child node must be a
	 * PropertyHolder.
	 */
	public BindingInfo[] getPlaylistEntries()
	{
		NodeContainer.ChildList children = playlistCategory.getChildren();
		int size = children.size();
		BindingInfo[] playlists = new BindingInfo[ size ];
		
		for( int i = 0; i < size; i++ )
		{
			Duid duid = children.getIdAt( i );
			DataTreeNode node = treeModel.findNode( duid );
			Property p = ((PropertyHolder)node).getProperty();
			BindingInfo info = new BindingInfo( p, node, i, size );
			playlists[ i ] =  info;
		}
		
		return playlists;
	}

	/**
	 * Substitutes newDuid for oldDuid in every playlist, in Now Playing, in search results when
	 * present, and in the registry.
	 */
	public void replaceDuid( Duid oldDuid, Duid newDuid )
	{
		NodeContainer.ChildList children = playlistCategory.getChildren();
		int size = children.size();
		for( int i = 0; i < size; i++ )
		{
			Duid duid = children.getIdAt( i );
			replaceInCategory( (NodeContainer)treeModel.findNode( duid ), oldDuid, newDuid );
		}
		
		replaceInCategory( nowPlayingCategory, oldDuid, newDuid );
		
		if( null != searchResults )
		{
			replaceInCategory( searchResults, oldDuid, newDuid );
		}
		
		nameRegistry.replaceSong( oldDuid, newDuid );
	}
	
	public void replaceInCategory( NodeContainer category, Duid oldDuid, Duid newDuid )
	{
		NodeContainer.ChildList playlistChildren = category.getChildren();
		int playlistChildrenSize = playlistChildren.size();
		for( int i = 0; i < playlistChildrenSize; i++ )
		{
			if( true == playlistChildren.getIdAt( i ).equals( oldDuid ) )
			{
				// The new entry goes back at the same index, always as a media item at version
				// zero.
				playlistChildren.removeChildAt( i );
				playlistChildren.addChild( new TypeDataPair( MediaNode.tuid, newDuid, DataVersion.getZero() ), i );
			}
		}
	}

	/**
	 * True only when the Error property equals "256" and the Name property is absent; any other
	 * Error value gives false.
	 */
	public static boolean isMissingPlaylist( BindingInfo child )
	{
		Property p = child.getProperty();
		String grouping = p.get( "Error" );
		boolean error = true;
		if( null != grouping && true == grouping.equals( "256" ) )
		{
			error = false;
		}

		if( false == error )
		{
			return null == p.get( "Name" );
		}
		
		return false;
	}

	public Category getPlaylistCategory()
	{
		return this.playlistCategory;
	}

	public Category getNowPlayingCategory()
	{
		return this.nowPlayingCategory;
	}

	/**
	 * A category that isLoaded2 reports as not loaded is logged and left unchanged.
	 */
	public void clearCategory( Category node )
	{
		if( false == node.isLoaded2() )
		{
			DebugLog.logMessage( "Error trying to clear category: " + node );
			return;
		}
		
		node.getChildren().clearChildren();
		// Dropping the counter means no running load's counter is left attached to this category.
		nameRegistry.clearPlaylist( node.getProperty().get( "Name" ) );

		node.getDataTree().updateNode( node );

		//remove its counter from the countersByDuid.
		countersByDuid.remove( node.getDuid() );
	}
	
	/**
	 * Creates or renews the results node, selects it and sends the query text to endCommand with
	 * the node's pair.
	 */
	public void search( String searchExpression, IDataCommandable endCommand ) throws DataException
	{
		// Before setPosition has run there is no place for the node, so the query and callback
		// wait for setPosition to replay them.
		if( -1 == position )
		{
			searchDeferred = true;
			pendingQuery = searchExpression;
			this.pendingCallback = endCommand;
			return;
		}

		if( false == searchCreated )
		{
			Duid duid = DuidFactory.create( rootKind );
			searchResultsPair = new TypeDataPair( SearchResultsNode.tuid, duid, DataVersion.getZero() );
		}
		else
		{
			gui.stopDownload();
			// A repeat search keeps the duid but raises the version by one, after stopping
			// downloads and clearing and removing the previous node.
			searchResultsPair = new TypeDataPair( SearchResultsNode.tuid, searchResultsPair.getDuid(), searchResultsPair.getVersion().plus( 1 ) );
			searchResults.getChildren().clearChildren();

			treeModel.removeNode( searchResultsPair.getDuid(), false );
		}

		searchResults = (SearchResultsNode)treeModel.createNode( searchResultsPair, RootNode.ROOT_DUID, NodeType.RECEIVER_ONLY );
		treeModel.addNode( searchResults );
		// Registers the new node with the root container of the model.
		treeModel.register( searchResultsPair.getDuid(), (NodeContainer)treeModel.getRoot() );

		// The list entry is added only once; later searches just move focus to the existing entry.
		if( false == searchCreated )
		{
			addSearchResultsNode();
			searchCreated = true;
		}
		else
		{
			gui.focusDuid( searchResultsPair.getDuid() );
		}

		// During startup the selection waits for clearSearchState so that it does not select Now
		// Playing over the results.
		if( true == loaded )
		{
			//loading on startup, select after startup
			loaded = false;
			pendingSelect = true;
		}
		else
		{
			//Otherwise, select now.
			((JukeboxActions)gui.getPanel().getComponentInfo()).selectDuid(
				searchResultsPair.getDuid()
			);
		}

		TextPayload searchText = new TextPayload();
		searchText.setText( searchExpression );
		endCommand.sendCommand( new TypeDataPair( searchResults ), searchText );
	}

	private void addSearchResultsNode()
	{
		Property property = new Property();
		property.update( "Name", SEARCH_RESULTS_NAME );

		BindingInfo[] infos = new BindingInfo[ 1 ];
		// Placed after Now Playing and Playlists.
		infos[ 0 ] = new BindingInfo( property, searchResultsPair, position + 2, position );
		ListItemsEvent evInJob = new ListItemsEvent( RootNode.ROOT_DUID, infos );
		treeController.getInUpdateList().onListItems( new FilterMessage( evInJob ) );
	}

	/**
	 * Removes the results entry, which must be the view's last node, and clears the search state
	 * so the next search makes a fresh node and positionOf stops counting it.
	 */
	public void reset()
	{
		searchCreated = false;
		((PlaylistTreeSync)treeController.getListView()).removeLastNode();
		gui.stopDownload();
		searchResultsPair = null;
		searchResults = null;
	}

	public ClientRegistry getTreeModel()
	{
		return this.treeModel;
	}
}
