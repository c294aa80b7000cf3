/*
 * Enemies that steer and shoot by kind and take damage. Each update counts the timer, lets the
 * kind's case set speedX and speedY and add bullets to GameScreen2.actors, then calls
 * Sprite.update to move. Player2 calls hit for her bullets and bombs; a kill adds an Effect to the
 * shared effects vector, adds to her score, and either sets levelWon or drops a power item. The
 * static flags playerHit and playerSafe are shared state that Player2 sets and reads, and
 * clearMonsters resets actors, effects and levelWon between stages.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * An enemy from the stage map: kind picks how it moves and fires. Kinds 7, 10 and 15 are the
 * stage bosses, 16 and 17 the mid bosses.
 */
public class Monster extends Sprite
{

    /**
     * hit appends explosions here and clearMonsters empties it, so the vector must exist before
     * the first kill.
     */
    public static Vector effects;       //爆炸效果
    public static boolean levelWon;     //BOSS被击毁
    public static boolean playerHit;    //玩家被击中
    public static boolean playerSafe;   //玩家被击中后重新出场，不受攻击

    private int kind;
    private int speed;
    private int hitPoints;
    /**
     * The starting hit points, kept after hitPoints falls: a kill scores worth times 100, and a
     * worth above 1 picks the larger explosion and always drops a power item.
     */
    private int worth;
    /**
     * Counts updates since creation; fire and aim shoot when it is a multiple of their period.
     */
    private int timer;

    public Monster(int kind, Image image, int x, int y, int speed, int hitPoints)
    {
        // Every kind starts falling straight down at speed; the cases in update change the speeds
        // from there.
        super(image, x, y, 0, speed);
        this.kind = kind;
        this.speed = speed;
        this.hitPoints = hitPoints;
        worth = hitPoints;
    }

    public void update()
    {
        // Incremented before the checks, so with period 40 the first shot comes on the 40th
        // update, not the first.
        timer++;
        Image[] bullets = GameScreen2.bulletImages;
        switch (kind)
        {
            case 5:     //直线下落
                fire(40, bullets[3], 1);
                break;
            case 6:     //直线下落，瞄准玩家
                aim(50, bullets[4]);
                break;
            case 8:     //左右折返
                sway(3);
                fire(45, bullets[3], 1);
                break;
            case 9:     //下落后向右飞走
                // Past y 100, kind 9 stops falling and flies right at its own speed until
                // Sprite.update sees it leave the screen.
                if (y > 100)
                {
                    speedY = 0;
                    speedX = speed;
                }
                aim(60, bullets[4]);
                break;
            case 11:    //停留射击后继续下落
                // Falls while above y 80; once it reaches y 80 with timer at 80 or less it stops
                // and fires every 12 updates, then falls again after timer passes 80.
                speedY = (y < 80 || timer > 80) ? speed : 0;
                if (speedY == 0)
                {
                    fire(12, bullets[5], 1);
                }
                break;
            case 12:    //斜线下落
                // Set on each update, so kind 12 drifts right 2 pixels per update while falling at
                // speed.
                speedX = 2;
                fire(50, bullets[5], 2);
                break;
            case 13:    //快速下落
                fire(35, bullets[6], 2);
                break;
            case 14:    //追踪玩家
                int dx = GameScreen2.player2.x - x;
                // Steps 2 pixels toward her, comparing left edges, and stays still when they line
                // up.
                speedX = dx > 0 ? 2 : (dx < 0 ? -2 : 0);
                aim(60, bullets[6]);
                break;
            case 16:
                hover(40, 2);
                fire(25, bullets[7], 3);
                break;
            case 17:
                hover(40, 2);
                aim(20, bullets[7]);
                break;
            // The bosses fall to y 30, then sway and fire until killed.
            case 7:
                hover(30, 2);
                fire(20, bullets[8], 5);
                break;
            case 10:
                hover(30, 3);
                fire(30, bullets[9], 5);
                aim(20, bullets[8]);
                break;
            case 15:
                hover(30, 3);
                fire(24, bullets[8], 7);
                aim(18, bullets[9]);
                break;
        }
        // Moves by the speeds chosen above and marks the monster finished once it has left the
        // screen.
        super.update();
    }

    private void hover(int top, int step)
    {
        // Above top it keeps falling; from there on it stops and sways sideways.
        if (y >= top)
        {
            speedY = 0;
            sway(step);
        }
    }

    private void sway(int step)
    {
        // A still monster, or one at the left edge, starts right at step; at the right edge it
        // turns back, so with step 3 it goes 3 pixels per update from edge to edge.
        if (x <= 0 || speedX == 0)
        {
            speedX = step;
        }
        else if (x + image.getWidth() >= GameBase.screenWidth)
        {
            speedX = -step;
        }
    }

    /**
     * Every period updates, count bullets fanned out downwards; monsters fire from the upper half
     * of the screen only.
     */
    private void fire(int period, Image bullet, int count)
    {
        if (timer % period == 0 && y < GameBase.screenHeight / 2)
        {
            for (int i = 0; i < count; i++)
            {
                // Horizontal speeds 2i-count+1 fan out symmetrically: count 3 gives -2, 0 and 2;
                // count 2 gives -1 and 1; count 1 drops straight down.
                shoot(bullet, 2 * i - count + 1, 4);
            }
        }
    }

    /**
     * Every period updates, one bullet at the girl.
     */
    private void aim(int period, Image bullet)
    {
        if (timer % period == 0 && y < GameBase.screenHeight / 2)
        {
            Player2 p = GameScreen2.player2;
            // The difference between her centre and the monster's centre.
            int dx = p.x + p.image.getWidth() / 2 - x - image.getWidth() / 2;
            int dy = p.y + p.image.getHeight() / 2 - y - image.getHeight() / 2;
            // d is the larger axis, at least 1 so a bullet fired from her centre does not divide
            // by zero; dx 60, dy 120 gives d 120 and speeds 2 and 4.
            int d = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)));
            shoot(bullet, dx * 4 / d, dy * 4 / d);
        }
    }

    private void shoot(Image bullet, int sx, int sy)
    {
        // Centred on the monster's width and starting at its middle height; adding it to actors
        // lets Player2's contact check hit her with it.
        GameScreen2.actors.addElement(new Sprite(bullet, x + (image.getWidth() - bullet.getWidth()) / 2,
                y + image.getHeight() / 2, sx, sy));
    }

    /**
     * Takes damage from her bullets and bombs. At no hit points left it explodes and scores; a boss
     * wins the level, the others may leave a power item.
     */
    void hit(int damage)
    {
        // A dead monster ignores further damage, so bullets and a bomb in the same update score
        // the kill once.
        if (finished)
        {
            return;
        }
        hitPoints -= damage;
        if (hitPoints <= 0)
        {
            finished = true;
            boolean boss = kind == 7 || kind == 10 || kind == 15;
            Image dead = boss ? GameScreen2.deadImage3 : (worth > 1 ? GameScreen2.deadImage2 : GameScreen2.deadImage);
            // Centred on the monster; the height serves as both sides because the explosion frames
            // are square.
            effects.addElement(new Effect(dead, x + (image.getWidth() - dead.getHeight()) / 2,
                    y + (image.getHeight() - dead.getHeight()) / 2));
            Player2 p = GameScreen2.player2;
            // Capped at 1000000; a kill of worth 50 adds 5000.
            p.score = Math.min(p.score + worth * 100, 1000000);
            if (boss)
            {
                levelWon = true;
            }
            else if (worth > 1 || GameBase.randomInt(8) == 0)
            {
                // The item falls at 2 per update from the monster's corner; Player2 recognises it
                // by this image.
                GameScreen2.actors.addElement(new Sprite(GameScreen2.powImage, x, y, 0, 2));
            }
        }
    }

    /**
     * Ends the victory dialogue: every monster and effect goes, and the next stage loads.
     */
    public static void clearMonsters()
    {
        GameScreen2.actors.removeAllElements();
        effects.removeAllElements();
        levelWon = false;
        // Sets her nextStage flag, which the stage screen reads to load the next stage.
        GameScreen2.player2.nextStage = true;
    }
}
