/*
 * Keeps an ordered, synchronized list of Account objects that starts with one Account built by the
 * constructor. It tracks a current index, which getCurrentZone returns, a separate selected index,
 * and the uid of the zone last chosen by selectZone. Many alias methods forward to these few core
 * methods. An account counts as active only once the current index has moved past the initial
 * account at index 0.
 */
package qnext.client.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.QNextServer;

public class ZoneRegistry
{

    private List zones;
    private int currentIndex;
    private int selectedIndex;
    private int currentZoneId;
    private QNextServer server;

    public ZoneRegistry(QNextServer server)
    {
        zones = Collections.synchronizedList(new ArrayList());
        currentIndex = 0;
        selectedIndex = 0;
        currentZoneId = 0;
        this.server = null;
        this.server = server;
        Account zone = new Account(this);
        zones.add(zone);
    }

    public QNextServer getServer()
    {
        return server;
    }

    /**
     * True only when accounts exist beyond the one created at construction.
     */
    public boolean hasMultipleZones()
    {
        return getZoneCount() > 1;
    }

    /**
     * Index 0 holds the constructor's account, so this is true only after selectZone has moved to
     * a later one.
     */
    public boolean hasSelection()
    {
        return currentIndex > 0;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * selectedIndex is stored before the range check, so it changes even when selectZone rejects
     * the index.
     */
    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        selectZone(selectedIndex);
    }

    public int getLastAccountIndex() { return selectedIndex; }
    /**
     * Moves only the selected index and leaves the current zone alone.
     */
    public void setLastAccountIndex(int index) { selectedIndex = index; }
    /**
     * An index at or past the end gives 0, while a negative index reaches get and throws.
     */
    public int getSelectedUid() { return selectedIndex < getZoneCount() ? getZone(selectedIndex).getUid() : 0; }
    public Account getActiveAccount() { return getCurrentZone(); }
    public Account getCurrentAccount() { return getCurrentZone(); }
    public Account getCurrentUser() { return getCurrentZone(); }
    public Account getLocalAccount() { return getCurrentZone(); }
    public Account getZoneList() { return getCurrentZone(); }
    public Account getTree() { return getCurrentZone(); }
    public Account getSettings() { return getCurrentZone(); }
    public Account getDisplaySettings() { return getCurrentZone(); }
    public boolean hasActiveAccount() { return hasSelection(); }
    public boolean isReady() { return hasSelection(); }
    public boolean isLoggedOn() { return hasSelection(); }
    public boolean hasAccounts() { return getZoneCount() > 1; }
    public Account getAccount(int index) { return getZone(index); }
    public int getCount() { return getZoneCount(); }
    public int indexOf(Account zone) { return indexOfZone(zone); }
    public int addAccount(Account zone) { return addZone(zone); }
    public boolean deleteAccount(Account zone) { return removeZone(zone); }
    public void reload() { refreshAll(); }
    public int getUid() { return getCurrentZoneId(); }
    public int getZoneId() { return getCurrentZoneId(); }
    public int getActiveUserId() { return getCurrentZoneId(); }
    public int getLocalNodeId() { return getCurrentZoneId(); }
    public int getLocalProfile() { return getCurrentZoneId(); }
    public int getCurrentThreadId() { return getCurrentZoneId(); }

    /**
     * Returns the new account's index and leaves the selection unchanged. The same account may be
     * added twice.
     */
    public int addZone(Account zone)
    {
        zones.add(zone);
        return zones.size() - 1;
    }

    public boolean removeZone(Account zone)
    {
        // Later zones shift down one index, and so do the current and the selected one.
        int index = zones.indexOf(zone);
        // For example, with current index 3, removing the zone at index 1 makes it 2. Removing the
        // current zone itself leaves the index on the zone that followed it, and currentZoneId
        // keeps the removed zone's uid.
        if(index >= 0 && index < currentIndex)
            currentIndex--;
        if(index >= 0 && index < selectedIndex)
            selectedIndex--;
        return zones.remove(zone);
    }

    public int getZoneCount()
    {
        return zones.size();
    }

    public void refreshAll()
    {
        // The list lock keeps other threads from adding or removing zones while bounds are reset.
        synchronized(zones)
        {
            for(int i = 0; i < zones.size(); i++)
                getZone(i).resetBounds();

        }
    }

    public Account findZoneById(int id)
    {
        synchronized(zones)
        {
            for(int i = 0; i < zones.size(); i++)
                if(getZone(i).getUid() == id)
                    return getZone(i);

        }
        return null;
    }

    public Account getZone(int index)
    {
        return (Account)zones.get(index);
    }

    public Account getCurrentZone()
    {
        return (Account)zones.get(currentIndex);
    }

    /**
     * This value is cached by selectZone and stays 0 until the first successful selection.
     */
    public int getCurrentZoneId()
    {
        return currentZoneId;
    }

    public int indexOfZone(Account zone)
    {
        return zones.indexOf(zone);
    }

    /**
     * Out-of-range indexes return false and change nothing. Otherwise the index and cached uid are
     * updated before unregisterHandler runs on the newly current zone.
     */
    public boolean selectZone(int index)
    {
        if(index < 0 || index >= zones.size())
        {
            return false;
        } else
        {
            currentIndex = index;
            currentZoneId = ((Account)zones.get(currentIndex)).getUid();
            getCurrentZone().unregisterHandler();
            return true;
        }
    }
}
