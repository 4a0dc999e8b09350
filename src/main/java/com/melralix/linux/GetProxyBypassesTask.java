package com.melralix.linux;

class GetProxyBypassesTask extends ResultTask{
	public GetProxyBypassesTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	@Override
	public boolean task(TaskContext workerthread) {
		 setResult(NativeMozillaLibrary.getProxyBypasses());
		return false;
	}
}
