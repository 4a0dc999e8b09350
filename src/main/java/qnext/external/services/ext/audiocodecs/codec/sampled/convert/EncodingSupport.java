package qnext.external.services.ext.audiocodecs.codec.sampled.convert;

import javax.sound.sampled.AudioFormat;

import qnext.external.services.lib.audio.provider.AudioSystemProvider;

/**
 * Which stream encodings the installed sound decoders turn into PCM.
 */
public class EncodingSupport
{
	/** True when the encoding is PCM or a decoder converts it to signed PCM. */
	public static boolean isDecodable(AudioFormat.Encoding encoding)
	{
		if (AudioFormat.Encoding.PCM_SIGNED.equals(encoding) || AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding))
		{
			return true;
		}
		AudioFormat.Encoding[] targets = AudioSystemProvider.getAudioSystem().getTargetEncodings(encoding);
		for (int i = 0; i < targets.length; i++)
		{
			if (AudioFormat.Encoding.PCM_SIGNED.equals(targets[i]))
			{
				return true;
			}
		}
		return false;
	}
}
