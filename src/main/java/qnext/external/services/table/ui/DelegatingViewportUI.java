package qnext.external.services.table.ui;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicViewportUI;

import qnext.external.services.selection.RegionSelectorUI;

/**
 * Cover for a delegate region selector that deploys the tool into the enclosing viewport. 
 */
public class DelegatingViewportUI extends BasicViewportUI {
	
	private RegionSelectorUI delegate;
	
	/**
	 * Returns a constructed, uninstalled selector.
	 */
	public DelegatingViewportUI(RegionSelectorUI delegate) {
		this.delegate = delegate;
	}

	/**
	 * Overridden to add the region capability.
	 */
	public void installUI(JComponent cover) {
		// The delegate attaches before the base install and detaches before the base uninstall.
		delegate.attachTo(cover);
		super.installUI(cover);
	}
	
	/**
	 * Overridden to remove the region capability. 
	 */
	public void uninstallUI(JComponent cover) {
		delegate.detachFrom(cover);
		super.uninstallUI(cover);
	}
	
	/**
	 * Overridden to also paint the region.
	 */
	public void paint(Graphics go, JComponent cover) {
		super.paint(go, cover);
		// Painted after the viewport, so the region is drawn on top of it.
		delegate.paint(go, cover);		
	}
}
