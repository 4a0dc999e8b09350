package qnext.external.services.common.data.payload;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.serial.DataReader;

public class TextPayload extends Payload 
{
	/**
	 * Type id 2 is registered as a prototype when this class loads. It must differ from
	 * LabelPayload's id 1.
	 */
	private static final Byte typeId = new Byte((byte) 2);
	static 
	{
		PayloadRegistry.getInstance().register(typeId, new TextPayload());
	}
	private String text;

	public TextPayload()
	{
		super();
	}
	
	@Override
	public Byte getTypeId() 
	{
		return typeId;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void toByteStream(DataOutputStream dos) throws IOException 
	{
		// writeUTF throws on null text and on text longer than 65535 encoded bytes, so set the
		// text first.
		dos.writeUTF(text);
	}

	@Override
	public void fromByteStream(DataReader is) throws IOException 
	{
		text = is.readUTF();
	}

}
