import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * SoftKeyBar maps key events onto logical key flags, handles the
 * left/right soft-key commands and paints the soft-key bar along
 * the bottom of the screen.
 */
public class SoftKeyBar {
	
	/** Logical key flag sets. */
	public static int frameKeys, newKeys, heldKeys;
	
	/** Key codes of the left/right soft keys and of the cancel key. */
	public static int leftSoftKey, rightSoftKey, cancelKey;
	
	/** Whether or not to swap soft keys (left/right). */
	public static boolean swapSoftKeys;
	
	/** The commands sent by the left/right soft keys. */
	private static Command plusCommand, minusCommand;

	/** The left/right UI labels. */
	private static char[] leftLabel, rightLabel;
	
	/** Additional UI labels */
	public static char[] changeLabel;
	public static char[] backLabel;
	public static char[] laterLabel;
	public static char[] menuLabel;
	
	public static char[] okLabel;
	public static char[] buyLabel;
	public static char[] startLabel;
	
	/** The soft-key bar image */
	public static SpriteImage barImage;
	
	private static int leftMode, rightMode, plusPriority, minusPriority;
	
	/** An empty label */
	private static final char[] EMPTY_LABEL = "".toCharArray();
	
	/** The height and x-middle of the interface panel */
	public static int barHeight = 0, barMidX = 0;
	
	/** Whether or not to apply keyRemap. */
	public static boolean applyKeyRemap = true;
	
	/**
	 * Table of key remappings.
	 * <code>keyRemap[2n]</code> is the original key code, while
	 * <code>keyRemap[2n+1]</code> is its replacement.
	 */
	static int[] keyRemap = null;
	
	public static void init(boolean swapKeys) {
		SoftKeyBar.swapSoftKeys = swapKeys;
		
		if(swapSoftKeys) {
			// The priorities are what onCommand uses to tell the two commands apart, and swapping
			// the keys swaps them.
			plusPriority = 2;
			minusPriority = 1;
		} else {
			plusPriority = 1;
			minusPriority = 2;
		}
		
		barImage = new SpriteImage(ResourceLoader.loadBytes(0x020001FF));
		Assets.downArrow = new SpriteImage(
				PatchedResourceLoader.loadResource(0x0200021F));
		
		okLabel = "OK".toCharArray();
		
		plusCommand = new Command("+", Command.SCREEN, plusPriority);
		minusCommand = new Command("-", Command.SCREEN, minusPriority);
	}
	
	/**
	 * Remaps the key code and updates the logical key state
	 * for a key press or release.
	 */
	public static void handleKey(int keyCode, boolean pressed) {
		// While ignoreVolumeKey is set, key codes ±13 and ±14 are dropped before any other
		// handling.
		if(GameMain.ignoreVolumeKey) {
			if(keyCode == -14 || keyCode == 14) {
				System.out.println("ignorou");
				return;
			} else if(keyCode == -13 || keyCode == 13) {
				System.out.println("ignorou");
				return;
			}
		}
		
		if(applyKeyRemap && keyRemap != null) {
			// There is no break, so later pairs are checked against the already remapped code and
			// pairs can chain.
			for(int i = 0; i < keyRemap.length; i += 2) {
				if(keyRemap[i] == keyCode) {
					keyCode = keyRemap[i +1];
				}
			}
		}
		
		// With cheats on, # sets every save slot's status to 1, and 9 and * jump to states 8 and
		// 12. The key then goes on to normal handling.
		if(GameMain.cheatsEnable && pressed) {
			if(keyCode == Canvas.KEY_POUND) {
				for(int i = 0; i < SaveGame.slots.length; i++)
					SaveGame.slots[i].status = 1;
			}
			
			if(keyCode == Canvas.KEY_NUM9) {
				GameState.setState(8);
			}
			if(keyCode == Canvas.KEY_STAR) {
				GameState.setState(12);
			}
		}

		// Convert to a logical key flag.
		int keyFlag = toKeyFlag(keyCode);
		
		if(pressed) {
			// Intercept the left/right soft keys.
			if(handleSoftKey(keyCode))
				return;

			if(keyCode == cancelKey) {
				// Cancel queues the same flag as the minus command and is never held.
				queueKey(10485760);
			} else {
				pressKey(keyFlag);
				queueKey(keyFlag);
			}
		} else {
			// With releaseAllKeys, any release clears every held and queued flag, not just this
			// key's.
			if(GameMain.releaseAllKeys) {
				clearKeys(-1);
				frameKeys = 0;
				newKeys = 0;
			}
			
			clearKeys(keyFlag);
		}
	}
		
	/** Converts a key code into a logical key flag. */
	public static int toKeyFlag(int key) {
		switch(key) {
			case Canvas.KEY_POUND:
				return 1024;
			case Canvas.KEY_STAR:
				return 512;
			case Canvas.KEY_NUM0:
				return 1048576;
			case Canvas.KEY_NUM1:
				return 524288;
			case Canvas.KEY_NUM2:
				return 262400;
			case Canvas.KEY_NUM3:
				return 131072;
			case Canvas.KEY_NUM4:
				return 65600;
			case Canvas.KEY_NUM5:
				return 32784;
			case Canvas.KEY_NUM6:
				return 16416;
			case Canvas.KEY_NUM7:
				return 8192;
			case Canvas.KEY_NUM8:
				return 4224;
			case Canvas.KEY_NUM9:
				return 2048;
		}

		// Otherwise use the game action of the key.
		int gameAction = 0;
		
		// getGameAction may throw for a code it does not know, and such keys get flag 0.
		try {
			gameAction = GameMain.canvas.getGameAction(key);
		} catch(Exception e) {
		}
		
		switch(gameAction) {
			case Canvas.UP:
				return 256;
			case Canvas.LEFT:
				return 64;
			case Canvas.RIGHT:
				return 32;
			case Canvas.DOWN:
				return 128;
			case Canvas.FIRE:
				return 16777232;
			case Canvas.GAME_A:
				return 8;
			case Canvas.GAME_B:
				return 4;
			case Canvas.GAME_C:
				return 2;
			case Canvas.GAME_D:
				return 1;
		}

		return 0;
	}

		
	/**
	 * Determines if the left/right soft keys were pressed and,
	 * if so, sends the matching command.
	 */
	protected static boolean handleSoftKey(int keyCode) {
		// Side 1 sends the plus command and side -1 the minus command. swapSoftKeys flips which
		// physical key gives which, and a code matches in either sign.
		int side = 0;
		
		int left = 1;
		int right = -1;
		
		if(swapSoftKeys) {
			left = -1;
			right = 1;
		}
		
		if(keyCode == leftSoftKey || keyCode == -leftSoftKey) {
			side = left;
		} else if(keyCode == rightSoftKey || keyCode == -rightSoftKey) {
			side = right;
		}
		
		if(side == 0)
			return false;
		
		Command command = plusCommand;
		char[] label = leftLabel;
		
		if(side == -1) {
			command = minusCommand;
			label = rightLabel;
		}
		
		// A side with no label swallows the key without sending a command.
		if(label != EMPTY_LABEL)
			onCommand(command, GameMain.canvas);
		
		return true;
	}
	
	/** Returns true if all of the given keys are held down. */
	public static boolean isKeyDown(int key) {
		// Every bit must be held, so 262400 matches only when both of its bits are held.
		return ((heldKeys & key) == key);
	}
	
	/** Returns true if all of the given keys were pressed since the last frame. */
	public static boolean wasKeyPressed(int key) {
		return ((frameKeys & key) == key);
	}
	
	/** Queues a new keypress (override). See newKeys. */
	public static void queueKey(int key) {
		newKeys |= key;
	}
	
	/** Registers a continuous keypress (logical). See heldKeys. */
	public static void pressKey(int key) {
		// These two flags are never held; they can only be queued.
		if(key == 4194304 || key == 2097152)
			return;
		
		heldKeys |= key;
	}
	
	/** Clears the given continuous keypress flags (logical; -1 clears all). See heldKeys. */
	public static void clearKeys(int flags) {
		heldKeys &= ~flags;
	}
	
	public static void onCommand(Command c, Displayable s) {
		if(c != null)	{
			int priority = c.getPriority();
			
			if(priority == plusPriority) {
				// 20971520 = 16777216 | 4194304 and 10485760 = 8388608 | 2097152. The low bit of
				// each is a flag that pressKey refuses to hold.
				queueKey(20971520);
			} else if(priority == minusPriority) {
				queueKey(10485760);
			}
		}
	}
	
	/**
	 * Changes which labels are shown on the left/right soft keys.
	 */
	public static void setSoftKeyLabels(int labelFlags) {
		// Only an exact single flag picks a label, so a combination falls to the default and
		// blanks the key. Cases 8 and 64 leave leftMode unchanged.
		switch(labelFlags & 0x4D) {
			case 1:
				leftLabel = okLabel;
				leftMode = 0;
				break;
			case 4:
				leftLabel = changeLabel;
				leftMode = 0;
				break;
			case 8:
				leftLabel = startLabel;
				break;
			case 64:
				leftLabel = buyLabel;
				break;
			default:
				leftLabel = EMPTY_LABEL;
				leftMode = -1;
				break;
		}
		
		switch(labelFlags & 0x32) {
			case 2:
				rightLabel = backLabel;
				rightMode = 1;
				break;
			case 16:
				rightLabel = menuLabel;
				break;
			case 32:
				rightLabel = laterLabel;
				break;
			default:
				rightLabel = EMPTY_LABEL;
				rightMode = -1;
				break;
		}
		
		// The bar size is reread from the image on every call, and paint draws nothing while
		// barHeight is 0.
		barHeight = barImage.getHeight();
		barMidX = barImage.getWidth() / 2;
	}
	
	public static void paint(Graphics g) {
		if(barHeight > 0) {
			ScreenPainter.clipScreen(g);

			char[] label;
			int size;
			
			// In these states the labels are drawn in black boxes in the bottom corners, with
			// swapSoftKeys deciding which label goes on which side.
			if(GameStateManager.currentState == 34
				|| GameStateManager.currentState == 36
				|| GameStateManager.currentState == 35
				|| GameStateManager.currentState == 63) {
				label = swapSoftKeys ? rightLabel : leftLabel;
				size = BitmapFont.measureCharArray(label) + 2;
				
				if(label != EMPTY_LABEL) {
					g.setColor(0);
					g.fillRect(0, GameMain.bufferHeight - barHeight, size,
							barHeight);
					g.setColor(0xffffff);
					BitmapFont.drawChars(g, label, 0,
							GameMain.bufferHeight - barHeight, Graphics.TOP | Graphics.LEFT);
				}
				
				label = swapSoftKeys ? leftLabel : rightLabel;
				size = BitmapFont.measureCharArray(label) + 2;
				
				if(label != EMPTY_LABEL) {
					g.setColor(0);
					g.fillRect(GameMain.bufferWidth - size,
							GameMain.bufferHeight - barHeight, GameMain.bufferWidth,
							barHeight);
					g.setColor(0xffffff);
					BitmapFont.drawChars(g, label, GameMain.bufferWidth,
							GameMain.bufferHeight - barHeight, Graphics.TOP | Graphics.RIGHT);
				}
			} else if((Panel.mode == 2 || GameStateManager.currentState == 57) && GameStateManager.currentState != 101 && GameStateManager.currentState != 100 && GameStateManager.currentState != 60 && GameStateManager.currentState != 61 && GameStateManager.currentState != 62) {
				Assets.downArrow.drawWithAnchor(g, GameMain.bufferWidth >> 1,
						GameMain.bufferHeight,
						Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}
}
