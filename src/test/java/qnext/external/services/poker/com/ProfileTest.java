/*
 * Writes a profile file that holds a zone time, opens two stores on it, ticks each one's time and
 * saves them in turn. The file then has to show the sum of both.
 */
package qnext.external.services.poker.com;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The statistics of an account's profile file: each table that closes adds what changed while it
 * was open to what the file holds then.
 */
public class ProfileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTableOpenUntilTheFullHourCountsItsTime() throws Exception {
        String account = folder.getRoot().getPath() + File.separator;
        Files.write(new File(account, ProfileStore.PROFILE_FILE).toPath(), "PokerZoneTime,0&0&30,\n".getBytes(StandardCharsets.UTF_8));
        ProfileStore first = new ProfileStore(account);
        ProfileStore second = new ProfileStore(account);
        // 30 from the file + 3570 + 3590 = 7190, which is 1 × 3600 + 59 × 60 + 50, the expected
        // 1&59&50.
        for (int i = 0; i < 3570; i++) first.snapshot.pokerZoneTime.tick();
        for (int i = 0; i < 3590; i++) second.snapshot.pokerZoneTime.tick();
        // The second store saves first, so the first store's save has to add to the file as the
        // second left it.
        second.saveProfiles();
        first.saveProfiles();
        String profile = new String(Files.readAllBytes(new File(account, ProfileStore.PROFILE_FILE).toPath()), StandardCharsets.UTF_8);
        assertTrue(profile, profile.contains("PokerZoneTime,1&59&50,\n"));
    }
}
