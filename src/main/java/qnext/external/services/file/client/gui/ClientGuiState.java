package qnext.external.services.file.client.gui;

import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The layout of the client's window that is kept between sessions: the view mode of each
 * explorer, the two divider locations (-1 while unknown) and the last local folder.
 */
public class ClientGuiState
{
	private int localViewState = -1;
	private int remoteViewState = -1;
	private int mainDividerLocation = -1;
	private int localRemoteDividerLocation = -1;
	private SystemPath path;

	public int getLocalViewState()
	{
		return localViewState;
	}

	public void setLocalViewState(int localViewState)
	{
		this.localViewState = localViewState;
	}

	public int getRemoteViewState()
	{
		return remoteViewState;
	}

	public void setRemoteViewState(int remoteViewState)
	{
		this.remoteViewState = remoteViewState;
	}

	public int getMainDividerLocation()
	{
		return mainDividerLocation;
	}

	public void setMainDividerLocation(int mainDividerLocation)
	{
		this.mainDividerLocation = mainDividerLocation;
	}

	public int getLocalRemoteDividerLocation()
	{
		return localRemoteDividerLocation;
	}

	public void setLocalRemoteDividerLocation(int localRemoteDividerLocation)
	{
		this.localRemoteDividerLocation = localRemoteDividerLocation;
	}

	public SystemPath getPath()
	{
		return path;
	}

	public void setPath(SystemPath path)
	{
		this.path = path;
	}

	public SystemPath getLastPath()
	{
		return getPath();
	}

	public void setLastPath(SystemPath path)
	{
		setPath(path);
	}
}
