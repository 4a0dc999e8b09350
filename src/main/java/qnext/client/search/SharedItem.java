package qnext.client.search;

import com.zalrelix.sax.Utility;

import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.url.QNURL;

public class SharedItem
{
    private SearchObject search;
    private String owner = "Unknown";
    private String description = "";
    private int node;
    private String name;
    private DefaultMutableTreeNode treeNode;
    private boolean valid = false;

    public SharedItem (SearchObject search, String response)
    {
        this.treeNode = new DefaultMutableTreeNode (this);
        this.search = search;

        StringTokenizer stk = new StringTokenizer (response, "/");

        // StringTokenizer skips empty tokens, so doubled slashes collapse;
        // "owner/12/song.mp3/text" gives node 12 and name song.mp3.
        if (stk.countTokens() == 4)
        {
            try {
                this.owner = stk.nextToken();
                this.node = Integer.parseInt (stk.nextToken());
                this.name = stk.nextToken();
                this.description = Utility.xmlDecode (stk.nextToken());
                this.valid = true;
            }
            catch (Exception e) {
            }
        }
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer ("\'");
        buffer.append (name);
        buffer.append ("\'");
        buffer.append (" shared by ");
        buffer.append (owner);

        return (buffer.toString());
    }

    public DefaultMutableTreeNode getTreeNode()
    {
        return (this.treeNode);
    }

    public String getUrl()
    {
        StringBuffer buffer = new StringBuffer ("qn://");
        buffer.append (this.node);
        buffer.append ("/");
        buffer.append (this.name);
        buffer.append ("?");
        buffer.append ("search=");
        buffer.append (QNURL.paramEncode (search.getSearchString()));

        return (buffer.toString());
    }

    public String getOwner()
    {
        return (this.owner);
    }

    public String getDescription()
    {
        return (this.description);
    }

    public int getNode()
    {
        return (this.node);
    }

    public String getName()
    {
        return (this.name);
    }

    public SearchObject getSearch()
    {
        return (search);
    }

    public boolean isValid()
    {
        return (valid);
    }
}
