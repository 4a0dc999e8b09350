package com.zalrelix.common.dialog.base;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.GuiUtils;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

import qnext.services.api.SkinAPI;

/**
 * This class represents base class for a skin based dialog. Note the difference
 * between <code>BasicSkinDialog</code> and <code>SkinDialog</code>. First of all
 * <code>SkinDialog</code> is a GUI component and <code>BasicSkinDialog</code>
 * it's controller class.
 * <p>
 */
public class BasicSkinDialog extends AbstractShowable
{
	//----------------------------------------------------------------
	//	Instance Attributes
    //----------------------------------------------------------------
	private final SkinDialog skinDialog;
	private final Component parentComponent;
	private final SkinAPI skinAPI;

	//----------------------------------------------------------------
	//	Constructors
    //----------------------------------------------------------------
	protected BasicSkinDialog(
		SkinAPI skinAPI,
		Component parentComponent,
		Dimension size,
		String filename,
		String frameId)
	{
		this.skinAPI = skinAPI;
		this.parentComponent = parentComponent;

		// The skin file is loaded only when the frame is not yet defined, so later instances reuse
		// that definition.
		if (!skinAPI.getSkin().frameExists(frameId))
			CommonResourceLoader.loadSkinExtension(skinAPI, this, filename);

		// The callback forwards to the overridable parseAction, so subclass overrides receive the
		// skin actions.
		this.skinDialog = GuiUtils.createSkinDialog(
			skinAPI,
			new ApplicationCallback()
			{
				public void parseAction(InstanceQuery origin, String[] action, int index)
				{
					BasicSkinDialog.this.parseAction(origin, action, index);
				}
			},
			parentComponent,
			frameId,
			false,
			size);
	}

	//----------------------------------------------------------------
	//	Event handling
    //----------------------------------------------------------------
	/**
	 * Implementers may override this method to receive notification of
	 * skinAPI actions.
	 * <p>
	 *
	 * @param origin the action origin, a component that was the ultimate source
	 * 	of the action.
	 * @param action the key of the action.
	 * @param depth the tree depth of the component that has actually
	 * 	intercepted the action
	 */
	protected void parseAction(InstanceQuery origin, String[] action, int depth)
	{
	}

	//----------------------------------------------------------------
	//	Public Utilities
    //----------------------------------------------------------------
	public void dispose()
	{
		// Off the event dispatch thread hide() only queues the hide. invokeLater runs in order, so
		// dispose always follows that hide.
		hide();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				skinDialog.dispose();
			}
		});
	}

	public final void setTitle(String title)
	{
		skinDialog.getSkinContentPane().setTitle(title);
	}

	//----------------------------------------------------------------
	//	Overridden AbstractShowable Methods
    //----------------------------------------------------------------
	/**
	 * Returns the actual dialog GUI object which must be in some way
	 * showed by this instance. This method is automatically invoked
	 * by <code>show()</code>.
	 * <p>
	 *
	 * @return the GUI component representing dialog
	 */
	protected SkinDialog prepareShowable()
	{
		return skinDialog;
	}

	/**
	 * Returns a parent component for this dialog.
	 * <p>
	 *
	 * @return dialog's parent component, or <code>null if the component
	 * 	is not known</code>
	 */
	protected Component getParent()
	{
		return parentComponent;
	}

	//----------------------------------------------------------------
	//	Subclasses Accessor Methods
    //----------------------------------------------------------------
	protected final SkinDialog getSkinDialog()
	{
		return skinDialog;
	}

	//----------------------------------------------------------------
	//	Dialog alignment support
    //----------------------------------------------------------------
	public void setLocation(int x, int y)
	{
		skinDialog.setLocation(x, y);
	}

	/**
	 * Similar to <code>setLocation(int, int)</code> however allows to specify
	 * the dialog alignment per point. The dialog border will be aligned
	 * by specified point according to the values of <code>align</code>
	 * parameter.
	 * <p>
	 *
	 * @param align combination of {@link #ALIGN_LEFT}, {@link #ALIGN_RIGHT}, {@link #ALIGN_HCENTER},
	 * 	{@link #ALIGN_TOP}, {@link #ALIGN_BOTTOM}, {@link #ALIGN_VCENTER} options. If one
	 * 	of the constants groups is not specified implied alignment is chosen to make dialog
	 * 	fully visible.
	 * @throws IllegalArgumentException if the <code>align</code> has some illegal bits set
	 * 	repeating option group in it
	 */
	public static final int ALIGN_LEFT			= 1;
	public static final int ALIGN_RIGHT			= 2;
	public static final int ALIGN_HCENTER		= 4;

	public static final int ALIGN_TOP			= 8;
	public static final int ALIGN_BOTTOM		= 16;
	public static final int ALIGN_VCENTER		= 32;
	//---------------------------------------------------------------------
	public void setLocation(int x, int y, int align)
	{
		// Octal masks: 07 keeps the horizontal bits (1, 2, 4), and 070 keeps the vertical ones (8,
		// 16, 32).
		int hAlign = align & 07;
		int vAlign = align & 070;

		// With no horizontal flag, the screen half holding x picks the anchored edge. On a
		// 1024-wide screen, x=300 gives ALIGN_LEFT and x=700 gives ALIGN_RIGHT.
		if (hAlign == 0)
		{
			// Choose safe default
			hAlign = x < Toolkit.getDefaultToolkit().getScreenSize().width / 2 ? ALIGN_LEFT : ALIGN_RIGHT;
		}
		if (vAlign == 0)
		{
			// Choose safe default
			vAlign = y < Toolkit.getDefaultToolkit().getScreenSize().height / 2 ? ALIGN_TOP : ALIGN_BOTTOM;
		}

		// Two flags from one group fall to the default and throw, for example
		// ALIGN_LEFT|ALIGN_RIGHT = 3.
		switch (hAlign)
		{
			case ALIGN_LEFT:
				break;
			case ALIGN_RIGHT:
				// The point becomes the last pixel column. With width 200 and x=500, left is 301,
				// so the dialog covers 301..500.
				x -= skinDialog.getWidth() - 1;
				break;
			case ALIGN_HCENTER:
				// Integer division: with width 200 and x=500, left is 500-99=401.
				x -= (skinDialog.getWidth() - 1) / 2;
				break;
			default:
				throw new IllegalArgumentException("Only one of {ALIGN_LEFT, ALIGN_RIGHT, ALIGN_HCENTER} " +
					"must be specified.");
		}
		// Same rules as the horizontal group, using the dialog height.
		switch (vAlign)
		{
			case ALIGN_TOP:
				break;
			case ALIGN_BOTTOM:
				y -= skinDialog.getHeight() - 1;
				break;
			case ALIGN_VCENTER:
				y -= (skinDialog.getHeight() - 1) / 2;
				break;
			default:
				throw new IllegalArgumentException("Only one of {ALIGN_TOP, ALIGN_BOTTOM, ALIGN_VCENTER} " +
					"must be specified.");
		}
		skinDialog.setLocation(x, y);
	}

	//---------------------------------------------------------------------
	//	Subclassers Accessor Methods
    //---------------------------------------------------------------------
	protected SkinAPI getSkinAPI()
	{
		return skinAPI;
	}

	/**
	 * Runs the wrapped listener, which may be null, and then disposes the dialog. The dialog must
	 * be a BasicSkinDialog, or the cast throws ClassCastException.
	 */
	public static class AutoDisposeHideListener implements IHideListener
	{
		private IHideListener listener;

		public AutoDisposeHideListener(IHideListener listener)
		{
			this.listener = listener;
		}

		public void hidden(AbstractShowable dlg)
		{
			if (listener != null)
				listener.hidden(dlg);

			((BasicSkinDialog) dlg).dispose();
		}
	}
}
