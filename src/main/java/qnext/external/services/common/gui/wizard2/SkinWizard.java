/*
 * Skinned wizard dialog that also satisfies CreateWizard, with empty data, server-data and
 * navigation hooks. The four-argument constructor does the base setup, sizes a native dialog so
 * its content area gets the requested size, sets the title and centers the dialog. The
 * eight-argument constructor adds modality and resize limits, and the six-argument one supplies
 * default limits of 200x200 and 2048x2048. centerOn can later move the dialog over a parent or the
 * screen.
 */
package qnext.external.services.common.gui.wizard2;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.Wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;

import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.wizard.newzone.CreateWizard;

public class SkinWizard extends Wizard implements CreateWizard {
	/**
	 * Passed as the minimum and maximum resize limits by the six-argument constructor.
	 */
	private static final Dimension defaultSize = new  Dimension(200, 200);
   
    private static final Dimension maxSize = new  Dimension(2048, 2048);
    
    public SkinWizard(final Skin skin, final JFrame parentFrame, final String title, final Dimension size, final boolean modal, final boolean resizable) {
        this(skin, parentFrame, title, size, SkinWizard.defaultSize, SkinWizard.maxSize, modal, resizable);
    }

    /**
     * The base gets an empty title, and the real title is set on the frame after sizing. With
     * native frames, the caller's size object is enlarged in place.
     */
    public SkinWizard(final Skin skin, final JFrame parentFrame, final String title, final Dimension size) {
        super(skin, parentFrame, "", size);
        final SkinFrame frame = super.getSkinFrame();
        if (frame instanceof SkinDialog && Skin.getUseNativeFrames()) {
            this.getSkinFrame().getSkinContentPane().setSize(size);
            final SkinDialog dialog = (SkinDialog)frame;
            dialog.pack();
            // Grow the requested size by the native frame decorations.
            final Dimension dialogSize = dialog.getSize();
            final Dimension contentSize = dialog.getContentPane().getSize();
            // If the packed dialog is 416x339 and its content pane is 400x300, a requested size of
            // 400x300 becomes 416x339.
            size.width += dialogSize.width - contentSize.width;
            size.height += dialogSize.height - contentSize.height;
            dialog.setSize(size);
        }
        frame.setTitle(title);
        // The dialog is centered once here, and centerOn can move it later.
        SkinUtils.centerOnScreen((SkinDialog)this.getSkinFrame());
    }

    public SkinWizard(final Skin skin, final JFrame parentFrame, final String title, final Dimension size,
            final Dimension minimum, final Dimension maximum, final boolean modal, final boolean resizable) {
        // Modality and resizing are applied only after the base setup, sizing and centering have
        // finished.
        this(skin, parentFrame, title, size);
        this.applyModal(modal);
        this.applySizeable(resizable, minimum, maximum);
    }

    private void applyModal(final boolean modal) {
        ((SkinDialog)this.getSkinFrame()).setModal(modal);
    }

    private void applySizeable(final boolean resizable, final Dimension minimum, final Dimension maximum) {
        // The minimum and maximum limits go only to the skin content pane, while the dialog itself
        // receives just the resizable flag.
        this.getSkinFrame().getSkinContentPane().setSizeable(resizable,
                (int)minimum.getWidth(), (int)minimum.getHeight(),
                (int)maximum.getWidth(), (int)maximum.getHeight());
        ((SkinDialog)this.getSkinFrame()).setResizable(resizable);
    }

    /**
     * Every CreateWizard data and navigation hook here is empty: getters return null, and setters
     * and perform calls do nothing.
     */
    @Override
    public String getData() {
        return null;
    }

    @Override
    public void setData(String data) {
    }

    @Override
    public String getServerData() {
        return null;
    }

    @Override
    public void setServerData(String data) {
    }

    @Override
    public void performNext() {
    }

    @Override
    public void performBack() {
    }

    public void centerOn(Component parent) {
        final Dimension size = ((SkinDialog)this.getSkinFrame()).getSize();
        final int w = (int)size.getWidth();
        final int h = (int)size.getHeight();
        int x, y;
        if (null != parent) {
            final Rectangle rect = parent.getBounds();
            // Centers over the parent's bounds: a 300x200 dialog over a parent at (100,50) sized
            // 800x600 goes to (350,250).
            x = (int)(rect.getX() + (rect.getWidth() - size.getWidth()) / 2);
            y = (int)(rect.getY() + (rect.getHeight() - size.getHeight()) / 2);
        } else {
            final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            final Rectangle bounds = env.getMaximumWindowBounds();
            // Only the width and height of the maximum window bounds are used, not their origin.
            // For example, an area of 1920x1040 with a 300x200 dialog gives (810,420).
            x = ((int)(bounds.getWidth() - size.getWidth())) / 2;
            y = ((int)(bounds.getHeight() - size.getHeight())) / 2;
        }
        ((SkinDialog)this.getSkinFrame()).setBounds(x, y, w, h);
    }

}
