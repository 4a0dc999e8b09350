/*
 * Holds an advertisement's two flags (active, content) and its description and keywords text. It
 * can copy all four from another instance and write them as an XML block through the server's line
 * writer. The text and title accessors are aliases for the description.
 */
package qnext.client.user;

import com.zalrelix.sax.Utility;

import java.io.IOException;
import java.io.OutputStreamWriter;

import qnext.client.server.QNextServer;

public class Advertisement
{
	private boolean active;
	private boolean content;
	private String description;
	private String keywords;

	/**
	 * A new advertisement starts with both flags true and both strings empty.
	 */
	public Advertisement()
	{
		this.active = true;
		this.content = true;
		this.description = "";
		this.keywords = "";
	}

	/**
	 * Copies every field from adv, building new String objects for the text. adv and both of its
	 * strings must be non-null, since new String(null) throws NullPointerException.
	 */
	public void copyFrom(Advertisement adv)
	{
		this.active		= adv.active;
		this.content	= adv.content;
		this.description= new String(adv.description);
		this.keywords	= new String(adv.keywords);
	}

	public boolean isActive()
	{
		return this.active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isContent()
	{
		return this.content;
	}

	public void setContent(boolean content)
	{
		this.content = content;
	}

	/**
	 * getText, getTitle and setText all read or write the single description field.
	 */
	public String getText() { return getDescription(); }
	public String getTitle() { return getDescription(); }
	public void setText(String text) { setDescription(text); }

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getKeywords()
	{
		return this.keywords;
	}

	public void setKeywords(String keywords)
	{
		this.keywords = keywords;
	}

	/**
	 * depth++ writes the opening tag at the caller's depth and the four children one level deeper.
	 * --depth brings the closing tag back to the original level, so depth 2 gives <advertisement>
	 * at 2, children at 3 and </advertisement> at 2. A blank line at depth 0 follows. Booleans
	 * print as true or false, and the text fields pass through xmlEncode.
	 */
	public void writeXml(QNextServer client, OutputStreamWriter out, int depth) throws IOException
	{
		client.writeLine(out,  depth++, "<advertisement>");
		client.writeLine(out,  depth, "<active>" + isActive() + "</active>");
		client.writeLine(out,  depth, "<content>" + isContent() + "</content>");
		client.writeLine(out,  depth, "<description>" + Utility.xmlEncode(getDescription()) + "</description>");
		client.writeLine(out,  depth, "<keywords>" + Utility.xmlEncode(getKeywords()) + "</keywords>");
		client.writeLine(out,  --depth, "</advertisement>");
		client.writeLine(out, 0, "");
	}
}
