/*
 * Loads an animated sprite from a binary description plus images, then plays a frame order over
 * the loaded frames. The description holds a frame count, a cell width and height, and then one
 * byte pair per frame. When the PNG sheet loads, each pair picks a grid cell. Otherwise each pair
 * names a separate PNG file or a frame built earlier. Bounds and a final width and height come
 * last. The copy constructor shares the frames and sequence arrays, so several sprites made from
 * one loaded sprite can each keep their own frame position, offset and visibility.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Advanced sprite with support for animation and automatic image splitting from a stripe.
 *
 */
public class SpriteImage {

	public ImageFrame[] frames;
	private byte[] sequence;
	public short sequenceIndex = 0;
	public short offsetX = 0;
	public short offsetY = 0;
	public boolean visible = true;

	public int boundX=0;
	public int boundY=0;
	public int frameWidth;
	public int frameHeight;

	public SpriteImage( String name ) throws Exception {
		// read sprite data
		InputStream is = TextRenderer.openResource( name + ".sprite" );
		// The count is kept as a signed byte. It sizes both the frames array and the default
		// sequence.
		byte mappings = (byte) is.read();

		final int frameWidth = is.read();
		final int frameHeight = is.read();
		
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		

		frames = new ImageFrame[ mappings ];

		// load alphabet
		try {
			// read alphabet image
 			ImageFrame alphabet = new ImageFrame( name + ".png" );

			// Cells are numbered row by row. With 4 columns, the cell at column 1, row 2 gets
			// index 9.
			final int cols = alphabet.width / frameWidth;
			final int rows = alphabet.height / frameHeight;
			final ImageFrame[] alphabetGlyphs = new ImageFrame[ cols * rows ];

			int c = 0;
			for ( int row = 0; row < rows; row++ ) {
				for ( int col = 0; col < cols; col++ ) {
					alphabetGlyphs[ c ] = new ImageFrame( alphabet, col, row, frameWidth, frameHeight );
					c++;
				}
			}

			for ( int i = 0; i < mappings; i++ ) {
				final int alphabetCharIndex = is.read();
				final int t = is.read();
				// A zero second byte reuses the shared cell itself. Any other value builds a new
				// ImageFrame from that cell.
				if( t == 0 )
					frames[ i ] = alphabetGlyphs[ alphabetCharIndex ];
				else
					frames[ i ] = new ImageFrame( alphabetGlyphs[ alphabetCharIndex ], t );
			}
		} catch ( Exception e) {

			// if no alphabet is present...
			for ( int i = 0; i < mappings; i++ ) {
				final int ni = is.read();
				final int t = is.read();

				// Here the first byte either gives the file-name suffix or, for a nonzero second
				// byte, indexes a frame already built in this loop. It must therefore be lower
				// than i.
				if( t == 0 )	// no trans
				frames[ i ] = new ImageFrame( name + "_" + ni + ".png" );
				else
				frames[ i ] = new ImageFrame( frames[ ni ], t );
			}
		}


		// Bounds are read as signed bytes, so stored values from 128 to 255 become negative.
		boundX = (byte)is.read();
		boundY = (byte)is.read();

		// must be read at last position
		this.frameWidth = (byte)is.read();
		this.frameHeight = (byte)is.read();

		is.close();


		// The default sequence plays the frames in file order, from 0 up to the count minus one.
		this.sequence = new byte[ mappings ];
		for ( byte i = 0; i < mappings; i++ ) {
			sequence[ i ] = i;
		}

	}

	public SpriteImage( SpriteImage otherSprite ) {
		frames = otherSprite.frames;

		sequence = otherSprite.sequence;
		sequenceIndex = otherSprite.sequenceIndex;
		offsetX = otherSprite.offsetX;
		offsetY = otherSprite.offsetY;
		visible = otherSprite.visible;

		frameWidth = otherSprite.frameWidth;
		frameHeight = otherSprite.frameHeight;

		boundX = otherSprite.boundX;
		boundY = otherSprite.boundY;
	}



	public short getFrameCount() {
		return (short) frames.length;
	}

	public short getWidth() {
		return (short) frames[ sequence[ sequenceIndex ] ].width;
	}

	public short getHeight() {
		return (short) frames[ sequence[ sequenceIndex ] ].height;
	}


	/**
	 * An index past the end of the current sequence is ignored, and the position stays as it was.
	 */
	public void setFrame( int s ) {
		if ( s < sequence.length )
			sequenceIndex = (short) (byte) s;
	}

	public void setOffset( int x, int y ) {
		offsetX = (short) x;
		offsetY = (short) y;
	}

	/**
	 * Wraps to the first entry after the last one, so a one-entry sequence stays on that frame.
	 */
	public void nextFrame( ) {
		sequenceIndex++;
		// animation logic
		if ( sequenceIndex >= sequence.length )
			sequenceIndex = 0;
	}

	/**
	 * Starts the new sequence at its first entry. The array is kept, not copied, so MenuItem's
	 * shared static sequences pass straight in.
	 */
	public void setSequence( byte[] sequence ) {
		this.sequence = sequence;
		sequenceIndex = 0;
	}

	/**
	 * Draws the current frame of the sequence, shifted by the sprite offset.
	 *
	 */
	public void draw( Graphics g, int x, int y ) {
		if ( visible ) {

			x += offsetX;
			y += offsetY;

			ImageFrame f = frames[ sequence[ sequenceIndex ] ];
			f.draw( g, x, y );
		}
	}

	/**
	 * Draws the given frame, independent of the current frame value.
	 */
	public void drawFrame( Graphics g, int frame, int x, int y ) {

		if ( visible ) {

			x += offsetX;
			y += offsetY;

			frames[ frame ].draw( g, x, y );
		}
	}
}
