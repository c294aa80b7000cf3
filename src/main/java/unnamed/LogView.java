package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a text over the screen.
 */
public class LogView
{

    public void paint(Graphics g, String text)
    {
        g.setColor(0xffffff);
        g.drawString(text, 0, 0, 0);
    }
}
