/*
 * Renders each non-root album node of a tree as one reused panel laid out by hand: a cover image
 * on the left, a bold title and a photo-count line to its right, and a selection or
 * alternating-row background. The first call to getTreeCellRendererComponent takes the fonts from
 * the tree and the cover size from the tree frame's "CoverIcon.Size" property, so iconSize is zero
 * until a row has been rendered. A cover comes from the node's thumbnail and falls back to the
 * host's default album cover while no thumbnail is set. Because the same panel and labels serve
 * every row, each call resets every position, size, text and colour it shows.
 */
package qnext.external.services.sphoto.sharer.gui.album;

import com.zalrelix.skin.ComponentAttributes;
import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import qnext.external.services.common.gui.skinsupport.SkinDefaults;
import qnext.external.services.lib.external.util.text.StringUtil;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;

public class CoverCellRenderer 
	extends DefaultTreeCellRenderer 
	implements javax.swing.tree.TreeCellRenderer 
{
	private boolean alternateRows = true;
	public Color alternateColor;

	private Dimension prefSize = new Dimension(0,0);
	private JPanel panel;
	private InstanceImage coverImage;
	private JLabel titleLabel;
	private JLabel countLabel;
	
	private int iconSize;
	public static final int iconLeft = 5;
	private boolean fontsInitialized = false;
	/**
	 * Localized template in which "%count%" is replaced by the node's photo count.
	 */
	private String countFormat;

	private AlbumPanel host;
	private int textX;
	private int topGap;
	
	public CoverCellRenderer(AlbumPanel host) 
	{
		this.host = host;
		coverImage = host.getSkin().getUtility().createTemplateImage();
		
		panel = new JPanel();
		
		ComponentAttributes smallText = SkinDefaults.getTextAttributes();
		
		titleLabel = new JLabel();
		titleLabel.setFont(smallText.getFont());
		titleLabel.setForeground(smallText.getForeground());
		
		countLabel = new JLabel();
		countLabel.setFont(smallText.getFont());
		countLabel.setForeground(smallText.getForeground());
		
		// With a null layout, every child needs an explicit location and size, and both are set on
		// each render; a child left without a size paints nothing.
		panel.setLayout(null);
		panel.add(titleLabel);
		panel.add(countLabel);
		panel.add(coverImage);
		
		alternateColor = UIManager.getColor("Service.Color.List.Alternate");

		countFormat = PhotoLocaleSkin.getString(host.getSkin(), PhotoLocaleSkin.labelImageCountId);
	}
	
	public Component getTreeCellRendererComponent
		(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,  boolean hasFocus) 
	{
		AlbumNode node = (AlbumNode)value;
		
		// The root is not drawn as an album and gets the renderer itself rather than the panel.
		if (true == node.isRoot())
			return this;
		
		// Initialize fonts and sizes only one time.
		if (false == fontsInitialized)
		{
			fontsInitialized = true;
			titleLabel.setFont(tree.getFont().deriveFont(java.awt.Font.BOLD));
			countLabel.setFont(tree.getFont()); 
			// The cast requires an InstanceTree, and parseInt throws NumberFormatException if the
			// property is missing or not numeric.
			iconSize = Integer.parseInt(((InstanceTree)tree).getFrameComponent().getProperty("CoverIcon.Size"));
		}
		
		// Load asynchronous album covers
		if (false == node.isSelected())
			node.loadThumbnail(iconSize, (javax.swing.tree.DefaultTreeModel)tree.getModel(), host);
		ImageIcon albumCover = getCoverIcon(node);
		coverImage.setIcon(albumCover);
		// Centres the cover vertically: with row height 60 and icon size 48, y = (60 - 48) / 2 =
		// 6.
		coverImage.setLocation(iconLeft, (tree.getRowHeight()- iconSize) / 2);
		
		Dimension imageSize = new Dimension(iconSize, iconSize);
		coverImage.setPreferredSize(imageSize);
		coverImage.setSize(imageSize);
		
		if (true == sel)
			panel.setBackground(SkinDefaults.getSelectionColor());
		else
		{
			if (true == alternateRows)
			{
				// Odd rows (1, 3, 5, ...) get the alternate colour and even rows the tree
				// background.
				if (1 == row % 2)
					panel.setBackground(alternateColor);
				else
					panel.setBackground(tree.getBackground());
			}
			else
				panel.setBackground(tree.getBackground());
		}
		
		titleLabel.setText(node.getTitle());
		
		// For example, a format of "%count% photos" with 12 photos gives "12 photos".
		String countText = StringUtil.replace(countFormat, "%count%", String.valueOf(node.getPhotoCount()));
		countLabel.setText(countText);
		
		// The 10 is iconLeft (5) plus a 5-pixel gap after the cover.
		textX = 10 + iconSize;
		
		// Splits the leftover height into three equal gaps, above the title, between the lines and
		// below the count: row 60, title 16 and count 14 give topGap 10, so the title sits at y 10
		// and the count at y 36.
		topGap = (tree.getRowHeight() - titleLabel.getPreferredSize().height 
				- countLabel.getPreferredSize().height) / 3;
		
		titleLabel.setLocation(textX, topGap);
		int countY = topGap + topGap + titleLabel.getPreferredSize().height;
		countLabel.setLocation(textX, countY);
		
		// The panel spans the tree's visible width, so the text width is that width minus textX.
		prefSize = new Dimension
			(tree.getVisibleRect().width, tree.getRowHeight());
		panel.setPreferredSize(prefSize);
		
		Dimension textSize = new Dimension
			(tree.getVisibleRect().width - textX, titleLabel.getPreferredSize().height);
		
		// Both labels take the title's height and the same width.
		titleLabel.setSize(textSize);
		countLabel.setSize(textSize);
		
		return panel;
	}

	public Rectangle getCellBounds
			(JTree tree, AlbumNode node, boolean sel, boolean leaf)
	{
		return null;
	}
	
	/** Return the expand or collapse icon of the given
	tree's skin template based on the specified
	selection and leaf state. */
	protected Icon getNodeIcon (JTree tree,
	boolean sel, boolean leaf)
	{	ComponentTree componentTemplate = 
				(ComponentTree)((InstanceTree)tree).getComponentTemplate();
		ImageIcon icon = null;
		
		// A selected node gets the expand icon whether or not it is a leaf; an unselected leaf
		// gets null.
		if (true == sel)
			// Set the open image icon
			icon = componentTemplate.getExpand();
		else if ((false == sel) && (false == leaf))
			// Set the closed image icon
			icon = componentTemplate.getCollapse();
		
		return icon;
	}
	
	/**
	 * Returns the size from the last render, which is (0,0) before any row has been drawn.
	 */
	public Dimension getPreferredSize()
	{
		return prefSize;
	}
	
	public int getIconSize()
	{
		return iconSize;
	}

	public ImageIcon getCoverIcon(AlbumNode node)
	{
		ImageIcon coverIcon = node.getThumbnail();
		
		if (null == coverIcon)
			coverIcon = host.getDefaultAlbumCover();

		return coverIcon;
	}

	public int getTopGap() {
		return topGap;
	}

	public AlbumPanel getHost() {
		return host;
	}

	public Color getAlternateColor() {
		return alternateColor;
	}
}
