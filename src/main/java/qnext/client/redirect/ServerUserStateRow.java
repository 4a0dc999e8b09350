/*
 * Holds one row of user redirect state in public fields: a flag, low and high addresses, a user
 * id, a redirect address and a timeout. Both constructors set the same defaults and differ only in
 * the flag. clone builds a new row and copies every field into new Integer and String objects, so
 * the copy shares no wrapper objects with the original.
 */
package qnext.client.redirect;

public class ServerUserStateRow implements Cloneable
{
    public Integer redirectFlag;
    public String lowAddress;
    public String highAddress;
    public int userId;
    public String redirectAddress;
    public int timeout;

    public ServerUserStateRow (Integer redirect_flag) {
        this.redirectFlag = new Integer (redirect_flag.intValue());
        this.lowAddress = "0.0.0.0-0";
        this.highAddress = "0.0.0.0-0";
        this.userId = 0;
        this.redirectAddress = "";
        this.timeout = 0;
    }

    public ServerUserStateRow()
    {
        this.redirectFlag = new Integer (0);
        this.lowAddress = "0.0.0.0-0";
        this.highAddress = "0.0.0.0-0";
        this.userId = 0;
        this.redirectAddress = "";
        this.timeout = 0;
    }

    public Object clone()
    {
        ServerUserStateRow row = new ServerUserStateRow (this.redirectFlag);

        row.redirectFlag = new Integer (this.redirectFlag.intValue());
        row.lowAddress = new String (this.lowAddress);
        row.highAddress = new String (this.highAddress);
        row.userId = this.userId;
        row.redirectAddress = new String (this.redirectAddress);
        row.timeout = this.timeout;

        return (row);
    }

}
