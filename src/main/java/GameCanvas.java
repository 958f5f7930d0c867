/*
 * Base screen of a MIDP game: a background thread repaints about every 100 ms, and per-screen draw
 * methods read input and draw the logo, cover, title menu, options, help tabs, high-score table,
 * name entry and wipe transitions. Key events go into two bit masks, one for keys held and one for
 * presses not yet consumed, which the draw methods poll with isPressed or consumePress. setState
 * swaps the images, music and key state each screen needs, while startTransition runs a wipe
 * before switching. Static fields hold the live battle state (player, enemy, bullet and pickup
 * pools) with helpers that spawn enemies, apply damage, roll item drops and add score. Record
 * stores keep the rank table, a new-game counter and sms_num across runs.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Advanced by run() once per tick, cycling 0 through 11; screens take it modulo 2, 4 or 6 for
     * blinking and arrow bobbing.
     */
    public static byte frameTick = 0;
    public static boolean isBossComing;
    public static byte gameOverType;
    public static byte gameMode;
    public static byte actLight;
    public static byte actLightH;
    public static byte actLightM;
    public static byte curLightIndex;
    public static short playerSpeed = 700;
    public static byte waveIndex = 0;
    public static EnemyUnit[] units = new EnemyUnit[2];
    public static byte stage = 0;
    public static byte bombTimer = 0;
    public static boolean alive = false;
    public static byte curLevel;
    public static byte[][][] mapData;
    public static EnemyUnit player;
    /**
     * Fixed-size pools in which a null slot is free; addEnemy and addPickup take the first null
     * slot and drop the request without notice when every slot is taken.
     */
    public static EnemyUnit[] enemies = new EnemyUnit[20];
    public static Bullet[] bullets = new Bullet[30];
    public static Bullet[] enemyBullets = new Bullet[40];
    public static Pickup[] pickups = new Pickup[10];
    /**
     * Raised by each successful addPickup or addEnemy.
     */
    public static byte pickupCount = 0;
    public static byte enemyCount = 0;
    public static byte bulletCount = 0;
    public static byte enemyBulletCount = 0;
    public static byte lives = 3;
    public static int score = 0;
    public static byte stageState;
    public static boolean musicOn = false;
    public static byte planeForm;
    public static byte formFrame;
    public static int weaponLevels;
    public static byte trailingHpWidth;
    public static byte bombs;
    public static byte respawnDelay;
    public static byte fireCooldown;
    public static byte fireInterval;
    public static byte shotCycle;
    public static Sprite[] flameSprites = new Sprite[2];
    byte hintTimer;
    /**
     * Back, middle and front images of the current stage, filled lazily by loadLayers and dropped
     * by clearLayers.
     */
    Image[] layerImages = new Image[3];
    /**
     * Frames left in the wipe started by startTransition; transitionKind picks its bars (bit 0
     * vertical, bit 1 horizontal) and nextState is entered once the timer reaches zero.
     */
    public byte transitionTimer = 0;
    public byte transitionKind = 1;
    public byte nextState;
    public boolean gameInProgress = false;
    public GameMIDlet midlet = null;
    public Font font;
    /**
     * Current screen; changes go through setState so images, music and keys follow, except
     * startTransition, which writes it directly.
     */
    private byte state = 0;
    long frameStart;
    /**
     * Volatile so the loop in run() sees the null from stopThread and ends after its current
     * frame.
     */
    private volatile Thread thread;
    /**
     * Bit mask of keys now held, set in keyPressed and cleared in keyReleased.
     */
    int keyFlag = 0;
    /**
     * Press mask copied from keyFlag on every key press and cleared bit by bit as presses are
     * consumed, so a tap released before the next frame is still seen once.
     */
    int keyUp = 0;
    private Image logo = null;
    private byte logoFrame = 0;
    protected Image imgMenuBack = null;
    protected Image imgMenuText = null;
    private Image imgMenuSelect = null;
    private Image imgRank = null;
    protected byte menuIndex = 0;
    protected Image coverImage = null;
    protected byte loadStep = 0;
    char[] nameChars;
    byte nameCursor;
    byte nameKey;
    protected String[] str_rank = null;
    protected int[] nums_rank = null;
    protected boolean resourcesLoaded = false;
    /**
     * Remaining count of new games, read from the "limit" record (30 when absent) and lowered by
     * one for each new game in activateMenuItem.
     */
    private byte isVIPPlayer = 0;
    Image[] moneyImages;
    Downloader downloader;
    /**
     * Persisted in the "sms" record; the cover screen treats 4 or more as complete and otherwise
     * runs its download loop starting at step sms_num + 1.
     */
    byte sms_num;
    /**
     * Checked by the cover screen's background thread before each download; when true the loop
     * ends and the screen goes to state 11.
     */
    boolean stop;
    private static Random random = new Random();
    Image[] arrowImages = new Image[2];
    String[] helpTitles = {"\u6e38\u620f\u8bf4\u660e", "\u6e38\u620f\u89c4\u5219", "\u64cd\u4f5c\u8bf4\u660e",
            "\u5ba2\u670d\u4fe1\u606f"};
    byte tabIndex = 0;
    byte scrollOffset = 0;
    String[] currentItems = null;
    /**
     * Offset of the scrolling menu background, advanced 2 pixels per frame and wrapped at 176, the
     * width every screen here fills.
     */
    int scrollX = 0;
    Player music = null;

    public GameCanvas(GameMIDlet midlet) {
        // Music is prepared first; setState below calls stopMusic, which does nothing if the
        // player failed to load.
        loadMusic();
        this.midlet = midlet;
        loadImage("/back2.png");
        setFullScreenMode(true);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.resourcesLoaded = false;
        musicOn = true;
        // A missing "limit" record starts the new-game counter at 30.
        byte[] obj = GameData.accessRecord(true, null, "limit");
        if (obj == null) {
            this.isVIPPlayer = (byte) 30;
        } else {
            this.isVIPPlayer = obj[0];
        }
        setState((byte) 3);
        // Without a stored table six default entries are used; only the first five are shown and
        // saved, and the sixth is the slot a new score is written to.
        if (!loadRanks()) {
            this.str_rank = new String[]{"AAA", "AAA", "AAA", "AAA", "AAA", "AAA"};
            this.nums_rank = new int[]{30000, 20000, 10000, 5000, 2000, 1000};
        }
        // Builds the two help-tab arrows as 5×9 images in the help background colour with black
        // triangles. For i = 0, column j spans rows 4-j to 4+j, widening to the right so the tip
        // points left; for i = 1 it spans j to 8-j, so the tip points right.
        for (int i = 0; i < 2; i++) {
            this.arrowImages[i] = Image.createImage(5, 9);
            Graphics g2 = this.arrowImages[i].getGraphics();
            g2.setColor(10736540);
            g2.fillRect(0, 0, 5, 9);
            g2.setColor(0);
            for (int j = 0; j < 5; j++) {
                if (i == 0) {
                    g2.drawLine(j, 4 - j, j, 4 + j);
                } else {
                    g2.drawLine(j, j, j, 8 - j);
                }
            }
        }
        this.moneyImages = new Image[2];
        // A failed load leaves the slot null, and drawCover draws from both slots.
        try {
            this.moneyImages[0] = Image.createImage("/money0.png");
            this.moneyImages[1] = Image.createImage("/money1.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        loadSmsState();
    }

    /**
     * Synchronized with saveSmsState because the cover screen's sender thread updates sms_num.
     */
    private synchronized void loadSmsState() {
        byte[] data = accessRecord(true, null, "sms");
        if (data != null) {
            this.sms_num = data[0];
        }
    }

    public final synchronized void saveSmsState() {
        accessRecord(false, new byte[]{this.sms_num}, "sms");
    }

    /**
     * Reads (bl true) or replaces (bl false) the single record of the named store, returning the
     * bytes read, or null for a write, an empty store or any failure. A write first deletes the
     * whole store, so on reopening it is empty and the record is added as record 1; setRecord is
     * reached only if that delete failed. A write with a null record returns at once.
     */
    private static byte[] accessRecord(boolean bl, byte[] record, String keyName) {
        byte[] data = null;
        if (record == null && !bl) {
            return null;
        }
        if (!bl) {
            try {
                RecordStore.deleteRecordStore(keyName);
            } catch (Exception ex) {
            }
        }
        try {
            RecordStore recordStore = RecordStore.openRecordStore(keyName, true);
            if (recordStore.getNumRecords() == 0) {
                if (!bl) {
                    recordStore.addRecord(record, 0, record.length);
                }
            } else if (bl) {
                data = recordStore.getRecord(1);
            } else {
                recordStore.setRecord(1, record, 0, record.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Draws the text four times in outlineColor, shifted one pixel left, up, right and down, then
     * once in color on top, giving a one-pixel outline.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor, int color) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Full-screen notice that waits for the key on bit 18 (code -7) and then moves to state 11.
     */
    protected final void drawSmsNotice(Graphics g2) {
        g2.setColor(0);
        g2.fillRect(0, 0, 176, 208);
        g2.setColor(16777215);
        g2.drawString("系统将四次发送文", 88, 50, 17);
        g2.drawString("字短信，请连续按", 88, 70, 17);
        g2.drawString("确定键，即可开始", 88, 90, 17);
        g2.drawString("精彩游戏！", 88, 110, 17);
        if (isPressed((byte) 18)) {
            setState((byte) 11);
        }
    }

    protected final void clearLayers() {
        this.layerImages[2] = null;
        layerImages[1] = null;
        this.layerImages[0] = null;
    }

    /**
     * Loads only null slots, so a stage change shows new images only after clearLayers; a missing
     * file stays null and is retried on every call. Stage 2, for example, loads /back2.png,
     * /middle2.png and /front2.png.
     */
    protected final void loadLayers() {
        if (this.layerImages[0] == null) {
            this.layerImages[0] = loadImage("/back" + stage + ".png");
        }
        if (this.layerImages[1] == null) {
            this.layerImages[1] = loadImage("/middle" + stage + ".png");
        }
        if (this.layerImages[2] == null) {
            this.layerImages[2] = loadImage("/front" + stage + ".png");
        }
    }

    /**
     * Returns null instead of throwing when the resource is missing or cannot be decoded.
     */
    public static final Image loadImage(String loadPath) {
        try {
            return Image.createImage(loadPath);
        } catch (Exception e) {
            return null;
        }
    }

    public static int nextRandom() {
        // Shifting left then unsigned right drops the sign bit, giving 0 to 2^31-1, so callers can
        // use % without getting negative results.
        return random.nextInt() << 1 >>> 1;
    }

    public static int randomRange(int low, int hig) {
        // Inclusive at both ends: randomRange(2, 5) is n % 4 + 2, one of 2 to 5. When hig is low -
        // 1 the modulus is zero and the division throws.
        return nextRandom() % (hig - low + 1) + low;
    }

    // Integer square root, one result bit per step from the highest down
    public static int isqrt(int n) {
        // Each step tests whether setting bit i keeps the square within n: trial is (root +
        // place)^2, built from the known square plus 2·root·place plus place^2. For n = 10, bits
        // 15 to 2 fail; at place 2 the trial of 4 is kept, and at place 1 the trial of 4 + 4 + 1 =
        // 9 is kept, so the result is 3. Negative n returns 0.
        int place = 32768;
        int root = 0;
        int square = 0;
        for (int i = 15; i >= 0; i--) {
            int trial = square + (root << (i + 1)) + (place << i);
            if (trial <= n) {
                root |= place;
                square = trial;
            }
            place >>= 1;
        }
        return root;
    }

    /**
     * Patterns 0 and 1 give 15; any other value gives 9.
     */
    public static byte getSpawnInterval(int pattern) {
        int delay = 9;
        switch (pattern) {
            case 0:
                delay = 15;
                break;
            case 1:
                delay = 15;
                break;
            default:
                break;
        }
        return (byte) delay;
    }

    /**
     * Takes the first free slot; with all 20 slots used the enemy is not created and enemyCount is
     * unchanged.
     */
    public static void addEnemy(int id, byte n) {
        for (int j = 0; j < enemies.length; j++) {
            if (enemies[j] == null) {
                enemies[j] = new EnemyUnit(id, n);
                enemyCount++;
                return;
            }
        }
    }

    /**
     * Has no effect while bombTimer is above zero. In game mode 0 an object of kind 12, and in
     * mode 1 one of kind 8, adds its damage to GameData.coins instead of hurting; everything else
     * lowers player.hp. Surviving sets hurtTimer to 9, while reaching zero or below clamps hp to
     * 0, sets player.state to 6 and clears alive.
     */
    public static void applyAttack(Actor object) {
        if (bombTimer > 0) {
            return;
        }
        switch (gameMode) {
            case 0:
                if (object.kind == 12) {
                    GameData.coins += object.damage;
                    break;
                }
                player.hp -= object.damage;
                break;
            case 1:
                if (object.kind == 8) {
                    GameData.coins += object.damage;
                    break;
                }
                player.hp -= object.damage;
                break;
            default:
                player.hp -= object.damage;
                break;
        }
        if (player.hp > 0) {
            player.hurtTimer = 9;
            return;
        }
        player.hp = 0;
        player.state = 6;
        alive = false;
    }

    /**
     * Subtracts the damage, then settles a death: at 0 or below the reward is scored, state
     * becomes 6 and dropItems may add pickups. Otherwise hurtTimer is set to 4 only if it is not
     * already running, so repeated hits do not restart it.
     */
    public static void damageEnemy(EnemyUnit enemy, byte damage) {
        enemy.hp -= damage;
        // In stage 3 with the boss coming, the first two enemy slots count as one: once their hp
        // sum falls to 1300 or less, the reward of enemies[0] is added and both are set to state
        // 6. Both slots must hold enemies whenever this holds.
        if (isBossComing && stage == 3 && enemies[0].hp + enemies[1].hp <= 1300) {
            addScore(enemies[0].reward);
            enemies[0].state = 6;
            enemies[1].state = 6;
        }
        if (enemy.hp <= 0) {
            addScore(enemy.reward);
            enemy.state = 6;
            dropItems(enemy);
            return;
        }
        if (enemy.hurtTimer == 0) {
            enemy.hurtTimer = 4;
        }
    }

    /**
     * Kinds 0, 3, 4 and 5 roll 0 to 99 once. Eleven values give type 0 worth 10, twelve give type
     * 1 worth 1, four give type 2, four give type 3 worth 500 + kind·200, and any other roll
     * ending in 6 to 9 gives type 4 worth 50 + kind·10. Kinds 1, 2 and 8 to 10 always drop two
     * pickups, one of them type 3; other kinds drop nothing.
     */
    private static void dropItems(EnemyUnit enemy) {
        switch (enemy.kind) {
            case 0:
            case 3:
            case 4:
            case 5:
                {
                    // For a kind 3 enemy, a roll of 60 drops type 3 worth 500 + 600 = 1100; 47
                    // matches no case and 7 > 5 gives type 4 worth 50 + 30 = 80; 44 drops nothing.
                    int roll = nextRandom() % 100;
                    switch (roll) {
                        case 3:
                        case 8:
                        case 12:
                        case 20:
                        case 29:
                        case 35:
                        case 41:
                        case 45:
                        case 56:
                        case 78:
                        case 93:
                            addPickup(enemy.x, enemy.y, 0, 10);
                            return;
                        case 5:
                        case 10:
                        case 15:
                        case 23:
                        case 27:
                        case 30:
                        case 32:
                        case 40:
                        case 52:
                        case 89:
                        case 91:
                        case 99:
                            addPickup(enemy.x, enemy.y, 1, 1);
                            return;
                        case 25:
                        case 26:
                        case 50:
                        case 79:
                            addPickup(enemy.x, enemy.y, 2, 0);
                            return;
                        case 60:
                        case 70:
                        case 80:
                        case 90:
                            addPickup(enemy.x, enemy.y, 3, 500 + enemy.kind * 200);
                            return;
                        default:
                            if (roll % 10 > 5) {
                                addPickup(enemy.x, enemy.y, 4, 50 + enemy.kind * 10);
                                return;
                            }
                            return;
                    }
                }
            case 1:
                addPickup(enemy.x, enemy.y, 0, 10);
                addPickup(enemy.x, enemy.y, 3, 500 + enemy.kind * 200);
                return;
            case 2:
                addPickup(enemy.x, enemy.y, 1, 1);
                addPickup(enemy.x, enemy.y, 3, 500 + enemy.kind * 200);
                return;
            case 8:
            case 9:
            case 10:
                addPickup(enemy.x, enemy.y, 2, 0);
                addPickup(enemy.x, enemy.y, 3, 500 + enemy.kind * 200);
                break;
            default:
                break;
        }
    }

    /**
     * Like addEnemy: the first null slot of ten, or nothing when all are full.
     */
    private static void addPickup(int x, int y, int type, int value) {
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i] == null) {
                pickups[i] = new Pickup(x, y, type, value);
                pickupCount++;
                return;
            }
        }
    }

    private static void addScore(int addS) {
        score += addS;
    }

    /**
     * Every state except 5 stops and rewinds the music. Menu images are released for states 2 and
     * 5 and reloaded for 4; state 5 also loads stage layers, 8 resets help to its first tab, 12
     * and 16 clear layers and end gameInProgress, and 15 prepares a blank three-letter name. Keys
     * are cleared last so the press that caused the change is not read again by the new screen.
     */
    public final void setState(byte st) {
        this.state = st;
        if (this.state != 5) {
            stopMusic();
        }
        switch (this.state) {
            case 2:
                releaseImages();
                break;
            case 4:
                clearLayers();
                loadMenuImages();
                break;
            case 5:
                releaseImages();
                loadLayers();
                break;
            case 8:
                this.tabIndex = (byte) 0;
                this.scrollOffset = (byte) 0;
                this.currentItems = GameData.helpTexts[0];
                break;
            case 12:
            case 16:
                clearLayers();
                this.gameInProgress = false;
                break;
            case 15:
                clearLayers();
                this.nameChars = new char[]{'_', '_', '_'};
                this.nameCursor = (byte) 0;
                this.nameKey = (byte) 0;
                break;
            default:
                break;
        }
        clearKeys();
    }

    /**
     * Writes state directly rather than through setState, so the outgoing screen's music, images
     * and keys stay untouched until drawTransition hands over to nextState with setState. The kind
     * is 1, 2 or 3: vertical bars, horizontal bars or both.
     */
    public final void startTransition(byte nextSt) {
        this.state = 13;
        this.nextState = nextSt;
        this.transitionTimer = (byte) 10;
        this.transitionKind = (byte) ((nextRandom() % 3) + 1);
    }

    public final byte getState() {
        return this.state;
    }

    public final synchronized void startThread() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final synchronized void stopThread() {
        this.thread = null;
    }

    /**
     * Runs until stopThread clears thread or startThread replaces it. Each tick advances
     * frameTick, paints synchronously while the canvas is shown, then waits out the rest of a 100
     * ms slot (a 30 ms paint waits 70 ms), and a frame taking 100 ms or more only yields.
     * Exceptions, including an interrupted wait, are swallowed and the loop continues.
     */
    public final void run() {
        Thread current = Thread.currentThread();
        while (current == this.thread) {
            try {
                frameTick = frameTick >= 11 ? (byte) 0 : ++frameTick;
                this.frameStart = System.currentTimeMillis();
                if (isShown()) {
                    repaint();
                    serviceRepaints();
                }
                this.frameStart = System.currentTimeMillis() - this.frameStart;
                if (this.frameStart < 100) {
                    synchronized (this) {
                        wait(100 - this.frameStart);
                    }
                    continue;
                } else {
                    Thread.yield();
                }
            } catch (Exception e) {
            }
        }
    }

    // Bits 0-9: number keys, 10-14: left/up/right/down/fire, 15: *, 16: #, 17-19: soft keys and select
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM0:
                this.keyFlag |= 1;
                break;
            case Canvas.KEY_NUM1:
                this.keyFlag |= 2;
                break;
            case Canvas.KEY_NUM2:
                this.keyFlag |= 4;
                break;
            case Canvas.KEY_NUM3:
                this.keyFlag |= 8;
                break;
            case Canvas.KEY_NUM4:
                this.keyFlag |= 16;
                break;
            case Canvas.KEY_NUM5:
                this.keyFlag |= 32;
                break;
            case Canvas.KEY_NUM6:
                this.keyFlag |= 64;
                break;
            case Canvas.KEY_NUM7:
                this.keyFlag |= 128;
                break;
            case Canvas.KEY_NUM8:
                this.keyFlag |= 256;
                break;
            case Canvas.KEY_NUM9:
                this.keyFlag |= 512;
                break;
            // The negative device codes -7, -6 and -5 set bits 18, 17 and 19.
            case -7:
                this.keyFlag |= 262144;
                break;
            case -6:
                this.keyFlag |= 131072;
                break;
            case -5:
                this.keyFlag |= 524288;
                break;
            case Canvas.KEY_STAR:
                this.keyFlag |= 32768;
                break;
            case Canvas.KEY_POUND:
                this.keyFlag |= 65536;
                break;
        }
        // getGameAction is checked for every key, so a number key the device maps to a direction
        // sets both its digit bit and the direction bit.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                this.keyFlag |= 0x800;
                break;
            case Canvas.LEFT:
                this.keyFlag |= 0x400;
                break;
            case Canvas.RIGHT:
                this.keyFlag |= 0x1000;
                break;
            case Canvas.DOWN:
                this.keyFlag |= 0x2000;
                break;
            case Canvas.FIRE:
                this.keyFlag |= 0x4000;
                break;
        }
        // Copies every held bit, not only the new key, into the press mask.
        this.keyUp = this.keyFlag;
    }

    /**
     * Clears only the held mask; the press in keyUp stays until it is consumed, so a short tap is
     * not lost.
     */
    protected final void keyReleased(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM0:
                this.keyFlag &= -2;
                break;
            case Canvas.KEY_NUM1:
                this.keyFlag &= -3;
                break;
            case Canvas.KEY_NUM2:
                this.keyFlag &= -5;
                break;
            case Canvas.KEY_NUM3:
                this.keyFlag &= -9;
                break;
            case Canvas.KEY_NUM4:
                this.keyFlag &= -17;
                break;
            case Canvas.KEY_NUM5:
                this.keyFlag &= -33;
                break;
            case Canvas.KEY_NUM6:
                this.keyFlag &= -65;
                break;
            case Canvas.KEY_NUM7:
                this.keyFlag &= -129;
                break;
            case Canvas.KEY_NUM8:
                this.keyFlag &= -257;
                break;
            case Canvas.KEY_NUM9:
                this.keyFlag &= -513;
                break;
            case -7:
                this.keyFlag &= -262145;
                break;
            case -6:
                this.keyFlag &= -131073;
                break;
            case -5:
                this.keyFlag &= -524289;
                break;
            case Canvas.KEY_STAR:
                this.keyFlag &= -32769;
                break;
            case Canvas.KEY_POUND:
                this.keyFlag &= -65537;
                break;
        }
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                this.keyFlag &= -2049;
                break;
            case Canvas.LEFT:
                this.keyFlag &= -1025;
                break;
            case Canvas.RIGHT:
                this.keyFlag &= -4097;
                break;
            case Canvas.DOWN:
                this.keyFlag &= -8193;
                break;
            case Canvas.FIRE:
                this.keyFlag &= -16385;
                break;
        }
    }

    /**
     * True for an unconsumed press, which it consumes, or while the key is still held, so holding
     * a key answers true on every frame.
     */
    public final boolean isPressed(byte key) {
        if (((this.keyUp >>> key) & 1) == 1) {
            this.keyUp &= ~(1 << key);
            return true;
        } else if (((this.keyFlag >>> key) & 1) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only once per press: it clears both the press and the held bit, so the key must be
     * released and pressed again before it answers true again.
     */
    public final boolean consumePress(byte key) {
        if (((this.keyUp >>> key) & 1) == 1) {
            this.keyUp &= ~(1 << key);
            this.keyFlag &= ~(1 << key);
            return true;
        }
        return false;
    }

    public final void clearKeys() {
        this.keyUp = 0;
        this.keyFlag = 0;
    }

    /**
     * Either soft key returns to the menu. Tabs change once per press through consumePress and
     * wrap from 0 to 3; scrolling uses isPressed, so holding up or down moves one line per frame,
     * between 0 and length - 8. currentItems must already be set, as setState(8) does.
     */
    protected final void drawHelpTabs(Graphics g) {
        if (consumePress((byte) 17)) {
            setState((byte) 4);
        }
        if (consumePress((byte) 18)) {
            setState((byte) 4);
        }
        if (consumePress((byte) 10)) {
            this.tabIndex--;
            if (this.tabIndex < 0) {
                this.tabIndex = (byte) 3;
            }
            this.scrollOffset = (byte) 0;
            this.currentItems = GameData.helpTexts[this.tabIndex];
        } else if (consumePress((byte) 12)) {
            this.tabIndex++;
            if (this.tabIndex > 3) {
                this.tabIndex = (byte) 0;
            }
            this.scrollOffset = (byte) 0;
            this.currentItems = GameData.helpTexts[this.tabIndex];
        } else if (isPressed((byte) 11)) {
            if (this.scrollOffset > 0) {
                this.scrollOffset = (byte) (this.scrollOffset - 1);
            }
        } else if (isPressed((byte) 13) && this.scrollOffset < this.currentItems.length - 8) {
            this.scrollOffset = (byte) (this.scrollOffset + 1);
        }
        g.setColor(10736540);
        g.fillRect(0, 0, 176, 208);
        // The open tab spans from tab1 = 15 + 20·tabIndex to tab2 = tab1 + 74; for tab 2 that is
        // 55 to 129.
        short tab1 = (short) (20 + (this.tabIndex * 20) - 5);
        short tab2 = (short) (tab1 + 64 + 10);
        g.setColor(13487565);
        g.fillRect(20, 10, 124, 25);
        g.setColor(16777215);
        g.fillRect(tab1, 5, tab2 - tab1, 25);
        g.fillRect(5, 30, 166, 173);
        if (this.currentItems.length > 8) {
            // The slider height divides the 164-pixel track by the number of scroll positions.
            // With 12 lines the range is 4 and the size 164/5 = 32; at offset 4 the slider is
            // pinned to the track end at 199 - 32 = 167 rather than placed at 4·32 from the top,
            // which takes up the pixels lost to rounding.
            byte scrollRange = (byte) (this.currentItems.length - 8);
            byte sliderSize = (byte) (164 / (scrollRange + 1));
            g.setColor(10987431);
            g.fillRect(162, 35, 6, 164);
            g.setColor(65535);
            if (this.scrollOffset >= scrollRange) {
                g.fillRect(162, 199 - sliderSize, 6, sliderSize);
            } else {
                g.fillRect(162, 35 + this.scrollOffset * sliderSize, 6, sliderSize);
            }
        }
        // frameTick % 4 gives 0, 1, 2 or 3, and 3 is drawn as 1, so the arrows bob 0, 1, 2, 1
        // pixels.
        byte arrowAnim = (byte) (frameTick % 4);
        g.drawImage(this.arrowImages[0], 3 + (arrowAnim < 3 ? arrowAnim : 1), 15, 20);
        g.drawImage(this.arrowImages[1], 161 - (arrowAnim < 3 ? arrowAnim : 1), 15, 20);
        g.setColor(0);
        g.drawLine(tab1, 5, tab2, 5);
        g.drawLine(tab1, 5, tab1, 30);
        g.drawLine(tab2, 5, tab2, 30);
        g.drawLine(5, 30, tab1, 30);
        g.drawLine(tab2, 30, 171, 30);
        if (this.tabIndex > 0) {
            g.drawLine(20, 10, tab1, 10);
        }
        if (this.tabIndex < 3) {
            g.drawLine(tab2, 10, 144, 10);
        }
        // Divider lines for closed tabs sit at 20 + 20·d left of the open tab and at 84 + 20·d
        // right of it, shifted by the open tab's extra width.
        for (byte divIdx = 0; divIdx < 4; divIdx++) {
            if (divIdx < this.tabIndex) {
                g.drawLine(20 + divIdx * 20, 10, 20 + divIdx * 20, 30);
            } else if (divIdx > this.tabIndex) {
                g.drawLine(84 + divIdx * 20, 10, 84 + divIdx * 20, 30);
            }
        }
        g.drawLine(5, 30, 5, 203);
        g.drawLine(171, 30, 171, 203);
        g.drawLine(5, 203, 171, 203);
        if (this.currentItems.length > 8) {
            g.drawRect(161, 34, 7, 165);
        }
        g.setColor(16711680);
        g.drawString(this.helpTitles[this.tabIndex], 20 + this.tabIndex * 20 + 32, 10, 17);
        g.setColor(0);
        byte maxRow = (byte) (this.currentItems.length > 8 ? this.scrollOffset + 8 : this.currentItems.length);
        byte solLine = this.scrollOffset;
        byte lineCount = 0;
        while (solLine < maxRow && lineCount < 8) {
            g.drawString(this.currentItems[solLine], 13, 38 + lineCount * 20, 20);
            lineCount++;
            solLine++;
        }
    }

    protected final void hideNotify() {
        // When the canvas is hidden during state 5, switches to state 17, which also stops the
        // music.
        if (getState() == 5) {
            setState((byte) 17);
        }
    }

    /**
     * Shows two logo images for 25 frames each, about 2.5 s at the 100 ms tick. Any key skips
     * ahead: before frame 25 to the second logo, afterwards to the end. At frame 50 it frees the
     * image, resets the counter and enters state 11.
     */
    protected final void drawLogo(Graphics g) {
        if (this.keyFlag != 0 || this.keyUp != 0) {
            if (this.logoFrame < 25) {
                this.logoFrame = (byte) 25;
            } else {
                this.logoFrame = (byte) 50;
            }
            clearKeys();
        }
        if (this.logoFrame >= 50) {
            if (this.logo != null) {
                this.logo = null;
                System.gc();
            }
            this.logoFrame = (byte) 0;
            setState((byte) 11);
        } else {
            // Each image is loaded only on its first frame, drawn once and released at once, so
            // later frames paint nothing here.
            switch (this.logoFrame) {
                case 0:
                    this.logo = loadImage("/logo_0.png");
                    break;
                case 25:
                    this.logo = loadImage("/logo_1.png");
                    break;
            }
            if (this.logo != null) {
                g.setColor(16777215);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(this.logo, 88, 104, 3);
                this.logo = null;
            }
            this.logoFrame++;
        }
    }

    /**
     * Draws the background twice, once with its left edge and once with its right edge at scrollX,
     * so the two copies meet there; with back false it draws without advancing.
     */
    protected final void drawScrollingBackground(Graphics g, boolean back) {
        g.drawImage(this.imgMenuBack, this.scrollX, 0, 20);
        g.drawImage(this.imgMenuBack, this.scrollX, 0, 24);
        if (!back) {
            return;
        }
        this.scrollX += 2;
        if (this.scrollX >= 176) {
            this.scrollX = 0;
        }
    }

    /**
     * Nothing more is drawn after an item that changes the screen; item 1 is excluded because it
     * may leave the menu as it is.
     */
    protected final void drawTitleScreen(Graphics g) {
        drawScrollingBackground(g, true);
        if (handleMainMenuInput()) {
            return;
        }
        g.drawImage(this.imgMenuSelect, 88, 41 + this.menuIndex * 21, 17);
        g.drawImage(this.imgMenuText, 88, 104 - (this.imgMenuText.getHeight() >> 1), 17);
    }

    /**
     * Acts only on fresh presses and then clears all keys, so a held key never repeats. Fire or
     * the key on bit 17 activates the item, and up and down wrap through GameData.menuItems.
     * Returns true when the menu should stop drawing.
     */
    private boolean handleMainMenuInput() {
        if (this.keyUp == 0) {
            return false;
        }
        boolean fullRedraw = false;
        if (isPressed((byte) 14) || isPressed((byte) 17)) {
            activateMenuItem();
            if (this.menuIndex != 1) {
                fullRedraw = true;
            }
        } else if (isPressed((byte) 11)) {
            this.menuIndex--;
            if (this.menuIndex < 0) {
                // The number of menu items is taken from GameData.menuItems.length.
                this.menuIndex = (byte) (GameData.menuItems.length - 1);
            }
        } else if (isPressed((byte) 13)) {
            this.menuIndex++;
            if (this.menuIndex == GameData.menuItems.length) {
                this.menuIndex = (byte) 0;
            }
        }
        clearKeys();
        return fullRedraw;
    }

    /**
     * Item 0 uses up one new game: the counter is lowered, saved to "limit", and once it reaches 0
     * midlet.quit() is called before the state still moves to 2. A stored 1 becomes 0 and quits,
     * while 30 leaves 29. Item 1 resumes only while gameInProgress, and item 5 stops the loop and
     * quits.
     */
    private void activateMenuItem() {
        switch (this.menuIndex) {
            case 0:
                GameCanvas.stage = (byte) 0;
                if (this.isVIPPlayer > 0) {
                    this.isVIPPlayer--;
                }
                GameData.accessRecord(false, new byte[]{this.isVIPPlayer}, "limit");
                if (this.isVIPPlayer <= 0) {
                    this.midlet.quit();
                }
                setState((byte) 2);
                return;
            case 1:
                if (this.gameInProgress) {
                    setState((byte) 5);
                    return;
                }
                return;
            case 2:
                setState((byte) 14);
                return;
            case 3:
                setState((byte) 9);
                return;
            case 4:
                setState((byte) 8);
                return;
            case 5:
                stopThread();
                this.midlet.quit();
                return;
            default:
                return;
        }
    }

    private void releaseImages() {
        this.imgMenuBack = null;
        this.imgMenuText = null;
        this.imgMenuSelect = null;
        this.imgRank = null;
    }

    private void loadMenuImages() {
        this.imgMenuBack = loadImage("/menuback.png");
        this.imgMenuText = loadImage("/menuletter.png");
        this.imgMenuSelect = loadImage("/menuselect.png");
        this.imgRank = loadImage("/rank.png");
    }

    /**
     * Either soft key or fire returns to the menu; only musicOn changes here, and the player
     * itself is left untouched.
     */
    protected final void drawOptions(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (isPressed((byte) 17) || isPressed((byte) 18) || isPressed((byte) 14)) {
            setState((byte) 4);
            return;
        }
        // Left turns music on and right turns it off. The chosen option is drawn white and the
        // other grey.
        if (isPressed((byte) 10)) {
            musicOn = true;
        } else if (isPressed((byte) 12)) {
            musicOn = false;
        }
        clearKeys();
        g.setColor(16776960);
        g.drawString(GameData.getLabel(17), 88, 75, 17);
        g.setColor(musicOn ? 16777215 : 8947848);
        g.drawString(GameData.getLabel(25), 70, 105, 17);
        g.setColor(musicOn ? 8947848 : 16777215);
        g.drawString(GameData.getLabel(26), 106, 105, 17);
    }

    /**
     * Any fresh key acts: bit 18 quits; with sms_num at 4 or more it goes to the menu and releases
     * the cover and money images; otherwise it starts a background sender. Without a key it draws
     * the cover, a prompt visible on 4 of every 6 frames, and one of two money images in the
     * bottom-left corner depending on whether sms_num has reached 4.
     */
    protected final void drawCover(Graphics g) {
        if (this.keyUp != 0) {
            if (isPressed((byte) 18)) {
                stopThread();
                this.midlet.quit();
                return;
            } else if (this.sms_num >= 4) {
                setState((byte) 4);
                this.coverImage = null;
                this.moneyImages = null;
                return;
            } else {
                this.downloader = new Downloader(this.midlet, "/game.png");
                Thread thread = new Thread() {
                    public synchronized void run() {
                        try {
                            // Asks the downloader for step sms_num + 1 and saves the count after
                            // each success, so a later run resumes where this one stopped; a
                            // failure ends the loop through the catch. It then goes to the menu
                            // only if all four steps are done.
                            while (GameCanvas.this.sms_num < 4 && !GameCanvas.this.stop) {
                                if (GameCanvas.this.downloader.download(GameCanvas.this.sms_num + 1, true)) {
                                    GameCanvas.this.sms_num = (byte) (GameCanvas.this.sms_num + 1);
                                    GameCanvas.this.saveSmsState();
                                } else {
                                    throw new Exception();
                                }
                            }
                        } catch (Exception e2) {
                        }
                        if (GameCanvas.this.stop) {
                            GameCanvas.this.setState((byte) 11);
                        } else if (GameCanvas.this.sms_num >= 4) {
                            GameCanvas.this.setState((byte) 4);
                        } else {
                            GameCanvas.this.setState((byte) 11);
                        }
                    }
                };
                // Leaves the cover at once so this branch cannot start a second sender thread, and
                // before the sender starts, so the state the sender sets at its end is not undone.
                setState((byte) 21);
                thread.start();
                return;
            }
        }
        if (this.coverImage == null) {
            this.coverImage = loadImage("/cover.png");
        }
        if (this.coverImage != null) {
            g.drawImage(this.coverImage, 0, 0, 20);
        }
        if (frameTick % 6 > 1) {
            // Both lines anchor at y 104, the first by its bottom and the second by its top, so
            // they sit on either side of the centre.
            drawOutlinedText(g, "按任意键确定", 88, 104, 33, 16777215, 0);
            drawOutlinedText(g, "开启无限乐趣", 88, 104, 17, 16777215, 0);
        }
        if (this.sms_num >= 4) {
            g.drawImage(this.moneyImages[1], 0, 208, 36);
        } else {
            g.drawImage(this.moneyImages[0], 0, 208, 36);
        }
    }

    /**
     * Each call paints one step and counts down; after 10 painted steps the next call enters
     * nextState. Bars are 2 pixels wide every 16 pixels and move 2 pixels per step, from offset 0
     * at timer 10 to 18 at timer 1.
     */
    protected final void drawTransition(Graphics g) {
        if (this.transitionTimer == 0) {
            setState(this.nextState);
            return;
        }
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        if ((this.transitionKind & 1) == 1) {
            for (int i = 0; i < 11; i++) {
                g.fillRect(((10 - this.transitionTimer) * 2) + (i << 4), 0, 2, 208);
            }
        }
        if (((this.transitionKind >> 1) & 1) == 1) {
            for (int j = 0; j < 13; j++) {
                g.fillRect(0, ((10 - this.transitionTimer) * 2) + (j << 4), 176, 2);
            }
        }
        this.transitionTimer = (byte) (this.transitionTimer - 1);
    }

    /**
     * Either soft key or fire returns to the menu. Draws five rows 25 pixels apart, each with
     * position, name and right-aligned score; imgRank is reloaded if releaseImages dropped it.
     */
    protected final void drawRanking(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (isPressed((byte) 18) || isPressed((byte) 17) || isPressed((byte) 14)) {
            setState((byte) 4);
            return;
        }
        if (this.imgRank == null) {
            this.imgRank = loadImage("/rank.png");
        }
        g.drawImage(this.imgRank, 20, 10, 20);
        g.setColor(16777215);
        for (int i = 0; i < 5; i++) {
            g.drawString("" + (i + 1), 28, 65 + (i * 25), 20);
            g.drawString(this.str_rank[i], 57, 65 + (i * 25), 20);
            g.drawString(this.nums_rank[i] + "", 151, 65 + (i * 25), 24);
        }
    }

    /**
     * Quicksort into descending score order on nums_rank, swapping names alongside so each name
     * keeps its score. The pivot is the value at left; larger values move left and smaller ones
     * right, then each side is sorted. Scores 500, 900, 100 end as 900, 500, 100.
     */
    private void sortRanks(int left, int right) {
        int i = left;
        int j = right;
        int pivot = this.nums_rank[i];
        while (i < j) {
            while (this.nums_rank[i] > pivot) {
                i++;
            }
            while (this.nums_rank[j] < pivot) {
                j--;
            }
            if (i <= j) {
                int tempNum = this.nums_rank[i];
                this.nums_rank[i] = this.nums_rank[j];
                this.nums_rank[j] = tempNum;
                String tempStr = this.str_rank[i];
                this.str_rank[i] = this.str_rank[j];
                this.str_rank[j] = tempStr;
                i++;
                j--;
            }
        }
        if (j > left) {
            sortRanks(left, j);
        }
        if (i < right) {
            sortRanks(i, right);
        }
    }

    /**
     * Reads five name and score pairs written by saveRanks, leaving index 5 as null and 0 for the
     * next entry. If reading fails partway, the pairs already read are kept and the method still
     * returns true.
     */
    private boolean loadRanks() {
        byte[] data = GameData.accessRecord(true, null, "rank");
        if (data != null) {
            int length = 6;
            this.str_rank = new String[length];
            this.nums_rank = new int[length];
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                for (int i = 0; i < this.str_rank.length - 1; i++) {
                    this.str_rank[i] = dis.readUTF();
                    this.nums_rank[i] = dis.readInt();
                }
                bais.close();
                dis.close();
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Sorts all six entries and writes only the first five, so the lowest score drops out,
     * possibly the one just entered. Adding 3000 to a table of 30000, 20000, 10000, 5000, 2000
     * puts 3000 fifth and drops 2000.
     */
    private void saveRanks() {
        sortRanks(0, this.str_rank.length - 1);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < this.str_rank.length - 1; i++) {
                dos.writeUTF(this.str_rank[i]);
                dos.writeInt(this.nums_rank[i]);
            }
            GameData.accessRecord(false, baos.toByteArray(), "rank");
            dos.close();
            baos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Draws a 28-key keyboard in 7 columns by 4 rows: keys 0 to 25 are A to Z, 26 is a blank shown
     * as _, and 27 is back. Key j sits at x 15 + 22·(j%7), y 50 + 30·(j/7), so key 10, K, is at
     * 81, 80. The selected key is white, and the character under the cursor is hidden on odd
     * frames so it blinks.
     */
    protected final void drawNameEntry(Graphics g) {
        if (handleNameInput()) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(255, 157, 17);
        g.drawString(GameData.getLabel(21), 15, 15, 20);
        for (int i = 0; i < 3; i++) {
            if (i != this.nameCursor || frameTick % 2 == 0) {
                g.drawChar(this.nameChars[i], 100 + (i * 15), 15, 20);
            }
        }
        for (int j = 0; j < 28; j++) {
            if (j == this.nameKey) {
                g.setColor(16777215);
            }
            switch (j) {
                case 26:
                    g.drawChar('_', 15 + ((j % 7) * 22), 50 + ((j / 7) * 30), 20);
                    break;
                case 27:
                    g.drawString("后退", 9 + ((j % 7) * 22), 50 + ((j / 7) * 30), 20);
                    break;
                default:
                    g.drawChar((char) (65 + j), 15 + ((j % 7) * 22), 50 + ((j / 7) * 30), 20);
                    break;
            }
            if (j == this.nameKey) {
                g.setColor(255, 157, 17);
            }
        }
        g.setColor(16776960);
        g.drawString("选择", 12, 200, 36);
        g.drawString("确定", 164, 200, 40);
    }

    /**
     * Select comes from bit 17, bit 19 or the 5 key: a letter or blank is written at the cursor,
     * which then advances but stops at the last slot, so later choices overwrite it; back only
     * moves the cursor left. Bit 18 confirms, putting the name and score in the spare sixth rank
     * slot and saving the table. Left and right wrap over all 28 keys, and up and down move by a
     * row of 7 and wrap by 28, so up from 3 gives -4 + 28 = 24.
     */
    private boolean handleNameInput() {
        if (this.keyUp == 0) {
            return false;
        }
        boolean shouldRedraw = false;
        if (isPressed((byte) 17) || isPressed((byte) 19) || isPressed((byte) 5)) {
            switch (this.nameKey) {
                case 26:
                    this.nameChars[this.nameCursor] = '_';
                    if (this.nameCursor < 2) {
                        this.nameCursor = (byte) (this.nameCursor + 1);
                    }
                    break;
                case 27:
                    if (this.nameCursor > 0) {
                        this.nameCursor = (byte) (this.nameCursor - 1);
                    }
                    break;
                default:
                    this.nameChars[this.nameCursor] = (char) (this.nameKey + 65);
                    if (this.nameCursor < 2) {
                        this.nameCursor = (byte) (this.nameCursor + 1);
                    }
                    break;
            }
        } else if (isPressed((byte) 18)) {
            // nameChars is nulled after the state change, and the true return keeps drawNameEntry
            // from drawing with it.
            setState((byte) 14);
            this.str_rank[this.str_rank.length - 1] = String.valueOf(this.nameChars);
            this.nums_rank[this.nums_rank.length - 1] = score;
            saveRanks();
            this.nameChars = null;
            shouldRedraw = true;
        } else if (isPressed((byte) 10)) {
            this.nameKey = (byte) (this.nameKey - 1);
            if (this.nameKey < 0) {
                this.nameKey = (byte) 27;
            }
        } else if (isPressed((byte) 12)) {
            this.nameKey = (byte) (this.nameKey + 1);
            if (this.nameKey >= 28) {
                this.nameKey = (byte) 0;
            }
        } else if (isPressed((byte) 11)) {
            this.nameKey = (byte) (this.nameKey - 7);
            if (this.nameKey < 0) {
                this.nameKey = (byte) (this.nameKey + 28);
            }
        } else if (isPressed((byte) 13) && (this.nameKey = (byte) (this.nameKey + 7)) >= 28) {
            this.nameKey = (byte) (this.nameKey - 28);
        }
        clearKeys();
        return shouldRedraw;
    }

    /**
     * Realizes and prefetches the player up front so a later start is quick; if creating the
     * player fails, music stays null and playMusic and stopMusic do nothing.
     */
    private void loadMusic() {
        try {
            InputStream is = getClass().getResourceAsStream("/sound.mid");
            this.music = Manager.createPlayer(is, "audio/midi");
            this.music.realize();
            this.music.prefetch();
            is.close();
        } catch (Exception e) {
        }
    }

    public final void playMusic() {
        if (this.music == null) {
            return;
        }
        // An already playing track is not restarted.
        if (this.music.getState() != Player.STARTED) {
            try {
                this.music.start();
            } catch (MediaException e) {
            }
        }
    }

    /**
     * Rewinds to the start after stopping, so the next playMusic plays the track from the
     * beginning.
     */
    public final void stopMusic() {
        if (this.music == null) {
            return;
        }
        if (this.music.getState() == Player.STARTED) {
            try {
                this.music.stop();
                this.music.setMediaTime(0);
            } catch (MediaException ex) {
            }
        }
    }
}
