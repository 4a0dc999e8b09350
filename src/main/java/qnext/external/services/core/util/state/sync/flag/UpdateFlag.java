package qnext.external.services.core.util.state.sync.flag;

/**
 * A flag that several objects share to tell that an update is pending, read and set from more
 * than one thread.
 */
public class UpdateFlag
{
    private volatile boolean set;

    public UpdateFlag(boolean set)
    {
        this.set = set;
    }

    public boolean isSet()
    {
        return set;
    }

    public void setSet(boolean set)
    {
        this.set = set;
    }
}
