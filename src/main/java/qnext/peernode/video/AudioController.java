/*
 * Keeps an on-screen audio participant list in step with the entry collection inherited from
 * EntryList. Each add, remove and update is mirrored into an AudioListModel, which applies its
 * changes later through Toolbox.invokeLater. The list's selection picks the entry that
 * getFreeEntry returns and refreshes the peer menu. Editing the own row ends in setEntryName,
 * which sends the new text to the conference controller or to the call manager.
 */
package qnext.peernode.video;

import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.list.KListEditable;
import qnext.services.api.PeerMenuAPI;

/**
 * Controller of the audio entry list. 
 */
public class AudioController extends EntryList {

	private AudioListModel listModel = null;
	private KListEditable listView = null;
	private int maxCount;
	
	public AudioController(int maxCount, SkinDialog skin, final PeerAudioMenu peerv) {
		this.maxCount = maxCount;
		
		skin.setDropTarget(new PeerNodeDropTarget("perform.audio"));
		PeerNodeDropTarget dnd = new PeerNodeDropTarget("perform.audio");
		InstanceList realList = (InstanceList)skin.getSkinContentPane()
			.findComponent("PN_AUDIO.list", InstanceList.class);
		listModel = new AudioListModel(this);
		PeerMenuAPI api = VideoManager.getInstance().getPeerMenu();
		listView = KListEditable.create(skin.getSkin(), realList);
		listView.setCellEditor(new ListCellEditor(api, listView));
		listView.setCellRenderer(new PeerListCellRenderer(api));
		listView.setDropTarget(dnd);
		listView.setModel(listModel);
		
		listView.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				peerv.showStatus((String) null, 0);
				peerv.updateItems();
			}
		});
		peerv.addPressListener(listView);
	}


	@Override
	protected void startAll() {
		// The base collection is reset and cleared under the entries lock, and the model is
		// cleared afterwards, outside that lock.
		synchronized (entries) {
			super.startAll();
			entries.clear();
		}
		listModel.clear();
	}

	@Override
	public void onEntryEvent(int userId, String userName) {
		synchronized (entries) {
			// Unknown uids are ignored; otherwise the name goes to the handler's comment and,
			// through updateStatus, to the row's tooltip field.
			ComponentHandler entry = findEntry(userId);
			if (null != entry) {
				entry.setComment(userName);
				listModel.updateStatus(userId, userName);
			}
		}
	}

	protected void removeSelected(String reason) {
		int index = listView.getSelectedIndex();
		// getSelectedIndex gives -1 when nothing is selected, so no cell is edited then.
		if (index >= 0)
			listView.editCellAt(index, null);
	}
	
	@Override
	protected boolean removeEntry(int uid) {
		boolean removed = super.removeEntry(uid);
		// The model row is dropped only if the base collection actually held this uid.
		if (removed)
			listModel.removeEntry(uid);
		return removed;
	}
	
	@Override
	protected boolean assignEntry(final int uid, String name) {
		// Example: with maxCount 3 and three entries, the call logs and returns false and leaves
		// the model untouched.
		if (entryCount() >= maxCount) {
			VideoLog.logInfo(13, "Cannot add new entry. Maximal count is reached: "+entryCount());
			return false;
		}
		PeerStatusEntry peer = new PeerStatusEntry();
		peer.setPeerId(uid);
		peer.setConferenceName(name);
		boolean doAdd = super.addEntry(peer);
		if (doAdd) {
			final PeerStatusEntry entry = new PeerStatusEntry();
			entry.setPeerId(uid);
			entry.setConferenceName(name);
			// The row is added later from a second entry with the same id and name, and the model
			// skips any id it already lists.
			Toolbox.invokeLater(new Runnable() {
				public void run() {
					listModel.addEntry(entry, false);
					// The first row is selected automatically, so getFreeEntry has an entry to
					// return.
					if (listModel.size() == 1)
						listView.setSelectedIndex(0);
				}
			});
		}
		return doAdd;
	}

	@Override
	protected synchronized void onMessage(PeerMenuAPI api, PlayerControl pc) {
		ComponentHandler found;
		if (pc.isVisualMissing()) {
			found = findEntry(pc.getUid());
			if (found!=null)
				found.setCallback(pc);
			// Volume is set for remote peers only: it is 0 while the config's force-off flag is
			// set, and otherwise the stored level for that uid.
			if (pc.getUid() != api.getClientThreadID()) {
				ConferenceConfig config = VideoManager.getInstance().getConfig();
				pc.setVolume(config.getEffectiveLevel(pc.getUid()), true);
			}
		}
	}

	@Override
	public ComponentHandler getFreeEntry() {
		VideoPeerInfo selected = (VideoPeerInfo)listView.getSelectedValue();
		if (null == selected) return null;
		return findEntry(selected.peerId);
	}


	@Override
	public void setEntryState(int uid, int state) {
		synchronized (entries) {
			ComponentHandler entry = findEntry(uid);
			if (null != entry) {
				entry.setStatus(state);
				// The label read after setStatus is written to the row's statusText through
				// updateInfo.
				listModel.updateInfo(uid, entry.getStatusLabel());
			}
		}
	}

	/**
	 * Applies a new status text to the own entry and forwards it either
	 * to the conference controller or to the call manager.
	 * @param uid owner's id
	 * @param name new status text
	 */
	@Override
	public void setEntryName(int uid, String name) {
		int clientId = VideoManager.getInstance().getPeerMenu().getClientThreadID();
		// A uid that is not the owner's is only logged, and the update still goes ahead.
		if (uid != clientId)
			VideoLog.logWarning(13, "updateOwnStatusMessage is called for not owner: " + uid);
		ConferenceController control = VideoManager.getInstance().getConferenceController();
		onEntryEvent(uid, name);
		// The controller must get update about peer status.
		if (control.isController())
			VideoManager.getInstance().getConferenceController().updateComment(uid, uid, false, name);
		else
			VideoManager.getInstance().getCallManager().sendCommentChanged(uid, name);
	}
}
