package qnext.external.services.common.gui.panel.frame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import com.zalrelix.skin.Skin;

import qnext.wizard.newzone.CreateWizard;

/**
 * The window of a service's configuration pages outside the new-zone wizard. It stands where the
 * pages expect the wizard: it keeps the zone's configuration texts, and the wizard's next and back
 * have no step to go to here.
 */
public class SkinFrame implements CreateWizard {

	private final Skin skin;
	private final JDialog window;
	private final JPanel contentPane = new JPanel(new BorderLayout());
	private String data;
	private String serverData;

	public SkinFrame(Skin skin, JFrame parent, String title, Dimension frameSize, Dimension headerSize,
			Dimension captionSize, boolean modal, boolean resizable) {
		this.skin = skin;
		window = new JDialog(parent, title, modal);
		window.setContentPane(contentPane);
		window.setResizable(resizable);
		if (null != frameSize) {
			window.setSize(frameSize);
		}
		window.setLocationRelativeTo(parent);
	}

	public Skin getSkin() {
		return skin;
	}

	public Window getWindow() {
		return window;
	}

	public JComponent getContentPane() {
		return contentPane;
	}

	public void setVisible(boolean visible) {
		window.setVisible(visible);
	}

	public void dispose() {
		window.dispose();
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getServerData() {
		return serverData;
	}

	public void setServerData(String data) {
		this.serverData = data;
	}

	public void performNext() {
	}

	public void performBack() {
	}
}
