package com.bravirel.jbuddy.format;

import java.io.IOException;

public class PaletteReader extends ElementHandler {
	/** The index of the current pixel being created. */
	protected int pixelIndex;

	/** The integer pixel color being built up. */
	protected int packedPixel;
	
	private final PaletteHolder owner;
	
	private static String[] channelNames;
	
	static {
		channelNames = new String[] { 
		    decode(""),
		    decode(""),
		    decode(""),
		};
	}
	
	protected PaletteReader(PaletteHolder owner) {
	    super(owner);
	    this.owner = owner;
		pixelIndex = 0;
		packedPixel = 0;
	}
	
	public void addChannel(String channel, int value) throws IOException {
		boolean active = RuntimeFlags.active;
		if (channel.equals(channelNames[1])) {// Red.
			packedPixel |= clampChannel(value) << 16;
			if (!active) {
				return;
			}
		}
		if (channel.equals(channelNames[2])) {// Green.
			packedPixel |= clampChannel(value) << 8;
			if (!active) {
				return;
			}
		}
		if (channel.equals(channelNames[0])) {// Blue.
			packedPixel |= clampChannel(value);
		}
	}

	public void commitPixel(String pixel) throws IOException {
		if (pixel.equals("")) {
		    owner.palette.put(new Integer(pixelIndex), new Integer(packedPixel));
			pixelIndex++;
			packedPixel = 0;
		}
	}
	
	/** Limit a color channel value to the range 0-255. */
	protected int clampChannel(int c) {
		return (c > 255) ? 255 : ((c < 0) ? 0 : c);
	}

	/** Decodes a stored name with a repeating five-value XOR key. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 125;
				break;
			case 1:
				key = 23;
				break;
			case 2:
				key = 1;
				break;
			case 3:
				key = 23;
				break;
			default:
				key = 29;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
