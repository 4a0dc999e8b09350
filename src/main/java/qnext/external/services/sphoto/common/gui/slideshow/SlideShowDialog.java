/*
 * Shows a list of photos one at a time in a skinned dialog, keeping only a small ring of slide
 * objects alive: the current photo plus up to one neighbour on each side. Control-panel buttons,
 * keys and a Swing Timer in automatic mode all navigate through nextPhoto and previousPhoto. Those
 * call SlideRing.advance or retreat, which shift the ring, wrap currentIndex around the list and
 * call refreshSlides to bind the current slide to slidePanel and update the caption and counter.
 * For viewer slides, updateProgress reacts to image loading and preloads the next slide in the
 * direction of travel. Setup runs in this order: setPhotoViewPanel, jbInit, setPhotoImages, then
 * setCurrentPhoto; windowConfiguration keeps size, position and maximized state across showings.
 */
package qnext.external.services.sphoto.common.gui.slideshow;

import com.zalrelix.skin.ApplicationBridge;
import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import qnext.external.services.common.gui.skin.ResizeableGuiConfiguration;
import qnext.external.services.common.gui.dialog.LayoutDialog;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.SkinManager;
import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.external.services.sphoto.common.gui.AbstractPhotoView;
import qnext.external.services.sphoto.common.gui.ProgressListener;
import qnext.external.services.sphoto.common.gui.CommonGuiConfiguration;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;
import qnext.external.services.sphoto.common.gui.photoskin.SlideshowSkin;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.SlideShowPanel;
import qnext.external.services.sphoto.viewer.gui.ViewerGui;
import qnext.external.services.sphoto.viewer.gui.ViewerImagePanel;
import qnext.external.services.sphoto.viewer.gui.ViewerController;
import qnext.external.services.sphoto.viewer.gui.ViewerPhotoImage;

public class SlideShowDialog extends LayoutDialog implements ComponentListener, ProgressListener, Disposable
{
    /**
     * getWindowState() returns this code, 1 for a missing or hidden window and 3 for any other
     * bounds; the static getWindowState(int) maps 1, this code and anything else to the minimize,
     * maximize and restore actions.
     */
    private static final int MAXIMIZED_STATE = 2;

    public static final Dimension PRELOAD_THUMBNAIL_IMAGE_DIMENSION = 
        new Dimension( 200, 200 );

    private InstancePanel imagePanel;
    private AbstractPhotoView photoView;
    private ResizeableGuiConfiguration windowConfiguration;
    private Timer slideTimer;
    private boolean automaticMode;
    /**
     * Automatic-mode delay, 5 s by default and set to index seconds by onIndexSelected. It is read
     * only when setAutomaticMode builds a timer, so a new value takes effect through resetTimer.
     */
    private int intervalMillis = 1000 * 5;
    private SkinContext skinContext;
    private SlideshowPanel controls;
    /**
     * List of PhotoEntry objects; currentIndex is the position of the shown photo in it, moved by
     * SlideRing and read for the "n/size" counter.
     */
    private List photos;
    private int currentIndex;
    private SlideRing slideRing;
    /**
     * Panel stretched over imagePanel that displays the current slide: it takes a SlideShowPanel
     * slide's UI, or is handed to a viewer slide's image view.
     */
    private InstancePanel slidePanel;
    /**
     * Repaints slidePanel when the current SlideShowPanel slide reports a change; refreshSlides
     * moves it from the previous slide to the current one, so only the shown slide triggers
     * repaints.
     */
    private SlideShowPanel.PhotoChangeListener sharerRefreshListener = new SlideShowPanel.PhotoChangeListener()
    {
        public void onChange()
        {
            slidePanel.repaint();
        }
    };

    private int destroyState = 0;
    private BuildGraph buildGraph;

	/**
	 * Bounds saved just before setWindowState maximizes the window and put back when state 3 is
	 * requested; null until the first maximize.
	 */
	public Rectangle lastFrameBounds;
    
    public SlideShowDialog( SkinLayout owner ) throws SkinException
    {
        super( owner );
    }

    public void setPhotoViewPanel( AbstractPhotoView photoView )
    {
        // Must run before jbInit and setVisible, which use photoView and windowConfiguration;
        // jbInit later replaces the skinContext set here with photoView.getSkin().
        this.photoView = photoView;
        skinContext    = photoView.getSkinRef();
        windowConfiguration = ( ( CommonGuiConfiguration )photoView.
            getSkinRef().getGuiConfiguration() ).getSlideshowGuiConfiguration();
    }

    /**
     * Called after every ring change to attach the current slide and detach the one left, which
     * getPreviousSlide finds from the last direction of travel. A current viewer slide gets this
     * dialog as its progress listener and mode 1. The slide just left loses the listener and gets
     * mode 2, the mode updateProgress looks for before preloading a slide.
     */
    private void refreshSlides()
    {
        final SlideShowItem currentSlide = slideRing.getCurrentSlide();
        final SlideShowItem previousSlide = slideRing.getPreviousSlide();

        if( currentSlide instanceof ViewerController )
        {
            // Cleared until updateProgress reports this slide's image complete; other slide types
            // set the toggle straight away.
            controls.setToggled( false );
            ViewerController viewerSlide = ( ViewerController )currentSlide;
            ViewerImagePanel imageView = viewerSlide.getImageView();
            imageView.setProgressListener( this );
            imageView.setPanel( slidePanel );
            viewerSlide.setMode( 1 );
        }
        else
        {
            controls.setToggled( true );
            slidePanel.setUI( currentSlide.getUI() );

            if( previousSlide instanceof SlideShowPanel )
            {
                ( ( SlideShowPanel )previousSlide ).removeListener( sharerRefreshListener );
            }
            if( currentSlide instanceof SlideShowPanel )
            {
                ( ( SlideShowPanel )currentSlide ).addListener( sharerRefreshListener );
            }
        }

        updateCounter();
        updateFileName();

        if( previousSlide instanceof ViewerController )
        {
            ViewerController viewerSlide = ( ViewerController )previousSlide;
            viewerSlide.getImageView().setProgressListener( null );
            viewerSlide.setMode( 2 );
        }
    }

    public void jbInit() throws Exception
    {
        // Builds the slide panel inside the skin's image pane, hides the minimize button and
        // creates the control panel whose callbacks drive the slideshow; photoView must already be
        // set.
        imagePanel = ( (SlideshowSkin)getLayout() ).getImageViewerPane();

        Skin slideSkin = getLayout().getSkinManager().getSkin();
        slidePanel = new InstancePanel( slideSkin, slideSkin.findTemplate( "Default.Panel" ), new FramePanel(), null );
        ComponentBounds componentBounds =
            slidePanel.getComponentBounds();
        // Skin expressions make the slide panel fill the image pane at any size.
        componentBounds.setX( "0" );
        componentBounds.setY( "0" );
        componentBounds.setWidth( "Parent.Width" );
        componentBounds.setHeight( "Parent.Height" );

        slidePanel.getFrameComponent().setSkinBounded( true );
        slidePanel.getFrameComponent().realizeParent(
            imagePanel, slidePanel );
        slidePanel.getFrameComponent().realizeComponent(
        	getLayout().getSkinManager().getSkin(), slidePanel,
            slidePanel.getComponentTemplate() );

        // insertSlide tests this value, not the one from setPhotoViewPanel, for ViewerGui.
        skinContext = photoView.getSkin();

        addComponentListener( this );

        InstanceQuery query = getSkinContentPane().findTaggedComponent(
            "Title.Minimize" );
        if( null != query )
        {
  			query.getBaseComponent().setVisible( false );
  		}

        controls = new SlideshowPanel( (SlideshowSkin)getLayout() )
        {
            public void onStart()
            {
                setAutomaticMode( true );
            }

            public void onStop()
            {
                setAutomaticMode( false );
            }

            // Button navigation restarts the automatic countdown, so the next automatic step comes
            // a full interval after the click.
            public void onPrevious()
            {
                resetTimer();
                previousPhoto();
            }

            public void onNext()
            {
                resetTimer();
                nextPhoto();
            }

            @Override
            public void onIndexSelected( int index )
            {
                // The index is taken as seconds, so 8 gives 8000 ms; resetTimer applies it at once
                // when automatic mode is on.
                intervalMillis = index * 1000;
                resetTimer();
            }
        };

        addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent evt )
            {
                // Key navigation does not call resetTimer, unlike the control buttons; Escape only
                // hides the dialog, which triggers componentHidden.
                switch( evt.getKeyCode() )
                {
                case KeyEvent.VK_BACK_SPACE:
                case KeyEvent.VK_LEFT:
                    previousPhoto();
                    break;
                case KeyEvent.VK_ESCAPE:
                    setVisible( false );
                    break;
                case KeyEvent.VK_SPACE:
                case KeyEvent.VK_RIGHT:
                    nextPhoto();
                    break;
                default:
                    break;
                }
            }
        });
        getSkinContentPane().resizeComponents();
    }

    public void updateProgress( TileRange progress )
    {
        // Off the event thread this only logs a warning and the method still runs.
        if( false == SwingUtilities.isEventDispatchThread() )
        {
            DebugLog.warn( "This should execute in the event dispatch thread " +
                DebugLog.callerInfo() );
        }

        // Finds the sending slide by identity of its image's progress model; a report from a slide
        // no longer in the ring matches nothing and is ignored.
        ViewerController currentSlide =
            ( ViewerController )slideRing.getCurrentSlide();
        ViewerController callbackSlide = null;
        int callbackIndex = -1;
        Vector slides = slideRing.getSlides();
        int slidesSize = slides.size();

        for( int i = 0; i < slidesSize; i++ )
        {
            Object object = slides.get( i );

            if( object instanceof ViewerController )
            {
                ViewerController slide = ( ViewerController )object;
                ViewerImagePanel image = slide.getImageView();
                if( null != image )
                {
                    if( true == ( image.getProgressModel() == progress ) )
                    {
                        callbackSlide = slide;
                        callbackIndex = i;
                        break;
                    }
                }
            }
        }

        if( -1 == callbackIndex )
        {
            return;
        }

        // A finished load sets the toggle for the current slide, then starts the neighbour in the
        // travel direction. With ring [a, b, c] and step 1, b finishing puts c into mode 3 if it
        // is in mode 2 and listens to it. c finishing stops there, because index 3 is outside the
        // ring.
        if( progress.getCurrent() == progress.getEnd() )
        {
            if( callbackSlide == currentSlide )
            {
                controls.setToggled( true );
            }

            int autoloadIndex = callbackIndex + slideRing.getStep();

            if( ( autoloadIndex < slidesSize ) && ( autoloadIndex >= 0 ) )
            {
                ViewerController autoloadSlide = ( ViewerController )slides.get(
                    autoloadIndex );

                if( 2 == autoloadSlide.getMode() )
                {
                    autoloadSlide.setMode( 3 );
                    autoloadSlide.getImageView().setProgressListener( this );
                }
            }
        }
        else
        {
            // An incomplete load of the current slide clears the toggle again.
            if( callbackSlide == currentSlide )
            {
                controls.setToggled( false );
            }
        }
    }

    public void updateFileName()
    {
        try
        {
            // The caption comes from an ImageItem's name or a ViewerPhotoImage's photo info name;
            // other photo types, and any exception during lookup, give an empty caption.
            PhotoEntry photoInfo = slideRing.getCurrentSlide().getPhoto();
            String name = "";
            if( photoInfo instanceof ImageItem )
            {
                name = ( ( ImageItem )photoInfo ).getName();
            }
            else if( photoInfo instanceof ViewerPhotoImage )
            {
                name = ( ( ViewerPhotoImage )photoInfo ).getPhotoInfo().getName();
            }
            controls.setCaption( name );
        }
        catch( Exception ex )
        {
            controls.setCaption( "" );
        }
    }

    public void updateCounter()
    {
        try
        {
            int size = photos.size();
            // 1-based position: currentIndex 0 of 12 photos gives "1/12".
            String text = ( currentIndex + 1 ) + "/" + size;

            controls.setSuffix( text );
        }
        catch( Exception ex )
        {
            controls.setCaption( "" );
        }
    }

     /**
      * Replaces the ring with an empty one sized for the new list: one behind and one ahead, fewer
      * for short lists. No slide exists until setCurrentPhoto calls loadAround. controls must
      * already exist, because a single-photo list disables the control panel's controls and its
      * navigator buttons.
      */
     public void setPhotoImages( List photos )
     {
          this.photos = photos;

          if( null != slideRing )
          {
              // Disposes the old ring's slides; if componentHidden already destroyed it, this call
              // returns at once.
              slideRing.destroy();
              slideRing = null;
          }

          slideRing = new SlideRing( 1, 1 );

          if( 1 == photos.size() )
          {
              controls.getControls().setControlsEnabled( false );
              controls.getNavigator().setButtonsEnabled( false );
          }
     }

    public void setCurrentPhoto( Object photo )
    {
        // A photo not in the list falls back to the first one.
        currentIndex = photos.indexOf( photo );

        if( -1 == currentIndex )
        {
            currentIndex = 0;
        }

        slideRing.loadAround( currentIndex );
    }

    public void nextPhoto()
    {
        slideRing.advance();
    }

    public void previousPhoto()
    {
        slideRing.retreat();
    }

    public void removeNavigationControls()
    {
        // Leaves imagePanel as the only child of its parent, inset 2 pixels on each side (width
        // minus twice x). It also hides the bottom-right resize background and switches the title
        // to the full-view text.
        Container parent = imagePanel.getParent();

        parent.removeAll();
        parent.add( imagePanel );

        ComponentBounds componentBounds = imagePanel.getComponentBounds();
        componentBounds.setX( "2" );
        componentBounds.setY( "0" );
        componentBounds.setWidth( "Parent.Width -2*tag{this}.x" );
        componentBounds.setHeight( "Parent.Height" );

        imagePanel.getFrameComponent().setSkinBounded( true );

        InstanceQuery query =
            getSkinContentPane().findTaggedComponent(
            "Resize.BottomRight.Background" );

        if( null != query )
        {
            query.getBaseComponent().setVisible( false );
        }

        getSkinContentPane().setTitle( localize( PhotoLocaleSkin.fullViewTitleId ) );
    }

    @Override
    public void setVisible( boolean visible )
    {
        if( true == visible )
        {
            // Placement applies only when showing, before the superclass makes the window visible.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            // With no saved size, centres the dialog over the main skin content pane and keeps it
            // on screen. With the pane at (100, 100) sized 800x600 and the dialog 400x300, the
            // dialog goes to (300, 250). A position past the right or bottom edge is pulled back
            // to screen size minus dialog size.
            if( null == windowConfiguration.getSize() )
            {
                Component companion = skinContext.getSkin().getSkinManager().getContentPane();
                Dimension companionSize = companion.getSize();
                Point position = companion.getLocationOnScreen();

                int companionPositionX = position.x +
                    ( ( companionSize.width - getWidth() ) / 2 );
                int companionPositionY = position.y +
                    ( ( companionSize.height - getHeight() ) / 2 );

                if( companionPositionX < 0 )
                {
                    companionPositionX = 0;
                }

                if( companionPositionY < 0 )
                {
                    companionPositionY = 0;
                }

                if( ( companionPositionX + getWidth() ) >
                    screenSize.getWidth() )
                {
                    companionPositionX = ( int )screenSize.getWidth() -
                        getWidth();
                }

                if( ( companionPositionY + getHeight() ) >
                    screenSize.getHeight() )
                {
                    companionPositionY = ( int )screenSize.getHeight() -
                        getHeight();
                }

                setLocation( companionPositionX, companionPositionY );
            }
            else
            {
                // A saved size restores size and location, or maximizes when maximized was
                // recorded.
                if( false == windowConfiguration.isMaximized() )
                {
                    setSize( windowConfiguration.getSize() );
                    setLocation( windowConfiguration.getLocation() );
                }
                else
                {
                    setWindowState( MAXIMIZED_STATE );
                }
            }
        }

        super.setVisible( visible );
    }

    public void setAutomaticMode( boolean automatic )
    {
        // Turning on always replaces the timer, so calling it again restarts the countdown with
        // the current intervalMillis; the Swing Timer repeats, calling nextPhoto on the event
        // thread each interval.
        if( true == automatic )
        {
            if(null != slideTimer)
            {
                slideTimer.stop();
            }

            slideTimer = new Timer( intervalMillis, new ActionListener()
            {
                public void actionPerformed( ActionEvent actionEvent )
                {
                    nextPhoto();
                }
            });

            slideTimer.start();
        }
        else
        {
            if(null != slideTimer)
            {
                slideTimer.stop();
                slideTimer = null;
            }
        }

        automaticMode = automatic;
    }

    public void resetTimer()
    {
        // Does nothing outside automatic mode. Otherwise it restarts the countdown: with a 5 s
        // interval, a manual step 3 s in moves the next automatic step to 5 s after the click.
        if( true == automaticMode )
        {
            setAutomaticMode( automaticMode );
        }
    }

    @Override
    public void destroy()
    {
        // Only the first call tears down; later calls return early.
        synchronized( this )
        {
            if( 0 == destroyState )
            {
                if( 0 == destroyState )
                {
                    destroyState = 1;
                }
            }
            else if( 1 == destroyState )
            {
                return;
            }
        }

        // Stops the timer and disposes the ring and controls before clearing references, then
        // hands over to the superclass.
        removeComponentListener( this );
        slidePanel.setUI( null );

        if( null != slideTimer )
        {
            slideTimer.stop();
        }

        Disposer.disposeAll( new Object[]{ slideRing, controls } );
        slideRing = null;
        controls = null;
        photos = null;
        imagePanel = null;
        skinContext = null;
        slideTimer = null;
        buildGraph = null;
        photoView = null;
        slidePanel = null;

        super.destroy();
    }

    public BuildGraph getBuildGraph()
    {
        return buildGraph;
    }

    public void setBuildGraph( BuildGraph buildGraph )
    {
        this.buildGraph = buildGraph;
    }

    public InstancePanel getImageViewPanel()
    {
        return imagePanel;
    }

	@Override
	public void setWindowState( int windowState )
	{
		super.setWindowState( windowState );

		// After the superclass acts, only states 3 and MAXIMIZED_STATE do more: record maximized
		// in windowConfiguration, run the skin's state action and resize the window.
		switch( windowState )
		{
		case 3:
			this.windowConfiguration.setMaximized(false);
			applyWindowState(3);
			// State 3 puts back lastFrameBounds only when a maximize saved them earlier.
			if( lastFrameBounds != null )
			{
                getWindow().setBounds(lastFrameBounds);
                this.getSkinContentPane().resizeComponents();
                SkinWindow.updateSizedWindow(getSkinFrame(),true,true);
			}
			break;
		case MAXIMIZED_STATE:
			windowConfiguration.setMaximized(true);
			applyWindowState(MAXIMIZED_STATE);

            // Saves the current bounds and moves the window to computeMaximizedBounds unless it
            // already matches them. When called from setVisible while the window is hidden,
            // getWindowState() reports 1, so this branch runs then.
            if( getWindowState() != MAXIMIZED_STATE )
            {
                lastFrameBounds = getWindow().getBounds();
                Rectangle destRect = computeMaximizedBounds();
                getWindow().setBounds(destRect);

                this.getSkinContentPane().resizeComponents();
                SkinWindow.updateSizedWindow(getSkinFrame(),true,true);
            }

            this.getSkinContentPane().resizeComponents();
            break;
        default:
            break;
        }
    }

    /**
     * Asks the skin's ApplicationBridge for the maximize area, and without a bridge uses the whole
     * screen from (0, 0). It reads the SkinManager singleton's skin, not this dialog's layout.
     */
    private Rectangle computeMaximizedBounds()
    {
        Rectangle r = new Rectangle();

        Skin skin = SkinManager.getInstance().getSkin();
        ApplicationBridge bridge = skin.getBridge();

        if( null != bridge )
        {
            bridge.getMaximizeRect(r);
        }
        else
        {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            r.x = 0;
            r.y = 0;
            r.width = screenSize.width;
            r.height = screenSize.height;
        }
        return r;
    }

    /**
     * Turns a state code into its action name through getWindowState(int) and has the frame's skin
     * perform it.
     */
    private void applyWindowState(int windowState)
	{
        getSkinFrame().getSkin().performStateAction( getSkinFrame(), getWindowState( windowState ) );
	}

	public static String getWindowState( int state )
    {
        switch( state )
        {
        case 1 :
            return "window.minimize";

        case MAXIMIZED_STATE :
            return "window.maximize";

        default :
            return "window.restore";
        }
    }

    /**
     * Derives the state from the window itself: 1 when there is no window or it is hidden,
     * MAXIMIZED_STATE when its bounds exactly equal computeMaximizedBounds, and 3 otherwise.
     */
    public int getWindowState()
    {
        if( ( getWindow() == null ) )
        {
            return 1;
        }
        else if( !( getWindow().isVisible() ) )
        {
            return 1;
        }
        else
        {
        	Rectangle maxRect = computeMaximizedBounds();

            if( !( getWindow().getBounds().equals( maxRect ) ) )
            {
                return 3;
            }
            else
            {
                return MAXIMIZED_STATE;
            }
        }
    }

    // ComponentListener

    public void componentResized( ComponentEvent e )
    {
    }

    public void componentMoved( ComponentEvent e )
    {
    }

    public void componentShown( ComponentEvent e )
    {
    }

    public void componentHidden( ComponentEvent e )
    {
        // Hiding saves size and location for the next setVisible, ends automatic mode, resets the
        // control buttons and destroys the ring; showing again needs setPhotoImages and
        // setCurrentPhoto to build a new ring.
        windowConfiguration.setSize( getSize() );
        windowConfiguration.setLocation( getLocation() );

        if( true == automaticMode )
        {
            setAutomaticMode( false);
            controls.getControls().resetButtons();
        }

        if( null != slideRing )
        {
            slideRing.destroy();
        }
    }

    /**
     * Window of slides around currentIndex, kept in a Vector from behindCount photos behind to
     * aheadCount ahead, with the current slide at slot behindCount. Each move shifts the window by
     * one slot at one end, wrapping around the photo list.
     */
    protected class SlideRing implements Disposable
    {
        /**
         * windowSpan is the index of the last slot and slotCount the number of slots.
         */
        private int behindCount, aheadCount, windowSpan;
        private int slotCount;
        /**
         * Last direction moved, 1 or -1, starting at 1; getPreviousSlide and updateProgress use
         * it.
         */
        private int direction = 1;
        private Vector slides;
        private int destroyState = 0;

        public int getStep()
        {
            return direction;
        }

        public Vector getSlides()
        {
            return slides;
        }

        public SlideRing( int behindCount, int aheadCount )
        {
            this.behindCount = behindCount;
            this.aheadCount = aheadCount;
            windowSpan = behindCount + aheadCount;
            slotCount = windowSpan + 1;

            // A list shorter than the window shrinks it and splits the rest, with any extra slot
            // going ahead: 2 photos give 0 behind and 1 ahead, and 1 photo gives a single slot.
            if( photos.size() < slotCount )
            {
                slotCount = photos.size();
                windowSpan = slotCount - 1;
                this.behindCount = windowSpan / 2;
                this.aheadCount = windowSpan - this.behindCount;
            }

            slides = new Vector( slotCount );
        }

        public void insertSlide( int index, PhotoEntry photo )
        {
            SlideShowItem slide;

            // Slide type follows the skin stored by jbInit: ViewerController slides for a
            // ViewerGui, SlideShowPanel slides otherwise.
            if( skinContext instanceof ViewerGui )
            {
                slide = new ViewerController( SlideShowDialog.this );
            }
            else
            {
                slide = new SlideShowPanel( SlideShowDialog.this );
            }

            slide.setPhoto( photo );
            slides.add( index, slide );
        }

        public SlideShowItem getCurrentSlide()
        {
            return slideAt( behindCount );
        }

        public SlideShowItem getPreviousSlide()
        {
            // The slide current before the last move sits one slot against the travel direction:
            // slot behindCount - 1 after advance, behindCount + 1 after retreat; null if that slot
            // is outside the ring.
            int previousIndex = behindCount - direction;

            if( ( previousIndex < slides.size() ) && ( previousIndex >= 0 ) )
            {
                return slideAt( behindCount - direction );
            }
            else
            {
                return null;
            }
        }

        protected SlideShowItem slideAt( int index )
        {
            return ( SlideShowItem )slides.get( index );
        }

        public void advance()
        {
            // Wraps past the end to 0, then drops slot 0 and adds at the top a slide for the photo
            // aheadCount past the new current one. With 10 photos at index 4, the ring [3, 4, 5]
            // becomes [4, 5, 6]; at index 9 it wraps to 0 and loads photo 1.
            currentIndex += 1;

            if( photos.size() < ( currentIndex + 1 ) )
            {
                currentIndex = 0;
            }

            direction = 1;

            int photoCount = photos.size();

            // An empty list skips the slide change.
            if( 0 != photoCount )
            {
                int replaceIndex = ( currentIndex + aheadCount ) % photoCount;
                int bottomIndex = 0;
                int topIndex = windowSpan;

                replaceSlide( replaceIndex, bottomIndex, topIndex );
            }
        }

        public void retreat()
        {
            // Mirror of advance: wraps below 0 to the last photo, drops the top slot and inserts
            // at slot 0 the photo behindCount before the new current one; with 10 photos, going
            // from 0 to 9 loads photo 8.
            currentIndex -= 1;

            if( currentIndex < 0 )
            {
                currentIndex = photos.size() - 1;
            }

            direction = -1;

            int photoCount = photos.size();

            if( 0 != photoCount )
            {
                int replaceIndex = currentIndex - behindCount;

                if( 0 > replaceIndex )
                {
                    replaceIndex += photoCount;
                }

                int bottomIndex = windowSpan;
                int topIndex = 0;

                replaceSlide( replaceIndex, bottomIndex, topIndex );
            }
        }

        protected void replaceSlide(int replaceIndex, int bottomIndex, int topIndex)
        {
            PhotoEntry photo = (PhotoEntry) photos.get(replaceIndex);
            // When the ring holds every photo, the slide leaving one end already shows the photo
            // needed at the other, so it is moved instead of rebuilt: with 3 photos, advancing
            // from [2, 0, 1] gives [0, 1, 2]. Otherwise the leaving slide is disposed and a new
            // one is made for replaceIndex.
            if (slotCount == photos.size())
            {
                SlideShowItem recycled = slideAt(bottomIndex);
                slides.removeElementAt(bottomIndex);
                slides.add(topIndex, recycled);
            }
            else
            {
                slideAt(bottomIndex).destroy();
                slides.removeElementAt(bottomIndex);
                insertSlide(topIndex, photo);
            }
            refreshSlides();
        }

        public void loadAround( int centralIndex )
        {
            // Disposes all slides and builds a fresh ring from centralIndex - behindCount to
            // centralIndex + aheadCount, wrapping both ends: with 10 photos and centralIndex 0 it
            // loads photos 9, 0 and 1 into slots 0 to 2.
            int relativeIndex = centralIndex - behindCount;
            int lastReferencedIndex = centralIndex + aheadCount;
            releaseSlides();

            for( int referencedIndex = relativeIndex; referencedIndex <=
                lastReferencedIndex; referencedIndex++ )
            {
                int rawIndex = referencedIndex;
                int listSize = photos.size();

                if( 0 > rawIndex )
                {
                    rawIndex += listSize;
                }

                int normalizedIndex = rawIndex % listSize;
                PhotoEntry photoInfo = ( PhotoEntry )photos.get( normalizedIndex );
                int insertionIndex = referencedIndex - relativeIndex;
                insertSlide( insertionIndex, photoInfo );
            }

            refreshSlides();
        }

        protected void releaseSlides()
        {
            // Emptying the Vector lets loadAround refill it from slot 0.
            Disposer.disposeAll( slides );
            slides.clear();
        }

        public void destroy()
        {
            if( 0 == destroyState )
            {
                synchronized( this )
                {
                    if( 0 == destroyState )
                    {
                        destroyState = 1;
                    }
                    else
                    {
                        return;
                    }
                }
            }
            else if( 1 == destroyState )
            {
                return;
            }

            // Only the first call reaches here: it detaches sharerRefreshListener from a current
            // SlideShowPanel slide, disposes every slide and drops the Vector.
            SlideShowItem currentSlide = getCurrentSlide();

            if( currentSlide instanceof SlideShowPanel )
            {
                ( ( SlideShowPanel )currentSlide ).removeListener(
                    sharerRefreshListener );
            }

            Disposer.disposeAll( slides );
            slides = null;
        }
    }
}
