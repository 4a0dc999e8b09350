package qnext.external.services.common.gui;

import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;

import java.awt.Font;
import java.awt.Insets;

import qnext.external.services.common.gui.skinsupport.ComponentLayouts;

/**
 * Label to support colored HTML text.
 */

public class HtmlLabel extends InstanceLabel {
	
	// textPane is what implements the html instance
	private InstanceTextPane textPane;
	// need the reference to the skin for setup
	private Skin skin;
	
	// the color and font used for the HTML text
	private String colorHex;
	private Font font;	
	
	/**
	 * Create a new HTML Label.
	 */	
	public HtmlLabel(SkinFrame frame, ComponentTemplate template,
			FrameLabel frameLabel, Insets padding, InstanceTextPane textPane) {
	    super(frame, template, frameLabel, padding);
		this.textPane = textPane;
		this.skin = frame.getSkin();
		configurePane();
	}	

	public HtmlLabel(Skin skin, ComponentTemplate template,
			FrameLabel frameLabel, Insets padding, InstanceTextPane textPane) {
	    super(skin, template, frameLabel, padding);
		this.textPane = textPane;
		this.skin = skin;
		configurePane();
	}	
	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}

	public void setTextFont(Font f) {
		font = f;
	}
	
	public void setText(String text) {
		// The label keeps the plain text, while the pane shows the HTML-wrapped version built
		// below.
		super.setText(text);
		
		// Requires setTextFont to have been called first. colorHex goes right after '#', so give
		// it without a leading hash. The text is inserted as is, so any markup in it is read as
		// HTML.
		String htmlText = "<html><body text='#"
				+ colorHex + "'>"
				+ "<font style=\"font-size: " 
				+ font.getSize() 
				+ ";" 
				+ " font-family: "
				+ font.getFamily() 
				+ ";\">"
				+ text 
				+ "</font>" 
				+ "</body></html>";
				
		textPane.setText(htmlText);
	}	
	
	/**
	 * Setup the underlying TextPane
	 *
	 */
	private void configurePane() {
		// This runs from both constructors, so the pane parses HTML before any setText call
		// reaches it.
		textPane.setContentType("text/html");
		ComponentLayouts.removeEditMenuListeners(skin, textPane);
	
		textPane.setBorder(null);
	}

}
