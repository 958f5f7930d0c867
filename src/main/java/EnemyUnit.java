/*
 * Drives both the kind-100 unit that fires player bullets and every scripted enemy. Stats, muzzle
 * offsets and parts come from getAttributes and Actor.getPartData in loadData. update then steps
 * one movement pattern per frame, fires into GameCanvas.enemyBullets and finally tests contact
 * with the player. Every firing helper searches a shared bullet array for the first null slot and
 * returns that slot's index, so a spread can continue its search from there. For kind 100, the
 * form, frame and weapon levels live in static GameCanvas fields that draw, updateHitBox,
 * applyWeapon and raiseWeaponLevel share.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyUnit extends Actor {
    
    /** 发射点的x轴偏移量 */
    public short[] offsetX;
    
    /** 发射点的y轴偏移量 */
    public short[] offsetY;
    
    /**
     * Set to 40 by the pixel-position constructor. checkHit and Bullet read the player's copy, and
     * they apply a hit only while it is 0.
     */
    public byte hurtTimer;
    
    /**
     * Holds ten times the loaded hp in the pattern constructor. The pixel-position constructor
     * never sets it, so it stays 0.
     */
    public int reward;
    
    public short hp;
    
    /** 部件数组 */
    Part[] parts;
    
    /** 剩余发射次数 */
    public byte shotsLeft;
    
    /** 初始发射次数 */
    public byte initialShots;
    
    /** 帧数 */
    public short frame;
    
    /** 移动的方式的编号 */
    public byte pattern;
    
    public byte burstFrame;

    /**
     * Takes pixel coordinates and scales them by 100. It resets the shared GameCanvas fields that
     * draw, updateHitBox and applyWeapon read for kind 100.
     */
    public EnemyUnit(int posX, int posY) {
        // Pixel arguments become internal units, so (88, 104) is stored as 8800 and 10400.
        this.x = posX * 100;
        this.y = posY * 100;
        // loadData looks up stats by kind, so kind must be set first.
        this.kind = (byte) 100;
        // planeForm 0 and weaponLevels 0 select the first form-0 weapon. applyWeapon is not called
        // here, so part 0 keeps its table values at this point.
        GameCanvas.planeForm = (byte) 0;
        GameCanvas.formFrame = (byte) 2;
        GameCanvas.weaponLevels = 0;
        loadData();
        this.state = (byte) 5;
        // hp comes from loadData, so this must run after it. For example, an hp of 5 gives
        // a trailingHpWidth of 15.
        GameCanvas.trailingHpWidth = (byte) (this.hp * 3);
        // These are the kind-100 starting counters: 3 bombs, a respawn delay of 20 and a fire
        // interval of 4.
        GameCanvas.bombs = (byte) 3;
        GameCanvas.respawnDelay = (byte) 20;
        this.hurtTimer = (byte) 40;
        GameCanvas.fireCooldown = 0;
        GameCanvas.fireInterval = (byte) 4;
    }

    /**
     * Builds a scripted enemy. pattern chooses both its start position here and its motion in
     * update, and kind chooses its stats through loadData. halfWidth is read by the position
     * switch, so loadData must run before it.
     */
    public EnemyUnit(int movePattern, byte unitKind) {
        this.frame = (short) 0;
        this.pattern = (byte) movePattern;
        this.kind = unitKind;
        this.state = (byte) 1;
        loadData();
        // For example, an hp of 4 gives a reward of 40.
        this.reward = this.hp * 10;
        // loadData always sets initialShots to 1, so patterns 0 to 9 fire at most once. Patterns 10
        // and 21 to 23 time their fire by frame and never read shotsLeft.
        this.shotsLeft = this.initialShots;
        switch (movePattern) {
            case 0:
            case 1:
                // Patterns 0 and 1 start 2000 right of the 17600-wide view at a random height. dy
                // is picked to head toward the vertical middle: upward when y is below 10400 and
                // downward otherwise. Only pattern 1 applies dy in update.
                this.x = 19600;
                this.y = GameCanvas.randomRange(60, 148) * 100;
                if (this.y > 10400) {
                    this.dy = (short) GameCanvas.randomRange(-300, 0);
                    return;
                }
                this.dy = (short) GameCanvas.randomRange(0, 300);
                return;
            case 2:
                // Patterns 2 to 9 start just off the right edge, halfWidth past 17600, each at a
                // fixed height.
                this.x = 17600 + this.halfWidth;
                this.y = 3000;
                return;
            case 3:
                this.x = 17600 + this.halfWidth;
                this.y = 6000;
                return;
            case 4:
                this.x = 17600 + this.halfWidth;
                this.y = 9000;
                return;
            case 5:
                this.x = 17600 + this.halfWidth;
                this.y = 12000;
                return;
            case 6:
                this.x = 17600 + this.halfWidth;
                this.y = 15000;
                return;
            case 7:
                this.x = 17600 + this.halfWidth;
                this.y = 18000;
                return;
            case 8:
                this.x = 17600 + this.halfWidth;
                this.y = 20000;
                return;
            case 9:
                this.x = 17600 + this.halfWidth;
                this.y = 1000;
                return;
            case 10:
                // A frame of -20 gives 20 entry updates of x -= 300. That is a 6000-unit slide
                // before tracking and firing begin at frame 0.
                this.frame = (short) -20;
                this.x = 17600 + this.halfWidth;
                this.y = GameCanvas.randomRange(40, 178) * 100;
                return;
            case 21:
                this.frame = (short) -20;
                this.x = 19600;
                this.y = 10400;
                return;
            case 22:
                // The entry lasts 21 updates of y += 850, taking y from -7300 to 10550 before
                // frame 0.
                this.frame = (short) -21;
                this.x = 12000;
                this.y = -7300;
                return;
            case 23:
                // Twenty-five entry updates of x -= 300 take x from 19600 to 12100.
                this.frame = (short) -25;
                this.x = 19600;
                this.y = 10400;
                return;
            // Other pattern numbers get no position here, and update moves them in no branch; it
            // only runs checkHit for them.
            default:
                return;
        }
    }

    /**
     * For kind 100, draw also advances state. Forms 2 and 3 step the frame index in formFrame
     * once per call. Past 2 the form becomes 0, and below 0 it becomes 1. updateHitBox
     * then matches the hit box to the new frame.
     */
    public final void draw(Graphics g, Sprite sprite) {
        switch (this.kind) {
            case 100:
                switch (GameCanvas.planeForm) {
                    case 0:
                        // Form 0 draws flame sprite 0 at the sprite's flame point before the body,
                        // so the body is painted over it.
                        GameCanvas.flameSprites[0].drawAnimated(g, (this.x / 100) + sprite.flameX, (this.y / 100) + sprite.flameY);
                        sprite.drawAnimated(g, this.x / 100, this.y / 100);
                        return;
                    case 2:
                        sprite.drawFrame(GameCanvas.formFrame, g, this.x / 100, this.y / 100);
                        GameCanvas.formFrame = (byte) (GameCanvas.formFrame + 1);
                        if (GameCanvas.formFrame > 2) {
                            GameCanvas.planeForm = (byte) 0;
                        }
                        updateHitBox();
                        return;
                    case 3:
                        sprite.drawFrame(GameCanvas.formFrame, g, this.x / 100, this.y / 100);
                        GameCanvas.formFrame = (byte) (GameCanvas.formFrame - 1);
                        if (GameCanvas.formFrame < 0) {
                            GameCanvas.planeForm = (byte) 1;
                        }
                        updateHitBox();
                        return;
                    default:
                        sprite.drawAnimated(g, this.x / 100, this.y / 100);
                        return;
                }
            default:
                // Other kinds draw flame sprite 1 only when their sprite has a flame.
                if (sprite.hasFlame) {
                    GameCanvas.flameSprites[1].drawAnimated(g, (this.x / 100) + sprite.flameX, (this.y / 100) + sprite.flameY);
                }
                sprite.drawAnimated(g, this.x / 100, this.y / 100);
                return;
        }
    }

    /**
     * Forms 0 and 1 get a fixed box and also reload part 0 through applyWeapon. Other forms take
     * the box from frame index 0 to 3. Any other index leaves the box unchanged.
     */
    private void updateHitBox() {
        switch (GameCanvas.planeForm) {
            case 0:
                this.halfWidth = (short) 1300;
                this.halfHeight = (short) 600;
                applyWeapon();
                return;
            case 1:
                this.halfWidth = (short) 700;
                this.halfHeight = (short) 1500;
                applyWeapon();
                return;
            default:
                switch (GameCanvas.formFrame) {
                    case 0:
                        this.halfWidth = (short) 1200;
                        this.halfHeight = (short) 1400;
                        return;
                    case 1:
                        this.halfWidth = (short) 1400;
                        this.halfHeight = (short) 1400;
                        return;
                    case 2:
                        this.halfWidth = (short) 1300;
                        this.halfHeight = (short) 1200;
                        return;
                    case 3:
                        this.halfWidth = (short) 1200;
                        this.halfHeight = (short) 800;
                        return;
                    default:
                        return;
                }
        }
    }

    // 读取数据
    private void loadData() {
        try {
            // initialShots and burstFrame are set before the lookup, so they hold their values
            // even if the lookup throws.
            this.initialShots = (byte) 1;
            this.burstFrame = (byte) 0;
            // 单位数据
            int[] stats = getAttributes(this.kind);
            // The stats layout is half width, half height, dx, dy, damage and hp, then an x and y
            // pair per muzzle. Sizes, speeds and offsets are scaled by 100; damage and hp are not.
            this.halfWidth = (short) (stats[0] * 100);
            this.halfHeight = (short) (stats[1] * 100);
            // X轴速度
            this.dx = (short) (stats[2] * 100);
            // Y轴速度
            this.dy = (short) (stats[3] * 100);
            this.damage = (byte) stats[4];
            this.hp = (short) stats[5];
            // 发射点数量
            int length = (stats.length - 6) / 2;
            this.offsetX = new short[length];
            this.offsetY = new short[length];
            for (int i = 0; i < length; i++) {
                this.offsetX[i] = (short) (stats[(i * 2) + 6] * 100);
                this.offsetY[i] = (short) (stats[(i * 2) + 7] * 100);
            }
            loadParts();
        } catch (Exception e) {
            System.out.println("Load unit data error.");
        }
    }

    private void loadParts() {
        // Builds one Part per row from the row's first three bytes, so each row needs at least
        // three entries.
        byte[][] partData = Actor.getPartData(this.kind);
        // 创建部件数组
        this.parts = new Part[partData.length];
        for (int i = 0; i < partData.length; i++) {
            this.parts[i] = new Part(partData[i][0], partData[i][1], partData[i][2]);
        }
    }

    // 每帧更新
    public final void update() {
        // States 0 and 6 skip everything, including checkHit.
        if (this.state == 6 || this.state == 0) {
            return;
        }
        switch (this.pattern) {
            // Pattern 0 ignores dx and dy and slides 500 per frame. It fires straight at 180 on
            // frames where nextRandom() % 4 is 0, until shotsLeft runs out. It passes 1 to
            // isOutsideEdges, where the other patterns pass 7.
            case 0:
                this.x -= 500;
                if (GameCanvas.nextRandom() % 4 == 0 && this.shotsLeft > 0) {
                    shootAngles(new int[]{180});
                    this.shotsLeft = (byte) (this.shotsLeft - 1);
                }
                if (isOutsideEdges(1)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;

            case 1:
                // Pattern 1 uses the dx from loadData and the dy chosen in the constructor. It may
                // fire only on frames divisible by 15, starting with frame 0.
                this.x -= this.dx;
                this.y += this.dy;
                if (this.frame % 15 == 0 && this.shotsLeft > 0) {
                    shootAngles(new int[]{180});
                    this.shotsLeft = (byte) (this.shotsLeft - 1);
                }
                if (isOutsideEdges(7)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;
            case 2:
                this.x -= 500;
                if (GameCanvas.nextRandom() % 10 == 0 && this.shotsLeft > 0) {
                    // Patterns 2, 5 and 6 fire a two-bullet spread at 185 and 175 from muzzle 0
                    // with part 0.
                    shootAngles(new int[]{185, 175});
                    this.shotsLeft = (byte) (this.shotsLeft - 1);
                }
                if (isOutsideEdges(7)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;
            case 3:
                if (this.frame < 20) {
                    this.x -= 400;
                    this.y -= 300;
                } else {
                    this.x -= 600;
                    this.y += 200;
                }
                if (GameCanvas.nextRandom() % 10 == 0 && this.shotsLeft > 0) {
                    // Patterns 3, 4, 7 and 8 fire one 180 shot from muzzle 0 with part 0.
                    aimShot(0, 0, 180);
                    this.shotsLeft = (byte) (this.shotsLeft - 1);
                }
                // frame is reset to 0 before the increment, so later cycles run from 1 to 40.
                // After the first pass the climb lasts 19 frames instead of 20, and the descent
                // stays at 21.
                if (this.frame == 40) {
                    this.frame = (short) 0;
                }
                if (isOutsideEdges(7)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;
            case 4:
                if (this.frame < 50) {
                    this.x -= 500;
                    this.y += 300;
                } else {
                    this.x -= 500;
                    this.y -= 200;
                }
                if (GameCanvas.nextRandom() % 10 == 0 && this.shotsLeft > 0) {
                    aimShot(0, 0, 180);
                    this.shotsLeft = (byte) (this.shotsLeft - 1);
                }
                // Pattern 4 runs a cycle of 100 frames: 50 down-left, then up-left, with the same
                // one-frame shortening after the first pass.
                if (this.frame == 100) {
                    this.frame = (short) 0;
                }
                if (isOutsideEdges(7)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;
            case 5:
                // Pattern 5 never resets frame, so after frame 25 the unit keeps drifting
                // down-left until it leaves.
                if (this.frame < 25) {
                    this.x -= 400;
                    this.y -= 100;
                } else {
                    this.x -= 400;
                    this.y += 100;
                }
                if (GameCanvas.nextRandom() % 10 == 0 && this.shotsLeft > 0) {
                    shootAngles(new int[]{185, 175});
                    this.shotsLeft = (byte) (this.shotsLeft - 1);
                }
                if (isOutsideEdges(7)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;
            case 6:
                if (this.frame < 15) {
                    this.x -= 500;
                    this.y += 150;
                } else {
                    this.x -= 500;
                    this.y -= 150;
                }
                if (GameCanvas.nextRandom() % 10 == 0 && this.shotsLeft > 0) {
                    shootAngles(new int[]{185, 175});
                    this.shotsLeft = (byte) (this.shotsLeft - 1);
                }
                // Pattern 6 runs a period of 30 frames: 15 down-left, then up-left.
                if (this.frame == 30) {
                    this.frame = (short) 0;
                }
                if (isOutsideEdges(7)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;
            case 7:
                if (this.frame < 20) {
                    this.x -= 600;
                    this.y += 150;
                } else {
                    this.x -= 600;
                    this.y -= 150;
                }
                if (GameCanvas.nextRandom() % 10 == 0 && this.shotsLeft > 0) {
                    aimShot(0, 0, 180);
                    this.shotsLeft = (byte) (this.shotsLeft - 1);
                }
                if (this.frame == 40) {
                    this.frame = (short) 0;
                }
                if (isOutsideEdges(7)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;
            case 8:
                // Pattern 8 climbs for 50 frames and then descends, with no wrap.
                if (this.frame < 50) {
                    this.x -= 600;
                    this.y -= 300;
                } else {
                    this.x -= 600;
                    this.y += 200;
                }
                if (GameCanvas.nextRandom() % 10 == 0 && this.shotsLeft > 0) {
                    aimShot(0, 0, 180);
                    this.shotsLeft = (byte) (this.shotsLeft - 1);
                }
                if (isOutsideEdges(7)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;
            case 9:
                // Pattern 9 follows the same path as pattern 4 but without the wrap, so after
                // frame 50 it keeps rising until it leaves.
                if (this.frame < 50) {
                    this.x -= 500;
                    this.y += 300;
                } else {
                    this.x -= 500;
                    this.y -= 200;
                }
                if (GameCanvas.nextRandom() % 10 == 0 && this.shotsLeft > 0) {
                    // An angle of -1 makes Bullet aim the shot at the player.
                    fireAt(-1);
                    this.shotsLeft = (byte) (this.shotsLeft - 1);
                }
                if (isOutsideEdges(7)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;
            case 10:
                // During the entry phase pattern 10 only slides left. Tracking and firing start at
                // frame 0.
                if (this.frame < 0) {
                    this.x -= 300;
                } else {
                    // Every 10 frames dy is re-aimed at 200 toward the player's y, and y moves by
                    // dy on every frame in between. The unit can therefore pass the player's
                    // height by nearly 2000 before the next check.
                    if (this.frame % 10 == 0) {
                        if (this.y < GameCanvas.player.y) {
                            this.dy = (short) 200;
                        } else {
                            this.dy = (short) -200;
                        }
                    }
                    this.y += this.dy;
                    if (this.frame % 12 == 0) {
                        // Kinds 10 and 12 fall through. Kind 10 gets up to two random five-way
                        // fans and kind 12 up to one, and then both end with the kind-13 choice of
                        // one more fan or a two-shot volley.
                        switch (this.kind) {
                            case 6:
                                fireAt(-1);
                                break;
                            case 7:
                                fireAt(180);
                                break;
                            case 8:
                                shootAngles(new int[]{180, 225, 135});
                                break;
                            case 9:
                                shootAngles(new int[]{180, 120, 240, 210, 150});
                                break;
                            case 10:
                                if (GameCanvas.nextRandom() % 2 == 0) {
                                    shootAngles(new int[]{180, 120, 240, 210, 150});
                                }
                                // fall through
                            case 12:
                                if (GameCanvas.nextRandom() % 2 == 0) {
                                    shootAngles(new int[]{180, 120, 240, 210, 150});
                                }
                                // fall through
                            case 13:
                                if (GameCanvas.nextRandom() % 2 == 0) {
                                    shootAngles(new int[]{180, 120, 240, 210, 150});
                                } else {
                                    // The shot from muzzle 1 fills a slot first. Its index is
                                    // passed as the start, so the player-aimed shot from muzzle 0
                                    // searches from that slot onward.
                                    spawnShot(0, 0, -1, aimShot(1, 1, 180));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                this.frame = (short) (this.frame + 1);
                // 120 is a multiple of both 10 and 12, so wrapping there keeps the re-aim and fire
                // timings evenly spaced. This branch has no edge check, so update never sets its
                // state to 0.
                if (this.frame == 120) {
                    this.frame = (short) 0;
                    break;
                }
                break;
            case 21:
                if (this.frame < 0) {
                    this.x -= 300;
                } else if ((this.frame >= 35 && this.frame < 55) || ((this.frame >= 90 && this.frame < 110) || ((this.frame >= 145 && this.frame < 165) || (this.frame >= 200 && this.frame < 220)))) {
                    if (this.frame % 4 == 0) {
                        aimShot(1, 1, 175);
                        aimShot(1, 1, 185);
                        aimShot(1, 1, 180);
                    }
                } else {
                    // Outside bursts it fires a volley every 10 frames and moves up in 10-34 and
                    // 175-199 and down in 65-89 and 120-144. The 50 frames each way net zero
                    // movement.
                    if (this.frame % 10 == 0) {
                        aimShot(0, 1, 175);
                        aimShot(0, 1, 185);
                        aimShot(0, 0, 180);
                    }
                    if ((this.frame >= 10 && this.frame < 35) || (this.frame >= 175 && this.frame < 200)) {
                        this.y -= 300;
                    } else if ((this.frame >= 65 && this.frame < 90) || (this.frame >= 120 && this.frame < 145)) {
                        this.y += 300;
                    } else if (this.frame >= 220) {
                        // Frame 220 still fires its volley before the reset, and the increment
                        // then starts the next cycle at 1.
                        this.frame = (short) 0;
                    }
                }
                if (isOutsideEdges(7)) {
                    this.state = (byte) 0;
                }
                this.frame = (short) (this.frame + 1);
                break;
            case 22:
                if (this.frame < 0) {
                    this.y += 850;
                } else if ((this.frame > 1 && this.frame < 10) || ((this.frame > 35 && this.frame < 45) || ((this.frame > 75 && this.frame < 100) || ((this.frame > 125 && this.frame < 150) || (this.frame > 205 && this.frame < 220))))) {
                    if (this.frame % 4 == 0) {
                        aimShot(0, 0, 170);
                        aimShot(0, 0, 190);
                        aimShot(1, 1, 170);
                        aimShot(1, 1, 190);
                        aimShot(2, 2, 180);
                    }
                } else {
                    if (this.frame % 10 == 0) {
                        aimShot(1, 1, 180);
                        aimShot(2, 2, 180);
                        aimShot(0, 0, 180);
                    }
                    if ((this.frame >= 10 && this.frame <= 35) || (this.frame >= 180 && this.frame <= 205)) {
                        this.y += 300;
                    } else if ((this.frame >= 50 && this.frame <= 75) || (this.frame >= 100 && this.frame <= 125)) {
                        this.y -= 300;
                    } else if (this.frame >= 150 && this.frame <= 165) {
                        this.y += 1000;
                    } else if (this.frame >= 165 && this.frame < 180) {
                        this.y -= 1100;
                    }
                    // Frames 155, 160, 165, 170 and 175 add a five-way fan.
                    if (this.frame > 150 && this.frame < 180 && this.frame % 5 == 0) {
                        shootAngles(new int[]{180, 175, 170, 185, 190});
                    }
                    if (isOutsideEdges(7)) {
                        this.state = (byte) 0;
                    } else if (this.frame >= 220) {
                        this.frame = (short) 0;
                    }
                }
                this.frame = (short) (this.frame + 1);
                break;
            // Pattern 23 scripts a cycle of about 270 frames using muzzles and parts 0 to 4, so
            // this kind needs five of each. Each step is checked on its own with strict bounds, so
            // frames such as 20 and 25 fall in no movement window.
            case 23:
                if (this.frame < 0) {
                    this.x -= 300;
                } else {
                    if (this.frame % 10 == 0) {
                        // This volley from muzzles 0 and 1 runs every 10 frames for the whole
                        // cycle.
                        aimShot(1, 1, 170);
                        aimShot(1, 1, 190);
                        aimShot(0, 0, 190);
                        aimShot(0, 0, 170);
                    }
                    if (this.frame > 5 && this.frame < 10 && this.frame % 2 == 0) {
                        aimShot(2, 3, 170);
                        aimShot(2, 3, 190);
                        aimShot(2, 3, 180);
                    }
                    if (this.frame > 10 && this.frame < 20) {
                        this.x += 300;
                        this.y += 300;
                    }
                    if (this.frame > 20 && this.frame < 25 && this.frame % 4 == 0) {
                        aimShot(3, 2, 170);
                        aimShot(3, 2, 190);
                        aimShot(4, 4, 170);
                        aimShot(4, 4, 190);
                    }
                    if (this.frame > 25 && this.frame < 35) {
                        this.x -= 300;
                        this.y += 300;
                    }
                    if (this.frame > 35 && this.frame < 40 && this.frame % 4 == 0) {
                        aimShot(2, 3, 220);
                        aimShot(2, 3, 200);
                        aimShot(2, 3, 180);
                        aimShot(2, 3, 160);
                        aimShot(2, 3, 140);
                    }
                    if (this.frame > 40 && this.frame < 50 && this.frame % 4 == 0) {
                        aimShot(3, 2, 170);
                        aimShot(3, 2, 190);
                        aimShot(4, 4, 170);
                        aimShot(4, 4, 190);
                    }
                    if (this.frame > 50 && this.frame < 70) {
                        this.y -= 300;
                    }
                    if (this.frame > 70 && this.frame < 80 && this.frame % 4 == 0) {
                        aimShot(2, 3, 220);
                        aimShot(2, 3, 200);
                        aimShot(2, 3, 180);
                        aimShot(2, 3, 160);
                        aimShot(2, 3, 140);
                    }
                    if (this.frame > 80 && this.frame < 100) {
                        this.y -= 300;
                    }
                    if (this.frame > 100 && this.frame < 110 && this.frame % 4 == 0) {
                        aimShot(2, 3, 220);
                        aimShot(2, 3, 200);
                        aimShot(2, 3, 180);
                        aimShot(2, 3, 160);
                        aimShot(2, 3, 140);
                    }
                    if (this.frame > 110 && this.frame < 120 && this.frame % 4 == 0) {
                        aimShot(2, 3, 220);
                        aimShot(2, 3, 200);
                        aimShot(2, 3, 180);
                        aimShot(2, 3, 160);
                        aimShot(2, 3, 140);
                    }
                    if (this.frame > 120 && this.frame < 130) {
                        this.x += 300;
                        this.y += 300;
                    }
                    if (this.frame > 130 && this.frame < 135 && this.frame % 4 == 0) {
                        aimShot(0, 3, 180);
                        aimShot(0, 3, 190);
                        aimShot(1, 3, 180);
                        aimShot(1, 3, 170);
                    }
                    if (this.frame > 135 && this.frame < 145) {
                        this.x -= 300;
                        this.y += 300;
                    }
                    if (this.frame > 145 && this.frame < 155 && this.frame % 4 == 0) {
                        shootAngles(new int[]{180, 175, 170, 185, 190});
                    }
                    if (this.frame > 155 && this.frame < 160) {
                        this.x += 400;
                        this.y -= 400;
                        if (this.frame % 4 == 0) {
                            aimShot(2, 4, 180);
                            aimShot(3, 1, 200);
                            aimShot(4, 1, 160);
                        }
                    }
                    if (this.frame > 160 && this.frame < 165) {
                        this.x += 400;
                        this.y += 400;
                        if (this.frame % 4 == 0) {
                            aimShot(2, 4, 180);
                            aimShot(3, 1, 160);
                            aimShot(4, 1, 200);
                        }
                    }
                    if (this.frame > 165 && this.frame < 170) {
                        this.x -= 400;
                        this.y += 400;
                        if (this.frame % 4 == 0) {
                            aimShot(2, 4, 180);
                            aimShot(0, 1, 200);
                            aimShot(1, 1, 160);
                        }
                    }
                    if (this.frame > 170 && this.frame < 175) {
                        this.x -= 400;
                        this.y -= 400;
                        if (this.frame % 4 == 0) {
                            aimShot(2, 0, 180);
                            aimShot(1, 3, 200);
                            aimShot(0, 3, 160);
                        }
                    }
                    if (this.frame > 175 && this.frame < 180 && this.frame % 4 == 0) {
                        shootAngles(new int[]{180, 175, 170, 185, 190});
                    }
                    // Frames 181-186 dash left 6 × 2000 = 12000, and frames 191-212 come back 22 ×
                    // 500 = 11000.
                    if (this.frame > 180 && this.frame < 187) {
                        this.x -= 2000;
                    }
                    if (this.frame > 190 && this.frame < 213) {
                        this.x += 500;
                    }
                    if (this.frame > 215 && this.frame < 225) {
                        this.x -= 1300;
                        this.y -= 500;
                    }
                    if (this.frame > 225 && this.frame < 240) {
                        this.x += 800;
                        this.y += 400;
                    }
                    if (this.frame > 240 && this.frame < 250) {
                        this.x -= 1300;
                        this.y += 400;
                    }
                    if (this.frame > 250 && this.frame < 265) {
                        this.x += 800;
                        this.y -= 400;
                    }
                    if (this.frame > 265 & this.frame < 270) {
                        this.y += 180;
                        this.x += 500;
                        System.out.println("aaaaaaaaaaaaa");
                    }
                    if (isOutsideEdges(7)) {
                        this.state = (byte) 0;
                    }
                    // Frame 271 resets to 0 and the increment makes it 1. Later cycles therefore
                    // skip frame 0 and fire their first volley at frame 10.
                    if (this.frame > 270) {
                        this.frame = (short) 0;
                    }
                }
                this.frame = (short) (this.frame + 1);
                break;
        }
        // Contact with the player is tested after every pattern, including pattern numbers with no
        // case.
        checkHit();
    }

    /**
     * Each spawnAt call returns the slot it filled, and the next search starts there. When the
     * array is full, the returned length makes every later search end at once.
     */
    private void shootAngles(int[] angles) {
        int i = 0;
        if (angles != null) {
            for (int angle : angles) {
                i = spawnAt(angle, i);
            }
            return;
        }

        // 未指定角度时向八个方向发射
        spawnAt(315, spawnAt(270, spawnAt(225, spawnAt(180, spawnAt(135, spawnAt(90, spawnAt(45, spawnAt(0, 0))))))));
    }

    /**
     * Contact works both ways. The player takes this unit's attack when the player's hurtTimer is
     * 0, and this unit takes the player's damage unless bombTimer is nonzero.
     */
    private void checkHit() {
        if (this.state != 1 || GameCanvas.player.state == 0 || GameCanvas.player.state == 6 || !collidesWith(GameCanvas.player)) {
            return;
        }
        if (GameCanvas.player.hurtTimer == 0) {
            GameCanvas.applyAttack(this);
        }
        if (GameCanvas.bombTimer == 0) {
            GameCanvas.damageEnemy(this, GameCanvas.player.damage);
        }
    }

    /**
     * weaponLevels packs two counters into decimal digits. The ones digit is for forms 0 and 2, the
     * tens digit for forms 1 and 3, and each is capped at 2. For example, 12 under form 1 becomes
     * 22 and then stays 22.
     */
    public final void raiseWeaponLevel() {
        switch (GameCanvas.planeForm) {
            case 0:
            case 2:
                if (GameCanvas.weaponLevels % 10 < 2) {
                    GameCanvas.weaponLevels++;
                }
                break;
            case 1:
            case 3:
                if (GameCanvas.weaponLevels / 10 < 2) {
                    GameCanvas.weaponLevels += 10;
                }
                break;
            default:
                break;
        }
        // Under forms 2 and 3 the level is stored but applyWeapon changes nothing. It takes effect
        // when draw finishes the change and updateHitBox calls applyWeapon for form 0 or 1.
        applyWeapon();
    }

    /**
     * Only part 0 is rewritten, so parts must hold at least one entry. Forms 2 and 3 leave the
     * parts unchanged.
     */
    private void applyWeapon() {
        // Level n under form 0 gives bullet kind 3 + n with damage 10, 15 or 20. Under form 1 it
        // gives kind n with damage 15, 18 or 20. Every case sets speed 1200 and fireInterval 4.
        switch (GameCanvas.planeForm) {
            case 0:
                switch (GameCanvas.weaponLevels % 10) {
                    case 0:
                        this.parts[0].kind = (byte) 3;
                        this.parts[0].damage = (byte) 10;
                        this.parts[0].speed = (short) 1200;
                        GameCanvas.fireInterval = (byte) 4;
                        return;
                    case 1:
                        this.parts[0].kind = (byte) 4;
                        this.parts[0].damage = (byte) 15;
                        this.parts[0].speed = (short) 1200;
                        GameCanvas.fireInterval = (byte) 4;
                        return;
                    case 2:
                        this.parts[0].kind = (byte) 5;
                        this.parts[0].damage = (byte) 20;
                        this.parts[0].speed = (short) 1200;
                        GameCanvas.fireInterval = (byte) 4;
                        return;
                    default:
                        return;
                }
            case 1:
                switch (GameCanvas.weaponLevels / 10) {
                    case 0:
                        this.parts[0].kind = (byte) 0;
                        this.parts[0].damage = (byte) 15;
                        this.parts[0].speed = (short) 1200;
                        GameCanvas.fireInterval = (byte) 4;
                        return;
                    case 1:
                        this.parts[0].kind = (byte) 1;
                        this.parts[0].damage = (byte) 18;
                        this.parts[0].speed = (short) 1200;
                        GameCanvas.fireInterval = (byte) 4;
                        return;
                    case 2:
                        this.parts[0].kind = (byte) 2;
                        this.parts[0].damage = (byte) 20;
                        this.parts[0].speed = (short) 1200;
                        GameCanvas.fireInterval = (byte) 4;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void fire() {
        // shotCycle cycles from 0 to 11.
        if (++GameCanvas.shotCycle == 12) {
            GameCanvas.shotCycle = 0;
        }
        // Every branch fires from muzzle 1, so this kind needs at least two muzzle offsets. Forms
        // other than 0 and 1 fire nothing.
        switch (GameCanvas.planeForm) {
            case 0:
                // All three form-0 levels fire the same single angle-0 shot, so the level shows
                // only through part 0's kind and damage.
                switch (GameCanvas.weaponLevels % 10) {
                    case 0:
                        spawnBullet(1, 0, 0);
                        return;
                    case 1:
                        spawnBullet(1, 0, 0);
                        return;
                    case 2:
                        spawnBullet(1, 0, 0);
                        return;
                    default:
                        return;
                }
            case 1:
                spawnBullet(1, 0, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Returns the filled slot, or bullets.length when no slot from start onward is free. bulletCount
     * counts only successful spawns. getBulletOffset is added here and subtracted in spawnShot.
     */
    private int spawnBullet(int muzzle, int angle, int start) {
        // 玩家子弹，放入第一个空位
        int i = start;
        while (i < GameCanvas.bullets.length) {
            if (GameCanvas.bullets[i] == null) {
                // Shots always use part 0's kind, damage and speed, and fromPlayer is true so
                // Bullet tests them against enemies.
                GameCanvas.bullets[i] = new Bullet(this.x + this.offsetX[muzzle] + getBulletOffset(this.parts[0].kind), this.y + this.offsetY[muzzle], this.parts[0].kind, this.parts[0].damage, this.parts[0].speed, angle, true);
                GameCanvas.bulletCount++;
                break;
            }
            i++;
        }
        return i;
    }

    private int fireAt(int angle) {
        // Always searches from slot 0, using muzzle 0 and part 0.
        return spawnShot(0, 0, angle, 0);
    }

    private int spawnAt(int angle, int start) {
        // Uses muzzle 0 and part 0 but lets a spread continue its slot search from start.
        return spawnShot(0, 0, angle, start);
    }

    private int aimShot(int muzzle, int part, int angle) {
        // Searches from slot 0. Muzzle and part are chosen separately, so a shot can leave one
        // muzzle with another part's bullet.
        return spawnShot(muzzle, part, angle, 0);
    }

    // 敌机子弹，放入第一个空位
    private int spawnShot(int muzzle, int part, int angle, int start) {
        int i = start;
        while (i < GameCanvas.enemyBullets.length) {
            if (GameCanvas.enemyBullets[i] == null) {
                // x is shifted back by getBulletOffset of the bullet kind, the opposite way from
                // player shots. The method returns the filled slot, or enemyBullets.length when
                // none is free.
                GameCanvas.enemyBullets[i] = new Bullet(this.x + this.offsetX[muzzle] - getBulletOffset(this.parts[part].kind), this.y + this.offsetY[muzzle], this.parts[part].kind, this.parts[part].damage, this.parts[part].speed, angle, false);
                GameCanvas.enemyBulletCount++;
                break;
            }
            i++;
        }
        return i;
    }
}
