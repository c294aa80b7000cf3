/*
 * Runs one play session of a vertically scrolling shooter as a state machine built on the static
 * byte state: update advances one frame, render draws the screen for the current state, and the
 * key handlers move between states. The constructor reads the qudao resource for smsText, loads
 * the fade buffer, the loading-screen images and the bullet images for the chosen character, and
 * starts a thread on this object. That thread loads the shared images and calls initLevel, which
 * loads the stage's map; updateGame reads that map one row every sixth frame to spawn monsters
 * into the shared actors Vector. The same run method also carries out the purchase flow when
 * purchasePending is set. releaseImages drops the image references just before a new GameScreen
 * takes over GameView.game.
 */
package unnamed;

import com.midlet.Midlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Implements Runnable so that one instance can load assets or run a purchase on a background
 * thread, and CommandListener so it can handle the form command in commandAction.
 */
public final class GameScreen2 extends GameBase implements Runnable, CommandListener
{

    /**
     * Starts at 255. State 10 lowers it by 20 per frame, state 11 raises it by 20 per frame, and
     * render passes it to drawFade together with fadeImage.
     */
    private int alpha = 255;    //alpha变量用于游戏画面淡入淡出效果对应的透明系数
    /**
     * Public and static, so it can be reached without a reference to this screen; each constructor
     * call replaces it with a new Player2 for the chosen character.
     */
    public static Player2 player2 = null;
    public static Vector actors;      //actors容器 负责存放怪物
    /**
     * Codes used in this class: 0 loading screen, 1 play, 2 pre-stage dialogue, 3 post-win
     * dialogue, 4 game over, 5 pause menu, 6 settings, 12 remedy prompt, 13 waiting, 14 purchase
     * failed, 99 SMS pages, 100 and 101 timed pauses. The field is static and is written both by
     * the frame loop and by threads started on this object.
     */
    public static byte state = 4;           //state变量用于记录和标识游戏的状态，10和11分别表示画面淡出和淡入的过渡状态
    /**
     * Wraps within 0..3. render moves the marker by menuIndex << 4, so each entry sits 16 px below
     * the one before it.
     */
    private int menuIndex;		//menuIndex变量记录菜单项的选项值，0继续，1设置，2返回主菜单，3退出
    /**
     * One frame counter shared by states 2, 3 and 4. Each of them resets it to 0 on reaching 100,
     * so a dialogue page or the game-over screen stays up for 100 frames.
     */
    private int frameTimer;
    /**
     * A full-screen buffer sized to screenWidth by screenHeight and handed to drawFade with alpha
     * in states 10 and 11.
     */
    private Image fadeImage;
    /**
     * Slots 0..2 depend on the character chosen in the constructor and slots 3..9 are the same for
     * every character. Being static, the array is set to null by releaseImages.
     */
    public static Image[] bulletImages = null;  //bulletImages数组变量存放角色和怪物的子弹图片
    public static Image powImage = null;	//pow图标
    public static Image bomImage = null;	//炸弹图标
    private Image overFont;	//GameOver字体
    private Image skipImage;	//菜单选择标记
    private Image selfNameImage;	//我的姓名
    private Image bossNameImage;	//BOSS姓名
    private Image numImage;	//数字图片1
    private Image numImage2;	//数字图片2
    private Image dialogImage;	//对话框背景
    private Image roleImage;	//头像
    private Image pauseMenuImage;	//游戏暂停菜单图片
    /**
     * Title of the loading screen, drawn centred 50 px above the bottom in state 0. loadFont2 is
     * the progress mark, repeated once per loadProgress step.
     */
    private Image loadFont;
    private Image loadFont2;
    /**
     * The hint drawn in the bottom-right corner of the HUD in every state that uses drawGameplay,
     * except state 12.
     */
    private Image tip1Image;
    private Image setUpImage;
    private Image background;	//游戏背景
    /**
     * The character portrait chosen by playerIndex ("p" + index), drawn in the top-right corner
     * next to the life count.
     */
    private Image charImage;
    private Image enemy1Image;
    public static Image deadImage;
    public static Image deadImage2;	//死亡动画效果
    public static Image deadImage3;	//死亡动画效果
    private Image enemy2Image;
    private Image enemy4Image;
    private Image enemy5Image;
    private Image enemy7Image;
    private Image enemy8Image;
    /**
     * tip3Image and tip4Image are the two corner hints that replace the bomb HUD while the remedy
     * prompt (state 12) is shown.
     */
    private Image tip3Image;
    private Image tip4Image;
    /**
     * The frame behind the prompt in state 12 and behind the messages in states 13 and 14.
     * tipImage is the marker shown once a prompt page has stopped growing.
     */
    private Image borderImage;
    private Image tipImage;
    /**
     * The per-stage strip of dialogue lines, loaded in initLevel as "dailogFont" + stage and drawn
     * in states 2 and 3.
     */
    private Image dialogFont;

    /*smsImage和failReasonImage分别存放短信界面用到的图片SmsSend.png和FailReason.png，
    使用完后赋值为null以释放内存*/
    private Image smsImage = null;
    private Image failReasonImage = null;

    /**
     * Set only by state 4 after 100 frames. On the next update it makes this screen save the stage
     * reached and hand over to a new GameScreen.
     */
    private boolean gameOver;	//游戏结束标志
    /**
     * The number of marks render draws in state 0. run raises it step by step to 13, and initLevel
     * carries it on to 20 (14, 15, then five more steps).
     */
    private int loadProgress = 1;	//加载进度数值
    private int scrollSpeed;	//滚屏速度
    /**
     * Wraps to 0 once it exceeds screenHeight. drawGameplay draws the background at scrollY and
     * again at scrollY - screenHeight, so together the two copies always cover the screen.
     */
    private int scrollY;		//背景滚动的y轴像素点，滚屏显示正是通过固定背景图片的x坐标逐步改变背景图片的y坐标来实现的
    /**
     * Holds 0..2. updateGame wraps 2 back to 0. It selects the background, the dialogue font, the
     * map file, the enemy images and the dialogue pages.
     */
    private int stage;		//用于记录当前游戏的关卡
    /**
     * Advanced every 100 frames in states 2 and 3. The limit for each stage in update (4 or 5)
     * ends the dialogue, and render draws one case per page.
     */
    private int subStage;		//用于记录剧情对话的子阶段
    /**
     * updateGame reads five entries from each row, one per 48-px column, so every row must hold at
     * least five bytes.
     */
    private byte mapArray[][] = null;    //二维数组用于记录怪物出现顺序
    /**
     * Once every row has been read, it stays at mapArray.length, so no further spawns happen.
     */
    private int mapRow;		//mapRow变量用于记录当前正被读取的进行数据的列表的行
    /**
     * Counts play frames up to 6. At 6 one map row is spawned and the count starts again, so a row
     * spawns every sixth frame.
     */
    private int tickCounter;		//方法updateGame()中用于控制读取怪物数据的时间间隔的变量
    private boolean purchasePending;    //为true时run()执行购买流程
    /**
     * Purchase kind, which is also the index set in purchaseFlags on success. 1 means retry the
     * stage and 2 means finishGame. It is reset to 0 on every play frame.
     */
    public static int choice = 0;	//据此来区分购买类型
    /**
     * The remedy prompt, drawn in state 12 in pages of three 13-character lines.
     */
    private String promptText = "您的生命已经用完了！按左软键发送短信购买续关，就能在本关继续战斗；按右软键放弃，游戏结束。";

    /**
     * The order of steps matters: the loader thread starts before the bullet images and player2
     * are created, so run() runs alongside the rest of the constructor.
     */
    public GameScreen2(int playerIndex, int stage)	//GameScreen2类构造方法
    {
        checkFileTag();

        //读取渠道信息
        String qudaoText = readResourceText("/qudao.txt");

        phoneNumber = "100000000";
        String sign = "#";
        // Splits qudaoText on '#' into fields. Each pass adds the text from begin up to the next
        // '#' and then moves begin just past that '#'. For "a#b#c" the loop adds "a" and "b", and
        // the line after the loop adds "c".
        Vector fields = new Vector();
        int begin = 0; //声明一个int变量便于分割以后子字符串在原字符串中的开始位置
        int end = qudaoText.indexOf(sign); //获取第一个'#'的位置值
        // The text must contain at least one '#', because smsText is read from index 1 of the
        // split result.
        while ((end < qudaoText.length()) && (end != -1))
        {
            fields.addElement(qudaoText.substring(begin, end));
            begin = end + sign.length();
            end = qudaoText.indexOf(sign, begin);
        }
        // With a one-character separator, begin + 1 - sign.length() equals begin, so this adds
        // everything after the last '#'.
        fields.addElement(qudaoText.substring(begin + 1 - sign.length()));
        String[] qudaoInfo = new String[fields.size()];
        for (int n = 0; n < qudaoInfo.length; n++)
        {
            qudaoInfo[n] = (String) fields.elementAt(n);
        }
        // smsText takes the second '#'-separated field.
        smsText = qudaoInfo[1];

        fadeImage = Image.createImage(screenWidth, screenHeight);//创建用于画面淡入淡出效果的缓冲图像fadeImage
        loadFont = loadImage("loadFont");   //读取加载界面的图片
        loadFont2 = loadImage("loadFont2");

        // In state 10, update lowers alpha until it reaches 0 and then switches to state 0, the
        // loading screen, until initLevel sets state 11.
        state = 10;		//游戏即将开始

        scrollSpeed = 2;	//滚屏速度为2

        this.stage = stage;

        // purchasePending is still false here, so run() takes the asset-loading branch and ends in
        // initLevel.
        new Thread(this).start();

        charImage = loadImage("p" + playerIndex);
        bulletImages = new Image[10];

        // A playerIndex outside 0..3 leaves slots 0..2 null.
        if (playerIndex == 0)
        {
            bulletImages[0] = loadImage("bullet1");
            bulletImages[1] = loadImage("bullet2");
            bulletImages[2] = loadImage("bullet3");
        }
        else if (playerIndex == 1)
        {
            bulletImages[0] = loadImage("bullet6");
            bulletImages[1] = loadImage("bullet7");
            bulletImages[2] = loadImage("bullet8");
        }
        else if (playerIndex == 2)
        {
            bulletImages[0] = loadImage("bullet12");
            bulletImages[1] = loadImage("bullet13");
            bulletImages[2] = loadImage("bullet14");
        }
        else if (playerIndex == 3)
        {
            // Character 3 uses one image in all three of its slots.
            bulletImages[0] = loadImage("bullet15");
            bulletImages[1] = loadImage("bullet15");
            bulletImages[2] = loadImage("bullet15");
        }

        //索引3之后为所有角色共用的子弹图片
        bulletImages[3] = loadImage("bullet4");
        bulletImages[4] = loadImage("bullet5");

        bulletImages[5] = loadImage("bullet9");
        bulletImages[6] = loadImage("bullet10");
        bulletImages[7] = loadImage("bullet11");

        bulletImages[8] = loadImage("bullet16");
        bulletImages[9] = loadImage("bullet17");

        player2 = new Player2(playerIndex);	//构建player变量的对象
    }

    /**
     * This one Runnable does two jobs, chosen by purchasePending. With the flag set it applies the
     * purchase result and leaves state at 1 or 14. Otherwise it loads all level images and ends in
     * initLevel. Every use starts a new thread on this object.
     */
    public final void run()	//线程运行方法
    {
        if (purchasePending) //在补救提示界面确认购买后，由线程发送短信
        {
            boolean success = false;
            // sendSms is only attempted under this condition; when it is not attempted, success
            // stays false and the flow ends in state 14.
            if (Runtime.getRuntime().freeMemory() < 30000000)
            {
                success = sendSms();
            }
            try
            {
                // Keeps state 13 (the waiting message) on screen for at least two seconds before
                // the outcome is applied.
                Thread.sleep(2000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // On success the purchase kind is written to purchaseFlags[choice] and saved before it
            // is applied, so choice must be a valid index there. choice 2 calls finishGame, choice
            // 1 calls retryStage, and 0 only resumes play.
            if (success)
            {
                purchaseFlags[choice] = 1;
                saveRecord();
                if (choice == 2)
                {
                    player2.finishGame();
                }
                else if (choice == 1)
                {
                    player2.retryStage();
                }
                // Play resumes whether the purchase was a retry, a finish or neither.
                state = 1;
            }
            else
            {
                state = 14;
            }
            // Cleared last, so the next thread started on this object takes the loading branch
            // again.
            purchasePending = false;
        }
        else	//加载图片
        {
            // Cleared here, and initLevel replaces it once more before any spawns.
            actors = new Vector(20); //actors容器 负责存放怪物

            // Each image load raises loadProgress and sleeps 150 ms, so the bar on the state 0
            // screen fills step by step. An exception skips the remaining loads, but initLevel is
            // still reached.
            try
            {
                overFont = loadImage("overFont");
                loadProgress = 1;
                Thread.sleep(150);

                powImage = loadImage("pow");
                loadProgress = 2;
                Thread.sleep(150);

                numImage = loadImage("num");
                loadProgress = 3;
                Thread.sleep(150);

                dialogImage = loadImage("dailog");
                loadProgress = 4;
                Thread.sleep(150);

                roleImage = loadImage("role");
                tip3Image = loadImage("tip3");
                tip4Image = loadImage("tip4");
                loadProgress = 5;
                Thread.sleep(150);

                selfNameImage = loadImage("selfName");
                loadProgress = 6;
                Thread.sleep(150);

                bossNameImage = loadImage("bossName");
                loadProgress = 7;
                Thread.sleep(150);

                deadImage = loadImage("dead");
                loadProgress = 8;
                Thread.sleep(150);

                deadImage2 = loadImage("dead2");
                loadProgress = 9;
                Thread.sleep(150);

                deadImage3 = loadImage("dead3");
                loadProgress = 10;
                Thread.sleep(150);

                bomImage = loadImage("bom");
                loadProgress = 11;
                Thread.sleep(150);

                numImage2 = loadImage("num2");
                loadProgress = 12;
                Thread.sleep(150);

                tip1Image = loadImage("tip1");
                loadProgress = 13;

                borderImage = loadImage("addBorder");
                tipImage = loadImage("addTip");

                Thread.sleep(150);
            } //end try
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Runs on this loader thread and ends by setting state 11, which starts the fade-in.
            initLevel();
        }
    }	//end run()

    /**
     * Frame counter for states 100 and 101. Each of them moves on when it reaches 60 and resets it
     * to 0.
     */
    private int delayCounter = 0;

    /**
     * Acts only on a command labelled "ok". It reads the first form item as a TextField, drops
     * this screen's images, installs a new GameScreen, shows the midlet's main screen and then
     * clears the form.
     */
    public final void commandAction(Command c, Displayable d)	//响应命令事件的方法
    {
        // equals is case-sensitive, so a command with any other label falls through and does
        // nothing.
        if (c.getLabel().equals("ok"))
        {
            ((TextField) ((Form) d).get(0)).getString();
            releaseImages();
            GameView.game = new GameScreen();
            Display.getDisplay(Midlet.instance).setCurrent(Midlet.instance.mainScreen);
            ((Form) d).deleteAll();
        }
    }

    /**
     * Expected resource format: a big-endian int column count, then a row count, then rows times
     * cols bytes row by row. For example, a file giving 2 columns and 3 rows fills result[3][2].
     * When reading fails, it calls setMessage and returns null.
     */
    private byte[][] loadMap(int index)	//加载地图 即为怪物出现的顺序 同关卡或级别有关
    {
        // A missing resource makes the first readInt throw, so control goes to the catch below,
        // which reports the index.
        DataInputStream dis = new DataInputStream(this.getClass()
                .getResourceAsStream("/mapArray/testMap" + index + ".txt"));
        try
        {
            int cols = dis.readInt();
            int rows = dis.readInt();
            byte[][] result = new byte[rows][cols];
            for (int i = 0; i < rows; i++)
            {
                for (int j = 0; j < cols; j++)
                {
                    result[i][j] = dis.readByte();
                }
            }
            // Closed here on the success path; the second try block closes the stream only after a
            // failure.
            dis.close();
            return result;
        }
        catch (Exception e)
        {
            setMessage("not find mapArray：" + index);
            e.printStackTrace();
        }
        try
        {
            dis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only stages 0..2 load anything. A field that a stage does not load keeps whatever an earlier
     * stage left in it; for example, stage 1 does not reload enemy7Image.
     */
    private void loadEnemyImages()	//依据不同的关卡读取不同的怪物图片
    {
        switch (stage)	//stage 指的是关卡 0为第一关、1为第二关、2为第三关
        {
            case 0://第一关
                enemy1Image = loadImage("enemy1");
                enemy2Image = loadImage("enemy2");
                enemy4Image = loadImage("enemy4");
                enemy5Image = loadImage("enemy5");
                enemy7Image = loadImage("enemy7");
                break;
            case 1://第二关
                enemy1Image = loadImage("enemy1");
                // enemy2Image holds a different picture for each stage (enemy2, enemy3 or enemy6),
                // and spawn codes 7, 10 and 15 use it.
                enemy2Image = loadImage("enemy3");
                enemy4Image = loadImage("enemy4");
                enemy5Image = loadImage("enemy5");
                enemy8Image = loadImage("enemy8");
                break;
            case 2://第三关
                enemy1Image = loadImage("enemy1");
                enemy2Image = loadImage("enemy6");
                enemy4Image = loadImage("enemy4");
                enemy5Image = loadImage("enemy5");
                enemy7Image = loadImage("enemy7");
                enemy8Image = loadImage("enemy8");
                break;
        }
    }

    /**
     * Resets the spawn cursor and the effect list, loads the stage's background, dialogue font and
     * map, then fills loadProgress up to 20 with 300 ms sleeps and starts sound "2" before state
     * 11 fades the stage in. It runs on a loader thread, never on the frame loop.
     */
    private void initLevel()	//关卡初始化
    {
        mapRow = 0;
        tickCounter = 0;
        Monster.effects = new Vector();
        background = loadImage("bg" + stage);//根据关卡即stage加载背景图片
        dialogFont = loadImage("dailogFont" + stage);//根据关卡即stage加载不同的字体
        // Both Monster flags are cleared so that values left over from a previous stage cannot
        // trigger a hit or change the player's status in the first frames.
        Monster.playerSafe = false;
        loadProgress = 14;

        mapArray = loadMap(stage);	//加载地图 即为怪物出现的顺序 同关卡或级别有关

        actors = new Vector(20); //actors容器 负责存放怪物
        loadProgress = 15;
        Monster.playerHit = false;
        // For the first stage the player stays as the constructor built it; later stages call
        // prepareStage first.
        if (stage > 0)
        {
            player2.prepareStage();
        }
        try
        {
            // Five steps of 300 ms take loadProgress from 15 to 20, so the bar reaches 20 marks
            // before the fade-in.
            for (int i = 15; i < 20; i++)
            {
                loadProgress++;
                Thread.sleep(300);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        playSound("2", -1);
        state = 11;
    }

    /**
     * Advances one play frame in this order: stage change, hit handling, win check, then spawning,
     * scrolling, monster and effect updates, and finally the player.
     */
    private void updateGame()	//更新游戏元素 
    {
        // When the player signals nextStage, the stage advances (2 wraps to 0), the fade-out
        // starts and a new loader thread reruns initLevel. The rest of this frame is skipped.
        if (player2.nextStage)
        {
            player2.nextStage = false;

            stage++;
            if (stage > 2)
            {
                stage = 0;
            }
            state = 10;
            new Thread(this).start();
            return;
        }
        // playerHit is used up once: sound "3" and startRound run a single time each time it is
        // set.
        if (Monster.playerHit)
        {
            Monster.playerHit = false;
            playSound("3", 1);
            player2.startRound();
        }
        // A win starts the post-stage dialogue (state 3) and passes a release event with code 100
        // to the player. Spawning, scrolling and updates stop for this frame.
        if (Monster.levelWon) //关卡胜利
        {
            state = 3;
            player2.onKeyReleased(100);
        }
        else
        {
            tickCounter++;
            // Every sixth frame reads one map row. For example, the row {0,5,0,0,13} spawns an
            // enemy1Image monster at x=48 and an enemy5Image monster at x=192, both at y=0.
            if (tickCounter == 6)
            {
                if (mapRow <= mapArray.length - 1)
                {
                    for (int i = 0; i < 5; i++)
                    {
                        // Codes 5 to 17 spawn monsters; any other nonzero code is skipped without
                        // notice. Code 16 uses enemy7Image, which loadEnemyImages loads only for
                        // stages 0 and 2. Code 17 uses enemy8Image, which it loads only for stages
                        // 1 and 2.
                        if (mapArray[mapRow][i] != 0)//非0即就是怪物数据信息
                        {
                            switch (mapArray[mapRow][i])
                            {
                                case 5:
                                case 6:
                                    // x is the column times 48 and y is 0. The last two arguments
                                    // differ by code (for example 3 and 1000 for code 7) and
                                    // Monster interprets them.
                                    actors.addElement(new Monster(mapArray[mapRow][i],
                                            enemy1Image, i * 48, 0, 3, 1));
                                    break;
                                case 7:
                                    actors.addElement(new Monster(mapArray[mapRow][i],
                                            enemy2Image, i * 48, 0, 3, 1000));
                                    break;
                                case 8:
                                case 9:
                                case 11:
                                case 12:
                                    actors.addElement(new Monster(mapArray[mapRow][i],
                                            enemy4Image, i * 48, 0, 3, 1));
                                    break;
                                case 10:
                                    actors.addElement(new Monster(mapArray[mapRow][i],
                                            enemy2Image, i * 48, 0, 3, 2000));
                                    break;
                                case 13:
                                case 14:
                                    actors.addElement(new Monster(mapArray[mapRow][i],
                                            enemy5Image, i * 48, 0, 4, 1));
                                    break;
                                case 15:
                                    actors.addElement(new Monster(mapArray[mapRow][i],
                                            enemy2Image, i * 48, 0, 3, 3000));
                                    break;
                                case 16:
                                    actors.addElement(new Monster(mapArray[mapRow][i],
                                            enemy7Image, i * 48, 0, 4, 50));
                                    break;
                                case 17:
                                    actors.addElement(new Monster(mapArray[mapRow][i],
                                            enemy8Image, i * 48, 0, 3, 50));
                                    break;
                            }
                        }
                    }
                }
                else
                {
                    // Past the last row. Pinning mapRow to the last index before the increment
                    // below leaves it at mapArray.length, so later ticks land here again and spawn
                    // nothing.
                    mapRow = mapArray.length - 1;
                }
                tickCounter = 0;
                mapRow++;
            } //end if(tickCounter==6)

            // Scrolling continues during play. Past screenHeight it wraps to 0, and the two
            // background copies drawn in drawGameplay hide the jump.
            scrollY += scrollSpeed;
            if (scrollY > screenHeight)
            {
                scrollY = 0; //背景滚屏展示 
            }
            // Every actor updates before any is removed, so an actor that finishes during its
            // update is removed by the next loop within the same frame.
            for (int i = 0; i < actors.size(); i++)//更新Sprite元素 怪物的元素和行为控制
            {
                ((Sprite) actors.elementAt(i)).update();
            }
            for (int i = 0; i < actors.size(); i++)//清除已经消失的怪物
            {
                if (((Sprite) actors.elementAt(i)).isFinished())
                {
                    // removeElementAt shifts later elements down; decrementing i makes the loop
                    // check the element that moved into this slot instead of skipping it.
                    actors.removeElementAt(i--);
                }
            }
            for (int i = 0; i < Monster.effects.size(); i++)//更新效果图
            {
                ((Effect) Monster.effects.elementAt(i)).update();
            }
            // Effects are removed with the same back-step on the index as actors, after all of
            // them have updated.
            for (int i = 0; i < Monster.effects.size(); i++)//清除已经消失的效果图
            {
                if (((Effect) Monster.effects.elementAt(i)).isFinished())
                {
                    Monster.effects.removeElementAt(i--);
                }
            }
            // The player updates after monsters and effects, so it sees this frame's spawns and
            // removals.
            player2.update();//更新玩家属性和行为
        }
    } //end updateGame()

    /**
     * Checks gameOver first and then state. States 0, 5, 6, 12, 13, 14, 20 and 99 have no branch
     * here, so they change only through key input, render or the loader and purchase threads.
     */
    public final void update()	//每帧的状态更新
    {
        // After 100 frames in state 4 the stage reached is saved as savedLevel, the images are
        // released and a new GameScreen replaces this one. gameOver is not cleared, because this
        // instance is no longer GameView.game.
        if (gameOver)	//游戏结束
        {

            savedLevel = (byte) stage;
            saveRecord();
            System.out.println("the over lev is " + savedLevel);
            releaseImages();
            GameView.game = new GameScreen();
        }
        else if (state == 10)	//游戏即将开始
        {
            // For example, alpha goes 255, 235, ..., 15, -5 over 13 frames. It is then set to 20,
            // so the fade-in in state 11 starts at 20 and passes 255 after 12 frames.
            alpha -= 20;
            if (alpha <= 0)
            {
                alpha = 20;
                // State 0 shows the loading bar until the loader thread sets state 11.
                state = 0;
            }
        }
        else if (state == 11) //关卡加载完毕后的淡入效果
        {
            alpha += 20;
            if (alpha >= 255)
            {
                alpha = 255;
                // The fade-in always leads into the pre-stage dialogue.
                state = 2;
            }
        }
        else if (state == 4)    //游戏结束 观察frameTimer 以控制gameOver状态
        {
            // The game-over image stays up for 100 frames before gameOver hands control to a new
            // screen.
            frameTimer++;
            if (frameTimer >= 100)
            {
                frameTimer = 0;
                gameOver = true;
            }
        }
        else if (state == 3) //关卡胜利后的剧情画面
        {
            // The background keeps scrolling behind the win dialogue, with the same wrap as in
            // play.
            scrollY += scrollSpeed;	//背景滚屏
            if (scrollY > screenHeight)
            {
                scrollY = 0; //背景滚屏展示 
            }
            frameTimer++;	//在这里为subStage的跳转设置延时
            if (frameTimer >= 100)
            {
                frameTimer = 0;
                subStage++;

                // Stages 0 and 1 close the win dialogue after pages 0..3 and stage 2 after pages
                // 0..4, matching the subStage cases that render draws in state 3. Each exit
                // returns to play and clears the monsters.
                switch (stage)	//关卡
                {
                    case 0://level1
                        if (subStage == 4)
                        {
                            subStage = 0;
                            state = 1;
                            Monster.clearMonsters(); //清除怪兽
                        }
                        break;
                    case 1:
                        if (subStage == 4)
                        {
                            subStage = 0;
                            state = 1;
                            Monster.clearMonsters();
                        }
                        break;
                    case 2:
                        if (subStage == 5)
                        {
                            subStage = 0;
                            state = 1;
                            Monster.clearMonsters();
                        }
                        break;
                }
            }	//end if(frameTimer>=100)
        }	//end else if(state==3)
        else if (state == 2)	//剧情展示状态
        {
            scrollY += scrollSpeed;	//scrollY代表背景点的位置 垂直的偏移量值 scrollSpeed步长
            if (scrollY > screenHeight)
            {
                scrollY = 0; //背景滚屏展示
            }
            frameTimer++;	//在这里为subStage的跳转设置延时
            if (frameTimer >= 100)
            {
                frameTimer = 0;
                subStage++;

                // Stage 0 shows pages 0..3 and then pauses 60 frames in state 100 before loading
                // enemy images. Stage 1 shows pages 0..4 and stage 2 pages 0..3, and both load the
                // enemy images at once.
                switch (stage)	//关卡
                {
                    case 0://level1
                        if (subStage == 4)
                        {
                            subStage = 0;
                            delayCounter = 0;
                            state = 100;        //延时后再读取关卡的怪物图片
                        }
                        break;
                    case 1://level2
                        if (subStage == 5)
                        {
                            subStage = 0;
                            loadEnemyImages();
                            state = 1;
                        }
                        break;
                    case 2://level3
                        if (subStage == 4)
                        {
                            subStage = 0;
                            loadEnemyImages();
                            state = 1;
                        }
                        break;
                }
            }	//end if(frameTimer>=100)
        }	//end else if(state==2)
        else if (100 == state)
        {
            delayCounter++;
            if (delayCounter == 60)
            {
                delayCounter = 0;
                loadEnemyImages();
                state = 1;
            }
        }
        else if (101 == state)
        {
            delayCounter++;
            if (delayCounter == 60)
            {
                delayCounter = 0;
                state = 10;	 //游戏即将开始的画面效果设置
                new Thread(this).start();
            }
        }
        else if (state == 1)
        {
            choice = 0;
            updateGame();
        }
    } //end update();

    /**
     * Draws the play field: two background copies, actors, the player, effects, then the score and
     * the HUD. States 1, 5, 6, 11, 12, 13 and 14 use it as the layer under their own overlays.
     */
    private void drawGameplay(Graphics g)    //绘制游戏画面
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(background, 0, scrollY, 0);
        //背景滚屏展示 第二张背景图片紧接在第一张上方
        g.drawImage(background, 0, -screenHeight + scrollY, 0);
        for (int i = 0; i < actors.size(); i++)
        {
            ((Sprite) actors.elementAt(i)).render(g);
        }
        player2.render(g);
        for (int i = 0; i < Monster.effects.size(); i++)
        {
            ((Effect) Monster.effects.elementAt(i)).render(g);
        }
        // The score fills seven 10-px digit cells from x=0 to x=60. numImage frame d-1 shows digit
        // d for 1..9 and frame 9 shows 0. For example, 4705 takes the ">= 1000" branch and draws
        // frames 9, 9, 9, 3, 6, 9, 4.
        int partialScore = player2.getScore();
        switch (partialScore)
        {
            // A score of -1 is drawn as a single cell instead of seven digits.
            case -1:
                drawImageUpClipped(numImage, 0, 10, 10, 10, 10, 2, g);
                break;

            // Exactly 1000000 draws frame 0, a 1, followed by six zero cells.
            case 1000000:
                drawImageUpClipped(numImage, 0, 0, 10, 10, 10, 0, g);
                drawImageUpClipped(numImage, 9, 10, 10, 10, 10, 0, g);
                drawImageUpClipped(numImage, 9, 20, 10, 10, 10, 0, g);
                drawImageUpClipped(numImage, 9, 30, 10, 10, 10, 0, g);
                drawImageUpClipped(numImage, 9, 40, 10, 10, 10, 0, g);
                drawImageUpClipped(numImage, 9, 50, 10, 10, 10, 0, g);
                drawImageUpClipped(numImage, 9, 60, 10, 10, 10, 0, g);
                break;
            default:

                // For six-digit scores the first cell is always a zero. The remaining digits come
                // off from the hundred-thousands down with / and %, and each leftover feeds the
                // next step.
                if (partialScore >= 100000) //10W
                {
                    drawImageUpClipped(numImage, 9, 0, 10, 10, 10, 0, g);//最高位0
                    int digit = partialScore / 100000;
                    int rest = partialScore % 100000;
                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 10, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 10, 10, 10, 10, 0, g);
                    }

                    digit = rest / 10000;
                    rest = rest % 10000;

                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 20, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 20, 10, 10, 10, 0, g);
                    }

                    digit = rest / 1000;
                    rest = rest % 1000;

                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 30, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 30, 10, 10, 10, 0, g);
                    }

                    digit = rest / 100;
                    rest = rest % 100;

                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 40, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 40, 10, 10, 10, 0, g);
                    }

                    digit = rest / 10;
                    rest = rest % 10;
                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 50, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 50, 10, 10, 10, 0, g);
                    }

                    if (rest == 0)
                    {
                        drawImageUpClipped(numImage, 9, 60, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, rest - 1, 60, 10, 10, 10, 0, g);
                    }
                }//end if(partialScore >= 100000)10W
                else if (partialScore >= 10000) //1w
                {
                    drawImageUpClipped(numImage, 9, 0, 10, 10, 10, 0, g);//最高位0
                    drawImageUpClipped(numImage, 9, 10, 10, 10, 10, 0, g);
                    int digit = partialScore / 10000;
                    int rest = partialScore % 10000;
                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 20, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 20, 10, 10, 10, 0, g);
                    }

                    digit = rest / 1000;
                    rest = rest % 1000;

                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 30, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 30, 10, 10, 10, 0, g);
                    }

                    digit = rest / 100;
                    rest = rest % 100;

                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 40, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 40, 10, 10, 10, 0, g);
                    }

                    digit = rest / 10;
                    rest = rest % 10;

                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 50, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 50, 10, 10, 10, 0, g);
                    }

                    if (rest == 0)
                    {
                        drawImageUpClipped(numImage, 9, 60, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, rest - 1, 60, 10, 10, 10, 0, g);
                    }
                }//end 1W
                else if (partialScore >= 1000) //千位0
                {
                    drawImageUpClipped(numImage, 9, 0, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 10, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 20, 10, 10, 10, 0, g);

                    int digit = partialScore / 1000;
                    int rest = partialScore % 1000;

                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 30, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 30, 10, 10, 10, 0, g);
                    }

                    digit = rest / 100;
                    rest = rest % 100;
                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 40, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 40, 10, 10, 10, 0, g);
                    }

                    digit = rest / 10;
                    rest = rest % 10;
                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 50, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 50, 10, 10, 10, 0, g);
                    }

                    if (rest == 0)
                    {
                        drawImageUpClipped(numImage, 9, 60, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, rest - 1, 60, 10, 10, 10, 0, g);
                    }
                }//end if(partialScore >= 1000)千位	
                else if (partialScore >= 100) //百 0
                {
                    drawImageUpClipped(numImage, 9, 0, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 10, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 20, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 30, 10, 10, 10, 0, g);

                    int digit = partialScore / 100;
                    int rest = partialScore % 100;

                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 40, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 40, 10, 10, 10, 0, g);
                    }

                    digit = rest / 10;
                    rest = rest % 10;
                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 50, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 50, 10, 10, 10, 0, g);
                    }

                    if (rest == 0)
                    {
                        drawImageUpClipped(numImage, 9, 60, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, rest - 1, 60, 10, 10, 10, 0, g);
                    }
                }	//end if(partialScore >= 100)百
                else if (partialScore >= 10) //十位 0
                {
                    drawImageUpClipped(numImage, 9, 0, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 10, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 20, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 30, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 40, 10, 10, 10, 0, g);

                    int digit = partialScore / 10;
                    int rest = partialScore % 10;

                    if (digit == 0)
                    {
                        drawImageUpClipped(numImage, 9, 50, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, digit - 1, 50, 10, 10, 10, 0, g);
                    }

                    if (rest == 0)
                    {
                        drawImageUpClipped(numImage, 9, 60, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, rest - 1, 60, 10, 10, 10, 0, g);
                    }
                }//end 十位
                else
                {
                    drawImageUpClipped(numImage, 9, 0, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 10, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 20, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 30, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 40, 10, 10, 10, 0, g);
                    drawImageUpClipped(numImage, 9, 50, 10, 10, 10, 0, g);

                    if (partialScore == 0) //个位 0
                    {
                        drawImageUpClipped(numImage, 9, 60, 10, 10, 10, 0, g);
                    }
                    else
                    {
                        drawImageUpClipped(numImage, partialScore - 1, 60, 10, 10, 10, 0, g);
                    }
                }
        }

        //画玩家头像和剩余生命数
        g.drawImage(charImage, screenWidth - 60, 0, 0);
        // Lives and bomb count are drawn as single numImage2 frames indexed by their value.
        drawImageClipped(numImage2, player2.getLives(), screenWidth - 35, 5, 5, 5, 0, g);
        if (state != 12)	//state＝12为补救提示界面的状态值
        {
            drawImageClipped(bomImage, 2, 0, screenHeight - 15, 9, 12, 0, g);
            drawImageClipped(numImage2, player2.getBombCount(), 10, screenHeight - 10, 5, 5, 0, g);
            g.drawImage(tip1Image, screenWidth - tip1Image.getWidth(),
                    screenHeight - tip1Image.getHeight(), 0);
        }
        else
        {
            // In state 12 the bomb count is replaced by the two corner hints for the prompt's
            // choices.
            g.drawImage(tip4Image, 0, screenHeight - 15, 0);
            g.drawImage(tip3Image, screenWidth - 25, screenHeight - 15, 0);
        }
    } //end drawGameplay

    /**
     * Draws the screen for the current state. In state 12 it also advances promptChars and sets
     * promptStatus, so it changes the prompt's state as well as drawing it.
     */
    public final void render(Graphics g)	//渲染画面
    {
        if (state == 0)	//加载状态
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(loadFont, (screenWidth - loadFont.getWidth()) / 2, screenHeight - 50, 0);
            // One loadFont2 mark per loadProgress step, 10 px apart starting at x=20. At 20 steps
            // the last mark sits at x=210.
            for (int i = 0; i < loadProgress; i++)
            {
                g.drawImage(loadFont2, 20 + i * 10, screenHeight - 30, 0);
            }
        }
        else if (state == 10 || state == 11)	//淡入淡出状态
        {
            // State 10 draws only the fade layer; state 11 draws the new stage under the fade
            // layer as it clears.
            if (state == 11)
            {
                drawGameplay(g);
            }
            drawFade(alpha, fadeImage, g);	//淡入淡出效果
        }
        else if (state == 1)	//游戏状态设为活动
        {
            drawGameplay(g);
        }
        else if (state == 3)	//关卡胜利后的剧情画面
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(background, 0, scrollY, 0);
            g.drawImage(background, 0, -screenHeight + scrollY, 0);

            // The subStage cases for each stage must match the page limits in update's state 3
            // branch: 4 pages for stages 0 and 1 and 5 for stage 2. A page with no case draws only
            // the background and the box.
            switch (stage)
            {
                case 0:
                    switch (subStage)
                    {
                        case 0:
                            drawImageClipped(roleImage, 0, 0, 233, 74, 74, 1, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 8, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 9, g);
                            drawImageClipped(bossNameImage, 0, 0, 293, 48, 14, 0, g);
                            break;
                        case 1:
                            drawImageClipped(roleImage, 1, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 10, g);
                            drawImageClipped(selfNameImage, 0, 0, 293, 48, 14, 0, g);
                            break;
                        case 2:
                            drawImageClipped(roleImage, 2, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 11, g);
                            drawImageClipped(selfNameImage, 1, 0, 293, 48, 14, 0, g);
                            break;
                        case 3:
                            drawImageClipped(roleImage, 3, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 12, g);
                            drawImageClipped(selfNameImage, 2, 0, 293, 48, 14, 0, g);
                            break;
                    }//end switch(subStage)
                    break;
                case 1:
                    switch (subStage)
                    {
                        case 0:
                            drawImageClipped(roleImage, 1, 0, 233, 74, 74, 1, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 7, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 8, g);
                            drawImageClipped(bossNameImage, 0, 0, 293, 48, 14, 0, g);
                            break;
                        case 1:
                            drawImageClipped(roleImage, 1, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 9, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 10, g);
                            drawImageClipped(selfNameImage, 0, 0, 293, 48, 14, 0, g);
                            break;
                        case 2:
                            drawImageClipped(roleImage, 2, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 11, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 12, g);
                            drawImageClipped(selfNameImage, 1, 0, 293, 48, 14, 0, g);
                            break;
                        case 3:
                            drawImageClipped(roleImage, 3, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 13, g);
                            drawImageClipped(selfNameImage, 2, 0, 293, 48, 14, 0, g);
                            break;
                    }//end switch(subStage)
                    break;
                case 2:
                    switch (subStage)
                    {
                        case 0:
                            drawImageClipped(roleImage, 2, 0, 233, 74, 74, 1, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 8, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 9, g);
                            drawImageClipped(bossNameImage, 0, 0, 293, 48, 14, 0, g);
                            break;
                        case 1:
                            drawImageClipped(roleImage, 2, 0, 233, 74, 74, 1, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 10, g);
                            drawImageClipped(bossNameImage, 0, 0, 293, 48, 14, 0, g);
                            break;
                        case 2:
                            drawImageClipped(roleImage, 1, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 11, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 12, g);
                            drawImageClipped(selfNameImage, 0, 0, 293, 48, 14, 0, g);
                            break;
                        case 3:
                            drawImageClipped(roleImage, 2, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 13, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 14, g);
                            drawImageClipped(selfNameImage, 1, 0, 293, 48, 14, 0, g);
                            break;
                        case 4:
                            drawImageClipped(roleImage, 3, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 15, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 16, g);
                            drawImageClipped(selfNameImage, 2, 0, 293, 48, 14, 0, g);
                            break;
                    }//end switch(subStage)
                    break;
            }
            // The dialogue box image is drawn last, flush with the bottom edge.
            g.drawImage(dialogImage, 0, screenHeight - dialogImage.getHeight(), 0);
        }	//end if(state==3)
        else if (state == 2)//关卡开始前的剧情对话
        {                          //对话文字框 位于屏幕的下方		
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(background, 0, scrollY, 0);
            g.drawImage(background, 0, -screenHeight + scrollY, 0);
            // The pages here must match update's state 2 limits: pages 0..3 for stages 0 and 2,
            // and pages 0..4 for stage 1.
            switch (stage)
            {
                case 0://level1
                    switch (subStage)
                    {
                        case 0://level1 对话
                            drawImageClipped(roleImage, 0, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 0, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 1, g);
                            drawImageClipped(selfNameImage, 3, 0, 293, 48, 14, 0, g);
                            break;
                        case 1:
                            drawImageClipped(roleImage, 1, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 2, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 3, g);
                            drawImageClipped(selfNameImage, 0, 0, 293, 48, 14, 0, g);
                            break;
                        case 2:
                            drawImageClipped(roleImage, 2, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 4, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 5, g);
                            drawImageClipped(selfNameImage, 1, 0, 293, 48, 14, 0, g);
                            break;
                        case 3:
                            drawImageClipped(roleImage, 3, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 6, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 7, g);
                            drawImageClipped(selfNameImage, 2, 0, 293, 48, 14, 0, g);
                            break;
                    } //end switch(subStage)
                    break;
                case 1: //level2
                    switch (subStage)
                    {
                        case 0:
                            drawImageClipped(roleImage, 0, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 0, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 1, g);
                            drawImageClipped(selfNameImage, 3, 0, 293, 48, 14, 0, g);
                            break;
                        case 1:
                            drawImageClipped(roleImage, 0, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 2, g);
                            break;
                        case 2:
                            drawImageClipped(roleImage, 1, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 3, g);
                            drawImageClipped(selfNameImage, 0, 0, 293, 48, 14, 0, g);
                            break;
                        case 3:
                            drawImageClipped(roleImage, 2, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 4, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 5, g);
                            drawImageClipped(selfNameImage, 1, 0, 293, 48, 14, 0, g);
                            break;
                        case 4:
                            drawImageClipped(roleImage, 3, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 6, g);
                            drawImageClipped(selfNameImage, 2, 0, 293, 48, 14, 0, g);
                            break;
                    }//end switch(subStage)
                    break;
                case 2://level3
                    switch (subStage)
                    {
                        case 0:
                            drawImageClipped(roleImage, 0, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 0, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 1, g);
                            drawImageClipped(selfNameImage, 3, 0, 293, 48, 14, 0, g);
                            break;
                        case 1:
                            drawImageClipped(roleImage, 1, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 2, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 3, g);
                            drawImageClipped(selfNameImage, 0, 0, 293, 48, 14, 0, g);
                            break;
                        case 2:
                            drawImageClipped(roleImage, 2, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 4, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 5, g);
                            drawImageClipped(selfNameImage, 1, 0, 293, 48, 14, 0, g);
                            break;
                        case 3:
                            drawImageClipped(roleImage, 3, 0, 233, 74, 74, 0, g);
                            drawImageClipped(dialogFont, 0, 20, 312, 222, 14, 6, g);
                            drawImageClipped(dialogFont, 0, 0, 330, 222, 14, 7, g);
                            drawImageClipped(selfNameImage, 2, 0, 293, 48, 14, 0, g);
                            break;
                    }//end switch(subStage)
                    break;
            }//end switch(stage)
            g.drawImage(dialogImage, 0, screenHeight - dialogImage.getHeight(), 0);
        }
        else if (state == 5)	//游戏菜单
        {
            drawGameplay(g);
            // The pause menu is centred on the screen, and its marker sits 20 px to the left of
            // the menu at the row given by menuIndex.
            g.drawImage(pauseMenuImage, (screenWidth - pauseMenuImage.getWidth()) / 2,
                    (screenHeight - pauseMenuImage.getHeight()) / 2, 0);
            g.drawImage(skipImage,
                    (screenWidth - pauseMenuImage.getWidth()) / 2 - 20,
                    (screenHeight - pauseMenuImage.getHeight()) / 2 + (menuIndex << 4), 0);
        }
        else if (state == 6)
        {
            drawGameplay(g);
            g.drawImage(setUpImage, (screenWidth - setUpImage.getWidth()) / 2,
                    (screenHeight - setUpImage.getHeight()) / 2, 0);
            // The marker sits at y=135 when sound is on and 28 px lower when it is off.
            if (isSoundOn())
            {
                g.drawImage(skipImage, 50, 135, 0);
            }
            else
            {
                g.drawImage(skipImage, 50, 135 + 28, 0);
            }
        }
        else if (state == 4)//gameOver的画面效果设置
        {
            drawImageClipped(overFont, 0, (screenWidth - overFont.getWidth()) / 2, 150, 123, 37, 1, g);
        }
        else if (state == 12) //游戏失败后的补救提示界面
        {
            drawGameplay(g);
            g.drawImage(borderImage, (screenWidth - borderImage.getWidth()) / 2, screenHeight - borderImage.getHeight() - 20, 0);
            g.setColor(0xffffff);
            // Text starts 5 px inside the top of the border, and each further line is 20 px lower.
            int textY = screenHeight - borderImage.getHeight() - 15;
            //滚动文本提示，每行13个字，最多三行
            int pageStart = promptPage * 3 * 13;
            // promptChars counts the characters shown so far on this page, and (promptChars - 1) / 13
            // picks how many 13-character lines to draw, each 20 px lower than the last. Java
            // division truncates toward zero, so promptChars 0..13 gives one line (-1 / 13 is 0),
            // 14..26 gives two lines and 27..39 gives three.
            switch ((promptChars - 1) / 13)
            {
                case 0:
                    g.drawSubstring(promptText, pageStart, promptChars, 10, textY, 0);
                    break;
                case 1:
                    g.drawSubstring(promptText, pageStart, 13, 10, textY, 0);
                    g.drawSubstring(promptText, pageStart + 13, promptChars - 13, 10, textY + 20, 0);
                    break;
                case 2:
                    g.drawSubstring(promptText, pageStart, 13, 10, textY, 0);
                    g.drawSubstring(promptText, pageStart + 13, 13, 10, textY + 20, 0);
                    g.drawSubstring(promptText, pageStart + 26, promptChars - 26, 10, textY + 40, 0);
                    break;
            }
            // promptStatus is 2 once the whole text is on screen and 1 once this 39-character page
            // is full. In both cases no more characters are added and the continue marker is drawn;
            // otherwise one more character appears each frame.
            promptStatus = (pageStart + promptChars == promptText.length()) ? 2 : (promptChars == 39 ? 1 : 0);
            if (promptStatus == 1 || promptStatus == 2)
            {
                g.drawImage(tipImage, screenWidth - 20, screenHeight - borderImage.getHeight() + 45, 0);
            }
            else
            {
                promptChars++;
            }
        }
        else if (state == 13)
        {
            drawGameplay(g);
            g.drawImage(borderImage, (screenWidth - borderImage.getWidth()) / 2,
                    (screenHeight - borderImage.getHeight()) / 2, 0);
            g.setColor(0xffffff);
            g.drawString("请等待...", screenWidth / 2 - 30, (screenHeight - borderImage.getHeight()) / 2 + 15, 0);
        }
        else if (state == 14)
        {
            drawGameplay(g);
            g.drawImage(borderImage, (screenWidth - borderImage.getWidth()) / 2, (screenHeight - borderImage.getHeight()) / 2, 0);
            g.setColor(0xffffff);
            g.drawString("购买失败!", screenWidth / 2 - 30, (screenHeight - borderImage.getHeight()) / 2 + 15, 0);
        }
        else if (state == 20)
        {
            g.drawImage(null, 0, 0, 0);
            ((LogView) null).paint(g, null);
        }
        else if (state == 99)	//短信计费界面
        {
            // Both SMS images are loaded on first draw and kept until the key handler for pages
            // 26, 27 or 30 sets them to null.
            g.setColor(0xff0000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            try
            {
                if (smsImage == null)
                {
                    smsImage = Image.createImage("/SmsSend.png");
                }
                if (failReasonImage == null)
                {
                    failReasonImage = Image.createImage("/FailReason.png");
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
            // smsPage picks the SMS page: 25 is sending, 26 is the result, and 27..30 are further
            // pages. On the result page, choice picks the region of the image and mode picks the
            // digits drawn over it.
            switch (smsPage)
            {
                case 25:    //"信息发送中"界面
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    g.drawString("信息发送中...", screenWidth / 2, screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 72, 110);
                    break;
                case 26:    //"结果"界面
                    switch (choice)
                    {
                        case 0:
                            switch (mode)
                            {
                                case 1:
                                    g.setColor(0x000000);
                                    g.fillRect(0, 0, screenWidth, screenHeight);
                                    // Shift binds more loosely than minus, so screenWidth - 174 >>
                                    // 1 means (screenWidth - 174) >> 1, which centres the 174-px
                                    // region; on a 240-px-wide screen it gives 33.
                                    drawImageAt(g, smsImage, screenWidth - 174 >> 1, screenHeight - 60 >> 1, 174, 60, 0, 0);
                                    g.setColor(0xffffff);
                                    g.drawString("4", (screenWidth - 174 >> 1) + 113, (screenHeight - 60 >> 1) + 13, 0);
                                    g.drawString("1", (screenWidth - 174 >> 1) + 21, (screenHeight - 60 >> 1) + 28, 0);
                                    // The two bottom-corner labels come from 24x12 regions of
                                    // smsImage, 2 px from the left edge and 26 px from the right
                                    // edge.
                                    drawImageAt(g, smsImage, 2, screenHeight - 15, 24, 12, 24, 110);
                                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 48, 110);
                                    break;
                                case 2:
                                    g.setColor(0x000000);
                                    g.fillRect(0, 0, screenWidth, screenHeight);
                                    drawImageAt(g, smsImage, screenWidth - 174 >> 1, screenHeight - 60 >> 1, 174, 60, 0, 0);
                                    g.setColor(0xffffff);
                                    g.drawString("2", (screenWidth - 174 >> 1) + 113, (screenHeight - 60 >> 1) + 13, 0);
                                    g.drawString("2", (screenWidth - 174 >> 1) + 21, (screenHeight - 60 >> 1) + 28, 0);
                                    drawImageAt(g, smsImage, 2, screenHeight - 15, 24, 12, 24, 110);
                                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 48, 110);
                                    break;
                            }
                            break;
                        case 1:
                            switch (mode)
                            {
                                case 1:
                                    g.setColor(0x000000);
                                    g.fillRect(0, 0, screenWidth, screenHeight);
                                    drawImageAt(g, failReasonImage, screenWidth - 174 >> 1, screenHeight - 53 >> 1, 174, 53, 0, 84);
                                    g.setColor(0xffffff);
                                    g.drawString("2", (screenWidth - 174 >> 1) + 130, (screenHeight - 53 >> 1) + 13, 0);
                                    g.drawString("1", (screenWidth - 174 >> 1) + 34, (screenHeight - 53 >> 1) + 28, 0);
                                    drawImageAt(g, smsImage, 2, screenHeight - 15, 24, 12, 24, 110);
                                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 48, 110);
                                    break;
                                case 2:
                                    g.setColor(0x000000);
                                    g.fillRect(0, 0, screenWidth, screenHeight);
                                    drawImageAt(g, failReasonImage, screenWidth - 174 >> 1, screenHeight - 53 >> 1, 174, 53, 0, 84);
                                    g.setColor(0xffffff);
                                    g.drawString("1", (screenWidth - 174 >> 1) + 130, (screenHeight - 53 >> 1) + 13, 0);
                                    g.drawString("2", (screenWidth - 174 >> 1) + 34, (screenHeight - 53 >> 1) + 28, 0);
                                    drawImageAt(g, smsImage, 2, screenHeight - 15, 24, 12, 24, 110);
                                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 48, 110);
                                    break;
                            }
                            break;
                        case 2:
                            switch (mode)
                            {
                                case 1:
                                    g.setColor(0x000000);
                                    g.fillRect(0, 0, screenWidth, screenHeight);
                                    drawImageAt(g, failReasonImage, screenWidth - 174 >> 1, screenHeight - 52 >> 1, 174, 52, 0, 137);
                                    g.setColor(0xffffff);
                                    g.drawString("2", (screenWidth - 174 >> 1) + 34, (screenHeight - 52 >> 1) + 13, 0);
                                    g.drawString("1", (screenWidth - 174 >> 1) + 116, (screenHeight - 52 >> 1) + 13, 0);
                                    drawImageAt(g, smsImage, 2, screenHeight - 15, 24, 12, 24, 110);
                                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 48, 110);
                                    break;
                                case 2:
                                    g.setColor(0x000000);
                                    g.fillRect(0, 0, screenWidth, screenHeight);
                                    drawImageAt(g, failReasonImage, screenWidth - 174 >> 1, screenHeight - 52 >> 1, 174, 52, 0, 137);
                                    g.setColor(0xffffff);
                                    g.drawString("1", (screenWidth - 174 >> 1) + 34, (screenHeight - 52 >> 1) + 13, 0);
                                    g.drawString("2", (screenWidth - 174 >> 1) + 116, (screenHeight - 52 >> 1) + 13, 0);
                                    drawImageAt(g, smsImage, 2, screenHeight - 15, 24, 12, 24, 110);
                                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 48, 110);
                                    break;
                            }
                            break;
                    }
                    break;
                case 27:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    // The other pages follow the same pattern: a black fill, a centred region of
                    // smsImage, and a 24x12 label in the bottom-right corner.
                    drawImageAt(g, smsImage, screenWidth - 51 >> 1, 20, 51, 13, 0, 97);
                    g.drawImage(failReasonImage, 10, 60, 0);
                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 72, 110);
                    drawImageAt(g, smsImage, 2, screenHeight - 15, 24, 12, 0, 110);
                    break;
                case 28:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawImageAt(g, smsImage, screenWidth - 174 >> 1, screenHeight - 160 >> 1, 174, 160, 0, 122);
                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 72, 110);
                    break;
                case 29:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawImageAt(g, smsImage, screenWidth - 72 >> 1, screenHeight - 13 >> 1, 72, 13, 0, 71);
                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 72, 110);
                    break;
                case 30:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawImageAt(g, smsImage, screenWidth - 51 >> 1, screenHeight - 13 >> 1, 51, 13, 0, 84);
                    drawImageAt(g, smsImage, screenWidth - 26, screenHeight - 15, 24, 12, 72, 110);
                    break;
            }
        }
    } //end render;

    /**
     * Key codes pass through mapKeyCode in every state except 20. The switches below compare
     * against the mapped values -1, -2, -5, -6 and -7.
     */
    public final void onKeyPressed(int keyCode)	//响应按键事件
    {
        if (state != 20)
        {
            keyCode = mapKeyCode(keyCode);
        }
        switch (state)
        {
            case 5://菜单处理
                switch (keyCode)
                {
                    // -2 moves the marker down and -1 moves it up, wrapping between 0 and 3.
                    case -2:
                        menuIndex++;
                        if (menuIndex > 3)
                        {
                            menuIndex = 0;
                        }
                        break;
                    case -1:
                        menuIndex--;
                        if (menuIndex < 0)
                        {
                            menuIndex = 3;
                        }
                        break;
                    case -5:
                        switch (menuIndex)
                        {
                            case 0://继续
                                state = 1;
                                break;
                            case 1://设置
                                state = 6;
                                break;
                            case 2://返回主菜单
                                // Images are released first because the new GameScreen replaces
                                // this one as GameView.game.
                                releaseImages();
                                GameView.game = new GameScreen();
                                break;
                            case 3://Exit退出操作
                                Midlet.exitApp();
                                break;
                        }
                        break;
                }
                break;

            case 6://Set Up

                switch (keyCode)
                {
                    case -2:
                    case -1:
                        // Either -1 or -2 toggles sound. The "2" passed along is the same sound id
                        // that initLevel starts.
                        if (isSoundOn())
                        {
                            setSoundEnabled(false, "2");
                        }
                        else
                        {
                            setSoundEnabled(true, "2");
                        }
                        break;
                    // -7 leaves the settings screen straight back to play, not to the pause menu.
                    case -7:
                        state = 1;
                        break;
                }
                break;

            case 99://短信计费界面
                // On pages 25..27, -7 leaves according to choice: 2 goes to the game-over screen,
                // 0 exits the app, and any other value returns to play.
                switch (smsPage)
                {
                    case 25:
                        if (keyCode == -6)
                        {
                            smsPage = 25;
                            new IdleThread().start();
                        }
                        else if (keyCode == -7)
                        {
                            if (choice == 2)
                            {
                                state = 4;
                            }
                            else if (choice == 0)
                            {
                                Midlet.exitApp();
                            }
                            else
                                state = 1;
                        }
                        break;
                    case 26:
                        if (keyCode == -6)
                        {
                            smsPage = 25;
                            new SpareThread().start();
                        }
                        else if (keyCode == -7)
                        {
                            if (choice == 2)
                            {
                                state = 4;
                            }
                            else if (choice == 0)
                            {
                                Midlet.exitApp();
                            }
                            else
                                state = 1;
                            // Pages 26, 27 and 30 drop both SMS images when they exit, so state 99
                            // loads them again the next time; page 25 keeps them.
                            failReasonImage = null;
                            smsImage = null;
                        }
                        break;
                    case 27:
                        if (keyCode == -7)
                        {
                            if (choice == 2)
                            {
                                state = 4;
                            }
                            else if (choice == 0)
                            {
                                Midlet.exitApp();
                            }
                            else
                                state = 1;
                            failReasonImage = null;
                            smsImage = null;
                        }
                        break;
                    case 28:
                        if (keyCode == -7)
                        {
                            // Pages 28 and 29 both lead back to the result page 26.
                            smsPage = 26;
                        }
                        break;
                    case 29:
                        if (keyCode == -7)
                        {
                            smsPage = 26;
                        }
                        break;
                    case 30:
                        if (keyCode == -7)
                        {
                            // On page 30, choice 1 stores savedState 1 and retries the stage, and
                            // choice 2 calls finishGame. After that, mode toggles between 1 and 2
                            // and play resumes on result page 26.
                            switch (choice)
                            {
                                case 1:
                                    savedState = 1;
                                    saveState();
                                    player2.retryStage();
                                    break;
                                case 2:
                                    player2.finishGame();
                                    break;
                            }
                            if (mode == 2)
                            {
                                mode = 1;
                            }
                            else if (mode == 1)
                            {
                                mode = 2;
                            }
                            state = 1;
                            smsPage = 26;
                            failReasonImage = null;
                            smsImage = null;
                        }
                        break;
                }	//end	---------- switch(smsPage)
                break;
            case 1://游戏进行中
                // The player receives every key during play, including -7, before the pause menu
                // opens.
                player2.onKeyPressed(keyCode);
                if (keyCode == -7)	//打开暂停菜单
                {
                    // The pause and settings images are loaded when the menu opens, not at level
                    // load, and stay loaded until releaseImages.
                    skipImage = loadImage("skip");
                    pauseMenuImage = loadImage("pauseMenu");
                    setUpImage = loadImage("setUp");
                    state = 5;
                }
                break;
            case 2://剧情描述
                // Skipping the dialogue must also call loadEnemyImages, because otherwise only the
                // timed path loads the enemy images.
                if (keyCode == -7)
                {
                    loadEnemyImages();
                    state = 1;
                    // subStage is reset so that the next dialogue starts at its first page.
                    subStage = 0;

                }
                break;
            case 3: //关卡胜利剧情画面
                if (keyCode == -7)
                {
                    // Skipping the win dialogue does the same as its timed end: it resets
                    // subStage, returns to play and clears the monsters.
                    subStage = 0;
                    state = 1;
                    Monster.clearMonsters();
                }
                break;
            case 12://游戏失败后提示点击补救界面
                // Confirm acts only after the text has stopped growing: with promptStatus 1 it turns
                // the page, with promptStatus 2 it starts the prompt again from its first page, and
                // while text is still appearing it does nothing.
                if (keyCode == -5)
                {
                    if (promptStatus == 1)
                    {
                        promptStatus = 0;
                        promptChars = 0;    //选中时文本要重头计算
                        promptPage++;    //跳转到下一段文本
                    }
                    if (promptStatus == 2)
                    {
                        resetPrompt();
                    }
                }
                else if (keyCode == -6)
                {
                    // purchasePending must be set before start(). run() reads it once on entry to
                    // choose the purchase branch instead of asset loading.
                    purchasePending = true;	//由线程执行购买流程
                    new Thread(this).start();
                    state = 13;
                }
                else if (keyCode == -7)
                {
                    if (choice == 2)
                    {
                        state = 4;
                    }
                    else
                    {
                        state = 1;	//返回
                    }
                }
                break;
            // Any key dismisses the purchase-failed message and resumes play.
            case 14:
                state = 1;
                break;
        } //end switch(state)
    } //end onKeyPressed

    /**
     * Releases are forwarded only during play, after the same mapKeyCode translation that presses
     * get.
     */
    public final void onKeyReleased(int keyCode)	//响应按键释放事件
    {
        if (state == 1)	//游戏状态设为活动
        {
            keyCode = mapKeyCode(keyCode);
            player2.onKeyReleased(keyCode);
        }
    }

    /**
     * Sets the static state to 0 and drops the image references listed, static ones included, so
     * they can be collected once a new GameScreen replaces this one; smsImage and failReasonImage
     * are not touched. Every caller replaces GameView.game straight after.
     */
    private void releaseImages()		//释放图片的方法
    {
        state = 0;
        fadeImage = null;
        bulletImages = null;
        powImage = null;
        bomImage = null;
        overFont = null;
        skipImage = null;
        selfNameImage = null;
        bossNameImage = null;
        numImage = null;
        numImage2 = null;
        dialogImage = null;
        roleImage = null;
        pauseMenuImage = null;
        loadFont = null;
        loadFont2 = null;
        tip1Image = null;
        setUpImage = null;
        background = null;
        charImage = null;
        enemy1Image = null;
        deadImage = null;
        deadImage2 = null;
        deadImage3 = null;
        enemy2Image = null;
        enemy4Image = null;
        enemy5Image = null;
        enemy7Image = null;
        enemy8Image = null;
        tip3Image = null;
        tip4Image = null;
        borderImage = null;
        tipImage = null;
        dialogFont = null;
    }
}
