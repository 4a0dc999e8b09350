package qnext.external.services.file.client.logic.transferqueue;

/**
 * A running transfer in the active set: its file id and the offset it resumes from.
 */
public class ActivePairEntry
{
	private final Long id;
	private long resumeOffset;

	public ActivePairEntry(Long id)
	{
		this.id = id;
	}

	public Long getId()
	{
		return id;
	}

	public void setResumeOffset(long resumeOffset)
	{
		this.resumeOffset = resumeOffset;
	}
}
