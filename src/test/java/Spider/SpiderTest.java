package Spider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts Spider.SpiderMIDlet in MicroEmulator's Headless as the emulator loads it (its own class
 * loader, memory record stores, JSR-75 on), and drives it by keys and commands, waiting for the
 * emulator's event thread. The MIDlet's classes are not the test's, so its fields are read by
 * reflection.
 */
public abstract class SpiderTest {
	static final String HOME;
	static {
		try {
			HOME = Files.createTempDirectory("spider").toString();
			System.setProperty("user.home", HOME);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	MIDlet midlet;
	DisplayAccess display;
	Object canvas;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem",
				"--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "Spider.SpiderMIDlet" });
		attach();
	}

	/** Starts the MIDlet again in the same emulator, as its launcher does. */
	void startAgain() throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
	}

	void attach() throws Exception {
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		sync();
		canvas = get(midlet, "mC");
	}

	/** Waits until the event thread has run all that is queued; fails if the thread died. */
	void sync() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		Assert.assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	void keys(int... codes) throws Exception {
		for (int code : codes) {
			display.keyPressed(code);
			display.keyReleased(code);
		}
		sync();
	}

	/** Holds * and # down together. */
	void deal() throws Exception {
		display.keyPressed('*');
		display.keyPressed('#');
		display.keyReleased('*');
		display.keyReleased('#');
		sync();
	}

	/** Runs the command labelled by entry i of the MIDlet's string array. */
	void command(String array, int i) throws Exception {
		display.commandAction(new Command(label(array, i), Command.SCREEN, 0), display.getCurrent());
		sync();
	}

	String label(String array, int i) throws Exception {
		return ((String[]) get(midlet, array))[i];
	}

	/** Saves (3) or loads (4) the file named in the Save/Load form. */
	void file(int saveOrLoad, String path) throws Exception {
		command("CommandST", 10);
		((TextField) ((Form) display.getCurrent()).get(0)).setString(path);
		command("SaveLoadST", saveOrLoad);
	}

	boolean offers(String array, int i) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector<?>) m.invoke(canvas)) {
			if (((Command) c).getLabel() == label(array, i)) return true;
		}
		return false;
	}

	String text(Object form, int i) {
		return ((StringItem) ((Form) form).get(i)).getText();
	}

	static byte[] record(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			return rs.enumerateRecords(null, null, false).nextRecord();
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Lays a column: cards bottom to top, 0 face down. */
	void lay(int col, int... cards) throws Exception {
		n()[col] = cards.length;
		System.arraycopy(cards, 0, state()[col], 0, cards.length);
	}

	static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	Object is(String name) throws Exception {
		return get(canvas, name);
	}

	int[] n() throws Exception {
		return (int[]) is("n");
	}

	int[][] state() throws Exception {
		return (int[][]) is("state");
	}
}
