/*
 * Wraps one contact of an external messaging client as a node in the peer menu tree, combining the
 * contact's ContactInfo with local overrides. The constructor attaches the node under the client's
 * node, then loads any saved display name and group from the owner's displayList and fetches
 * per-contact options from optionList. Setters for the display name and local group write through
 * to displayList and mark the menu's instance data dirty, while getters prefer the local override
 * and fall back to the contact info. Tooltip text is built by filling placeholders in a skin
 * string table entry.
 */
package qnext.peernode.message.external;

import com.zalrelix.utility.Toolbox;

import javax.swing.ImageIcon;

import qnext.services.peernode.ClientSubscriber;
import qnext.services.peernode.PeerNodeSubscriber;
import qnext.services.peernode.PeerNodeWrapper;

public class ExternalNode implements PeerNodeSubscriber
	{
	private PeerNodeWrapper node = null;
	private ContactInfo info;
	private ExternalClient client;
	private String displayName = null;
	private String displayGroup = null;
	private LocalOptions options = null;
	private boolean known;
	private String toolTipFormat;

	/**
	 * An empty group is replaced by the skin's "contacts.general" entry before createNode runs.
	 * Saved overrides are copied only when non-empty, so an empty saved value leaves the field
	 * null and the getters fall back to the contact info.
	 */
	protected ExternalNode(ExternalClient client, ContactInfo info, boolean known)
		{
		this.client = client;
		this.info = info;
		this.known = known;
		toolTipFormat = client.getPeerMenuApi().skin.getSkin().findStringTableEntry("external.node.tooltip");
		if (info.getGroup().length() == 0)
			info.setGroup(client.getPeerMenuApi().skin.getSkin().findStringTableEntry("contacts.general"));
		node = client.getPeerMenuApi().createNode(this);
		client.getNode().addChild(node);
		LocalDisplayName found = client.getOwner().displayList.find(
			getProtocol(), client.getUserName(), getName());
		if (found != null)
			{
			if (found.displayName.length() > 0)
				this.displayName = found.displayName;
			if (found.displayGroup.length() > 0)
				this.displayGroup = found.displayGroup;
			}	
		// options must be set here because setLog, isLog, setTimeDisplay and isTimeDisplay
		// dereference it without a null check.
		options = client.getOwner().optionList.add(getProtocol(), client.getUserName(), getName());
		}
		
	public boolean isKnown() { return known; }
	
	/**
	 * Joins protocol name, user name and contact name with dots; for example protocol "P", user
	 * "me" and contact "bob" give "P.me.bob".
	 */
	public String getKey()
		{
		return new StringBuffer().append(client.getProtocolName())
			.append(".").append(client.getUserName()).append(".").append(getName()).toString();
		}
	
	public String getName() { return info.getName(); }
	
	public String getAlias() { return info.getAlias(); }
	
	public String getNodeGroup() { return info.getGroup(); }
	
	/**
	 * displayList.add returns the entry whose displayGroup is then set, so the cached field and
	 * the stored entry stay equal; unlike setDisplayName, this does not update the node.
	 */
	public void setLocalGroup(String group)
		{
		this.displayGroup = group;
		client.getOwner().displayList.add(getProtocol(), 
			client.getUserName(), getName()).displayGroup = group;
		client.getPeerMenuApi().markInstanceDataDirty();
		}
		
	public String getLocalGroup() 
		{
		if (displayGroup != null)
			return displayGroup;
		return getNodeGroup();
		}

	public int getStatus() { return info.getStatus(); }
	
	public void setLog(boolean log) { options.log = log; }
	
	public boolean isLog() { return options.log; }
	
	public void setTimeDisplay(boolean set) { options.timeDisplay = set; }
	
	public boolean isTimeDisplay() { return options.timeDisplay; }
	
	public void setDisplayName(String name)
		{
		this.displayName = name;
		client.getOwner().displayList.add(getProtocol(), 
			client.getUserName(), getName()).displayName = name;
		getNode().update();
		client.getPeerMenuApi().markInstanceDataDirty();
		}
	
	/**
	 * The display name overrides the alias, and with neither set only the name is returned. Alias
	 * "Bob" and name "bob42" give "Bob (bob42)", while a title equal to the name (case-sensitive)
	 * appears only once.
	 */
	public String getFullName()
		{
		String title = getAlias();
		if (displayName != null)
			title = displayName;
		if (title == null)
			return getName();
		if (title.equals(getName()))
			return title;
		return new StringBuffer().append(title).append(" (").append(getName()).append(")").toString();
		}
		
	public String getDisplayName()
		{
		if (displayName != null)
			return displayName;
		else return (getAlias() != null) ? getAlias() : getName();
		}
	
	public int getProtocol() { return client.getProtocol(); }
	
	// status 0 means offline
	public boolean isOnline() { return getStatus() != 0; }
	
	public ClientSubscriber getClient() { return client; }
	
	/**
	 * A non-empty buddy alias from the client takes priority over the text for the numeric status;
	 * getBuddyAlias must not return null, because length() is called on it.
	 */
	public String getStateString()
		{
		String spacer = " ";
		String status = client.getBuddyAlias(getName());
		if (status.length() == 0)
			status = client.getStateText(getStatus());
		return status;
		}
	
	/**
	 * Trailing newlines are all stripped first, then doubled newlines are collapsed, so "a\n\nb\n"
	 * becomes "a\nb"; null is passed through.
	 */
	protected String cleanText(String input)
		{
		if (input != null)
			{
			String output = input;
			while (output.endsWith("\n"))
				output = output.substring(0, output.length() - 1);
			output = Toolbox.replaceAll(output, "\n\n", "\n");
			return output;
			}
		return input;
		}
		
	/**
	 * Placeholders are %1 full name, %2 state text, %3 buddy alias, %4 idle text and %5 mobile
	 * marker. An idle time of 135 minutes fills the idle format with 2 hours and 15 minutes. An
	 * empty %5 can leave blank lines, which cleanText compacts.
	 */
	public String getToolTip()
		{
		String result = toolTipFormat;
		result = Toolbox.replaceAll(result, "%1", getFullName());
		result = Toolbox.replaceAll(result, "%2", client.getStateText(getStatus()));
		result = Toolbox.replaceAll(result, "%3", client.getBuddyAlias(getName()));
		int idleMinutes = client.getBuddyIdleMinutes(getName());
		if (idleMinutes > 0)
			{
			// idle time shown as hours (%1) and minutes (%2)
			String idle = client.getPeerMenuApi().skin.getSkin()
				.findStringTableEntry("external.node.idle.format");
			idle = Toolbox.replaceAll(idle, "%1", Integer.toString(idleMinutes / 60));
			idle = Toolbox.replaceAll(idle, "%2", Integer.toString(idleMinutes % 60));
			result = Toolbox.replaceAll(result, "%4", idle);
			}
		else
			result = Toolbox.replaceAll(result, "%4", 
				client.getPeerMenuApi().skin.getSkin().findStringTableEntry("external.node.idle.na"));
		result = Toolbox.replaceAll(result, "%5", 
			client.isBuddyMobile(getName()) 
			? client.getPeerMenuApi().skin.getSkin().findStringTableEntry("external.node.mobile") : "");
		return cleanText(result);
		}
		
	public PeerNodeWrapper getNode() { return node; }
	
	/**
	 * The node is detached only when it has a parent. The parent is also removed when it is a
	 * group and has just become empty.
	 */
	public void removeNode()
		{
		PeerNodeWrapper groupNode = getNode().getParent();
		if (groupNode != null)
			{
			getNode().remove();
			if (groupNode.isGroup() && (groupNode.getChildCount() == 0))
				groupNode.remove();
			}
		}
		
	private void refreshNode()
		{
		getNode().update();
		getNode().resort();
		}
		
	/**
	 * The node is updated and then resorted so that its label and its position follow the new
	 * info.
	 */
	protected void setInfo(ContactInfo info)
		{
		this.info = info;
		refreshNode();
		}
	
	public ImageIcon getStateIcon()
		{
		return client.getStateIcon(info.getStatus());
		}
	}
