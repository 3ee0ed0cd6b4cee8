/*
 * Checks the first deal, that saving to a file and loading it back restores the columns, frest,
 * score, moves, flags and s1x, and that loading a missing file changes nothing.
 */
package Spider;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class StartTest extends SpiderTest {
	@Test
	public void startsWithADealtGame() throws Exception {
		assertSame(canvas, display.getCurrent());
		int[] n = n();
		assertArrayEquals(new int[] { 6, 6, 6, 6, 5, 5, 5, 5, 5, 5 }, n);
		for (int i = 0; i < 10; i++) {
			assertTrue(state()[i][n[i] - 1] > 0);
			// Below each top card lies a face-down 0.
			assertEquals(0, state()[i][n[i] - 2]);
		}
		assertEquals(5, is("frest"));
		assertEquals(500, is("score"));
	}

	@Test
	public void savesAndLoadsAGame() throws Exception {
		set(canvas, "score", 321);
		set(canvas, "moves", 7);
		deal();
		lay(0);
		boolean[] drawn = ((boolean[]) is("flags")).clone();
		int[][] saved = state().clone();
		// Rows are cloned too, since clone on int[][] copies only the outer array.
		for (int i = 0; i < 10; i++) saved[i] = saved[i].clone();
		int[] n = n().clone();
		file(3, "c/game.sav");
		assertSame(canvas, display.getCurrent());
		assertTrue(new File(HOME, ".microemulator/filesystem/c/game.sav").isFile());

		// Restarting first means the checked values can only come from the file.
		command("CommandST", 1);
		file(4, "c/game.sav");
		assertArrayEquals(n, n());
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < n[i]; j++) assertEquals(saved[i][j], state()[i][j]);
		}
		// 4, not 5, because one deal ran before saving.
		assertEquals(4, is("frest"));
		assertEquals(321, is("score"));
		assertEquals(7, is("moves"));
		assertArrayEquals(drawn, (boolean[]) is("flags"));
		assertEquals(1, is("s1x"));
	}

	@Test
	public void loadingAMissingFileChangesNothing() throws Exception {
		int[] n = n().clone();
		// Index 5 is the top of column 0, which starts with six cards.
		int top = state()[0][5];
		file(4, "c/none.sav");
		assertArrayEquals(n, n());
		assertEquals(top, state()[0][5]);
		assertEquals(500, is("score"));
		assertSame(canvas, display.getCurrent());
	}
}
