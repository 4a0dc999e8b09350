package qnext.external.services.chess.render;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The statistics of an account's profile file: each board that closes adds what changed while it
 * was open to what the file holds then.
 */
public class ProfileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aBoardOpenUntilTheFullHourCountsItsTime() throws Exception {
        String account = folder.getRoot().getPath() + File.separator;
        Files.write(new File(account, ProfileStore.FILE_NAME).toPath(), "ChessZoneTime,0&0&30,\n".getBytes(StandardCharsets.UTF_8));
        ProfileStore first = new ProfileStore(account);
        ProfileStore second = new ProfileStore(account);
        for (int i = 0; i < 3570; i++) first.snapshot.chessZoneTime.tick();
        for (int i = 0; i < 3590; i++) second.snapshot.chessZoneTime.tick();
        second.save();
        first.save();
        String profile = new String(Files.readAllBytes(new File(account, ProfileStore.FILE_NAME).toPath()), StandardCharsets.UTF_8);
        assertTrue(profile, profile.contains("ChessZoneTime,1&59&50,\n"));
    }
}
