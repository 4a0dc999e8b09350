/*
 * Base for skin panels that looks up their state icon, three buttons and three images once
 * onInitialized runs, then keeps panel state as properties of the state icon's frame component.
 * setState stores the new value under STATE_PROPERTY and only then fires the icon's action
 * listeners, so listeners can read the value already stored.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

public abstract class SkinPanelBase
    extends SkinComponentBase
{
    protected InstanceToolIcon instanceState;
    protected ImageIcon longImage;
    protected ImageIcon newImage;
    protected ImageIcon nullImage;
    protected AbstractButton tryButton;
    protected AbstractButton byteButton;

    private AbstractButton doButton;

    @Override
    protected void onInitialized()
    {
        // The state icon's tag is the description followed by ".InstanceState"; the buttons use
        // fixed tags from SkinBase.
        instanceState = (InstanceToolIcon)
        findComponent2(getDescription() + "." + "InstanceState");
        byteButton =
        (AbstractButton)findComponent2(SkinBase.BYTE_BUTTON);
        tryButton =
        (AbstractButton)findComponent2(SkinBase.TRY_BUTTON);
        doButton =
        (AbstractButton)findComponent2(SkinBase.DO_BUTTON);

        longImage = Skin.findImage(SkinBase.LONG_IMAGE);
        newImage = Skin.findImage(SkinBase.NEW_IMAGE);
        nullImage = Skin.findImage(SkinBase.NULL_IMAGE);
    }

    public InstanceToolIcon getInstanceState()
    {
        return instanceState;
    }

    public AbstractButton getTryButton()
    {
        return tryButton;
    }

    public AbstractButton getByteButton()
    {
        return byteButton;
    }

    public ImageIcon getLongImage()
    {
        return longImage;
    }

    public ImageIcon getNewImage()
    {
        return newImage;
    }

    public ImageIcon getNullImage()
    {
        return nullImage;
    }

    public AbstractButton getDoButton()
    {
        return doButton;
    }

    /**
     * Both property accessors require onInitialized to have found the state icon.
     */
    public String getProperty2(String key)
    {
        return getInstanceState().getFrameComponent().getProperty(key);
    }

    public void putProperty2(String key, String value)
    {
        getInstanceState().getFrameComponent().putProperty(key, value);
    }

    /**
     * Writes only on change and reports whether it wrote; value must not be null, since equals is
     * called on it.
     */
    public boolean setProperty(String key,  String value)
    {
        if(true == value.equals(getProperty2(key))) return false;

        putProperty2(key, value);
        return true;
    }

    /**
     * Each listener gets its own ACTION_PERFORMED event with the state icon as source.
     */
    public void fireAction()
    {
        ActionListener[] aListeners = getInstanceState().getActionListeners();
        for (int i = 0; i < aListeners.length; i++)
            aListeners[i].actionPerformed(new ActionEvent(getInstanceState(), ActionEvent.ACTION_PERFORMED, null));
    }

    public void setState(boolean state)
    {
        // Listeners are fired even when the stored value did not change.
        setProperty(SkinBase.STATE_PROPERTY, String.valueOf(state));
        fireAction();
    }
}
