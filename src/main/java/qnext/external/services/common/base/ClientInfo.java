/*
 * Port, client id and an extra object for one connected client.
 */
package qnext.external.services.common.base;

public interface ClientInfo {
   public int getPort();

   public int getClientId();

   public Object getExtra();
}
