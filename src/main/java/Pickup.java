/*
 * Moves a collectible that bounces off the view edges a limited number of times and applies its
 * effect when it touches the player. Score kinds then show their value as text for a few updates
 * before removal. Once state becomes 2, bounces serves as that display countdown.
 */
import javax.microedition.lcdui.Graphics;

public final class Pickup extends Actor {
    
    /**
     * Holds the amount added to hp, bombs or score, which is also the text drawn in state 2.
     */
    int value;
    
    /**
     * Counts the wall contacts left before bouncing stops. Each wall touched in an update costs
     * one, so a corner costs two.
     */
    byte bounces;
    
    /**
     * Passed to isOutsideEdges. It is 15 unless kind is 3 or 4, which set it to 1.
     */
    int edges;

    /**
     * Pickups start moving away from the nearer side: x above 8800, the middle of the 17600 width,
     * moves left. Kinds 3 and 4 instead drift left, never bounce and are removed only past the left
     * edge.
     */
    public Pickup(int posX, int posY, int pickupType, int pickupValue) {
        this.x = posX;
        this.y = posY;
        this.edges = 15;
        this.state = (byte) 1;
        this.dx = posX > 8800 ? (short) -300 : (short) 300;
        this.dy = GameCanvas.nextRandom() % 2 == 0 ? (short) -300 : (short) 300;
        this.bounces = (byte) 6;
        this.value = pickupValue;
        this.kind = (byte) pickupType;
        switch (pickupType) {
            case 0:
                this.halfWidth = (short) 700;
                this.halfHeight = (short) 700;
                return;
            case 1:
                this.halfWidth = (short) 400;
                this.halfHeight = (short) 700;
                return;
            case 2:
                this.halfWidth = (short) 600;
                this.halfHeight = (short) 600;
                return;
            case 3:
                this.halfWidth = (short) 1000;
                this.halfHeight = (short) 1000;
                // X轴速度
                this.dx = (short) -200;
                // Y轴速度
                this.dy = (short) 0;
                this.edges = 1;
                this.bounces = (byte) 0;
                return;
            case 4:
                this.halfWidth = (short) 1100;
                this.halfHeight = (short) 2600;
                // X轴速度
                this.dx = (short) -200;
                // Y轴速度
                this.dy = (short) 0;
                this.edges = 1;
                this.bounces = (byte) 0;
                return;
            default:
                return;
        }
    }

    public final void draw(Graphics g, Sprite sprite) {
        if (this.state == 2) {
            // The clip is reset to the full 176 by 208 view first. Anchor 20 is Graphics.TOP |
            // Graphics.LEFT, so the text's top-left corner sits at the center x and the top of the
            // hit box.
            g.setClip(0, 0, 176, 208);
            // 帧
            g.setColor(GameCanvas.frameTick % 2 == 0 ? 16711680 : 16776960);
            g.drawString(this.value + "", this.x / 100, (this.y - this.halfHeight) / 100, 20);
            return;
        }
        sprite.drawAnimated(g, this.x / 100, this.y / 100);
    }

    public final void update() {
        // In state 2 the pickup neither moves nor collides. bounces counts down from 10, so the
        // text shows for 10 updates.
        if (this.state == 2) {
            this.bounces = (byte) (this.bounces - 1);
            if (this.bounces == 0) {
                this.state = (byte) 0;
            }
        } else {
            this.x += this.dx;
            this.y += this.dy;
            if (this.bounces > 0) {
                // The left wall is hit when x - halfWidth is 0 or less. The top and bottom use
                // fixed margins of 2000 and 1000 instead of the hit box.
                if ((this.x - this.halfWidth) + 1 <= 1) {
                    this.dx = (short) Math.abs(this.dx);
                    this.bounces = (byte) (this.bounces - 1);
                }
                if (this.x + this.halfWidth >= 17600) {
                    this.dx = (short) (-Math.abs(this.dx));
                    this.bounces = (byte) (this.bounces - 1);
                }
                if (this.y - 2000 <= 0) {
                    this.dy = (short) Math.abs(this.dy);
                    this.bounces = (byte) (this.bounces - 1);
                }
                if (this.y + 1000 >= 20800) {
                    this.dy = (short) (-Math.abs(this.dy));
                    this.bounces = (byte) (this.bounces - 1);
                }
            }
            // The effect is checked after moving. Kinds 3 and 4 switch to showing their value, and
            // other kinds vanish at once.
            if (applyEffect()) {
                if (this.kind == 3 || this.kind == 4) {
                    this.state = (byte) 2;
                    // 数值显示的帧数
                    this.bounces = (byte) 10;
                } else {
                    this.state = (byte) 0;
                }
            }
            // Leaving the view still removes a pickup that has just switched to state 2.
            if (isOutsideEdges(this.edges)) {
                this.state = (byte) 0;
            }
        }
    }

    /**
     * Returns true on any contact with the player, even for a kind not listed here. Kind 0 caps
     * hp at 20 before copying it into trailingHpWidth.
     */
    private boolean applyEffect() {
        if (GameCanvas.player.state == 0 || GameCanvas.player.state == 6 || !collidesWith(GameCanvas.player)) {
            return false;
        }
        switch (this.kind) {
            case 0:
                // For example, hp 18 plus value 5 gives 23, which is cut to 20.
                GameCanvas.player.hp = (short) (GameCanvas.player.hp + this.value);
                if (GameCanvas.player.hp > 20) {
                    GameCanvas.player.hp = (short) 20;
                }
                GameCanvas.trailingHpWidth = (byte) GameCanvas.player.hp;
                break;
            case 1:
                if (GameCanvas.bombs < 3) {
                    GameCanvas.bombs = (byte) (GameCanvas.bombs + this.value);
                    break;
                }
                GameCanvas.bombs = (byte) 3;
                break;
            case 2:
                // The player's raiseWeaponLevel also reloads part 0 through applyWeapon when the
                // form is 0 or 1.
                GameCanvas.player.raiseWeaponLevel();
                break;
            case 3:
            case 4:
                GameCanvas.score += this.value;
                break;
        }
        return true;
    }
}
