/*
 * Answers provider lookups for the sampled-audio service interfaces with fixed in-process lists
 * and passes every other interface to ServiceLookup. The constructor fills one list each of
 * readers, writers and converters from instances held in fields, so each lookup returns the same
 * objects. getFileReader picks a reader by testing the file against two glob filters in a fixed
 * order.
 */
package qnext.external.services.lib.audio.provider;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.AudioFileWriter;
import javax.sound.sampled.spi.FormatConversionProvider;

import qnext.external.services.ext.audiocodecs.formats.files.au.AuFileIdentifier;
import qnext.external.services.ext.audiocodecs.sampled.file.au.AuFileReader;
import qnext.external.services.ext.audiocodecs.sampled.file.au.AuFileWriter;
import qnext.external.services.ext.audiocodecs.sampled.file.wav.WavFileWriter;
import qnext.external.services.ext.audiocodecs.sampled.file.pcm.PcmFileReader;
import qnext.external.services.ext.audiocodecs.formats.files.vorbis.VorbisCodecs;
import qnext.external.services.ext.audiocodecs.sampled.convert.ulaw.UlawConverter;
import qnext.external.services.ext.audiocodecs.sampled.convert.pcm.PcmConverter;
import qnext.external.services.lib.file.filter.GlobFileFilter;

class AudioProviderRegistry extends ProviderServiceBase {

	private List readers = null;
	private List writers = null;
	private List converters = null;
	private PcmFileReader pcmReader = new PcmFileReader();
	private AuFileReader auReader = new AuFileReader();
	private WavFileWriter wavWriter = new WavFileWriter();
	private AuFileWriter auWriter = new AuFileWriter();
	private PcmConverter pcmConverter = new PcmConverter();
	private UlawConverter ulawConverter = new UlawConverter();

	private static final boolean useFallback = false;
	private static final GlobFileFilter auSniffer
	= new GlobFileFilter(AuFileIdentifier.getFilterPattern());

	private static final GlobFileFilter wavSniffer
	= new GlobFileFilter(VorbisCodecs.getFilterPattern());

	/**
	 * ServiceLookup.initMethods runs before the lists are built, and PcmConverter.initialize is
	 * called only after all three lists exist.
	 */
	AudioProviderRegistry() {
		ServiceLookup.initMethods();
		initReaders();
		initWriters();
		initConverters();
		PcmConverter.initialize(new Integer(0x7c42ee8));
	}

	/**
	 * The null check lets this fill the list only once; insertion order is kept, so the PCM reader
	 * comes before the AU reader.
	 */
	private synchronized void initReaders() {
		if (null == readers) {
			readers = new LinkedList();
			readers.add(pcmReader);
			readers.add(auReader);
		}
	}

	private synchronized void initWriters() {
		if (null == writers) {
			writers = new LinkedList();
			writers.add(wavWriter);
			writers.add(auWriter);
		}
	}

	private synchronized void initConverters() {
		if (null == converters) {
			converters = new LinkedList();
			converters.add(pcmConverter);
			converters.add(ulawConverter);
		}
	}

	/**
	 * Matching uses equals on the exact Class, so a subclass or other interface falls through to
	 * ServiceLookup; for the three known types, the list object held in the field is returned
	 * itself.
	 */
	@Override
	protected synchronized List getProviders(Class providerClass) {
		if (providerClass.equals(AudioFileReader.class)) {
			return readers;
		}
		if (providerClass.equals(AudioFileWriter.class)) {
			return writers;
		}
		if (providerClass.equals(FormatConversionProvider.class)) {
			return converters;
		}
		return ServiceLookup.getProviders(providerClass);
	}

	@Override
	protected synchronized String getDefaultProviderClassName(Class providerClass) {
		return ServiceLookup.getDefaultProviderClassName(providerClass);
	}

	@Override
	protected synchronized String getDefaultInstanceName(Class providerClass) {
		return ServiceLookup.getDefaultInstanceName(providerClass);
	}

	/**
	 * The AU filter is tried first, so a file matching both patterns gets auReader; a file
	 * matching neither gets null.
	 */
	@Override
	protected AudioFileReader getFileReader(File file) {
		if (auSniffer.accept(file)) return auReader;
		if (wavSniffer.accept(file)) return pcmReader;

		return null;
	}

}
