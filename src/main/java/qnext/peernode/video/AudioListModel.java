/*
 * Holds one VideoPeerInfo snapshot per peer id behind the audio participant list. Adds, removes
 * and field updates are scheduled through Toolbox.invokeLater and look the row up by id when they
 * run, so they act on the list as it is at that moment. Editing goes through EditableListModel:
 * only the own row is editable, and a committed value is forwarded to the owning AudioController
 * before the row is replaced.
 */
package qnext.peernode.video;

import com.zalrelix.utility.Toolbox;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.support.log.Logger2;
import qnext.external.services.common.gui.list.EditableListModel;

/**
 * Audio entry list model. 
 **/
public class AudioListModel extends DefaultListModel implements EditableListModel {
	
	private AudioController owner = null;
	
	/**
	 * These select the field that updateEntry writes: 1 writes displayName, 2 writes tooltip and 3
	 * writes statusText.
	 */
	private final int NAME_DATA = 1;
	private final int STATUS_DATA = 2;
	private final int DETAIL_DATA = 3;
	
	protected AudioListModel(AudioController control) {
		owner = control;
	}
	
	private synchronized VideoPeerInfo findEntry(int uid) {
		for (int i = 0; i < getSize(); i++) {
			VideoPeerInfo info = (VideoPeerInfo)getElementAt(i);
			// Rows that read as null are skipped, and the first row with a matching id wins.
			if (null != info && info.peerId == uid) {
				return info;
			}
		}
		return null;
	}
	
	protected synchronized void removeEntry(final int uid) {
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				VideoPeerInfo info = findEntry(uid);
				if (null != info) {
					int index = indexOf(info);
					if (getSize() > 0 && -1 != index) {
						remove(index);
					}
				}
			}
		});
	}
	
	protected synchronized void addEntry(ComponentHandler handler, boolean sync) {
		final VideoPeerInfo info = new VideoPeerInfo(handler.getPeerId(),
				handler.getConferenceName(), handler.getStatusLabel(),
				handler.getComment(), handler.getAvatar());
		
		// Only a call with sync false made on the event dispatch thread adds the row at once;
		// every other call defers it. Either way, an id that is already listed is not added twice.
		if (true != sync && false != SwingUtilities.isEventDispatchThread()) {
			if (findEntry(info.peerId) == null)
				add(getSize(), info);
			return;
		}
		
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				if (findEntry(info.peerId) == null)
					add(getSize(), info);
			}
		});
	}
	
	protected synchronized void updateStatus(int uid, String label) {
		updateEntry(uid, STATUS_DATA, label);
	}
	
	public synchronized void updateInfo(int uid, String info) {
		updateEntry(uid, DETAIL_DATA, info);
	}
	
	private synchronized void updateEntry(final int uid, final int field, final String value) {
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				VideoPeerInfo info = findEntry(uid);
				
				if (null != info) {
					if (NAME_DATA == field) {
						info.displayName = value;
					}
					else if (STATUS_DATA == field) {
						info.tooltip = value;
					}
					else if (DETAIL_DATA == field) {
						info.statusText = value;
					}
					else {
						Logger2.error("Invalid dataID when trying to update user data : "
								+ field);
						// An unknown selector changes nothing and fires no event.
						return;
					}
					
					int index = indexOf(info);
					fireContentsChanged(AudioListModel.this, index, index);
				}
			}
		});
	}
	
	@Override
	public Object getElementAt(int index) {
		try {
			// An index out of range yields null instead of an exception, and findEntry's null
			// check handles that null.
			return super.getElementAt(index);
		}
		catch (Exception x) {
			return null;
		}
	}
	
	//EditableListModel methods.
	public boolean isCellEditable(int index) {
		final int ownId = VideoManager.getInstance().getPeerMenu().getClientThreadID();
		VideoPeerInfo info = (VideoPeerInfo)get(index);
		if (info.peerId == ownId) {
			return true;
		}
		return false;
	}

	public void setValueAt(final Object value, final int index) {
		if (value instanceof VideoPeerInfo) {
			VideoPeerInfo info = (VideoPeerInfo)value;
			// The edited tooltip becomes the owner's new status text before the row is replaced.
			owner.setEntryName(info.peerId, info.tooltip);
			Toolbox.invokeLater(new Runnable() {
				public void run() {
					// The replacement is skipped if the list has shrunk below the edited index in
					// the meantime.
					if (index < getSize())
						set(index, value);
				}
			});
		}
		else {
			Logger2.log("Invalid audio list model value: " + value, LogLevel.ERROR, false);
		}
	}
}
