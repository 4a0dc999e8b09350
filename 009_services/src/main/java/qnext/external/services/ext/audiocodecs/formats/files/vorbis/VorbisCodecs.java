package qnext.external.services.ext.audiocodecs.formats.files.vorbis;

// SKELETON
public class VorbisCodecs {
}
