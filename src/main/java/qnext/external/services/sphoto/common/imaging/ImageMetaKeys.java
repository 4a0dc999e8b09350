/*
 * Names the string keys under which image metadata such as pixel width and height, bit depth,
 * rotation, type, encoding, frame rate and comments are stored, adding them to the keys inherited
 * from DataKeys, with defaults for some of them.
 */
package qnext.external.services.sphoto.common.imaging;

import qnext.external.services.common.data.interf.DataKeys;

public interface ImageMetaKeys extends DataKeys {
	public final static String WIDTH_PIXELS_KEY = "Width [Pixels]";
	public final static String WIDTH_DEFAULT = "0";
	public final static String HEIGHT_PIXELS_KEY = "Height [Pixels]";
	public final static String HEIGHT_DEFAULT = "0";
	public final static String BIT_DEPTH_KEY = "BitDepth";
	public final static String BIT_DEPTH_DEFAULT = "0";
	public final static String ROTATION_DEGREE_KEY = "RotationDegree";
	/**
	 * Unlike the width, height and bit depth defaults, which are the string "0", this default is
	 * an int.
	 */
	public final static int ROTATION_DEFAULT = 0;
	public final static String TYPE_KEY = "Type";
	public final static String ENCODING_KEY = "Encoding";
	public final static String FRAME_RATE_KEY = "FrameRate";
	public final static String USER_COMMENT_KEY = "User Comment";
	public final static String IMAGE_DESCRIPTION_KEY = "Image Description";

	public final static String MAX_HORIZONTAL_RESOLUTION_KEY = "MaxAllowedHorizontalResolution";
	public final static String MAX_VERTICAL_RESOLUTION_KEY = "MaxAllowedVerticalResolution";

	public final static String ALBUM_COVER_KEY = "AlbumCover";
}
