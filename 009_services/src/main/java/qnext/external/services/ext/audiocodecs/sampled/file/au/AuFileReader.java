package qnext.external.services.ext.audiocodecs.sampled.file.au;

// SKELETON
public class AuFileReader {
}
