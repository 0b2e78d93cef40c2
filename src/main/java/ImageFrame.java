/*
 * Wraps either a whole image file or one rectangular cell of a larger image for drawing. The grid
 * constructor places a cell at column and row times the cell size, adding the parent's own source
 * offset so cells of cells still land correctly, and marks it clipped. A clipped frame draws by
 * clipping to the cell and shifting the whole image so the cell's corner lands at the target, then
 * resets the clip to the canvas size held by TextRenderer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageFrame {

	public Image image;

	public ImageFrame( ImageFrame parentImage, int col, int row, int frameWidth, int frameHeight ) {
		image = parentImage.image;
		width = frameWidth;
		height = frameHeight;
		// Example: column 2, row 1 with 16x16 cells from a parent whose source corner is (0,0)
		// gives srcX 32 and srcY 16.
		srcX = col * frameWidth + parentImage.srcX;
		srcY = row * frameHeight + parentImage.srcY;

		clipped = true;
	}

	public ImageFrame( ImageFrame parentFrame, int t ) {
		image = parentFrame.image;
		clipped = parentFrame.clipped;
		srcX = parentFrame.srcX;
		srcY = parentFrame.srcY;
		this.width = parentFrame.width;
		this.height = parentFrame.height;

	}

	public ImageFrame( String s ) throws Exception {
		image = Image.createImage( "/" + s );
		width = image.getWidth();
		height = image.getHeight();

		clipped = false;
	}

	public void draw( Graphics g, int drawX, int drawY ) {
		if ( clipped ) {
			g.clipRect( drawX, drawY, this.width, this.height );
			g.drawImage( image, drawX - srcX, drawY - srcY, Graphics.LEFT | Graphics.TOP );
			g.setClip( 0, 0, TextRenderer.canvasWidth, TextRenderer.canvasHeight );
		} else {
			g.drawImage( image, drawX, drawY, Graphics.LEFT | Graphics.TOP );
		}
	}

	public void drawAnchored( Graphics g, int drawX, int drawY, int anchor ) {
		if ( clipped ) {
			// The clip needs the cell's top-left corner, so the anchor is applied to the cell
			if ( ( anchor & Graphics.HCENTER ) != 0 )
				drawX -= width / 2;
			else if ( ( anchor & Graphics.RIGHT ) != 0 )
				drawX -= width;
			if ( ( anchor & Graphics.VCENTER ) != 0 )
				drawY -= height / 2;
			else if ( ( anchor & Graphics.BOTTOM ) != 0 )
				drawY -= height;
			draw( g, drawX, drawY );
		} else {
			g.drawImage( image, drawX, drawY, anchor );
		}
	}

	private boolean clipped = false;
	public int width;
	public int height;
	private int srcX;
	private int srcY;
}
