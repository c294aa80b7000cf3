/*
 * Base for the game screens, holding the state and helpers they share. Subclasses supply update,
 * render and the key handlers, which GameView calls each frame. Static helpers cover clipped image
 * drawing, a two-line message overlay, MIDI playback, random numbers and SMS sending. Progress is
 * split over two record stores: savedState alone in daoju, and the role and purchase flags plus
 * savedLevel in fj_1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public abstract class GameBase {
	
/*游戏的幕布宽度和长度*/
	
	public static int	screenWidth		= 360;
	public static int	screenHeight	= 360;
	
	public byte smsPage = 26;

	private String fileTag = null;
	
	public static byte			mode								= 1;
	
	public static byte			savedState							= 1;
	
	static int promptStatus;
	
	static int promptChars;
	
	static int promptPage;
	
	public static boolean		showMessage;
	
	private static String		message								= "";
	
	private static int			messageTimer						= 0;
	
	private static int			messageDuration						= 0;
	
	private static boolean		soundOn								= false;
	
	private static Player		player								= null;
	
	/* 字体大小 */
	public static Font			font								= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	//存档标志
	public static byte			savedLevel;

	//发短信的号码和文字
	public static String		phoneNumber;
	public static String		smsText;

	public static byte[]		roleFlags;
	public static byte[]		purchaseFlags;

	/**
	 * GameView's thread calls update once per loop before repaint, render draws into its
	 * off-screen buffer, and raw key codes are passed in unchanged.
	 */
	public abstract void update();
	
	public abstract void render(Graphics g);
	
	public abstract void onKeyPressed(int keyCode);
	
	public abstract void onKeyReleased(int keyCode);
	
	
	public static boolean isSoundOn() {
		return soundOn;
	}
/*
 * 	方法开始
 * 
 * 
 * 
 */	
	public final String readResourceText(final String file) {
    // Variables
    InputStream is = null;
    String content = null;

    // Read the bytes
    is = getClass().getResourceAsStream(file);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
        int reader = 0;
        while ((reader = is.read()) != -1) {
            baos.write(reader);
        }
        byte[] buff = baos.toByteArray();
        content = new String(buff, "UTF-8");
        content = content.substring(1,content.length());
        is.close();
        baos.close();
    } catch (IOException ex) {
        ex.printStackTrace();
    }
    return content;
}
	
	static void resetPrompt() {
		promptStatus = 0;
		promptChars = 0;
		promptPage = 0;
	}

	protected final void playSound(final String src, final int loops) {
		if (soundOn) {
			try {
				// Stopping and closing the old player first keeps a single sound playing and frees
				// it before the next is created.
				if (player != null) {
					player.stop();
					player.close();
				}
			
					player = Manager.createPlayer(getClass()
						.getResourceAsStream(
								new StringBuffer("/SFX/").append(src)
										.append(".midi").toString()),
						"audio/midi");
				
				// A loop count of -1 repeats without end, which setSoundEnabled uses; any failure,
				// a missing /SFX file included, is printed and swallowed.
				player.setLoopCount(loops);
				player.prefetch();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/* 数字键2、4、5、6、8映射为方向键和确认键 */
	protected static int mapKeyCode(int keyCode) {
		// Codes 50 to 56 are Canvas.KEY_NUM2 to KEY_NUM8; each mapped digit becomes a negative
		// code, and any other key passes through unchanged.
		switch (keyCode) {
		case 50:
			return -1;
		case 52:
			return -3;
		case 53:
			return -5;
		case 54:
			return -4;
		case 56:
			return -2;
		default:
			return keyCode;
		}
	}
	
	static final void drawImageUpClipped(Image image, int sx, int dx, int dy,
			int width, int height, int sy, Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		// Clips to one width-by-height cell whose bottom edge is dy; with sy 0 the image's bottom
		// row lines up with it, and width 16 with sx 2 shows image columns 32 to 47.
		g.setClip(dx, dy - height, width, height);
		g.drawImage(image, dx - sx * width, dy - sy * height,
				Graphics.BOTTOM | Graphics.LEFT);
		g.setClip(clipX, clipY, GameBase.screenWidth, GameBase.screenHeight);
	}

	static final void drawImageClipped(Image image, int sx, int dx, int dy,
			int width, int height, int sy, Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		// Top-left form of the same cell scheme: with height 20 and sy 3 the image top sits 60 px
		// above dy, so rows 60 to 79 fill the clip.
		g.setClip(dx, dy, width, height);
		g.drawImage(image, dx - sx * width, dy - sy * height, Graphics.TOP
				| Graphics.LEFT);
		g.setClip(clipX, clipY, GameBase.screenWidth, GameBase.screenHeight);
	}

	static final void drawImageSideClipped(Image image, int sx, int sy, int dx,
			int dy, int width, int height, Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		g.setClip(dx, dy, width, 11);
		g.drawImage(image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, GameBase.screenWidth, GameBase.screenHeight);
	}
	
	static final Image loadImage(String src) {
		try {
			return Image.createImage(new StringBuffer("/Image/").append(src)
					.append(".png").toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/* 计算随机数 */
	private static Random random = new Random();
	public static int randomInt(int n) {
		// Masking clears the sign bit so the remainder lies in 0 to n-1: nextInt -7 becomes
		// 2147483641, giving 1 for n 10; n 0 throws ArithmeticException.
		return ((random.nextInt() & Integer.MAX_VALUE) % n);
	}

	/* 绘制与图片同尺寸的半透明黑色遮罩 */
	static void drawFade(int alpha, Image img, Graphics g) {
		// The new array starts at zero, so every pixel is black with the alpha in its top byte;
		// passing 128 gives alpha 127, drawn at 0,0 over the size of img.
		alpha--;
		int[] imgRgb = new int[img.getWidth() * img.getHeight()];
		for (int i = 0; i < imgRgb.length; i++) {
			imgRgb[i] = (alpha << 24) | (imgRgb[i] & 0xffffff);
		}
		g.drawRGB(imgRgb, 0, img.getWidth(), 0, 0, img.getWidth(), img
				.getHeight(), true);
	}

	/* 设置是否播放声音 */
	public final void setSoundEnabled(boolean enabled, String src) {
		soundOn = enabled;
		if (!soundOn) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			playSound(src, -1);
		}
	}

	/* 设置要显示的消息 */
	static void setMessage(String str) {
		message = str;
		messageDuration = 0x01;
		messageTimer = 0x00;
		showMessage = true;
	}
	
	static void drawMessage(Graphics g) {
		g.setColor(0xffffff);
		g.setFont(GameBase.font);
		drawString(g, message, 5, (GameBase.screenHeight - 64) / 2 + 5, 0);
		// setMessage always sets duration 1, so the timer wraps to zero on each frame and
		// showMessage stays true; only another duration reaches the branch that hides it.
		if (++messageTimer >= messageDuration) {
			if (messageDuration == 0x01) {
				messageTimer = 0x00;
			} else {
				messageTimer = 0x00;
				showMessage = false;
			}
		}
	}

/*长字符串分两行显示*/	
	private static final void drawString(Graphics g, String str, int x, int y,
			int anchor) {
		// Lines hold 14 characters, 20 px apart, and at most 28 are drawn: a 20-char string puts
		// 0-13 on top and 14-19 below. The anchor argument is ignored.
		if (str.length() > 28) {
			g.drawString(str.substring(0x00, 14), x, y, 0x00);
			g.drawString(str.substring(14, 28), x, y + 20, 0x00);
		} else if (str.length() > 14) {
			g.drawString(str.substring(0x00, 14), x, y, 0x00);
			g.drawString(str.substring(14, str.length()), x, y + 20, 0x00);
		} else {
			g.drawString(str.substring(0x00, str.length()), x, y, 0x00);
		}
	}
	
	public static void saveRecord() {
		RecordStore store = null;
		try {
			// Opened without create, so a missing fj_1 store or record 1 makes the exception print
			// and nothing is saved; finally closes any store that opened.
			store = RecordStore.openRecordStore("fj_1",false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			// Record layout: roleFlags, then purchaseFlags, then the savedLevel byte; both arrays
			// must be non-null.
			dos.write(roleFlags);
			
			dos.write(purchaseFlags);
			
			dos.writeByte(savedLevel);
			
			byte[] buf = baos.toByteArray();
			store.setRecord(1, buf, 0, buf.length);
			baos.close();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}
	
	public static void loadRecord() {
		try {
			// Creates daoju if absent; an empty store leaves savedState at its current value,
			// otherwise only the first byte of record 1 is read.
			RecordStore store = RecordStore.openRecordStore("daoju", true);
			if (store.getNumRecords() > 0) {
				byte[] buf = store.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(buf);
				DataInputStream dis = new DataInputStream(bais);
				savedState = dis.readByte();
				dis.close();
				bais.close();
			}
			if (store == null) {
				return;
			}
			store.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveState() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.write(savedState);
			dos.flush();
			byte[] buf = baos.toByteArray();
			RecordStore store = RecordStore.openRecordStore("daoju", true);
			// Record 1 is overwritten once it exists, otherwise it is added, and the first record
			// added to a new store gets ID 1, the one loadRecord reads.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, buf, 0, buf.length);
			} else {
				store.addRecord(buf, 0, buf.length);
			}
			baos.close();
			dos.close();
			store.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * fileTag becomes NOFILE when /w.w is missing or a read fails; on success it holds the first
	 * integer as text.
	 */
	public final void checkFileTag() {
		//检查文件标签
		if(readFileTag() == null){
			fileTag = "NOFILE";
		}
	}

	private String readFileTag(){
		int gNum;
		int  wNum;
		int  pNum;
		InputStream is;
		DataInputStream dis;
		is = getClass().getResourceAsStream("/w.w");
		dis = new DataInputStream(is);
		String tag = null;
		if(is != null){
		try {
			gNum = dis.readInt();
			fileTag =  String.valueOf(gNum);
			wNum = dis.readInt();
			pNum = dis.readInt();
			// For example 3, 5 and 7 give G3W5PS7.
			tag = new StringBuffer("G").append(fileTag).append("W").append(wNum).append("PS").append(pNum).toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
		return tag;
	}

/* 发送短信 */	

	public static boolean sendSms() {
		// Returns false on any failure to open, build or send; phoneNumber and smsText must be set
		// first, and an opened connection is always closed.
		boolean success = true;
		MessageConnection mconn = null;
		try {
			mconn = (MessageConnection) Connector.open("sms://"+phoneNumber);
			TextMessage msg = (TextMessage) mconn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(smsText);
			mconn.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (mconn != null) {
					mconn.close();
				}
			} catch (Exception e) {
			}
		}
		return success;
	}
	
	public static void drawImageAt(Graphics g, Image img, int dx, int dy, int dw, int dh, int sx, int sy){
		try {
			// The image is offset so its pixel (sx, sy) lands at (dx, dy) inside the dw-by-dh
			// clip; the clip is then reset to the whole screen, and an exception skips the rest
			// silently.
			g.setClip(dx,dy,dw,dh);
			g.drawImage(img,dx - sx,dy - sy, Graphics.TOP | Graphics.LEFT);
			g.setClip(0,0,screenWidth, screenHeight);
		} catch (Exception e) {
			return;
		}
	}
	
}
