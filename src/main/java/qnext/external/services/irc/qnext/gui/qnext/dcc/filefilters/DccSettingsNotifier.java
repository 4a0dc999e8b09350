package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.irc.qnext.gui.qnext.config.BaseGui;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.general.GeneralDccSettings;
import qnext.services.api.SkinAPI;

/**
 * Keeps DCC settings listeners and sends them the general or file filter settings.
 */
public class DccSettingsNotifier extends BaseGui {

    /**
     * A list of classes that handle the settings change event.
     */
    protected List listeners = new LinkedList();

    /**
     * Create an instance of the class using the given skin service
     * in order to access the provided UI features.
     *
     * @param skApi The {@link SkinAPI skin service} to use.
     */
    protected DccSettingsNotifier(SkinAPI skApi) {
        super(skApi);
    }

    /**
     * Add a class that is notified about changed data in the UI
     *
     * @param handler The handler class that gets notified when settings are established
     */
    public void addListener(DccSettingsListener handler) {
        // Listeners are notified in insertion order. Adding the same handler twice makes it
        // notified twice.
        listeners.add(handler);
    }

    /**
     * Remove a listener class from the list
     *
     * @param handler The handler to be removed
     */
    public void removeListener(DccSettingsListener handler) {
        // LinkedList.remove drops only the first occurrence of the handler.
        listeners.remove(handler);
    }

    /**
     * Notifies all associated {@link DccSettingsListener listener} instances
     * to propagate a change in the settings.
     *
     * @param settings Either of the {@link GeneralDccSettings general settings}
     * and the {@link FileFiltersSettings file filters settings}
     * @throws IllegalArgumentException If the data type of the argument is illegal
     */
    protected void notifyListeners(Object settings) {
        // The type check runs inside the loop, so with no listeners an illegal argument passes
        // without an exception.
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            DccSettingsListener handler = (DccSettingsListener) i.next();
            if (settings instanceof GeneralDccSettings)
                handler.generalSettingsChanged((GeneralDccSettings) settings);
            else if (settings instanceof FileFiltersSettings)
                handler.fileFiltersChanged((FileFiltersSettings) settings);
            else
                throw new IllegalArgumentException("Parameter 'settings' has illegal type");
        } // for each notification handler
    } // notifyListeners
}
