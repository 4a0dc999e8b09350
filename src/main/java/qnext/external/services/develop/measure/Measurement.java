package qnext.external.services.develop.measure;

/**
 * A measurement of the services' debug logs, that a class may keep as its measuring handle.
 */
public class Measurement {
}
