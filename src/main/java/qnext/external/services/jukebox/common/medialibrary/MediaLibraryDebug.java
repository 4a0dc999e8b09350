/*
 * Provides a diagnostic viewer for the media scanner that does anything only when
 * JukeboxConfig.showTreeMediaLibrary is set; otherwise every static is null and every method is a
 * no-op. init registers one global key post-processor for Ctrl+Alt+Shift shortcuts: L shows the
 * viewer, T logs the scanner state and Q opens a QueryDialog. show builds the viewer on the Swing
 * event thread, using the skin if one is known and plain Swing otherwise, with four buttons over a
 * TreeExplorer that displays the scanner's toXml document.
 */
package qnext.external.services.jukebox.common.medialibrary;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinComponentFactory;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.common.gui.tree2.TreeExplorer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.external.services.jukebox.common.JukeboxConfig;
import qnext.services.api.SkinAPI;

class MediaLibraryDebug
{
	/**
	 * Each row is an action command and a label. ButtonListener matches commands by row index, so
	 * the order fixes the actions: clear cache, refresh all and reload, print state, reload tree.
	 */
	private static final String[][] buttonDefs = 
		JukeboxConfig.showTreeMediaLibrary
			? new String[][]
					{
						{ "Button.ClearCache", "Clear Cache" }
						, { "Button.ClearMem", "Clear Mem" }
						, { "Button.TraceInfo", "Trace" }
						, { "Button.Refresh", "Refresh" }
				    }
			: null;
	private static final Dimension dialogSize = JukeboxConfig.showTreeMediaLibrary
	? new Dimension(380, 500) : null;
	private static final Dimension buttonSize = JukeboxConfig.showTreeMediaLibrary
	? new Dimension(90, 18) : null;
	private static final String dialogTitle = JukeboxConfig.showTreeMediaLibrary
	? "JB Media library" : null;
	
	/**
	 * Non-null once init has registered the processor, which keeps repeated init calls from
	 * registering it again.
	 */
	private static KeyEventPostProcessor keyProcessor = null;

	/**
	 * Only the first non-null SkinAPI passed to init is kept.
	 */
	private static SkinAPI skinApi = null;
	private static TreeExplorer treeController = null;
	private static JDialog dialog = null;

	private static class KeyShortcutProcessor implements KeyEventPostProcessor
	{
		/**
		 * Always returns false, so the shortcut never consumes the key event and normal dispatch
		 * continues.
		 */
		public boolean postProcessKeyEvent(KeyEvent e)
		{
			if (true == JukeboxConfig.showTreeMediaLibrary)
			{
				// only Ctrl+Alt+Shift key presses are handled
				if(KeyEvent.KEY_PRESSED != e.getID() || !e.isAltDown() || !e.isControlDown() || !e.isShiftDown()) return false;
			
				if(KeyEvent.VK_L == e.getKeyCode())
					MediaLibraryDebug.show(null);
				else if(KeyEvent.VK_T == e.getKeyCode())
				{
					BackgroundMediaScanner s = BackgroundMediaScanner.getInstance();
					DebugLog.logDefault("JB Media library state: "+ s);
				}
				else if(KeyEvent.VK_Q == e.getKeyCode())
				{
					QueryDialog qd = new QueryDialog(null);
					qd.show();
				}
			}
			return false;
		}
	}

	private static class ButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (true == JukeboxConfig.showTreeMediaLibrary)
			{
				BackgroundMediaScanner state = BackgroundMediaScanner.getInstance();
				String command = e.getActionCommand();
				
				// Commands are compared against the definitions; the skin buttons get these names
				// as their commands and the Swing buttons set them explicitly.
				if(MediaLibraryDebug.buttonDefs[0][0].equals(command))
					state.clearCache();
				else if(MediaLibraryDebug.buttonDefs[1][0].equals(command))
				{
					state.refreshAll();
					if(null != MediaLibraryDebug.treeController)
						MediaLibraryDebug.treeController.setDocument(state.toXml());
				}
				else if(MediaLibraryDebug.buttonDefs[2][0].equals(command))
					System.out.println("JB Media library state: "+ state);
				else if(MediaLibraryDebug.buttonDefs[3][0].equals(command))
				{
					if(null != MediaLibraryDebug.treeController)
						MediaLibraryDebug.treeController.setDocument(state.toXml());
				}
			}
		}
	}

	/**
	 * The skin is recorded before the early return, so a later call can still supply it after the
	 * key processor exists.
	 */
	static final synchronized void init(final SkinAPI skinApi)
	{
		if (true == JukeboxConfig.showTreeMediaLibrary)
		{
			if(null != skinApi && null == MediaLibraryDebug.skinApi)
				MediaLibraryDebug.skinApi = skinApi;
					
			if(null != keyProcessor) return;
			keyProcessor = new KeyShortcutProcessor();
			KeyboardFocusManager mgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			mgr.addKeyEventPostProcessor(keyProcessor);
		}
	}

	/**
	 * Called off the event thread, it reposts itself with invokeLater and returns; any failure
	 * while building or showing is logged, not thrown.
	 */
	static final synchronized void show(final JPanel panel)
	{
		if (true == JukeboxConfig.showTreeMediaLibrary)
		{
			if(false == SwingUtilities.isEventDispatchThread())
			{
				SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							show(panel);
						}
					});
				return;
			}
			try
			{
				ensureDialog(panel);

				BackgroundMediaScanner bfs = BackgroundMediaScanner.getInstance();

				treeController.setDocument(bfs.toXml());
				// dialog stays null when the viewer was built into a caller's panel, so nothing is
				// made visible then.
				if(null != dialog) dialog.setVisible(true);
			}
			catch(Exception x)
			{
				DebugLog.logThrowableAt(x, ErrorLevel.WARN);
			}
		}
	}

	/**
	 * An existing tree is reused when no skin is known or it is already a skin instance tree;
	 * otherwise any old dialog is disposed and the viewer rebuilt, the skin version taking
	 * priority.
	 */
	private static final void ensureDialog(final JPanel panel)
	{
		if (true == JukeboxConfig.showTreeMediaLibrary)
		{
			Skin skin = null != skinApi 
					? skinApi.getSkin() : null;
			
			if(null != treeController && (null == skin || true == treeController.isInstanceTree()))
				/* skin mode had more priority */ return;
	
			if(null != dialog)
			{
				dialog.dispose(); dialog = null;
			}
	
			if(null != skin)
				buildSkinDialog(skin, panel);
			else
				buildSwingDialog(panel);
		}
	}

	/**
	 * Without a panel, a skin frame is created and its content container used. The controls panel
	 * leaves 40 px free at the bottom and the tree panel 40 px at the top, and each button is
	 * aligned after the previous one. dialog is set only when a frame was created.
	 */
	private static final void buildSkinDialog(final Skin skin, final JPanel panel)
	{
		if (true == JukeboxConfig.showTreeMediaLibrary)
		{
			SkinDialog d = null;
			JPanel container = null;
			
			if (null == panel)
			{
				d = skin.utility.createTemplateSkinFrame("Default.Title", dialogTitle, false, dialogSize, (JFrame)null);
				JPanel standard = d.getSkinContentPane().getContentContainer();
				container = standard;
			} else
			{
				container = panel;
			}
	
			InstancePanel ip = SkinComponentFactory.createPanel(skin, container, "Panel.Controls", new Insets(0, 0, 40, 0));
			ButtonListener bl = new ButtonListener();
	
			InstanceButton ib0 = SkinComponentFactory.createButton(skin, ip, MediaLibraryDebug.buttonDefs[0][0], MediaLibraryDebug.buttonDefs[0][1], new Insets(10, 10, 0, 0));
			ib0.addActionListener(bl);
	
			InstanceButton ib1 = SkinComponentFactory.createButton(skin, ip, MediaLibraryDebug.buttonDefs[1][0], MediaLibraryDebug.buttonDefs[1][1], null);
			SkinUtils.alignTo(ib0, 4, 5, 1, 0, ib1);
			ib1.addActionListener(bl);
	
			InstanceButton ib2 = SkinComponentFactory.createButton(skin, ip, MediaLibraryDebug.buttonDefs[2][0], MediaLibraryDebug.buttonDefs[2][1], null);
			SkinUtils.alignTo(ib1, 4, 5, 1, 0, ib2);
			ib2.addActionListener(bl);
	
			InstanceButton ib3 = SkinComponentFactory.createButton(skin, ip, MediaLibraryDebug.buttonDefs[3][0], MediaLibraryDebug.buttonDefs[3][1], null);
			SkinUtils.alignTo(ib2, 4, 5, 1, 0, ib3);
			ib3.addActionListener(bl);
	
			InstancePanel ip2 = SkinComponentFactory.createPanel(skin, container, "Panel.Tree", new Insets(40, 0, 0, 0));
			MediaLibraryDebug.treeController = new TreeExplorer(skin, ip2);
	
			if(null != d)
			{
				d.getSkinContentPane().resizeComponents();
				MediaLibraryDebug.dialog = (JDialog)d;
			}
		}
	}

	/**
	 * Uses absolute positions: a 25 px button strip at the top and the tree below it filling the
	 * rest, for example 380 x 500 leaves 380 x 475 for the tree.
	 */
	private static final void buildSwingDialog(final JPanel panel)
	{
		if (true == JukeboxConfig.showTreeMediaLibrary)
		{
			JPanel container = null, standard = null;
			JDialog jd = null;
			Dimension pdim = null;
	
			if(null != panel)
			{
				container = panel;
				pdim = new Dimension(panel.getBounds().width, panel.getBounds().height);
				// A panel not yet laid out may report zero bounds, so its size is used instead.
				if (0 == pdim.width || 0 == pdim.height) pdim = panel.getSize();
			}
			else
			{
				jd = new JDialog((JFrame) null, dialogTitle, false);
				jd.setSize(dialogSize);
				standard = (JPanel)jd.getContentPane();
				standard.setLayout(null);
				container = standard;
				pdim = dialogSize;
			}
	
			JPanel ip = new JPanel();
			ip.setBounds(0, 0, pdim.width, 25);
			ButtonListener bl = new ButtonListener();
	
			for(int i = 0; i < MediaLibraryDebug.buttonDefs.length; i++)
			{
				JButton jb = new JButton(MediaLibraryDebug.buttonDefs[i][1]);
				jb.setActionCommand(buttonDefs[i][0]);
				jb.addActionListener(bl);
				jb.setPreferredSize(MediaLibraryDebug.buttonSize);
				jb.setMargin(new Insets(1, 1, 1, 1));
				ip.add(jb);
			}
			container.add(ip);
	
			JPanel ip2 = new JPanel(null);
			ip2.setBounds(0, 25, pdim.width, (pdim.height - 25));
			MediaLibraryDebug.treeController = new TreeExplorer(null, ip2);
			container.add(ip2);
	
			if(null != jd)
			{
				MediaLibraryDebug.dialog = jd;
			}
		}
	}

}
