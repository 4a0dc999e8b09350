package qnext.external.services.common.data.interf;

/**
 * The output side of a representer, where it sends the updates of the nodes it represents; the
 * representer casts it to the kind it sends to (PropertyInterface, ChildEventSink...).
 */
public interface UpdateRepresentation
{
}
