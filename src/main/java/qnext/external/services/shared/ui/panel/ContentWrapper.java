package qnext.external.services.shared.ui.panel;

import com.zalrelix.skin.SkinFrame;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * The panel a form is shown in when it fills a panel of the program's own (the zone editor's
 * preview): it takes the whole of that panel.
 */
public class ContentWrapper extends JPanel {

	public static ContentWrapper create(JPanel panel, SkinAPI skin, SkinFrame frame) {
		ContentWrapper wrapper = new ContentWrapper();
		panel.setLayout(new BorderLayout());
		panel.add(wrapper, BorderLayout.CENTER);
		panel.validate();
		return wrapper;
	}
}
