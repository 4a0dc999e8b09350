package qnext.external.services.sphoto.common.gui;

/**
 * Told the new value of an index that a control changed.
 */
public interface IndexChangeListener
{
    void onIndexChanged(int index);
}
