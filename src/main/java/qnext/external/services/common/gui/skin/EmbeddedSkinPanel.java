package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.SkinFrame;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * The panel a window's skin layout is put into when the window is embedded in a panel of another
 * skinned window: it fills that panel and shows the layout's logo.
 */
public class EmbeddedSkinPanel extends JPanel
{
	private final JLabel logo = new JLabel();

	private EmbeddedSkinPanel()
	{
		super(new BorderLayout());
		setOpaque(false);
		add(logo, BorderLayout.NORTH);
	}

	/** A panel filling the container, which belongs to the frame. */
	public static EmbeddedSkinPanel create(JPanel container, SkinAPI skinApi, SkinFrame frame)
	{
		EmbeddedSkinPanel panel = new EmbeddedSkinPanel();
		container.setLayout(new BorderLayout());
		container.add(panel, BorderLayout.CENTER);
		container.revalidate();
		return panel;
	}

	public void setLogo(InstanceImage image)
	{
		logo.setIcon((null == image) ? null : image.getIcon());
	}
}
