package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A moving image: a bullet, an item or, through Monster, an enemy. It is finished once it has
 * left the screen.
 */
public class Sprite
{

    protected Image image;
    protected int x;
    protected int y;
    protected int speedX;
    protected int speedY;
    protected boolean finished;

    public Sprite(Image image, int x, int y, int speedX, int speedY)
    {
        this.image = image;
        this.x = x;
        this.y = y;
        this.speedX = speedX;
        this.speedY = speedY;
    }

    public void update()
    {
        x += speedX;
        y += speedY;
        if (x > GameBase.screenWidth || y > GameBase.screenHeight
                || x + image.getWidth() < 0 || y + image.getHeight() < 0)
        {
            finished = true;
        }
    }

    public void render(Graphics g)
    {
        g.drawImage(image, x, y, 0);
    }

    public boolean isFinished()
    {
        return finished;
    }

    /**
     * True when the two images overlap.
     */
    boolean hits(Sprite s)
    {
        return x < s.x + s.image.getWidth() && s.x < x + image.getWidth()
                && y < s.y + s.image.getHeight() && s.y < y + image.getHeight();
    }
}
