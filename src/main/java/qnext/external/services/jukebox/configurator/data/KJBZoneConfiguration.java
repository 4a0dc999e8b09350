/*
 * Holds one jukebox zone's shared-folder settings together with its client/server zone
 * configuration, and hands both to the folder selector and encoding configurator screens. The
 * folder settings exist from construction and are read from and written to a "FolderSelection" XML
 * element. The client/server configuration must be set through setClientServerConfiguration before
 * update or acceptEncodingConfigurator run, because both use it without a null check.
 */
package qnext.external.services.jukebox.configurator.data;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

import qnext.external.services.common.config.BaseConfig;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.configurator.screens.encoding.EncodingConfigurator;
import qnext.external.services.jukebox.configurator.folderselect.JukeboxFolderSelector;
import qnext.external.services.jukebox.configurator.ui.folders.SharedFoldersConfig;
import qnext.external.services.lib.external.util.xml.AttributeReader;

public class KJBZoneConfiguration extends BaseConfig
{
   private SharedFoldersConfig folderSettings = new SharedFoldersConfig();
   /**
    * Transient, so Java serialization skips it; it stays null until setClientServerConfiguration
    * supplies one.
    */
   private transient KJBClientServerZoneConfiguration clientServerConfiguration;

   @Override
   public Object clone() throws CloneNotSupportedException
   {
      KJBZoneConfiguration clone = (KJBZoneConfiguration) super.clone();
      // super.clone copies only the reference, so the folder settings are replaced by their own
      // clone and the two objects do not share one settings object.
      clone.folderSettings = (SharedFoldersConfig) folderSettings.clone();
      // The null check lets a zone be cloned before its client/server configuration has been set.
      if (clientServerConfiguration != null)
         clone.clientServerConfiguration = (KJBClientServerZoneConfiguration) clientServerConfiguration.clone();
      return clone;
   }

   public void update(boolean asUser)
   {
      // The client/server configuration is updated first, so if it is null this throws and the
      // folder settings are never updated.
      clientServerConfiguration.update(asUser);
      folderSettings.update(asUser);
   }
   
   public void acceptFolderSelector(JukeboxFolderSelector dest)
   {
      dest.setSharedFolders(folderSettings);
      dest.refreshSharedFolders(folderSettings);
      folderSettings.bindSelector(dest);
   }

   public void acceptEncodingConfigurator(EncodingConfigurator configurator)
   {
      configurator.setGuiConfiguration(clientServerConfiguration);
      configurator.refresh();
      clientServerConfiguration.setConfigurator(configurator);
   }
   
   public KJBClientServerZoneConfiguration getClientServerConfiguration()
   {
      return clientServerConfiguration;
   }
   
   public void setClientServerConfiguration(KJBClientServerZoneConfiguration clientServerConfiguration)
   {
      // Null is refused here so that update and acceptEncodingConfigurator can dereference the
      // field later.
      if (clientServerConfiguration == null)
         throw new NullPointerException();
      
      this.clientServerConfiguration = clientServerConfiguration;
   }
   
   public SharedFoldersConfig getFolderSettings()
   {
      return folderSettings;
   }
   
   public List getFolders()
   {
      // Each entry's path becomes one File in entry order; an empty array gives an empty list.
      SharedFoldersConfig.FolderEntry[] entries = folderSettings.getFolders();
      LinkedList result = new LinkedList();
      for (int i = 0; i < entries.length; i++)
         result.add(new File(entries[i].getPath()));
      return result;
   }

   public void loadFromXml(Element rootElement)
   {
      // getElementsByTagName searches every descendant, so the first "FolderSelection" element at
      // any depth is used; if there is none, item(0) returns null and that null is passed to
      // readXml.
      Element element = (Element) rootElement.getElementsByTagName("FolderSelection").item(0);
      folderSettings.readXml(element);
   }
   
   public void saveToXml(Element rootElement)
   {
      Element element = AttributeReader.getChild(rootElement, "FolderSelection");
      folderSettings.writeXml(element);
   }

   public void writeTo(Element target) {
      saveToXml(target);
   }

   public void readFrom(Element source) {
      loadFromXml(source);
   }
}
