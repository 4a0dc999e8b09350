/*
 * Holds token-to-folder mappings that transfers add on registering a folder and remove later.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.lib.external.util.path.SystemPath;

public interface PathMapStore
{
  void addPathMapping( String tokenKey, SystemPath path);
  void removePathMapping( String tokenKey);
}
