/*
 * Plays a ten-column solitaire with 104 cards on a full-screen MIDP canvas. Descending runs of 13
 * that match under the difficulty's card mapping are removed for 100 points, and five more rows
 * are dealt from a stock. Key presses drive everything: keyPressed moves a two-stage cursor, makes
 * moves, records them on a bounded undo stack and repaints. paint draws the board turned a quarter
 * from the shared state arrays. Cards are ids 1 to 104, negated while face down and 0 while not
 * yet drawn, so the deal can be random on demand or fixed up front.
 */
package Spider;

import com.pelleria.BufDataInputStream;
import com.pelleria.BufDataOutputStream;
import com.pelleria.StubFileReader;
import com.pelleria.StubFileWriter;
import com.pelleria.StubGetter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SpiderCanvas extends Canvas {
	/**
	 * Difficulty 0 to 2; picks how cardNo folds ids and which HSBox entry holds this level's
	 * scores.
	 */
	public int diff;
	public Form HSBox;
	Random r;
	Image cards;
	Image back;
	/**
	 * How many of the 104 ids nextCard has not yet handed out.
	 */
	int rest;
	/**
	 * Stock deals left, 0 to 5; the next deal reads drawbuf[column][frest-1].
	 */
	int frest;
	int s1x;
	int s1y;
	int s2x;
	int s2y;
	int s1;
	int s2;
	/**
	 * Cursor stage: 0 while choosing the source run at s1x,s1y, 1 while choosing the target column
	 * s2x.
	 */
	int sing;
	/**
	 * Horizontal pixel offset added to every x in paint.
	 */
	int scroll;
	int KEY_LEFT;
	int KEY_RIGHT;
	int KEY_UP;
	int KEY_DOWN;
	int KEY_FIRE;
	
	/**
	 * state[column][depth], depth 0 deepest; positive ids face up, negative ids face down, 0 face
	 * down and not yet drawn.
	 */
	final int state[][] = new int[10][104];
	/**
	 * Cards per column; state entries at or past n[i] are stale.
	 */
	final int n[] = new int[10];
	/**
	 * flags[k] is true once id k+1 has been drawn.
	 */
	final boolean flags[] = new boolean[104];
	
	/**
	 * Up to 32 undo records, oldest first.
	 */
	final int undo_from[] = new int[32];
	final int undo_to[] = new int[32];
	final int undo_n[] = new int[32];
	// undo_from & 0x10: the card left on top of the source column was turned face up by the move.
	final int drawbuf[][] = new int[10][5];
	int undoes;
	
	int moves;
	int score;
	
	Command ScoreC;
	
	boolean won;
	Font mFont;
	Image minif;
	
	boolean pSTAR;
	boolean pPOUND;
	
	/**
	 * True draws hidden and stock ids only when turned up; false has staticate fix them when
	 * dealing.
	 */
	boolean dyncards;
	
	SpiderMIDlet mid;
	
	String ScorePrefix;
	
public SpiderCanvas(SpiderMIDlet midlet) {
	mid = midlet;
	
	ScoreC = null;
	
	setFullScreenMode(true);
	mFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	won=false;
	
	undoes=0;
	moves=0;
	score=500;
	KEY_LEFT=getKeyCode(LEFT);
	KEY_RIGHT=getKeyCode(RIGHT);
	KEY_UP=getKeyCode(UP);
	KEY_DOWN=getKeyCode(DOWN);
	KEY_FIRE=getKeyCode(FIRE);
	
	diff=1;
	dyncards=true;
	if (!loadSettings())
		saveSettings();
	
	scroll=-12;
	
	pPOUND=false;
	pSTAR=false;
	s1x=0;
	s1y=5;
	s2x=-1;
	s2y=0;
	s2=0;
	s1=0;
	sing=0;
	frest=5;
	
	try {
		r = new Random();
		cards=Image.createImage("/cards.png");
		back=Image.createImage("/back.png");
		minif=Image.createImage("/font.png");
	}
	catch (java.io.IOException iox)
	{
		iox.printStackTrace();
		}
	// Items are in difficulty order so HSBox.get(diff) finds this level's text.
	HSBox = new Form(mid.HighscoreST[0]);
	HSBox.append(new StringItem(mid.HighscoreST[1],""));
	HSBox.append(new StringItem(mid.HighscoreST[2],""));
	HSBox.append(new StringItem(mid.HighscoreST[3],""));
	HSBox.addCommand(new Command(mid.HighscoreST[4],Command.OK,0));
	ScorePrefix  = mid.CommandST[14];
	loadHighscores();
	restart();
	
	}

/**
 * Byte 0 nonzero enables dyncards, byte 1 is diff; a missing store raises RecordStoreException and
 * returns false, so the constructor writes defaults.
 */
public boolean loadSettings()
{
	try {
		RecordStore recs = RecordStore.openRecordStore("SpiderSettings",false);
		RecordEnumeration en = recs.enumerateRecords(null,null,true);
		byte[] data = en.nextRecord();
		if (data[0] > 0)
			dyncards=true;
		else
			dyncards=false;
		diff=data[1];
		recs.closeRecordStore();
	} catch (RecordStoreException rsx)
	{
		return false;
		}
	return true;
	}

/**
 * Recreates the store with one two-byte record, the one loadSettings reads first; a failed delete,
 * as when no store exists yet, is ignored.
 */
public boolean saveSettings()
{
	try {
		RecordStore.deleteRecordStore("SpiderSettings");
	} catch (RecordStoreException rsx)
	{
		}
	
	try {
		RecordStore recs = RecordStore.openRecordStore("SpiderSettings",true);
		byte[] data = new byte[2];
		if (dyncards)
		    data[0]=1;
		else
			data[0]=0;
		data[1]=(byte)diff;
		recs.addRecord(data,0,data.length);
		recs.closeRecordStore();
	} catch (RecordStoreException rsx)
	{
		return false;
		}
	return true;
	}

/**
 * Picks evenly among unused ids: rn is 1..rest and the walk stops on the rn-th unflagged index.
 * Example: only id 1 used, rn=2 skips index 0, counts 1, then 2, returning id 3. rest must be
 * above 0, as nextInt rejects 0.
 */
public int nextCard()
{
	int rn = r.nextInt(rest)+1;
	int i = -1;
	while (i < 104 && rn > 0)
	{
		i++;
		while (i < 104 && flags[i])
			i++;
		rn--;
	}
	rest--;
	flags[i]=true;
	return i+1;
}

/**
 * Reduces a face-up id to 1..13, 1..26 or 1..52 for diff 0, 1 or 2, so easier levels have fewer
 * distinct suits; hidden and empty slots give 0, which paint draws as a card back.
 */
protected int cardNo(int i,int j)
{
	int m=state[i][j];
	if (m > 0)
	{
		if (diff==0)
			m=(m-1)%13+1;
		else
			if (diff==1)
		m=(m-1)%26+1;
	else
		m=(m-1)%52+1;
		return m;
	}
	return 0;
	}

public void undoClear()
{
	undoes=0;
	}

/**
 * Rewrites the flip bit of the latest record only; after undoClear undoes is 0 and nothing
 * changes.
 */
public void undoSetFlag(boolean x)
{
	if (undoes>0)
	{
		undo_from[undoes-1] &= 0xF;
		if (x)
			undo_from[undoes-1] |= 0x10;
		}
	}

/**
 * When full, drops the oldest record by shifting all others down one slot.
 */
public void undoPush(int from, int to, int c)
{
	if (undoes>=32)
	{
		for (int i=0;i<31;i++)
		{
			undo_from[i]=undo_from[i+1];
			undo_to[i]=undo_to[i+1];
			undo_n[i]=undo_n[i+1];
			}
		undoes--;
		}
	undo_from[undoes]=from;
	undo_to[undoes]=to;
	undo_n[undoes]=c;
	undoes++;
	}

/**
 * Pops the latest move: turns the exposed source card face down again if the flip bit is set,
 * copies the c moved cards back from the target's top and restores both counts; it costs a move
 * and a point.
 */
public void undo()
{
	if (undoes>0)
	{
		moves++;
		score--;
		undoes--;
		int from = undo_from[undoes]&0xF;
		int to = undo_to[undoes];
		int c = undo_n[undoes];
		if ((undo_from[undoes]&0x10)>0)
		state[from][n[from]-1]=-state[from][n[from]-1];
		
		for (int i=0;i<c;i++)
			state[from][n[from]+i]=state[to][n[to]-c+i];
		n[to]-=c;
		n[from]+=c;
		s2x=-1;
		s2=0;
		s1=0;
		sing=0;
		// The cursor keeps its column unless that column is now empty; then it takes the first
		// non-empty one.
		if (n[s1x]==0)
		{
			s1x=0;
			while (n[s1x]==0)
				s1x++;
			}
		// Walks s1y deeper while each card is one below the card under it in both folded value and
		// rank, so the cursor covers the longest movable run on top.
		s1y=n[s1x]-1;
		while ((s1y > 0) && (cardNo(s1x,s1y)==cardNo(s1x,s1y-1)-1)
			&& ((state[s1x][s1y]-1)%13==(state[s1x][s1y-1]-1)%13-1)) s1y--;
		repaint();
		}
	}

/**
 * 0 draws a fresh id, a negative id is turned face up, a positive id is returned as is.
 */
public int openCard(int id)
{
	if (id==0) return nextCard();
	else
		if (id<0) return -id;
		else
			return id;
	}

/**
 * Gives each undrawn stock and tableau slot a negated id, fixing the deal; the tableau pass goes
 * depth by depth across columns until no column reaches depth j.
 */
public void staticate()
{
	for (int j=0;j<frest;j++)
		for (int i=0;i<10;i++)
		{
			if (drawbuf[i][j]==0) drawbuf[i][j]=-nextCard();
			}
	int j=0;
	boolean nb;
	do {
		nb = false;
		for (int i=0;i<10;i++)
		{
			if (n[i]>j)
			{
				if (state[i][j]==0) state[i][j]=-nextCard();
				nb=true;
				}
			}
		j++;
		} while (nb);
	}

public void restart()
{
	won=false;
	undoes=0;
	moves=0;
	score=500;
	scroll=-10;
	s1x=0;
	s1y=5;
	s2x=-1;
	s2y=0;
	s2=0;
	s1=0;
	sing=0;
	frest=5;
	rest=104;
	int i,j;
	for (i=0;i<104;i++)
		flags[i]=false;
	for (i=0;i<10;i++)
		for (j=0;j<5;j++)
			drawbuf[i][j]=0;
	// Deals 4 columns of 6 and 6 of 5, 54 cards, drawing only each top card.
	for (i=0;i<4;i++)
	{
		n[i]=6;
		for (j=0;j<5;j++)
			state[i][j]=0;
		state[i][5]=nextCard();
		}
	for (i=4;i<10;i++)
	{
		n[i]=5;
		for (j=0;j<4;j++)
			state[i][j]=0;
		state[i][4]=nextCard();
		}
	if (!dyncards)
		staticate();
	repaint();
	}

public void paint(Graphics g)
{
	g.drawImage(back,0,0,0);
	// Once won, only the title, difficulty and final score are drawn.
	if (won)
	{
		String DiffStr = "";
		switch (diff)
		{
			case 0: DiffStr = mid.CommandST[16]; break;
			case 1: DiffStr = mid.CommandST[17]; break;
			case 2: DiffStr = mid.CommandST[18]; break;
		}
		g.setFont(mFont);
		g.setColor(0xFFFFFF);
		int k=mFont.getHeight();
		g.drawString(mid.CommandST[15],66,0+0,Graphics.TOP|Graphics.HCENTER);
		g.drawString(DiffStr,66,k+3,Graphics.TOP|Graphics.HCENTER);
		g.drawString(mid.CommandST[14]+String.valueOf(score),66,k+k+3+3,Graphics.TOP|Graphics.HCENTER);
		return;
		}
	int digits=0;
	int dm=1;
	// Counts score's digits; dm<dm*10 ends the loop if dm*10 would overflow. Score 500 gives 3; 0
	// or less gives 0 and draws nothing.
	for (dm=1;(dm<dm*10)&&((score/dm)>0);dm*=10)
		digits++;
	g.setColor(0);
	g.fillRect(131+scroll,2,9,1+digits*6);
	dm=1;
	for (int i=digits-1;i>=0;i--)
	{
		int nn = (score/dm)%10;
		// Digit nn is the 5-pixel band nn of the font strip; less significant digits are drawn
		// lower.
		g.drawRegion(minif,0,nn*5,7,5,Sprite.TRANS_NONE,132+scroll,3+i*6,Graphics.TOP|Graphics.LEFT);
		dm*=10;
		}
	int m;
	// One card back per remaining deal, stacked upward 7 pixels apart.
	for (int i=0;i<frest;i++)
		g.drawRegion(cards,52*21,0,21,15,Sprite.TRANS_NONE,131+scroll,158-i*7,Graphics.TOP|Graphics.LEFT);
	for (int i=0;i<10;i++)
		for (int j=0;j<n[i];j++)
		{
			m=cardNo(i,j);
			g.drawRegion(cards,(52-m)*21,0,21,15,Sprite.TRANS_NONE,107-j*8+scroll,4+i*17,Graphics.TOP|Graphics.LEFT);
			if ((j==s1y) && (i==s1x))
			{
				if (s1==0) g.setColor(0xFFFFFF);
				else g.setColor(0xFF0000);
				// Spans from the cursor's card to the column's top card, red once a target is
				// being chosen.
				g.drawRect(114-n[i]*8+scroll,3+s1x*17,14+8*(n[i]-s1y),16);
				}
			}
	if (s2x!=-1)
	{
		g.setColor(0xFFFFFF);
		// The target outline spans the whole column.
		g.drawRect(114-n[s2x]*8+scroll,3+s2x*17,14+8*n[s2x],16);
		}
	}

/**
 * False when no file writer exists or writing fails.
 */
public boolean saveGame(String filename)
{
	boolean ret=false;
	StubFileWriter r = StubGetter.getFileWriter();
	try {
		if (r != null)
		{
			ret = saveGame(r.open(filename));
			r.close();
			}
	} catch (IOException iox)
	{
		ret = false;
		}
	return ret;
	}

/**
 * Writes rest, frest and diff as bytes, moves and score as ints, each column's count and card
 * bytes, a mode byte with the 50 stock bytes (1) or the 104 flags (0), then the undo records;
 * negative ids fit a signed byte.
 */
public boolean saveGame(BufDataOutputStream bos)
{
	try {
		bos.writeByte(rest);
		bos.writeByte(frest);
		bos.writeByte(diff);
		bos.writeInt(moves);
		bos.writeInt(score);
		for (int i=0;i<10;i++)
		{
			bos.writeByte(n[i]);
			for (int j=0;j<n[i];j++)
				bos.writeByte(state[i][j]);
			}
		if (!dyncards)
		{
			bos.writeByte(1);
			for (int i=0;i<10;i++)
				for (int j=0;j<5;j++)
					bos.writeByte(drawbuf[i][j]);
		} else
		{
			bos.writeByte(0);
			for (int i=0;i<104;i++)
				bos.writeByte(flags[i] ? 1 : 0);
			}
		bos.writeByte(undoes);
		for (int i=0;i<undoes;i++)
		{
			bos.writeByte(undo_from[i]);
			bos.writeByte(undo_to[i]);
			bos.writeByte(undo_n[i]);
			}
		bos.flush();
	} catch (IOException iox)
	{
		return false;
		}
	return true;
	}

public boolean loadGame(String filename)
{
	boolean ret=false;
	StubFileReader r = StubGetter.getFileReader();
	try {
		if (r != null)
		{
			ret = loadGame(r.open(filename));
			r.close();
			}
	} catch (IOException iox)
	{
		ret = false;
		}
	return ret;
	}

/**
 * Reads the saveGame layout in order; flags are rebuilt from tableau ids, then replaced by the
 * stored flags in dynamic mode.
 */
public boolean loadGame(BufDataInputStream bis)
{
	try {
		rest=bis.readByte();
		frest=bis.readByte();
		diff=bis.readByte();
		moves=bis.readInt();
		score=bis.readInt();
		for (int i=0;i<104;i++)
			flags[i]=false;
		for (int i=0;i<10;i++)
		{
			n[i]=bis.readByte();
			for (int j=0;j<n[i];j++)
			{
				state[i][j]=bis.readByte();
				if (state[i][j]>0)
					flags[state[i][j]-1]=true;
				else
					if (state[i][j]<0)
						flags[-state[i][j]-1]=true;
				}
			}
		if (bis.readByte()>0)
		{
			dyncards=false;
			for (int i=0;i<10;i++)
				for (int j=0;j<5;j++)
					drawbuf[i][j]=bis.readByte();
		} else
		{
			dyncards=true;
			for (int i=0;i<104;i++)
				flags[i]=bis.readByte()>0;
			}
		// Called once dyncards is known from the stream.
		mid.statdynCommand();
		undoes=bis.readByte();
		for (int i=0;i<undoes;i++)
		{
			undo_from[i]=bis.readByte();
			undo_to[i]=bis.readByte();
			undo_n[i]=bis.readByte();
			}
	} catch (IOException iox)
	{
		return false;
		}
	// Puts the cursor on the first non-empty column, at most 9; won is true only when no deal is
	// left and every column is empty.
	scroll=-10;
	s1x=0;
	while ((s1x<9)&&(n[s1x]==0))
		s1x++;
	s1y=n[s1x]-1;
	while ((s1y > 0) && (cardNo(s1x,s1y)==cardNo(s1x,s1y-1)-1)
		&& ((state[s1x][s1y]-1)%13==(state[s1x][s1y-1]-1)%13-1)) s1y--;
	s2x=-1;
	s2y=0;
	s2=0;
	s1=0;
	sing=0;
	won=true;
	if (frest>0)
		won=false;
	else
		for (int i=0;i<10;i++)
			if (n[i]!=0)
			{
				won=false;
				break;
				}
	repaint();
	return true;
	}

/**
 * Reads three int-length-prefixed UTF-8 strings into the HSBox items in order, the layout
 * putHighscores writes.
 */
boolean getHighscores(BufDataInputStream bis)
{
	int len = 0;
	try {
		StringItem e = (StringItem)HSBox.get(0);
		StringItem m = (StringItem)HSBox.get(1);
		StringItem h = (StringItem)HSBox.get(2);
		len = bis.readInt();
		byte[] bytes = new byte[len];
		bis.read(bytes);
		e.setText(new String(bytes,"UTF-8"));
		len = bis.readInt();
		bytes = new byte[len];
		bis.read(bytes);
		m.setText(new String(bytes,"UTF-8"));
		len = bis.readInt();
		bytes = new byte[len];
		bis.read(bytes);
		h.setText(new String(bytes,"UTF-8"));
		return true;
	} catch (IOException exx)
	{
		return false;
		}
	}

boolean putHighscores(BufDataOutputStream bos)
{
	try {
		StringItem e = (StringItem)HSBox.get(0);
		StringItem m = (StringItem)HSBox.get(1);
		StringItem h = (StringItem)HSBox.get(2);
		byte[] bytes = e.getText().getBytes("UTF-8");
		bos.writeInt(bytes.length);
		bos.write(bytes);
		bytes = m.getText().getBytes("UTF-8");
		bos.writeInt(bytes.length);
		bos.write(bytes);
		bytes = h.getText().getBytes("UTF-8");
		bos.writeInt(bytes.length);
		bos.write(bytes);
		bos.flush();
		return true;
	} catch (IOException exx)
	{
		return false;
		}
	}

/**
 * Any failure leaves HSBox's texts as they were and returns false.
 */
boolean loadHighscores()
{
	try {
		RecordStore recs = RecordStore.openRecordStore("SpiderHighscores",false);
		RecordEnumeration en = recs.enumerateRecords(null,null,true);
		byte[] data = en.nextRecord();
		BufDataInputStream bis = new BufDataInputStream(2048,new ByteArrayInputStream(data));
		if (!getHighscores(bis))
			return false;
		bis.close();
		recs.closeRecordStore();
	} catch (RecordStoreException rsx)
	{
		return false;
	} catch (IOException iox)
	{
		return false;
		}
	return true;
	}

/**
 * Replaces the store with one record holding the three texts, as saveSettings does.
 */
boolean saveHighscores()
{
	try {
		RecordStore.deleteRecordStore("SpiderHighscores");
	} catch (RecordStoreException rsx)
	{
		}
	try {
		RecordStore recs = RecordStore.openRecordStore("SpiderHighscores",true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufDataOutputStream bos = new BufDataOutputStream(2048,baos);
		if (!putHighscores(bos))
			return false;
		bos.flush();
		byte[] data = baos.toByteArray();
		recs.addRecord(data,0,data.length);
		bos.close();
		recs.closeRecordStore();
	} catch (RecordStoreException rsx)
	{
		return false;
	} catch (IOException iox)
	{
		return false;
		}
	return true;
	}

/**
 * The text is a newline list with the best first; its first run of digits is read as os. Example:
 * "A: 450" stored and score 500 gives os=450 and prepends "name: 500"; score 400 keeps the text,
 * which is still saved.
 */
public void updateHighscores(String name)
{
	String hs = ((StringItem)HSBox.get(diff)).getText();
	if (hs.length()==0)
		hs = name+": "+String.valueOf(score);
	else
	{
		int i;
		for (i=0;(i<hs.length())&&((hs.charAt(i)<'0')||(hs.charAt(i)>'9'));i++);
		int os=0;
		for (;(i<hs.length())&&(hs.charAt(i)>='0')&&(hs.charAt(i)<='9');i++)
			os=os*10+hs.charAt(i)-'0';
		if (score>os)
			hs = name+": "+String.valueOf(score)+"\n"+hs;
		}
	((StringItem)HSBox.get(diff)).setText(hs);
	saveHighscores();
	}

public void clearHighscores() {
	((StringItem)HSBox.get(0)).setText("");
	((StringItem)HSBox.get(1)).setText("");
	((StringItem)HSBox.get(2)).setText("");
	saveHighscores();
	}

/**
 * In stage 0 direction keys pick the source column and run depth; fire or 5 enters stage 1, where
 * up/down pick the target and fire tries the move; 0 cancels.
 */
protected void keyPressed(int keyCode)
{
	int o1i=s1x;
	int o1j=s1y;
	int o2i=s2x;
	int o2j=s2y;
	if (won) return;
	// The board is drawn rotated: up/down switch columns, left/right move within a column.
	if ((keyCode == KEY_UP)||(keyCode=='2'))
	{
		if (sing==0)
		{
			// Adding 9 mod 10 steps back one column, wrapping 0 to 9; empty columns are skipped,
			// so some column must hold cards.
			s1x=(s1x+9)%10;
			while (n[s1x]==0)
				s1x=(s1x+9)%10;
			s1y=n[s1x]-1;
			while ((s1y > 0) && (cardNo(s1x,s1y)==cardNo(s1x,s1y-1)-1)
				&& ((state[s1x][s1y]-1)%13==(state[s1x][s1y-1]-1)%13-1)) s1y--;
			}
		else
			if (sing==1)
			{
				s2x=(s2x+9)%10;
				}
	} else
		if ((keyCode == KEY_DOWN)||(keyCode=='8'))
	{
		if (sing==0)
		{
			s1x=(s1x+1)%10;
			while (n[s1x]==0)
				s1x=(s1x+1)%10;
			s1y=n[s1x]-1;
			while ((s1y > 0) && (cardNo(s1x,s1y)==cardNo(s1x,s1y-1)-1)
				&& ((state[s1x][s1y]-1)%13==(state[s1x][s1y-1]-1)%13-1)) s1y--;
			}
		else
			if (sing==1)
			{
				s2x=(s2x+1)%10;
				}
	} else
		if ((keyCode == KEY_RIGHT)||(keyCode=='6'))
	{
		if (sing==0)
		{
			if ((s1y>0))
			{
				int nn = cardNo(s1x,s1y);
				int no = cardNo(s1x,s1y-1);
				// The run grows only over a face-up card (no!=0) that continues the descending
				// sequence.
				if ((no!=0)&&(nn==no-1)&&((nn-1)%13==(no-1)%13-1))
				s1y--;
				}
			}
	} else
		if ((keyCode == KEY_LEFT)||(keyCode=='4'))
	{
		if (sing==0)
		{
			if ((s1y < n[s1x]-1))
			s1y++;
			}
	} else
		if ((keyCode == KEY_FIRE)||(keyCode=='5'))
	{
		if (sing==0)
		{
			sing=1;
			s1=1;
			s2x=s1x;
			} else
				if (sing==1)
			{
				// nn is the target's top rank and no the source rank, 1..13; a move is allowed
				// when nn is 0 or the source is one rank lower.
				int nn = 0;
				int no = 0;
				if (n[s2x]!=0)
				{
					nn=state[s2x][n[s2x]-1];
					no=state[s1x][s1y];
					if (nn>0) nn=(nn-1)%13+1;
					else nn=0;
					if (no>0) no=(no-1)%13+1;
					else no=0;
					}
				if ((nn==0)||(no==nn-1))
				{
					moves++;
					score--;
					// Pushed before the copy; the flip bit is set on this record afterwards.
					undoPush(s1x,s2x,n[s1x]-s1y);
					for (int i=n[s2x];i<n[s2x]+n[s1x]-s1y;i++)
					state[s2x][i]=state[s1x][i-n[s2x]+s1y];
					n[s2x]+=n[s1x]-s1y;
					n[s1x]=s1y;
					// Counts the matching run from the top; with 13, they are removed, the exposed
					// card turned up, 100 points added and undo history cleared, as undo cannot
					// restore a removed run.
					if (n[s2x]>=13)
					{
						int j=1;
						for (int i=n[s2x]-1;(i>0)&&(state[s2x][i-1]>0)&&(cardNo(s2x,i)==cardNo(s2x,i-1)-1)&&((state[s2x][i]-1)%13==(state[s2x][i-1]-1)%13-1);i--)
							j++;
						if (j>=13)
						{
							n[s2x]-=13;
							if ((n[s2x]>0)&&(state[s2x][n[s2x]-1]<=0))
								state[s2x][n[s2x]-1]=openCard(state[s2x][n[s2x]-1]);
							score+=100;
							undoClear();
							}
						}
					
					
					if ((n[s1x]>0) && (state[s1x][n[s1x]-1]<=0))
					{
						state[s1x][n[s1x]-1]=openCard(state[s1x][n[s1x]-1]);
						// Marks the just-pushed record so undo turns this card back; if a run was
						// just removed the history is empty and nothing is marked.
						undoSetFlag(true);
						} else
							undoSetFlag(false);
					
					sing=0;
					s1=0;
					s2=0;
					s1x=s2x;
					s2x=-1;
					s2y=-1;
					// Empty only when a run was removed; with no cards anywhere the game is won
					// unless deals remain.
					if (n[s1x]==0)
					{
						s1x=0;
						while ((s1x<10)&&(n[s1x]<=0))
							s1x++;
						if (s1x>9)
						{
							s1x=0;
							won=true;
							if (frest>0)
								won=false;
							}
						}
					if (!won)
					{
						s1y=n[s1x]-1;
						while ((s1y > 0) && (cardNo(s1x,s1y)==cardNo(s1x,s1y-1)-1)
							&& ((state[s1x][s1y]-1)%13==(state[s1x][s1y-1]-1)%13-1)) s1y--;
						}
					repaint();
					}
				}
	} else
			if (keyCode == KEY_NUM0)
	{
		// Cancels target selection, leaving the cursor on the column last chosen as target.
		if (sing==1)
		{
			sing=0;
			s1x=s2x;
			s2x=-1;
			s2y=-1;
			s1=0;
			s2=0;
			if (n[s1x]==0)
			{
				s1x=0;
				while (n[s1x]==0)
					s1x++;
				}
			s1y=n[s1x]-1;
			while ((s1y > 0) && (cardNo(s1x,s1y)==cardNo(s1x,s1y-1)-1)
				&& ((state[s1x][s1y]-1)%13==(state[s1x][s1y-1]-1)%13-1)) s1y--;
			}
	}
	else
			if ((keyCode=='*')||(keyCode=='#'))
	{
		if (keyCode=='*')
			pSTAR=true;
		else
			pPOUND=true;
		// Dealing needs '*' and '#' held together, tracked through keyReleased; each column gets
		// its card from stock row frest-1 and is checked for a full run as after a move.
		if (pSTAR && pPOUND && (frest>0))
		{
			undoClear();
			int k;
			for (k=0;k<10;k++)
			{
				state[k][n[k]]=openCard(drawbuf[k][frest-1]);
				n[k]++;
				if (n[k]>=13)
				{
					int j=1;
					for (int i=n[k]-1;(i>0)&&(state[k][i-1]>0)&&(cardNo(k,i)==cardNo(k,i-1)-1)&&((state[k][i]-1)%13==(state[k][i-1]-1)%13-1);i--)
						j++;
					if (j>=13)
					{
						n[k]-=13;
						if ((n[k]>0)&&(state[k][n[k]-1]<=0))
							state[k][n[k]-1]=openCard(state[k][n[k]-1]);
						score+=100;
						undoClear();
						}
					}
			}
			for (k=0;(k<10)&&(n[k]<=0);k++);
			if ((k>9)&&(frest==0))
				won=true;
			else
				won=false;
			sing=0;
			s2x=-1;
			s2y=-1;
			s1=0;
			s2=0;
			if (n[s1x]==0)
			{
				s1x=0;
				while (n[s1x]==0)
					s1x++;
				}
			s1y=n[s1x]-1;
			while ((s1y > 0) && (cardNo(s1x,s1y)==cardNo(s1x,s1y-1)-1)
				&& ((state[s1x][s1y]-1)%13==(state[s1x][s1y-1]-1)%13-1)) s1y--;
			frest--;
			repaint();
			}
		} else
			if ((keyCode=='3')||(keyCode=='9'))
	{
		// Each press shifts the board 50 pixels.
		scroll-=50;
		repaint();
	} else
		if ((keyCode=='1')||(keyCode=='7'))
	{
		scroll+=50;
		repaint();
		}
	
	if ((s1x!=o1i)||(s1y!=o1j)||(s2x!=o2i)||(s2y!=o2j))
		repaint();
	}

/**
 * Clears the held flags, so another deal needs both keys pressed again.
 */
protected void keyReleased(int keyCode)
{
	if (keyCode=='*')
		pSTAR=false;
	else
			if (keyCode=='#')
		pPOUND=false;
	}
	
/**
 * Held keys repeat their action, including moves and deals.
 */
protected void keyRepeated(int keyCode)
{
	keyPressed(keyCode);
	}
	
}
