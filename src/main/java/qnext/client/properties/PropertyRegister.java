package qnext.client.properties;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * The Properties item of the main menu acts on the registered component that last had the focus:
 * the contact tree, the zone tree or the service list.
 */
public class PropertyRegister
{
	public interface PropertyListener
	{
		public void propertyActionPerformed(Component component);

		public boolean isPropertyEnabled(Component component);
	}

	private static Component current = null;
	private static PropertyListener currentListener = null;

	private PropertyRegister()
	{
	}

	/** Registers a component: once it gains the focus, Properties goes to its listener. */
	public static void add(final Component component, final PropertyListener listener)
	{
		component.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				select(component, listener);
			}
		});
	}

	static synchronized void select(Component component, PropertyListener listener)
	{
		current = component;
		currentListener = listener;
	}

	/** True when the component last focused has properties to show now. */
	public static synchronized boolean isEnabled()
	{
		return currentListener != null && currentListener.isPropertyEnabled(current);
	}

	/** Shows the properties of what the component last focused has selected. */
	public static void trigger()
	{
		Component component;
		PropertyListener listener;
		synchronized (PropertyRegister.class)
		{
			component = current;
			listener = currentListener;
		}
		if (listener != null)
			listener.propertyActionPerformed(component);
	}
}
