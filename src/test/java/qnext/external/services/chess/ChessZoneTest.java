/*
 * Runs the chess zone end to end across several cores in one test run. ChessTables hosts a zone,
 * seats players and drives their boards with mouse events, and each test then waits on the labels,
 * squares and move table of the players' windows. Most tests share startGame, which seats alice as
 * white and carol as black and starts a game. The others join by hand to check the seating, the
 * opening position or the computer opponent. Squares are given as file and rank from 0, so (4, 1)
 * is e2, and a square's piece letter is upper case for white, lower case for black and 'e' when
 * the square is empty.
 */
package qnext.external.services.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;

/**
 * The chess zone as its players use it: the board of a joined zone, seats, moves, the clock, the
 * move list, the computer opponent, the end of a game and the ratings it leaves.
 */
public class ChessZoneTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);
    private ChessTables tables = new ChessTables(cores);

    /**
     * The folder starts first and ends last, and the cores run inside it. The tables close their
     * joined zones and windows before the cores stop.
     */
    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores).around(tables);

    private QNextServer host, alice, carol;

    /** Alice (white) and Carol (black) seated at the host's zone with these settings, the game started. */
    private void startGame(String settings) throws Exception {
        host = tables.start("host");
        alice = tables.start("alice");
        carol = tables.start("carol");
        // seat waits until both boards name alice and carol and neither board is locked; only then
        // is the game proposed.
        tables.seat(host, settings, alice, carol);
        ChessTables.startGame(alice, carol);
    }

    @Test
    public void theBoardOpensInAJoinedZone() throws Exception {
        host = tables.start("host");
        alice = tables.start("alice");
        // Alice is the only player invited and joined, so no game has started yet.
        Zone zone = tables.hostZone(host, "1001101005", alice);
        tables.join(alice, host, zone);
        assertEquals("Click Play to start a game", ChessTables.waitForText(alice, "gameStatus", "Click Play to start a game"));
        // A white rook on a1 and a black pawn on h7 show the opening position.
        assertTrue(ChessTables.waitForPiece(alice, 0, 0, 'R'));
        assertTrue(ChessTables.waitForPiece(alice, 7, 6, 'p'));
    }

    @Test
    public void theFirstTwoPlayersAreSeatedAndTheOthersObserve() throws Exception {
        host = tables.start("host");
        alice = tables.start("alice");
        carol = tables.start("carol");
        QNextServer dave = tables.start("dave");
        Zone zone = tables.hostZone(host, "1001101005", alice, carol, dave);
        tables.join(alice, host, zone);
        tables.join(carol, host, zone);
        tables.join(dave, host, zone);
        // Dave, the third to join, sees the first two players in the seats, each at a rating of
        // 1000.
        assertEquals("alice (1000)", ChessTables.waitForText(dave, "playerWhite", "alice (1000)"));
        assertEquals("carol (1000)", ChessTables.waitForText(dave, "playerBlack", "carol (1000)"));
        assertEquals("carol (1000)", ChessTables.waitForText(alice, "playerBlack", "carol (1000)"));
        assertTrue(ChessTables.waitFor(() -> ChessTables.component(alice, "NewGameIcon").isEnabled()));
        // This is read once, after alice's icon has turned on; Dave's icon stays disabled, as a
        // watcher's does.
        assertFalse(ChessTables.component(dave, "NewGameIcon").isEnabled());
    }

    @Test
    public void aClickedMoveReachesBothBoards() throws Exception {
        startGame("1001101005");
        // Clicks e2 and then e4 on alice's board. The move must show on carol's board and leave
        // alice's e2 empty, and it is then black's turn.
        ChessTables.clickSquare(alice, 4, 1);
        ChessTables.clickSquare(alice, 4, 3);
        assertTrue(ChessTables.waitForPiece(carol, 4, 3, 'P'));
        assertTrue(ChessTables.waitForPiece(alice, 4, 1, 'e'));
        assertEquals("Black to move", ChessTables.waitForText(carol, "gameStatus", "Black to move"));
    }

    @Test
    public void aDraggedPieceMoves() throws Exception {
        startGame("1001101005");
        ChessTables.play(alice, carol, "e2e4");
        // play returns only once e4 shows on carol's board; she then drags her e-pawn from e7 to
        // e5 with press, drag and release events.
        ChessTables.drag(carol, 4, 6, 4, 4);
        assertTrue(ChessTables.waitForPiece(alice, 4, 4, 'p'));
        assertTrue(ChessTables.waitForPiece(carol, 4, 6, 'e'));
    }

    @Test
    public void aPawnOnTheLastRankBecomesTheChosenPiece() throws Exception {
        startGame("1001101005");
        // White's h-pawn captures on g5, h6 and g7, where black's bishop went, so black's rook on
        // h8 is left for it to take. The last move, a7a6, hands the turn back to white.
        ChessTables.play(alice, carol, "h2h4", "g7g5", "h4g5", "h7h6", "g5h6", "f8g7", "h6g7", "a7a6");
        // Selects the pawn on g7. The click on h8 is queued with invokeLater, because a dispatch
        // made synchronously would not return while the modal choice is showing.
        ChessTables.clickSquare(alice, 6, 6);
        // later: the click opens the modal choice of the piece
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Component square = ChessTables.square(alice, 7, 7);
                java.awt.Container board = ChessTables.board(alice);
                int x = square.getX() + square.getWidth() / 2, y = square.getY() + square.getHeight() / 2;
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                    board.dispatchEvent(new MouseEvent(board, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
        // The choice is found by the knight's component id among all the skin dialogs that are
        // showing; clicking it must put a knight on h8 on both boards.
        final String knight = "CHESS_TRANSFORM_DLG.Knight3D";
        Component choice = ChessTables.waitFor(new Callable<Component>() {
            public Component call() {
                for (java.awt.Window window : java.awt.Window.getWindows())
                    if (window.isShowing() && window instanceof com.zalrelix.skin.SkinDialog) {
                        com.zalrelix.skin.InstanceQuery query = ((com.zalrelix.skin.SkinDialog) window).getSkinContentPane().findComponent(knight);
                        if (query != null) return query.getBaseComponent();
                    }
                return null;
            }
        });
        ChessTables.mouse(choice, MouseEvent.MOUSE_CLICKED, 5, 5);
        assertTrue(ChessTables.waitForPiece(carol, 7, 7, 'N'));
        assertTrue(ChessTables.waitForPiece(alice, 7, 7, 'N'));
    }

    @Test
    public void theClockOfTheSideToMoveRunsDown() throws Exception {
        // With these settings each side starts with one minute, as black's untouched clock reads.
        startGame("1001000105");
        assertEquals("00:01:00", ChessTables.waitForText(carol, "playerBlackTime", "00:01:00"));
        // The times are zero-padded as HH:MM:SS, so comparing the strings compares the times.
        assertTrue(ChessTables.waitFor(() -> ChessTables.text(alice, "playerWhiteTime").compareTo("00:00:59") <= 0));
        assertEquals("00:01:00", ChessTables.text(alice, "playerBlackTime"));
        ChessTables.play(alice, carol, "e2e4");
        assertTrue(ChessTables.waitFor(() -> ChessTables.text(carol, "playerBlackTime").compareTo("00:00:59") <= 0));
        // white's clocks, stopped by the move, agree once white's time message has reached black
        assertTrue(ChessTables.waitFor(() -> ChessTables.text(carol, "playerWhiteTime").equals(ChessTables.text(alice, "playerWhiteTime"))));
        String white = ChessTables.text(carol, "playerWhiteTime");
        // A running clock would lose at least two seconds over 2.5 s, so an unchanged reading
        // shows that white's clock has stopped.
        Thread.sleep(2500);
        assertEquals(white, ChessTables.text(carol, "playerWhiteTime"));
    }

    @Test
    public void theMoveListShowsEachMove() throws Exception {
        startGame("1001101005");
        // The third move is white's second, so it lands in row 1, column 2. The cell shows the
        // target square f3, and the wait returns Nf3 once it does.
        ChessTables.play(alice, carol, "e2e4", "e7e5", "g1f3");
        assertEquals("Nf3", ChessTables.waitFor(new Callable<String>() {
            public String call() throws Exception {
                return "f3".equals(ChessTables.history(carol, 1, 2)) ? "Nf3" : null;
            }
        }));
        assertEquals("e4", ChessTables.history(carol, 0, 2));
        assertEquals("e5", ChessTables.history(carol, 0, 4));
    }

    @Test
    public void anEditedMoveCellKeepsWhatWasTyped() throws Exception {
        startGame("1001101005");
        ChessTables.play(alice, carol, "e2e4");
        assertEquals("e4", ChessTables.waitFor(() -> "e4".equals(ChessTables.history(carol, 0, 2)) ? "e4" : null));
        // The edit runs on the event thread: editCellAt opens the cell's text field, and
        // stopCellEditing commits the typed text to the table.
        PeerCores.edt(() -> {
            javax.swing.JTable table = (javax.swing.JTable) ChessTables.component(carol, "moveHistory");
            table.editCellAt(0, 2);
            ((javax.swing.JTextField) table.getEditorComponent()).setText("e4!");
            return table.getCellEditor().stopCellEditing();
        });
        // The cell keeps the typed text instead of the recorded move.
        assertEquals("e4!", ChessTables.history(carol, 0, 2));
    }

    @Test
    public void theComputerAnswersAMoveWhenNobodyElsePlays() throws Exception {
        host = tables.start("host");
        alice = tables.start("alice");
        Zone zone = tables.hostZone(host, "1001101005", alice);
        tables.join(alice, host, zone);
        // With alice alone at the zone, black's seat names the computer, so startGame is called
        // with no black player to agree.
        assertEquals("Computer", ChessTables.waitForText(alice, "playerBlack", "Computer"));
        ChessTables.startGame(alice, null);
        ChessTables.clickSquare(alice, 4, 1);
        ChessTables.clickSquare(alice, 4, 3);
        // the computer's answer beside e4 in the move list (a square: the table's placeholder row reads "1"); then it is white's turn again
        assertTrue(ChessTables.waitFor(() -> "e4".equals(ChessTables.history(alice, 0, 2)) && ChessTables.history(alice, 0, 4).matches("[a-h][1-8]")));
        assertEquals("White to move", ChessTables.waitForText(alice, "gameStatus", "White to move"));
    }

    @Test
    public void aResignationEndsTheGameForBoth() throws Exception {
        startGame("1001101005");
        // A resignation from alice's board must end the game on both boards with the same status.
        ChessTables.click(alice, "ResignIcon");
        assertEquals("White resigned, Black wins", ChessTables.waitForText(carol, "gameStatus", "White resigned, Black wins"));
        assertEquals("White resigned, Black wins", ChessTables.waitForText(alice, "gameStatus", "White resigned, Black wins"));
    }

    @Test
    public void anAcceptedDrawEndsTheGame() throws Exception {
        startGame("1001101005");
        // Alice offers a draw. press finds the Draw dialog's OK wherever it shows, because it
        // searches every window in this JVM.
        ChessTables.click(alice, "DrawIcon");
        ChessTables.press("Draw", "OK");
        assertEquals("Draw by agreement", ChessTables.waitForText(alice, "gameStatus", "Draw by agreement"));
        assertEquals("Draw by agreement", ChessTables.waitForText(carol, "gameStatus", "Draw by agreement"));
    }

    @Test
    public void theResultChangesTheRatingsAndIsKeptInTheProfile() throws Exception {
        startGame("1001101005");
        ChessTables.click(alice, "ResignIcon");
        // From equal ratings of 1000, the loser drops 16 points and the winner gains 16; both
        // players' boards show the new ratings.
        assertEquals("alice (984)", ChessTables.waitForText(carol, "playerWhite", "alice (984)"));
        assertEquals("carol (1016)", ChessTables.waitForText(carol, "playerBlack", "carol (1016)"));
        assertEquals("alice (984)", ChessTables.waitForText(alice, "playerWhite", "alice (984)"));
        // Alice's zone is closed before her profile file is read. The file then holds the new
        // rating and a zone-open count of one.
        tables.leave(alice);
        String profile = new String(Files.readAllBytes(new File(alice.getAccountDirectory(), "profile_services.dat").toPath()));
        assertTrue(profile, profile.contains("ChessRating,984,"));
        assertTrue(profile, profile.contains("ChessZoneOpenCount,1,"));
    }
}
