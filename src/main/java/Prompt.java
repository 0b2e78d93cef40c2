import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The first scene: loads the shared art, then runs the main menu with its icon and start count
 * as the header.
 */
public class Prompt extends BaseCanvas {

	public static final int softKeyLeft = 1024;
	public static final int softKeyRight = 2048;

	public SpriteImage icon;

	/**
	 * How many times the game has started.
	 */
	public int value;

	private ImageFrame background;

	/**
	 * Splits text at spaces into lines no wider than width. A word wider than width gets its own
	 * line.
	 */
	public static String[] wrap( String text, int width, Font font ) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;

		// Looping while start equals the length lets a text ending in a space give a last empty
		// word. An empty text gives one empty line.
		while ( start <= text.length() ) {
			int end = text.indexOf( ' ', start );
			if ( end < 0 )
				end = text.length();

			final String word = text.substring( start, end );
			// The first word of a line is taken whatever its width. For example, "aa bb cc" with
			// room for "aa bb" gives "aa bb" and "cc".
			if ( line.length() == 0 )
				line = word;
			else
				if ( font.stringWidth( line + " " + word ) > width ) {
					lines.addElement( line );
					line = word;
				} else
					line = line + " " + word;

			// Moving past the space means runs of spaces give empty words, and those are joined
			// with a space.
			start = end + 1;
		}
		lines.addElement( line );

		final String[] result = new String[ lines.size() ];
		lines.copyInto( result );
		return result;
	}

	/**
	 * Runs once: the main menu replaces this scene.
	 */
	public void onUpdate() throws Exception {
		MenuItem.loadAssets();
		MenuItem.iconSprite = new SpriteImage( "bullet" );
		MenuScreen.loadArrowImage();
		MenuScreen.leftSoftKey = new SpriteImage( "softkey" );
		MenuScreen.rightSoftKey = new SpriteImage( MenuScreen.leftSoftKey );
		icon = new SpriteImage( "logo" );
		background = new ImageFrame( "background.png" );
		MenuScreen.background = this;

		// count the starts; no store yet counts as none
		try {
			value = Integer.parseInt( new String( TextRenderer.loadRecord( "starts" ) ) );
		} catch ( Exception e ) {}
		// With no stored count, value is still 0 here, so the first start saves 1.
		value++;
		TextRenderer.saveRecord( "starts", String.valueOf( value ).getBytes() );

		TextRenderer.playSound( 0, 0 );

		final MenuScreen mainMenu = new MenuScreen();
		mainMenu.initPromptList( new String[]{ getText( 43 ), getText( 44 ), getText( 45 ) }, this, this );
		// Sound toggles in place, so it is reported while the menu stays open
		mainMenu.checked = new boolean[ 1 ];
		mainMenu.itemEnabled[ 0 ] = false;
		mainMenu.setCheckItem( 0, getText( 43 ), TextRenderer.soundEnabled[ 0 ] );
		game.setScene( mainMenu );
	}

	public void onEvent( MenuScreen menu, int cmd, String text, byte action ) throws Exception {
		// the help dialog reports only its Back
		if ( action != 0 )
			return;

		switch ( cmd ) {
			// Sound
			case 0:
				TextRenderer.soundEnabled[ 0 ] = !TextRenderer.soundEnabled[ 0 ];
				menu.setCheckItem( 0, getText( 43 ), TextRenderer.soundEnabled[ 0 ] );
				if ( TextRenderer.soundEnabled[ 0 ] )
					TextRenderer.playSound( 0, 0 );
				else
					TextRenderer.stopMusic();
				break;

			// Help
			case 1:
				final MenuScreen help = new MenuScreen();
				help.initTextDialog( getText( 44 ), getText( 46 ), this );
				// Saving the main menu here is what lets Back on the help dialog return to it.
				help.saveState( menu, null );
				game.setScene( help );
				break;

			// Exit
			case 2:
				game.stopGame();
				break;
		}
	}

	public void drawBackground( Graphics g ) {
		background.draw( g, 0, 0 );
	}

	/**
	 * Draws the soft key sprite in its bottom corner with its label on it.
	 */
	public void drawSoftKey( Graphics g, int key, SpriteImage sprite ) {
		final boolean left = ( key == softKeyLeft );
		// The left key sits on the left edge and the right key is flush with the right edge. Both
		// sit on the bottom edge.
		final int x = left ? 0 : sceneWidth - sprite.getWidth();
		final int y = sceneHeight - sprite.getHeight();

		sprite.draw( g, x, y );
		g.setFont( TextRenderer.plainFont );
		// Label 0 belongs to the left key and label 1 to the right key. Each is centred over its
		// sprite with its top on the sprite's top.
		TextRenderer.drawShadowedText( g, TextRenderer.labels[ left ? 0 : 1 ], x + sprite.getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP );
	}

	/**
	 * Draws the icon centred across the scene, its top at y.
	 */
	public void draw( Graphics g, int y ) {
		icon.draw( g, centerX - icon.getWidth() / 2, y );
	}
}
