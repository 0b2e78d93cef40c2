/*
 * Runs the application canvas. The constructor loads the text table, the sounds and the first
 * scene. A thread loop then updates the current scene about every 60 ms and repaints it
 * synchronously. Key presses, soft commands and taps become bit flags kept in keysDown (held) and
 * keysPressed (latched until consumed), and they also go straight to the scene's onKey. Music
 * plays through a single current player. It stops when the canvas is hidden and restarts on the
 * next visible tick. Static helpers cover random numbers, text drawing and storing byte arrays in
 * record stores.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class TextRenderer extends Canvas implements Runnable, CommandListener  {

	/**
	 * Indexed by the frame number taken from MenuItem's frame sequences. MenuItem scales against
	 * entry 2 as the full row height.
	 */
	public static final byte rowHeights[] = { 0x3, 0x7, 0xD, 0xD, 0xD, 0xD };


	public static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Baselines and line heights add a few pixels to the font metrics. MenuItem uses plainBaseline
	 * as its line step.
	 */
	public static final int plainBaseline = (plainFont.getBaselinePosition() + 2);
	public static final int plainLineHeight = (plainFont.getHeight() + 3);
	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final int boldBaseline = (boldFont.getBaselinePosition() + 2);
	public static final int boldLineHeight = (boldFont.getHeight() + 3);
	public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final int titleBaseline = titleFont.getBaselinePosition();
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int smallFontHeight = smallFont.getHeight();

	public static int displayWidth;
	public static int displayHeight;
	public static int centerX;
	public static int centerY;
	public Display display;
	private boolean running = true;

	public static int canvasWidth;
	public static int canvasHeight;
	/**
	 * Both hold flags such as 1, 2, 4, 8 and 16 for up, down, left, right and fire. keysDown
	 * clears on release, while keysPressed clears only through consumePressed or clearKeys.
	 */
	public int keysDown;
	public int keysPressed;
	public int lastKey;
	private static Random random = new Random(System.currentTimeMillis());

	public boolean needsRepaint;
	public boolean paused = false;
	/**
	 * Holds the track that the run loop restarts once the canvas is visible again. A value of -1
	 * means none.
	 */
	public int pendingTrack = -1;
	public static int currentTrack = -1;
	public static int currentLoops = 0;
	/**
	 * Indexed by group: 0 for music and 1 for sound effects.
	 */
	public static boolean[] soundEnabled = { true, true };

	public BaseCanvas scene;

	public static String[] labels;

	public static GameMidlet midlet;

	/**
	 * commandAction tells the commands apart by reference, not by type.
	 */
	public Command selectCommand = new Command("", Command.OK, 0);
	public Command backCommand = new Command("", Command.BACK, 0);



	// sounds

	private static final byte MUSIC_GROUP = 0;
	private static final byte SOUND_GROUP = 1;

	public static final String soundNames[] = { "theme", "bg_0", "bg_1", "start_game", "lets_play", "correct_answer", "incorrect_answer", "lifeline", "win" };
	/**
	 * Every sound is in group 0, so stopMusic, hideNotify and the enabled check in startSound all
	 * treat each one as music.
	 */
	public static final byte soundGroup[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static boolean loaded[] = new boolean[soundNames.length];
	public static Player players[] = new Player[soundNames.length];
	public static Player currentPlayer;

	public TextRenderer(GameMidlet app) {

		try {

			// store
			midlet = app;

			// remember display
			display = Display.getDisplay(app);

			// commands
			addCommand(selectCommand);
			addCommand(backCommand);
			setCommandListener(this);

			// The texts must be loaded before labels reads entries 23 and 26.
			loadStrings("/lang.dat");
			loadPack("/0.pak");
			loadSounds();

			labels = new String[]{ BaseCanvas.getText(23), BaseCanvas.getText(26) };

			canvasWidth = getWidth();
			canvasHeight = getHeight();

			// define layout
			displayWidth = canvasWidth;
			displayHeight = canvasHeight;
			centerX = (displayWidth >> 1);
			centerY = (displayHeight >> 1);

			// Set before the first scene is built, because the BaseCanvas constructor reads its
			// width and height from it.
			BaseCanvas.game = this;

			setScene(new Prompt());

			// A scene exists before the canvas is shown and the loop starts. This matters because
			// paint, the key handlers and the loop all call into scene without a null check.
			display.setCurrent(this);

			// start the game loop
			new Thread(this).start();
		}
		catch (Exception ex) {
			// show error
			ex.printStackTrace();
			// Any setup failure stops the game and replaces the display with an alert.
			showError(ex.toString());
		}
	}

	public void commandAction(Command c, Displayable d) {

		// The soft commands raise flags 1024 and 2048, the same values getGameAction gives for key
		// codes 21 and 22. Each flag is passed to onKey as both the key code and the action.
		if (c == selectCommand) {
			pressKey(1024);
			scene.onKey(1024, 1024);
		}
		else if (c == backCommand) {
			pressKey(2048);
			scene.onKey(2048, 2048);
		}
	}

	public void onShow() {
	}

	public void onTick() {
	}

	public void onHide() {
	}

	public void onDestroy() {
	}
	public static void seedRandom(long seed) {
		random.setSeed(seed);
	}

	public static int randomInt(int range) {
		return Math.abs(random.nextInt()) % range;
	}

	public static int nextRandom() {
		return random.nextInt();
	}

	public static void setColor(Graphics graphics, int rgb) {
		graphics.setColor(rgb);
	}

	public static void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception ignore) {
		}
	}

	public static void saveRecord(String store, byte[] data) throws Exception {

		RecordStore rs = RecordStore.openRecordStore(store, true);

		// Keeps exactly one record. The first save adds record 1, and later saves overwrite it.
		if (rs.getNumRecords() == 0)
			rs.addRecord(data, 0, data.length);
		else
			rs.setRecord(1, data, 0, data.length);

		rs.closeRecordStore();


	}

	public static byte[] loadRecord(String store) throws Exception {

		// The store is not created here, so loading from a store that does not exist throws.
		RecordStore rs = RecordStore.openRecordStore(store, false);

		byte[] data = rs.getRecord(1);

		rs.closeRecordStore();

		return data;

	}

	public static byte[] loadRecordAt(String store, int recordId) throws Exception {

		RecordStore rs = RecordStore.openRecordStore(store, false);

		// Callers use zero-based ids, while record store ids start at 1.
		byte[] data = rs.getRecord(recordId + 1);

		rs.closeRecordStore();

		return data;
	}

	public static void saveRecordAt(String store, int recordId, byte[] data) throws Exception {


		RecordStore rs = RecordStore.openRecordStore(store, true);

		int num = rs.getNumRecords();
		// Pads with empty records so the data gets id recordId + 1. Example: a store with 1 record
		// and recordId 3 adds empty records 2 and 3, then stores the data as record 4.
		if (num <= recordId) {

			// fill the gap so that the data lands at record recordId + 1
			for (; num < recordId; num++)
				rs.addRecord(null, 0, 0);

			rs.addRecord(data, 0, data.length);
		}
		else
			rs.setRecord(recordId + 1, data, 0, data.length);

		rs.closeRecordStore();


	}



	public static void drawShadowedText(Graphics g, String text, int x, int y, int anchor) {

		// check vertical anchor
		if ((anchor & Graphics.BOTTOM) != 0)
			y++;

		// draw shadow
		g.setColor(0x000000);
		// Draws the shadow in black one pixel down and right, then the text in white on top. The
		// graphics color is left white afterwards.
		g.drawString(text, x + 1, y + 1, anchor);

		// draw text
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, anchor);

	}

	public static void drawText(Graphics g, String text, int x, int y, int anchor) {

		// check vertical anchor
		if ((anchor & Graphics.BOTTOM) != 0)
			y++;


		// draw text
		g.drawString(text, x, y, anchor);

	}

	public void showScreen(Displayable d) {
		paused = true;
		display.setCurrent(d);
	}

	public void setScene(BaseCanvas scene) {

		// Setting the same scene again does nothing. A new scene gets onEnter before it becomes
		// current.
		if (this.scene != scene) {

			if (this.scene != null)
				this.scene.setPaused(false);

			scene.onEnter();

			this.scene = scene;
		}

	}

	/**
	 * Clears held keys and calls onEnter again each time the canvas comes back into view, so
	 * onEnter can run several times for one scene.
	 */
	public void showNotify() {
		paused = false;
		keysDown = 0;
		scene.onEnter();
	}

	public void hideNotify() {

		keysDown = 0;

		// paused is true only after showScreen, so a switch made through showScreen skips pausing
		// and music handling. Any other hide remembers endlessly looping music for the run loop to
		// restart, pauses the scene with true, and stops the music.
		if (!paused) {
			if (currentPlayer != null && soundEnabled[MUSIC_GROUP] && currentLoops == -1) {
				pendingTrack = currentTrack;
			}
			else
				pendingTrack = -1;

			scene.setPaused(!paused);

			stopMusic();

		}

		// Resetting paused here means the showScreen flag covers only a single hide.
		paused = false;

	}

	public void requestRedraw() {
		// needsRepaint gates paint, so repaints the system triggers between ticks draw nothing
		// from the scene. serviceRepaints makes the paint finish before the loop continues.
		needsRepaint = true;
		repaint();
		serviceRepaints();
	}

	public void paint(Graphics graphics) {
		if (running) {
			if (needsRepaint) {
				needsRepaint = false;
				scene.onPaint(graphics);
			}
		}
	}

	/**
	 * Maps key codes to the flags the rest of the code tests. A few fixed codes and the keypad
	 * digits are checked first. The standard game actions come next, and anything else becomes
	 * 8192.
	 */
	public int getGameAction(int key) {

		switch (key) {

			// device-specific key codes
			case -8:
				return 4096;

			case 21:
				return 1024;

			case 22:
				return 2048;

			case Canvas.KEY_STAR:
				return 4096;

			case Canvas.KEY_NUM0:
				return 32;

			case Canvas.KEY_NUM1:
				return 64;

			case Canvas.KEY_NUM2:
				return 1;

			case Canvas.KEY_NUM3:
				return 128;

			case Canvas.KEY_NUM4:
				return 4;

			case Canvas.KEY_NUM5:
				return 16;

			case Canvas.KEY_NUM6:
				return 8;

			case Canvas.KEY_NUM7:
				return 256;

			case Canvas.KEY_NUM8:
				return 2;

			case Canvas.KEY_NUM9:
				return 512;
		}

		// Convert key to a normal game action.
		int action = super.getGameAction(key);

		// Reached only for codes not matched above, so keypad digits never use the platform's own
		// game-action mapping.
		switch (action) {

			case Canvas.UP:
				return 1;

			case Canvas.LEFT:
				return 4;

			case Canvas.RIGHT:
				return 8;

			case Canvas.DOWN:
				return 2;

			case Canvas.FIRE:
				return 16;
		}

		return 8192; // undefined

	}

	public void keyPressed(int keyCode) {

		// The raw code is kept in lastKey. The scene receives both the raw code and the mapped
		// flag.
		this.lastKey = keyCode;
		final int gameAction = getGameAction(keyCode);
		pressKey(gameAction);
		scene.onKey(keyCode, gameAction);
	}

	/**
	 * Returns whether the flag was latched since the last consume, then clears it so each press is
	 * seen once. Example: after pressKey(16), consumePressed(16) returns true and a second call
	 * returns false.
	 */
	public boolean consumePressed(int buttonFlag) {
		boolean was = ((keysPressed & buttonFlag) != 0);
		keysPressed &= (~buttonFlag);
		return was;
	}

	/**
	 * A tap is key flag 16384 at BaseCanvas.pointerX/pointerY.
	 */
	public void pointerPressed(int x, int y) {
		BaseCanvas.pointerX = x;
		BaseCanvas.pointerY = y;
		// getGameAction never returns 16384, so a tap stays in keysDown until clearKeys,
		// showNotify or hideNotify resets it.
		pressKey(16384);
	}

	public void keyReleased(int keyCode) {

		final int gameAction = getGameAction(keyCode);
		releaseKey(gameAction);
	}

	public void pressKey(int buttonFlag) {
		keysDown |= buttonFlag;
		keysPressed |= buttonFlag;
	}

	public void releaseKey(int buttonFlag) {
		keysDown &= (~buttonFlag);
	}

	public void clearKeys() {
		keysDown = 0;
		keysPressed = 0;
	}

	public boolean anyKeyDown() {
		return (keysDown != 0);
	}

	/**
	 * Clearing running makes paint draw nothing and ends the loop in run after its current pass.
	 */
	public void stopGame() {
		stopMusic();
		running = false;
	}

	public void showError(String message) {

		stopGame();

		// show alert
		final Alert errorAlert = new Alert("Fatal error!", message, null, AlertType.ERROR);
		errorAlert.setTimeout(Alert.FOREVER);
		display.setCurrent(errorAlert);
	}

	public void run() {

		try {

			while (running) {

				// read time
				final long startTime = System.currentTimeMillis();

				// The scene is updated and repainted only while the canvas is visible. Otherwise
				// the loop just sleeps.
				if (isShown()) {

					// resume the music interrupted by hiding
					if (pendingTrack != -1) {
						startSound(pendingTrack, 0);
						pendingTrack = -1;
					}

					// update game state
					scene.onUpdate();
					requestRedraw();
				}

				// Each pass aims at 60 ms. A pass that took 20 ms sleeps 40 ms, and one that took
				// 58 ms or more still sleeps 5 ms.
				int sleep = 60 - ((int) (System.currentTimeMillis() - startTime));
				if (sleep < 5)
					sleep = 5;

				if (sleep > 0) {
					try {
						Thread.sleep(sleep);
					}
					catch (Exception ignore) {
					}
				}
			}

			// Reached once running is false, and it ends the application.
			if (midlet != null) {
				midlet.notifyDestroyed();
				midlet.destroyApp(true);
			}

		}
		catch (Exception ex) {

			// show error
			ex.printStackTrace();
			// An exception from a scene update or paint ends the loop and shows the alert.
			showError(ex.toString());
		}
	}

	public static void playSound(int id, int loops) {
		startSound(id, loops);
	}

	public static void stopMusic() {
		try {


			// Stops and rewinds only a music-group track. The currentTrack check also keeps -1 out
			// of the soundGroup lookup.
			if (currentPlayer != null && currentTrack != -1 && soundGroup[ currentTrack ] == MUSIC_GROUP) {
				currentPlayer.stop();
				currentPlayer.setMediaTime(0);
				currentPlayer = null;
				currentTrack = -1;
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Each sound is realized and prefetched up front. A missing or unplayable file only leaves its
	 * loaded flag false, and startSound then returns without playing it.
	 */
	public static void loadSounds() {
		for (int i = 0; i < soundNames.length; i++) {

			loaded[i] = false;
			try {

				final InputStream is = openResource(soundNames[i] + ".mid");
				players[i] = Manager.createPlayer(is, "audio/midi");
				players[i].realize();
				players[i].prefetch();
				loaded[i] = true;
			}
			catch (Exception ex) {

			}
		}
	}

	public static void startSound(int id, int loops) {
		try {

			// safety
			if (!loaded[id])
				return;

			// Any playing track is stopped first, even when the new sound's group is disabled, so
			// at most one player plays at a time.
			if (currentPlayer != null) {

				currentPlayer.stop();

				currentPlayer = null;
				currentTrack = -1;

			}

			if (((soundGroup[ id ] == MUSIC_GROUP) && soundEnabled[ MUSIC_GROUP ]) || ((soundGroup[ id ] == SOUND_GROUP) && soundEnabled[ SOUND_GROUP ])) {

				currentPlayer = players[id];

				// set repeating music
				if (loops == 0)
					loops = -1;

				// A loop count of 0 has become -1 here, so the player repeats without end.
				// hideNotify remembers only tracks stored with -1.
				currentPlayer.setLoopCount(loops);
				currentPlayer.start();

				currentTrack = id;
				currentLoops = loops;
			}

		}
		catch (Exception ex) {
		}
	}

	public static void loadPack(String name) throws Exception {
	}

	public static InputStream openResource(String filename) throws Exception {
		// Prepends a slash, so names are looked up from the root of the application's resources.
		// loadStrings takes a full path instead.
		return new DataInputStream(midlet.getClass().getResourceAsStream("/" + filename));
	}

	public static int loadStrings(String filename) throws Exception {


		DataInputStream dis = new DataInputStream(midlet.getClass().getResourceAsStream(filename));

		// The format is a four-byte count followed by that many UTF strings, read in order into
		// BaseCanvas.texts.
		BaseCanvas.texts = new String[ dis.readInt() ];
		for (int i = 0; i < BaseCanvas.texts.length; i++)
			BaseCanvas.texts[ i ] = dis.readUTF();

		dis.close();

		return BaseCanvas.texts.length;

	} // end of loadStrings()

}
