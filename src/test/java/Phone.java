import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the game in MicroEmulator's headless mode, in this JVM, and drives it as the phone does.
 */
public class Phone {

	/**
	 * Raw key codes that the emulator passes for up, down and fire.
	 */
	public static final int UP = -1, DOWN = -2, FIRE = -5;

	public static void start() {
		// The system class loader makes the game's classes the same ones whose statics the tests
		// read.
		Headless.main( new String[]{ "--usesystemclassloader", "GameMidlet" } );
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static void waitFor( BooleanSupplier condition ) throws Exception {
		// Polls every 20 ms and fails the test after 5 seconds.
		for ( long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep( 20 ) )
			if ( System.currentTimeMillis() > end )
				fail( "timed out" );
	}

	/**
	 * Waits until the scene is a menu that takes input.
	 */
	public static MenuScreen menu() throws Exception {
		waitFor( () -> BaseCanvas.game.scene instanceof MenuScreen && ( (MenuScreen) BaseCanvas.game.scene ).state == 1 );
		return (MenuScreen) BaseCanvas.game.scene;
	}

	public static void key( int keyCode ) throws Exception {
		// Keys are sent only once a menu takes input.
		menu();
		display().keyPressed( keyCode );
		display().keyReleased( keyCode );
		// The pause lets the loop handle one press before the next is sent.
		Thread.sleep( 200 );
	}

	/**
	 * Moves the cursor down to the given row.
	 */
	public static void moveTo( int index ) throws Exception {
		// Only ever moves down, so rows above are reached by wrapping past the last one.
		while ( menu().selectedIndex != index )
			key( DOWN );
	}

	/**
	 * Moves the cursor to the given row and takes it.
	 */
	public static void choose( int index ) throws Exception {
		moveTo( index );
		key( FIRE );
	}

	public static void show( Displayable d ) throws Exception {
		Display.getDisplay( TextRenderer.midlet ).setCurrent( d );
		waitFor( () -> d.isShown() );
		// let a running update end
		Thread.sleep( 200 );
	}

	public static boolean loopRunning() {
		// The loop counts as running while any thread's stack is inside TextRenderer.run.
		for ( StackTraceElement[] stack : Thread.getAllStackTraces().values() )
			for ( StackTraceElement e : stack )
				if ( e.getClassName().equals( "TextRenderer" ) && e.getMethodName().equals( "run" ) )
					return true;
		return false;
	}
}
