/*
 * Settings page of the remote access server: initComponents finds three check boxes and a status
 * pane by name, applyToken copies a toggled box into the model, and dispatchEvent redraws every
 * box and the status text from the model before passing the event up. SWITCHES and KEYS are read
 * by index together, so box i always writes and shows model key KEYS[i]. The constructor's first
 * dispatchEvent fills the page from the model's current values.
 */
package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;

import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.services.api.SkinAPI;

/**
 * The switches of the remote access server: on or off, started with the program, viewers accepted
 * without asking; and its status: how many accounts and connected viewers it has.
 */
public class MyPcServerPage extends BaseWindow {
    static final String WINDOW_NAME = "PLHTTPMYPCCFGServer";

    /**
     * These are component names and tokens at once; their order must match KEYS.
     */
    private static final String[] SWITCHES = { "Enable", "Launch", "AcceptNoAsk" };
    /** The model's values of the switches: 1 server enabled, 2 launched at start, 3 accept without asking. */
    private static final int[] KEYS = { 1, 2, 3 };

    private InstanceCheckBox[] boxes;
    private InstanceTextPane statusPane;

    MyPcServerPage(SkinAPI api, BaseWindow parent, PageModel model, SkinFrame owner, JPanel panel, boolean own)
            throws SkinException {
        super(api, parent, model, owner, panel, own);
        // This relies on boxes and statusPane already being set by initComponents, since
        // dispatchEvent uses both.
        dispatchEvent(PageModel.KEY_ENABLED, null);
    }

    /** The settings in a window of their own. */
    public static MyPcServerPage create(SkinAPI api, BaseWindow parent, PageModel model) throws SkinException {
        return new MyPcServerPage(api, parent, model, null, null, true);
    }

    protected String getWindowName() {
        return WINDOW_NAME;
    }

    protected void initComponents() throws SkinException {
        boxes = new InstanceCheckBox[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            boxes[i] = (InstanceCheckBox) findComponent(SWITCHES[i], InstanceCheckBox.class);
        }
        statusPane = findTextPane("Status");
    }

    protected void applyToken(InstanceQuery source, String token) throws IllegalArgumentException {
        for (int i = 0; i < SWITCHES.length; i++) {
            // Matching ignores case: a token "launch" hits index 1 and stores the box state under
            // key 2.
            if (SWITCHES[i].equalsIgnoreCase(token)) {
                model.setValue(KEYS[i], Boolean.valueOf(((AbstractButton) source).isSelected()));
                return;
            }
        }
        throw new IllegalArgumentException("Unknown token: " + token);
    }

    protected void dispatchEvent(int idEvent, Object param) {
        for (int i = 0; i < SWITCHES.length; i++) {
            // Each model value read here must be a non-null Boolean, or the unboxing throws.
            boxes[i].setSelected(((Boolean) model.getValue(KEYS[i])).booleanValue());
        }
        boolean enabled = ((Boolean) model.getValue(PageModel.KEY_ENABLED)).booleanValue();
        // The description's arguments are the enabled or disabled text, the account total and the
        // new clients count; for example 3 enabled plus 2 disabled accounts show as 5.
        statusPane.setText(MessageFormat.format(MyPCResource.getString(MyPCResource.STATUS_DESCRIPTION),
                MyPCResource.getString(enabled ? MyPCResource.STATUS_ENABLE : MyPCResource.STATUS_DISABLE),
                String.valueOf(((Integer) model.getValue(PageModel.KEY_ENABLED_ACCOUNTS)).intValue()
                        + ((Integer) model.getValue(PageModel.KEY_DISABLED_ACCOUNTS)).intValue()),
                String.valueOf(model.getValue(PageModel.KEY_NEW_CLIENTS))));
        super.dispatchEvent(idEvent, param);
    }
}
