/*
 * Starts the game once for the class and drives the main menu as a user would, with simulated
 * keys, taps and display switches, checking the scene, menu fields and TextRenderer sound state.
 * All tests share that one running game and its stored start count. Each waits through Phone.menu
 * for a menu taking input, and each test that opens Help sends Back until the main menu is current
 * again, so the next test finds it. Because JUnit does not fix the order of tests, none of them
 * relies on the row left selected.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The started MIDlet's main menu, driven through the phone's keys and screen.
 */
public class MainMenuTest {

	@BeforeClass
	public static void startGame() throws Exception {
		// Phone.menu returns once the start-up scene has handed over to the main menu.
		Phone.start();
		Phone.menu();
	}

	private static String text( MenuScreen menu, int row ) {
		return menu.items[ row ].lines[ 0 ];
	}

	@Test
	public void startShowsHeaderAndRevealsEntries() throws Exception {
		final MenuScreen menu = Phone.menu();
		// the loop paints what the reveal left to draw
		Phone.waitFor( () -> !menu.needsRedraw );
		// The header shows the icon and the label "Games started", the rows are Sound on, Help and
		// Exit, and all three are visible with none still revealing.
		assertNotNull( menu.content.icon );
		assertEquals( "Games started", menu.labelTexts[ 0 ] );
		assertEquals( "Sound on", text( menu, 0 ) );
		assertEquals( "Help", text( menu, 1 ) );
		assertEquals( "Exit", text( menu, 2 ) );
		assertEquals( 3, menu.visibleCount );
		for ( int i = 0; i < 3; i++ )
			assertNotEquals( MenuItem.STATE_REVEALING, menu.items[ i ].state );

		// the next start counts on from the stored one
		final int value = menu.content.value;
		// valueItems[0] shows the start count. A second Prompt run while the canvas is hidden
		// reads the stored count, adds one and saves it. Showing the canvas then leaves that
		// Prompt's new menu current.
		assertEquals( "" + value, menu.valueItems[ 0 ].lines[ 0 ] );
		Phone.show( new Form( "" ) );
		final Prompt next = new Prompt();
		next.onUpdate();
		assertEquals( value + 1, next.value );
		assertEquals( "" + ( value + 1 ), new String( TextRenderer.loadRecord( "starts" ) ) );
		Phone.show( BaseCanvas.game );
		assertSame( next, Phone.menu().content );
	}

	@Test
	public void upAndDownWrapAround() throws Exception {
		Phone.moveTo( 0 );
		// From row 0, UP wraps to the last row, which takes state 2 while row 0 returns to idle;
		// DOWN wraps back to row 0.
		Phone.key( Phone.UP );
		final MenuScreen menu = Phone.menu();
		Phone.waitFor( () -> menu.selectedIndex == 2 );
		assertEquals( 2, menu.items[ 2 ].state );
		assertEquals( MenuItem.STATE_IDLE, menu.items[ 0 ].state );
		Phone.key( Phone.DOWN );
		Phone.waitFor( () -> menu.selectedIndex == 0 );
	}

	@Test
	public void helpScrollsAndBackReturns() throws Exception {
		final MenuScreen main = Phone.menu();
		Phone.choose( 1 );
		Phone.waitFor( () -> BaseCanvas.game.scene != main );
		final MenuScreen help = Phone.menu();
		assertEquals( "Help", help.titleItem.lines[ 0 ] );
		// The help text needs more lines than fit, so DOWN and UP scroll it one line through
		// firstLine instead of moving a cursor.
		assertTrue( help.itemCount > help.visibleCount );
		Phone.key( Phone.DOWN );
		Phone.waitFor( () -> help.items[ 0 ].firstLine == 1 );
		Phone.key( Phone.UP );
		Phone.waitFor( () -> help.items[ 0 ].firstLine == 0 );

		// The Back command returns to the same main menu object that the help dialog saved.
		BaseCanvas.game.commandAction( BaseCanvas.game.backCommand, BaseCanvas.game );
		Phone.waitFor( () -> BaseCanvas.game.scene == main );
		Phone.menu();
	}

	@Test
	public void soundTogglesMusic() throws Exception {
		final MenuScreen menu = Phone.menu();
		Phone.choose( 0 );
		// Sound toggles without leaving the menu; switching it off stops the music, and FIRE on
		// the same row turns it on again and restarts track 0.
		Phone.waitFor( () -> !TextRenderer.soundEnabled[ 0 ] && menu.state == 1 );
		assertEquals( "Sound off", text( menu, 0 ) );
		assertNull( TextRenderer.currentPlayer );
		assertNotEquals( Player.STARTED, TextRenderer.players[ 0 ].getState() );

		Phone.key( Phone.FIRE );
		Phone.waitFor( () -> TextRenderer.soundEnabled[ 0 ] && menu.state == 1 );
		assertEquals( "Sound on", text( menu, 0 ) );
		assertEquals( 0, TextRenderer.currentTrack );
		assertEquals( Player.STARTED, TextRenderer.players[ 0 ].getState() );
	}

	@Test
	public void tapTakesTheRowTapped() throws Exception {
		final MenuScreen main = Phone.menu();
		Phone.moveTo( 0 );
		final MenuItem help = main.items[ 1 ];
		// A tap inside the Help row selects row 1 and opens the help dialog, without moving the
		// cursor there first.
		Phone.display().pointerPressed( help.left + 10, help.top + help.areaHeight / 2 );
		Phone.waitFor( () -> BaseCanvas.game.scene != main );
		assertEquals( 1, main.selectedIndex );
		assertEquals( "Help", Phone.menu().titleItem.lines[ 0 ] );

		BaseCanvas.game.commandAction( BaseCanvas.game.backCommand, BaseCanvas.game );
		Phone.waitFor( () -> BaseCanvas.game.scene == main );
	}

	@Test
	public void hideThenShowReentersAndRestartsMusic() throws Exception {
		final MenuScreen menu = Phone.menu();
		TextRenderer.playSound( 0, 0 );
		// Hiding the canvas stops the music. Showing it again resets the menu to state 0 and
		// restarts track 0 looping, on the same menu object.
		Phone.show( new Form( "" ) );
		assertNull( TextRenderer.currentPlayer );
		assertNotEquals( Player.STARTED, TextRenderer.players[ 0 ].getState() );

		Phone.show( BaseCanvas.game );
		// the reveal plays again
		assertEquals( 0, menu.state );
		Phone.waitFor( () -> TextRenderer.currentTrack == 0 );
		assertEquals( Player.STARTED, TextRenderer.players[ 0 ].getState() );
		assertEquals( -1, TextRenderer.currentLoops );
		assertSame( menu, Phone.menu() );
	}
}
