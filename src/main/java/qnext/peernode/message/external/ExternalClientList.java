/*
 * Keeps an ordered, synchronized list of external user entries with the newest first, and refuses
 * to add an entry while a pending entry of the same name is present. Each successful add marks the
 * owning client's menu data as changed.
 */
package qnext.peernode.message.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExternalClientList {


  private List clients = Collections.synchronizedList(new ArrayList());
  private ExternalClient owner;

  public Object getProxyObject() {
    return clients.toArray();
  }

  public void addAll(Object llist[]) {
    if (llist != null) {
      for (int i = 0; i < llist.length; i++) {
        clients.add(llist[i]);
      }
    }
  }


  protected void setOwner(ExternalClient client) {
    owner = client;
  }


  protected void clear() {
    clients.clear();
  }


  /**
   * The whole scan runs while holding the list's lock, so indices stay valid. It returns the first
   * entry whose name matches exactly and is still pending, so a non-pending entry with that name
   * is skipped.
   */
  protected ExternalUserInfo findByName(String userName) {
    ExternalUserInfo info;
    synchronized (clients) {
      for (int i = 0; i < size(); i++) {
        info = get(i);
        if (info.getName().equals(userName) && info.isPending()) {
          return info;
        }
      }
    }
    return null;
  }


  /**
   * Only a pending entry of the same name blocks the add. The lookup and the insert run under one
   * hold of the lock.
   */
  protected boolean addIfAbsent(ExternalUserInfo user) {
    synchronized (clients) {
      if (findByName(user.getName()) != null) {
        return false;
      }

      // Inserting at index 0 keeps the newest entry at the top.
      clients.add(0, user);
    }

    // The dirty mark is made after the lock is released, and is skipped when no owner has been
    // set.
    if (owner != null) {
      owner.getOwner().getPeerMenuApi().markInstanceDataDirty();
    }

    return true;
  }


  protected void remove(ExternalUserInfo user) {
    clients.remove(user);
  }

  protected void removeAt(int index) {
    clients.remove(index);
  }

  /**
   * An index out of range gives null instead of an exception.
   */
  protected ExternalUserInfo get(int index) {
    try {
      return (ExternalUserInfo) clients.get(index);
    }
    catch (Exception e) {
      return null;
    }
  }


  protected int size() {
    return clients.size();
  }


  protected Object[] toArray() {
    return clients.toArray();
  }
}
