package qnext.external.services.chess.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The computer opponent: moves are four digits (from file, from rank, to file, to rank), each
 * ended by "_", as the board logs them.
 */
public class MoveAnalyzerTest {
    private MoveAnalyzer analyzer = new MoveAnalyzer(null);

    private String bestMove(String game) {
        return analyzer.findBestMove(game, new MoveList[MoveAnalyzer.SIZE]);
    }

    @Test
    public void theEngineMatesInOne() {
        // 1. f3 e5 2. g4: Qh4 mates
        assertEquals("3773", bestMove("5152_4644_6163_"));
    }

    @Test
    public void theEngineTakesAHangingQueen() {
        // 1. e4 d5 2. Qg4: the bishop takes the queen
        assertEquals("2763", bestMove("4143_3634_3063_"));
    }

    @Test
    public void theEngineLeavesNoMateInOne() {
        // 1. e4 e5 2. Qh5 Nc6 3. Bc4: Qxf7 mates unless black covers f7
        String game = "4143_4644_3074_1725_5023_";
        String answer = bestMove(game) + "_";
        MoveList[] replies = new MoveList[MoveAnalyzer.SIZE];
        int count = analyzer.collectMoves(game + answer, replies);
        for (int i = 0; i < count; i++) {
            analyzer.evaluate(game + answer + replies[i].getNameWithSuffix());
            assertNotEquals(replies[i].getName(), 2, analyzer.status);
        }
    }

    @Test
    public void aStalemateIsScoredAsADraw() {
        // the ten-move stalemate: 1. e3 a5 2. Qh5 Ra6 3. Qxa5 h5 4. h4 Rah6 5. Qxc7 f6 6. Qxd7+ Kf7
        // 7. Qxb7 Qd3 8. Qxb8 Qh7 9. Qxc8 Kg6 10. Qe6
        assertEquals(0, analyzer.evaluate("4142_0604_3074_0705_7404_7674_7173_0575_0426_5655_2636_4756_3616_3732_1617_3276_1727_5665_2745_"));
        assertEquals(3, analyzer.status);
    }
}
