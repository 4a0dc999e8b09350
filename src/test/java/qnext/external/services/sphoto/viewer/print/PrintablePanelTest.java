/*
 * Drives a PrintablePanel by hand. An outgoing filter notifier records each FrameRequest the panel
 * sends, and ImageSlots are fed straight into its incoming update filter. A request goes out only
 * once both the page size and the photo's pixel size are known, and it is not repeated for the
 * same region. A new page size sends a new one. Page listeners hear of a slot only when its tile
 * range is complete.
 */
package qnext.external.services.sphoto.viewer.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import qnext.external.services.common.data.PropertySet;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.external.services.sphoto.common.listeners.FilterNotifier;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerSkin;
import qnext.external.services.sphoto.viewer.model.ViewModel;

/** The print panel asks its representer for the photo and hears back the loaded image. */
public class PrintablePanelTest {

	/**
	 * The requests the panel sends, in the order sent.
	 */
	private final List requests = new ArrayList();
	private final PhotoItem photo = new PhotoItem();
	private final PrintablePanel panel = new PrintablePanel(new ExpandedViewerSkin(), photo);

	public PrintablePanelTest() {
		panel.setOutSelectView(new FilterNotifier() {
			public void notifyFilter(ValueHolder holder) {
				// Only the first FrameRequest of each array is recorded.
				requests.add(((FrameRequest[]) holder.getValue())[0]);
			}
		});
	}

	private void photoPropertiesArrive(int width, int height) {
		PropertySet properties = new PropertySet();
		properties.setInt("Width [Pixels]", width);
		properties.setInt("Height [Pixels]", height);
		properties.setInt("RotationDegree", 0);
		// Putting the properties into the photo is what lets the panel send its first request in
		// the test below.
		photo.putAll(properties);
	}

	@Test
	public void theWholePhotoIsAskedForAtThePageSizeOnceItsSizeIsKnown() {
		panel.onPanelResized(new Dimension(400, 400));
		// The page size alone is not enough: nothing is sent yet.
		assertEquals(0, requests.size());

		photoPropertiesArrive(1600, 1200);
		assertEquals(1, requests.size());
		FrameRequest request = (FrameRequest) requests.get(0);
		// A 400x400 page and a 1600x1200 photo: the width is the limit, so the resolution is 400.
		// The region spans the full width and 1200 / 1600 = 0.75 in height.
		assertEquals(400, request.getResolution());
		assertEquals(1.0, request.getRegion().getWidth(), 1e-9);
		assertEquals(0.75, request.getRegion().getHeight(), 1e-9);

		// The same region is not asked for twice; a new page size asks again.
		photo.notifyListeners();
		assertEquals(1, requests.size());
		panel.onPanelResized(new Dimension(200, 100));
		assertEquals(2, requests.size());
		// A 200x100 page: the height limits, and 100 / 0.75 = 133.3, which comes out as 133.
		assertEquals(133, ((FrameRequest) requests.get(1)).getResolution());
		assertSame(requests.get(1), panel.getCurrentImage());
	}

	@Test
	public void pageListenersHearOnlyOfTheImageWhoseLastTileArrived() {
		final List ready = new ArrayList();
		panel.addPageListener(new PageListener() {
			public void onImageReady(Object source, ImageSlot slot) {
				ready.add(slot);
			}
		});
		ViewModel partial = new ViewModel();
		// The two models differ only in the middle argument of their TileRange, 3 against 8, with
		// 8 as the last argument in both.
		partial.setSettings(new TileRange(0, 3, 8));
		ViewModel complete = new ViewModel();
		complete.setSettings(new TileRange(0, 8, 8));

		panel.getInUpdateView().applyFilter(new ValueHolder(new ImageSlot[] {partial}));
		assertTrue(ready.isEmpty());
		// The partial slot is still cached as the panel's image, though no listener heard of it.
		assertSame(partial, panel.getCachedImage());
		panel.getInUpdateView().applyFilter(new ValueHolder(new ImageSlot[] {complete}));
		assertEquals(1, ready.size());
		assertSame(complete, ready.get(0));
	}
}
