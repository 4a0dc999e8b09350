package qnext.external.services.common.data.interf;

/**
 * A receiver of filter messages; each sub-interface names the call that hands the message over.
 */
public interface FilterSource {
}
