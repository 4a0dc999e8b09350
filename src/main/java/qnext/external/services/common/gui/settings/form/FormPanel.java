package qnext.external.services.common.gui.settings.form;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import qnext.external.services.common.gui.skin.SkinResource;

/**
 * A settings form: the frame template of its skin section placed in this panel, and the named
 * values it edits ("true"/"false" for the flags). The button of the section named after a value
 * (key prefix + value name) shows that value as its selection.
 */
public abstract class FormPanel extends JPanel
{
	private final FormContent content = new FormContent();
	private final Map values = new HashMap();

	protected abstract SkinResource getSkinResource();

	public FormSkin getFormSkin()
	{
		return (FormSkin) getSkinResource();
	}

	public FormContent getContent()
	{
		return content;
	}

	/**
	 * Places the form's template in this panel; the panel must already be inside a skinned window.
	 */
	protected void initComponents()
	{
		FormSkin skin = getFormSkin();
		SkinFrame frame = SkinWindow.getSkinFrame(this);
		if (false == content.getSkinAPI().getUtility().frameExists(skin.getFormKey()))
		{
			// the form's frame is in its service's skin extension, in the folder of its classes
			String name = getClass().getName();
			String folder = name.substring(0, name.indexOf('.', name.indexOf(".services.") + 10)).replace('.', '/');
			content.getSkinAPI().loadSkinExtension(this, folder + "/" + skin.getSkinFile(), folder);
		}
		if (false == content.getSkinAPI().getUtility().addChildTemplate(frame, content.getQueryHandler(),
				skin.getFormKey(), this, 0))
		{
			throw new IllegalStateException("No skin for " + skin.getFormKey());
		}
		if (null != content.getQueryHandler())
		{
			content.getQueryHandler().attachTo(this);
		}
	}

	/** Builds the form (initComponents), for the page that shows it. */
	public void build()
	{
		initComponents();
	}

	/** The component of the form with that id, or null before initComponents. */
	public InstanceQuery findComponent(String id)
	{
		SkinWindow window = (SkinWindow) getClientProperty(SkinWindow.class);
		return (null == window) ? null : window.findComponent(id);
	}

	public String getValue(String name)
	{
		synchronized (values)
		{
			return (String) values.get(name);
		}
	}

	/** True when the value changed. */
	public boolean setValue(String name, String value)
	{
		synchronized (values)
		{
			Object old = values.put(name, value);
			return (null == old) ? (null != value) : (false == old.equals(value));
		}
	}

	/** Shows the values in the form's buttons. */
	public void refresh()
	{
		String prefix = getSkinResource().getKeyPrefix();
		synchronized (values)
		{
			for (Iterator it = values.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				InstanceQuery query = findComponent(prefix + entry.getKey());
				if (query instanceof AbstractButton)
				{
					((AbstractButton) query).setSelected(Boolean.valueOf((String) entry.getValue()).booleanValue());
				}
			}
		}
		repaint();
	}
}
