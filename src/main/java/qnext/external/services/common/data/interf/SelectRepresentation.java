package qnext.external.services.common.data.interf;

/**
 * The input side of a representer, where selections and commands come in.
 */
public interface SelectRepresentation
{
}
