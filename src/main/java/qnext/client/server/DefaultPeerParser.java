/*
 * Routes each incoming peer object to the registered parser extensions, in the order they were
 * registered. The first extension that accepts an object ends the search. setParent builds a
 * broadcast node for the peer thread and hands that thread to every extension registered so far;
 * extensions registered later do not get it from this class.
 */
package qnext.client.server;

import java.util.ArrayList;

import qnext.client.internal.ParserExtension;
import qnext.client.internal.PeerDataParser;
import qnext.services.api.BroadcastNode;

// this parser simply directs request objects to the correct modules
public class DefaultPeerParser implements PeerDataParser {
  /**
   * Scanned front to back by isParseable and parseData; when the list is empty, both return false.
   */
  protected ArrayList extensions = new ArrayList();
  protected PeerThread parent = null;
  protected BroadcastNode broadcastNode = null;

  public void initialize() {
  }

  public void setParent(PeerThread parent) {
    this.parent = parent;
    broadcastNode = new BroadcastNode(parent);

    for (int index = 0; index < extensions.size(); index++) ((ParserExtension) extensions.get(index)).setParent(parent);
  }

  public String getName() {
    return "Default Parser";
  }

  public void sendPing() {
  }

  public String toString() {
    return getName();
  }

  public synchronized boolean isParseable(Object object) {
    for (int index = 0; index < extensions.size(); index++) if (((ParserExtension) extensions.get(index)).isParseable(object)) return true;

    return false;
  }

  /**
   * Returns true at the first extension whose parseData reports success, so later extensions never
   * see that object.
   */
  public synchronized boolean parseData(Object object) {
    for (int index = 0; index < extensions.size(); index++) if (((ParserExtension) extensions.get(index)).parseData(object)) return true;

    return false;
  }

  public void close() {
  }

  public synchronized void registerExtension(ParserExtension extension) {
    extensions.add(extension);
  }
}
