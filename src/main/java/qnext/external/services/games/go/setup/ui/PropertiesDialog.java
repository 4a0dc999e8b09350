package qnext.external.services.games.go.setup.ui;

import javax.swing.JFrame;

import qnext.external.services.games.go.board.feedback.GoDialogManager;
import qnext.external.services.games.go.board.setup.GoNewGamePanel;
import qnext.external.services.games.go.board2.BoardView;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.support.ProfileListener;
import qnext.services.api.SkinAPI;

/**
 * The properties dialog of a Go zone: the settings form of a new game, for the zone's profile.
 * Ok writes the settings into the profile and shows them on the zone editor's preview board.
 */
public class PropertiesDialog extends GoNewGamePanel {

	private final PreviewUpdate preview;

	public PropertiesDialog(JFrame parent, SkinAPI skinApi) {
		this(parent, skinApi, new PreviewUpdate());
	}

	private PropertiesDialog(JFrame parent, SkinAPI skinApi, PreviewUpdate preview) {
		super(parent, skinApi, preview);
		this.preview = preview;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public void setBoardView(BoardView boardView) {
		preview.boardView = boardView;
	}

	public void setDialogManager(GoDialogManager dialogManager) {
		preview.dialogManager = dialogManager;
	}

	public void setDialogVisible(boolean visible) {
		if (visible) {
			loadProfile(profile);
		} else {
			setVisible(false);
		}
	}

	/** Shows the chosen settings on the preview board. */
	private static class PreviewUpdate implements ProfileListener {
		BoardView boardView;
		GoDialogManager dialogManager;

		public void updateProfile(Profile profile) {
			if (null != boardView) {
				boardView.setBoard(new int[profile.getBoardSize()][profile.getBoardSize()]);
				boardView.placeHandicap(profile.getHandicap());
			}
			if (null != dialogManager) {
				dialogManager.setColorScheme(profile.getRules());
				dialogManager.showScore(profile.getKomi());
			}
		}
	}
}
