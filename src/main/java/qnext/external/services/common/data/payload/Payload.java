/*
 * Abstract base for typed payloads. Each subclass supplies a Byte type id and its own stream form,
 * and clone uses Object.clone, which makes a shallow field copy.
 */
package qnext.external.services.common.data.payload;

import java.io.IOException;

import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;

public abstract class Payload implements ByteStreamable, Cloneable
{
	public abstract Byte getTypeId();

	/** Reads back what toByteStream wrote. */
	public abstract void fromByteStream(DataReader is) throws IOException;

	/**
	 * Public so that PayloadRegistry.copy can clone prototypes.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		Object cl = super.clone();
		return cl;
	}
}
