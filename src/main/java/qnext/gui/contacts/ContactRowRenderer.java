/*
 * Draws one row of the contact tree and also serves as that row's editor and mouse hit-tester. The
 * constructor builds a fixed tree of nested BorderLayout panels and copies fonts and colours from
 * skin template labels. Each call to configureRenderer refills the labels for a node, moves the
 * avatar and right-hand panels according to the parent's hover state, and stores the node in a
 * client property that getToolTipText reads back. The mouse handlers turn tree coordinates into
 * row-relative ones and then into child-relative ones by summing offsets up the parent chain. They
 * hand the result to the tools panel, the avatar panel or the info strip. Tooltip and caption
 * strings stay null until loadStrings runs.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;

public class ContactRowRenderer extends BaseNodeRenderer {
	/**
	 * Clicks whose x offset inside the row is below this many pixels are consumed by handleClick
	 * and do nothing else.
	 */
	private static final int indentWidth = 5;
	/**
	 * Client property key under which configureRenderer stores the node it last configured, so
	 * getToolTipText knows which node a tooltip is for.
	 */
	private static final String LIST_OBJECT_KEY = "LIST_OBJECT";
	
	/**
	 * instance variables 
	 */
	private ContactTreeUI parent;
	private JLabel iconLabel = new TemplateLabel();
	private JLabel nameLabel = new JLabel();
	private JLabel statusLabel = new JLabel();
	/**
	 * Shows a child count and is the expand/collapse hot spot that handleClick tests for contact
	 * rows.
	 */
	private NodeCountPanel expandButton = new NodeCountPanel();
	/**
	 * Receives nameLabel in its constructor, and this class adds nameLabel to no other panel.
	 */
	private EventBadgePanel infoStrip = null;
	private ContactInfoPanel descriptionPanel = null;
	private ContactToolsPanel controlPanel = null;
	private AvatarPanel avatarPanel = null;
	/**
	 * Always holds the zone panel in its centre; its east slot holds either rightPanel or
	 * avatarPanel, as configureRenderer decides.
	 */
	private JPanel topPanel = new JPanel();
	/**
	 * Moves between topPanel and descriptionPanel depending on whether the row is hovered.
	 */
	private JPanel rightPanel = new JPanel();
	/**
	 * These four strings are filled only by loadStrings and stay null before it runs.
	 */
	private String friendTooltip = null;
	private String visitorStatus = null;
	private String friendStatus = null;
	private String bannedStatus = null;
	/**
	 * The template labels are never shown; only their font and foreground colour are copied onto
	 * the visible labels.
	 */
	private InstanceLabel onlineTemplate, offlineTemplate, statusTemplate, offlineStatusTemplate, 
	zoneControlTemplate, descriptionLabelsTemplate, descriptionValuesTemplate;
	private InstanceLabel avatarMessageTemplate;
	private JLabel northSpacer = new JLabel(), southSpacer= new JLabel();
	/**
	 * Used when PeerDescriptionCache has no entry for a node's id; its name, email and phone come
	 * from loadStrings.
	 */
	private PeerDescription defaultDescription;
	
	/**
	 * The skin is applied and the template labels are created before anything copies their styles,
	 * and nameLabel must exist before infoStrip is built around it.
	 */
	public ContactRowRenderer(ContactTreeUI parent) {
		super();
		
		this.parent = parent;
		applySkin(parent.getAccount().skin);
		avatarPanel = new AvatarPanel(parent.getAccount().skin);
		defaultDescription = new PeerDescription();
		onlineTemplate = parent.getAccount().skin.utility.createTemplateLabel("MAIN.friends.template.online");
		offlineTemplate = parent.getAccount().skin.utility.createTemplateLabel("MAIN.friends.template.offline");
		statusTemplate = parent.getAccount().skin.utility.createTemplateLabel("MAIN.friends.template.status");
		offlineStatusTemplate = parent.getAccount().skin.utility.createTemplateLabel("MAIN.friends.template.offline.status");
		zoneControlTemplate = parent.getAccount().skin.utility.createTemplateLabel("MAIN.friends.template.zone.control");
		descriptionLabelsTemplate = parent.getAccount().skin.utility.createTemplateLabel("MAIN.friends.template.description.labels");
		descriptionValuesTemplate = parent.getAccount().skin.utility.createTemplateLabel("MAIN.friends.template.description.values");
		avatarMessageTemplate = parent.getAccount().skin.utility.createTemplateLabel("MAIN.friends.template.avatar.message");
		
		expandButton.setForeground(zoneControlTemplate.getForeground());
		expandButton.setFont(zoneControlTemplate.getFont());
		avatarPanel.applyLabelStyle(avatarMessageTemplate);
		controlPanel = new ContactToolsPanel(parent);
		descriptionPanel = new ContactInfoPanel(parent, descriptionLabelsTemplate, descriptionValuesTemplate);
		infoStrip = new EventBadgePanel(parent, nameLabel);
		
		// Resulting nesting: this holds a 9px west spacer, 2px north and south spacers and
		// detailPanel; detailPanel stacks topPanel over descriptionPanel; zonePanel puts the icon
		// west, text centre and tools south; textPanel stacks infoStrip over statusLabel.
		setLayout(new BorderLayout());
		setOpaque(false);
		
		JPanel spacer1 = new JPanel();
		spacer1.setPreferredSize(new Dimension(9, 1));
		spacer1.setOpaque(false);
		northSpacer.setPreferredSize(new Dimension(1, 2));
		northSpacer.setOpaque(false);
		southSpacer.setPreferredSize(new Dimension(1, 2));
		southSpacer.setOpaque(false);
		
		iconLabel.setOpaque(false);
		nameLabel.setOpaque(false);
		statusLabel.setOpaque(false);
		// put the text anti-aliasing
		nameLabel.putClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		JPanel detailPanel = new JPanel();
		detailPanel.setOpaque(false);
		detailPanel.setLayout(new BorderLayout());		
		
		add(spacer1, BorderLayout.WEST);
		add(northSpacer, BorderLayout.NORTH);
		add(southSpacer, BorderLayout.SOUTH);
		add(detailPanel, BorderLayout.CENTER);
		
		topPanel.setOpaque(false);
		topPanel.setLayout(new BorderLayout());
		detailPanel.add(topPanel, BorderLayout.NORTH);
		detailPanel.add(descriptionPanel, BorderLayout.CENTER);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setOpaque(false);
		dataPanel.setLayout(new BorderLayout());
		
		rightPanel.setOpaque(false);
		rightPanel.setLayout(new BorderLayout());
		
		JPanel zonePanel = new JPanel();
		zonePanel.setOpaque(false);
		zonePanel.setLayout(new BorderLayout());		
		zonePanel.add(iconLabel, BorderLayout.WEST);
		zonePanel.add(dataPanel, BorderLayout.CENTER);
		zonePanel.add(controlPanel, BorderLayout.SOUTH);
		
		JPanel textPanel = new JPanel();
		textPanel.setOpaque(false);
		textPanel.setLayout(new BorderLayout());
		
		JPanel spacer2 = new JPanel();
		spacer2.setPreferredSize(new Dimension(2, 1));
		spacer2.setOpaque(false);
		dataPanel.add(spacer2, BorderLayout.WEST);
		dataPanel.add(textPanel, BorderLayout.CENTER);
		
		textPanel.add(infoStrip, BorderLayout.NORTH);
		textPanel.add(statusLabel, BorderLayout.CENTER);
		
		JPanel rightDetailPanel = new JPanel();
		rightDetailPanel.setOpaque(false);
		rightPanel.add(rightDetailPanel, BorderLayout.CENTER);
		rightPanel.add(expandButton, BorderLayout.SOUTH);
		
		topPanel.add(zonePanel, BorderLayout.CENTER);
		topPanel.add(rightPanel, BorderLayout.EAST);
		
		// When the parent is not yet initialized, the strings stay null until loadStrings is
		// called again later.
		if (parent.isInitialized())
			loadStrings();
	}
	
	private QNextServer getServer() {
		return parent.getAccount();
	}
	
	/**
	 * The layout supplies the natural size and the parent's fitWidth adjusts it, so row width
	 * follows the tree rather than the content.
	 */
	public Dimension getPreferredSize() {
		return parent.fitWidth(super.getPreferredSize());
	}
	
	/**
	 * The local nameLabel shadows the field: the description panel's left column gets captions,
	 * and the default description gets placeholder values for contacts with no cached details.
	 */
	protected void loadStrings() {
		String nameLabel = parent.getAccount().skin.findStringTableEntry("contact.description.name");
		String emailLabel = parent.getAccount().skin.findStringTableEntry("contact.description.email");
		String phoneLabel = parent.getAccount().skin.findStringTableEntry("contact.description.phone");
		defaultDescription.name = parent.getAccount().skin.findStringTableEntry("contact.description.name.default");
		defaultDescription.email = parent.getAccount().skin.findStringTableEntry("contact.description.email.default");
		defaultDescription.phone = parent.getAccount().skin.findStringTableEntry("contact.description.phone.default");
		
		descriptionPanel.nickLabel.setText(nameLabel);
		descriptionPanel.statusLabel.setText(emailLabel);
		descriptionPanel.extraLabel.setText(phoneLabel);

		friendTooltip = getServer().skin.findStringTableEntry("friend.node.tooltip");
		visitorStatus = getServer().skin.findStringTableEntry("node.status.visitor");
		friendStatus = getServer().skin.findStringTableEntry("node.status.friend");
		bannedStatus = getServer().skin.findStringTableEntry("node.status.banned");
		avatarPanel.toolTip = parent.getAccount().skin.findStringTableEntry("contact.avatar.help");
		controlPanel.loadTooltips();
	}
	
	private String getStateText(SubscriberNode node) {	
		return node.getSubscriber().getStateString();
	}	
	
	/**
	 * The ban list is checked first, so a banned contact reports the banned status even if it is
	 * enabled; the node's type value is used as the uid for the lookup.
	 */
	private String getStatusString(PeerNodeClient node) {
		String result = null;
		if (getServer().getAccounts().getActiveAccount().getBanList().findPeerByUid(node.getType()) != null)
			result = bannedStatus;
		else if (node.isEnabled())
			result = friendStatus;
		else 
			result = visitorStatus;
		
		return result;
	}
	
	/**
	 * A contact that is not present reads Offline whatever its state. Codes 0 to 5 select their
	 * own string table key and any other code falls back to Online; for example, a present node
	 * with state 3 gets protocol.state.DND.
	 */
	private String getStateLabel(PeerNodeClient node, int state) {
		String result = null;
		if (!node.isPresent())
			result = getServer().skin.findStringTableEntry("protocol.state.Offline");
		else {
			switch (state) {
				case 0 :
					result = getServer().skin.findStringTableEntry("protocol.state.Online");
					break;
				case 1 :
					result = getServer().skin.findStringTableEntry("protocol.state.Away");
					break;
				case 2 :
					result = getServer().skin.findStringTableEntry("protocol.state.NA");
					break;
				case 3 :
					result = getServer().skin.findStringTableEntry("protocol.state.DND");
					break;
				case 4 :
					result = getServer().skin.findStringTableEntry("protocol.state.Busy");
					break;
				case 5 :
					result = getServer().skin.findStringTableEntry("protocol.state.BRB");
					break;
				default :
					result = getServer().skin.findStringTableEntry("protocol.state.Online");
			}
		}
		
		return result;
	}
		
	/**
	 *  Tool tip handlers
	 **/
	public String getToolTipText(MouseEvent event) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)getClientProperty(LIST_OBJECT_KEY);
		String result = null;
    
		result = infoStrip.getToolTipText();
		if (result != null)
			return result;

		// reverse hit test into control buttons
		if (parent.isHovered(node)) {
			result = controlPanel.getToolTipText();
			if (result != null)
				return result;
				
			if (node.getUserObject() instanceof PeerNodeClient) {
				PeerNodeClient client = (PeerNodeClient)node.getUserObject();

				// avatar hit
				if (client.getType() == getServer().getActiveUid()) {
					result = avatarPanel.getToolTipText();
					if (result != null)
						return result;
				}
			}
		}
		
		// if not there, then just call the default
		if (node != null)
			result = buildToolTip(node.getUserObject());
		else
			result = super.getToolTipText(event);
		
		return result;		
	}

	/**
	 * Substitutes placeholders %1 to %5 in the friend tooltip template with name, numeric id,
	 * status message, friend/visitor/banned status and state label, then lets the parent normalize
	 * the text.
	 */
	private String buildTooltip(PeerNodeClient node) {
		String result = friendTooltip;

		ContactsCellRenderer r = (ContactsCellRenderer)parent.getTree().getCellRenderer();
	
		result = Toolbox.replaceAll(result, "%1", node.getName());		
		result = Toolbox.replaceAll(result, "%2", Integer.toString(node.getType()));
		result = Toolbox.replaceAll(result, "%3", node.getStatusMessage());
		result = Toolbox.replaceAll(result, "%4", getStatusString(node));
		result = Toolbox.replaceAll(result, "%5", getStateLabel(node, node.getStatusCode()));

		result = parent.normalizeText(result);
		
		return result;
	}

	private String getItemToolTip(SubscriberNode node) {
		return node.getSubscriber().getToolTip();
	}
	
	/**
	 * Nodes that are neither contacts nor subscribers get an empty tooltip.
	 */
	protected String buildToolTip(Object item) {
		if (item instanceof PeerNodeClient)
			return buildTooltip((PeerNodeClient)item);
		else if (item instanceof SubscriberNode)
			return getItemToolTip((SubscriberNode)item);
		else
			return "";
	}
	
	/**
	 * Event handlers
	 */
	protected boolean handleMenuAction(DefaultMutableTreeNode item, TreePath path, MouseEvent event) {
		int hit = controlPanel.toolAt(event);
		PeerNodeMenu menu = null;
		String action = "perform";
		
		switch (hit) {
		case 0 :
			menu = getServer().findNodeMenuByName("Instant Message");
			break;
		case 1 :
			menu = getServer().findNodeMenuByName("File Transfer");
			break;
		case 2 :
			menu = getServer().findNodeMenuByName("Video Conference");
			action = action + ".audio";
			break;
		case 3 :
			menu = getServer().findNodeMenuByName("Video Conference");
			action = action + ".video";
			break;
		}
		
		if (menu != null) {
			// The user object is cast to ClientTreeNode and its type value is passed as the peer
			// id.
			menu.actionPerformed(((ClientTreeNode)item.getUserObject()).getType(), action);
			return true;
		} else
			return false;
	}
	
	/**
	 * Index 0 is always true and index 1 is true for any contact node; indices 2 to 4 follow
	 * presence, so subscriber nodes only ever enable index 0. updateHover and updateIcons both
	 * read this array.
	 */
	private boolean[] getMenuFlags(DefaultMutableTreeNode item) {
		boolean[] result = { true, false, false, false, false };
		
		if (item.getUserObject() instanceof PeerNodeClient) {
			PeerNodeClient node = (PeerNodeClient)item.getUserObject();
			result[1] = true;
			result[3] = node.isPresent();
			result[2] = node.isPresent();
			result[4] = node.isPresent();
		}
		return result;
	}
	
	protected void handleMouseMove(DefaultMutableTreeNode item, TreePath path, MouseEvent event, boolean hover) {
		// The event is in tree coordinates; subtracting the row bounds gives coordinates relative
		// to this renderer.
		Rectangle bounds = parent.getTree().getRowBounds(parent.getTree().getRowForPath(path));
		int hitX = event.getX() - bounds.x; 
		int hitY = event.getY() - bounds.y;
		
		if (hover) {
			// reverse hit test into control buttons
			int xoff = 0, yoff = 0;
			Container layout = controlPanel;
			xoff = yoff = 0;
			// Walks up from the child and sums each container's position until it reaches this
			// row. For example, a tools panel at (0,30) inside panels sitting at (9,2) gives an
			// offset of (9,32), so a row point (20,40) becomes (11,8).
			while (layout != this && layout != null) {
				xoff += layout.getX();
				yoff += layout.getY();
				layout = layout.getParent();
			}
			controlPanel.updateHover(item, hitX - xoff, hitY - yoff, getMenuFlags(item));
			
			// Avatar hover is tracked only on the row of the signed-in user's own id.
			if (item.getUserObject() instanceof PeerNodeClient) {
				PeerNodeClient client = (PeerNodeClient)item.getUserObject();
				if (client.getType() == getServer().getActiveUid()) {
					layout = avatarPanel;
					xoff = yoff = 0;
					while (layout != this && layout != null) {
						xoff += layout.getX();
						yoff += layout.getY();
						layout = layout.getParent();
					}
					
					avatarPanel.updateHover(item, hitX - xoff, hitY - yoff);
				}
			}
		}
		
		// The info strip is updated whether or not the row is hovered, and it also receives the
		// row bounds and its own x offset.
		int xoff=0, yoff=0;
		Container layout = infoStrip;
		while (layout != this && layout != null) {
			xoff += layout.getX();
			yoff += layout.getY();
			layout = layout.getParent();
		}
		hitX -= xoff;
		hitY -= yoff;
		infoStrip.updateHover(item, bounds, xoff, hitX, hitY);
	}
	
	/**
	 * xab and yab are tree coordinates; they go through the same row-then-child translation before
	 * the avatar hit test.
	 */
	protected boolean handleAvatarClick(DefaultMutableTreeNode item, TreePath path, int xab, int yab) {
		Rectangle bounds = parent.getTree().getRowBounds(parent.getTree().getRowForPath(path));
		int hitX = xab - bounds.x; 
		int hitY = yab - bounds.y;

		// reverse hit test into controls
		Container layout = avatarPanel;
		int xoff = 0, yoff = 0;
		while (layout != this && layout != null) {
			xoff += layout.getX();
			yoff += layout.getY();
			layout = layout.getParent();
		}
		
		return avatarPanel.containsPoint(item, hitX - xoff, hitY - yoff);
	}
	
	/**
	 * Clears all state held by the three interactive sub-panels; refreshVisibility below is
	 * lighter and resets info strip hover only when clearAll is set.
	 */
	protected void reset() {
		controlPanel.clearToRoot();
		avatarPanel.clearActive();
		infoStrip.clearHoverState();
	}	
	
	protected void refreshVisibility(boolean clearAll) {
		controlPanel.deselect();
		avatarPanel.clearHover();
		if (clearAll) {
			infoStrip.resetHover();
		}
	}	
	
	/**
	 * The info strip gets the first chance at the click. After that, clicks in the left indent are
	 * swallowed. On a contact row, a click on the expand button is consumed, but it toggles
	 * expansion only when keyDown is set; every other click returns false.
	 */
	protected boolean handleClick(DefaultMutableTreeNode item, TreePath path, MouseEvent clickEvent, boolean keyDown) {
		if (infoStrip.handleClick(item, clickEvent))
			return true;
		
		Rectangle bounds = parent.getTree().getRowBounds(parent.getTree().getRowForPath(path));
		int hitX = clickEvent.getX() - bounds.x; 
		int hitY = clickEvent.getY() - bounds.y;

		if (hitX < indentWidth) {
			return true;
		}
		if (item.getUserObject() instanceof PeerNodeClient) {
			if (expandButton.hitsIcon(bounds, hitX, hitY)) {
				if (keyDown) {
				    if (parent.getTree().isCollapsed(path))
						parent.getTree().expandPath(path);
				    else
						parent.getTree().collapsePath(path);
				}
				return true;
			}
			else {
				if (item.getChildCount() != 0) {
					return false;
				}
				return false;
			}
		}			
		return false;		
	}
	
	
	/**
	 * The row is filled by configureRenderer first. On the user's own row the status label is
	 * edited: the editor goes south in its container and is seeded with the current status text.
	 * Every other row edits the name label, and the editor takes the north slot. The label is
	 * removed and the editor inherits its font and colour.
	 */
	protected Component configureEditor(
		DefaultMutableTreeNode node,
		boolean isActive,
		boolean leaf,
		Component comp) {
		setEditMode(parent.getTree(), true);
		
		configureRenderer(node, false, leaf, false);
		boolean isFF = false;
		JComponent edit = nameLabel;
		if (node.getUserObject() instanceof PeerNodeClient) {
			isFF = ((PeerNodeClient) node.getUserObject()).getType() == getServer().getActiveUid();
			edit = isFF ? statusLabel : nameLabel;
		}
		
		Container wrapper = edit.getParent();
		wrapper.remove(edit);
		wrapper.add(comp, isFF ? BorderLayout.SOUTH : BorderLayout.NORTH);
		comp.setFont(edit.getFont());
		comp.setForeground(edit.getForeground());
		if (isFF && comp instanceof JTextField) {
		    ((JTextField)comp).setText(statusLabel.getText());
		}
		
		// On alternate rows the background colour is set, and the row paints it only while the
		// editor is active.
		if (isAlternateRow(node)) {
			setOpaque(isActive);
			setBackground(parent.getAlternateBackground());
		}
		// The whole row component is returned, so the editor appears inside the full row layout.
		return this;
	}
	
	protected Component configureRenderer(DefaultMutableTreeNode node, boolean sel, boolean hasFocus, boolean leaf) {
		// The user object must be a ClientTreeNode or this cast throws.
		ClientTreeNode item = (ClientTreeNode)node.getUserObject();
		PeerNodeClient pnode = null;
				
		setToolTipText(buildToolTip(node.getUserObject()));
		nameLabel.setText(node.toString());
		expandButton.updateCount(parent, node, hasFocus);

		// Both movable panels are detached first, because the previous row may have left them in
		// either the hovered or the unhovered position; re-adding without this would place them
		// twice.
		topPanel.remove(avatarPanel);
		if (rightPanel.getParent() != null) 
			rightPanel.getParent().remove(rightPanel);		

		if (item instanceof PeerNodeClient) {
			pnode = (PeerNodeClient)item;
			// Connected contacts take the connected-state icon from the tree's selection tracker,
			// while others take the plain state icon.
			if (item.presence.isConnected()) {
				iconLabel.setIcon(parent.getTree().nodeSelectionTracker.getConnectedStateIcon(pnode));
			} else {
				iconLabel.setIcon(parent.getTree().nodeSelectionTracker.getStateIcon(pnode));
			}
		} else if (item instanceof SubscriberNode) {
			iconLabel.setIcon(((SubscriberNode)item).getStateIcon());
		}
		
		String statusText = "";
		if (item instanceof PeerNodeClient)
			statusText = ((PeerNodeClient)item).getStatusMessage();
		else if (item instanceof SubscriberNode)
			statusText = getStateText((SubscriberNode)item);				
		// A blank status becomes a single space so the label keeps one text line of height instead
		// of collapsing.
		statusLabel.setText(statusText.length() > 0 ? statusText : " ");
		
		// Presence picks the online or offline template pair for both the name and the status
		// label.
		if (item.isPresent()) {
			nameLabel.setForeground(onlineTemplate.getForeground());
			nameLabel.setFont(onlineTemplate.getFont());
			statusLabel.setForeground(statusTemplate.getForeground());
			statusLabel.setFont(statusTemplate.getFont());
		} else {
			nameLabel.setForeground(offlineTemplate.getForeground());
			nameLabel.setFont(offlineTemplate.getFont());
			statusLabel.setForeground(offlineStatusTemplate.getForeground());
			statusLabel.setFont(offlineStatusTemplate.getFont());
		}
		
		// refresh controls if we are on the currently hovered node
		controlPanel.setVisible(parent.isHovered(node));
		// update icons
		controlPanel.updateIcons(getMenuFlags(node));

		// normalize panel layout to default state
		if (parent.isHovered(node)) {
			descriptionPanel.add(rightPanel, BorderLayout.EAST);
			topPanel.add(avatarPanel, BorderLayout.EAST);
		}
		else
			topPanel.add(rightPanel, BorderLayout.EAST);
		
		PeerDescription desc = PeerDescriptionCache.getDescription(item.getType());
		if (desc == null) {
			desc = defaultDescription;
		}

		// register new buddy info
		avatarPanel.setCustomAvatar(desc.avatar);
		
		// Avatar child controls are painted only on the row of the signed-in user's own id.
		avatarPanel.setPaintChildrenEnabled(item.getType() == getServer().getActiveUid());

		// Empty description fields are shown as a single space for the same height reason as the
		// status label.
		descriptionPanel.rightTopLabel.setText(desc.name.length() == 0 ? " " : desc.name);
		descriptionPanel.rightMiddleLabel.setText(desc.email.length() == 0 ? " " : desc.email);
		descriptionPanel.rightBottomLabel.setText(desc.phone.length() == 0 ? " " : desc.phone);
		descriptionPanel.setVisible(parent.isHovered(node));
		
		infoStrip.rebuildIcons(node, item);
		
		parent.decorateIcon(item, iconLabel);
		parent.setNodeIcon(node, iconLabel);
		// Stored last, so getToolTipText sees the node of the most recently configured row.
		putClientProperty(LIST_OBJECT_KEY, node);
		
		return this;
	}
	
	/**
	 * Hovered rows are never alternate. Otherwise, even child indexes count as alternate, so the
	 * first, third and fifth children of each parent get the alternate background.
	 */
	private boolean isAlternateRow(DefaultMutableTreeNode item) {
		if (!parent.isHovered(item)) {
			ClientTreeNode node = (ClientTreeNode)item.getUserObject();
			return (parent.getChildIndex(item) % 2) == 0;
		} else
			return false;
	}
		
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
	}
	
	/**
	 * Precedence is hover branch painting, then the selection fill, then the alternate fill. The
	 * fills span the full row width but only the icon's vertical extent. Leaf contact rows always
	 * get one more branch paint at the end, whichever case applied.
	 */
	protected void paintRowBackground(Graphics g, DefaultMutableTreeNode item, Rectangle bounds, Rectangle iconBounds, int row, boolean isLeaf) {		
		if (parent.isHovered(item)) {
			parent.paintBranch(g, iconBounds, true, true);
			if (item.getUserObject() instanceof PeerNodeClient && !isLeaf)
				parent.paintBranch(g, iconBounds, false, true);
			if (item.getUserObject() instanceof SubscriberNode)
				parent.paintBranch(g, iconBounds, false, true);
		} else if (parent.getTree().isRowSelected(row)) {
			g.setColor(parent.getTree().getSelectionBackground());
			g.fillRect(bounds.x, iconBounds.y, bounds.width, iconBounds.height);
		} else if (isAlternateRow(item)) {
			g.setColor(parent.getAlternateBackground());
			g.fillRect(bounds.x, iconBounds.y, bounds.width, iconBounds.height);
		}

		if (item.getUserObject() instanceof PeerNodeClient && isLeaf)
			parent.paintBranch(g, iconBounds, false, false);		
	}
	

}
