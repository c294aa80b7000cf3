package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An explosion played once: the image is a strip of square frames, each shown for two updates.
 */
public class Effect
{

    private Image image;
    private int x;
    private int y;
    private int frame;

    public Effect(Image image, int x, int y)
    {
        this.image = image;
        this.x = x;
        this.y = y;
    }

    public void update()
    {
        frame++;
    }

    public void render(Graphics g)
    {
        int size = image.getHeight();
        GameBase.drawImageClipped(image, frame / 2, x, y, size, size, 0, g);
    }

    public boolean isFinished()
    {
        return frame / 2 >= image.getWidth() / image.getHeight();
    }
}
