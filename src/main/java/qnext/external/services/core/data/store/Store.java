package qnext.external.services.core.data.store;

/**
 * A store of a service's data.
 */
public interface Store {
}
