/*
 * Builds skinned message, question and input dialogs through a SkinAPI, lays them out by hand and
 * turns the clicked button into a result code. A CommonDialog is configured through its setters or
 * one of the static create methods. prepareShowable then creates the window through the component
 * factory, measures the icon, message, optional input component and buttons, derives the window
 * size from those measurements and places each piece at an absolute position. A button click
 * stores that button's array index through hide(int), and getResult maps the stored value through
 * dialogType to YES, NO, OK, CANCEL, RETRY or SKIP. The static show helpers build a preset dialog,
 * call show with a layer id and read getResult afterwards. dialogType must be assigned after
 * setButtons, because setButtons resets it.
 */
package com.zalrelix.common.dialog.common;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.GuiUtils;
import com.zalrelix.common.dialog.util.StringUtils;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * Holds all settings as plain fields until prepareShowable reads them. The result stays a raw
 * button index until getResult maps it.
 */
public class CommonDialog extends AbstractShowable {
    private SkinAPI skinApi;
    private Component parentComponent;
    private Object message;
    private String title;
    private ImageIcon icon;
    /**
     * Each entry may be a Component used as is, an Icon shown on a skin button, or any other
     * object whose toString becomes the button text. Null entries are skipped but keep their
     * index, so later indexes do not shift.
     */
    private Object[] buttons;
    /**
     * Array index of the button made default; -1 means none. Any other value that matches no
     * non-null entry makes prepareShowable throw. The field starts at 0, so a dialog built without
     * buttons must set -1.
     */
    private int defaultButtonIndex;
    /**
     * Optional input UI; its component goes under the message, and showInputDialog reads its value
     * when OK is chosen.
     */
    private IInputUI inputUI;
    /**
     * Asked on each button click, but only while an input UI is also set.
     */
    private IInputVerifier inputVerifier;
    /**
     * Raw value given to hide(int): a button's array index, or NONE; getResult maps it before
     * returning it.
     */
    private int result;
    /**
     * Window built by the latest prepareShowable call; both show overrides clear this field once
     * they hand the window over for disposal.
     */
    private SkinDialog dialog;
    /**
     * When true, an input component narrower than the message is widened to the message width.
     */
    private boolean inputUIAutoStretched = true;
    /**
     * Starts at 2, which equals JUSTIFICATION_CENTER; passed to the FrameLabel of a text message
     * only.
     */
    private int justification = 2;

    /**
     * Chooses how mapButtonResult turns a raw index into a result code. The static create methods
     * assign it after setButtons, which resets it to TYPE_DEFAULT.
     */
    private int dialogType = TYPE_DEFAULT;
    private static final int TYPE_DEFAULT = 0x0;
    private static final int TYPE_OK_CANCEL = 0x1;
    private static final int TYPE_YES_NO = 0x2;
    private static final int TYPE_YES_NO_CANCEL = 0x3;
    private static final int TYPE_OK = 0x4;
    private static final int TYPE_RETRY_SKIP_CANCEL = 0x5;

    /**
     * Result codes are negative, so they cannot clash with a button index, which TYPE_DEFAULT
     * dialogs return unmapped. NONE marks a close without a button.
     */
    public static final int YES = -2;
    public static final int NO = -3;
    public static final int OK = -4;
    public static final int CANCEL = -5;
    public static final int RETRY = -6;
    public static final int SKIP = -7;
    public static final int NONE = -1;

    public static final int JUSTIFICATION_LEFT = 0;

    public static final int JUSTIFICATION_RIGHT = 1;

    public static final int JUSTIFICATION_CENTER = 2;

    /**
     * Default factory that builds every piece from skinApi's template utilities. setFactory can
     * replace it, and prepareShowable and truncateToWidth use whichever factory is current when
     * they run.
     */
    private IComponentFactory factory = new IComponentFactory() {
        public SkinDialog createDialog(String title,
                                       Dimension size,
                                       Component parentComponent) {
            // A null title becomes empty before it reaches the skin utility.
            if (title == null) {
                title = "";
            }
            Window parentWindow = GuiUtils.getWindowForComponent(parentComponent);
            // The parent's window selects the overload: a JDialog owner uses the JDialog form, and
            // any other window is cast to JFrame.
            return (parentWindow instanceof JDialog) ? skinApi.getUtility().createTemplateSkinFrame(
                                                                                                    "Default.Title",
                                                                                                    title,
                                                                                                    false,
                                                                                                    size,
                                                                                                    (JDialog)parentWindow) : skinApi
                                .getUtility().createTemplateSkinFrame("Default.Title", title,
                                                                      false, size, (JFrame)parentWindow);
        }

        public InstanceButton createButton() {
            return skinApi.getUtility().createTemplateButton();
        }

        public InstanceImage createImage() {
            return skinApi.getUtility().createTemplateImage();
        }

        public InstanceLabel createLabel() {
            // Labels use the standard service font key. truncateToWidth measures with a label from
            // this same method, so its limit uses the message label's font.
            return skinApi.getUtility().createTemplateLabel("Service.Font.Standard");
        }
    };

    /**
     * Supplies the skinned pieces that prepareShowable assembles: one createDialog call per build,
     * plus one call per icon, image message, text message or non-component button.
     */
    public interface IComponentFactory {
        InstanceButton createButton();

        InstanceImage createImage();

        InstanceLabel createLabel();

        SkinDialog createDialog(String title,
                                Dimension size,
                                Component parentComponent);
    }

    public CommonDialog(SkinAPI skinApi) {
        // The default factory and all spacing properties go through skinApi, so a null value is
        // refused at once.
        if (null == skinApi)
            throw new NullPointerException("skinApi");
        this.skinApi = skinApi;
    }

    /**
     * Builds the whole window in four steps: measure each piece, derive the content and window
     * size, resize and re-center the window, then place each piece in the content container. Each
     * call creates a fresh dialog, resets result to NONE and returns the window.
     */
    @Override
    protected SkinDialog prepareShowable() {
        Component messageComponent = null; // ImageIcon or Component
        Component inputComponent = null;
        InstanceImage iconImage = null;
        Vector buttonList = null;
        Component defaultButtonComponent = null;

        // Spacing comes from skin properties and is 0 when a property is missing. maxX, minY, maxY
        // and gapWidth hold the left, top, right and bottom content offsets. gapX separates the
        // icon from the message, gapY separates rows, and buttonGap separates buttons.
        int gapX = CommonResourceLoader.getIntProperty(skinApi, "gap.x", 0);
        int gapY = CommonResourceLoader.getIntProperty(skinApi, "gap.y", 0);
        int maxX = CommonResourceLoader.getIntProperty(skinApi, "dlg.offset.left", 0);
        int minY = CommonResourceLoader.getIntProperty(skinApi, "dlg.offset.top", 0);
        int maxY = CommonResourceLoader.getIntProperty(skinApi, "dlg.offset.right", 0);
        int gapWidth = CommonResourceLoader.getIntProperty(skinApi, "dlg.offset.bottom", 0);
        int buttonGap = CommonResourceLoader.getIntProperty(skinApi, "btn.gap.x", 0);

        // Each piece's size starts at 0x0, so an absent icon, message or button row adds nothing
        // to the size sums below.
        Dimension iconSize = new Dimension();
        // dummy size to find out the size of the dialog decorations
        Dimension requestedSize = new Dimension(200, 200);
        Dimension messageSize = new Dimension();
        Dimension buttonsSize = new Dimension();

        // create Dialog
        dialog = factory.createDialog(title, requestedSize, parentComponent);

        // create icon image
        if (icon != null) {
            // The icon image takes its preferred size here; that width and height feed the content
            // size and the message's horizontal start.
            iconImage = factory.createImage();
            iconImage.setIcon(icon);
            iconImage.setSize(iconImage.getPreferredSize());
            iconSize.setSize(iconImage.getSize());
        }

        // create message
        if (message != null) {
            // A Component message is used as given, an ImageIcon is wrapped in a skin image, and
            // anything else becomes skin label text via toString.
            if (message instanceof Component) {
                messageComponent = (Component)message;
                messageComponent.setSize(messageComponent.getPreferredSize());
            }
            else if (message instanceof ImageIcon) {
                InstanceImage image = factory.createImage();
                image.setIcon((ImageIcon)message);
                messageComponent = image;
                messageComponent.setSize(messageComponent.getPreferredSize());
            }
            else {
                // A text label is measured by adding it to the dialog with skin bounds on, so that
                // resizeComponents applies the width set below. It is removed again before layout.
                InstanceLabel label = factory.createLabel();
                ((FrameLabel)(Object)label.getFrameComponent()).setJustification(this.justification);
                label.setText(message.toString());
                // measure and resize the label
                label.getFrameComponent().setSkinBounded(true);
                dialog.add(label);
                // set max width for label
                StringTokenizer tokenizer = new StringTokenizer(label.getText(),
                                                                "\n", false);

                // Finds the width of the widest line. StringTokenizer splits on newlines and skips
                // empty lines, so "ab\n\nabcd" measures the width of "abcd".
                int maxStringWidth = 0;
                while (tokenizer.hasMoreTokens()) {
                    String subString = tokenizer.nextToken();
                    FontMetrics fontMetrics = label.getFontMetrics(label.getFont());
                    int stringWidth = fontMetrics.stringWidth(subString);
                    if (stringWidth > maxStringWidth) {
                        maxStringWidth = stringWidth;
                    }
                }

                // Widths are given as strings through the component bounds; resizeComponents
                // applies them, so getWidth and getSize then report the measured width.
                label.getComponentBounds().setWidth(String.valueOf(maxStringWidth));
                dialog.getSkinContentPane().resizeComponents();

                // The widest line is capped at getMaxMessageWidth. For example, a 1200-pixel line
                // with a 900-pixel cap is set to 900.
                int maxWidth = getMaxMessageWidth();
                if (label.getWidth() > maxWidth) {
                    label.getComponentBounds().setWidth(String.valueOf(maxWidth));
                    dialog.getSkinContentPane().resizeComponents();
                }

                // The label leaves the dialog and skin bounds are reset before the label is placed
                // in the content container further down.
                dialog.remove(label);
                label.getFrameComponent().setSkinBounded(false);

                messageComponent = label;
            }
            // messageSize starts as the message component's size and grows below to cover the
            // input component.
            messageSize.setSize(messageComponent.getSize());
        }

        // create input UI
        if (inputUI != null) {
            // Width rule: a narrower input is stretched to the message width only when
            // inputUIAutoStretched is true, otherwise it stays narrower; an input of equal or
            // greater width sets the block width. With a 300-wide message, a 150-wide input
            // becomes 300, while a 400-wide input makes messageSize.width 400.
            inputComponent = inputUI.getComponent();
            inputComponent.setSize(inputComponent.getPreferredSize());
            if (inputComponent.getWidth() < messageSize.width) {
                if (inputUIAutoStretched) {
                    // change width
                    inputComponent.setSize(messageSize.width,
                                           inputComponent.getHeight());
                }
            }
            else {
                messageSize.width = inputComponent.getWidth();
            }
            // height
            messageSize.height += gapY + inputComponent.getHeight();
        }

        // Builds one component per non-null entry, sums their widths and keeps the tallest height
        // for the row. tmp collects string labels for mnemonic choice, indexed by position in
        // buttonList rather than by array index.
        if (buttons != null) {
            buttonList = new Vector(buttons.length);
            String[] tmp = new String[buttons.length];
            // create buttons
            for (int i = 0; i < buttons.length; ++i) {
                if (buttons[i] != null) {
                    Component button;
                    // Component entries get no click listener from this code.
                    if (buttons[i] instanceof Component) {
                        button = (Component)buttons[i];
                    }
                    else {
                        // Other entries become skin buttons whose listener carries the array index
                        // i, so a click reports the caller's index even when null entries were
                        // skipped.
                        InstanceButton skinButton = factory.createButton();
                        if (buttons[i] instanceof Icon) {
                            skinButton.setText(null);
                            skinButton.setIcon((Icon)buttons[i]);
                        }
                        else {
                            String s = buttons[i].toString();
                            skinButton.setText(s);
                            tmp[buttonList.size()] = s;
                        }
                        skinButton.setFocusable(true);
                        skinButton.addActionListener(new ButtonClickListener(i));
                        button = skinButton;
                    }
                    // Only the entry at defaultButtonIndex becomes defaultButtonComponent; if none
                    // matches, the check after layout throws.
                    if (i == defaultButtonIndex) {
                        defaultButtonComponent = button;
                        // need to make sure that InstanceButton has the correct size
                        if (buttons.length > 1 && defaultButtonComponent instanceof InstanceButton) {
                            // With more than one button, the skin button is marked default while
                            // it is briefly inside the dialog with skin bounds on.
                            // resizeComponents therefore sizes it in its default state before its
                            // preferred size is read below.
                            final InstanceButton defaultButton = (InstanceButton)defaultButtonComponent;
                            defaultButton.getFrameComponent().setSkinBounded(true);
                            dialog.add(defaultButton);
                            defaultButton.setDefault(true);
                            dialog.getSkinContentPane().resizeComponents();
                            dialog.remove(defaultButton);
                            defaultButton.getFrameComponent().setSkinBounded(false);
                            // The focus listener is attached only when there is an input
                            // component, more than one button, and a skin default button.
                            if (inputComponent != null) {
                                // need to redraw the default button if focus
                                // changes
                                inputComponent.addFocusListener(new FocusListener() {
                                    public void focusGained(FocusEvent e) {
                                        defaultButton.repaint();
                                    }

                                    public void focusLost(FocusEvent e) {
                                    }
                                });
                            }
                        }
                    }
                    // Each button takes its preferred size. Gaps are added after the loop, so
                    // three 80-pixel buttons with buttonGap 10 give 3*80 + 2*10 = 260.
                    button.setSize(button.getPreferredSize());
                    buttonsSize.width += button.getWidth();
                    buttonsSize.height = Math.max(buttonsSize.height,
                                                  button.getHeight());
                    buttonList.add(button);
                }
            }

            // Mnemonics are chosen from the string labels in tmp and applied by position in
            // buttonList; a '\0' entry leaves that button without a mnemonic.
            char[] mnemonics = StringUtils.getMnemonics(tmp);
            for (int i = 0, maxMnemonics = buttonList.size(); i < maxMnemonics; ++i) {
                char mnemonic = mnemonics[i];
                if (mnemonic != '\0') {
                    ((InstanceButton)buttonList.get(i)).setMnemonic((int)mnemonic);
                }
            }

            // calculate total buttons width
            buttonsSize.width += (buttonList.size() - 1) * buttonGap;
        }

        // calculate dialog content size
        Dimension contentSize = new Dimension();
        // The icon and message sit side by side, and the button row must also fit. With offsets 10
        // and 10, a 32-pixel icon, gapX 8, a 200-pixel message and 150 pixels of buttons: 20 +
        // max(240, 150) = 260.
        contentSize.width = maxX + maxY
                + Math.max(iconSize.width + gapX + messageSize.width,
                           buttonsSize.width);
        // The button row sits below the taller of icon and message block, with one gapY between
        // them. With offsets 10 and 10, gapY 6, 24-pixel buttons, a 32-pixel icon and a 50-pixel
        // block: 10 + 10 + 6 + 24 + 50 = 100.
        contentSize.height = minY
                + gapWidth
                + gapY
                + buttonsSize.height
                + Math.max(iconSize.height, messageSize.height);

        // adjust the size of the dialog
        final Point dialogLocation = this.dialog.getLocation();
        // Deltas are what the window adds beyond the 200x200 request. An actual size of 210x230
        // gives 10 and 30; these are added to the content size here and subtracted from the final
        // size below.
        Dimension oldSize = dialog.getSize();
        int deltaWidth = oldSize.width - 200;
        int deltaHeight = oldSize.height - 200;
        // find dialog size
        Dimension dialogSize = new Dimension(contentSize);
        // Window size is the content size plus the deltas: content 260x100 with deltas 10 and 30
        // gives 270x130.
        dialogSize.width += deltaWidth;
        dialogSize.height += deltaHeight;

        // The dialog may not take the exact size: a minimum size set on it enlarges it, as the
        // window does, and the content area is derived from the size it takes. That size is not
        // read back with getSize(), which can still give an earlier size of the window while the
        // window system reports that one late.
        this.dialog.setSize(dialogSize);

        // find content size
        final Dimension resultingSize = new Dimension(dialogSize);
        // Each dimension is raised to the minimum size when one is set. A 300x150 minimum turns
        // 270x130 into 300x150, which leaves a 290x120 content area for layout.
        if (this.dialog.isMinimumSizeSet()) {
            resultingSize.width = Math.max(resultingSize.width, this.dialog.getMinimumSize().width);
            resultingSize.height = Math.max(resultingSize.height, this.dialog.getMinimumSize().height);
        }
        final Dimension resultingContentSize = new Dimension(resultingSize);

        resultingContentSize.width -= deltaWidth;
        resultingContentSize.height -= deltaHeight;

        // Keeps the window's center where the center of the first window size was. centerOffset(x,
        // 210, 300) gives x - 45, because (210 - 300) / 2 is -45.
        this.dialog.setLocation(centerOffset(dialogLocation.x,
                                             oldSize.width,
                                             resultingSize.width),
                                centerOffset(dialogLocation.y,
                                             oldSize.height,
                                             resultingSize.height));
        // the size is given again: such a late report may have set the earlier one meanwhile
        this.dialog.setSize(resultingSize);

        // Every piece is added to this container at an absolute position computed from
        // resultingContentSize.
        Container contentContainer = this.dialog.getSkinContentPane().getContentContainer();

        int minMessageComponentX = 0;
        // The icon sits at the left and top offsets. minMessageComponentX marks its right edge, or
        // stays 0 when there is no icon; gapX is not added here.
        if (iconImage != null) {
            iconImage.setLocation(maxX, minY);
            minMessageComponentX = iconImage.getX() + iconImage.getWidth();
            contentContainer.add(iconImage);
        }
        // the message block is centered in the space right of the icon

        int startX = centerOffset(minMessageComponentX,
                                  resultingContentSize.width
                                          - minMessageComponentX,
                                  messageSize.width);
        // Worked values: an icon edge at 42, content width 290 and message width 200 give startX =
        // 42 + (248 - 200) / 2 = 66. startY centers the block against the icon: minY 10, a
        // 64-pixel icon and a 40-pixel block give 10 + 12 = 22.
        int startY = centerOffset(minY,
                                  Math.max(messageSize.height,
                                           iconSize.height),
                                  messageSize.height);

        if (messageComponent != null) {
            // The message is centered within the block, which matters when a wider input component
            // widened it. startY then moves past the message and gapY to where the input goes.
            messageComponent.setLocation(centerOffset(startX,
                                                      messageSize.width,
                                                      messageComponent.getWidth()),
                                         startY);
            startY += messageComponent.getHeight() + gapY;
            contentContainer.add(messageComponent);
        }

        if (buttonList != null) {
            // The button row is centered across the full content width, ignoring the icon, and its
            // top sits gapWidth plus the row height above the bottom. Each button is centered
            // vertically in the row, and curX advances by its width plus buttonGap.
            int curX = 0;
            curX = centerOffset(curX, resultingContentSize.width, buttonsSize.width);
            int curY = resultingContentSize.height - gapWidth - buttonsSize.height;
            for (int i = 0; i < buttonList.size(); ++i) {
                Component button = (Component)buttonList.get(i);
                button.setLocation(curX, centerOffset(curY,
                                                      buttonsSize.height,
                                                      button.getHeight()));
                curX += button.getWidth() + buttonGap;
                contentContainer.add(button);
            }
        }

        // default button
        if (defaultButtonComponent != null) {
            // The input component takes focus further down, so a JButton default is registered on
            // the root pane to stay reachable through the default-button handling. Otherwise the
            // default button itself takes focus.
            if (inputComponent != null && defaultButtonComponent instanceof JButton) {
                JButton button = (JButton)defaultButtonComponent;
                // set default by force in this case
                this.dialog.getSkinContentPane().getRootPane().setDefaultButton(button);
            }
            else {
                defaultButtonComponent.requestFocus();
            }
        }
        else if (defaultButtonIndex != -1) {
            // Reached when defaultButtonIndex is not -1 but matched no non-null entry: out of
            // range, pointing at a null entry, or no buttons at all. The window has already been
            // created and filled by then.
            throw new IllegalArgumentException("DefaultButtonID not found in buttonIDs.");
        }

        // The input goes under the message, centered in the block. It requests focus last, after
        // the default button's request above.
        if (inputComponent != null) {
            inputComponent.setLocation(centerOffset(startX,
                                                    messageSize.width,
                                                    inputComponent.getWidth()),
                                       startY);
            contentContainer.add(inputComponent);
            inputComponent.requestFocus();
        }

        // Clears any result left from an earlier showing, so a window closed without a button
        // reads NONE before mapping.
        setResult(NONE);

        return this.dialog;
    }

    /**
     * Hands the window to the base class, then detaches it from this object and disposes it later
     * via Toolbox.invokeLater. The stored result stays available through getResult.
     */
    @Override
    public void show(int layerId) {
        super.show(layerId);
        // A local copy is needed because the field is nulled before the deferred dispose runs.
        final SkinDialog skinDialog = dialog;
        this.dialog = null;
        // release resources later on the event thread
        Toolbox.invokeLater(new Runnable() {
            public void run() {
                ((JDialog)skinDialog).dispose();
            }
        });
    }

    /**
     * Wraps the caller's listener so the window is disposed and the field cleared before the
     * caller hears of the hide. A null listener is allowed.
     */
    @Override
    public void show(int layerId, final IHideListener listener) {
        super.show(layerId, new IHideListener() {
            public void hidden(AbstractShowable showable) {
                dialog.dispose();
                dialog = null;
                if (listener != null) {
                    listener.hidden(showable);
                }
            }
        });
    }

    /**
     * Uses layer id 1 and returns the mapped result read right after show(int) returns.
     */
    public int show() {
        show(1);
        return getResult();
    }

    /**
     * Stores the raw index or code first, so getResult can map it afterwards.
     */
    public void hide(int result) {
        setResult(result);
        super.hide();
    }

    @Override
    public void hide() {
        // A close without a button records NONE. Mapped, that is NONE for TYPE_DEFAULT, OK for
        // TYPE_OK, NO for TYPE_YES_NO and CANCEL for the other presets.
        hide(NONE);
    }

    /**
     * Click handler for one created skin button; holds that button's index in the caller's array.
     */
    private class ButtonClickListener implements ActionListener {
        private final int buttonIndex;

        public ButtonClickListener(int buttonIndex) {
            this.buttonIndex = buttonIndex;
        }

        public void actionPerformed(ActionEvent e) {
            // The verifier sees the mapped result, for example OK rather than 0, together with the
            // input UI. A false answer keeps the dialog open.
            if (inputUI != null && inputVerifier != null) {
                // verify if possible, don't hide on failure
                if (!inputVerifier.verify(mapButtonResult(buttonIndex),
                                          inputUI)) {
                    return;
                }
            }

            // Stores the raw index; mapping happens in getResult.
            hide(buttonIndex);
        }
    }

    // Getters/Setters
    // /////////////////////////////////////////////////////////////////////
    public final IComponentFactory getFactory() {
        return factory;
    }

    /**
     * Takes effect on the next prepareShowable or truncateToWidth call.
     */
    public final void setFactory(IComponentFactory factory) {
        this.factory = factory;
    }

    public final SkinAPI getSkinAPI() {
        return skinApi;
    }

    @Override
    public final Component getParent() {
        return parentComponent;
    }

    public final void setParent(Component parentComponent) {
        this.parentComponent = parentComponent;
    }

    public final Object getMessage() {
        return message;
    }

    public final void setMessage(Object message) {
        this.message = message;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final ImageIcon getIcon() {
        return icon;
    }

    public final void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public final int getJustification() {
        return justification;
    }

    public final void setJustification(int justification) {
        this.justification = justification;
    }

    public final Object[] getButtons() {
        return buttons;
    }

    public final void setButtons(Object[] buttons) {
        // Resetting dialogType means getResult returns raw indexes until a preset type is assigned
        // again.
        this.buttons = buttons;
        this.dialogType = TYPE_DEFAULT;
    }

    public final int getDefaultButtonIndex() {
        return defaultButtonIndex;
    }

    /**
     * Use -1 for no default; any other unmatched value makes prepareShowable throw.
     */
    public final void setDefaultButtonIndex(int defaultButtonIndex) {
        this.defaultButtonIndex = defaultButtonIndex;
    }

    public final IInputUI getInputUI() {
        return inputUI;
    }

    public final void setInputUI(IInputUI inputUI) {
        this.inputUI = inputUI;
    }

    public final IInputVerifier getInputVerifier() {
        return inputVerifier;
    }

    public final void setInputVerifier(IInputVerifier inputVerifier) {
        this.inputVerifier = inputVerifier;
    }

    /**
     * Maps the stored raw value through the dialogType current at call time.
     */
    public final int getResult() {
        return mapButtonResult(this.result);
    }

    protected final void setResult(int result) {
        this.result = result;
    }

    public final boolean isInputUIAutoStretched() {
        return inputUIAutoStretched;
    }

    public final void setInputUIAutoStretched(boolean stretched) {
        this.inputUIAutoStretched = stretched;
    }

    // Utility methods //////////////////////////////////////////////////////////
    private static int centerOffset(int curPosition,
                                    int outerSize,
                                    int innerSize) {
        // Position that centers innerSize within outerSize, starting at curPosition:
        // centerOffset(10, 100, 40) = 40. A larger inner size gives a position before curPosition,
        // and odd differences round toward zero.
        return curPosition + (outerSize - innerSize) / 2;
    }

    // Custom dialog
    public static CommonDialog createCustomDialogFromResource(SkinAPI api ,
                                                              Component parent,
                                                              Object message,
                                                              String title,
                                                              String iconID,
                                                              String[] buttonIDs,
                                                              int defaultButtonIndex,
                                                              IInputUI inputUI,
                                                              IInputVerifier inputVerifier) {
        // Uses centered text justification.
        return createCustomDialogFromResource(api ,
                                              parent,
                                              message,
                                              JUSTIFICATION_CENTER,
                                              title,
                                              iconID,
                                              buttonIDs,
                                              defaultButtonIndex,
                                              inputUI,
                                              inputVerifier);
    }

    public static CommonDialog createCustomDialogFromResource(SkinAPI api ,
                                                              Component parent,
                                                              Object message,
                                                              int justification,
                                                              String title,
                                                              String iconID,
                                                              String[] buttonIDs,
                                                              int defaultButtonIndex,
                                                              IInputUI inputUI,
                                                              IInputVerifier inputVerifier) {
        // load buttons
        String[] localizedButtons = null;
        // Each button ID is looked up as a localized string in order; a null ID array gives a
        // dialog without buttons. The icon is loaded by its ID.
        if (buttonIDs != null) {
            localizedButtons = new String[buttonIDs.length];
            for (int i = 0; i < buttonIDs.length; i++) {
                localizedButtons[i] = CommonResourceLoader.getString(api, buttonIDs[i]);
            }
        }
        return createCustomDialog(api ,
                                  parent,
                                  message,
                                  justification,
                                  title,
                                  CommonResourceLoader.getImageIcon(iconID),
                                  localizedButtons,
                                  defaultButtonIndex,
                                  inputUI,
                                  inputVerifier);
    }

    public static CommonDialog createCustomDialog(SkinAPI api ,
                                                  Component parent,
                                                  Object message,
                                                  String title,
                                                  ImageIcon icon,
                                                  Object[] buttons,
                                                  int defaultButtonIndex,
                                                  IInputUI inputUI,
                                                  IInputVerifier inputVerifier) {
        return createCustomDialog(api ,
                                  parent,
                                  message,
                                  JUSTIFICATION_CENTER,
                                  title,
                                  icon,
                                  buttons,
                                  defaultButtonIndex,
                                  inputUI,
                                  inputVerifier);
    }

    public static CommonDialog createCustomDialog(SkinAPI api ,
                                                  Component parent,
                                                  Object message,
                                                  int justification,
                                                  String title,
                                                  ImageIcon icon,
                                                  Object[] buttons,
                                                  int defaultButtonIndex,
                                                  IInputUI inputUI,
                                                  IInputVerifier inputVerifier) {

        // interpret null title
        String tempTitle = title;
        // A null title falls back to the parent window's title when that window is a JDialog or
        // JFrame. Otherwise it stays null, and the default factory shows an empty title.
        if (tempTitle == null) {
            Window window = GuiUtils.getWindowForComponent(parent);
            if (window instanceof JDialog) {
                tempTitle = ((JDialog)window).getTitle();
            }
            else if (window instanceof JFrame) {
                tempTitle = ((JFrame)window).getTitle();
            }
        }

        // create dialog
        CommonDialog dialog = new CommonDialog(api );
        // setButtons runs here, before any preset code assigns dialogType, because it resets that
        // field.
        dialog.setParent(parent);
        dialog.setMessage(message);
        dialog.setJustification(justification);
        dialog.setTitle(tempTitle);
        dialog.setIcon(icon);
        dialog.setButtons(buttons);
        dialog.setDefaultButtonIndex(defaultButtonIndex);
        dialog.setInputUI(inputUI);
        dialog.setInputVerifier(inputVerifier);

        return dialog;
    }

    // Message dialog
    public static void showMessageDialog(SkinAPI api ,
                                         Component parent,
                                         String title,
                                         Object message) {
        // Passes layer id 1; no result is returned.
        showMessageDialog(api , parent, title, message, 1);
    }

    public static CommonDialog createMessageDialog(SkinAPI api ,
                                                   Component parent,
                                                   String title,
                                                   Object message) {
        // One OK button at index 0 as the default, the information icon, and TYPE_OK, so every
        // close maps to OK.
        CommonDialog dlg = createCustomDialogFromResource(api ,
                                                          parent,
                                                          message,
                                                          title,
                                                          "Common.Information",
                                                          new String[]{
                                                                  "IDS_DLG_COMMON_OK",
                                                          },
                                                          0,
                                                          null,
                                                          null);
        dlg.dialogType = TYPE_OK;
        return dlg;
    }

    public static void showMessageDialog(SkinAPI api ,
                                         Component parent,
                                         String title,
                                         Object message,
                                         int layerId) {
        CommonDialog dialog = createMessageDialog(api , parent, title, message);
        dialog.show(layerId);
    }

    // OK Cancel
    public static boolean showOkCancelDialog(SkinAPI api ,
                                             Component parent,
                                             String title,
                                             Object message) {
        return showOkCancelDialog(api , parent, title, message, 1);
    }

    public static CommonDialog createOkCancelDialog(SkinAPI api ,
                                                    Component parent,
                                                    String title,
                                                    Object message) {
        // OK at 0 and Cancel at 1, with Cancel as the default. TYPE_OK_CANCEL maps 0 to OK and
        // every other value, NONE included, to CANCEL.
        CommonDialog dlg = createCustomDialogFromResource(api ,
                                                          parent,
                                                          message,
                                                          title,
                                                          "Common.Information",
                                                          new String[]{
                                                                  "IDS_DLG_COMMON_OK",
                                                                  "IDS_DLG_COMMON_CANCEL",
                                                          },
                                                          1,
                                                          null,
                                                          null);
        dlg.dialogType = TYPE_OK_CANCEL;
        return dlg;
    }

    public static boolean showOkCancelDialog(SkinAPI api ,
                                             Component parent,
                                             String title,
                                             Object message,
                                             int layerId) {
        CommonDialog dialog = createOkCancelDialog(api , parent, title, message);
        dialog.show(layerId);
        // True only for OK; a close through hide() maps to CANCEL and gives false.
        return dialog.getResult() == OK;
    }

    // Error
    public static void showErrorDialog(SkinAPI api ,
                                       Component parent,
                                       String title,
                                       Object message) {
        showErrorDialog(api , parent, title, message, 1);
    }

    public static CommonDialog createErrorDialog(SkinAPI api ,
                                                 Component parent,
                                                 String title,
                                                 Object message) {
        // Same as the message dialog except for the error icon.
        CommonDialog dlg = createCustomDialogFromResource(api ,
                                                          parent,
                                                          message,
                                                          title,
                                                          "Common.Error",
                                                          new String[]{
                                                                  "IDS_DLG_COMMON_OK",
                                                          },
                                                          0,
                                                          null,
                                                          null);
        dlg.dialogType = TYPE_OK;
        return dlg;
    }

    public static void showErrorDialog(SkinAPI api ,
                                       Component parent,
                                       String title,
                                       Object message,
                                       int layerId) {
        CommonDialog dialog = createErrorDialog(api , parent, title, message);
        dialog.show(layerId);
    }

    // Warning dialog
    public static void showWarningDialog(SkinAPI api ,
                                         Component parent,
                                         String title,
                                         Object message) {
        showWarningDialog(api , parent, title, message, 1);
    }

    public static CommonDialog createWarningDialog(SkinAPI api ,
                                                   Component parent,
                                                   String title,
                                                   Object message) {
        // Same as the message dialog except for the warning icon.
        CommonDialog dlg = createCustomDialogFromResource(api ,
                                                          parent,
                                                          message,
                                                          title,
                                                          "Common.Warning",
                                                          new String[]{
                                                                  "IDS_DLG_COMMON_OK",
                                                          },
                                                          0,
                                                          null,
                                                          null);
        dlg.dialogType = TYPE_OK;
        return dlg;
    }

    public static void showWarningDialog(SkinAPI api ,
                                         Component parent,
                                         String title,
                                         Object message,
                                         int layerId) {
        CommonDialog dialog = createWarningDialog(api , parent, title, message);
        dialog.show(layerId);
    }

    // Confirmation
    public static boolean showConfirmationDialog(SkinAPI api ,
                                                 Component parent,
                                                 String title,
                                                 Object message) {
        return showConfirmationDialog(api , parent, title, message, 1);
    }

    public static CommonDialog createConfirmationDialog(SkinAPI api ,
                                                        Component parent,
                                                        String title,
                                                        Object message) {
        // Yes at 0 and No at 1, with No as the default. TYPE_YES_NO maps anything other than 0,
        // NONE included, to NO.
        CommonDialog dlg = createCustomDialogFromResource(api ,
                                                          parent,
                                                          message,
                                                          title,
                                                          "Common.Question",
                                                          new String[]{
                                                                  "IDS_DLG_COMMON_YES",
                                                                  "IDS_DLG_COMMON_NO",
                                                          },
                                                          1,
                                                          null,
                                                          null);
        dlg.dialogType = TYPE_YES_NO;
        return dlg;
    }

    public static boolean showConfirmationDialog(SkinAPI api ,
                                                 Component parent,
                                                 String title,
                                                 Object message,
                                                 int layerId) {
        CommonDialog dialog = createConfirmationDialog(api , parent, title, message);
        dialog.show(layerId);
        // True only when Yes was clicked.
        return dialog.getResult() == YES;
    }

    // Yes No Cancel
    public static int showYesNoCancelDialog(SkinAPI api ,
                                            Component parent,
                                            String title,
                                            Object message) {
        return showYesNoCancelDialog(api , parent, title, message, 1);
    }

    public static CommonDialog createYesNoCancelDialog(SkinAPI api ,
                                                       Component parent,
                                                       String title,
                                                       Object message) {
        // Yes, No and Cancel, with Cancel as the default; index 2 and NONE both map to CANCEL.
        CommonDialog dlg = createCustomDialogFromResource(api ,
                                                          parent,
                                                          message,
                                                          title,
                                                          "Common.Question",
                                                          new String[]{
                                                                  "IDS_DLG_COMMON_YES",
                                                                  "IDS_DLG_COMMON_NO",
                                                                  "IDS_DLG_COMMON_CANCEL",
                                                          },
                                                          2,
                                                          null,
                                                          null);
        dlg.dialogType = TYPE_YES_NO_CANCEL;
        return dlg;
    }

    public static int showYesNoCancelDialog(SkinAPI api ,
                                            Component parent,
                                            String title,
                                            Object message,
                                            int layerId) {
        CommonDialog dialog = createYesNoCancelDialog(api , parent, title, message);
        dialog.show(layerId);
        // Returns YES, NO or CANCEL.
        return dialog.getResult();
    }

    // Retry Skip Cancel
    public static int showRetrySkipCancelDialog(SkinAPI api ,
                                                Component parent,
                                                String title,
                                                Object message) {
        return showRetrySkipCancelDialog(api , parent, title, message, 1);
    }

    public static CommonDialog createRetrySkipCancelDialog(SkinAPI api ,
                                                           Component parent,
                                                           String title,
                                                           Object message) {
        // Retry, Skip and Cancel with the error icon and Retry as the default. Index 2 and NONE
        // map to CANCEL.
        CommonDialog dlg = createCustomDialogFromResource(api ,
                                                          parent,
                                                          message,
                                                          title,
                                                          "Common.Error",
                                                          new String[]{
                                                                  "IDS_DLG_COMMON_RETRY",
                                                                  "IDS_DLG_COMMON_SKIP",
                                                                  "IDS_DLG_COMMON_CANCEL",
                                                          },
                                                          0,
                                                          null,
                                                          null);
        dlg.dialogType = TYPE_RETRY_SKIP_CANCEL;
        return dlg;
    }

    public static int showRetrySkipCancelDialog(SkinAPI api ,
                                                Component parent,
                                                String title,
                                                Object message,
                                                int layerId) {
        CommonDialog dialog = createRetrySkipCancelDialog(api , parent, title, message);
        dialog.show(layerId);
        return dialog.getResult();
    }

    // Input Dialog
    public static String showInputDialog(SkinAPI api , Component parent, String title, final Object message) {
        // A null value array makes createInputDialog build a text input; no initial value and no
        // verifier are given.
        return (String)showInputDialog(api , parent, title, message, null, null, null);
    }

    public static String showInputDialog(SkinAPI api ,
                                         Component parent,
                                         String title,
                                         Object message,
                                         String initialValue) {
        return (String)showInputDialog(api ,
                                       parent,
                                       title,
                                       message,
                                       null,
                                       initialValue,
                                       null);
    }

    public static Object showInputDialog(SkinAPI api ,
                                          Component parent,
                                          String title,
                                          Object message,
                                          Object[] vetoableValues) {
        // A non-null value array makes createInputDialog build a combo input over those values.
        return showInputDialog(api , parent, title, message, vetoableValues, null, null);
    }

    public static Object showInputDialog(SkinAPI api ,
                                          Component parent,
                                          String title,
                                          Object message,
                                          Object[] vetoableValues,
                                          Object initialValue) {
        return showInputDialog(api ,
                               parent,
                               title,
                               message,
                               vetoableValues,
                               initialValue,
                               null);
    }

    public static Object showInputDialog(SkinAPI api ,
                                          Component parent,
                                          String title,
                                          Object message,
                                          Object[] preValues,
                                          Object initialValue,
                                          IInputVerifier verifier) {
        return showInputDialog(api ,
                               parent,
                               title,
                               message,
                               preValues,
                               initialValue,
                               verifier,
                               1);
    }

    public static CommonDialog createInputDialog(final SkinAPI api ,
                                                 Component parent,
                                                 String title,
                                                 Object message,
                                                 final Object[] vetoableValues,
                                                 final Object initialValue,
                                                 IInputVerifier inputVerifier) {
        // create input UI
        final IInputUI[] inputUIs = new IInputUI[]{
            null
        };
        // The input UI is built inside Toolbox.invokeAndWait. The one-element array carries it out
        // of the anonymous Runnable, whose captured locals must be final. A null value array gives
        // a TextInputUI, otherwise a ComboInputUI over the values, and either is seeded with
        // initialValue.
        Toolbox.invokeAndWait(new Runnable() {
            public void run() {
                if (vetoableValues == null) {
                    inputUIs[0] = new TextInputUI(api );
                }
                else {
                    inputUIs[0] = new ComboInputUI(api , vetoableValues);
                }
                inputUIs[0].setInput(initialValue);
            }
        });

        // OK at 0 is the default and TYPE_OK_CANCEL is assigned, so the verifier sees OK for the
        // OK button and CANCEL for Cancel.
        CommonDialog dlg = createCustomDialogFromResource(api ,
                                                          parent,
                                                          message,
                                                          title,
                                                          "Common.Question",
                                                          new String[]{
                                                                  "IDS_DLG_COMMON_OK",
                                                                  "IDS_DLG_COMMON_CANCEL",
                                                          },
                                                          0,
                                                          inputUIs[0],
                                                          inputVerifier);
        dlg.dialogType = TYPE_OK_CANCEL;
        return dlg;
    }

    public static Object showInputDialog(SkinAPI api ,
                                          Component parent,
                                          String title,
                                          Object message,
                                          Object[] preValues,
                                          Object initialValue,
                                          IInputVerifier verifier,
                                          int layerId) {
        CommonDialog dialog = createInputDialog(api ,
                                                parent,
                                                title,
                                                message,
                                                preValues,
                                                initialValue,
                                                verifier);
        dialog.show(layerId);
        // check that OK pressed
        if (dialog.getResult() == OK) {
            // The input is read only for OK; Cancel or a close without a button returns null.
            return dialog.getInputUI().getInput();
        }
        else {
            return null;
        }
    }

    public static CommonDialog createErrorCannotRenameDialog(SkinAPI api ,
                                                             Component parent,
                                                             String message,
                                                             Object fileName) {
        // The message parameter becomes the window title. The body is filled in below from the
        // IDS_FCP_UNABLE_TO_RENAME pattern, with the quoted, width-limited name as its only
        // argument.
        CommonDialog dialog = createCustomDialogFromResource(api ,
                                                             parent,
                                                             null,
                                                             message,
                                                             "Common.Error",
                                                             new String[]{
                                                                     "IDS_DLG_COMMON_OK",
                                                             },
                                                             0,
                                                             null,
                                                             null);
        dialog.dialogType = TYPE_OK;
        // truncateToWidth runs on this instance after createCustomDialog set the icon, so the icon
        // width is taken off the limit.
        String text = '"' + dialog.truncateToWidth(fileName.toString()) + '"';
        String fmt = CommonResourceLoader.getString(api, "IDS_FCP_UNABLE_TO_RENAME");
        dialog.setMessage(MessageFormat.format(fmt, new String[]{
                                               text
        }));
        return dialog;
    }

    public static CommonDialog createErrorCannotDeleteFileDialog(SkinAPI api ,
                                                                 Component parent,
                                                                 String message,
                                                                 Object[] filesToDelete) {
        CommonDialog dialog = createCustomDialogFromResource(api ,
                                                             parent,
                                                             null,
                                                             message,
                                                             "Common.Error",
                                                             new String[]{
                                                                     "IDS_DLG_COMMON_OK",
                                                             },
                                                             0,
                                                             null,
                                                             null);
        dialog.dialogType = TYPE_OK;
        String text;
        // Exactly one file is named, quoted and width-limited. Any other count, zero included,
        // uses the IDS_FCP_SOME_FILES text.
        if (filesToDelete.length == 1) {
            text = '"' + dialog.truncateToWidth(filesToDelete[0].toString()) + '"';
        }
        else {
            text = CommonResourceLoader.getString(api, "IDS_FCP_SOME_FILES");
        }
        String fmt = CommonResourceLoader.getString(api, "IDS_FCP_UNABLE_TO_DELETE");
        dialog.setMessage(MessageFormat.format(fmt, new String[]{
                                               text
        }));
        return dialog;
    }

    public static final CommonDialog createConfirmDeleteDialog(SkinAPI api ,
                                                               Component parent,
                                                               String message,
                                                               Object[] filesToDelete) {
        CommonDialog dialog = createCustomDialogFromResource(api ,
                                                             parent,
                                                             null,
                                                             message,
                                                             "Common.Question",
                                                             new String[]{
                                                                     "IDS_DLG_COMMON_YES",
                                                                     "IDS_DLG_COMMON_NO",
                                                             },
                                                             1,
                                                             null,
                                                             null);
        dialog.dialogType = TYPE_YES_NO;
        String text;
        // Same rule as above, with IDS_FCP_SELECTED_FILES for any count other than one. Yes and No
        // are offered, with No as the default.
        if (filesToDelete.length == 1) {
            text = '"' + dialog.truncateToWidth(filesToDelete[0].toString()) + '"';
        }
        else {
            text = CommonResourceLoader.getString(api, "IDS_FCP_SELECTED_FILES");
        }
        String fmt = CommonResourceLoader.getString(api, "IDS_FCP_CONFIRM_DELETION");
        // The text is passed as the single varargs argument, the same as the one-element array
        // used above.
        dialog.setMessage(MessageFormat.format(fmt, text));
        return dialog;
    }

    public static final CommonDialog createErrorFormattedDialog(SkinAPI api ,
                                                                Component parent,
                                                                String title,
                                                                String messageId,
                                                                Object[] args) {
        // The pattern is looked up by ID and filled with args before it becomes the error message.
        String messageText = CommonResourceLoader.getString(api, messageId);
        String message = MessageFormat.format(messageText, args);
        return createErrorDialog(api , parent, title, message);
    }

    /**
     * Limits str so that it fits the message width cap together with two quote characters. With a
     * 900-pixel cap and a 4-pixel quote width, the string gets 892 pixels. The measuring label
     * comes from the current factory.
     */
    private String truncateToWidth(String str) {
        InstanceLabel label = factory.createLabel();

        FontMetrics fontMetrics = label.getFontMetrics(label.getFont());
        return StringUtils.ensureLimitedWidth(str, fontMetrics, getMaxMessageWidth() - (2 * fontMetrics.stringWidth("\"")));
    }

    /**
     * Message width cap: half the screen width, minus the left and right offsets, minus the icon
     * width and gapX when an icon is set. For a 1920-pixel screen, offsets 10 and 10, a 32-pixel
     * icon and gapX 8: 960 - 20 - 40 = 900.
     */
    private int getMaxMessageWidth() {
        int gapX = CommonResourceLoader.getIntProperty(skinApi, "gap.x", 0);
        int maxX = CommonResourceLoader.getIntProperty(skinApi, "dlg.offset.left", 0);
        int maxY = CommonResourceLoader.getIntProperty(skinApi, "dlg.offset.right", 0);
        int dialogWidth = Toolkit.getDefaultToolkit().getScreenSize().width / 2;
        dialogWidth -= maxX + maxY;
        if (getIcon() != null) {
            dialogWidth -= (getIcon().getIconWidth() + gapX);
        }
        return dialogWidth;
    }

    /**
     * Maps a raw index, or NONE, to a result code by dialogType. In each preset the leading
     * indexes get their own codes, and every other value, negatives included, falls to the last
     * code. TYPE_OK maps every value to OK, and TYPE_DEFAULT returns the value unchanged.
     */
    private int mapButtonResult(int id) {
        switch (this.dialogType) {
        case TYPE_DEFAULT:
            return id;
        case TYPE_OK:
            return OK;
        case TYPE_OK_CANCEL:
            switch (id) {
            case 0:
                return OK;
            default:
                return CANCEL;
            }
        case TYPE_YES_NO:
            switch (id) {
            case 0:
                return YES;
            default:
                return NO;
            }
        case TYPE_YES_NO_CANCEL:
            switch (id) {
            case 0:
                return YES;
            case 1:
                return NO;
            default:
                return CANCEL;
            }
        case TYPE_RETRY_SKIP_CANCEL:
            switch (id) {
            case 0:
                return RETRY;
            case 1:
                return SKIP;
            default:
                return CANCEL;
            }
        }
        // Reached only for a dialogType outside the listed constants.
        return id;
    }
}
