/*
 * The player sprite, driven by key events that set held flags. Each update moves her 5 pixels per
 * held direction within the screen, fires a volley every third update while fire is held, and
 * moves her own bullets, which damage the first monster they overlap in GameScreen2.actors. She
 * then checks her own overlap with actors: a power item raises power, and anything else sets
 * Monster.playerHit unless Monster.playerSafe is on. startRound and retryStage manage lives and
 * bring her back with a 50-update safe period; once out, update hands the screen to prompt state
 * 12.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The chosen girl in play: moves with -1 to -4, fires with -5 by power level, drops bombs with -6.
 * Her bullets hit monsters; monsters and their bullets cost her a life.
 */
public class Player2 extends Sprite
{

    public boolean nextStage;   //进入下一关
    /**
     * Package-private so that Monster.hit can add kill points directly.
     */
    int score;
    private int lives = 3;
    private int bombs = 3;
    private int power;          //火力等级 0..2
    private boolean up, down, left, right, firing;
    /**
     * Counts updates while fire is held; a volley goes out when it reaches 3.
     */
    private int fireTimer;
    /**
     * Counts down from 50 after she comes back; render blinks her while it runs.
     */
    private int safeTimer;      //重新出场后的无敌时间
    private boolean out;        //生命用完
    /**
     * Kept apart from actors, so only her own loop moves them and tests them against monsters.
     */
    private Vector bullets = new Vector();

    public Player2(int playerIndex)
    {
        // prepareStage reads the image size to place her, so the image must be set by the super
        // call first.
        super(GameBase.loadImage("player" + playerIndex), 0, 0, 0, 0);
        prepareStage();
    }

    public void update()
    {
        if (out)    //生命用完，弹出补救提示
        {
            // While out she neither moves nor fires; each update sets prompt choice 2 and state 12
            // and returns.
            GameScreen2.choice = 2;
            GameBase.resetPrompt();
            GameScreen2.state = 12;
            return;
        }
        // Decrements only while above zero, and clears the shared playerSafe flag on the update it
        // reaches zero, 50 updates after comeBack.
        if (safeTimer > 0 && --safeTimer == 0)
        {
            Monster.playerSafe = false;
        }
        // Left and right held together cancel; holding left for 10 updates moves her 50 pixels
        // unless the clamp at 0 stops her.
        x = Math.max(0, Math.min(GameBase.screenWidth - image.getWidth(), x + ((right ? 5 : 0) - (left ? 5 : 0))));
        y = Math.max(0, Math.min(GameBase.screenHeight - image.getHeight(), y + ((down ? 5 : 0) - (up ? 5 : 0))));
        // fireTimer advances only while fire is held and resets on each volley, so volleys come
        // every third update.
        if (firing && ++fireTimer >= 3)
        {
            fireTimer = 0;
            Image shot = GameScreen2.bulletImages[power];
            // power+1 bullets with side running from -power to power in steps of 2: at power 2,
            // offsets -16, 0 and 16 pixels with speedX -4, 0 and 4; the bullet image is
            // bulletImages at index power.
            for (int i = 0; i <= power; i++)
            {
                int side = 2 * i - power;
                bullets.addElement(new Sprite(shot, x + (image.getWidth() - shot.getWidth()) / 2 + side * 8, y, side * 2, -8));
            }
        }
        Vector actors = GameScreen2.actors;
        // Backwards so that removeElementAt(i) does not shift a bullet that has not been checked
        // yet.
        for (int i = bullets.size() - 1; i >= 0; i--)
        {
            Sprite bullet = (Sprite) bullets.elementAt(i);
            bullet.update();
            // Each bullet stops at its first monster and deals 20 once; one already off screen
            // checks nothing.
            for (int j = 0; j < actors.size() && !bullet.finished; j++)
            {
                Sprite s = (Sprite) actors.elementAt(j);
                if (s instanceof Monster && !s.finished && bullet.hits(s))
                {
                    ((Monster) s).hit(20);
                    bullet.finished = true;
                }
            }
            if (bullet.finished)
            {
                bullets.removeElementAt(i);
            }
        }
        for (int i = 0; i < actors.size(); i++)
        {
            Sprite s = (Sprite) actors.elementAt(i);
            if (s.finished || !hits(s))
            {
                continue;
            }
            // A power item is told apart only by image identity, and it is collected even while
            // she is safe.
            if (s.image == GameScreen2.powImage)   //吃到火力道具
            {
                power = Math.min(2, power + 1);
                s.finished = true;
            }
            else if (!Monster.playerSafe)
            {
                Monster.playerHit = true;
                // A monster bullet is removed on contact, while a touching monster stays in play.
                s.finished = !(s instanceof Monster);
            }
        }
    }

    public void render(Graphics g)
    {
        // Drawn for three updates and hidden for three while safeTimer counts down, and always
        // drawn once it is 0: at 50 she shows, at 47 she is hidden.
        if (safeTimer / 3 % 2 == 0)
        {
            super.render(g);
        }
        for (int i = 0; i < bullets.size(); i++)
        {
            ((Sprite) bullets.elementAt(i)).render(g);
        }
    }

    public void onKeyPressed(int keyCode)
    {
        setKey(keyCode, true);
        if (keyCode == -5)
        {
            // Primed at 2 so the first increment in update reaches 3 and the first volley leaves
            // on the next update.
            fireTimer = 2;
        }
        else if (keyCode == -6 && bombs > 0)    //炸弹：全屏怪物受到伤害
        {
            // 200 damage to every monster in actors at once; with no bombs left the key only
            // passes through setKey.
            bombs--;
            for (int i = 0; i < GameScreen2.actors.size(); i++)
            {
                Object s = GameScreen2.actors.elementAt(i);
                if (s instanceof Monster)
                {
                    ((Monster) s).hit(200);
                }
            }
        }
    }

    /**
     * Code 100 stops every held action.
     */
    public void onKeyReleased(int keyCode)
    {
        if (keyCode == 100)
        {
            up = down = left = right = firing = false;
        }
        setKey(keyCode, false);
    }

    private void setKey(int keyCode, boolean held)
    {
        // Codes other than -1 to -5 are ignored here, so -6 and 100 set no held flag.
        switch (keyCode)
        {
            case -1:
                up = held;
                break;
            case -2:
                down = held;
                break;
            case -3:
                left = held;
                break;
            case -4:
                right = held;
                break;
            case -5:
                firing = held;
                break;
        }
    }

    public int getScore()
    {
        return score;
    }

    public int getLives()
    {
        return lives;
    }

    public int getBombCount()
    {
        return bombs;
    }

    /**
     * Back at her start with no bullets in flight.
     */
    public void prepareStage()
    {
        // Centred horizontally, 20 pixels above the bottom edge; bullets in flight are dropped.
        x = (GameBase.screenWidth - image.getWidth()) / 2;
        y = GameBase.screenHeight - image.getHeight() - 20;
        bullets.removeAllElements();
    }

    /**
     * She was hit: a life goes and she comes back at her start, or with none left she is out.
     */
    public void startRound()
    {
        // Starting from 3, the third call sets out; update acts on it on the following update.
        lives--;
        out = lives <= 0;
        comeBack();
    }

    /**
     * Restores lives and bombs and returns her with a safe period; score and power stay as they
     * are.
     */
    public void retryStage()
    {
        lives = 3;
        bombs = 3;
        out = false;
        comeBack();
    }

    public void finishGame()
    {
        retryStage();
    }

    private void comeBack()
    {
        prepareStage();
        safeTimer = 50;
        Monster.playerSafe = true;
    }
}
