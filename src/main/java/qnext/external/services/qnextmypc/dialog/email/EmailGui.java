/*
 * Runs one page of a configuration dialog: a target email field, a web link pane and a help pane,
 * built by EmailPanel and backed by an EmailGuiHelper. The constructor builds the panel and stores
 * the PageModel. install then binds the helper and components and fills both panes with styled
 * HTML. Link clicks in either pane go to the PageModel to load the URL, and getNextResult asks it
 * to move the edited account. The confirmed flag is set when the alert message is requested and
 * cleared by onBack.
 */
package qnext.external.services.qnextmypc.dialog.email;

import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTextPane;

import java.awt.Font;
import java.io.StringReader;
import java.net.URL;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import qnext.external.services.common.gui.configuration.AlertException;
import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.common.gui.configuration.NextResultException;
import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.common.gui.skinsupport.SkinDefaults;
import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.dialog.PageModel;
import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.external.services.qnextmypc.messages.PermissionException;
import qnext.external.services.qnextmypc.messages.SharedApplication;
import qnext.services.api.SkinAPI;

public class EmailGui extends ConfigurationPanel {

    /**
     * Taken from the inherited updater in install; getAlertMessage, getNextResult and onBack
     * dereference it, so install must run before them.
     */
    private EmailGuiHelper configModel;

    private InstanceTextField emailField;

    private InstanceTextPane webSitePane;

    private InstanceTextPane helpPane;

    /**
     * Set true by getAlertMessage and set false by onBack when a shared window exists.
     */
    private boolean confirmed;

    /**
     * Given in the constructor after createPanel; read when a link is clicked and in
     * getNextResult.
     */
    private PageModel linkHandler;

    public EmailGui(SkinAPI skinApi, PageModel linkHandler) {
        super(skinApi);
        createPanel();
        setLinkHandler(linkHandler);
    }

    /**
     * Creates the panel model and its view during the constructor.
     */
    protected void createPanel() {
        try {
            panelModel = new EmailPanel();
            view = panelModel.createView();
            view.setSkinApi(skinApi);
        } catch (Exception e) {
            // Failure is logged and rethrown with its cause, so the object is not built.
            Debug.log("KMyPCEmailGui not initialized", Debug.ErrorLevel.WARN, true);
            throw new IllegalStateException("KMyPCEmailGui not initialized", e);
        }
    }

    public void install() throws Exception {
        super.install();
        // The cast requires the updater held by the superclass to be an EmailGuiHelper.
        configModel = (EmailGuiHelper) updater;
        emailField = ((EmailPanel) panelModel).getToEmailField();
        Font font = SkinDefaults.getLabelFont(skinApi.getSkin());
        
        webSitePane = ((EmailPanel)panelModel).getWebSitePane();
        String url = MyPCResource.getString(MyPCResource.EMAIL_WEB_URL);
        customizePane(webSitePane, url, font);
        
        helpPane = ((EmailPanel)panelModel).getHelpPane();
        String helpText = MyPCResource.getString(MyPCResource.EMAIL_WEB_HELP);
        customizePane(helpPane, helpText, font);
        
    }
    
    private void customizePane(InstanceTextPane pane, String text, Font font) {
        // Set before the editor kit is fetched, so the HTMLEditorKit cast and the HTML read both
        // use the html kit.
        pane.setContentType("text/html");
        ComponentLayouts.removeEditMenuListeners(skinApi.getSkin(), pane);
        
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                // Only clicks (ACTIVATED) are forwarded; hover enter and exit events are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    URL url = e.getURL();
                    linkHandler.load(url);
                }
            }
        });
        
        HTMLEditorKit kit = (HTMLEditorKit)pane.getEditorKit();
        Document doc = pane.getDocument();
        
        pane.setBorder(null);
        
        // wrap the text in HTML using the pane's foreground color and the given font
        String color = Integer.toHexString(pane.getForeground().getRGB()).substring(2);
        // Text is inserted as-is, so any markup in it renders; e.g. a size 12 Dialog font gives
        // style "font-size: 12; font-family: Dialog;".
        String styledText = "<html><body text='#" + color + "'>" +
        "<font style=\"font-size: " + font.getSize() + ";" +
        " font-family: " + font.getFamily() + ";\">" +
        (text) + "</font></body></html>";
        StringReader reader = new StringReader(styledText);
        
        try {
            // Inserts at the document's current end; a failure is only logged, so install carries
            // on.
            kit.read(reader, doc, doc.getLength());
        } catch (Exception excp) {
            Debug.logExceptionWithMessageAt(excp, "customizeTextPane::Failed to set text!", Debug.ErrorLevel.WARN);
        }
    }
    
    private void setLinkHandler(PageModel lh) {
        linkHandler = lh;
    }

    public void apply() throws Exception {
        // no configuration changes
    }

    /**
     * Always true, so this page never reports missing input.
     */
    public boolean isComplete() {
        return true;
    }

    /**
     * Besides returning the superclass message, this ticks the confirm box, sets confirmed, and
     * has the helper copy the editor's display name into the email field.
     */
    public String getAlertMessage() throws AlertException {
        ((EmailPanel) panelModel).getConfirmCheckBox().setSelected(true);
        confirmed = true;
        configModel.setModified(false);

        return super.getAlertMessage();
    }

    public int getNextResult() throws NextResultException {
        Account selected = configModel.getSelectedList();
        Account all = configModel.getAllList();
        
        int flags;
        
        // flags is 1 when there is no account to edit and 3 otherwise, and it is passed unchanged
        // to moveNode.
        if (null == selected)
            flags = 1;
        else
            flags = 3;
        
        try {
            // A PermissionException is rethrown as NextResultException carrying resource string 21
            // and the original cause.
            linkHandler.moveNode(selected, all, flags);
        } catch (PermissionException pe) {
            throw new NextResultException(
                    MyPCResource.getString(21), pe);
        }

        if (true == confirmed); //do nothing

        return 50;
    }

    public void setEmailText(String text) {
        emailField.setText(text);
    }

    public void onBack() {
        // Each shared item is cast to SharedApplication, so the list must hold only that type; the
        // scan stops at the first shared window.
        List shList = configModel.getAllList().getSharedItems();
        boolean hasw = false;
        for (int i=0; i<shList.size(); ++i)
            if (true == ((SharedApplication)shList.get(i)).isSharedWindow()) {
                hasw = true;
                break;
            }
        if (true == hasw) {
            // When a shared window was found, this reopens the link named after the owning window,
            // passing false, and clears confirmed; otherwise nothing happens.
            String activeOn = parentPanel.getOwner().getWindow().getName();
            parentPanel.openLink(activeOn, false);
            confirmed = false;
        }
    }
    
}
