/*
 * Starts a card game the first time the app is started: it loads the interface strings for the
 * language named by the "Game-Language" property, builds four forms and the game canvas with
 * commands labelled from those strings, and then shows the canvas. commandAction identifies each
 * command by comparing its label by reference against the arrays filled by loadLanguage. That
 * works for commands built here because each one was created from the same String objects. The
 * Statically/Dynamically command pair is kept opposite to the canvas's dyncards flag.
 */
package Spider;

import com.pelleria.BufDataInputStream;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class SpiderMIDlet extends MIDlet implements CommandListener{
	Display mDisp;
	SpiderCanvas mC;
	Form mF;
	Form Aboutbox; 
	Form Helpbox;
	Form iName; //Form to input name
	Command Statically;
	Command Dynamically;
	/**
	 * Set at the end of the first successful startApp, so a restart after pauseApp keeps the
	 * existing screens and game instead of building them again.
	 */
	boolean already = false;

	//Strings from language-files
	String AboutText, HelpText;
	/**
	 * Each array length matches the number of lines loadLanguage reads from the matching file.
	 */
	final String[] AboutST = new String[3];
	final String[] CommandST = new String[19];
	final String[] HighscoreST = new String[5];
	final String[] iNameST = new String[5];
	final String[] SaveLoadST = new String[6];

	public SpiderMIDlet() {
	}

	public void startApp() {
		if(!already) {
			// If loading fails, the MIDlet ends before any screen is shown, so none of the forms
			// or the canvas exist.
			if(!loadLanguage(getAppProperty("Game-Language"))) {
				notifyDestroyed();
				return;
			}
			mDisp = Display.getDisplay(this);
			//Save / Load Form
			mF = new Form(SaveLoadST[0]);
			mF.append(new TextField(SaveLoadST[1], SaveLoadST[2], 255, TextField.ANY));
			mF.addCommand(new Command(SaveLoadST[3], Command.SCREEN, 0));
			mF.addCommand(new Command(SaveLoadST[4], Command.SCREEN, 0));
			mF.addCommand(new Command(SaveLoadST[5], Command.CANCEL, 0));
			mF.setCommandListener(this);
			//Name Input
			iName = new Form(iNameST[0]);
			iName.append(new TextField(iNameST[1], iNameST[2], 255, TextField.ANY));
			iName.addCommand(new Command(iNameST[3], Command.SCREEN, 0));
			iName.addCommand(new Command(iNameST[4], Command.SCREEN, 0));
			iName.setCommandListener(this);
			//Aboutbox
			Aboutbox = new Form(AboutST[0]);
			Aboutbox.append(new StringItem(null, AboutText));
			Aboutbox.addCommand(new Command(AboutST[2], Command.OK, 0));
			Aboutbox.setCommandListener(this);
			//Helpbox
			Helpbox = new Form(AboutST[1]);
			Helpbox.append(new StringItem(null, HelpText));
			Helpbox.addCommand(new Command(AboutST[2], Command.OK, 0));
			Helpbox.setCommandListener(this);
			//Game canvas
			mC = new SpiderCanvas(this);
			mC.addCommand(new Command(CommandST[0], Command.SCREEN, 1));
			mC.addCommand(new Command(CommandST[1], Command.SCREEN, 2));
			mC.addCommand(new Command(CommandST[2], Command.SCREEN, 3));
			mC.addCommand(new Command(CommandST[3], Command.SCREEN, 4));
			mC.addCommand(new Command(CommandST[4], Command.SCREEN, 5));
			// Priority 6 is skipped here and given to the Statically/Dynamically command created
			// below.
			mC.addCommand(new Command(CommandST[5], Command.SCREEN, 7));
			mC.addCommand(new Command(CommandST[6], Command.SCREEN, 8));
			mC.addCommand(new Command(CommandST[7], Command.SCREEN, 9));
			mC.addCommand(new Command(CommandST[8], Command.SCREEN, 10));
			mC.addCommand(new Command(CommandST[9], Command.SCREEN, 11));
			mC.addCommand(new Command(CommandST[10], Command.SCREEN, 12));
			mC.addCommand(new Command(CommandST[11], Command.EXIT, 1));
			Statically = new Command(CommandST[12], Command.SCREEN, 6);
			Dynamically = new Command(CommandST[13], Command.SCREEN, 6);
			statdynCommand();
			mC.setCommandListener(this);
			mC.HSBox.setCommandListener(this);
			mDisp.setCurrent(mC);
			already = true;
		}
	}
	
	/**
	 * Both commands are removed first, because MIDP ignores removing a command that is absent.
	 * Then only the one that switches away from the current mode is added. If dyncards is true,
	 * the menu offers Statically.
	 */
	public void statdynCommand() {
		mC.removeCommand(Statically);
		mC.removeCommand(Dynamically);
		if(mC.dyncards) {
			mC.addCommand(Statically);
		} else {
			mC.addCommand(Dynamically);
		}
	}

	public void pauseApp() {
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/**
	 * Labels are compared with == rather than equals, so a command only matches if its label is
	 * the same String object taken from the arrays.
	 */
	public void commandAction(Command c, Displayable d) {
		String label = c.getLabel();
		if (label == CommandST[0]) { //Undo
			mC.undo();
		} else if ( label == CommandST[1]) { //Restart
			mC.restart();
		} else if ( label == CommandST[2] && mC.diff != 0) { //1_Suit
			mC.diff = 0;
			mC.saveSettings();
			mC.restart();
		} else if ( label == CommandST[3] && mC.diff != 1) { //2_Suits
			mC.diff = 1;
			mC.saveSettings();
			mC.restart();
		} else if ( label == CommandST[4] && mC.diff != 2) { //4_Suits
			mC.diff = 2;
			mC.saveSettings();
			mC.restart();
		} else if ( label == CommandST[12]) { //Statically
			mC.dyncards = false;
			mC.saveSettings();
			// Switching to static cards adjusts the running game in place, while switching to
			// dynamic (below) restarts it.
			mC.staticate();
			mC.removeCommand(Statically);
			mC.addCommand(Dynamically);
		} else if ( label == CommandST[13]) { //Dynamically
			mC.dyncards = true;
			mC.saveSettings();
			mC.restart();
			mC.removeCommand(Dynamically);
			mC.addCommand(Statically);
		} else if ( label == CommandST[10]) { //Save/Load
			mDisp.setCurrent(mF);
		} else if ( label == iNameST[4] || label == SaveLoadST[5] || label == AboutST[2] || label == HighscoreST[4]) { //All Back
			mDisp.setCurrent(mC);
		} else if ( label == SaveLoadST[3]) { //Save File
			// Item 0 of mF is the TextField appended in startApp; its current text is passed as
			// the file name.
			mC.saveGame(((TextField)mF.get(0)).getString());
			mDisp.setCurrent(mC);
		} else if ( label == SaveLoadST[4]) { //Load File
			mC.loadGame(((TextField)mF.get(0)).getString());
			mDisp.setCurrent(mC);
		} else if ( label == CommandST[5]) { //Help
			mDisp.setCurrent(Helpbox);
		} else if ( label == CommandST[6]) { //About
			mDisp.setCurrent(Aboutbox);
		} else if ( label == CommandST[8]) { //Highscores
			mDisp.setCurrent(mC.HSBox);
		} else if ( label == CommandST[7]) { //Clear Highscores
			mC.clearHighscores();
		} else if ( label == CommandST[9]) { //Update Highscores
			mDisp.setCurrent(iName);
		} else if ( label == iNameST[3]) { //Accept name
			// Item 0 of iName is the name TextField; the canvas returns to the screen right after
			// the update.
			mC.updateHighscores(((TextField)iName.get(0)).getString());
			mDisp.setCurrent(mC);
		} else if (label == CommandST[11]){ //Exit
			destroyApp(false);
		}
	}

	/**
	 * Reads six resources under /language/<language>/ as streams of two-byte chars from readChar.
	 * about and help are kept whole, and the other four are split into a fixed number of lines.
	 * Returns false only on an IOException. Any other failure, such as a file with too few lines,
	 * is thrown to the caller.
	 */
	public boolean loadLanguage(String language) {
		BufDataInputStream bdi;
		int len, i, start, end;
		char c[];
		//About
		try {
			bdi = new BufDataInputStream(0x800, getClass().getResourceAsStream("/language/" + language + "/about.slp"));
			len = bdi.available();
			// The char count is half the bytes reported by available(), so a 10-byte file gives 5
			// chars and an odd last byte is never read.
			c = new char[len/2];
			for(i = 0; i < c.length; i++) {
				c[i] = bdi.readChar();
			}
			bdi.close();
			// The whole file becomes the About text, newlines included.
			AboutText = new String(c);
			//Aboutbox
			bdi = new BufDataInputStream(0x800, getClass().getResourceAsStream("/language/" + language + "/aboutbox.slp"));
			len = bdi.available();
			c = new char[len/2];
			for(i = 0; i < c.length; i++) {
				c[i] = bdi.readChar();
			}
			bdi.close();
			end = 0;
			start = 0;
			// The file needs at least three lines, and the last may omit its newline. Once end
			// passes the last char, the next slice starts past the array and throws. Only '\n'
			// splits lines, so a '\r' stays in the text. "About\nHelp\nOK" gives "About", "Help"
			// and "OK".
			for(i = 0; i < 3; i++) {
				while(end < c.length && c[end] != '\n') {
					end++; //Step to next newline char
				}
				AboutST[i] = new String(c, start, end-start); // trim newline away
				// The pre-increment moves past the '\n', so the next line starts right after it.
				start = ++end;
			}
			//Commands
			bdi = new BufDataInputStream(0x800, getClass().getResourceAsStream("/language/" + language + "/commands.slp"));
			len = bdi.available();
			c = new char[len/2];
			for(i = 0; i < c.length; i++) {
				c[i] = bdi.readChar();
			}
			bdi.close();
			end = 0;
			start = 0;
			// commands.slp must supply 19 lines, in the order the CommandST indexes are used in
			// startApp and commandAction.
			for(i = 0; i < 19; i++) {
				while(end < c.length && c[end] != '\n') {
					end++; //Step to next newline char
				}
				CommandST[i] = new String(c, start, end-start); // trim newline away
				start = ++end;
			}
			//Help
			bdi = new BufDataInputStream(0x800, getClass().getResourceAsStream("/language/" + language + "/help.slp"));
			len = bdi.available();
			c = new char[len/2];
			for(i = 0; i < c.length; i++) {
				c[i] = bdi.readChar();
			}
			bdi.close();
			HelpText = new String(c);
			//Highscores
			bdi = new BufDataInputStream(0x800, getClass().getResourceAsStream("/language/" + language + "/highscores.slp"));
			len = bdi.available();
			c = new char[len/2];
			for(i = 0; i < c.length; i++) {
				c[i] = bdi.readChar();
			}
			bdi.close();
			end = 0;
			start = 0;
			// highscores.slp needs 5 lines, split by the same rules as aboutbox.slp.
			for(i = 0; i < 5; i++) {
				while(end < c.length && c[end] != '\n') {
					end++; //Step to next newline char
				}
				HighscoreST[i] = new String(c, start, end-start); // trim newline away
				start = ++end;
			}
			//iName
			bdi = new BufDataInputStream(0x800, getClass().getResourceAsStream("/language/" + language + "/iname.slp"));
			len = bdi.available();
			c = new char[len/2];
			for(i = 0; i < c.length; i++) {
				c[i] = bdi.readChar();
			}
			bdi.close();
			end = 0;
			start = 0;
			// iname.slp needs 5 lines: the form title, field label, default text, Accept and Back.
			for(i = 0; i < 5; i++) {
				while(end < c.length && c[end] != '\n') {
					end++; //Step to next newline char
				}
				iNameST[i] = new String(c, start, end-start); // trim newline away
				start = ++end;
			}
			//Save/Load
			bdi = new BufDataInputStream(0x800, getClass().getResourceAsStream("/language/" + language + "/saveload.slp"));
			len = bdi.available();
			c = new char[len/2];
			for(i = 0; i < c.length; i++) {
				c[i] = bdi.readChar();
			}
			bdi.close();
			end = 0;
			start = 0;
			// saveload.slp needs 6 lines: the form title, field label, default file name, Save,
			// Load and Cancel.
			for(i = 0; i < 6; i++) {
				while(end < c.length && c[end] != '\n') {
					end++; //Step to next newline char
				}
				SaveLoadST[i] = new String(c, start, end-start); // trim newline away
				start = ++end;
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}
}
