package qnext.gui.contacts;

/**
 * A section of the contact tree that is not a contact group of the account: the root, Online,
 * Offline, Visitors, Banned. A folder section is repeated under each group.
 */
public class ContactGroup
{
	private String label;
	private boolean folder;

	public ContactGroup(String label, boolean folder)
	{
		this.label = label;
		this.folder = folder;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public boolean isFolder()
	{
		return folder;
	}

	public String toString()
	{
		return label;
	}
}
