package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor;

import qnext.external.services.common.gui.skin.SkinListener;

/**
 * Actions on the file filter table. FileFiltersGui applies each one to the row currently selected
 * in the table.
 */
public interface FileFiltersActions extends SkinListener {

    /**
     * Open the editor for a new filter.
     */
    void addFilter();

    /**
     * Open the editor for the selected filter.
     */
    void editFilter();

    /**
     * Remove the selected filter.
     */
    void removeFilter();

    /**
     * Move the selected filter one row up.
     */
    void moveFilterUp();

    /**
     * Move the selected filter one row down.
     */
    void moveFilterDown();

} // FileFiltersActions
