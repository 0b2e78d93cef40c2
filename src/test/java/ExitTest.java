import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * Exit from the main menu ends the loop and destroys the MIDlet.
 */
public class ExitTest {

	@Test
	public void exitEndsLoopAndDestroysMidlet() throws Exception {
		Phone.start();
		Phone.choose( 2 );
		// Both the loop thread and the MIDlet are awaited, and exit also leaves no player current.
		Phone.waitFor( () -> !Phone.loopRunning() );
		Phone.waitFor( () -> !( MIDletBridge.getCurrentMIDlet() instanceof GameMidlet ) );
		assertNull( TextRenderer.currentPlayer );
	}
}
