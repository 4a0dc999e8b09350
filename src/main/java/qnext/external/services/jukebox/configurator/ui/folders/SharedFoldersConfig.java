package qnext.external.services.jukebox.configurator.ui.folders;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.jukebox.configurator.folderselect.JukeboxFolderSelector;

/**
 * The folders a jukebox zone shares, kept in the zone's settings as one "Folder" element each,
 * with the folder's path as its "path" attribute.
 */
public class SharedFoldersConfig implements Cloneable {

	private static final String FOLDER_TAG = "Folder";
	private static final String PATH_ATTR = "path";

	/** A shared folder. */
	public static class FolderEntry {
		private final String path;

		public FolderEntry(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}

		@Override
		public String toString() {
			return path;
		}
	}

	private List folders = new ArrayList();

	private transient JukeboxFolderSelector selector;

	public FolderEntry[] getFolders() {
		return (FolderEntry[]) folders.toArray(new FolderEntry[folders.size()]);
	}

	public void setFolders(List paths) {
		folders = new ArrayList();
		for (int i = 0; i < paths.size(); i++) {
			folders.add(new FolderEntry(String.valueOf(paths.get(i))));
		}
	}

	/** The screen whose table the folders are taken from and shown in. */
	public void bindSelector(JukeboxFolderSelector selector) {
		this.selector = selector;
	}

	/** With fromView the folders are taken from the screen, else they are shown in it. */
	public void update(boolean fromView) {
		if (null == selector) {
			return;
		}
		if (fromView) {
			setFolders(selector.getSelectedPaths());
		} else {
			selector.refreshSharedFolders(this);
		}
	}

	/** Reads the folders; a missing element leaves none. */
	public void readXml(Element element) {
		folders = new ArrayList();
		if (null == element) {
			return;
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && FOLDER_TAG.equals(child.getNodeName())) {
				folders.add(new FolderEntry(((Element) child).getAttribute(PATH_ATTR)));
			}
		}
	}

	public void writeXml(Element element) {
		while (null != element.getFirstChild()) {
			element.removeChild(element.getFirstChild());
		}
		for (int i = 0; i < folders.size(); i++) {
			Element child = element.getOwnerDocument().createElement(FOLDER_TAG);
			child.setAttribute(PATH_ATTR, ((FolderEntry) folders.get(i)).getPath());
			element.appendChild(child);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SharedFoldersConfig clone = (SharedFoldersConfig) super.clone();
		clone.folders = new ArrayList(folders);
		return clone;
	}
}
