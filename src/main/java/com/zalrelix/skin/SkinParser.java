package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.xml.sax.SAXException;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

/**
 * Reads a skin description into a Skin: the skin's own skin.xml, or an extension that a service
 * or the application adds (frames, templates, strings and the rest merge into the skin).
 *
 * <p>The format: XML of nested elements and text, no attributes. The root is &lt;skin&gt;; the order
 * of elements does not matter; an element left out keeps its default. Colours are "#RRGGBB" or
 * "r,g,b"; insets, margins and edge clips are "left,top,right,bottom"; booleans are true/false.
 * An image value is the key of an &lt;image&gt; of the skin or a file path, relative to the folder of
 * the description (from the root with a leading '/').
 * <pre>
 * &lt;skin&gt;
 *   &lt;name/&gt; &lt;description/&gt; &lt;author/&gt; &lt;version/&gt; &lt;preview&gt;image&lt;/preview&gt; &lt;icon&gt;image&lt;/icon&gt;   (skin.xml only)
 *   &lt;image&gt;&lt;key/&gt;&lt;src&gt;file&lt;/src&gt;&lt;/image&gt;   &lt;sound&gt;&lt;key/&gt;&lt;src&gt;sound file&lt;/src&gt;&lt;/sound&gt; (SoundEffects)
 *   &lt;string&gt;&lt;key/&gt;&lt;value/&gt;&lt;/string&gt;  &lt;integer&gt;&lt;key/&gt;&lt;value/&gt;&lt;/integer&gt;
 *   &lt;color&gt;&lt;key/&gt;&lt;value/&gt;&lt;/color&gt;    &lt;property&gt;&lt;key/&gt;&lt;value/&gt;&lt;/property&gt;
 *   &lt;border&gt;&lt;id/&gt;&lt;insets/&gt;&lt;color/&gt;&lt;src&gt;image&lt;/src&gt;&lt;edgeclip/&gt;&lt;/border&gt;
 *   &lt;template&gt;                                    a component template (its look)
 *     &lt;id/&gt; &lt;type/&gt;  type: label panel image container button checkbox radio toggle textfield password
 *                    textedit textpane list combobox table tree scrollpane scrollbar slider splitter tab
 *                    toolicon menu menuitem
 *     &lt;font&gt;&lt;name/&gt;&lt;style&gt;plain|bold|italic|0-3&lt;/style&gt;&lt;size/&gt;&lt;/font&gt; &lt;foreground/&gt; &lt;background/&gt;
 *     &lt;opaque/&gt; &lt;antialias/&gt; &lt;margins/&gt; &lt;border&gt;border id&lt;/border&gt;
 *     &lt;base&gt;image strip&lt;/base&gt; &lt;count&gt;frames in the strip&lt;/count&gt; &lt;indices&gt;normal,rollover,pressed,disabled&lt;/indices&gt;
 *     &lt;edgeclip/&gt; &lt;selectforeground/&gt; &lt;selectbackground/&gt;
 *     tree: &lt;expand/&gt; &lt;collapse/&gt; &lt;folderopen/&gt; &lt;folderclosed/&gt;     scrollbar, slider: &lt;thumb/&gt;
 *     combobox: &lt;dropborder/&gt; &lt;dropmargins/&gt; &lt;textopaque/&gt; &lt;buttonstretched/&gt;
 *     table: &lt;gridcolor/&gt; &lt;header&gt;template id&lt;/header&gt;    textedit: &lt;caretcolor/&gt;
 *     scrollpane: &lt;scrollbar&gt;template id&lt;/scrollbar&gt;      splitter: &lt;divider&gt;size&lt;/divider&gt;
 *   &lt;/template&gt;
 *   &lt;frame&gt;                                       a frame template (a window, pane or title row)
 *     &lt;name/&gt; &lt;title&gt;title row frame&lt;/title&gt; &lt;titletext/&gt; &lt;width/&gt; &lt;height/&gt; &lt;sizeable/&gt;
 *     &lt;minwidth/&gt; &lt;minheight/&gt; &lt;maxwidth/&gt; &lt;maxheight/&gt; &lt;margins/&gt; &lt;border/&gt; &lt;background/&gt;
 *     &lt;framebackground/&gt; &lt;dynamicsizing/&gt; &lt;singleton/&gt; &lt;multiple/&gt; &lt;controlpane/&gt;
 *     &lt;accessible&gt;mask&lt;/accessible&gt; &lt;controlpath&gt;Category:Label&lt;/controlpath&gt; &lt;controlimage/&gt; &lt;link&gt;frame&lt;/link&gt;
 *     &lt;region&gt;&lt;island&gt; &lt;moveto|lineto|circleto&gt;&lt;x/&gt;&lt;y/&gt;&lt;/..&gt; &lt;arcto&gt;&lt;x/&gt;&lt;y/&gt;&lt;x2/&gt;&lt;y2/&gt;&lt;/arcto&gt; &lt;/island&gt;&lt;/region&gt;
 *     components, one element each, named by kind: label image panel container button checkbox radio
 *     toggle textfield password textedit textpane list combobox table tree scrollpane scrollbar slider
 *     splitter tab toolicon toggleicon menu menuitem
 *   &lt;/frame&gt;
 *   &lt;menu&gt; menuitem ... &lt;/menu&gt;                   menu items handed to the skin's SkinMenu
 * &lt;/skin&gt;
 * </pre>
 * Every component: &lt;id&gt; (default FRAME.tag), &lt;tag&gt;, &lt;parent&gt;tag&lt;/parent&gt;, &lt;template&gt; (default
 * Default.Static for label, else Default. and the kind: Default.Button, Default.TextField for
 * textfield and password, Default.TextEdit for textedit and textpane, Default.CheckBox,
 * Default.RadioButton, Default.ToggleButton, Default.ToolIcon for both icons...), bounds &lt;x/&gt;
 * &lt;y/&gt; &lt;width/&gt; &lt;height/&gt; as expressions (see ComponentBounds), &lt;text/&gt;, &lt;tooltip/&gt;, &lt;font/&gt;,
 * &lt;antialias/&gt;, &lt;border/&gt;, &lt;action&gt;tokens split on ':'&lt;/action&gt;, &lt;visible/&gt;, &lt;enabled/&gt;,
 * &lt;property&gt;&lt;key/&gt;&lt;value/&gt;&lt;/property&gt; and state rules &lt;state&gt;&lt;when&gt;Key=Value&lt;/when&gt;&lt;do&gt;show, hide,
 * enable, disable, select, deselect, text:string key, image:image key, or an action&lt;/do&gt;&lt;/state&gt;.
 * By kind: label &lt;justification&gt;left|center|right&lt;/justification&gt; &lt;wrap/&gt;; image &lt;src/&gt;
 * &lt;frames/&gt; &lt;delay/&gt; &lt;loop/&gt; &lt;loopdelay/&gt; &lt;edgeclip/&gt;; buttons &lt;selected/&gt; &lt;icon/&gt; &lt;mnemonic/&gt;
 * &lt;group/&gt;; text kinds &lt;scroll&gt;scroll pane template&lt;/scroll&gt; &lt;wrap/&gt; &lt;editable/&gt; &lt;url/&gt; &lt;length/&gt;
 * &lt;minimum/&gt; &lt;texttemplate/&gt;; list, table, tree &lt;scroll/&gt;; combobox &lt;editable/&gt;
 * &lt;item&gt;&lt;value&gt;int&lt;/value&gt;&lt;text/&gt;&lt;/item&gt;; scrollbar, slider, splitter &lt;vertical/&gt;, splitter
 * &lt;dynamicsizing/&gt;; tab &lt;placement/&gt;; tool icons &lt;icon/&gt; &lt;count/&gt; &lt;indices/&gt; &lt;mnemonic/&gt; &lt;vkey/&gt;
 * &lt;showclipped/&gt; &lt;transition&gt;&lt;steps/&gt;&lt;delay/&gt;&lt;/transition&gt;; menuitem &lt;mnemonic/&gt; &lt;vkey/&gt;
 * &lt;keystroke&gt;ctrl O&lt;/keystroke&gt; &lt;icon/&gt; &lt;alternate/&gt; &lt;selection/&gt; &lt;check/&gt;.
 */
public class SkinParser extends SAXHandler
{
	/** every element name of the format */
	private static final String[] TAG_NAMES = {
		"skin", "name", "description", "author", "version", "preview", "icon", "image", "key", "value", "src",
		"string", "integer", "color", "property", "border", "id", "insets", "edgeclip", "template", "type", "font",
		"style", "size", "foreground", "background", "opaque", "antialias", "margins", "base", "count", "indices",
		"selectforeground", "selectbackground", "expand", "collapse", "folderopen", "folderclosed", "dropborder",
		"dropmargins", "textopaque", "buttonstretched", "gridcolor", "header", "caretcolor", "scrollbar", "thumb",
		"divider", "frame", "title", "titletext", "width", "height", "sizeable", "minwidth", "minheight", "maxwidth",
		"maxheight", "framebackground", "dynamicsizing", "singleton", "multiple", "controlpane", "accessible",
		"controlpath", "controlimage", "link", "region", "island", "moveto", "lineto", "arcto", "circleto", "x", "y",
		"x2", "y2", "label", "panel", "container", "button", "checkbox", "radio", "toggle", "textfield", "password",
		"textedit", "textpane", "list", "combobox", "table", "tree", "scrollpane", "slider", "splitter", "tab",
		"toolicon", "toggleicon", "menu", "menuitem", "tag", "parent", "text", "tooltip", "action", "visible",
		"enabled", "state", "when", "do", "justification", "wrap", "selected", "mnemonic", "group", "scroll",
		"editable", "url", "length", "minimum", "texttemplate", "item", "vertical", "placement", "frames", "delay",
		"loop", "loopdelay", "vkey", "keystroke", "alternate", "selection", "check", "showclipped", "transition",
		"steps", "sound"
	};

	/** component kinds and the component templates they default to */
	private static final String[][] DEFAULT_TEMPLATES = {
		{"label", "Default.Static"}, {"image", "Default.Image"}, {"panel", "Default.Panel"},
		{"container", "Default.Container"}, {"button", "Default.Button"}, {"checkbox", "Default.CheckBox"},
		{"radio", "Default.RadioButton"}, {"toggle", "Default.ToggleButton"}, {"textfield", "Default.TextField"},
		{"password", "Default.TextField"}, {"textedit", "Default.TextEdit"}, {"textpane", "Default.TextEdit"},
		{"list", "Default.List"}, {"combobox", "Default.ComboBox"}, {"table", "Default.Table"}, {"tree", "Default.Tree"},
		{"scrollpane", "Default.ScrollPane"}, {"scrollbar", "Default.ScrollBar"}, {"slider", "Default.Slider"},
		{"splitter", "Default.Splitter"}, {"tab", "Default.Tab"}, {"toolicon", "Default.ToolIcon"},
		{"toggleicon", "Default.ToolIcon"}, {"menu", "Default.Static"}, {"menuitem", "Default.Static"}
	};

	private Skin skin = null;

	private SkinResourceLoader loader = null;

	private String xmlPath = null;

	/** frame templates read by this parser */
	private ArrayList frames = new ArrayList();

	/** root of the element tree, and the elements open while reading */
	private Node root = null;
	private ArrayList open = new ArrayList();

	/**
	 * Read a description from a jar
	 */
	public SkinParser(Skin skin, String jarPath, String xmlPath, String folder, boolean previewOnly, boolean extension, boolean output)
	throws SkinException
	{
		this(skin, new SkinResourceLoader(jarPath, null, folder), xmlPath, previewOnly, extension, output);
	}

	/**
	 * Read a description through a class loader
	 */
	public SkinParser(Skin skin, ClassLoader classLoader, String xmlPath, String folder, boolean previewOnly, boolean extension, boolean output)
	throws SkinException
	{
		this(skin, new SkinResourceLoader(null, classLoader, folder), xmlPath, previewOnly, extension, output);
	}

	private SkinParser(Skin skin, SkinResourceLoader loader, String xmlPath, boolean previewOnly, boolean extension, boolean output)
	throws SkinException
	{
		this.skin = skin;
		this.loader = loader;
		// a path that does not start with the folder is relative to it
		String folder = loader.getFolder();
		this.xmlPath = (folder.length() == 0 || xmlPath.startsWith(folder)) ? xmlPath : loader.resolve(xmlPath);

		byte[] data = loadBytes(loader.getJarPath(), loader.getClassLoader(), this.xmlPath);
		if (data == null)
			throw new SkinException("Skin description not found: " + this.xmlPath + " in " + (loader.getJarPath() != null ? loader.getJarPath() : "class path"));
		try
		{
			new Parser(this, TAG_NAMES).parse(data);
		}
		catch (Exception e)
		{
			throw new SkinException("Skin description " + this.xmlPath + " unreadable: " + e);
		}
		if (root == null || !root.name.equals("skin"))
			throw new SkinException("Skin description " + this.xmlPath + " has no <skin> root");

		if (!extension)
			readInformation();
		if (!previewOnly)
			readContent();
		if (output)
		{
			for (int i = 0; i < frames.size(); i++)
				((FrameTemplate)frames.get(i)).output();
		}
	}

	public SkinResourceLoader getResourceLoader()
	{
		return loader;
	}

	/**
	 * Return the frame templates read by this parser
	 */
	public ArrayList getFrames()
	{
		return frames;
	}

	// --- the element tree, built from the reader's events

	public void startElement(int index) throws SAXException
	{
		Node node = new Node(TAG_NAMES[index]);
		if (open.isEmpty())
			root = node;
		else
			((Node)open.get(open.size() - 1)).children.add(node);
		open.add(node);
	}

	public void endElement(int index) throws SAXException
	{
		open.remove(open.size() - 1);
	}

	public void characters(String text) throws SAXException
	{
		if (!open.isEmpty())
			((Node)open.get(open.size() - 1)).text.append(text);
	}

	/**
	 * An element: its name, text and child elements
	 */
	private static class Node
	{
		String name;
		StringBuffer text = new StringBuffer();
		ArrayList children = new ArrayList();

		Node(String name)
		{
			this.name = name;
		}

		/** trimmed text of the first child of the name, or null */
		String get(String child)
		{
			Node n = child(child);
			return n == null ? null : n.text.toString().trim();
		}

		Node child(String child)
		{
			for (int i = 0; i < children.size(); i++)
				if (((Node)children.get(i)).name.equals(child))
					return (Node)children.get(i);
			return null;
		}

		ArrayList all(String child)
		{
			ArrayList list = new ArrayList();
			for (int i = 0; i < children.size(); i++)
				if (((Node)children.get(i)).name.equals(child))
					list.add(children.get(i));
			return list;
		}
	}

	// --- interpretation

	private void readInformation()
	{
		skin.setInformation(root.get("name"), root.get("description"), root.get("author"), root.get("version"),
				image(root.get("preview")), image(root.get("icon")));
	}

	private void readContent() throws SkinException
	{
		ArrayList list = root.all("image");
		for (int i = 0; i < list.size(); i++)
		{
			Node n = (Node)list.get(i);
			byte[] data = bytes(n.get("src"));
			if (n.get("key") != null && data != null)
				skin.addImage(n.get("key"), data);
		}
		list = root.all("sound");
		for (int i = 0; i < list.size(); i++)
		{
			Node n = (Node)list.get(i);
			byte[] data = bytes(n.get("src"));
			if (n.get("key") != null && data != null)
				SoundEffects.put(n.get("key"), data);
		}
		Hashtable strings = new Hashtable();
		list = root.all("string");
		for (int i = 0; i < list.size(); i++)
		{
			Node n = (Node)list.get(i);
			Node value = n.child("value");
			if (n.get("key") != null && value != null)
				strings.put(n.get("key"), value.text.toString());
		}
		skin.addStrings(strings);
		list = root.all("integer");
		for (int i = 0; i < list.size(); i++)
		{
			Node n = (Node)list.get(i);
			skin.addInteger(n.get("key"), integer(n.get("value"), 0));
		}
		list = root.all("color");
		for (int i = 0; i < list.size(); i++)
		{
			Node n = (Node)list.get(i);
			skin.addColor(n.get("key"), parseColor(n.get("value"), Color.BLACK));
		}
		list = root.all("property");
		for (int i = 0; i < list.size(); i++)
		{
			Node n = (Node)list.get(i);
			skin.addProperty(n.get("key"), n.get("value") == null ? "" : n.get("value"));
		}
		list = root.all("border");
		for (int i = 0; i < list.size(); i++)
			skin.addBorder(readBorder((Node)list.get(i)));
		list = root.all("template");
		for (int i = 0; i < list.size(); i++)
			skin.addTemplate(readTemplate((Node)list.get(i)));
		list = root.all("frame");
		for (int i = 0; i < list.size(); i++)
		{
			FrameTemplate ft = readFrame((Node)list.get(i));
			frames.add(ft);
			skin.addFrame(ft);
		}
		list = root.all("menu");
		for (int i = 0; i < list.size(); i++)
		{
			ArrayList items = ((Node)list.get(i)).all("menuitem");
			for (int j = 0; j < items.size(); j++)
				addMenuItem((FrameMenuItem)readComponent((Node)items.get(j), "menuitem", ""));
		}
	}

	private void addMenuItem(FrameMenuItem item)
	{
		if (skin.skinMenu != null)
			skin.skinMenu.addMenuItem(item);
	}

	private FrameBorder readBorder(Node n)
	{
		FrameBorder fb = new FrameBorder();
		fb.setID(n.get("id"));
		if (n.get("insets") != null)
			fb.setInsets(insets(n.get("insets")));
		if (n.get("color") != null)
			fb.setColor(parseColor(n.get("color"), null));
		fb.setImage(image(n.get("src")));
		if (n.get("edgeclip") != null)
			fb.setEdgeClip(quad(n.get("edgeclip")));
		return fb;
	}

	private ComponentTemplate readTemplate(Node n)
	{
		String type = n.get("type") == null ? "label" : n.get("type").toLowerCase();
		ComponentTemplate t;
		if (type.equals("container"))
			t = new ComponentContainer();
		else if (type.equals("button") || type.equals("checkbox") || type.equals("radio") || type.equals("toggle"))
			t = new ComponentButton();
		else if (type.equals("textfield") || type.equals("password") || type.equals("textedit") || type.equals("textpane"))
		{
			ComponentTextEdit te = new ComponentTextEdit();
			te.setCaretColor(parseColor(n.get("caretcolor"), null));
			t = te;
		}
		else if (type.equals("list"))
			t = new ComponentList();
		else if (type.equals("combobox"))
		{
			ComponentComboBox cb = new ComponentComboBox();
			cb.setBorder(n.get("dropborder"));
			if (n.get("dropmargins") != null)
				cb.setDropMargins(insets(n.get("dropmargins")));
			cb.setTextOpaque(bool(n.get("textopaque"), true));
			cb.setButtonStretched(bool(n.get("buttonstretched"), false));
			t = cb;
		}
		else if (type.equals("table"))
		{
			ComponentTable ct = new ComponentTable();
			ct.setGridColor(parseColor(n.get("gridcolor"), null));
			ct.setHeaderTemplate(n.get("header"));
			t = ct;
		}
		else if (type.equals("tree"))
		{
			ComponentTree tree = new ComponentTree();
			tree.setExpand(image(n.get("expand")));
			tree.setCollapse(image(n.get("collapse")));
			tree.setFolderOpen(image(n.get("folderopen")));
			tree.setFolderClosed(image(n.get("folderclosed")));
			t = tree;
		}
		else if (type.equals("scrollpane"))
		{
			ComponentScrollPane sp = new ComponentScrollPane();
			sp.setScrollBar(n.get("scrollbar"));
			t = sp;
		}
		else if (type.equals("scrollbar"))
		{
			ComponentScrollBar sb = new ComponentScrollBar();
			sb.setThumbImage(image(n.get("thumb")));
			t = sb;
		}
		else if (type.equals("slider"))
		{
			ComponentSlider sl = new ComponentSlider();
			sl.setThumbImage(image(n.get("thumb")));
			t = sl;
		}
		else if (type.equals("splitter"))
		{
			ComponentSplitter sp = new ComponentSplitter();
			sp.setDividerSize(integer(n.get("divider"), sp.getDividerSize()));
			t = sp;
		}
		else if (type.equals("tab"))
			t = new ComponentTab();
		else if (type.equals("toolicon"))
			t = new ComponentToolIcon();
		else
			t = new ComponentTemplate();

		t.setID(n.get("id"));
		ComponentAttributes a = t.getAttributes();
		if (n.child("font") != null)
			a.setFont(font(n.child("font"), a.getFont()));
		a.setForeground(parseColor(n.get("foreground"), a.getForeground()));
		a.setBackground(parseColor(n.get("background"), a.getBackground()));
		a.setOpaque(bool(n.get("opaque"), a.getOpaque()));
		a.setAntialias(bool(n.get("antialias"), a.getAntialias()));
		if (n.get("margins") != null)
			a.setMargins(insets(n.get("margins")));
		a.setAttributeValue(n.get("border"));
		t.setBaseImage(image(n.get("base")));
		t.setBaseImageCount(integer(n.get("count"), 1));
		if (n.get("indices") != null)
		{
			int[] indices = quad(n.get("indices"));
			for (int i = 0; i < 4; i++)
				t.setImageIndex(i, indices[i]);
		}
		if (n.get("edgeclip") != null)
			t.setEdgeClip(quad(n.get("edgeclip")));
		t.setSelectForeground(parseColor(n.get("selectforeground"), t.getSelectForeground()));
		t.setSelectBackground(parseColor(n.get("selectbackground"), t.getSelectBackground()));
		return t;
	}

	private FrameTemplate readFrame(Node n) throws SkinException
	{
		String name = n.get("name");
		if (name == null)
			throw new SkinException("Frame without a name in " + xmlPath);
		boolean multiple = bool(n.get("multiple"), false);
		FrameTemplate ft = new FrameTemplate(name, loader, xmlPath, null, multiple);
		ft.setName(name);
		ft.setTitle(n.get("title"));
		ft.setTitleText(n.get("titletext"));
		ft.setComponentWidth(integer(n.get("width"), ft.getComponentWidth()));
		ft.setComponentHeight(integer(n.get("height"), ft.getComponentHeight()));
		ft.setSizeable(bool(n.get("sizeable"), false));
		ft.setMinWidth(integer(n.get("minwidth"), ft.getMinWidth()));
		ft.setMinHeight(integer(n.get("minheight"), ft.getMinHeight()));
		ft.setMaxWidth(integer(n.get("maxwidth"), ft.getMaxWidth()));
		ft.setMaxHeight(integer(n.get("maxheight"), ft.getMaxHeight()));
		if (n.get("margins") != null)
		{
			int[] margins = quad(n.get("margins"));
			for (int i = 0; i < 4; i++)
				ft.setMargin(i, margins[i]);
		}
		ft.setBorder(n.get("border"));
		ft.setBackground(parseColor(n.get("background"), ft.getBackground()));
		ft.setFrameBackground(parseColor(n.get("framebackground"), ft.getFrameBackground()));
		ft.setDynamicSizing(bool(n.get("dynamicsizing"), ft.getDynamicSizing()));
		ft.setSingleton(bool(n.get("singleton"), ft.getSingleton()));
		ft.setControlPane(bool(n.get("controlpane"), false));
		ft.setAccessible(integer(n.get("accessible"), ft.getAccessible()));
		ft.setControlPath(n.get("controlpath"));
		if (n.get("controlimage") != null)
			ft.setControlImage(bytes(n.get("controlimage")));
		ArrayList links = n.all("link");
		for (int i = 0; i < links.size(); i++)
			ft.addLink(((Node)links.get(i)).text.toString().trim());
		if (n.child("region") != null)
			ft.setSkinRegion(readRegion(n.child("region")));

		for (int i = 0; i < n.children.size(); i++)
		{
			Node c = (Node)n.children.get(i);
			if (defaultTemplate(c.name) == null)
				continue;
			FrameComponent fc = readComponent(c, c.name, name);
			ft.addComponent(fc);
			if (fc instanceof FrameMenuItem)
				addMenuItem((FrameMenuItem)fc);
		}
		return ft;
	}

	private SkinRegion readRegion(Node n)
	{
		String[] kinds = {"moveto", "lineto", "arcto", "circleto"};
		SkinRegion region = new SkinRegion();
		ArrayList islands = n.all("island");
		for (int i = 0; i < islands.size(); i++)
		{
			Node in = (Node)islands.get(i);
			SkinRegion.Island island = region.createIsland();
			for (int j = 0; j < in.children.size(); j++)
			{
				Node sn = (Node)in.children.get(j);
				for (int k = 0; k < kinds.length; k++)
				{
					if (!sn.name.equals(kinds[k]))
						continue;
					SkinRegion.Segment segment = island.createSegment(k);
					segment.setX(0, text(sn.get("x"), "0"));
					segment.setY(0, text(sn.get("y"), "0"));
					segment.setX(1, text(sn.get("x2"), "0"));
					segment.setY(1, text(sn.get("y2"), "0"));
					island.addSegment(segment);
				}
			}
			region.addIsland(island);
		}
		return region;
	}

	private static String defaultTemplate(String kind)
	{
		for (int i = 0; i < DEFAULT_TEMPLATES.length; i++)
			if (DEFAULT_TEMPLATES[i][0].equals(kind))
				return DEFAULT_TEMPLATES[i][1];
		return null;
	}

	private FrameComponent readComponent(Node n, String kind, String frameName)
	{
		FrameComponent fc;
		if (kind.equals("label"))
		{
			FrameLabel l = new FrameLabel();
			String j = text(n.get("justification"), "left").toLowerCase();
			l.setJustification(j.equals("center") ? SwingConstants.CENTER : j.equals("right") ? SwingConstants.RIGHT
					: j.equals("left") ? SwingConstants.LEFT : integer(j, SwingConstants.LEFT));
			l.setWrap(bool(n.get("wrap"), false));
			fc = l;
		}
		else if (kind.equals("image"))
		{
			FrameImage fi = new FrameImage();
			fi.setImage(image(n.get("src")));
			fi.setFrames(integer(n.get("frames"), 1));
			fi.setDelay(integer(n.get("delay"), fi.getDelay()));
			fi.setLoopCounter(integer(n.get("loop"), -1));
			fi.setLoopDelay(integer(n.get("loopdelay"), 0));
			if (n.get("edgeclip") != null)
				fi.setEdgeClip(quad(n.get("edgeclip")));
			fc = fi;
		}
		else if (kind.equals("panel"))
			fc = new FramePanel();
		else if (kind.equals("container"))
			fc = new FrameContainer();
		else if (kind.equals("button") || kind.equals("checkbox") || kind.equals("radio") || kind.equals("toggle"))
		{
			FrameButton b;
			if (kind.equals("button"))
				b = new FrameButton();
			else
			{
				FrameCheckBox cb = new FrameCheckBox();
				cb.setRadio(kind.equals("radio"));
				cb.setToggle(kind.equals("toggle"));
				cb.setGroup(n.get("group"));
				b = cb;
			}
			b.setSelected(bool(n.get("selected"), false));
			b.setIconImage(image(n.get("icon")));
			if (n.get("mnemonic") != null && n.get("mnemonic").length() > 0)
				b.setMnemonic(n.get("mnemonic").charAt(0));
			fc = b;
		}
		else if (kind.equals("textfield") || kind.equals("password") || kind.equals("textedit") || kind.equals("textpane"))
		{
			FrameTextEdit te = new FrameTextEdit();
			te.setTextField(kind.equals("textfield"));
			te.setPassword(kind.equals("password"));
			te.setTextPane(kind.equals("textpane"));
			te.setScrollPane(n.get("scroll"));
			te.setWrap(bool(n.get("wrap"), false));
			te.setEditable(bool(n.get("editable"), true));
			te.setURL(n.get("url"));
			te.setLength(integer(n.get("length"), 0));
			te.setMinimum(integer(n.get("minimum"), 0));
			te.setTextTemplate(n.get("texttemplate"));
			fc = te;
		}
		else if (kind.equals("list"))
		{
			FrameList fl = new FrameList();
			fl.setScrollPane(n.get("scroll"));
			fc = fl;
		}
		else if (kind.equals("combobox"))
		{
			FrameComboBox cb = new FrameComboBox();
			cb.setEditable(bool(n.get("editable"), false));
			ArrayList items = n.all("item");
			for (int i = 0; i < items.size(); i++)
			{
				Node item = (Node)items.get(i);
				cb.addItem(new FrameItem(integer(item.get("value"), i), text(item.get("text"), "")));
			}
			fc = cb;
		}
		else if (kind.equals("table"))
		{
			FrameTable ft = new FrameTable();
			ft.setScrollPane(n.get("scroll"));
			fc = ft;
		}
		else if (kind.equals("tree"))
		{
			FrameTree ft = new FrameTree();
			ft.setScrollPane(n.get("scroll"));
			fc = ft;
		}
		else if (kind.equals("scrollpane"))
			fc = new FrameScrollPane();
		else if (kind.equals("scrollbar"))
		{
			FrameScrollBar sb = new FrameScrollBar();
			sb.setVertical(bool(n.get("vertical"), true));
			fc = sb;
		}
		else if (kind.equals("slider"))
		{
			FrameSlider sl = new FrameSlider();
			sl.setVertical(bool(n.get("vertical"), true));
			fc = sl;
		}
		else if (kind.equals("splitter"))
		{
			FrameSplitter sp = new FrameSplitter();
			sp.setVertical(bool(n.get("vertical"), true));
			sp.setDynamicSizing(bool(n.get("dynamicsizing"), true));
			fc = sp;
		}
		else if (kind.equals("tab"))
		{
			FrameTab tab = new FrameTab();
			tab.setPlacement(integer(n.get("placement"), tab.getPlacement()));
			fc = tab;
		}
		else if (kind.equals("toolicon") || kind.equals("toggleicon"))
		{
			FrameToolIcon ti = new FrameToolIcon();
			ti.setToggle(kind.equals("toggleicon"));
			ti.setIconImage(bytes(n.get("icon")));
			ti.setIconImageCount(integer(n.get("count"), 1));
			if (n.get("indices") != null)
			{
				int[] indices = quad(n.get("indices"));
				for (int i = 0; i < 4; i++)
					ti.setIconImageIndex(i, indices[i]);
			}
			if (n.get("mnemonic") != null && n.get("mnemonic").length() > 0)
				ti.setMnemonic(n.get("mnemonic").charAt(0));
			ti.setVKey(keyCode(n.get("vkey")));
			ti.setShowClipped(bool(n.get("showclipped"), true));
			Node transition = n.child("transition");
			if (transition != null)
				ti.setTransition(new Transition(integer(transition.get("steps"), 0), integer(transition.get("delay"), 0)));
			fc = ti;
		}
		else if (kind.equals("menuitem"))
		{
			FrameMenuItem mi = new FrameMenuItem();
			if (n.get("mnemonic") != null && n.get("mnemonic").length() > 0)
				mi.setMnemonic(n.get("mnemonic").charAt(0));
			mi.setVKey(keyCode(n.get("vkey")));
			KeyStroke ks = n.get("keystroke") == null ? null : KeyStroke.getKeyStroke(n.get("keystroke"));
			if (ks != null)
			{
				mi.setKeystrokeKey(ks.getKeyCode());
				mi.setKeystrokeModifier(ks.getModifiers());
			}
			mi.setIconImage(bytes(n.get("icon")));
			mi.setAlternateImage(bytes(n.get("alternate")));
			mi.setSelectionImage(bytes(n.get("selection")));
			mi.setCheckBox(bool(n.get("check"), false));
			fc = mi;
		}
		else
			fc = new FrameMenu();

		// settings every kind shares
		fc.setTag(n.get("tag"));
		fc.setID(n.get("id") != null ? n.get("id") : (fc.getTag() != null ? frameName + "." + fc.getTag() : ""));
		fc.setParent(n.get("parent"));
		fc.setTemplate(text(n.get("template"), defaultTemplate(kind)));
		fc.getBounds().setX(text(n.get("x"), "0"));
		fc.getBounds().setY(text(n.get("y"), "0"));
		fc.getBounds().setWidth(text(n.get("width"), "-1"));
		fc.getBounds().setHeight(text(n.get("height"), "-1"));
		if (n.child("text") != null)
			fc.setText(n.child("text").text.toString());
		fc.setToolTip(n.get("tooltip"));
		if (n.child("font") != null)
			fc.setFont(font(n.child("font"), SkinConstants.font));
		if (n.get("antialias") != null)
			fc.setAntialias(bool(n.get("antialias"), false));
		fc.setBorder(n.get("border"));
		fc.setAction(n.get("action"));
		fc.setVisible(bool(n.get("visible"), true));
		fc.setEnabled(bool(n.get("enabled"), true));
		ArrayList list = n.all("property");
		for (int i = 0; i < list.size(); i++)
		{
			Node p = (Node)list.get(i);
			if (p.get("key") != null)
				fc.putProperty(p.get("key"), text(p.get("value"), ""));
		}
		list = n.all("state");
		for (int i = 0; i < list.size(); i++)
		{
			Node s = (Node)list.get(i);
			if (s.get("when") != null && s.get("do") != null)
				fc.addStateAction(s.get("when"), s.get("do"));
		}
		return fc;
	}

	// --- values

	private static String text(String value, String defaultValue)
	{
		return value == null ? defaultValue : value;
	}

	private static int integer(String value, int defaultValue)
	{
		try
		{
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	private static boolean bool(String value, boolean defaultValue)
	{
		return value == null ? defaultValue : value.equalsIgnoreCase("true");
	}

	/** four comma separated integers */
	private static int[] quad(String value)
	{
		int[] result = new int[4];
		String[] parts = value.split(",");
		for (int i = 0; i < 4 && i < parts.length; i++)
			result[i] = integer(parts[i], 0);
		return result;
	}

	private static Insets insets(String value)
	{
		int[] q = quad(value);
		return new Insets(q[1], q[0], q[3], q[2]);
	}

	private static Font font(Node n, Font defaultFont)
	{
		String style = text(n.get("style"), "0").toLowerCase();
		int s = integer(style, -1);
		if (s < 0)
			s = (style.indexOf("bold") >= 0 ? Font.BOLD : 0) | (style.indexOf("italic") >= 0 ? Font.ITALIC : 0);
		return new Font(text(n.get("name"), defaultFont.getName()), s, integer(n.get("size"), defaultFont.getSize()));
	}

	private static int keyCode(String value)
	{
		if (value == null)
			return 0;
		int code = integer(value, -1);
		if (code >= 0)
			return code;
		KeyStroke ks = KeyStroke.getKeyStroke(value.startsWith("VK_") ? value.substring(3) : value);
		return ks == null ? 0 : ks.getKeyCode();
	}

	/**
	 * Parse "#RRGGBB" or "r,g,b"; the default if the value is null or neither
	 */
	public static Color parseColor(String value, Color defaultColor)
	{
		if (value == null)
			return defaultColor;
		value = value.trim();
		try
		{
			if (value.startsWith("#"))
				return new Color(Integer.parseInt(value.substring(1), 16));
			String[] parts = value.split(",");
			if (parts.length == 3)
				return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		}
		catch (IllegalArgumentException e)
		{
		}
		return defaultColor;
	}

	/** bytes of an image value: the file of a skin image key, else a file of the description */
	private byte[] bytes(String value)
	{
		if (value == null)
			return null;
		byte[] data = skin.findImageBytes(value);
		if (data == null)
			data = loader.loadBytes(value);
		if (data == null)
			System.err.println("Skin image not found: " + value + " (" + xmlPath + ")");
		return data;
	}

	private ImageIcon image(String value)
	{
		byte[] data = bytes(value);
		return data == null ? null : new ImageIcon(data);
	}

	/**
	 * Return the bytes of an entry of an archive (a folder stands for an unpacked one), or of a
	 * resource of a class loader (the one of the skin engine when both are null); null if it
	 * can't be read
	 */
	public static byte[] loadBytes(String archive, ClassLoader loader, String path)
	{
		InputStream in = null;
		ZipFile zip = null;
		try
		{
			if (archive != null && new File(archive).isDirectory())
				in = new FileInputStream(new File(archive, path));
			else if (archive != null)
			{
				zip = new ZipFile(archive);
				ZipEntry entry = zip.getEntry(path);
				if (entry == null)
					return null;
				in = zip.getInputStream(entry);
			}
			else
				in = (loader != null ? loader : SkinParser.class.getClassLoader()).getResourceAsStream(path);
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				if (zip != null)
					zip.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
