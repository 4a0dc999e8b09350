package qnext.external.services.ext.audiocodecs.formats.files.au;

// SKELETON
public class AuFileIdentifier {
}
