/*
 * Turns a skinned text pane into a chat input line. The createFromSkin and createFromFrame
 * factories build a copy of the given pane and put it in the original's place in the parent;
 * createUnwrapped uses the pane as given. All three then call initialize, which installs the key,
 * mouse and Enter handling and the line-splitting document. keyPressed drives input history
 * (Up/Down), Tab/PageDown completion from known words and command names, Ctrl shortcuts that
 * insert control characters, and the colour index dialog. Enter notifies action listeners, and
 * text that contains newlines goes to the line listeners instead of being inserted.
 */
package qnext.external.services.irc.qnext.gui.qnext.components;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.color.ColorIndexDialog;
import com.zalrelix.common.dialog.choosers.color.ColorIndexListener;
import com.zalrelix.skin.ComponentTextEdit;
import com.zalrelix.skin.FrameTextEdit;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinBorder;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinTextEditContextMenu;
import com.zalrelix.skin.UndoListener;
import com.zalrelix.spellchecker.SpellChecker;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import qnext.external.services.irc.qnext.gui.qnext.components.input.SpellCheckMouseHandler;
import qnext.external.services.irc.qnext.gui.qnext.components.input.StyledInputDocument;
import qnext.services.api.SkinAPI;

public class ChatInputPane implements ChatInputListener, ColorIndexListener {

    private static final boolean defaultEnabled = false;
    /**
     * Position in history; history.size() means "past the newest entry", where Down shows an empty
     * line.
     */
    private int historyIndex;
    private List history;
    /**
     * Counts consecutive Tab/PageDown presses and is reset to 0 by any other key; completeWord
     * uses it modulo the candidate count to cycle through matches.
     */
    private int completionIndex;
    /**
     * Prefix captured on the first completion press only, so later presses keep matching the
     * original prefix even though the text has changed.
     */
    private String currentWord;
    private ArrayList knownWords;
    private List actionListeners;
    private List changeListeners;
    private boolean formattingEnabled;
    private StyledInputDocument document;
    private SpellCheckMouseHandler spellCheckHandler;
    private ContextMenuListener contextMenuListener;
    private SkinAPI skinApi;
    private ColorIndexDialog colorDialog;
    /**
     * Set when the dialog is shown and cleared by its hide listener; keyPressed uses it to decide
     * whether keystrokes should close the dialog.
     */
    private boolean colorDialogVisible;

    private final InstanceTextPane textPane;

    private ChatInputPane(InstanceTextPane textPane) {
        this.textPane = textPane;
    }

    /**
     * Builds a PaneCopy from the original's template, frame component and insets, then swaps it
     * into the original's slot before initialize runs on the copy.
     */
    public static ChatInputPane createFromSkin(Skin skin, InstanceTextPane textPane) {
        ChatInputPane controller = new ChatInputPane(new PaneCopy(skin, textPane));
        controller.replaceInParent(textPane);
        controller.initialize(skin);
        return controller;
    }

    public static ChatInputPane createFromFrame(SkinFrame frame, InstanceTextPane textPane) {
        ChatInputPane controller = new ChatInputPane(new PaneCopy(frame, textPane));
        controller.replaceInParent(textPane);
        controller.initialize(frame.getSkin());
        return controller;
    }

    /**
     * Skips the copy and the parent swap and initializes the given pane in place.
     */
    public static ChatInputPane createUnwrapped(Skin skin, InstanceTextPane textPane) {
        ChatInputPane controller = new ChatInputPane(textPane);
        controller.initialize(skin);
        return controller;
    }

    private void initialize(Skin skin) {
        // When the pane sits in a JScrollPane's viewport, both scrollbars are turned off and the
        // margin is zeroed, so the input stays a single fixed area.
        if (textPane.getParent() instanceof JViewport) {
            if (textPane.getParent().getParent() instanceof JScrollPane) {
                JScrollPane pane = (JScrollPane) textPane.getParent().getParent();
                pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                textPane.setMargin(new Insets(0, 0, 0, 0));
            }
        }

        installContextMenu(skin);
        textPane.addKeyListener(this);
        // Without this, Tab would move focus and never reach keyPressed, which breaks completion.
        textPane.setFocusTraversalKeysEnabled(false);

        this.history = new ArrayList();
        this.historyIndex = 0;
        this.knownWords = new ArrayList();
        this.completionIndex = 0;
        this.currentWord = "";
        this.formattingEnabled = defaultEnabled;
        this.changeListeners = new ArrayList();
        this.actionListeners = new ArrayList();
        this.spellCheckHandler = new SpellCheckMouseHandler(this, skin);

        // The document is installed after the listener lists exist, because
        // InputDocument.notifyLines reads changeListeners.
        document = new InputDocument(textPane);
        textPane.setDocument(document);
        registerEnterKey();

        if (textPane.getBorder() instanceof SkinBorder) {
            SkinBorder border = (SkinBorder) textPane.getBorder();
            border.addMargin(new Insets(-1, 0, 0, 0));
        }
    }

    private void registerEnterKey() {
        AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                fireAction();
            }
        };

        // Binding Enter in the pane's own maps makes it fire the action listeners instead of
        // inserting a newline; the key string must match in both maps.
        textPane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER Presed");
        textPane.getActionMap().put("ENTER Presed", action);
    }

    /**
     * Copies the original's bounds, then removes the original and adds this pane at the same child
     * index, so the parent's layout order stays the same.
     */
    private void replaceInParent(InstanceQuery query) {
        textPane.getFrameComponent().setSkinBounded(true);
        textPane.getComponentBounds().copy(query.getComponentBounds());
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

    private void installContextMenu(Skin skin) {
        textPane.setUndoListener(new UndoListener(textPane));
        SkinTextEditContextMenu menu = skin.getEditContextMenu();
        contextMenuListener = new ContextMenuListener(menu);
        textPane.addMouseListener(contextMenuListener);
    }

    public JTextComponent getTextComponent() {
        return textPane;
    }

    public UndoListener getUndoListener() {
        return textPane.getUndoListener();
    }

    /**
     * Opens the context menu directly, without the enabled check that the mouse listener applies.
     */
    public void handleMouseEvent(MouseEvent event) {
        contextMenuListener.showPopup(event);
    }

    /**
     * A null checker is ignored, and the mouse handler and the document always receive the same
     * instance.
     */
    public void setSpellChecker(SpellChecker spellChecker) {
        if (spellChecker != null) {
            spellCheckHandler.setSpellChecker(spellChecker);
            document.setSpellChecker(spellChecker);
        }
    }

    /**
     * Does nothing when the state does not change. When enabled, the spell-check mouse handler is
     * added and the context menu listener is disabled; when disabled, the reverse happens.
     */
    public void setFormattingEnabled(boolean formatting) {
        if (formattingEnabled == formatting) {
            return;
        }
        formattingEnabled = formatting;

        if (formattingEnabled) {
            textPane.addMouseListener(spellCheckHandler);
        } else {
            textPane.removeMouseListener(spellCheckHandler);
        }
        contextMenuListener.setEnabled(!formattingEnabled);

        if (formattingEnabled) {
            document.startSpellCheck();
        } else {
            document.stopSpellCheck();
        }
        document.setSpellCheckEnabled(formattingEnabled);

        // Setting the current text again makes the document process the existing content under the
        // new spell-check setting.
        textPane.setText(textPane.getText());
    }

    public void dispose() {
        history.clear();
        knownWords.clear();
        changeListeners.clear();
        document.stopSpellCheck();

        textPane.removeMouseListener(contextMenuListener);
        textPane.removeMouseListener(spellCheckHandler);
        textPane.removeKeyListener(this);
        if (colorDialog != null) {
            colorDialog.dispose();
        }
    }

    public void setSkinApi(SkinAPI skinApi) {
        this.skinApi = skinApi;
    }

    /**
     * Rebuilds the whole text and puts the caret after the inserted part; e.g. "ab", caret 1, text
     * "12" gives "a12b" with the caret at 3.
     */
    private void insertText(String text) {
        String textInput = textPane.getText();
        int caretPosition = textPane.getCaretPosition();
        String before = textInput.substring(0, caretPosition);
        String after = textInput.substring(caretPosition);
        textPane.setText(before + text + after);
        textPane.setCaretPosition(caretPosition + text.length());
    }

    // Inserts the control character at the caret, or around the current selection.
    private void wrapSelection(char c) {
        int selStart = textPane.getSelectionStart();
        int selEnd = textPane.getSelectionEnd();
        String selText = null;
        int newCaretPos;

        String textInput = textPane.getText();

        // The selection is cut out first and the caret moves to its start, so before and after
        // below come from the text without the selection.
        if (selStart != selEnd) {
            selText = textInput.substring(selStart, selEnd);
            textInput = textInput.substring(0, selStart) + textInput.substring(selEnd);
            textPane.setCaretPosition(selStart);
        }

        int caretPosition = textPane.getCaretPosition();
        String before = textInput.substring(0, caretPosition);
        String after = textInput.substring(caretPosition);
        String text = null;

        if (selText == null) {
            text = before + c + after;
            newCaretPos = caretPosition + 1;
        } else {
            // E.g. "hello" with "el" selected and c=2 gives "h"+c+"el"+c+"lo" with the caret at
            // 1+2+2=5, after the closing character. For c=3 the caret stays just after the opening
            // one, at 2, where the colour index is inserted.
            text = before + c + selText + c + after;
            if (c == 3) {
                newCaretPos = caretPosition + 1;
            } else {
                newCaretPos = caretPosition + 2 + selText.length();
            }
        }

        textPane.setText(text);
        textPane.setCaretPosition(newCaretPos);
    }

    private void captureCurrentWord() {
        currentWord = "";
        String textInput = textPane.getText();
        // A word is captured only when the caret is at the end of the text or just before a space;
        // it collects characters back to the previous space. E.g. "say hel|" gives "hel".
        // Otherwise currentWord stays empty and completeWord does nothing.
        if (textPane.getCaretPosition() == textInput.length() || textInput.charAt(textPane.getCaretPosition()) == ' ') {
            int i = textPane.getCaretPosition() - 1;
            while (i >= 0 && textInput.charAt(i) != ' ') {
                currentWord = textInput.charAt(i) + currentWord;
                i--;
            }
        }
    }

    /**
     * Known words are matched case-insensitively against the whole prefix, including any leading
     * '/'. Command names are matched against the prefix without the '/', and the '/' is then added
     * back; e.g. "/jo" with command "join" adds "/join".
     */
    private void completeWord() {
        if (currentWord.length() == 0) {
            return;
        }

        String word = currentWord;
        int length = word.length();
        List candidates = new ArrayList();

        Iterator itr = knownWords.iterator();
        while (itr.hasNext()) {
            String curWord = (String) itr.next();
            if (curWord.regionMatches(true, 0, word, 0, length)) {
                candidates.add(curWord);
            }
        }

        String prefix = "";
        if ((length > 0) && ('/' == word.charAt(0))) {
            word = word.substring(1);
            length--;
            prefix = "/";
        }

        String[] cmds = qnext.external.services.irc.qnext.commands.CommandRegistry.getCommandNames();
        for (int i = 0; i < cmds.length; i++) {
            if (cmds[i].regionMatches(true, 0, word, 0, length)) {
                candidates.add(prefix + cmds[i]);
            }
        }

        if (candidates.size() > 0) {
            // Known words come before commands in the list. The index wraps, so pressing the key
            // again after the last match starts over at the first.
            String completedWord = (String) candidates.get(completionIndex % candidates.size());
            int caretPosition = textPane.getCaretPosition();
            String textInput = textPane.getText();
            String before = textInput.substring(0, caretPosition);
            String after = textInput.substring(caretPosition);

            String newBefore;

            // Replaces everything from the last space before the caret up to the caret; text after
            // the caret is kept, and the caret ends just after the completed word.
            int lastSpace = before.lastIndexOf(' ');
            if (lastSpace == -1) {
                newBefore = "";
            } else {
                newBefore = before.substring(0, lastSpace + 1);
            }

            textInput = newBefore + completedWord;
            textPane.setText(textInput + after);
            textPane.setCaretPosition(textInput.length());
        }
    }

    /**
     * Empty lines are ignored. A repeated line moves to the end rather than appearing twice, and
     * browsing restarts past the newest entry.
     */
    public void addToHistory(String line) {
        if (line.length() > 0) {
            if (!history.contains(line)) {
                history.add(line);
            } else {
                history.remove(line);
                history.add(line);
            }

            historyIndex = history.size();
        }
    }

    /**
     * Replaces the whole list. addWord, by contrast, appends and skips nulls and duplicates.
     */
    public void setKnownWords(String[] words) {
        knownWords = new ArrayList(words.length);
        for (int i = 0; i < words.length; i++) {
            knownWords.add(words[i]);
        }
    }

    public void addWords(String[] words) {
        for (int i = 0; i < words.length; i++) {
            addWord(words[i]);
        }
    }

    public void addWord(String word) {
        if (null == word) {
            return;
        }
        if (!knownWords.contains(word)) {
            knownWords.add(word);
        }
    }

    public void removeWord(String word) {
        knownWords.remove(word);
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void keyPressed(KeyEvent evt) {
        // Only the first press of a run captures the word; every press completes, advances the
        // index and is consumed, so no tab character is inserted.
        if ((evt.getKeyCode() == KeyEvent.VK_TAB) || (evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN)) {
            if (completionIndex == 0) {
                captureCurrentWord();
            }
            completeWord();
            completionIndex++;
            evt.consume();
        } else {
            completionIndex = 0;
        }

        if (evt.getKeyCode() == KeyEvent.VK_UP) {
            if (history.size() > 0) {
                // E.g. history [a,b] with index 2: Up shows "b" (1), then "a" (0); further presses
                // stay at 0.
                historyIndex--;
                if (historyIndex == -1) {
                    historyIndex = 0;
                }
                textPane.setText((String) history.get(historyIndex));
                textPane.setCaretPosition(textPane.getText().length());
            }

            evt.consume();
        } else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
            if (history.size() > 0) {
                historyIndex++;
                // Clamped at size; reaching size clears the input, as after sending a line.
                if (historyIndex > history.size()) {
                    historyIndex = history.size();
                }
                if (historyIndex < history.size()) {
                    textPane.setText((String) history.get(historyIndex));
                } else {
                    textPane.setText("");
                }
                textPane.setCaretPosition(textPane.getText().length());
            }

            evt.consume();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            if (colorDialog != null && colorDialogVisible) {
                colorDialog.hide();
            }
            evt.consume();
        } else if (evt.getKeyCode() == KeyEvent.VK_K && evt.isControlDown()) {
            wrapSelection((char) 3);

            if (colorDialog != null) {
                colorDialog.dispose();
            }

            // Any earlier dialog is disposed first, so only one exists at a time.
            colorDialog = new ColorIndexDialog(skinApi, textPane,
                    qnext.external.services.irc.qnext.gui.format.IrcColors.COLORS, 8, this);
            try {
                Rectangle dot = textPane.modelToView(textPane.getCaretPosition());
                Point textLoc = textPane.getLocationOnScreen();
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

                // If the input is in the lower half of the screen, the dialog is placed above it;
                // otherwise it goes below the pane. Its x follows the caret.
                if (textLoc.y > screenSize.height / 2) {
                    colorDialog.setLocation(textLoc.x + dot.x, textLoc.y - 5, 16);
                } else {
                    colorDialog.setLocation(textLoc.x + dot.x, textLoc.y + 5 + textPane.getHeight(), 8);
                }
            } catch (BadLocationException e) {
            }

            colorDialog.show(0, new IHideListener() {
                public void hidden(AbstractShowable showable) {
                    colorDialogVisible = false;
                }
            });
            // Focus returns to the pane so the user can keep typing while the dialog is open.
            colorDialogVisible = true;
            textPane.requestFocus();

            evt.consume();
        } else if (evt.getKeyCode() == KeyEvent.VK_B && evt.isControlDown()) {
            wrapSelection((char) 2);
            evt.consume();
        } else if (evt.getKeyCode() == KeyEvent.VK_U && evt.isControlDown()) {
            wrapSelection((char) 31);
            evt.consume();
        } else if (evt.getKeyCode() == KeyEvent.VK_R && evt.isControlDown()) {
            wrapSelection((char) 22);
            evt.consume();
        } else if (evt.getKeyCode() == KeyEvent.VK_O && evt.isControlDown()) {
            wrapSelection((char) 15);
            evt.consume();
        } else if (evt.getKeyCode() == KeyEvent.VK_W && evt.isControlDown()) {
            wrapSelection((char) 30);
            evt.consume();
        } else {
            // While the dialog is open, digits and commas keep it open, and any other key closes
            // it.
            if (colorDialogVisible) {
                char c = evt.getKeyChar();
                if (!Character.isDigit(c) && c != ',') {
                    colorDialog.hide();
                }
            }
        }
    }

    /**
     * Inserts the chosen index as decimal text at the caret, which wrapSelection left just after
     * character 3.
     */
    public void colorSelected(Color color, int colorIndex) {
        insertText(Integer.toString(colorIndex));
    }

    /**
     * Change listeners are kept without duplicates; action listeners skip nulls but may be added
     * twice.
     */
    public void addChangeListener(LineListener ll) {
        if (!changeListeners.contains(ll)) {
            changeListeners.add(ll);
        }
    }

    public void removeChangeListener(LineListener ll) {
        changeListeners.remove(ll);
    }

    public void addActionListener(ActionListener al) {
        if (al != null) {
            actionListeners.add(al);
        }
    }

    public void removeActionListener(ActionListener al) {
        if (al != null) {
            actionListeners.remove(al);
        }
    }

    /**
     * Listeners are copied to an array first, so they can unregister during dispatch. They are
     * called in reverse order of registration, with this controller as the source, an empty
     * command and the modifiers of the current input event.
     */
    protected void fireAction() {
        Object[] listeners = new Object[actionListeners.size()];
        actionListeners.toArray(listeners);
        int modifiers = 0;
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
        if (currentEvent instanceof InputEvent) {
            modifiers = ((InputEvent) currentEvent).getModifiers();
        } else if (currentEvent instanceof ActionEvent) {
            modifiers = ((ActionEvent) currentEvent).getModifiers();
        }
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "", EventQueue.getMostRecentEventTime(), modifiers);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((ActionListener) listeners[i]).actionPerformed(e);
        }
    }

    /**
     * The popup trigger is checked on both press and release because platforms differ in which one
     * reports it; setFormattingEnabled turns this listener off.
     */
    private class ContextMenuListener extends MouseAdapter {
        private final SkinTextEditContextMenu menu;
        private boolean enabled = true;

        private ContextMenuListener(SkinTextEditContextMenu menu) {
            this.menu = menu;
        }

        private void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (enabled && e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (enabled && e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        private void showPopup(MouseEvent e) {
            menu.trigger(textPane, e.getPoint());
        }
    }

    private class InputDocument extends StyledInputDocument {
        public InputDocument(InstanceTextPane textPane) {
            super(textPane);
        }

        /**
         * Text without a newline is inserted normally. Any text with a newline, such as a paste,
         * is not inserted at all; it is split and given to the line listeners. E.g. "a\nb\n"
         * yields ["a","b"], since split drops trailing empty strings.
         */
        public synchronized void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {
            if (str.indexOf('\n') == -1) {
                super.insertString(offset, str, attributes);
            } else {
                notifyLines(str.split("\n"));
            }
        }

        private void notifyLines(String[] lines) {
            ListIterator itr = changeListeners.listIterator();
            while (itr.hasNext()) {
                LineListener ll = (LineListener) itr.next();
                ll.notifyLines(lines);
            }
        }
    }

    /**
     * A fresh skinned pane built from the original's component template, frame component and
     * insets, used in place of the original.
     */
    private static class PaneCopy extends InstanceTextPane {
        private PaneCopy(Skin skin, InstanceTextPane pane) {
            super(skin, (ComponentTextEdit) pane.getComponentTemplate(), (FrameTextEdit) pane.getFrameComponent(),
                    pane.getInsets());
        }

        private PaneCopy(SkinFrame skin, InstanceTextPane pane) {
            super(skin, (ComponentTextEdit) pane.getComponentTemplate(), (FrameTextEdit) pane.getFrameComponent(),
                    pane.getInsets());
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return super.getScrollableTracksViewportWidth();
        }
    }
}
