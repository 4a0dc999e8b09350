package qnext.external.services.sphoto.common.gui;

import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.basic.BasicPanelUI;

import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.interf.PropertySetListener;
import qnext.external.services.common.gui.ValueComponent;
import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.framework.filter.GraphItem;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageGeometry;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.imaging.TileCursor;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.external.services.sphoto.common.listeners.FilterListener;
import qnext.external.services.sphoto.common.listeners.FilterNotifier;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;
import qnext.external.services.sphoto.viewer.gui.ImageMetrics;

/**
 * The base of a panel that shows one photo: it owns the Swing component, which paints through
 * paintContent() and reports its size changes to onPanelResized(), and the photo's view state.
 * The graph binds it to its image representer (getInUpdateView / setOutSelectView): the panel
 * sends the region it shows (setImage) to the select view, and the image comes back through the
 * update view, is cached and handed to onImageLoaded(). It listens to its photo: when the photo's
 * properties arrive, the view state is loaded from them and the panel sized again (to the last
 * size onPanelResized() saw, or, when it was never sized, once it is active). The panel paints
 * through its panel UI, which it can also lend to a skin's panel (setPanel). It takes part in the
 * build graph of its photo (a graph item), so that its representer works in that graph.
 */
public abstract class BasePhotoPanel extends GraphItem implements Disposable
{
	/** Told of the tile cursor of the image shown, when set; no panel of the viewer sets one. */
	public interface Renderer
	{
		void setCursor(TileCursor cursor);
	}

	protected Renderer renderer;

	/** The skin layout of the view the panel shows in (a PhotoBrowseView). */
	protected AbstractSkin skin;
	protected PhotoItem photo;
	/** The photo's metrics; the same object for the panel's whole life, filled as the image arrives. */
	protected ImageMetrics viewState = new ImageMetrics();
	/** Told of the loading progress of the image, when set. */
	protected ProgressListener progressView;
	/** The tile range of the image last loaded. */
	protected TileRange progressModel;

	private JComponent component;
	private Dimension panelSize;
	private FilterNotifier selectView;
	private FrameRequest currentImage;
	private volatile ImageSlot cachedImage;
	private boolean active;
	private boolean ready;

	/** Paints the photo into whichever panel shows it. */
	private final PanelUI panelUI = new BasicPanelUI()
	{
		@Override
		public void paint(Graphics g, JComponent c)
		{
			paintContent(g);
		}
	};

	private final ComponentListener resizeListener = new ComponentAdapter()
	{
		@Override
		public void componentResized(ComponentEvent event)
		{
			onPanelResized(event.getComponent().getSize());
		}
	};

	private final FilterListener updateView = new FilterListener()
	{
		public void applyFilter(ValueHolder holder)
		{
			ImageSlot image = ((ImageSlot[]) holder.getValue())[0];
			cachedImage = image;
			onImageLoaded(image);
		}
	};

	private final PropertySetListener photoListener = new PropertySetListener()
	{
		public void notify(PropertySet properties)
		{
			viewState.loadConfig(properties, true);
			ready = true;
			Dimension size = panelSize;
			if (viewState.hasSize() && null != size && 0 < size.width && 0 < size.height)
			{
				onResize(size);
			}
			else if (viewState.hasSize() && active)
			{
				// an active panel that was never sized (one that saves or prints) asks at once
				onResize(getPanelSize());
			}
			onReady();
			requestRepaint();
		}
	};

	/** A skin panel, so that the views that show it place it as they place their skin's panels. */
	private class PhotoPanel extends InstancePanel implements ValueComponent
	{
		PhotoPanel(Skin look)
		{
			super(look, template(look), new FramePanel(), null);
		}

		public Object getValue()
		{
			return BasePhotoPanel.this;
		}

		@Override
		public void updateUI()
		{
			setUI(panelUI);
		}
	}

	/** The skin's template of a plain panel; a panel of no skin has the default look. */
	private static ComponentTemplate template(Skin look)
	{
		ComponentTemplate template = (null == look) ? null : look.findTemplate("Default.Panel");
		return (null == template) ? new ComponentTemplate() : template;
	}

	public BasePhotoPanel(PhotoBrowseView view, PhotoItem photo)
	{
		this.skin = (AbstractSkin) view;
		this.photo = photo;
		photo.addListener(photoListener);
		component = new PhotoPanel((null == skin.getSkinApi()) ? null : skin.getSkinApi().getSkin());
		component.addComponentListener(resizeListener);
	}

	/** The size the panel shows the photo in: the last one seen, else the component's. */
	private Dimension getPanelSize()
	{
		return (null != panelSize) ? panelSize : component.getSize();
	}

	/**
	 * Starts showing the photo once the graph has connected the panel: its select view is told the
	 * photo's node, and from here on the photo's properties size the panel (at once when they are
	 * there), which asks for its image.
	 */
	public void activate()
	{
		active = true;
		if (null != selectView)
		{
			// the images asked for are those of the panel's photo
			selectView.onRootChanged(photo.getIdentity().getTuid());
		}
		// the photo's properties may have come before the panel listened to them
		if (false == ready && null != photo.getString("Width [Pixels]"))
		{
			photoListener.notify(photo);
		}
		else if (viewState.hasSize())
		{
			onResize(getPanelSize());
		}
	}

	/** The panel's start: it activates the panel. */
	public void initialize()
	{
		activate();
	}

	/** True once the photo's properties have arrived. */
	public boolean isReady()
	{
		return ready;
	}

	/** True when the properties came but name no size, so no image can be shown. */
	public boolean needsRedraw()
	{
		return ready && false == viewState.hasSize();
	}

	/** Called each time the photo's properties arrive. */
	public void onReady()
	{
	}

	/** Called when the panel scrolls into view (true) or out of it: a visible panel is painted again. */
	protected void updateCache(boolean visible)
	{
		if (visible)
		{
			requestRepaint();
		}
	}

	/** The UI that paints the photo. */
	public PanelUI getPanelUI()
	{
		return panelUI;
	}

	/** Shows the photo in the skin's panel from now on, in place of the panel's own component. */
	public void setPanel(InstancePanel panel)
	{
		if (null != component)
		{
			component.removeComponentListener(resizeListener);
		}
		component = panel;
		panel.setUI(panelUI);
		panel.addComponentListener(resizeListener);
		onPanelResized(panel.getSize());
		requestRepaint();
	}

	/**
	 * Called with the panel's new size, when it differs from the last one seen. A thumbnail paints
	 * to whatever size it has and keeps this empty; image panels ask for the region that fits.
	 */
	protected void onResize(Dimension size)
	{
	}

	/** Called with each image the representer sends for the region shown. */
	public abstract void onImageLoaded(ImageSlot image);

	/** Draws the photo; the base draws nothing. */
	public void paintContent(Graphics g)
	{
	}

	/** Passes a size change of the panel on to onResize(). */
	public void onPanelResized(Dimension size)
	{
		if (null != size && false == size.equals(panelSize))
		{
			panelSize = new Dimension(size);
			onResize(size);
		}
	}

	public FilterListener getInUpdateView()
	{
		return updateView;
	}

	public void setOutSelectView(FilterNotifier view)
	{
		selectView = view;
	}

	public FilterNotifier getSelectView()
	{
		return selectView;
	}

	/** Asks the select view for the image of the region. */
	public void setImage(FrameRequest request)
	{
		currentImage = request;
		if (null != selectView)
		{
			selectView.notifyFilter(new ValueHolder(new FrameRequest[] {request}));
		}
	}

	/** Asks for the region only when it differs from the last one asked for; true when it did. */
	public boolean setImageIfChanged(FrameRequest request)
	{
		if (null != currentImage && currentImage.sameAs(request))
		{
			return false;
		}
		setImage(request);
		return true;
	}

	/** Asks for the whole photo at the resolution that fits it into the size. */
	public void updateImageSize(Dimension size)
	{
		if (viewState.hasSize())
		{
			setImageIfChanged(new FrameRequest(ImageGeometry.regionForAspect(viewState.getScale()),
				ImageGeometry.resolutionFor(size.width, size.height, viewState.getWidth(), viewState.getHeight())));
		}
	}

	/** The region and resolution last asked for. */
	public FrameRequest getCurrentImage()
	{
		return currentImage;
	}

	/** Forgets the image shown, so the next request is sent whatever it is. */
	public void clearImage()
	{
		currentImage = null;
		cachedImage = null;
	}

	public ImageSlot getCachedImage()
	{
		return cachedImage;
	}

	/** The photo's width over its height. */
	public double getAspectRatio()
	{
		return viewState.getScale();
	}

	public void requestRepaint()
	{
		if (null != component)
		{
			component.repaint();
		}
	}

	public JComponent getComponent()
	{
		return component;
	}

	public PhotoItem getPhotoData()
	{
		return photo;
	}

	/** The name of the photo shown, as its label gives it. */
	public String getPhotoName()
	{
		return photo.getName();
	}

	public void setProgressListener(ProgressListener listener)
	{
		progressView = listener;
	}

	public TileRange getProgressModel()
	{
		return progressModel;
	}

	public AbstractSkin getSkin()
	{
		return skin;
	}

	public ImageMetrics getViewState()
	{
		return viewState;
	}

	@Override
	public void destroy()
	{
		photo.removeListener(photoListener);
		if (null != component)
		{
			component.removeComponentListener(resizeListener);
		}
		component = null;
		selectView = null;
		progressView = null;
		cachedImage = null;
		skin = null;
		photo = null;
		super.destroy();
	}
}
