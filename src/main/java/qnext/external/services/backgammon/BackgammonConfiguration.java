/*
 * Provides the setup side of the backgammon service: a preview board, a properties dialog and a
 * wizard page for match settings. initializeConfiguration builds a preview GameView on skin frame
 * 2 inside a grayscale panel. showProperties opens a dialog whose actions replace the settings
 * string in data and push it to that preview. saveConfiguration hands the same string to the host
 * API.
 */
package qnext.external.services.backgammon;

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

public class BackgammonConfiguration extends DefaultConfiguration
{
	GameView gameView = null;
	boolean dialogOpen = false;

	GamePropertiesDialog configDialog = null;

	public BackgammonConfiguration()
	{
	}

	@Override
	public String getName()
	{
		return "Qnext Backgammon";
	}

	@Override
	public String getIdentification()
	{
		return "PLBACKGAMMONCFG";
	}

	@Override
	public String getVersion()
	{
		return "02.03.00.12";
	}

	@Override
	public Insets getDefaultLocation()
	{
		return new Insets(0, 0, 100, 100);
	}

	@Override
	public void showProperties(JFrame owner)
	{
		// A second call while the dialog is open just shows its controls again instead of building
		// another dialog.
		if (dialogOpen)
		{
			if (configDialog != null)
				configDialog.setControlsVisible(true);
			return;
		}

		ActionListener listener = null;

		try
		{
			listener = new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Empty action commands are ignored, so only a non-empty settings string
					// overwrites data and updates the preview.
					if (!"".equals(evt.getActionCommand()))
					{
						data = evt.getActionCommand();
						gameView.controller.updateMatchInfo(data);
					}
				}
			};

			configDialog = new GamePropertiesDialog(listener, api.skin, data, dialogOpen, owner, true);
			// Set only after the dialog constructor returns, so a constructor failure leaves
			// dialogOpen false and a later call tries again.
			dialogOpen = true;
			@SuppressWarnings("unused")
			WeakReference<GamePropertiesDialog> configRef = new WeakReference<GamePropertiesDialog>(configDialog);
			@SuppressWarnings("unused")
			WeakReference<?> listenerRef = new WeakReference<Object>(listener);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public boolean initializeConfiguration(JPanel panel, String layout, String data)
	{
		super.initializeConfiguration(panel, layout, data);

		GrayscalePanel root;

		root = GrayscalePanel.create(panel, api.skin, SkinWindow.getSkinFrame(panel));

		// attempt to assemble our template into this panel
		if (layout != null)
		{
			try
			{
				gameView = new GameView(null, api.skin.getSkinFrame(2), root, api.skin, null, layout, true);
				@SuppressWarnings("unused")
				WeakReference<GameView> viewRef = new WeakReference<GameView>(gameView);
				panel.setOpaque(false);
				panel.validate();

				gameView.controller.dimPlayerLabels();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		// True only when a layout was given and the preview was built; a null layout builds
		// nothing and returns false.
		return (layout != null);
	}

	@Override
	public void closeConfiguration()
	{
		super.closeConfiguration();
		api.skin.getUtility().removeChildTemplate(api.skin.getSkinFrame(2), layoutComponent);
	}

	@Override
	public void saveConfiguration()
	{
		// An empty settings string is replaced by the default encoding, 00311 (3 points, game type
		// 1, skill 1), before being stored.
		if ("".equals(data))
			data = new MatchSettings(data).toString();
		api.setData(data);
	}

	@Override
	public boolean hasProperties()
	{
		return true;
	}

	@Override
	public boolean isMainService()
	{
		return true;
	}

	@Override
	public boolean isSupportingService()
	{
		return false;
	}

	@Override
	public boolean showWizardConfiguration(Wizard wizard, CreateWizard create)
	{
		// The wizard skin extension is loaded only when its frame is not yet defined; a failed
		// load returns false without building the page.
		if (!api.skin.getUtility().frameExists("PLBACKGAMMONCLNT_WIZARD"))
		{
			SkinParser p = api.skin.loadSkinExtension(this, "qnext/external/services/backgammon/wizard.xml", "qnext/external/services/backgammon");
			if (p == null)
				return false;
		}
		MatchWizardPane pane;
		pane = new MatchWizardPane(wizard, create, api.skin);
		pane.initialize();
		return true;
	}

}
