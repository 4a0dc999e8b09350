/*
 * Keeps one case-insensitive set of ignored nicks and shares it with every attached IrcConnection,
 * mirroring changes into an optional settings list from the GUI package. Connections join and
 * leave through attach and detach. Ignore and unignore mark the nick on each connection, then
 * update the settings and then the set. bindIgnoreData replaces the settings, reloads the set from
 * their entries and pushes the enabled flag and the set to every connection. Each registered
 * session gets an IgnoreCommand bound to this list.
 */
package qnext.external.services.irc.qnext.ignore;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.module.IrcModule;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreDataListener;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreEntry;

/**
 * A module for handling ignore lists.
 */
public class IgnoreList extends IrcModule implements IgnoreDataListener {

  private final List members = new LinkedList();

  private qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreList settings;

  // Nicks are compared case-insensitively.
  private final Set nicks = new TreeSet(new Comparator() {
    // The comparator makes Bob and bob one entry, so isIgnored and remove match regardless of
    // case.
    public int compare(Object o1, Object o2) {
      return ((String)o1).compareToIgnoreCase((String)o2);
    }
  });

  public IgnoreList(IrcContext context) {
    super(context);
  }

  @Override
  public void attach(IrcEvent event) {
    if (event instanceof IrcConnection) {
      members.add((IrcConnection)event);
      ((IrcConnection)event).bindNicks(nicks);
      // Without bound settings, the connection's own ignore flag is left untouched.
      if (settings != null) {
        ((IrcConnection)event).setIgnoreEnabled(settings.isEnabled());
      }
    }
  }

  @Override
  public void detach(IrcEvent event) {
    if (event instanceof IrcConnection) {
      members.remove(event);
    }
  }

  @Override
  public void register(IrcSession session, Boolean welcomeBody) {
    session.registerModule(new IgnoreCommand(context, session.getCommands(), this));
  }

  public boolean isEnabled() {
    // Ignoring counts as disabled until bindIgnoreData supplies settings.
    if (settings != null) {
      return settings.isEnabled();
    }
    return false;
  }

  public boolean isIgnored(String nick) {
    return nicks.contains(nick);
  }

  public void ignoreNick(String nick) {
    ignoreNickWith(nick, "");
  }

  public void ignoreNickWith(String nick, String message) {
    for (Iterator i=members.iterator(); i.hasNext(); ) {
      ((IrcConnection)i.next()).markIgnored(nick);
    }
    if (settings != null) {
      settings.addEntry(nick, message);
    }
    nicks.add(nick);
  }

  public void unignoreNick(String nick) {
    for (Iterator i=members.iterator(); i.hasNext(); ) {
      ((IrcConnection)i.next()).markUnignored(nick);
    }
    if (settings != null) {
      settings.removeEntry(nick);
    }
    nicks.remove(nick);
  }

  public void bindIgnoreData(qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreList settings) {
    this.settings = settings;
    reloadNicks();
    for (Iterator i=members.iterator(); i.hasNext(); ) {
      IrcConnection connection = (IrcConnection)i.next();
      connection.setIgnoreEnabled(settings.isEnabled());
      connection.bindNicks(nicks);
    }
  }

  private void reloadNicks() {
    // The set is cleared and refilled in place rather than replaced, because it is final and
    // already bound to connections.
    nicks.clear();
    if (settings != null) {
      for (Iterator i = settings.iterator(); i.hasNext(); ) {
        IgnoreEntry entry = (IgnoreEntry)i.next();
        nicks.add(entry.getNick());
      }
    }
  }
}
