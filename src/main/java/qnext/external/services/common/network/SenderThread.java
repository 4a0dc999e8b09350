package qnext.external.services.common.network;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.interf.DataReceiver;
import qnext.external.services.common.data.packet.Packet;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * The thread that hands a channel's outgoing packets to its receiver, as bytes that Packet.parse
 * reads back. send hands a packet on at once; a subclass may queue packets instead and hand them
 * on in one buffer from process, which runs on this thread each time wakeUp is called (at once
 * while canAccept is false). The photo twin of PacketBatchSender.
 */
public class SenderThread extends Thread
{
	protected final Object lock = new Object();

	private final boolean looping;
	private volatile boolean running = true;
	private boolean woken;
	private DataReceiver receiver;

	public SenderThread(boolean looping)
	{
		super("SenderThread");
		this.looping = looping;
		setDaemon(true);
	}

	public void setReceiver(DataReceiver receiver)
	{
		this.receiver = receiver;
	}

	public void send(Packet packet)
	{
		deliver(packet.toBytes());
	}

	/** Hands the packets on in one buffer, in their order. */
	protected void sendAll(List packets)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (Iterator iterator = packets.iterator(); iterator.hasNext();)
		{
			byte[] bytes = ((Packet) iterator.next()).toBytes();
			buffer.write(bytes, 0, bytes.length);
		}
		deliver(buffer.toByteArray());
	}

	private void deliver(byte[] bytes)
	{
		DataReceiver target = receiver;
		if (null != target)
		{
			target.onReceive(new ValueHolder(bytes));
		}
	}

	protected void wakeUp()
	{
		synchronized (lock)
		{
			woken = true;
			lock.notifyAll();
		}
	}

	/** Runs on this thread after each wake-up. */
	protected void process()
	{
	}

	/** False when work is waiting, so the thread does not wait for the next wake-up. */
	protected boolean canAccept()
	{
		return true;
	}

	/** Ends the thread after the pass that is running. */
	public void shutdown()
	{
		running = false;
		wakeUp();
	}

	public void run()
	{
		do
		{
			synchronized (lock)
			{
				while (running && false == woken && canAccept())
				{
					try
					{
						lock.wait();
					}
					catch (InterruptedException e)
					{
						running = false;
					}
				}
				woken = false;
			}
			if (false == running)
			{
				break;
			}
			process();
		}
		while (looping);
	}
}
