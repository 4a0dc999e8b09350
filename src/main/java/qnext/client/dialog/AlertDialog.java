package qnext.client.dialog;

import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import qnext.client.server.QNextServer;

/**
 * A modal question with a row of buttons, in a skinned frame. show() returns once the user has
 * answered; status then holds the index of the button pressed, or the last (cancelling) button's
 * index when the window was closed.
 */
public class AlertDialog
{
	public int status;

	private SkinDialog dialog;

	/**
	 * @param message the text, on several lines when it holds line breaks
	 * @param title the window's title
	 * @param buttons the labels of the buttons, left to right
	 * @param defaultButton the button that Enter presses
	 * @param width the width of the text area
	 * @param height the height of the text area
	 */
	public AlertDialog(QNextServer server, JFrame owner, String message, String title, String[] buttons, int defaultButton, int width, int height)
	{
		status = buttons.length - 1;
		JPanel content = new JPanel(new BorderLayout());
		content.setOpaque(false);
		InstanceLabel text = server.skin.utility.createTemplateLabel();
		// The skin label breaks lines at '\n' itself and wraps the rest at the given width.
		((FrameLabel) text.getFrameComponent()).setWrap(true);
		text.setText(message);
		text.setPreferredSize(new Dimension(width, height));
		content.add(text, BorderLayout.CENTER);
		JPanel row = new JPanel(new FlowLayout(FlowLayout.CENTER));
		row.setOpaque(false);
		InstanceButton defaultInstance = null;
		for (int i = 0; i < buttons.length; i++)
		{
			final int index = i;
			InstanceButton button = server.skin.utility.createTemplateButton();
			button.setText(buttons[i]);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					status = index;
					dialog.setVisible(false);
				}
			});
			row.add(button);
			if (i == defaultButton)
				defaultInstance = button;
		}
		content.add(row, BorderLayout.SOUTH);
		dialog = server.skin.utility.createTemplateSkinFrame("Default.Title", title, false, content, owner);
		dialog.setModal(true);
		if (defaultInstance != null)
			dialog.getRootPane().setDefaultButton(defaultInstance);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				status = buttons.length - 1;
			}
		});
		dialog.setLocationRelativeTo(owner);
	}

	/** Shows the question and waits for the answer. */
	public void show()
	{
		dialog.setVisible(true);
	}

	public void dispose()
	{
		dialog.dispose();
	}
}
