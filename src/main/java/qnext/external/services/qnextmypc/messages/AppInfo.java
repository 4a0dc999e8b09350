/*
 * Describes one application window by its executable path, title, name, process and window ids, a
 * type code, PCTLo/PCTHi and UWID values, and an allowed/denied custom flag, and converts it to
 * and from XML child elements. load hands the element to parseInto, which gathers every recognised
 * child into locals, fills in defaults and fallbacks, and only then pushes the values through the
 * setters. save writes one child element per field, and writeXml and readXml are the
 * XmlSerializable entry points that just delegate to save and load.
 */
package qnext.external.services.qnextmypc.messages;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public class AppInfo implements XmlSerializable
{
	/**
	 * Local definition of strings from xml data.
	 */
	private static final String TITLE_TAG = "Title";
	private static final String EXEC_PATH_TAG = "ExecPath";
	private static final String PROCESS_ID_TAG = "ProcessID";
	private static final String WINDOW_ID_TAG = "WindowID";
	private static final String NAME_TAG = "Name";
	private static final String TYPE_TAG = "Type";
	private static final String PCT_LO_TAG = "PCTLo";
	private static final String PCT_HI_TAG = "PCTHi";
	private static final String UWID_TAG = "UWID";
	private static final String CUSTOM_PROPERTY_TAG = "CustomProperty";

	/**
	 * Default handed to XmlUtil.getInt for the ids, PCT and UWID values, and the value the final
	 * check in parseInto treats as no process id or no window id.
	 */
	private static final int  DEFAULT_ZERO = 0;

	/**
	 * Only these two codes are ever stored in customProperty: setCustomProperty rejects anything
	 * else, and parseInto maps any other parsed value to CUSTOM_VALUE_DENIED first.
	 */
	public static final int CUSTOM_VALUE_ALLOWED = 1;		// Allow this application/window
	public static final int CUSTOM_VALUE_DENIED = 2;		// Do not allow this applications/window

    /**
     * isPrimaryType is true only for TYPE_VALUE_A; parseInto starts the type at TYPE_VALUE_B, so
     * an element without a Type child is not primary.
     */
    public static final int TYPE_VALUE_A = 1;
    public static final int TYPE_VALUE_B = 2;
    
	/**
	 * Item title -- the title of the application's window.
	 */
	private String title;
	
	/**
	 * The program executable.
	 */
	private String execPath;
	
	/**
	 * The id of the process owning this window.
	 */
	private int processId;
	
	/**
	 * The id of this window.
	 */
	private int windowId;
	
	/**
	 * The type of the application (either Primary/Secondary)
	 */
	private int type;

    /**
	 * The PCTLo and PCTHi values.
	 */
	private int pctLow;
	private int pctHigh;
	
	/**
	 * The UWID value.
	 */
	private int uwid;

	/**
	 * Custom property: either CUSTOM_VALUE_ALLOWED or CUSTOM_VALUE_DENIED.
	 */
	private int customProperty = CUSTOM_VALUE_DENIED;		// Forbidden by default!
	
	/**
	 * The name of the application.
	 */
    private String name;

    /**
     * Getter/Setter for pctLo
     */
    public int getPctLow() 
    {
        return pctLow;
    }
 
	public void setPctLow(int pctLow) 
    {
        this.pctLow = pctLow;
    }
	           
    /**
     * Getter/Setter for pctHi
     */
	public int getPctHigh() 
    {
        return pctHigh;
    }

    public void setPctHigh(int pctHigh) 
    {
        this.pctHigh = pctHigh;
    }

    /** 
     * Getter/Setter for uwid 
     * @return property value 
     */
	public int getUwid() 
    {
        return uwid;
    }
                 
    public void setUwid(int uwid)
    {
        this.uwid = uwid;
    }

    public int getCustomProperty()
    {
        return customProperty;
    }

	/**
	 * Used before parsing: every field keeps its Java default except customProperty, which starts
	 * as CUSTOM_VALUE_DENIED, until load fills them in.
	 */
	AppInfo()
	{
	}
	
	/**
	 * customProperty is not a parameter, so an item built here stays CUSTOM_VALUE_DENIED; the
	 * pctLo and pctHi arguments land in pctLow and pctHigh.
	 */
	public AppInfo( String execPath, String title, String name, int processId, int windowId, int type, int pctLo, int pctHi, int uwid )
	{
		this.execPath = execPath;
		this.title = title;
		this.name = name;
		this.processId = processId;
		this.windowId = windowId;
		this.type = type;
        this.pctLow = pctLo;
        this.pctHigh = pctHi;

        this.uwid = uwid;
	}
	
	/**
	 * Copy constructor. This is NOT a deep copy: the strings are reused
	 * from the original content!
	 * 
	 * @param t The copied item.
	 */
	public AppInfo( AppInfo t )
	{
		this.execPath = t.execPath;
		this.title = t.title;
		this.name = t.name;
		this.processId = t.processId;
		this.windowId = t.windowId;
		this.type = t.type;
        this.pctLow = t.pctLow;
        this.pctHigh = t.pctHigh;

        this.uwid = t.uwid;
        // Unlike the field constructor, the copy also carries over the custom allowed/denied flag.
        this.customProperty = t.customProperty;
	}
	
	public final String getExecPath()
	{
		return execPath;
	}

	public void setExecPath( String path )
	{
		this.execPath = path;
	}
	
	public final String getTitle()
	{
		return title;
	}
	
	public void setTitle( String title )
	{
		this.title = title;
	}
	
	public void setName( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public int getProcessId()
	{
		return processId;
	}

	public void setProcessId( int processId )
	{
		this.processId = processId;
	}
	
	public int getWindowId()
	{
		return windowId;
	}

	public void setWindowId( int windowId )
	{
		this.windowId = windowId;
	}
	
	/**
	 * True only when type is TYPE_VALUE_A (1); a type of 2, the 0 left by the package constructor,
	 * or any other number gives false.
	 */
	public boolean isPrimaryType()
	{
		return this.type == AppInfo.TYPE_VALUE_A;
	}
	
	public void setType( int type )
	{
		this.type = type;
	}

	/**
	 * Fills this object in place and can throw IllegalArgumentException from parseInto, by which
	 * point the fields have already been overwritten.
	 */
	public void load( Element node )
	{
		parseInto( node, this );
	}

	/**
	 * Writes ten child elements, one per field; the order differs from the branch order in
	 * parseInto, which matches tags by name regardless of position.
	 */
	public void save( Element target )
	{
		XmlUtil.setText( target, TITLE_TAG, title );
		XmlUtil.setText( target, EXEC_PATH_TAG, execPath );
		XmlUtil.setText( target, PROCESS_ID_TAG, String.valueOf( processId ) );
		XmlUtil.setText( target, WINDOW_ID_TAG, String.valueOf( windowId ) );
		XmlUtil.setText( target, NAME_TAG, name );
		XmlUtil.setText( target, PCT_HI_TAG, String.valueOf( pctHigh ) );
		XmlUtil.setText( target, PCT_LO_TAG, String.valueOf( pctLow ) );
	        XmlUtil.setText( target, UWID_TAG, String.valueOf( uwid ) );
		XmlUtil.setText( target, CUSTOM_PROPERTY_TAG, String.valueOf( customProperty ) );
		XmlUtil.setText( target, TYPE_TAG, String.valueOf( type ) );
	}
	
	/**
	 * Get the title, name, process and window ID's for the input.
	 * 
	 * @param target    The source xml to parse.
	 * @param props The properties to configure.
	 * @throws IllegalArgumentException If the target is invalid.
	 */
	private static final void parseInto( Node target, AppInfo props )
			throws IllegalArgumentException
	{
		// Locals start at the values used when a tag is missing, and the target object is not
		// touched until every child has been scanned.
		String title = null;    
		String path = null;     
		int processId = 0;      
		int windowId = 0;       
		int type = TYPE_VALUE_B;
		String name = null;
		int pctLo = 0;
		int pctHi = 0;      
        	int uwid = 0;
		int customProperty = CUSTOM_VALUE_DENIED;		// Forbidden by default!

		NodeList children = target.getChildNodes();
		int count = children.getLength();
		for (int ii = 0; ii < count; ++ii)
		{
			// A failure while reading one child is logged and only that child is skipped, so the
			// remaining fields still load.
			try
			{
				Node child = children.item( ii );
				if (child.getNodeType() == Node.ELEMENT_NODE)
				{
					String childName = child.getNodeName();
					// Tag names match case-insensitively; if a tag repeats, the last occurrence
					// wins.
					if (TITLE_TAG.equalsIgnoreCase( childName ))
					{
						title = XmlUtil.getText( child, null );
					}
					else if (EXEC_PATH_TAG.equalsIgnoreCase( childName ))
					{
						path = XmlUtil.getText( child, null );
					}
					else if (PROCESS_ID_TAG.equalsIgnoreCase( childName ))
					{
						processId = XmlUtil.getInt( child, DEFAULT_ZERO );
					}
					else if (PCT_HI_TAG.equalsIgnoreCase( childName ))
					{
						pctHi = XmlUtil.getInt( child, DEFAULT_ZERO );
					}
					else if (PCT_LO_TAG.equalsIgnoreCase( childName ))
					{
						pctLo = XmlUtil.getInt( child, DEFAULT_ZERO );
					}	
					else if (UWID_TAG.equalsIgnoreCase( childName ))
					{
						uwid = XmlUtil.getInt( child, DEFAULT_ZERO );
					}
					else if (WINDOW_ID_TAG.equalsIgnoreCase( childName ))
					{
						windowId = XmlUtil.getInt( child, DEFAULT_ZERO );
					}
					else if (NAME_TAG.equalsIgnoreCase( childName ))
					{
						name = XmlUtil.getText( child, null );
					}
					else if (CUSTOM_PROPERTY_TAG.equalsIgnoreCase( childName ))
					{
						customProperty = XmlUtil.getInt( child, CUSTOM_VALUE_DENIED );
					}
					else if (TYPE_TAG.equalsIgnoreCase( childName ))
					{
						type = XmlUtil.getInt( child, TYPE_VALUE_B );
					}
				}
			}
			catch (Throwable t)
			{
				Debug.logExceptionAt( t, ErrorLevel.WARN );
			}
		}

		props.setExecPath( path );
		props.setTitle( title );
		props.setProcessId( processId );
		props.setWindowId( windowId );
		// With no Name element the title doubles as the name, so a title-only item still has a
		// name.
		if (null == name)
		{
			name = title;
		}
		props.setName( name );
		props.setType( type );
        	props.setUwid( uwid );
		props.setPctHigh( pctHi );          
		props.setPctLow( pctLo );
		// Codes outside the two allowed ones, for example 0 or 5, become CUSTOM_VALUE_DENIED here,
		// so setCustomProperty below never throws for parsed data.
		switch (customProperty)
		{
		    case CUSTOM_VALUE_DENIED:
		    case CUSTOM_VALUE_ALLOWED:
		        break;
		    default:
		        customProperty = CUSTOM_VALUE_DENIED;
		}
		props.setCustomProperty( customProperty );
		
		// Because name has already fallen back to title, a null name means the title is null too;
		// the node is rejected only when all three strings are null and both ids are 0.
		if ((name == null) && 
				(title == null) && (path == null) && 
				(DEFAULT_ZERO == processId) && (DEFAULT_ZERO == windowId))
		{
			throw new IllegalArgumentException( "Invalid input node(s)" );
		}
	}

	/**
	 * @param item  The custom value: either CUSTOM_VALUE_ALLOWED or CUSTOM_VALUE_DENIED.
	 */
	private void setCustomProperty( int item )
	{
		// Accepts only the two custom codes; any other value throws IllegalArgumentException and
		// leaves the current value unchanged.
		switch (item)
		{
		    case CUSTOM_VALUE_DENIED:
		    case CUSTOM_VALUE_ALLOWED:
                customProperty = item;
                break;
		    default:
                throw new IllegalArgumentException( new String( "Illegal custom value!" ) );
		}
	}

	/**
	 * Shows title, path, process id, window id, name and type only; the PCT values, UWID and
	 * custom flag are not printed.
	 */
	public String toString()
	{
		StringBuffer    result = new StringBuffer();
		
		result.append( "Title: " );
		result.append( title );
		result.append( " " );
		result.append( "ExecName: " );
		result.append( execPath );
		result.append( " " );
		result.append( "ProcID: " );
		result.append( processId );
		result.append( " " );
		result.append( "HWND: " );
		result.append( windowId );
		result.append( " " );
		result.append( "Name: " );
		result.append( name );
		result.append( " " );
		result.append( "Type: " );
		result.append( type );
		
		return result.toString();
	}
	
	/**
	 * Compares title and exec path with null handling, plus process id, window id, type, PCTLo,
	 * PCTHi and UWID; name and custom property are not compared, so two items that differ only
	 * there are equal.
	 */
	public boolean equals( Object other )
	{
		if (null == other)
		{
			return false;
		}

		if (this == other)
		{
			return true;
		}
		
		boolean equals = false;
		if (other instanceof AppInfo)
		{
			AppInfo test = (AppInfo)other;		// Cast away!
			equals = (title == null) ? (test.title == null) : title.equals( test.title );
			equals = equals && ((execPath == null) ? (test.execPath == null) : execPath.equals( test.execPath ));
		    equals = equals && (processId == test.processId);
		    equals = equals && (windowId == test.windowId);
		    equals = equals && (type == test.type);
		    equals = equals && (pctLow == test.pctLow);
		    equals = equals && (pctHigh == test.pctHigh);
		    equals = equals && (uwid == test.uwid);
		}
		
		return equals;
	}

	public void writeXml(Element target) {
		save(target);
	}

	public void readXml(Element source) {
		load(source);
	}
}
