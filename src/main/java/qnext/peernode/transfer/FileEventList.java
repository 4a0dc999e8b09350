/*
 * Two lookups are offered. findEvent binary-searches the sorted copy by each event's comparator
 * key and then checks exact name, side, destination and listed state. findEventForPeer scans the
 * list in order and compares send paths or resolved local paths. remove can drop an event or only
 * mark it unlisted, and removeInactive sweeps unlisted events out later.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.Toolbox;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import qnext.services.peernode.PeerNodeWrapper;

/**
 * Events are kept newest first. sortedCache is a sorted copy used by findEvent and is cleared on
 * add and remove. Each add or remove also changes the window's inactive/pending/processing
 * counts, judged under the event's lock.
 */
public class FileEventList {
	private List events = Collections.synchronizedList(new LinkedList());
	private FileEvent[] sortedCache = null;
	private PeerFileTransferWindow window;

	public FileEventList(PeerFileTransferWindow window) {
		this.window = window;
	}

	public int size() {
		return events.size();
	}

	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public Object getEvent(int index) {
		try {
			return events.get(index);
		} catch (Throwable t) {
		}
		return null;
	}

	public int indexOf(Object object) {
		return events.indexOf(object);
	}

	public void add(Object object) {
		// An event already in the list is ignored, so it is never counted twice.
		if (events.contains(object))
			return;

		FileEvent event = (FileEvent) object;
		boolean isInactive = false, isPending = false, isProcessing = false;
		synchronized (events) {
			events.add(0, object);
			sortedCache = null;
		}
		synchronized (event) {
			if (!event.isActive()) {
				isInactive = true;
			} else if (event.isProcessing()) {
				isProcessing = true;
			} else {
				isPending = true;
			}
			((FileEvent) object).setListed(true);
		}
		// The arguments are total, inactive, pending and processing, so exactly one of the last
		// three is 1.
		window.addStats(1, isInactive ? 1 : 0, isPending ? 1 : 0, isProcessing ? 1 : 0);
	}

	public void removeInactive() {
		synchronized (events) {
			// Walks backwards so that removing an entry does not shift the indexes still to be
			// visited.
			for (int index = events.size() - 1; index >= 0; index--) {
				if (!((FileEvent) events.get(index)).isListed()) {
					events.remove(index);
				}
			}
		}
	}

	/**
	 * With actuallyRemove false the event stays in the list, unlisted, and the method returns
	 * true. With true it is taken out, and the result tells whether it was present. The counters
	 * drop in both cases.
	 */
	public boolean remove(Object object, boolean actuallyRemove) {
		FileEvent event = (FileEvent) object;
		boolean isInactive = false, isPending = false, isProcessing = false;
		synchronized (event) {
			event.setListed(false);
			if (!event.isActive()) {
				isInactive = true;
			} else if (event.isProcessing()) {
				isProcessing = true;
			} else {
				isPending = true;
			}
		}
		window.addStats(-1, isInactive ? -1 : 0, isPending ? -1 : 0, isProcessing ? -1 : 0);

		if (actuallyRemove) {
			synchronized (events) {
				sortedCache = null;
				return events.remove(object);
			}
		} else {
			return true;
		}
	}

	public boolean removeEvent(Object object) {
		return remove(object, true);
	}

	public Object[] toArray() {
		return events.toArray();
	}

	public FileEvent findEvent(String filename, String destPath, boolean sender) {
		synchronized (events) {
			// The sorted copy is rebuilt only after add or remove has cleared it. Its order comes
			// from FileEvent's own compareTo, and the search below relies on that order matching
			// the comparator key.
			if (sortedCache == null) {
				Object[] objects = toArray();
				sortedCache = new FileEvent[objects.length];
				for (int loop = 0; loop < objects.length; loop++) {
					sortedCache[loop] = (FileEvent) objects[loop];
				}
				Arrays.sort(sortedCache);
			}

			if (filename == null)
				return null;

			String lowerName = filename.toLowerCase();

			// perform binary search
			int testIndex, initialIndex;
			// Narrows startIndex and endIndex around the key; when the midpoint stops moving, only
			// endIndex is left to test. With keys "a" and "b" and lowerName "b", index 0 compares
			// less, the midpoint stays 0, and index 1 is checked and matches.
			int startIndex = 0, endIndex = sortedCache.length - 1;
			testIndex = (startIndex + endIndex) / 2;

			if (endIndex < 0)
				return null;

			while (true) {
				int compareValue = sortedCache[testIndex].getComparator().compareTo(lowerName);
				if (compareValue == 0) {
					break;
				} else if (compareValue > 0) {
					endIndex = testIndex;
				} else {
					startIndex = testIndex;
				}
				initialIndex = testIndex;
				testIndex = (startIndex + endIndex) / 2;
				if (testIndex == initialIndex) {
					if (sortedCache[endIndex].getComparator().compareTo(lowerName) == 0) {
						testIndex = endIndex;
						break;
					} else {
						return null; // not found
					}
				}
			}

			// gather up all events
			while (testIndex > 0 && sortedCache[testIndex - 1].getComparator().equals(lowerName)) {
				testIndex--;
			}

			FileEvent nextEvent;
			while (testIndex < sortedCache.length && sortedCache[testIndex].getComparator().equals(lowerName)) {
				nextEvent = sortedCache[testIndex];
				if (Toolbox.filenameEquals(filename, nextEvent.getFilename()) && nextEvent.isActive()
						&& nextEvent.isSender() == sender && nextEvent.isListed()) {
					// A null destPath matches only an event without a destination path; otherwise
					// the paths must agree under filenameEquals.
					if (destPath == null && nextEvent.getDestinationPath() == null) {
						return nextEvent;
					} else if (Toolbox.filenameEquals(destPath, nextEvent.getDestinationPath())) {
						return nextEvent;
					}
				}
				testIndex++;
			}
			return null;
		}
	}

	public FileEvent findEventForPeer(PeerNodeWrapper peer, String filename, boolean sender) {
		Object[] objects = toArray();
		FileEvent event;
		for (int loop = 0; loop < objects.length; loop++) {
			event = (FileEvent) objects[loop];
			if (event.isActive() && event.isSender() == sender && event.isListed()) {
				// Senders match on the send path; receivers match on the local path the window
				// resolves for this peer.
				if (sender) {
					if (Toolbox.filenameEquals(filename, event.getSendPath()))
						return event;
				} else {
					if (Toolbox.filenameEquals(filename, window.resolveLocalPath(event, peer)))
						return event;
				}
			}
		}
		return null;
	}

}
