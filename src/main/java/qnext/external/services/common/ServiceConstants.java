package qnext.external.services.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;

/**
 * What a service says about itself: the identifications and versions of its server, client and
 * configuration parts, its names and texts, sizes, icons, skin key prefixes and cache names.
 */
public interface ServiceConstants {

	String getIdentification();

	String getVersion();

	String getClientIdentification();

	String getClientVersion();

	String getConfigurationIdentification();

	String getConfigurationVersion();

	String getProductId();

	String getServiceKey();

	String getTitle();

	String getSessionName();

	/** The name of the service's part: 2 the client, 3 the server. */
	String getName(int part);

	String getText(int id);

	String getResourceString(int id);

	Icon getIcon(Class contentClass, int iconSize);

	/** A size of the service's window at that location in the skin; kind says which of its sizes. */
	Dimension getDimension(Skin skin, int location, int kind);

	Dimension getMinimumSize();

	Insets getDefaultLocation();

	boolean isUseScreen();

	boolean isEncryptionEnabled();

	/** How many connections a client opens to its server. */
	int getConnectionCount();

	String getCacheId();

	String getCacheGroupName();

	String getSmallSkinPrefix();

	String getMediumSkinPrefix();

	String getLargeSkinPrefix();

	String getMenuSkinPrefix();
}
