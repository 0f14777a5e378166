package com.symerix.five.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the game rests on: FiveSearch and FiveEvaluate, with GameView's coordinates (X = row + 1, Y = column + 1). */
public class EngineTest {
	private static final int BLACK = 0, WHITE = 1, NONE = 2;

	private static FiveSearch board(int size, int colour, int[][] stones) {
		FiveSearch s = new FiveSearch();
		s.Init(size);
		for (int[] p : stones)
			s.SetBoard(p[0], p[1], colour);
		return s;
	}

	@Test
	public void fiveInEachDirectionAndOnTheEdgesEndsTheGame() {
		int n = 15;
		int[][][] fives = {
				{ { 1, 1 }, { 1, 2 }, { 1, 3 }, { 1, 4 }, { 1, 5 } }, // along the top edge
				{ { 11, n }, { 12, n }, { 13, n }, { 14, n }, { 15, n } }, // down the right edge
				{ { 1, 1 }, { 2, 2 }, { 3, 3 }, { 4, 4 }, { 5, 5 } }, // diagonal from a corner
				{ { 11, 5 }, { 12, 4 }, { 13, 3 }, { 14, 2 }, { 15, 1 } }, // anti-diagonal to a corner
				{ { 7, 11 }, { 8, 12 }, { 9, 13 }, { 10, 14 }, { 11, 15 } }, // diagonal to the edge
				{ { 1, 11 }, { 2, 10 }, { 3, 9 }, { 4, 8 }, { 5, 7 } }, // anti-diagonal from the top edge
		};
		for (int colour : new int[] { BLACK, WHITE }) {
			for (int[][] five : fives) {
				FiveSearch s = board(n, colour, new int[][] { five[0], five[1], five[2], five[3] });
				assertFalse(s.IsGameOver());
				s.SetBoard(five[4][0], five[4][1], colour);
				assertTrue(s.IsGameOver());
				assertEquals(colour, s.FWinner);
			}
		}
	}

	@Test
	public void onlyAFullBoardWithoutFiveIsADraw() {
		FiveSearch s = new FiveSearch();
		s.Init(6);
		assertFalse(s.IsGameOver());
		for (int r = 1; r <= 6; r++) {
			// With five rows full, the empty last row can still take five.
			assertFalse(s.IsGameOver());
			for (int c = 1; c <= 6; c++)
				s.SetBoard(r, c, ((c - 1) / 2 + r) % 2);
		}
		assertTrue(s.IsGameOver());
		assertEquals(NONE, s.FWinner);
	}

	@Test
	public void theComputerBlocksAFourAndTakesItsOwnFiveFirst() {
		// Black has four on row 8 closed on the left; white to move must take (8, 9).
		FiveSearch s = board(15, BLACK, new int[][] { { 8, 5 }, { 8, 6 }, { 8, 7 }, { 8, 8 } });
		for (int[] p : new int[][] { { 8, 4 }, { 3, 3 }, { 12, 12 } })
			s.SetBoard(p[0], p[1], WHITE);
		assertEquals((8 - 1) * 15 + 9 - 1, s.GetBestMove(3));

		// With a four of its own, closed by black at (2, 2), white wins at (2, 7) instead of blocking.
		s.SetBoard(3, 12, BLACK);
		for (int[] p : new int[][] { { 2, 3 }, { 2, 4 }, { 2, 5 }, { 2, 6 } })
			s.SetBoard(p[0], p[1], WHITE);
		for (int[] p : new int[][] { { 2, 2 }, { 13, 3 }, { 13, 5 } })
			s.SetBoard(p[0], p[1], BLACK);
		assertEquals((2 - 1) * 15 + 7 - 1, s.GetBestMove(3));
	}

	@Test
	public void aSearchLeavesNoStoneBehind() {
		FiveSearch s = board(13, BLACK, new int[][] { { 7, 7 }, { 7, 8 } });
		s.SetBoard(6, 7, WHITE);
		int move = s.GetBestMove(3);
		assertEquals(NONE, s.GetBoard(move / 13 + 1, move % 13 + 1));
		assertFalse(s.IsGameOver());
	}
}
