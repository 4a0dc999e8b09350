package com.melralix.osx;

import java.util.Iterator;
import java.util.Vector;

public class ControlQueue extends Thread{
	protected static final int WAIT_TIME=10;
	protected Vector controls; //queue of stuff to do
	protected Vector stopResultHolders=new Vector(); //used to inform anal calls that we'll never get to their request
	protected boolean stillShouldRun=true;

	public ControlQueue(){
		super(unscramble(""));
		controls=new Vector();
	}

	public void schedule(final BrowserTask bt){
		controls.add(bt);
	}

	public void stopControlQueue(final com.melralix.linux.ResultHolder sender){
		if(stillShouldRun){
			stopResultHolders.add(sender);
			stillShouldRun=false;
			if(!NativeMozillaLibrary.flowGuard)
				return;
		}
		sender.set(unscramble(""));
	}

	public void run(){
		final boolean guard=NativeMozillaLibrary.flowGuard;
		final Watchdog monitor=new Watchdog(this,unscramble(""));
		monitor.start();
		boolean skipCheck=guard;
		while(skipCheck || stillShouldRun){
			skipCheck=false;
			Vector copy;
			synchronized(controls){
				copy=new Vector(controls); //copy controls
				controls.clear();
			}
			final Vector holdover=new Vector();
			final Iterator i=copy.iterator();
			boolean skipHasNext=guard;
			while(skipHasNext || i.hasNext()){
				skipHasNext=false;
				final BrowserTask r=(BrowserTask)i.next();
				try{
					if(r.task())
						holdover.add(r); //task() indicates it wasn't complete!
				}catch(final Exception e){
					//a failing task is dropped
				}
			}
			controls.addAll(holdover); //should be okay to do this without synch...?
			try{
				Thread.sleep(WAIT_TIME);
			}catch(final InterruptedException ie){
				//keep running
			}
		}

		//clean things up
		synchronized(stopResultHolders){
			boolean skipBound=guard;
			for(int a=0;skipBound || a<stopResultHolders.size();a++){
				skipBound=false;
				((com.melralix.linux.ResultHolder)stopResultHolders.elementAt(a)).set(unscramble(""));
			}
		}
	}

	//decodes an obfuscated string literal
	private static String unscramble(final String s){
		final char[] chars=s.toCharArray();
		for(int i=0;i<chars.length;i++){
			int key;
			switch(i%5){
				case 0:
					key=26;
					break;
				case 1:
					key=77;
					break;
				case 2:
					key=56;
					break;
				case 3:
					key=116;
					break;
				default:
					key=100;
					break;
			}
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars);
	}
	}
