/*
 * Defines what a conference window must offer the video code. This covers adding, removing and
 * updating the comments of participants from CallResponse messages, showing each participant's
 * status, and layout, full-screen, video visibility and lifecycle calls. VideoManager keeps a
 * modal and a modeless implementation and picks one by conference mode.
 */
package qnext.peernode.video;

public interface ConferenceView
{
	/**
	 * STATUS_NONE and STATUS_CLEAR share 0, and STATUS_ADDED and STATUS_UPDATED share 9, so an
	 * implementation cannot tell those paired names apart by value.
	 */
	public final static int STATUS_NONE = 0;
	public final static int STATUS_CLEAR = 0;
	public final static int STATUS_CONNECTING = 1;
	public final static int STATUS_IN_CALL = 2;
	public final static int STATUS_CLOSING = 3;
	public final static int STATUS_CLOSED = 4;
	public final static int STATUS_ACCEPTED = 5;
	public final static int STATUS_DECLINED = 6;
	public final static int STATUS_ENDED = 7;
	public final static int STATUS_IDENTIFIED = 8;
	public final static int STATUS_ADDED = 9;
	public final static int STATUS_UPDATED = 9;

	public final static int STATUS_UNKNOWN = -1;

	public void clear();
	public void addParticipant(CallResponse response);
	public void removeParticipant(CallResponse response);

	public void updateComment(CallResponse response);

	public void applyLayout(PlayerControl player);
	public void setFullScreen(boolean enable);
	public void setSendingEnabled(boolean enable);
	public void reset();
	public void refresh();
	public void repaint();
	public void close();
	public boolean isActive();
	public boolean hasFocus();
	public void setVideoVisible(boolean visible);
	public void setStatus(int uid, int status);
	public void updateParticipant(int controllerUid,
        CallResponse response);
	public void removeParticipantById(int uid);
	public void addParticipantWithStatus(int controllerUid,
        CallResponse response);
	public void showMessage(String msg);
}
