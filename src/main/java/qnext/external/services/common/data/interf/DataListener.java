package qnext.external.services.common.data.interf;

/**
 * A listener of the data layer; its sub-interfaces say what it hears of.
 */
public interface DataListener extends DataCallback, UpdateRepresentation
{
}
