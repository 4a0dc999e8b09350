/*
 * Builds and drives the IRC settings dialog. On first show, build loads the skin, creates the
 * SkinDialog and adds one card per category to a CardLayout panel, embedding each page's forms and
 * handing them to the section of the KIRCZoneConfiguration they edit. Choosing a category in the
 * list flips to the card with the same index. Every show first fills the forms from the settings
 * through transfer(false). The skin's OK, Apply and Cancel actions arrive through parseAction, and
 * apply copies the forms back with transfer(true), commits each page present, saves the
 * configuration and then runs the applied callback.
 */
package qnext.external.services.irc.qnext.gui.qnext.config;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import java.awt.CardLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCZoneConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersGui;
import qnext.external.services.irc.qnext.gui.qnext.dialogs.servers.ServerListDialog;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreGui;
import qnext.external.services.irc.qnext.gui.qnext.logging.LoggingGui;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyDialog;
import qnext.external.services.irc.qnext.gui.qnext.options.perform.PerformGui;
import qnext.external.services.irc.qnext.gui.qnext.panels.dcc.GeneralDccPanel;
import qnext.external.services.irc.qnext.gui.qnext.view.panels.BasicPanel;
import qnext.external.services.irc.qnext.gui.qnext.view.panels.PersonalPanel;
import qnext.external.services.irc.qnext.messages.MessageResources;
import qnext.external.services.irc.qnext.messages.ModeFlags;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.services.api.SkinAPI;

/**
 * The IRC settings dialog, the frame "PLIRCCFG.Properties": the list of categories (server and
 * identity, notify, ignore, DCC, logging, perform) beside the forms of the chosen one. It shows the values
 * of the settings when it opens; OK and Apply take the forms' values into the settings, tell the
 * pages' listeners and save them; Cancel shows the settings' values again. A page that is not
 * given (null) is left out.
 */
public class IrcPropertiesDialog implements ApplicationCallback {
	/**
	 * One skin definition shared by every instance; build loads it into the SkinAPI before the
	 * dialog is created, and its id and key prefix name the frame and the components looked up in
	 * it.
	 */
	private static final IrcFormSkin SKIN = new IrcFormSkin("Properties");
	private final SkinAPI skinApi;
	private final JFrame owner;
	private final KIRCZoneConfiguration config;
	private final IgnoreGui ignore;
	private final NotifyDialog notify;
	private final FileFiltersGui fileFilters;
	private final LoggingGui logging;
	/**
	 * Run after each save in apply; may be null, in which case nothing is run.
	 */
	private final Runnable applied;
	/**
	 * Not final because it is set after construction; build reads it only once, so a perform page
	 * set after the first successful show is never added.
	 */
	private PerformGui perform;
	private final BasicPanel basic = new BasicPanel();
	private final PersonalPanel personal = new PersonalPanel();
	private final GeneralDccPanel dcc = new GeneralDccPanel();
	/**
	 * Category labels in the order their cards were added; a label's index in this list is also
	 * its card's key in cards.
	 */
	private final List names = new ArrayList();
	private SkinDialog dialog;
	private JPanel cards;
	private InstanceList categories;

	public IrcPropertiesDialog(SkinAPI skinApi, JFrame owner, KIRCZoneConfiguration config, IgnoreGui ignore,
			NotifyDialog notify, FileFiltersGui fileFilters, LoggingGui logging, Runnable applied) {
		this.skinApi = skinApi;
		this.owner = owner;
		this.config = config;
		this.ignore = ignore;
		this.notify = notify;
		this.fileFilters = fileFilters;
		this.logging = logging;
		this.applied = applied;
	}

	/** The perform page, given before the dialog is first shown. */
	public void setPerformGui(PerformGui perform) {
		this.perform = perform;
	}

	/**
	 * Looks up a localized text by code, and falls back when there are no message resources or the
	 * code has no text.
	 */
	private static String text(int code, String fallback) {
		MessageResources messages = MessageResources.getInstance();
		String text = messages == null ? null : messages.get(code);
		return text == null ? fallback : text;
	}

	private void build() throws SkinException {
		// Without a loaded skin there is no frame, so build stops with a SkinException that show
		// logs, and dialog stays null.
		if (!SKIN.load(skinApi)) {
			throw new SkinException("No skin for " + SKIN.getId());
		}
		dialog = new SkinDialog(skinApi.getSkin(), this, owner, SKIN.getId(), "Default.Title", false, null);
		// The skin's page placeholder gets a BorderLayout holding the CardLayout panel, so the
		// chosen card fills it; cards must exist before any addPage call.
		InstancePanel page = (InstancePanel) dialog.getSkinContentPane().findComponent(SKIN.getKeyPrefix() + "Panel.Page");
		cards = new JPanel(new CardLayout());
		page.setLayout(new java.awt.BorderLayout());
		page.add(cards);
		categories = (InstanceList) dialog.getSkinContentPane().findComponent(SKIN.getKeyPrefix() + "List.Categories");

		// The server page is always present and stacks two forms; the session settings are given
		// both panels so values can move between them and the settings.
		addPage(text(ModeFlags.CATEGORY_NAME_SERVER, "Server"), new SkinNode[] { basic, personal });
		config.getSessionSettings().setBasicPanel(basic);
		config.getSessionSettings().setPersonalPanel(personal);
		// The server list and its edit dialog are bound only when the session settings have a
		// server list.
		if (config.getSessionSettings().getServers() != null) {
			basic.bindServers(config.getSessionSettings().getServers());
			basic.bindEditor(new ServerListDialog(skinApi, dialog, config.getSessionSettings()));
		}
		// Each optional page follows the same steps: add its card, hand its form to the matching
		// settings section, then initialize it, so the form is already embedded when init runs.
		if (notify != null) {
			addPage(text(ModeFlags.CATEGORY_NAME_CHANNEL, "Notify"), new SkinNode[] { notify.getPanel() });
			config.getServerSettings().setGui((qnext.external.services.irc.qnext.gui.qnext.views.notify.NotifyView) notify.getPanel());
			init(notify);
		}
		if (ignore != null) {
			addPage(text(ModeFlags.CATEGORY_NAME_ADVANCED, "Ignore"), new SkinNode[] { ignore.getPanel() });
			config.getCommandSettings().setIgnorePanel((qnext.external.services.irc.qnext.gui.qnext.ignore2.IgnorePanel) ignore.getPanel());
			init(ignore);
		}
		if (fileFilters != null) {
			addPage(text(ModeFlags.CATEGORY_NAME_DCC, "DCC"), new SkinNode[] { dcc, fileFilters.getPanel() });
			config.getPluginSettings().setFiltersForm(dcc);
			config.getPluginSettings().setEnableControl((qnext.external.services.irc.qnext.gui.qnext.panels.dcc.FileFiltersPanel) fileFilters.getPanel());
			init(fileFilters);
		}
		if (logging != null) {
			addPage(text(ModeFlags.CATEGORY_NAME_DISPLAY, "Logging"), new SkinNode[] { logging.getPanel() });
			init(logging);
		}
		if (perform != null) {
			addPage("Perform", new SkinNode[] { perform.getPanel() });
			init(perform);
		}
		// Labels go into the list only after every page is added, so list indices and card keys
		// line up.
		categories.setListData(names.toArray());
		categories.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// A cleared selection gives -1; only a real selection switches cards.
				if (categories.getSelectedIndex() >= 0) {
					((CardLayout) cards.getLayout()).show(cards, Integer.toString(categories.getSelectedIndex()));
				}
			}
		});
		// Selecting the first category after the listener is attached highlights it and shows its
		// card.
		categories.setSelectedIndex(0);
	}

	private void addPage(String name, SkinNode[] forms) {
		// One grid row per form, each of equal height; the server page's two forms, for example,
		// each get half the card.
		JPanel card = new JPanel(new GridLayout(forms.length, 1));
		for (int i = 0; i < forms.length; i++) {
			JPanel place = new JPanel();
			card.add(place);
			// Each form's skin gets the SkinAPI and is embedded into the dialog in its own slot
			// before bind is called on the form.
			forms[i].getSkin().setSkinApi(skinApi);
			forms[i].getSkin().embed(dialog, place);
			forms[i].bind();
		}
		// The key is the count of labels before this one is added: the first page is card "0" and
		// the second is card "1", matching the list's selected index.
		cards.add(card, Integer.toString(names.size()));
		names.add(name);
	}

	/**
	 * A page whose init throws is logged and left in place, so one failing page does not stop the
	 * rest of the dialog from being built.
	 */
	private static void init(BaseGui page) {
		try {
			page.init();
		} catch (Exception e) {
			ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
		}
	}

	/** The dialog, built on first use; null when the skin has no frame for it. */
	public SkinDialog getDialog() {
		return dialog;
	}

	/** Shows the dialog with the values of the settings. */
	public void show() {
		try {
			// The dialog is built once; after a failed build it stays null and the next show tries
			// again.
			if (dialog == null) {
				build();
			}
		} catch (SkinException e) {
			ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
			return;
		}
		// Runs on every show, so the forms start from the settings' current values.
		transfer(false);
		dialog.setVisible(true);
	}

	/** Shows the dialog at its DCC page. */
	public void showDcc() {
		show();
		if (dialog != null) {
			// Runs after show so that categories exists; the label is looked up the same way build
			// named the DCC page, and nothing is selected when show failed.
			categories.setSelectedIndex(names.indexOf(text(ModeFlags.CATEGORY_NAME_DCC, "DCC")));
		}
	}

	/** Moves the values between the forms and the settings: true into the settings. */
	private void transfer(boolean intoSettings) {
		// The direction flag goes to the configuration, and to the server and plugin sections only
		// when their pages exist.
		config.setEnabled(intoSettings);
		if (notify != null) {
			config.getServerSettings().setEnabled(intoSettings);
		}
		if (fileFilters != null) {
			config.getPluginSettings().setEnabled(intoSettings);
		}
		// Logging and perform reload only when the forms are being filled; the other direction is
		// their commit in apply.
		if (!intoSettings && logging != null) {
			logging.reload();
		}
		if (!intoSettings && perform != null) {
			perform.reload();
		}
	}

	/** Takes the forms' values into the settings, tells the pages' listeners and saves them. */
	public void apply() {
		// The order matters: forms go into the settings first, each present page commits, and
		// config.save runs only after all of them, so the saved settings hold every page's values.
		// An exception from a commit, such as the IllegalStateException BaseGui.commit throws when
		// a page has no configuration, leaves apply before save and the callback run.
		transfer(true);
		if (ignore != null) {
			ignore.commit();
		}
		if (notify != null) {
			notify.applySettings();
		}
		if (fileFilters != null) {
			fileFilters.applySettings();
		}
		if (logging != null) {
			logging.commit();
		}
		if (perform != null) {
			perform.commit();
		}
		config.save();
		if (applied != null) {
			applied.run();
		}
	}

	public void parseAction(InstanceQuery query, String[] tokens, int count) {
		// tokens[1] is the action's event name; with fewer than two tokens the empty string
		// matches no case and the action is ignored.
		String event = count > 1 ? tokens[1] : "";
		if ("OK".equals(event)) {
			apply();
			// Hiding keeps the built dialog, so the next show reuses it; Apply, below, leaves the
			// dialog open.
			dialog.setVisible(false);
		} else if ("Apply".equals(event)) {
			apply();
		} else if ("Cancel".equals(event)) {
			transfer(false);
			dialog.setVisible(false);
		}
	}
}
