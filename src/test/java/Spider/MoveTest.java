/*
 * Lays small columns by hand, drives picks and moves with keys, and checks columns, score, moves,
 * undo, suit removal, winning and what paint draws; painted records only the drawn strings,
 * through a Graphics that ignores images, colours and fonts.
 */
package Spider;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Cards are 1..104; with two suits 1..13 are ace..king of one, 14..26 of the other. */
public class MoveTest extends SpiderTest {
	/** Column 0: a face-down card under a 5; column 1: a 6; column 2: a 9. */
	void layFiveSixNine() throws Exception {
		lay(0, 0, 5);
		lay(1, 6);
		lay(2, 9);
		keys('8', '2');
	}

	@Test
	public void movesARunOntoACardOneHigher() throws Exception {
		layFiveSixNine();
		// 5 onto 9 is refused: column 0 keeps both cards and the score stays 500.
		keys('5', '8', '8', '5');
		assertEquals(2, n()[0]);
		assertEquals(500, is("score"));
		keys('0');
		assertEquals(0, is("sing"));
		assertEquals(2, is("s1x"));

		// 5 onto 6 succeeds; the face-down card left on column 0 turns up, the score drops to 499
		// and moves counts one.
		keys('2', '2', '5', '8', '5');
		assertEquals(1, n()[0]);
		assertArrayEquals(new int[] { 6, 5 }, new int[] { state()[1][0], state()[1][1] });
		assertTrue(state()[0][0] > 0);
		assertEquals(499, is("score"));
		assertEquals(1, is("moves"));
	}

	@Test
	public void undoPutsTheLastMoveBack() throws Exception {
		layFiveSixNine();
		keys('5', '8', '5');
		int turned = state()[0][0];
		command("CommandST", 0);
		assertEquals(2, n()[0]);
		assertEquals(1, n()[1]);
		// Undo puts the turned card back face down as its negative, yet still costs a point and
		// counts a move: 498 and 2.
		assertArrayEquals(new int[] { -turned, 5 }, new int[] { state()[0][0], state()[0][1] });
		assertEquals(498, is("score"));
		assertEquals(2, is("moves"));
		command("CommandST", 0);
		// A second undo changes nothing, so only the last move can be undone.
		assertEquals(2, n()[0]);
		assertEquals(498, is("score"));

		lay(3);
		keys('2', '5', '8', '8', '8', '5');
		assertEquals(1, n()[3]);
		command("CommandST", 0);
		keys('5', '8', '5');
		assertEquals(2, n()[1]);
	}

	@Test
	public void pickGrowsAndShrinksAlongOneSuit() throws Exception {
		// 22 is the nine of the second suit, so only the 8 and 7 form one run.
		lay(0, 0, 22, 8, 7);
		keys('8', '2');
		assertEquals(2, is("s1y"));
		keys('4');
		assertEquals(3, is("s1y"));
		keys('4');
		// A second 4 cannot take in 22, so s1y stays 3; two presses of 6 bring it only down to 2.
		assertEquals(3, is("s1y"));
		keys('6', '6');
		assertEquals(2, is("s1y"));
	}

	int[] kingToTwo() {
		int[] run = new int[13];
		// Entry 0 stays 0, a face-down card under king 13 down to 2.
		for (int i = 1; i < 13; i++) run[i] = 14 - i;
		return run;
	}

	@Test
	public void aFullSuitIsTakenOff() throws Exception {
		lay(0, kingToTwo());
		lay(1, 1);
		keys('8', '5', '2', '5');
		assertEquals(1, n()[0]);
		assertTrue(state()[0][0] > 0);
		assertEquals(0, n()[1]);
		assertEquals(599, is("score"));
	}

	@Test
	public void takingOffTheLastRunWins() throws Exception {
		for (int i = 0; i < 10; i++) n()[i] = 0;
		int[] run = kingToTwo();
		// copyOfRange drops the face-down 0, so column 0 holds exactly king to two.
		lay(0, java.util.Arrays.copyOfRange(run, 1, 13));
		lay(1, 1);
		set(canvas, "frest", 0);
		keys('8', '5', '2', '5');
		assertEquals(true, is("won"));
		assertEquals("You won!|Medium|Score: 599|", painted());
		keys('2', '5');
		assertEquals(0, is("sing"));

		file(3, "c/won.sav");
		command("CommandST", 1);
		assertEquals(false, is("won"));
		file(4, "c/won.sav");
		assertEquals(true, is("won"));
	}

	/** The strings that paint draws. */
	String painted() throws Exception {
		final StringBuilder drawn = new StringBuilder();
		Graphics g = new Graphics() {
			public void drawImage(Image img, int x, int y, int anchor) {
			}

			public void setColor(int rgb) {
			}

			public void setFont(Font font) {
			}

			public void drawString(String s, int x, int y, int anchor) {
				drawn.append(s).append('|');
			}
		};
		// Called by reflection, as the canvas class comes from the emulator's class loader.
		canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, g);
		return drawn.toString();
	}
}
