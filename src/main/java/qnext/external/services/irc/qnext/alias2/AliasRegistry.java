package qnext.external.services.irc.qnext.alias2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import qnext.external.services.irc.core.IrcSession;

/**
 * The registry of Aliases for all IRC connections.
 */
public final class AliasRegistry {

  /**
   * Stored names are lowercased by createEntry. Lookups in find compare exactly, so lowercase
   * input is expected.
   */
  private final Set entries = new HashSet();

  private static AliasRegistry instance;
  private AliasRegistry() {}

  public static AliasRegistry getInstance() {
    if (instance == null) {
      instance = new AliasRegistry();
    }
    return instance;
  }

  /**
   * Accesses the list of AliasEntry objects contained in this registry.
   * @return Set an unsynchronized view of the Set of entries in this registry
   */
  public Set getEntries() {
    // This is the live set. Changes made through it change the registry.
    return entries;
  }

  /**
   * Find the AliasEntry for the given alias passed in.
   * @param name The text of an alias to look up.  The leading slash is inferred.
   * @return The corresponding AliasEntry or null if the alias doesn't exist.
   */
  public AliasEntry find(String name) {
    // Null or empty names never match.
    if (name == null || name.length() == 0) {
      return null;
    }
    // "myalias" and "/myalias" find the same entry.
    if ('/' != name.charAt(0)) {
      name = '/' + name;
    }
    Iterator iter = entries.iterator();
    while (iter.hasNext()) {
      AliasEntry entry = (AliasEntry)iter.next();
      if (entry.name.equals(name)) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Checks to see if the specified String of the form "/myalias" cooresponds
   * to an AliasEntry in this registry.  Does not tolerate whitespace.
   * @param name The text exactly as the user typed it in an input box.
   * @return boolean true if the the text specifies an AliasEntry.
   */
  public boolean contains(String name) {
    return null != find(name);
  }

  /**
   * Performs alias expansion on the given arguments.
   *
   * @param entry AliasEntry to parse.
   * @param arguments The full user string of arguments to the alias.
   * @return String[] of sub commands in this alias.
   * @throws AliasException If the wrong number of arguments are specified.
   */
  public String[] expand(IrcSession session, AliasEntry entry, String arguments) throws AliasException {
    return AliasExpander.expand(session, entry, arguments);
  }

  /**
   * Sets the alias for the given name to the given value.
   * @param name The name of the alias.
   * @param value The text associated with the alias.
   */
  public void setAlias(String name, String value) {
    // Any previous entry is removed first, so a name keeps at most one entry. A null value
    // therefore deletes the alias without adding a new one.
    AliasEntry oldEntry = find(name == null ? null : name.toLowerCase());
    if (oldEntry != null) {
      entries.remove(oldEntry);
    }
    AliasEntry newEntry = createEntry(name, value);
    if (newEntry != null) {
      entries.add(newEntry);
    }
  }

  /**
   * Initializes the aliases from a previously saved set.
   *
   * @param map Map of aliases specified in Strings, the keys represent
   * the alias names and the values represent the alias expansions. Keys
   * or values that are not Strings are ignored.
   */
  public void putAll(Map map) {
    // Each pair goes through setAlias, so a name repeated after lowercasing keeps only the last
    // value applied.
    for (Object name : map.keySet()) {
      if (false == name instanceof String) {
        continue;
      }
      Object value = map.get(name);
      if (false == value instanceof String) {
        continue;
      }
      setAlias((String)name, (String)value);
    }
  }

  /**
   * Initializes the aliases from a previously saved set.
   * Any existing aliases are removed.
   *
   * @param map Map of aliases specified in Strings, the keys represent
   * the alias names and the values represent the alias expansions. Keys
   * or values that are not Strings are ignored.
   */
  public void replaceAll(Map map) {
    // Clearing first means only the map's aliases remain afterwards.
    entries.clear();
    putAll(map);
  }

  /**
   * Remove an alias.
   *
   * @param name Name of the alias to be removed. Case-insensitive.
   * @return The AliasEntry removed.
   */
  public AliasEntry removeAlias(String name) {
    // The name is lowercased to match how createEntry stores it. If nothing matches, null is
    // returned and the set is unchanged.
    AliasEntry entry = find(name.toLowerCase());
    entries.remove(entry);
    return entry;
  }

  /**
   * Creates an AliasEntry.
   * @param name Name of the alias.
   * @param text The text components of the alias to be expanded.
   * @return AliasEntry containing the given arguments, or null if either is null.
   */
  private static AliasEntry createEntry(String name, String text) {
    if (name == null || text == null) {
      return null;
    }
    // The name is stored as given apart from case. No slash is added here.
    return new AliasEntry(name.toLowerCase(), text);
  }
}
