/*
 * Both tests open two ProfileManagers on one account folder before either saves, change each
 * snapshot on its own, save them in turn and read the profile file back as text. The assertions
 * look for whole lines of the form name, value, comma, newline. A tick of the zone timer counts
 * one second, and the file shows the time as hours&minutes&seconds.
 */
package qnext.external.services.backgammon.board;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The statistics of an account's profile file: each board that closes adds what changed while it
 * was open to what the file holds then, so two boards of one account open at the same time both
 * count.
 */
public class ProfileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void twoBoardsOfOneAccountBothCount() throws Exception {
        String account = folder.getRoot().getPath() + File.separator;
        ProfileManager first = new ProfileManager(account);
        ProfileManager second = new ProfileManager(account);
        // The expected 1005 is what a starting skill of 1000 gives once the first board's change
        // of -10 and the second's +15 are both added.
        first.snapshot.setSkill(990);
        second.snapshot.setSkill(1015);
        // 70 ticks plus the second board's 1 make 71 seconds, written 0&1&11. Each manager also
        // adds one opening, hence the count of 2.
        for (int i = 0; i < 70; i++) first.snapshot.backgammonZoneTime.tick();
        second.snapshot.backgammonZoneTime.tick();
        first.save();
        second.save();
        String profile = new String(Files.readAllBytes(new File(account, ProfileManager.PROFILE_FILE).toPath()), StandardCharsets.UTF_8);
        assertTrue(profile, profile.contains("BackgammonSkill,1005,\n"));
        assertTrue(profile, profile.contains("BackgammonZoneOpenCount,2,\n"));
        assertTrue(profile, profile.contains("BackgammonZoneTime,0&1&11,\n"));
    }

    @Test
    public void aBoardOpenUntilTheFullHourCountsItsTime() throws Exception {
        String account = folder.getRoot().getPath() + File.separator;
        Files.write(new File(account, ProfileManager.PROFILE_FILE).toPath(), "BackgammonZoneTime,0&0&30,\n".getBytes(StandardCharsets.UTF_8));
        ProfileManager first = new ProfileManager(account);
        ProfileManager second = new ProfileManager(account);
        // The file starts at 30 seconds, and 30 + 3570 + 3590 = 7190 seconds, which carries into 1
        // hour 59 minutes 50 seconds. Saving the second board first still gives that sum.
        for (int i = 0; i < 3570; i++) first.snapshot.backgammonZoneTime.tick();
        for (int i = 0; i < 3590; i++) second.snapshot.backgammonZoneTime.tick();
        second.save();
        first.save();
        String profile = new String(Files.readAllBytes(new File(account, ProfileManager.PROFILE_FILE).toPath()), StandardCharsets.UTF_8);
        assertTrue(profile, profile.contains("BackgammonZoneTime,1&59&50,\n"));
    }
}
