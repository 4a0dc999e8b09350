package qnext.external.services.irc.qnext.notify;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyListener;

/**
 * The nicks the notify manager watches, with what each poll found: the entries online in the
 * current answer, those of the previous one, and so those that signed off in between.
 */
class NotifyList {
	private List entries = new ArrayList();
	private Set current = new HashSet();
	private Set previous = new HashSet();
	private int notifyMode = NotifyListener.NOTIFY_OFF;
	private int statusMode;

	/** Takes the entries and modes of the settings; an entry watched before keeps its state. */
	synchronized void load(NotifyListener settings) {
		List loaded = new ArrayList();
		for (Iterator it = settings.getEntries().iterator(); it.hasNext();) {
			NotifyEntry entry = new NotifyEntry((qnext.external.services.irc.qnext.gui.qnext.notify.NotifyEntry) it.next());
			int at = entries.indexOf(entry);
			if (at >= 0) {
				NotifyEntry kept = (NotifyEntry) entries.get(at);
				kept.copyFrom(entry);
				entry = kept;
			}
			loaded.add(entry);
		}
		entries = loaded;
		current.retainAll(entries);
		previous.retainAll(entries);
		notifyMode = settings.getNotifyMode();
		statusMode = settings.getStatusMode();
	}

	/** The entry of the nick, ignoring case, or null. */
	synchronized NotifyEntry find(String nick) {
		for (Iterator it = entries.iterator(); it.hasNext();) {
			NotifyEntry entry = (NotifyEntry) it.next();
			if (entry.getNick().equalsIgnoreCase(nick)) {
				return entry;
			}
		}
		return null;
	}

	boolean isListed(String nick) {
		return find(nick) != null;
	}

	synchronized Iterator iterator() {
		return new ArrayList(entries).iterator();
	}

	synchronized boolean isEmpty() {
		return entries.isEmpty();
	}

	/** Forgets what the polls found. */
	synchronized void clear() {
		current.clear();
		previous.clear();
	}

	/** The entries the latest answer says are online. */
	synchronized void updateCurrent(Set answer) {
		current = new HashSet(answer);
	}

	synchronized void storePrevious(Set answer) {
		previous = new HashSet(answer);
	}

	/** The entries that were online at the previous answer and are not at the current one. */
	synchronized Iterator signOffCandidates() {
		List gone = new ArrayList();
		for (Iterator it = previous.iterator(); it.hasNext();) {
			Object entry = it.next();
			if (!current.contains(entry)) {
				gone.add(entry);
			}
		}
		return gone.iterator();
	}

	boolean isEnabled() {
		return notifyMode != NotifyListener.NOTIFY_OFF;
	}

	boolean isShowListOnConnect() {
		return notifyMode == NotifyListener.NOTIFY_SHOW_LIST;
	}

	boolean isReportToStatus() {
		return (statusMode & NotifyListener.STATUS_REPORT) != 0;
	}

	boolean isShowHostmask() {
		return (statusMode & NotifyListener.STATUS_HOSTMASK) != 0;
	}

	boolean isShowTime() {
		return (statusMode & NotifyListener.STATUS_TIME) != 0;
	}
}
