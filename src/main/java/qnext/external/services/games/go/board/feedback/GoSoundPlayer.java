/*
 * Plays the Go sound effects by id through SoundEffects, with one on/off switch that mutes every
 * id while off.
 */
package qnext.external.services.games.go.board.feedback;

import com.zalrelix.audio.SoundEffects;

public final class GoSoundPlayer {

    public static final int SOUND_WIN = 1;
    public static final int SOUND_LOSE = 2;
    public static final int SOUND_SET_STONE = 3;
    public static final int SOUND_BUTTON_CLICK = 4;
    public static final int SOUND_ILLEGAL_MOVE = 5;
    /**
     * Sound starts on, and toggleEnabled flips it.
     */
    private boolean enabled = true;

    /**
     * Returns at once while muted; ids outside 1 to 5 are ignored.
     */
    public void play(int soundId) {
        if (false == enabled) return;

        switch (soundId) {
            case SOUND_WIN:
                playWin();
                break;
            case SOUND_LOSE:
                playLose();
                break;
            case SOUND_SET_STONE:
                playSetStone();
                break;
            case SOUND_BUTTON_CLICK:
                playButtonClick();
                break;
            case SOUND_ILLEGAL_MOVE:
                playIllegalMove();
                break;
            default:
                break;
        }
    }

    private void playWin() {
        SoundEffects.play("Go.Win");
    }

    private void playLose() {
        SoundEffects.play("Go.Lose");
    }

    private void playSetStone() {
        SoundEffects.play("Go.SetStone");
    }

    private void playIllegalMove() {
        SoundEffects.play("Go.IllegalMove");
    }

    private void playButtonClick() {
        SoundEffects.play("Go.ButtonClick");
    }

    /**
     * Each call flips the state, so two calls restore it.
     */
    public void toggleEnabled() {
        enabled = !enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
