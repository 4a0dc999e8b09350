package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The avatar in a contact's hovered row: the contact's own picture, else the skin's default one.
 * On the user's own row it also shows a line saying that a click changes it.
 */
public class AvatarPanel extends JPanel
{
	private static final int SIZE = 48;

	/** The tooltip shown while the mouse is over the avatar. */
	public String toolTip = null;

	private Skin skin;
	private ImageIcon avatar = null;
	private JLabel message = new JLabel("", SwingConstants.CENTER);
	private boolean paintChildren = false;
	private boolean hover = false;

	public AvatarPanel(Skin skin)
	{
		super(new BorderLayout());
		this.skin = skin;
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		message.setOpaque(false);
		add(message, BorderLayout.SOUTH);
	}

	/** The message line takes the template's font and colour. */
	public void applyLabelStyle(InstanceLabel template)
	{
		message.setFont(template.getFont());
		message.setForeground(template.getForeground());
		message.setText(template.getText());
	}

	/** The contact's picture; null shows the default one. */
	public void setCustomAvatar(ImageIcon icon)
	{
		avatar = icon;
	}

	/** Only the user's own row shows the message line. */
	public void setPaintChildrenEnabled(boolean enabled)
	{
		paintChildren = enabled;
		message.setVisible(enabled);
	}

	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		return new Dimension(Math.max(size.width, SIZE + 4), SIZE + 4 + (paintChildren ? message.getPreferredSize().height : 0));
	}

	/** True when the point (relative to this panel) is on the picture. */
	public boolean containsPoint(DefaultMutableTreeNode node, int x, int y)
	{
		return x >= 2 && y >= 2 && x < 2 + SIZE && y < 2 + SIZE;
	}

	public void updateHover(DefaultMutableTreeNode node, int x, int y)
	{
		hover = containsPoint(node, x, y);
	}

	public String getToolTipText()
	{
		return hover ? toolTip : null;
	}

	public void clearHover()
	{
		hover = false;
	}

	public void clearActive()
	{
		hover = false;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		ImageIcon picture = avatar != null ? avatar : Skin.findImage("Image.Friends.Avatar.Default");
		if (picture != null)
			g.drawImage(picture.getImage(), 2, 2, SIZE, SIZE, this);
		else
			g.drawRect(2, 2, SIZE - 1, SIZE - 1);
	}
}
