package qnext.external.services.sphoto.common.gui;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.services.api.SkinAPI;

/**
 * A progress bar with an icon, put into a panel of a window: it shows how far a photo has loaded,
 * or a percentage such as the zoom.
 */
public class ProgressPanel implements ProgressListener, Disposable
{
	private final JPanel parent;

	private final JPanel panel = new JPanel(new BorderLayout(2, 0));

	private final JLabel iconLabel = new JLabel();

	private final JProgressBar progressBar = new JProgressBar(0, 100);

	public ProgressPanel(SkinAPI skinApi, JPanel parent)
	{
		this.parent = parent;
		panel.setOpaque(false);
		if (null != skinApi)
		{
			progressBar.setFont(skinApi.getUtility().createTemplateLabel().getFont());
		}
		panel.add(iconLabel, BorderLayout.WEST);
		panel.add(progressBar, BorderLayout.CENTER);
		parent.setLayout(new BorderLayout());
		parent.add(panel, BorderLayout.CENTER);
		parent.revalidate();
	}

	public JProgressBar getProgressBar()
	{
		return progressBar;
	}

	public void showIcon(Icon icon)
	{
		iconLabel.setIcon(icon);
	}

	public void setPercent(int percent)
	{
		progressBar.setValue(percent);
		progressBar.setString(percent + "%");
	}

	/** Shows the share of the image's tiles that has loaded. */
	public void updateProgress(TileRange progress)
	{
		int span = progress.getEnd() - progress.getStart();
		progressBar.setValue((0 >= span) ? 100 : (int) (100L * (progress.getCurrent() - progress.getStart()) / span));
	}

	public void destroy()
	{
		parent.remove(panel);
	}
}
