/*
 * Moves one projectile in hundredths of a pixel, sizes its hit box by bullet type, and on each
 * update tests it against either the live enemies or the player. A hit or leaving the bounds sets
 * state to 0, and the bullet never clears its own array slot. draw divides the position by 100 to
 * get pixel coordinates.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet extends Actor {
    
    /**
     * 是否为玩家发射的子弹
     * 玩家子弹检测与敌机的碰撞
     * 否则检测与玩家的碰撞
     */
    public boolean fromPlayer;

    public Bullet(int bulletX, int bulletY, byte bulletType, byte bulletDamage, int bulletSpeed, int fireAngle, boolean fromPlayer) {
        x = bulletX;
        y = bulletY;
        this.fromPlayer = fromPlayer;
        this.state = (byte) 1;
        // An angle of -1 hands aiming to aimAt toward GameCanvas.player. Any other value goes
        // through GameData's cosine and sine.
        setVelocity(fireAngle, bulletSpeed);
        damage = bulletDamage;
        this.kind = bulletType;
        // Bullet types with no case here leave halfWidth and halfHeight as they were before the
        // constructor ran.
        switch (bulletType) {
            case 0:
                halfWidth = 500;
                halfHeight = 500;
                return;

            case 1:
                halfWidth = 800;
                halfHeight = 900;
                return;

            case 2:
                halfWidth = 700;
                halfHeight = 1200;
                return;

            case 3:
            case 4:
            case 11:
                halfWidth = 1000;
                halfHeight = 200;
                return;

            case 5:
                halfWidth = 400;
                halfHeight = 200;
                return;

            case 6:
            case 7:
            case 8:
            case 10:
                halfWidth = 400;
                halfHeight = 400;
                return;

            case 9:
                halfWidth = 300;
                halfHeight = 300;
                return;

            case 12:
                halfWidth = 500;
                halfHeight = 200;
                return;
        }
    }

    private void setVelocity(int angle, int speed) {
        if (angle == -1) {
            super.aimAt(speed, GameCanvas.player);
            return;
        }
        // The product of the trig value and speed is divided by 10000 and cut to a short. Integer
        // division drops the fraction toward zero.
        this.dx = (short) ((GameData.cos(angle) * speed) / 10000);
        this.dy = (short) ((GameData.sin(angle) * speed) / 10000);
    }

    // 更新子弹位置
    public final void update() {
        this.x += this.dx;
        this.y += this.dy;
        // Only one side is tested per bullet, so player bullets never test the player and enemy
        // bullets never test enemies. The boolean results are not used here.
        if (this.fromPlayer) {
            checkEnemyHit();
        } else {
            checkPlayerHit();
        }
        // Bounds are checked after the hit test, so a bullet that hits on its last frame in view
        // still lands.
        if (isOutOfBounds()) {
            this.state = (byte) 0;
        }
    }

    public final void draw(Graphics g, Sprite sprite) {
        sprite.drawAnimated(g, this.x / 100, this.y / 100);
    }

    // 敌机子弹与玩家的碰撞检测
    private boolean checkPlayerHit() {
        if (GameCanvas.player.state == 0 || GameCanvas.player.state == 6 || !collidesWith(GameCanvas.player)) {
            return false;
        }
        // The bullet is spent on contact even while hurtTimer is nonzero, and then it is absorbed
        // without damage.
        this.state = (byte) 0;
        if (GameCanvas.player.hurtTimer == 0) {
            // 玩家的hurtTimer为0时处理命中
            GameCanvas.applyAttack(this);
        }
        return true;
    }

    // 玩家子弹与敌机的碰撞检测
    private boolean checkEnemyHit() {
        // Counts non-null enemy slots. The search stops after enemyCount of them without a hit,
        // and a bullet damages at most one enemy.
        byte counted = 0;
        for (int i = 0; i < GameCanvas.enemies.length; i++) {
            if (GameCanvas.enemies[i] != null) {
                if (GameCanvas.enemies[i].state == 1 && collidesWith(GameCanvas.enemies[i])) {
                    this.state = (byte) 0;
                    // 玩家子弹攻击敌机
                    GameCanvas.damageEnemy(GameCanvas.enemies[i], this.damage);
                    return true;
                }
                counted++;
            }
            if (counted >= GameCanvas.enemyCount) {
                return false;
            }
        }
        return false;
    }
}
