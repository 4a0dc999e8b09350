package com.melralix.osx;

public class ResultHolder{
	protected final int WAIT_TIME=2000; //2 seconds
	protected Object result=null;
	protected boolean noResult=true;
	
	public synchronized void set(Object result){
		if(noResult){
			this.result=result;
			noResult=false;
			this.notify(); //whoosh to the next thread
		} //set while already full? no can do bud
	}
	
	public synchronized Object get(){
		boolean waitFirst=NativeMozillaLibrary.flowGuard;
		while(waitFirst || noResult){
			waitFirst=false;
			try{
				this.wait(WAIT_TIME);
			}catch(final InterruptedException ie){
				//keep waiting
			}
		}
		return result;
	}
	
	public boolean noResult(){
		return noResult;
	}
}
