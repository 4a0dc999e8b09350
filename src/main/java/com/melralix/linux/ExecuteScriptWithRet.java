package com.melralix.linux;

public class ExecuteScriptWithRet extends ResultTask {
	String script;
	public ExecuteScriptWithRet(MozillaBrowserCanvas a_canvas, String a_script)
	{
		super(a_canvas);
		script=a_script;

	}

	public boolean task(TaskContext tc)
	{
		setResult(NativeMozillaLibrary.executeScriptWithResult(canvas.getNativePointer(), script));
		return false;
	}

}
