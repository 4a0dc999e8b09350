package qnext.peernode.message;

/**
 * The format shared by every character of a selection in the send pane; a format that some
 * character lacks is cleared.
 */
class FormatState {
    boolean bold = true;
    boolean italic = true;
    boolean underline = true;
}
