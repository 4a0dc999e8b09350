/*
 * Wires an input filter to a source through a mediating filter that it creates by reflection.
 * registerAccessors names each input filter's set and get methods, setSource names the source and
 * its getter, and addCandidateClasses lists the classes that may mediate; all must be called
 * before connect. connect hands a no-argument result of a new mediator to the input filter's
 * setter. It then feeds the input filter's getter result and the source's getter result into the
 * mediator, and records the link so disconnect can later stop and release both filters.
 */
package qnext.external.services.common.data;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.CompositeFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterControl;

/**
 * Connects filters through reflection, using registered accessor names
 * and a set of candidate mediating filter classes.
 */

public class FilterConnector
{
	//key=filter, value=table of "Set" and "Get" accessor names
	protected Hashtable accessorNames;
	//  the source filter
	protected Object source;
	/**
	 * Name of the public no-argument method on source whose result connectToSource passes to the
	 * mediating filter.
	 */
	protected String sourceGetter;
	protected Hashtable connections;	//key=inFilter value = vector(outFilter, input method name, connected method name) 
	protected Collection candidateClasses;	//Vector of <Class>es
	/**
	 * Name of the mediator method that accepted the source's output. connectToSource writes it and
	 * connect reads it right after, so it only describes the latest connection.
	 */
	protected String connectedMethod;

	public FilterConnector()
	{
		accessorNames = new Hashtable();
		candidateClasses = new Vector();
		connections = new Hashtable(); 
	}

	/**
	 * Replaces any earlier registration for the same key. canConnect, connect and
	 * connectInnerFilter look the key up and dereference the result, so an unregistered filter
	 * makes them throw NullPointerException.
	 */
	public synchronized void registerAccessors(Object key, String getterName, String setterName)
	{
		Hashtable names = new Hashtable(2);
		names.put("Set", setterName);
		names.put("Get", getterName);
		accessorNames.put(key, names);
	}

	public synchronized void setSource(Object source, String sourceGetterName)
	{
		this.source = source;
		this.sourceGetter = sourceGetterName;
	}

	/**
	 * Only stops the two filters; the record stays in connections, so disconnect can still find it
	 * afterwards.
	 */
	public synchronized boolean disconnectInput(Object inFilter)
	{
		Vector connection = (Vector)connections.get(inFilter);
		if (null == connection){
			Exception e = new Exception("Cannot find input filter!");
			e.printStackTrace();
			return false;
		}
		
		Object outFilter = connection.get(0);
		if ( outFilter instanceof FilterControl) {
			((FilterControl)outFilter).stop();
		}
		if ( inFilter instanceof FilterControl) {
			((FilterControl)inFilter).stop();
		}

		return true;
	}

	/**
	 * Stops both filters, then drops the record and the accessor registration, so the input filter
	 * must be registered again before it can be reconnected. Returns false only when no record
	 * exists.
	 */
	public synchronized boolean disconnect(Object inFilter)
	{
		boolean status = true;
		Vector connection = (Vector)connections.get(inFilter);
		
		if (null == connection)
		{
			Exception e = new Exception("Cannot find input filter!");
			e.printStackTrace();
			return false;
		}
		
		disconnectInput(inFilter);
		connections.remove(inFilter);
		accessorNames.remove(inFilter);
		Object outFilter = connection.get(0);

		if (inFilter instanceof FilterControl) 
		{
			FilterControl fc=(FilterControl)(inFilter);				
			fc.disconnect();
		} 
		if (outFilter instanceof FilterControl) 
		{
			FilterControl fc = (FilterControl)(outFilter);
			fc.disconnect();
		} 

		return status;
	}

	/**
	 * Appends in array order and keeps duplicates; connect tries candidates in this order.
	 */
	public synchronized void addCandidateClasses(Class[] packageClasses)
	{
		int length = packageClasses.length;
		for (int i = 0; i < length; ++i)
		{
			candidateClasses.add(packageClasses[i]);
		}
	}

	/**
	 * A lighter check than connect that creates nothing. It only asks whether some candidate class
	 * declares or inherits a public no-argument method whose return type is the setter's parameter
	 * type or a supertype of it.
	 */
	public synchronized boolean canConnect(Object inFilter)
	{
		Class inFilterClass = inFilter.getClass();
		//find the input method
		Method[] inFilterMethods = inFilterClass.getMethods();

		String setAccessorName = (String)((Hashtable)accessorNames.get(inFilter)).get("Set");
		for (int i = 0; i < inFilterMethods.length; ++i)
		{
			Method inputMethod = inFilterMethods[i];
			if (inputMethod.getName().equals(setAccessorName))
			{
				//check for a candidate filter providing the input type
				Class[] inputMethodParamType = inputMethod.getParameterTypes();
				Class inputType = inputMethodParamType[0];
				Iterator iterator = candidateClasses.iterator();
 
				while (iterator.hasNext())
				{
					Class filterClass = (Class)iterator.next();
					Method[] filterMethods = filterClass.getMethods();
					for (int j = 0; j < filterMethods.length; ++j)
					{
						Method m = filterMethods[j];
						Class[] outputMethodParamType = m.getParameterTypes();
						if (0 == outputMethodParamType.length
								&&
								true == m.getReturnType().isAssignableFrom(inputType))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * For each public method named like the registered setter, tries each candidate class and each
	 * of its public no-argument methods whose return type is the setter's parameter type or a
	 * supertype. For example, with setInput(BufferedReader), a method returning Reader passes this
	 * test, but the object it actually returns must still be a BufferedReader; otherwise the
	 * mediator is disposed and the next method is tried.
	 */
	public synchronized boolean connect(Object inFilter)
	{
		boolean status = false;
		Class inFilterClass = inFilter.getClass();

		String accessorName = (String)((Hashtable)accessorNames.get(inFilter)).get("Set");

		Method[] methods = inFilterClass.getMethods();
		for (int i = 0; i < methods.length; ++i)
		{
			Method method = methods[i];
			String methodName = method.getName();

			if (methodName.equals(accessorName))
			{
				try 
				{
					Class[] paramTypes = method.getParameterTypes();
					Iterator iterator = candidateClasses.iterator();
					while (iterator.hasNext())
					{
						Class candClass = (Class)iterator.next();
						Method[] candMethods = candClass.getMethods();

						Class paramType = paramTypes[0];
						for (int j = 0; j < candMethods.length; ++j)
						{
							Method candMethod = null;
							try
							{
								candMethod = candMethods[j];
								Class[] params = candMethod.getParameterTypes();
								if ((params.length == 0) 
										&& 
										(true == candMethod.getReturnType().isAssignableFrom(paramType))
										)
								{
									try
									{
										//try to create the filter
										Object outFilter = null;
				
										//if we couldn't create the mediating filter, we couldn't connect
										try 
										{
											// Needs an accessible no-argument constructor, or the
											// next candidate method is tried. When both sides are
											// FilterContext, the mediator joins the input filter's
											// CompositeFilter.
											outFilter = candClass.newInstance();
											if ((outFilter instanceof FilterContext) 
											&&  (inFilter instanceof FilterContext) )
											{
												CompositeFilter cf = ((FilterContext)inFilter).getFilter();
												((FilterContext)outFilter).setFilter(cf);
											}
										} 
										catch (InstantiationException e) 
										{
											continue;
										}
										catch (IllegalAccessException e) 
										{
											continue;
										}

										Object dataFilter = null;
				
										try{
											// A null argument array is accepted for a method
											// without parameters. Any reflection failure leaves
											// dataFilter null, which leads into the dispose branch
											// below.
											dataFilter = candMethod.invoke(outFilter, null);
										} 
										catch(IllegalAccessException e) 									{} 
										catch(IllegalArgumentException e)									{} 
										catch(InvocationTargetException e)
										{} 
			
										if (null == dataFilter)
										{ 
											Disposer.dispose(outFilter);
											continue;
										}

										if (false == paramType.isAssignableFrom(dataFilter.getClass()))
										{
											Disposer.dispose(outFilter);
											continue;
										}

										//Establish the connection
										Object[] args = new Object[1];
										args[0] = dataFilter;
										method.invoke(inFilter, args);

										status = connectInnerFilter(inFilter, outFilter);

										//record the connections
										if (true == status)
										{
											// Holds, in order, the mediator, the input filter's
											// setter name and the mediator method that took the
											// source output; disconnect relies on index 0 being
											// the mediator.
											Vector connection = new Vector(3);
											connection.add(outFilter);
											connection.add(methodName);
											connection.add(connectedMethod);
											connections.put(inFilter, connection);	
											((FilterControl)outFilter).start();
										}

										return status;
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							} catch (Exception ce) {
								
							}
						}
					}
				} catch (Exception me) {
					
				}
			}
		}

		return false;
	}

	/**
	 * Calls the registered get method on the input filter and passes its result to the first
	 * public one-argument method of the mediator that accepts that object's class, then wires the
	 * source. If an invocation throws, the next method is tried.
	 */
	private boolean connectInnerFilter(Object inFilter, Object moutFilter)
	{
		String getterName = (String)((Hashtable)accessorNames.get(inFilter)).get("Get");
		
		Object iSrcFilter = null; 
		Object input = null;
		try {
			Method m = inFilter.getClass().getMethod(getterName, null);
			input = m.invoke(inFilter,null);
			} 
		catch(Exception e) 			{
			System.out.println("connectInterFiltersWithInFilter");
			e.printStackTrace();
			}
		Object[] args = new Object[1];
		args[0] = input;

		Class inputClass = input.getClass();

		Class filterClass = moutFilter.getClass();
		//find the input method
		Method[] filterMethods = filterClass.getMethods();

		int i;
		// Class.getMethods returns methods in no particular order, so when several methods accept
		// the input, which one is used is not fixed.
		for (i = 0; i < filterMethods.length; ++i)
		{
			Method m = filterMethods[i];
			
			try{ 
				Class[] params = m.getParameterTypes();
				if (params.length != 1){
					continue;
				}

				try { 
					if (true != params[0].isAssignableFrom(inputClass)){
						continue;
					}

					m.invoke(moutFilter, args); 
					return connectToSource(moutFilter);
				} catch (Exception e) {
					System.out.println("connectInterFiltersWithInFilter");
					e.printStackTrace();
				}
			} catch (Exception e1) {
			} 
		} 

		return false;
	} 

	/**
	 * Calls the source getter and passes its result to the first one-parameter mediator method
	 * that accepts it. Returns false when no method accepts it or when reading the source fails,
	 * for example before setSource has been called.
	 */
	private boolean connectToSource(Object moutFilter)
	{
		boolean status = false;
		String methodName = null;
		try{
			Method m = source.getClass().getMethod(sourceGetter, null);
			Object input = m.invoke(source,null);
			Object[] args = new Object[1];
			args[0] = input;

			Class inputClass = input.getClass();
			//find the input method
			Method[] filterMethods = moutFilter.getClass().getMethods();
			int i;

			for (i = 0; i < filterMethods.length; ++i)
			{
				Method method = filterMethods[i];

				try
				{
					Class[] params = method.getParameterTypes();
					//the first single-argument method accepting the input is used
					if ((params.length == 1) && (true == params[0].isAssignableFrom(inputClass)))
					{
						method.invoke(moutFilter, args);
						methodName = method.getName();
						status = true;
						break;
					}
				}
				catch (IllegalAccessException e)
				{
				}
				catch (IllegalArgumentException e)
				{
				}
				catch (InvocationTargetException e)
				{
				}
			}

		} catch (Exception e) {
			System.out.println("connectInterFiltersWithOutFilter");
			e.printStackTrace();
		}

		if (true == status)
		{
			// Only a successful call updates connectedMethod, so a failed attempt leaves the value
			// from the previous connection.
			if (methodName != null){	connectedMethod=methodName;		}
		}

		return status;
	}
}
