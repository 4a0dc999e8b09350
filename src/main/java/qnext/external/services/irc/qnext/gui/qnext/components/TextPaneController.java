/*
 * Drives a skinned text pane as a chat output area. A factory may first build a copy of the given
 * pane and swap it into the original's place in the parent. Every factory then calls initDocument,
 * which installs an empty styled document and a MessageRenderer on the pane. The send methods
 * parse text with the renderer and append it; clearing, auto-scroll, render listeners and line
 * limits are passed to the renderer. styleManager is null until initDocument runs.
 */
package qnext.external.services.irc.qnext.gui.qnext.components;

import com.zalrelix.skin.ComponentTextEdit;
import com.zalrelix.skin.FrameTextEdit;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;

import qnext.external.services.irc.qnext.gui.format.FormattedMessage;
import qnext.external.services.irc.qnext.gui.format.MessageRenderer;
import qnext.external.services.irc.qnext.gui.format.listener.RenderListener;
import qnext.external.services.develop.log.ErrorLog;

public class TextPaneController implements TextOutput {
    private static final boolean defaultWrap = true;
    private MessageRenderer styleManager;
    private final InstanceTextPane textPane;

    private TextPaneController(InstanceTextPane textPane) {
        this.textPane = textPane;
    }

    /**
     * replaceInParent runs before initDocument, so the document and the renderer are attached to
     * the copy that is actually shown.
     */
    public static TextPaneController createFromFrame(SkinFrame frame, InstanceTextPane textPane) {
        TextPaneController controller = new TextPaneController(new PaneCopy(frame, textPane));
        controller.replaceInParent(textPane);
        controller.initDocument();
        return controller;
    }

    public static TextPaneController createFromSkin(Skin skin, InstanceTextPane textPane) {
        TextPaneController controller = new TextPaneController(new PaneCopy(skin, textPane));
        controller.replaceInParent(textPane);
        controller.initDocument();
        return controller;
    }

    public static TextPaneController createPlain(InstanceTextPane textPane) {
        TextPaneController controller = new TextPaneController(textPane);
        controller.initDocument();
        return controller;
    }

    private void initDocument() {
        textPane.setDocument(new DefaultStyledDocument());
        styleManager = new MessageRenderer(textPane);
    }

    /**
     * Like the input pane's swap, but also copies the original's foreground and background colours
     * to the replacement.
     */
    private void replaceInParent(InstanceQuery query) {
        textPane.getFrameComponent().setSkinBounded(true);
        textPane.getComponentBounds().copy(query.getComponentBounds());
        textPane.setForeground(query.getBaseComponent().getForeground());
        textPane.setBackground(query.getBaseComponent().getBackground());
        JComponent parent = (JComponent) query.getBaseComponent().getParent();

        int index = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            if (parent.getComponent(i).equals(query.getBaseComponent())) {
                index = i;
                break;
            }
        }

        parent.remove(index);
        parent.add(textPane, index);
    }

    public JTextComponent getTextComponent() {
        return textPane;
    }

    /**
     * Returns true only when parsing and appending both complete. Any exception is logged at ERROR
     * level and false is returned.
     */
    public boolean sendText(String text, boolean bold) {
        boolean wasColored = false;

        try {
            FormattedMessage msg = styleManager.parse(text);
            styleManager.append(msg, bold, true);
            wasColored = true;
        } catch (Exception e) {
            ErrorLog.log(e, ErrorLog.Level.ERROR);
        }

        return wasColored;
    }

    /**
     * Same as sendText, but passes timestampColor through to the renderer's append.
     */
    public boolean sendTextWithOption(String text, int timestampColor, boolean bold) {
        boolean wasColored = false;

        try {
            FormattedMessage msg = styleManager.parse(text);
            styleManager.append(msg, timestampColor, bold, true);
            wasColored = true;
        } catch (Exception e) {
            ErrorLog.log(e, ErrorLog.Level.ERROR);
        }

        return wasColored;
    }

    /**
     * Defaults to bold.
     */
    public boolean sendText(String text) {
        return sendText(text, true);
    }

    /**
     * Defaults to bold, with the given timestamp colour.
     */
    public boolean sendTextAt(String text, int timestampColor) {
        return sendTextWithOption(text, timestampColor, true);
    }

    public void clear() {
        styleManager.clear();
    }

    public void setAutoScroll(boolean autoScroll) {
        styleManager.setAutoScroll(autoScroll);
    }

    public void addListener(RenderListener listener) {
        styleManager.addListener(listener);
    }

    public void setLineLimit(int lineLimit) {
        styleManager.setLineLimit(lineLimit);
    }

    /**
     * Builds a new skinned pane from the original's template, frame component and insets; the
     * factories use it in place of the original.
     */
    private static class PaneCopy extends InstanceTextPane {
        private PaneCopy(SkinFrame skin, InstanceTextPane pane) {
            super(skin, (ComponentTextEdit) pane.getComponentTemplate(), (FrameTextEdit) pane.getFrameComponent(),
                    pane.getInsets());
        }

        private PaneCopy(Skin skin, InstanceTextPane pane) {
            super(skin, (ComponentTextEdit) pane.getComponentTemplate(), (FrameTextEdit) pane.getFrameComponent(),
                    pane.getInsets());
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return super.getScrollableTracksViewportWidth();
        }
    }
}
