/*
 * A Payload that carries one string label and is registered in PayloadRegistry under type id 1 by
 * its static initializer. The prototype is in the registry only after this class has been
 * initialized. toByteStream and fromByteStream write and read the label as modified UTF-8.
 */
package qnext.external.services.common.data.payload;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.serial.DataReader;

public class LabelPayload extends Payload 
{
	private static final Byte typeId = new Byte((byte) 1);
	static {
		PayloadRegistry.getInstance().register(typeId, new LabelPayload());
	}
	private String label;

	public LabelPayload()
	{
		super();
	}
	
	public Byte getTypeId() 
	{
		return typeId;
	}

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public void toByteStream(DataOutputStream dos) throws IOException 
	{
		// The label must be set first, because writeUTF rejects null.
		dos.writeUTF(this.label);
	}

	public void fromByteStream(DataReader is) throws IOException 
	{
		this.label = is.readUTF();
	}
}
