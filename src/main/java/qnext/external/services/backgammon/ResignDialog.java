/*
 * Shows a skinned resign dialog with three scored resign choices, a resign-match choice and
 * cancel, and reports the pick to the caller's listener. The constructor stores its arguments,
 * builds the dialog, and then shows it. Each button sends an ActionEvent whose command string
 * identifies the choice ("1" to "4", or empty for cancel), then hides the dialog; hiding clears
 * dialogOpen. setCubeValues labels the three scored buttons with the cube value times 1, 2 and 3.
 */
package qnext.external.services.backgammon;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.StatusControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

public class ResignDialog implements ApplicationCallback {

	protected static final String basePackage = "qnext/external/services/backgammon";
	protected static final ActionEvent emptyEvent = null;

	public Skin skin;
	protected JFrame ownerFrame;
	protected SkinDialog dialog = null;

	private StatusControl statusControl = null;
	SkinAPI api = null;
	ActionListener listener;
	/**
	 * Starts from the constructor argument; only the windowHide listener changes it here, setting
	 * it to false.
	 */
	boolean dialogOpen;
	int cubeValue;

	private InstanceButton resignMatchButton = null;
	private InstanceButton cubeButton = null;
	private InstanceButton gammonButton = null;
	private InstanceButton backgammonButton = null;
	private InstanceButton cancelButton = null;

	/**
	 * A build failure is only printed; if it happens before the dialog exists, showDialog finds it
	 * null and shows nothing.
	 */
	public ResignDialog(ActionListener listener, SkinAPI api, boolean open, JFrame ownerFrame, int cubeValue) {
		skin = api.getSkin();
		this.api = api;
		this.ownerFrame = ownerFrame;
		this.listener = listener;
		dialogOpen = open;
		this.cubeValue = cubeValue;

		try {
			buildDialog();

		} catch (Exception e) {
			e.printStackTrace();
		}

		showDialog();
	}

	public void showDialog() {
		if (dialog != null)
			dialog.show();
	}

	public void hideDialog() {
		if (dialog != null)
			dialog.hide();
	}

	public void disposeDialog() {
		if (dialog != null)
			dialog.dispose();
	}

	/**
	 * Builds the resign dialog by parsing 'resign_dlg.xml' skin file and
	 * assigning discovered components to appropriate local variables.
	 */
	private void buildDialog() throws Exception {

		// the skin extension is only loaded once; afterwards the frame already exists
		if (!api.getUtility().frameExists("BACKGAMMON_RESIGN_DLG")) {
			// A null parser returns before the dialog is created, so show, hide and dispose become
			// no-ops.
			SkinParser parser = api.loadSkinExtension(this, basePackage + "/resign_dlg.xml", basePackage);
			if (parser == null)
				return;

			new WeakReference<SkinParser>(parser);
		}
		dialog = new SkinDialog(skin, this, ownerFrame, "BACKGAMMON_RESIGN_DLG", "Default.Title", false, null);
		dialog.setResizable(false);
		resignMatchButton = (InstanceButton) dialog.getSkinContentPane()
				.findComponent("BACKGAMMON_RESIGN_DLG.Button.ResignMatch", InstanceButton.class);
		cubeButton = (InstanceButton) dialog.getSkinContentPane()
				.findComponent("BACKGAMMON_RESIGN_DLG.Button.Cube", InstanceButton.class);
		gammonButton = (InstanceButton) dialog.getSkinContentPane()
				.findComponent("BACKGAMMON_RESIGN_DLG.Button.Gammon", InstanceButton.class);
		backgammonButton = (InstanceButton) dialog.getSkinContentPane()
				.findComponent("BACKGAMMON_RESIGN_DLG.Button.Backgammon", InstanceButton.class);
		cancelButton = (InstanceButton) dialog.getSkinContentPane()
				.findComponent("BACKGAMMON_RESIGN_DLG.Button.Cancel", InstanceButton.class);

		// This must run after the buttons are looked up, because it writes their labels.
		setCubeValues(cubeValue);

		cubeButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The event source is the mouse adapter, not the button, so listeners must rely on
				// the command string. The listener is called before the dialog hides.
				listener.actionPerformed(new ActionEvent((Object) this, ActionEvent.ACTION_PERFORMED, "1"));
				onButtonClicked();
			}
		});

		gammonButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				listener.actionPerformed(new ActionEvent((Object) this, ActionEvent.ACTION_PERFORMED, "2"));
				onButtonClicked();
			}
		});

		backgammonButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				listener.actionPerformed(new ActionEvent((Object) this, ActionEvent.ACTION_PERFORMED, "3"));
				onButtonClicked();
			}
		});

		resignMatchButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				listener.actionPerformed(new ActionEvent((Object) this, ActionEvent.ACTION_PERFORMED, "4"));
				onButtonClicked();
			}
		});

		cancelButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Cancel is reported with an empty command string rather than being left silent.
				listener.actionPerformed(new ActionEvent((Object) this, ActionEvent.ACTION_PERFORMED, ""));
				onButtonClicked();
			}
		});

		dialog.addSkinFrameListener(new SkinFrameAdapter() {
			public void windowHide() {
				// Clearing the flag on every hide keeps it in step, whether the hide comes from a
				// button or from the frame.
				dialogOpen = false;
			}
		});

	}

	public void parseAction(InstanceQuery sender, String[] args, int num_args) {
	}

	public void handleAction(ActionEvent action) {
	}

	public void onButtonClicked() {
		hideDialog();
	}

	/**
	 * Example with cubeValue 2: the cube, gammon and backgammon buttons read their string-table
	 * entry followed by "-2", "-4" and "-6". The resign-match button keeps its skin text.
	 */
	public void setCubeValues(int cubeValue) {
		String d2Str = (new StringBuffer()).append(api.getSkin().findStringTableEntry("IDS_BACKGAMMON_CUBE"))
				.append("-").append(Integer.toString(cubeValue)).toString();
		String d4Str = (new StringBuffer()).append(api.getSkin().findStringTableEntry("IDS_BACKGAMMON_GAMMON"))
				.append("-").append(Integer.toString(cubeValue * 2)).toString();
		String d6Str = (new StringBuffer()).append(api.getSkin().findStringTableEntry("IDS_BACKGAMMON_BACKGAMMON"))
				.append("-").append(Integer.toString(cubeValue * 3)).toString();
		cubeButton.setText(d2Str);
		gammonButton.setText(d4Str);
		backgammonButton.setText(d6Str);
	}
}
