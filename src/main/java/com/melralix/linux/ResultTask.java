package com.melralix.linux;

abstract class ResultTask extends CanvasTask{
	protected ResultHolder result;
	@Override
	public Object getResult() {
		return result.get();
	}

	protected void setResult(Object result){
		this.result.set(result);
	}
	
	public ResultTask(MozillaBrowserCanvas canvas){
		super(canvas);
		result = new ResultHolder();
	}
}
