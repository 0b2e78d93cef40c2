/*
 * Calls the static helpers of BaseCanvas and TextRenderer, and a few SpriteImage, MenuItem and
 * MenuScreen methods, directly inside the running MIDlet. Results are checked through public
 * fields and device APIs: record stores, image pixels and player states. The texts and sounds
 * tests put back the static values they change, so later tests and the game still see the real
 * text table and sound flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The public calls that the scenes use, in the started MIDlet, with its loop held by a hidden
 * canvas.
 */
public class CallsTest {

	@BeforeClass
	public static void startAndHide() throws Exception {
		// Phone.menu waits until startup has left a menu taking input, so the shared art, texts
		// and key mapping are loaded before any test uses them.
		Phone.start();
		Phone.menu();
		Phone.show( new Form( "" ) );
	}

	@Test
	public void texts() {
		// An unknown id gives "No text: " plus the id instead of throwing.
		assertEquals( "No text: 999", BaseCanvas.getText( 999 ) );
		// Only the first "%U" is replaced, so "a%Ub%U" becomes "axb%U"; a string without the
		// marker comes back unchanged.
		assertEquals( "axb%U", BaseCanvas.replaceFirst( "a%Ub%U", "%U", "x" ) );
		assertEquals( "ab", BaseCanvas.replaceFirst( "ab", "%U", "x" ) );

		// texts is static and shared with the game, so the real table is saved here and restored
		// in finally.
		final String[] texts = BaseCanvas.texts;
		try {
			BaseCanvas.texts = new String[]{ "%U of %U" };
			// Arguments fill the markers in order; with one argument for two markers the second
			// stays "%U", while getTextWithArg puts its single argument into every marker.
			assertEquals( "3 of 10", BaseCanvas.getFormattedText( 0, new String[]{ "3", "10" } ) );
			assertEquals( "3 of %U", BaseCanvas.getFormattedText( 0, new String[]{ "3" } ) );
			assertEquals( "x of x", BaseCanvas.getTextWithArg( 0, "x" ) );
		} finally {
			BaseCanvas.texts = texts;
		}
	}

	@Test
	public void records() throws Exception {
		// Saving twice to one store leaves a single record holding the latest bytes.
		TextRenderer.saveRecord( "one", new byte[]{ 1 } );
		TextRenderer.saveRecord( "one", new byte[]{ 2, 3 } );
		assertArrayEquals( new byte[]{ 2, 3 }, TextRenderer.loadRecord( "one" ) );
		RecordStore rs = RecordStore.openRecordStore( "one", false );
		assertEquals( 1, rs.getNumRecords() );
		rs.closeRecordStore();

		// Index 2 is written before index 0 in a fresh store, yet both read back; RecordStore
		// record 2 is empty while loadRecordAt reads {7} at index 2, so the index is not the raw
		// record id.
		TextRenderer.saveRecordAt( "many", 2, new byte[]{ 7 } );
		TextRenderer.saveRecordAt( "many", 0, new byte[]{ 5 } );
		assertArrayEquals( new byte[]{ 5 }, TextRenderer.loadRecordAt( "many", 0 ) );
		assertEquals( 0, RecordStore.openRecordStore( "many", false ).getRecordSize( 2 ) );
		assertArrayEquals( new byte[]{ 7 }, TextRenderer.loadRecordAt( "many", 2 ) );

		// Deleting a store that does not exist throws nothing; loading from a deleted store lets
		// RecordStoreNotFoundException through.
		TextRenderer.deleteStore( "none" );
		TextRenderer.deleteStore( "one" );
		try {
			TextRenderer.loadRecord( "one" );
			fail();
		} catch ( RecordStoreNotFoundException e ) {}
	}

	private static int pixel( Image image, int x, int y ) {
		final int[] rgb = new int[ 1 ];
		image.getRGB( rgb, 0, 1, x, y, 1, 1 );
		// The alpha byte is masked off so pixels compare as 0xRRGGBB.
		return rgb[ 0 ] & 0xFFFFFF;
	}

	/**
	 * Every pixel a draw leaves untouched stays 0xFFFFFF.
	 */
	private static Image white() {
		final Image image = Image.createImage( 4, 4 );
		final Graphics g = image.getGraphics();
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, 4, 4 );
		return image;
	}

	@Test
	public void sprites() throws Exception {
		// cells.png holds a red and a blue 2x2 cell; frame 2 copies cell 0
		final SpriteImage cells = new SpriteImage( "cells" );
		assertEquals( 3, cells.getFrameCount() );
		// The width is that of one cell, not of the strip.
		assertEquals( 2, cells.getWidth() );
		Image image = white();
		cells.setFrame( 2 );
		cells.draw( image.getGraphics(), 0, 0 );
		assertEquals( 0xFF0000, pixel( image, 1, 1 ) );

		cells.setSequence( new byte[]{ 1, 0 } );
		cells.setFrame( 1 );
		cells.setFrame( 2 );
		assertEquals( 1, cells.sequenceIndex );
		// After the two setFrame calls the position in the two-entry sequence is 1; nextFrame
		// takes it back to 0, the entry naming frame 1.
		cells.nextFrame();
		assertEquals( 0, cells.sequenceIndex );

		// frame 1 is the blue cell, drawn shifted by the offset and nothing beside it
		image = white();
		// With offset (1,1) the 2x2 cell covers pixels 1 to 2 on each axis; (3,1) staying white
		// shows that the red neighbour in the strip is not drawn.
		cells.setOffset( 1, 1 );
		cells.draw( image.getGraphics(), 0, 0 );
		assertEquals( 0x0000FF, pixel( image, 1, 1 ) );
		assertEquals( 0x0000FF, pixel( image, 2, 2 ) );
		assertEquals( 0xFFFFFF, pixel( image, 3, 1 ) );
		assertEquals( 0xFFFFFF, pixel( image, 0, 0 ) );

		image = white();
		// A frame drawn on its own at x 2 starts exactly there, leaving column 1 white.
		cells.frames[ 1 ].draw( image.getGraphics(), 2, 0 );
		assertEquals( 0xFFFFFF, pixel( image, 1, 0 ) );
		assertEquals( 0x0000FF, pixel( image, 2, 0 ) );

		// a centred cell is centred on the point, and shows its own colour
		image = white();
		// Centred on (2,2), the 2x2 cell spans pixels 1 to 2, so (3,3) stays white.
		cells.frames[ 1 ].drawAnchored( image.getGraphics(), 2, 2, Graphics.HCENTER | Graphics.VCENTER );
		assertEquals( 0x0000FF, pixel( image, 1, 1 ) );
		assertEquals( 0x0000FF, pixel( image, 2, 2 ) );
		assertEquals( 0xFFFFFF, pixel( image, 3, 3 ) );

		// without loose.png: frame 0 is loose_3.png, frame 1 copies it
		final SpriteImage loose = new SpriteImage( "loose" );
		assertEquals( 3, loose.frames[ 0 ].width );
		// The copied frame shares the same Image object.
		assertSame( loose.frames[ 0 ].image, loose.frames[ 1 ].image );
	}

	@Test
	public void sounds() {
		TextRenderer.soundEnabled[ 0 ] = true;
		// A loop count of 0 shows up as currentLoops -1, while startSound keeps the 3 it is given.
		TextRenderer.playSound( 1, 0 );
		assertEquals( -1, TextRenderer.currentLoops );
		assertEquals( Player.STARTED, TextRenderer.players[ 1 ].getState() );

		TextRenderer.startSound( 2, 3 );
		assertEquals( 3, TextRenderer.currentLoops );
		assertSame( TextRenderer.players[ 2 ], TextRenderer.currentPlayer );
		// Starting track 2 stops track 1, so only one player runs.
		assertNotEquals( Player.STARTED, TextRenderer.players[ 1 ].getState() );

		TextRenderer.stopMusic();
		assertNull( TextRenderer.currentPlayer );
		assertEquals( -1, TextRenderer.currentTrack );
		assertNotEquals( Player.STARTED, TextRenderer.players[ 2 ].getState() );

		// With sound off, playSound neither sets currentPlayer nor starts the player.
		TextRenderer.soundEnabled[ 0 ] = false;
		try {
			TextRenderer.playSound( 3, 0 );
			assertNull( TextRenderer.currentPlayer );
			assertNotEquals( Player.STARTED, TextRenderer.players[ 3 ].getState() );
		} finally {
			TextRenderer.soundEnabled[ 0 ] = true;
		}
	}

	@Test
	public void keys() {
		final TextRenderer game = BaseCanvas.game;
		// Key codes map to single-bit actions: 2 to 1, 9 to 512, fire to 16, down to 2, code 22 to
		// 2048, pound to 8192.
		assertEquals( 1, game.getGameAction( Canvas.KEY_NUM2 ) );
		assertEquals( 512, game.getGameAction( Canvas.KEY_NUM9 ) );
		assertEquals( 16, game.getGameAction( Phone.FIRE ) );
		assertEquals( 2, game.getGameAction( Phone.DOWN ) );
		assertEquals( 2048, game.getGameAction( 22 ) );
		assertEquals( 8192, game.getGameAction( Canvas.KEY_POUND ) );

		// Clearing first keeps presses left by other tests out; consumePressed reports a press
		// once and then forgets it.
		game.clearKeys();
		game.pressKey( 16 );
		assertTrue( game.consumePressed( 16 ) );
		assertFalse( game.consumePressed( 16 ) );

		// Releasing clears the bit in keysDown, but the press is still reported once.
		game.pressKey( 4 );
		game.releaseKey( 4 );
		assertEquals( 0, game.keysDown & 4 );
		assertTrue( game.consumePressed( 4 ) );
	}

	@Test
	public void labelFollowsItem() {
		final MenuItem item = new MenuItem( "Hi", "x", 100, 0, 1, MenuItem.TYPE_TEXT, 0, null );
		item.setState( MenuItem.STATE_IDLE );
		final Image image = Image.createImage( 300, item.areaHeight );
		item.draw( image.getGraphics() );
		final int[] rgb = new int[ 300 * item.areaHeight ];
		image.getRGB( rgb, 0, 300, 0, 0, 300, item.areaHeight );
		int labelPixels = 0;
		// Pixels count only from column 100 plus textOffsetX on, so the label must be drawn
		// relative to the item rather than at the image's left edge.
		for ( int i = 0; i < rgb.length; i++ )
			if ( ( rgb[ i ] & 0xFFFFFF ) == MenuItem.labelColors[ 2 ] && i % 300 >= 100 + item.textOffsetX )
				labelPixels++;
		assertTrue( labelPixels > 0 );
	}

	private static String[] lines( MenuScreen menu ) {
		final String[] lines = new String[ menu.items.length ];
		for ( int i = 0; i < lines.length; i++ )
			lines[ i ] = menu.items[ i ].lines[ 0 ];
		return lines;
	}

	@Test
	public void menuEdits() throws Exception {
		final MenuScreen list = new MenuScreen();
		list.initListMenu( null, null, new String[]{ "a", "b", "c", "d", "e" }, true, 0, null );
		// Removing index 2 of five leaves four items, with later ones moved up.
		list.removeItem( 2 );
		assertEquals( 4, list.itemCount );
		assertArrayEquals( new String[]{ "a", "b", "d", "e" }, lines( list ) );

		// all five rows were shown; a tap now hits only the four left
		list.state = 1;
		BaseCanvas.pointerX = 1;
		BaseCanvas.pointerY = 1;
		// A tap is faked by setting the static pointer position and pressing bit 16384 before one
		// onUpdate in input state 1; the result is 3, the last of the four items.
		BaseCanvas.game.pressKey( 16384 );
		list.onUpdate();
		assertEquals( 3, list.selectedIndex );

		list.checked = new boolean[ 4 ];
		// checked must be allocated first; false writes "Sound off" as the row text and stores
		// false.
		list.setCheckItem( 1, "Sound", false );
		assertEquals( "Sound off", list.items[ 1 ].lines[ 0 ] );
		assertFalse( list.checked[ 1 ] );

		// a short text shrinks to its line, centred where the full area was
		final MenuScreen dialog = new MenuScreen();
		// The same one-line text is laid out with and without centring: the centred item shrinks
		// to plainBaseline and keeps the uncentred item's midpoint.
		dialog.initTextDialogAligned( "Title", "Hi", null, false );
		final int middle = dialog.items[ 0 ].top + dialog.items[ 0 ].areaHeight / 2;
		final MenuScreen centred = new MenuScreen();
		centred.initTextDialogAligned( "Title", "Hi", null, true );
		assertEquals( TextRenderer.plainBaseline, centred.items[ 0 ].areaHeight );
		assertEquals( middle, centred.items[ 0 ].top + centred.items[ 0 ].areaHeight / 2 );
	}

	@Test
	public void random() {
		// The same seed replays the same values, and 300 draws of randomInt(3) hit each of 0, 1
		// and 2; a value outside that range would overflow seen.
		TextRenderer.seedRandom( 42 );
		final int first = TextRenderer.randomInt( 1000 ), second = TextRenderer.randomInt( 1000 );
		TextRenderer.seedRandom( 42 );
		assertEquals( first, TextRenderer.randomInt( 1000 ) );
		assertEquals( second, TextRenderer.randomInt( 1000 ) );

		boolean[] seen = new boolean[ 3 ];
		for ( int i = 0; i < 300; i++ )
			seen[ TextRenderer.randomInt( 3 ) ] = true;
		assertArrayEquals( new boolean[]{ true, true, true }, seen );
	}
}
