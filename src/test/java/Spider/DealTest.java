/*
 * Tests dealing by holding * and # together, the frest counter, scrolling by keys and restarting
 * from the menu.
 */
package Spider;

import static org.junit.Assert.*;

import org.junit.Test;

public class DealTest extends SpiderTest {
	@Test
	public void starAndPoundTogetherDealOneCardAColumn() throws Exception {
		// Pressing and releasing the two keys one after the other does not deal; only the held
		// pair in deal adds a card to each column.
		keys('*', '#');
		assertArrayEquals(new int[] { 6, 6, 6, 6, 5, 5, 5, 5, 5, 5 }, n());
		deal();
		assertArrayEquals(new int[] { 7, 7, 7, 7, 6, 6, 6, 6, 6, 6 }, n());
		for (int i = 0; i < 10; i++) assertTrue(state()[i][n()[i] - 1] > 0);
		assertEquals(4, is("frest"));

		set(canvas, "frest", 0);
		deal();
		assertEquals(7, n()[0]);
		assertEquals(0, is("frest"));

		set(canvas, "frest", 1);
		lay(0, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2);
		((int[][]) is("drawbuf"))[0][0] = -1;
		// The drawbuf entry -1 deals ace 1 onto column 0, completing king down to ace, so the run
		// is taken off and the column empties.
		deal();
		assertEquals(0, n()[0]);
		assertEquals(1, is("s1x"));
	}

	@Test
	public void scrollMovesTheViewByFifty() throws Exception {
		assertEquals(-10, is("scroll"));
		keys('3', '9');
		assertEquals(-110, is("scroll"));
		keys('1');
		assertEquals(-60, is("scroll"));
		keys('7');
		assertEquals(-10, is("scroll"));
	}

	@Test
	public void restartDealsANewGame() throws Exception {
		deal();
		set(canvas, "score", 321);
		command("CommandST", 1);
		assertArrayEquals(new int[] { 6, 6, 6, 6, 5, 5, 5, 5, 5, 5 }, n());
		assertEquals(5, is("frest"));
		assertEquals(500, is("score"));
		assertEquals(0, is("moves"));
	}
}
