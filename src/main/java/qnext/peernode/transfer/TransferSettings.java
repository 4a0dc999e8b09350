/*
 * Holds the transfer options and writes them as the XML that SettingsParser reads. The maximum
 * transfer count is static and shared by all instances, while the visitors and sound flags belong
 * to each object.
 */
package qnext.peernode.transfer;

/**
 * Wraps File Transfer settings.
 */
public final class TransferSettings {
	protected static final int transferTag = 3;
	protected static final int visitorsIndex = 0, soundIndex = 1, filesIndex = 2, transferIndex = 3;

	/**
	 * Order matches the index constants: 0 visitors, 1 sound, 2 files, 3 transfer.
	 */
	protected static String[] tagNames = { "visitors", "sound", "files", "transfer" };

	private static int maxTransfers = 6;

	public static int getMaxTransfers() {
		return maxTransfers;
	}

	public static void setMaxTransfers(int newValue) {
		// Clamps into 1..99, so 0 becomes 1 and 150 becomes 99.
		maxTransfers = Math.min(Math.max(newValue, 1), 99);
	}

	private boolean visitors = true;
	private boolean sound = true;

	public boolean isVisitors() {
		return visitors;
	}

	public void setVisitors(boolean newValue) {
		this.visitors = newValue;
	}

	public boolean isSound() {
		return sound;
	}

	public void setSound(boolean newSound) {
		this.sound = newSound;
	}

	public String toXml() {
		// Writes sound, visitors, then files inside a transfer element. The defaults give
		// <transfer><sound>true</sound><visitors>true</visitors><files>6</files></transfer>.
		return new StringBuffer().append("<").append(tagNames[transferTag]).append(">").append("<").append(tagNames[soundIndex])
				.append(">").append(sound).append("</").append(tagNames[soundIndex]).append(">").append("<")
				.append(tagNames[visitorsIndex]).append(">").append(visitors).append("</").append(tagNames[visitorsIndex])
				.append(">").append("<").append(tagNames[filesIndex]).append(">").append(getMaxTransfers()).append("</")
				.append(tagNames[filesIndex]).append(">").append("</").append(tagNames[transferTag]).append(">").toString();
	}
}
