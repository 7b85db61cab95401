import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

	public int canvasWidth, canvasHeight;
	public Image tileImage, titleImage;

	public SplashCanvas() {
		// The size is read once here, so later size changes are not picked up by paint.
		canvasHeight = getHeight();
		canvasWidth = getWidth();
		/*
		 * Images are loaded from the jar file.
		 */
		try {
			tileImage = Image.createImage("/res/firstCanvas.png");
			titleImage = Image.createImage("/res/title1.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void paint(Graphics g) {
		// set default background color to black.
		g.setColor(0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);

		/*
		 * Draws the Tile images 'texture' on the screen.
		 */
		for (int i = 0; i * 30 <= canvasHeight; i++)
			g.drawImage(tileImage, 0, i * 30, Graphics.TOP | Graphics.LEFT);

		// Draws the title image centered at the top.
		g.drawImage(titleImage, canvasWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
	}
}
