package qnext.external.services.common.gui.skin;

public abstract class SkinStateBase
    extends SkinPanelBase
{
    protected MenuSkin state;

    protected abstract MenuSkin createState();

    protected static final String XML_EXTENSION = "xml";

    {
        // Runs after the superclass constructors but before subclass field initializers, so
        // createState() must not rely on subclass fields.
        state = createState();
    }

    @Override
    public SkinBase createDelegate()
    {
        return state;
    }

    public String getTitle()
    {
        return ((MenuSkin)createDelegate()).getSkinProvider().getTitle();
    }

    public String getTitleKey()
    {
        // The prefix is joined to "xml" as is; no dot is inserted here.
        return ((MenuSkin)createDelegate()).getPrefix()  + XML_EXTENSION;
    }

    public String getDescription()
    {
        return ((MenuSkin)createDelegate()).getBaseKey();
    }

    /** The size type (MenuSkin.TYPE_SMALL, TYPE_MEDIUM or TYPE_LARGE) of this panel's skin keys. */
    public int getPanelType()
    {
        return state.getSkinType();
    }

    /** Applies the skin's kept states to the panel's window and lays its components out again. */
    public void refreshSkin()
    {
        if (null == getSkinFrame())
            return;
        getSkinApi().getSkin().refreshPanel(getSkinFrame());
        getSkinContentPane2().resizeComponents();
    }
}
