package qnext.external.services.lib.visitor;

/**
 * A visitor of a tree walk: the walk stops once the visitor is cancelled. A visitor that hands on
 * results stops taking them once it is marked finished.
 */
public interface Visitor
{
	/** True once the visitor takes no more results. */
	default boolean isFinished()
	{
		return false;
	}

	default void markFinished()
	{
	}

	/** The walk goes on after a pause. */
	default void onResume()
	{
	}

	/** The walk stops at the next item. */
	default boolean isCancelled()
	{
		return isFinished();
	}
}
