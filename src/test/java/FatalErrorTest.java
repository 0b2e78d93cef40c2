/*
 * Moves target/classes/lang.dat aside, starts the game and waits for an Alert, restoring the file
 * in finally so later starts can read it, then checks the alert's title and that no thread is
 * still inside TextRenderer.run.
 */
import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A start that cannot read the strings file shows the fatal error alert.
 */
public class FatalErrorTest {

	@Test
	public void startWithoutStringsShowsAlert() throws Exception {
		final File strings = new File( "target/classes/lang.dat" );
		final File hidden = new File( "target/classes/lang.dat.hidden" );
		assertTrue( strings.renameTo( hidden ) );
		try {
			Phone.start();
			Phone.waitFor( () -> Phone.display().getCurrent() instanceof Alert );
		} finally {
			hidden.renameTo( strings );
		}
		final Displayable alert = Phone.display().getCurrent();
		assertEquals( "Fatal error!", alert.getTitle() );
		assertFalse( Phone.loopRunning() );
	}
}
