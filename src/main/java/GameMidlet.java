import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game canvas on the first start and shows it again on later ones.
 */
public class GameMidlet extends MIDlet {

	private TextRenderer game;

	public void startApp() {
		// startApp runs again after every pause, so the canvas is built only on the first call and
		// only shown again on later ones.
		if ( game == null )
			game = new TextRenderer( this );
		else
			game.display.setCurrent( game );
	}

	public void pauseApp() {}

	public void destroyApp( boolean unconditional ) {
		game.stopGame();
	}
}
