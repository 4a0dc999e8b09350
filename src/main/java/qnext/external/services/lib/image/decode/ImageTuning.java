/*
 * Tuning constants that ImageSource implements; the encoders in this package read only
 * COMPRESSION_QUALITY.
 */
package qnext.external.services.lib.image.decode;

public interface ImageTuning {

    float COMPRESSION_QUALITY = 0.7f; // 0.7 (70%) default quality for encoding images.

    int   RETRY_LIMIT         = 10;

    long  TIMEOUT_MS          = 60000;

    long  POLL_INTERVAL_MS    = 30000;
}
