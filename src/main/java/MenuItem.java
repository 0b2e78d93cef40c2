import javax.microedition.lcdui.Graphics;

/**
 * Animated menu row: a lozenge sprite with a label and text lines. It is revealed by a growing
 * line and then sprite frames, and hidden in reverse.
 */
public class MenuItem {

	/**
	 * Indexed by state. Each value is a sprite frame number that also indexes rowHeights,
	 * textColors, labelColors and spriteIndices, so values must stay within 0..5.
	 */
	public static final byte[][] frameSequences = {
// reveal
			{ 0, 1, 2 },
// idle
			{ 2 },
			{ 5 },
			{ 4 },
			{ 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2 },
			{ 3 },
// hide
			{ 0, 1, 2 },
// invisible
			{ 0 },
			{ 4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2 }
	};
	public static final int[] textColors = { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x000000, 0x000000, 0xFFFFFF };
	public static final int[] labelColors = { 0xF2BC0E, 0xF2BC0E, 0xF2BC0E, 0xFFFFFF, 0xFFFFFF, 0xF2BC0E };
	public static final byte spriteIndices[] = { 1, 1, 1, 0, 0, 0 };

	// menu item states
	public static final byte STATE_REVEALING = 0;
	public static final byte STATE_IDLE = 1;
	/**
	 * These values are also indices into frameSequences.
	 */
	public static final byte STATE_HIDING = 6;
	public static final byte STATE_INVISIBLE = 7;

	// menu item types
	public static final byte TYPE_TEXT = 0;
	public static final byte TYPE_LIST = 1;
	public static final byte TYPE_BOX = 2;
	public static final byte TOP_LINE_MARGIN = 8;

	// number of line animation steps before the sprite frames start
	private static final int LINE_ANIM_STEPS = 6;


	public static SpriteImage lozengeSprite;

	public static SpriteImage iconSprite;

	// current state of the item
	public byte state = STATE_INVISIBLE;

	// top-left corner position
	public int left;
	public int top;
	public String title;
	// title followed by a colon
	public String label;
	public String[] lines;
	// The width and height of the item
	public int width;
	public int areaHeight;
	public SpriteImage sprite;
	public ImageFrame icon;

	// horizontal line decoration
	public static ImageFrame lineImage;
	public int lineSpacing;
	public int linesPerPage;
	public int firstLine;
	public BaseCanvas owner;
	public int alignment;

	// padding of the item contents
	public int textOffsetX;
	public int textStartY;
	public int animFrame;

	public int fillColor;

	public static void loadAssets() throws Exception {
		if ( lozengeSprite == null ) {
			lozengeSprite = new SpriteImage( "lozenge" );

			lineImage = new ImageFrame( "line.png" );
		}
	}

	public MenuItem( String title, String text, int left, int top, int align, byte type, int rowHeight, BaseCanvas owner ) {
		this.alignment = align;
		this.type = type;

		this.owner = owner;

 		// Each item gets its own copy so it animates on its own. loadAssets and iconSprite must be
 		// set up before any item is built.
 		sprite = new SpriteImage( lozengeSprite );
		// For lists, areaHeight is the given row height; otherwise it is the sprite height. It is
		// the vertical extent used everywhere below.
		if ( type == TYPE_LIST ) {
			width = TextRenderer.displayWidth;
			areaHeight = rowHeight;
		} else {
			linesPerPage = 1;
			width = sprite.getWidth();
			areaHeight = sprite.getHeight();
		}

		// type is already set, which setText needs. setPosition then places the sprite.
		setText( title, text, 0 );
		setPosition( left, top );

		textOffsetX = TOP_LINE_MARGIN + iconSprite.getWidth() + 2;
	}


	/**
	 * Sets the item's top-left corner coordinates
	 */
	public void setPosition( int x, int y ) {
		left = x;
		top = y;
		sprite.setOffset( x, y );
	}

	/**
	 * Sets item title and text and initializes contents
	 */
	public void setText( String title, String text, int rightMargin ) {
		this.title = title;
		// The shown label is the title plus a colon, and the text argument fills the
		// lines.
		this.label = title;

		// prepare item label if any
		if ( this.label != null )
			this.label = this.label + ":";

		// no text, no lines
		if ( text == null )
			lines = null;
		else
			// list item prepares lines
			if ( type == TYPE_LIST ) {
				int textHeight = areaHeight - rightMargin;
				lineSpacing = 0;
				// With textHeight 40 and plainBaseline 14: linesPerPage is 2, lineSpacing is (40 -
				// 28) / 3 = 4, and textStartY is (40 - 36 + 4) / 2 = 4.
				linesPerPage = ( textHeight - lineSpacing ) / ( TextRenderer.plainBaseline + lineSpacing );
				lineSpacing = ( textHeight - ( TextRenderer.plainBaseline * linesPerPage ) ) / ( linesPerPage + 1 );

				lines = Prompt.wrap( text, width, TextRenderer.plainFont );

				// show no more lines than there are
				if ( lines.length < linesPerPage )
					linesPerPage = lines.length;

				// center text
				textStartY = ( textHeight - ( ( ( TextRenderer.plainBaseline + lineSpacing ) * linesPerPage ) ) + lineSpacing ) / 2;
			} else {
				// simple menu item
				lines = new String[1];
				lines[0] = text;
			}

		// redraw necessary
		dirty = true;
	}

	/**
	 * Sets the animation state
	 *
	 * @param newState
	 */
	public void setState( byte newState ) {
		// An invisible item must not play the hide animation.
		if ( ( state == STATE_INVISIBLE ) && ( newState == STATE_HIDING ) ) return;

		// set
		state = newState;
		sprite.setSequence( frameSequences[ state ] );
		sprite.setFrame( 0 );

		// set initial progress
		if ( state == STATE_REVEALING || state == STATE_INVISIBLE ) {
			animFrame = 0;
			sprite.visible = false;
		} else
			// set hide animation
			if ( state == STATE_HIDING ) {
				// Counts down from 6 + 3 = 9. Indexes 2..0 show the frames, animFrame 5 hides the
				// sprite, 5..1 shrink the line, and below 0 the item becomes invisible.
				animFrame = ( LINE_ANIM_STEPS + frameSequences[ STATE_HIDING ].length );
				sprite.setFrame( frameSequences[ STATE_HIDING ].length - 1 );
			}

		dirty = true;
	}

	public void update() {
		short oldIndex = sprite.sequenceIndex;
		sprite.nextFrame();
		// Only a changed frame needs a redraw.
		if ( oldIndex != sprite.sequenceIndex )
			dirty = true;

		switch ( state ) {
			// animFrame 1..6 draw the growing line. 6 shows frame 0, 7 shows frame 1, and 8
			// switches to idle.
			case STATE_REVEALING: {
				animFrame++;

				// calc frame index
				final int index = ( animFrame - LINE_ANIM_STEPS );

				// if first frame...
				if ( index == 0 )
					// show animation frame
					sprite.visible = true;

				// check revealing end
				if ( index >= ( frameSequences[ STATE_REVEALING ].length - 1 ) )
					setState( STATE_IDLE );
				else
					// set frame
					if ( index >= 0 )
						sprite.setFrame( index );
			}
			break;

			case STATE_HIDING: {
				animFrame--;

				// calc frame index
				final int index = ( animFrame - LINE_ANIM_STEPS );
				if ( index == -1 )
					sprite.visible = false;
				else
					if ( index >= 0 )
						sprite.setFrame( index );

				if ( animFrame < 0 )
					setState( STATE_INVISIBLE );
			}
			break;

		}
	}

	public byte type;

	/**
	 * Draws the item's background and contents
	 */
	public void draw( Graphics g ) {
		// Skips drawing unless something set dirty since the last draw.
		if ( !dirty ) return;

		g.setFont( TextRenderer.plainFont );
		final int midY = ( areaHeight >> 1 ) + top;

		int offsetY = TextRenderer.rowHeights[ frameSequences[ state ][ sprite.sequenceIndex ] ];

		if ( ( ( state == STATE_REVEALING ) || ( state == STATE_HIDING ) ) && animFrame > 0 && animFrame <= LINE_ANIM_STEPS ) {
			// The line grows from the middle. Width 120 at animFrame 3 gives 60 pixels starting 30
			// from left, one pixel high.
			final int barWidth = ( width * animFrame ) / LINE_ANIM_STEPS;
			g.setClip( left + ( ( width - barWidth ) / 2 ), midY, barWidth, 1 );
			lineImage.draw( g, left, midY );
			g.setClip( 0, 0, TextRenderer.canvasWidth, TextRenderer.canvasHeight );
		}

		TextRenderer.setColor( g, 0xFFFFFF );

		if ( sprite.visible ) {
			if ( type == TYPE_TEXT )
				sprite.draw( g, 0, 0 );
			else {
				// scale relative to the full row height
				offsetY = ( offsetY * areaHeight ) / TextRenderer.rowHeights[ 2 ];
				final int margin = ( areaHeight - offsetY ) / 2;
				final int y = top + margin;

				if ( type == TYPE_BOX )
					TextRenderer.setColor( g, fillColor );
				else
					if ( state == 2 )
						TextRenderer.setColor( g, 0x2880B8 );
					else
						if ( state == 3 )
							TextRenderer.setColor( g, 0xEFA400 );
						else
							TextRenderer.setColor( g, 0x000000 );

				// start
				g.fillRect( left, y, width, offsetY );

				lineImage.draw( g, left, y );

				// end
				lineImage.draw( g, left, y + offsetY );

			}

			// set clip for text
			g.setClip( left, top + ( ( areaHeight - offsetY ) / 2 ), width, offsetY );

			// draw text
			int x = left;
			int y;

			if ( type == TYPE_LIST )
				y = top + textStartY;
			else
				y = midY - TextRenderer.plainBaseline / 2;

			int textAnchor;
			if ( alignment == 0 ) {
				x += ( width / 2 );
				textAnchor = Graphics.HCENTER | Graphics.TOP;
			} else {
				textAnchor = Graphics.LEFT | Graphics.TOP;
				x += textOffsetX;
			}

			if ( type == TYPE_BOX )
				icon.drawAnchored( g, x, midY, Graphics.HCENTER | Graphics.VCENTER );

			// don't draw texts if in animation
			if ( state != STATE_REVEALING && state != STATE_HIDING ) {

				if ( label != null ) {
					final byte s = frameSequences[ state ][ sprite.sequenceIndex ];
					iconSprite.drawFrame( g, spriteIndices[ s ], left + TOP_LINE_MARGIN, top + ( areaHeight - iconSprite.getHeight() ) / 2 );

					TextRenderer.setColor( g, labelColors[ s ] );
					TextRenderer.drawText( g, label, left + textOffsetX, y, Graphics.LEFT | Graphics.TOP );

					if ( alignment == 1 )
						// right next to it
						x += ( TextRenderer.plainFont.stringWidth( label ) + 2 );
				}

				if ( lines != null ) {
					TextRenderer.setColor( g, textColors[ frameSequences[ state ][ sprite.sequenceIndex ] ] );

					// draw all lines of the item, starting from the current page top line
					for ( int i = firstLine, n = firstLine + linesPerPage; i < n; ++i ) {
						if ( i >= lines.length )
							break;

						TextRenderer.drawText( g, lines[ i ], x, y, textAnchor );
						y += TextRenderer.plainBaseline + lineSpacing;
					}
				}
			} // end if(!reveal/hide animation)

			// restore clip
			g.setClip( 0, 0, TextRenderer.canvasWidth, TextRenderer.canvasHeight );
		} // end if(visible)

		dirty = false;
	} // end of draw()


	public boolean dirty = true;


} // end of class MenuItem
