import javax.microedition.lcdui.Graphics;

/**
 * Base class for the scenes of the application.
 */
public class BaseCanvas {

	public static int pointerX = -99, pointerY = -99;
	public static TextRenderer game;


	public int sceneWidth;
	public int sceneHeight;

	/**
	 * Half of the scene width
	 */
	public int centerX;

	/**
	 * Half of the scene height
	 */
	public int centerY;

	/**
	 * Least height of a menu's header, 0: no minimum
	 */
	public int minHeaderHeight;

	/**
	 * Game texts, loaded from the language file.
	 */
	public static String texts[];

	/**
	 * Returns game text at the given index
	 */
	public static String getText( int id ) {
		// Out-of-range ids give a placeholder. texts must be loaded first, and a negative id
		// throws.
		if ( id < texts.length )
			return texts[ id ];

		return "No text: " + id;
	}

	/**
	 * Returns the game text at the given index, with successive occurrences of %U replaced by the given strings
	 */
	public static String getFormattedText( int id, String[] strings ) {
		// Each string fills the next %U in order, and missing strings leave the rest. "%U of %U"
		// with {"3", "10"} gives "3 of 10".
		String text = getText( id );

		if ( strings.length == 1 )
			text = replaceFirst( text, "%U", strings[0] );
		else
			for ( int i = 0; i < strings.length; i++ )
				text = replaceFirst( text, "%U", strings[i] );

		return text;
	}

	/**
	 * Returns the game text at the given index, with <u>all</u> occurrences of %U replaced with the specified string
	 */
	public static String getTextWithArg( int id, String s ) {
		String text = getText( id );

		// replace all occurrences of %U with s
		while ( text.indexOf( "%U" ) >= 0 )
			text = replaceFirst( text, "%U", s );

		return text;
	}

	/**
	 * Replaces only the first match, or returns str unchanged. ("a%Ub%U", "%U", "x") gives
	 * "axb%U".
	 */
	public static String replaceFirst( String str, String find, String replacement ) {
		String newStr = "";
		int foundPos = str.indexOf( find );

		if ( foundPos >= 0 )
			newStr = str.substring( 0, foundPos ) + replacement + str.substring( foundPos + find.length() );
		else
			newStr = str;

		return newStr;
	}

	/**
	 * Constructs a game scene.
	 *
	 */
	public BaseCanvas() {
		super();

		// game must be set before any scene is constructed.
		sceneWidth = game.getWidth();
		sceneHeight = game.getHeight();

		centerX = (sceneWidth >> 1);
		centerY = (sceneHeight >> 1);
	}


	/**
	 * This will be called if screen gets focus <b>before</b> it starts ticking
	 */
	public void onEnter() {}

	/**
	 * Called when the game is paused or the scene is replaced
	 */
	public void setPaused( boolean paused ) {}

	/**
	 * Called if a key is pressed
	 *
	 */
	public void onKey( int rawKeyCode, int action ) {}

	/**
	 * This will be called on each game update tick, if screen has focus.
	 *
	 */
	public void onUpdate() throws Exception {}


	/**
	 * Game repaint event.
	 *
	 */
	public void onPaint( Graphics graphics ){}


	public void onEvent( MenuScreen menu, int cmd, String text, byte action ) throws Exception {}

} // end of class BaseCanvas
