/*
 * Describes the Go service to its ServiceBase host: fixed identifiers, a label, a skin folder and
 * a preferred panel size. One shared instance is created lazily. Location ids 1 to 3 map to
 * localized strings, and any other id is logged as an error and handled by the base class.
 */
package qnext.external.services.games.go.common;

import java.awt.Dimension;

import qnext.external.services.base.ServiceBase;
import qnext.external.services.games.go.common.support.GoStrings;
import qnext.external.services.util.log.Logger;

public class GoGameInfo extends ServiceBase {
// ------------------------------ FIELDS ------------------------------

    private static GoGameInfo instance;

// --------------------------- CONSTRUCTORS ---------------------------

    private GoGameInfo() {
    }

// -------------------------- STATIC METHODS --------------------------

    public static synchronized GoGameInfo getInstance() {
        // Creates the instance on first call. The method is synchronized, so concurrent first
        // calls share one instance.
        return instance == null ? (instance = new GoGameInfo()) : instance;
    }

// -------------------------- OTHER METHODS --------------------------

    @Override
    public String getBaseName() {
        return "PLGO";
    }

    /** The folder of the game's skin extensions, such as the boards' frames. */
    public String getSkinDirectory() {
        return "qnext/external/services/games/go";
    }

    @Override
    public String getServiceId() {
        return "go";
    }

    @Override
    public String getServiceKey() {
        return "games/go";
    }

    @Override
    public String getServiceIdAt(int locationId) {
        // Only ids 1, 2 and 3 have their own strings. Other values fall through to the error log
        // and the superclass result.
        if (locationId == 1)
            return GoStrings.get(GoStrings.FIRST_LOCATION);
        if (locationId == 2)
            return GoStrings.get(GoStrings.SECOND_LOCATION);
        if (locationId == 3)
            return GoStrings.get(GoStrings.THIRD_LOCATION);
        Logger.log("Invalid location id: " + locationId, Logger.Level.ERROR, true);
        return super.getServiceIdAt(locationId);
    }

    @Override
    public String getServiceLabel() {
        return "Go";
    }

    @Override
    public Dimension getPreferredSize() {
        // Width 400 by height 220.
        return new Dimension(400, 220);
    }
}
