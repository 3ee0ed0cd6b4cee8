/*
 * Fires the MIDlet's menu commands by their labels and checks the canvas fields, the
 * SpiderSettings record and the shown forms; startAgain then shows which settings and high scores
 * outlive a restart.
 */
package Spider;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class CommandTest extends SpiderTest {
	@Test
	public void difficultyIsStoredAndDealsAnew() throws Exception {
		deal();
		command("CommandST", 3);
		assertEquals(4, is("frest"));
		// Command 2 leaves diff at 0 and deals afresh, taking frest from the 4 left by the first
		// deal back to 5.
		command("CommandST", 2);
		assertEquals(0, is("diff"));
		assertEquals(5, is("frest"));
		// The two settings bytes are in the record store, and diff still reads 0 after startAgain.
		assertArrayEquals(new byte[] { 1, 0 }, record("SpiderSettings"));
		startAgain();
		assertEquals(0, is("diff"));
	}

	@Test
	public void staticCardsAreFixedAndStored() throws Exception {
		assertTrue(offers("CommandST", 12));
		deal();
		// Cloned because n() returns the canvas's live array, which the later deal changes.
		int[] n = n().clone();
		int top = state()[0][n[0] - 1];
		command("CommandST", 12);
		assertEquals(false, is("dyncards"));
		assertTrue(offers("CommandST", 13) && !offers("CommandST", 12));
		assertArrayEquals(new byte[] { 0, 1 }, record("SpiderSettings"));
		assertArrayEquals(n, n());
		assertEquals(top, state()[0][n[0] - 1]);
		for (int i = 0; i < 10; i++) {
			// Every card below the top two of a column is now negative.
			for (int j = 0; j < n[i] - 2; j++) assertTrue(state()[i][j] < 0);
		}
		int[][] drawbuf = (int[][]) is("drawbuf");
		// The next deal puts this negative drawbuf entry on column 0 as its negation.
		int next = drawbuf[0][3];
		assertTrue(next < 0);
		deal();
		assertEquals(-next, state()[0][n[0]]);

		startAgain();
		assertEquals(false, is("dyncards"));
		assertTrue(offers("CommandST", 13));
		file(3, "c/static.sav");
		command("CommandST", 13);
		assertEquals(true, is("dyncards"));
		assertTrue(offers("CommandST", 12) && !offers("CommandST", 13));
		assertEquals(0, state()[0][0]);
		// Loading the game saved with dyncards false turns it off again, so the save carries that
		// setting.
		file(4, "c/static.sav");
		assertEquals(false, is("dyncards"));
		assertTrue(offers("CommandST", 13));
	}

	@Test
	public void helpAndAboutShowTheirTexts() throws Exception {
		command("CommandST", 5);
		assertSame(get(midlet, "Helpbox"), display.getCurrent());
		assertEquals(slp("help"), text(display.getCurrent(), 0));
		command("AboutST", 2);
		assertSame(canvas, display.getCurrent());
		command("CommandST", 6);
		assertEquals(slp("about"), text(get(midlet, "Aboutbox"), 0));
		command("AboutST", 2);
		assertSame(canvas, display.getCurrent());
	}

	@Test
	public void highscoresKeepTheBestOnTop() throws Exception {
		Object box = is("HSBox");
		command("CommandST", 8);
		assertSame(box, display.getCurrent());
		command("HighscoreST", 4);
		command("CommandST", 9);
		// The current score, 500 at start, is listed under the name Player.
		command("iNameST", 3);
		assertEquals("Player: 500", text(box, 1));
		set(canvas, "score", 499);
		// 499 ranks below the listed 500 and leaves the list as it was; 501 is put above it.
		command("CommandST", 9);
		command("iNameST", 3);
		assertEquals("Player: 500", text(box, 1));
		set(canvas, "score", 501);
		command("CommandST", 9);
		command("iNameST", 3);
		assertEquals("Player: 501\nPlayer: 500", text(box, 1));
		assertSame(canvas, display.getCurrent());

		startAgain();
		assertEquals("Player: 501\nPlayer: 500", text(is("HSBox"), 1));
		// Command 7 clears the list, and startAgain shows the clearing was stored.
		command("CommandST", 7);
		startAgain();
		assertEquals("", text(is("HSBox"), 1));
	}

	@Test
	public void exitGoesBackToTheLauncher() throws Exception {
		display.commandAction(new Command(label("CommandST", 11), Command.EXIT, 1), display.getCurrent());
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	@Test
	public void stringsComeFromTheLanguageFiles() throws Exception {
		String[][] files = { { "aboutbox", "AboutST" }, { "commands", "CommandST" },
				{ "highscores", "HighscoreST" }, { "iname", "iNameST" }, { "saveload", "SaveLoadST" } };
		for (String[] f : files) {
			// Each string array must match its .slp file split at newlines, entry for entry.
			assertArrayEquals(slp(f[0]).split("\n"), (String[]) get(midlet, f[1]));
		}
		assertEquals("Hard", label("CommandST", 18));
		assertEquals("Back", label("SaveLoadST", 5));
	}

	static String slp(String name) throws Exception {
		// Language files are UTF-16 big-endian text under the built classes.
		return new String(Files.readAllBytes(Paths.get("target/classes/language/en", name + ".slp")),
				StandardCharsets.UTF_16BE);
	}
}
