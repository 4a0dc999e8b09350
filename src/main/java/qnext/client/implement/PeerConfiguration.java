package qnext.client.implement;

import com.zalrelix.skin.Wizard;

import java.awt.Insets;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.services.api.ConfigurationAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Contract for the configuration half of a service: its pages in the zone wizard, its properties
 * and its place in the zone layout.
 */
public interface PeerConfiguration {
	// Tree operations
	public DefaultMutableTreeNode getNode();
	public String getName();
	public String getIdentification();
	public String getVersion();

	// Role of the service in a zone
	public boolean isMainService();
	public boolean isSupportingService();
	public boolean isExclusive();
	public boolean hasProperties();

	// Layout in percent of the zone: left and top place the service, right and bottom are its
	// width and height
	public Point getFixedSize();
	public Insets getDefaultLocation();

	// API loaded requirements
	public void setAPI(ConfigurationAPI api);
	public boolean showWizardConfiguration(Wizard wizard, CreateWizard parent);
	public void showProperties(JFrame frame);
	public boolean initializeConfiguration(JPanel layoutComponent, String data, String serverData);
	public void saveConfiguration();
	public void closeConfiguration();
}
