package qnext.external.services.games.go.dialog.base;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import qnext.external.services.base.ui.skin.SkinQueryListener;
import qnext.external.services.games.go.client.ui.GoConfigKeys;
import qnext.external.services.games.go.client.ui.GoConfigPanel;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.support.GoStrings;
import qnext.services.api.SkinAPI;

/**
 * A dialog of the Go settings (the skin frame "PLGOCFG" of the service's config.xml): board size,
 * komi, handicap and rules for a profile. The subclass builds the form's parts into the builder
 * and fills the boxes; the dialog's actions go to the listeners in the builder, and its Ok and
 * Cancel close it.
 */
public abstract class SetupPanel implements ApplicationCallback {

	protected JFrame parent;
	protected SkinAPI skinApi;
	protected SkinWindow frame;
	protected SkinQueryListener actionListener;
	protected List builder = new ArrayList();
	protected InstanceComboBox boardSizeBox;
	protected InstanceComboBox komiBox;
	protected InstanceComboBox handicapBox;
	protected InstanceComboBox rulesBox;
	protected String[] rulesNames;
	protected Profile profile;
	private SkinDialog dialog;

	protected SetupPanel(JFrame parent, SkinAPI skinApi) {
		this.parent = parent;
		this.skinApi = skinApi;
		rulesNames = new String[] { GoStrings.get(skinApi, GoStrings.CHINESE_RULES_NAME),
				GoStrings.get(skinApi, GoStrings.JAPANESE_RULES_NAME) };
		actionListener = new SkinQueryListener() {
			protected void queryChanged(InstanceQuery query, Collection changedList) {
				setVisible(false);
			}

			protected String getQueryPrefix() {
				return GoConfigKeys.prefix;
			}
		};
	}

	/** Finds the form's components and puts its parts into the builder. */
	protected abstract void createComponents();

	/** Fills the boxes with the choices and selects the profile's. */
	protected abstract void populateBoxes();

	/** Shows the dialog with the profile's settings; the dialog is built on the first call. */
	public void loadProfile(Profile profile) {
		this.profile = profile;
		try {
			if (null == dialog) {
				GoConfigPanel form = new GoConfigPanel();
				String path = form.getResourcePath();
				if (!skinApi.getUtility().frameExists(GoConfigKeys.prefix)
						&& null == skinApi.loadSkinExtension(this, path + "/" + form.getConfigFileName(), path)) {
					return;
				}
				dialog = new SkinDialog(skinApi.getSkin(), this, parent, GoConfigKeys.prefix, "Default.Title", false, null);
				frame = dialog.getSkinContentPane();
				createComponents();
			}
			boardSizeBox.removeAllItems();
			komiBox.removeAllItems();
			handicapBox.removeAllItems();
			rulesBox.removeAllItems();
			populateBoxes();
			dialog.setLocationRelativeTo(parent);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isShowing() {
		return null != dialog && dialog.isShowing();
	}

	public void setVisible(boolean visible) {
		if (null == dialog) {
			return;
		}
		if (visible) {
			dialog.show();
		} else {
			dialog.hide();
		}
	}

	/** Closes the dialog for good. */
	public void close() {
		if (null != dialog) {
			dialog.dispose();
			dialog = null;
		}
	}

	public int getBoardSize() {
		return Profile.BOARD_SIZES[Math.max(0, boardSizeBox.getSelectedIndex())];
	}

	public double getKomi() {
		return Profile.KOMI_VALUES[Math.max(0, komiBox.getSelectedIndex())];
	}

	public int getHandicap() {
		return Profile.HANDICAPS[Math.max(0, handicapBox.getSelectedIndex())];
	}

	/** Rules code 1 for the first name, 2 for the second. */
	public int getRules() {
		return Math.max(0, rulesBox.getSelectedIndex()) + 1;
	}

	/** The dialog's Ok first reaches the subclass's listeners, then closes the dialog. */
	public void parseAction(InstanceQuery query, String[] tokens, int count) {
		if (0 == count) {
			return;
		}
		for (Iterator it = new ArrayList(builder).iterator(); it.hasNext();) {
			Object part = it.next();
			if (part instanceof SkinQueryListener && part != actionListener) {
				((SkinQueryListener) part).handleAction(query, tokens[count - 1]);
			}
		}
		actionListener.handleAction(query, tokens[count - 1]);
	}
}
