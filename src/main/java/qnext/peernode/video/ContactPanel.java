package qnext.peernode.video;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import qnext.services.api.PeerMenuAPI;

/**
 * Renderer for contact entries.
 */
final class ContactPanel extends JPanel {
	/*
	 * ALIGN      PAD  PAD
	 * AVATAR     NAME
	 *            STATUS RIGHT
	 *                   INFO
	 * BOTTOM
	 */
	// Size of border around avatar icon.
	private static final int BORDER_WIDTH = 2;
	// Size of avatar icon itself in pixels.
	private static final int AVATAR_WIDTH = 62;
	private static final int AVATAR_HEIGHT = 50;
	// Panels of the contact entry.
	private final JLabel avatarLabel;
	private final JLabel statusLabel;
	private final JTextField nameField;
	private final JLabel infoLabel;
	// Bitmap icons to display.
	private final ImageIcon defaultAvatar;
	// Border styles for selected and unselected states.
	private final Border selectedBorder;
	private final Border plainBorder;
	// Horizontal alignment for icon in avatar holder.
	private static final int ALIGN_LEFT = SwingConstants.LEFT;
	// Padding around avatar to align status label with name.
	private static final int RIGHT_PAD = 10;
	// Additional logical insets come from input field.
	private static final int INSET_WIDTH = 2;
	private static final int BOTTOM_PAD = 3;

	/**
	 * Create peer renderer component.
	 * @param api skin-based API context
	 * @param enabled set true to pane to allow user input
	 */
	ContactPanel(PeerMenuAPI api, boolean enabled) {
		super(new BorderLayout());
		// Resolve styles and icons.
		Skin skin = api.skin.getSkin();
		defaultAvatar = Skin.findImage("Image.Friends.Contact.Avatar");
		plainBorder = BorderFactory.createEmptyBorder(BORDER_WIDTH,
				BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		selectedBorder = BorderFactory.createLineBorder(skin.getFocusColor(), BORDER_WIDTH);
		// Insets of the template text field are reused as padding for labels.
		InstanceTextField template = skin.utility.createTemplateTextField();
		// If the template has no border, subBorder stays null and the labels get no padding.
		Border tfBorder = template.getBorder();
		Border subBorder = null;
		if (null != tfBorder) {
			Insets insets = tfBorder.getBorderInsets(template);
			subBorder = new EmptyBorder(insets);
		}
		// Outer pane is actually a border to draw a line around pane.
		setBorder(plainBorder);
		setOpaque(false);
		setFocusable(false);
		// Avatar section.
		avatarLabel = new JLabel();
		avatarLabel.setOpaque(false);
		avatarLabel.setFocusable(false);
		avatarLabel.setHorizontalAlignment(ALIGN_LEFT);
		avatarLabel.setIcon(defaultAvatar);
		// The preferred size adds the border on each side: 62 + 2*2 = 66 wide and 50 + 2*2 = 54
		// high.
		avatarLabel.setPreferredSize(new Dimension(AVATAR_WIDTH + BORDER_WIDTH * 2, AVATAR_HEIGHT
				+ BORDER_WIDTH * 2));
		// The right padding separates the avatar from the text column. The bottom uses BOTTOM_PAD
		// instead of the border width.
		avatarLabel.setBorder(new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BOTTOM_PAD, RIGHT_PAD));
		add(avatarLabel, BorderLayout.WEST);
		// String section is right of bitmap.
		JPanel stringPane = new JPanel(new BorderLayout());
		stringPane.setOpaque(false);
		stringPane.setFocusable(false);
		add(stringPane, BorderLayout.CENTER);
		// Peer status is aligned same as name field for display balance.
		InstanceLabel statusTemplate = skin.utility.createTemplateLabel("MAIN.friends.template.online");
		statusLabel = new JLabel();
		statusLabel.setFont(statusTemplate.getFont());
		statusLabel.setForeground(statusTemplate.getForeground());
		statusLabel.setOpaque(false);
		statusLabel.setFocusable(false);
		JPanel statusPane = new JPanel(new BorderLayout());
		statusPane.setBorder(subBorder);
		statusPane.setOpaque(false);
		statusPane.add(statusLabel, BorderLayout.CENTER);
		stringPane.add(statusPane, BorderLayout.NORTH);
		// Name field, either template one either local editable.
		nameField = template;
		nameField.setFocusable(enabled);
		nameField.setEditable(enabled);
		if (!enabled)
			nameField.setBorder(subBorder);
		JPanel textPane = new JPanel(new BorderLayout());
		textPane.setOpaque(false);
		textPane.add(nameField, BorderLayout.CENTER);
		stringPane.add(textPane, BorderLayout.CENTER);
		// Info label aligned same as name field for display balance.
		infoLabel = new JLabel();
		infoLabel.setForeground(template.getForeground());
		infoLabel.setFont(template.getFont());
		infoLabel.setBorder(subBorder);
		infoLabel.setFocusable(false);
		stringPane.add(infoLabel, BorderLayout.SOUTH);
	}

	/**
	 * Set new state for contact renderer.
	 * @param entry contact information
	 * @param selected true to draw the selection border
	 */
	void update(VideoPeerInfo entry, boolean selected) {
		// Only read-only entries show the selection border; an editable entry always keeps the
		// plain one.
		if (!nameField.isEditable()) {
			setBorder(selected? selectedBorder: plainBorder);
		}
		// The status label shows displayName and the name field shows tooltip, matching the field
		// mapping in AudioListModel.
		statusLabel.setText(entry.displayName);
		nameField.setText(entry.tooltip);
		infoLabel.setText(entry.statusText);
		ImageIcon icon = entry.icon;
		// An entry without its own icon falls back to the default avatar.
		if (null == icon)
			icon = defaultAvatar;
		avatarLabel.setIcon(icon);
	}

	/**
	 * Get name field. This is mostly used for peer renaming
	 * via GUI list components. 
	 * @return name field
	 */
	JTextField getNameField() {
		return nameField;
	}
}
