/*
 * Settings side of the chess service. initializeConfiguration builds a preview board in skin frame
 * 2 inside a GrayscalePanel. showProperties opens a ChessPropertiesDialog whose listener stores
 * the returned settings string in the inherited data field and reloads the preview with it.
 * saveConfiguration passes data to the host API. The listener uses controller, which exists only
 * after initializeConfiguration ran with non-null data.
 */
package qnext.external.services.chess;

import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JFrame;
import javax.swing.JPanel;

import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
 * Configuration part of chess service. Used for settings.
 *
 */
public class ChessConfiguration extends DefaultConfiguration {

	ChessPanelController controller = null;
	/**
	 * Turns true after the first dialog is built and is never reset here, so later calls reshow
	 * that same dialog.
	 */
	boolean propertiesOpen = false;
	ChessPropertiesDialog propertiesDialog = null;


	public String getName() {
		return "Examplesoft Chess";
	}

	public String getIdentification() {
		return "PLCHESSCFG";
	}

	public String getVersion() {
		return "02.03.00.12";
	}

	public Insets getDefaultLocation() {
		return new Insets(0, 0, 100, 100);
	}

	public void showProperties(JFrame parent) {
		if (propertiesOpen) {
			if (propertiesDialog != null) {
				propertiesDialog.showDialog();
			}
		} else {
			try {
				ActionListener al = new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						// An empty command leaves data and the board unchanged; any other command
						// replaces data whole before loadSettings applies it.
						if (!"".equals(ae.getActionCommand())) {
							data = ae.getActionCommand(); //GameSettings in string format
							controller.chessBoard.loadSettings(data);
						}
					}

				};
				// If this constructor throws, propertiesOpen stays false and the next call tries
				// to build the dialog again.
				propertiesDialog = new ChessPropertiesDialog(al, api.skin, data, propertiesOpen, parent, true);
				propertiesOpen = true;
				new WeakReference(propertiesDialog);
				new WeakReference(al);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public boolean initializeConfiguration(JPanel content, String data, String serviceName) {
		super.initializeConfiguration(content, data, serviceName);
		GrayscalePanel gsp = GrayscalePanel.create(content, api.skin, SkinWindow.getSkinFrame(content));
		if (data != null) {
			try {
				// A null API and broadcast node with isConfig true give a local preview board with
				// no network link.
				controller = new ChessPanelController(null, api.skin.getSkinFrame(2), gsp,
						api.skin, null, data, true);
				content.setOpaque(false);
				content.validate();
				controller.chessBoard.refreshBoard();
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		// False for null data, since nothing is built; also false when construction threw.
		return data != null;
	}

	public void closeConfiguration() {
		super.closeConfiguration();
		api.skin.getUtility().removeChildTemplate(api.skin.getSkinFrame(2),
				layoutComponent);
	}

	public void saveConfiguration() {
		// An empty string is replaced by the text of a GameSettings built from it; null data is
		// passed on unchanged.
		if ("".equals(data)) {
			data = new GameSettings(data).toString();
		}
		api.setData(data);
	}

	public boolean hasProperties() {
		return true;
	}

	public boolean isMainService() {
		return true;
	}

	public boolean isSupportingService() {
		return false;
	}

	public boolean showWizardConfiguration(Wizard parent, CreateWizard wizard) {
		//Add necessary frames from xml files
		if (!api.skin.getUtility().frameExists("PLCHESSCLNT_WIZARD")) {
			SkinParser frames = api.skin.loadSkinExtension(this, "qnext/external/services/chess/wizard.xml",
					"qnext/external/services/chess");
			if (frames == null) {
				return false;
			}
		}
		new ChessOptionsPane(parent, wizard).initialize();
		return true;
	}
}
