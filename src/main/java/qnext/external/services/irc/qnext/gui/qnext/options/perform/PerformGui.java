/*
 * Edits per-server command lists in one text area. A combo box offers All plus each server name
 * from the registry, and the text for each choice is held in a map keyed by that choice. Switching
 * the box stores the visible text under the previous key before the new one is shown. reload
 * copies the configuration into the map and the form; commit copies it back, trimming lines and
 * dropping blank lines and empty entries, then gives the settings to every registered handler.
 */
package qnext.external.services.irc.qnext.gui.qnext.options.perform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qnext.external.services.irc.qnext.core.server.ServerRegistry;
import qnext.external.services.irc.qnext.gui.qnext.config.BaseGui;
import qnext.services.api.SkinAPI;

/**
 * Edits the perform settings (its configuration): the commands of "All" servers and of each
 * server of the list, chosen in the page's box. On commit the settings take the page's values and
 * the handlers (the engine's auto-perform) are given them.
 */
public class PerformGui extends BaseGui {
	private static final String ALL = "All";
	/**
	 * Maps a target name to its commands joined by newlines; a LinkedHashMap, so commit writes
	 * entries in the order their keys were first put.
	 */
	private final Map commands = new LinkedHashMap();
	private final List handlers = new ArrayList();
	private ServerRegistry servers;
	/**
	 * The target whose text is in the editor, or null right after reload; keep stores the editor
	 * text under this key.
	 */
	private String shown;

	public PerformGui(SkinAPI context) {
		super(context);
		panel = new PerformPanel();
		skin = panel.getSkin();
		skin.setApi(context);
	}

	/** The servers that the box offers beside "All". */
	public void setServers(ServerRegistry servers) {
		this.servers = servers;
	}

	public void addHandler(PerformHandler handler) {
		handlers.add(handler);
	}

	private PerformPanel form() {
		return (PerformPanel) panel;
	}

	public void initialize() throws Exception {
		super.initialize();
		form().getTargetBox().addItem(ALL);
		// Without a registry only All is offered; otherwise servers are added group by group, in
		// each group's order.
		for (Iterator groups = servers == null ? new ArrayList().iterator() : servers.groupIterator(); groups.hasNext();) {
			for (Iterator it = ((ServerRegistry.ServerGroup) groups.next()).serverIterator(); it.hasNext();) {
				addTarget(((ServerRegistry.ServerInfo) it.next()).getName());
			}
		}
		// keep runs before show, so the text typed for the old target is stored before the editor
		// is overwritten.
		form().getTargetBox().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				keep();
				show((String) form().getTargetBox().getSelectedItem());
			}
		});
		reload();
	}

	/**
	 * The case-insensitive check means a name repeated in another group, or one differing only in
	 * case, is not added twice.
	 */
	private void addTarget(String target) {
		for (int i = 0; i < form().getTargetBox().getItemCount(); i++) {
			if (target.equalsIgnoreCase((String) form().getTargetBox().getItemAt(i))) {
				return;
			}
		}
		form().getTargetBox().addItem(target);
	}

	/** Shows the settings' values again. */
	public void reload() {
		// Nothing is shown before initialize has built the form, or when no configuration is set.
		if (!isInitialized() || configuration == null) {
			return;
		}
		PerformSettings settings = (PerformSettings) configuration;
		// Clearing the map drops unsaved edits; targets already in the box stay there even if the
		// settings no longer hold them.
		commands.clear();
		for (int i = 0; i < settings.getEntries().length; i++) {
			StringBuffer text = new StringBuffer();
			String[] lines = settings.getEntries()[i].getCommands();
			for (int j = 0; j < lines.length; j++) {
				// Commands are joined by newlines, so two commands /join #a and /join #b become
				// two lines of one text.
				text.append(j == 0 ? "" : "\n").append(lines[j]);
			}
			commands.put(settings.getEntries()[i].getTarget(), text.toString());
			addTarget(settings.getEntries()[i].getTarget());
		}
		form().getEnableBox().setSelected(settings.isEnabled());
		// Cleared before show, so the editor's old text is not stored under any key.
		shown = null;
		show((String) form().getTargetBox().getSelectedItem());
	}

	private void keep() {
		if (shown != null) {
			commands.put(shown, form().getCommands().getText());
		}
	}

	private void show(String target) {
		shown = target;
		// A target with no stored commands shows an empty editor.
		String text = target == null ? null : (String) commands.get(target);
		form().getCommands().setText(text == null ? "" : text);
	}

	public void commit() throws IllegalStateException {
		super.commit();
		// Stores the visible editor text first, so the target being edited is included.
		keep();
		List entries = new ArrayList();
		for (Iterator it = commands.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			List lines = new ArrayList();
			// A text of " /join #a " plus blank lines gives the single line "/join #a"; a target
			// whose lines are all blank gets no entry.
			String[] text = ((String) entry.getValue()).split("\n");
			for (int i = 0; i < text.length; i++) {
				if (text[i].trim().length() > 0) {
					lines.add(text[i].trim());
				}
			}
			if (!lines.isEmpty()) {
				entries.add(new PerformSettings.Entry((String) entry.getKey(), (String[]) lines.toArray(new String[lines.size()])));
			}
		}
		PerformSettings settings = (PerformSettings) configuration;
		settings.setEnabled(form().getEnableBox().isSelected());
		settings.setEntries((PerformSettings.Entry[]) entries.toArray(new PerformSettings.Entry[entries.size()]));
		// Every handler gets the same settings object once it holds the new values.
		for (Iterator it = handlers.iterator(); it.hasNext();) {
			((PerformHandler) it.next()).setSettings(settings);
		}
	}
}
