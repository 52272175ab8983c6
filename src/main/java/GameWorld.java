import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld {
    /**
     * 0 ready: the level's banner for about ten frames, then play. 1 play. 2 over: the game-over
     * or won banner for about two seconds, then the title.
     */
    public int mode;
    GameCanvas canvas;
    // Hero and enemies by SPRITE_NAMES index 0 to 6.
    Image[] sprites;
    Image background;
    int level;
    int lives;
    int hp;
    // Enemies destroyed in this level.
    int kills;
    int timer;
    // Frames left in which hits do not touch the hero.
    int hurtTicks;
    int heroX;
    int heroY;
    // 0 on the ground, otherwise the frame of the jump arc, 1 to 8.
    int jumpTicks;
    int moveX;
    int moveY;
    byte face;
    boolean autoFire;
    // One special attack per life.
    boolean specialReady;
    boolean menuRequested;
    // Kind 0 marks a free enemy slot; 1 to 6 index SPRITE_NAMES.
    int[] enemyKind = new int[GameConstants.ENEMY_COUNT];
    int[] enemyX = new int[GameConstants.ENEMY_COUNT];
    int[] enemyY = new int[GameConstants.ENEMY_COUNT];
    int[] enemyJump = new int[GameConstants.ENEMY_COUNT];
    int[] enemyTicks = new int[GameConstants.ENEMY_COUNT];
    byte[] enemyAction = new byte[GameConstants.ENEMY_COUNT];
    // The first MAX_BULLETS shot slots are the hero's, the rest the enemies'; speed 0 marks a free
    // slot.
    int[] shotX = new int[2 * GameConstants.MAX_BULLETS];
    int[] shotY = new int[2 * GameConstants.MAX_BULLETS];
    int[] shotSpeed = new int[2 * GameConstants.MAX_BULLETS];

    public GameWorld(GameCanvas canvas) {
        this.canvas = canvas;
        this.sprites = new Image[7];
        for (int i = 0; i < 7; i++)
            this.sprites[i] = canvas.loader.loadImage(GameConstants.SPRITE_NAMES[i]);
        this.background = canvas.loader.loadImage(GameConstants.LEVEL_NAMES[0]);
        this.lives = GameConstants.PLAYER_COUNT;
        this.hp = GameConstants.HP_MAX;
        this.specialReady = true;
        this.face = GameConstants.DIR_RIGHT;
        this.heroX = 20;
        this.heroY = 140;
    }

    // Starts the music when it is on and not playing: at the start, after reset, menu or hide.
    public void refresh() {
        if (this.canvas.soundOn && this.canvas.soundState != 1) {
            this.canvas.units[0].play();
            this.canvas.soundState = 1;
        }
    }

    public int update() {
        if (this.menuRequested) {
            this.menuRequested = false;
            return GameConstants.STATE_TITLE;
        }
        switch (this.mode) {
            case 0:
                if (++this.timer > 10) {
                    this.timer = 0;
                    this.moveX = 0;
                    this.moveY = 0;
                    this.mode = over() ? 2 : 1;
                }
                break;
            case 1:
                play();
                break;
            case 2:
                if (++this.timer > 20) {
                    // Ends the game as the confirm screen does; the title follows out of play.
                    GameCanvas.inGame = false;
                    this.canvas.units[0].reset();
                    this.canvas.menuIndex = 1;
                    return GameConstants.STATE_TITLE;
                }
        }
        return GameConstants.NO_STATE;
    }

    private boolean over() {
        return this.lives == 0 || this.kills >= GameConstants.STAGE_COUNT;
    }

    // Clears the screen and shows the banner of what comes next.
    private void newRound() {
        for (int i = 0; i < this.enemyKind.length; i++)
            this.enemyKind[i] = 0;
        for (int i = 0; i < this.shotSpeed.length; i++)
            this.shotSpeed[i] = 0;
        this.timer = 0;
        this.mode = over() ? 2 : 0;
    }

    // Height above the ground at frame t of a jump arc; 32 px at its top.
    private static int lift(int t) {
        return t * (8 - t) << 1;
    }

    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // A touch costs one HP, unless the hero is in the air or was just hit; at 0 HP a life is lost.
    private boolean hitHero(int x, int y, int w, int h) {
        if (this.jumpTicks != 0 || this.hurtTicks != 0
                || !overlaps(x, y, w, h, this.heroX, this.heroY, this.sprites[0].getWidth(), this.sprites[0].getHeight()))
            return false;
        this.hurtTicks = 10;
        if (--this.hp == 0) {
            this.lives--;
            this.hp = GameConstants.HP_MAX;
            this.specialReady = true;
            newRound();
        }
        return true;
    }

    private void play() {
        // The hero keeps to the ground band, the lower part of the screen.
        Image hero = this.sprites[0];
        this.heroX = Math.max(0, Math.min(GameConstants.SCREEN_WIDTH - hero.getWidth(), this.heroX + this.moveX * 4));
        this.heroY = Math.max(100, Math.min(GameConstants.SCREEN_HEIGHT - hero.getHeight(), this.heroY + this.moveY * 4));
        if (this.jumpTicks > 0 && ++this.jumpTicks > 8)
            this.jumpTicks = 0;
        if (this.hurtTicks > 0)
            this.hurtTicks--;
        if (this.autoFire && (GameCanvas.frameCounter & 1) == 0)
            fire();
        // A new enemy enters at the right edge every 15 frames while a slot is free.
        if (GameCanvas.frameCounter % 15 == 0)
            for (int i = 0; i < this.enemyKind.length; i++)
                if (this.enemyKind[i] == 0) {
                    int kind = 1 + GameCanvas.random.nextInt(2 * (this.level + 1));
                    this.enemyKind[i] = kind;
                    this.enemyX[i] = GameConstants.SCREEN_WIDTH - this.sprites[kind].getWidth();
                    this.enemyY[i] = 100 + GameCanvas.random.nextInt(109 - this.sprites[kind].getHeight());
                    this.enemyJump[i] = 0;
                    this.enemyTicks[i] = 10;
                    this.enemyAction[i] = GameConstants.ACTION_NONE;
                    break;
                }
        for (int i = 0; i < this.shotSpeed.length; i++) {
            if (this.shotSpeed[i] == 0)
                continue;
            this.shotX[i] += this.shotSpeed[i];
            if (this.shotX[i] < -4 || this.shotX[i] > GameConstants.SCREEN_WIDTH) {
                this.shotSpeed[i] = 0;
            } else if (i < GameConstants.MAX_BULLETS) {
                for (int j = 0; j < this.enemyKind.length; j++)
                    if (this.enemyKind[j] != 0 && overlaps(this.shotX[i], this.shotY[i], 4, 2, this.enemyX[j], this.enemyY[j] - lift(this.enemyJump[j]),
                            this.sprites[this.enemyKind[j]].getWidth(), this.sprites[this.enemyKind[j]].getHeight())) {
                        this.enemyKind[j] = 0;
                        this.shotSpeed[i] = 0;
                        this.kills++;
                        break;
                    }
            } else if (hitHero(this.shotX[i], this.shotY[i], 4, 2)) {
                this.shotSpeed[i] = 0;
            }
        }
        for (int i = 0; i < this.enemyKind.length; i++) {
            if (this.enemyKind[i] == 0)
                continue;
            Image image = this.sprites[this.enemyKind[i]];
            if (--this.enemyTicks[i] <= 0) {
                this.enemyAction[i] = (byte) GameCanvas.random.nextInt(5);
                this.enemyTicks[i] = 10 + GameCanvas.random.nextInt(20);
                if (this.enemyAction[i] == GameConstants.ACTION_JUMP)
                    this.enemyJump[i] = 1;
                if (this.enemyAction[i] == GameConstants.ACTION_SHOT)
                    for (int j = GameConstants.MAX_BULLETS; j < this.shotSpeed.length; j++)
                        if (this.shotSpeed[j] == 0) {
                            this.shotX[j] = this.enemyX[i] + (image.getWidth() >> 1);
                            this.shotY[j] = this.enemyY[i] + (image.getHeight() >> 1);
                            this.shotSpeed[j] = this.heroX < this.enemyX[i] ? -5 : 5;
                            break;
                        }
            }
            // Moving goes 2 px a frame towards the hero; moving back goes away from it.
            int dx = this.heroX < this.enemyX[i] ? -2 : 2;
            if (this.enemyAction[i] == GameConstants.ACTION_MOVE) {
                this.enemyX[i] += dx;
                this.enemyY[i] += this.heroY + hero.getHeight() < this.enemyY[i] + image.getHeight() ? -1 : 1;
            } else if (this.enemyAction[i] == GameConstants.ACTION_MOVE_BACK) {
                this.enemyX[i] = Math.max(0, Math.min(GameConstants.SCREEN_WIDTH - image.getWidth(), this.enemyX[i] - dx));
            }
            if (this.enemyJump[i] > 0 && ++this.enemyJump[i] > 8)
                this.enemyJump[i] = 0;
            hitHero(this.enemyX[i], this.enemyY[i] - lift(this.enemyJump[i]), image.getWidth(), image.getHeight());
        }
        // STAGE_COUNT kills clear a level; clearing the last one wins.
        if (this.kills >= GameConstants.STAGE_COUNT) {
            if (this.level + 1 < GameConstants.LEVEL_NAMES.length) {
                this.level++;
                this.kills = 0;
                this.background = this.canvas.loader.loadImage(GameConstants.LEVEL_NAMES[this.level]);
            }
            newRound();
        }
    }

    // One hero shot the way the hero faces, while fewer than MAX_BULLETS fly.
    private void fire() {
        for (int i = 0; i < GameConstants.MAX_BULLETS; i++)
            if (this.shotSpeed[i] == 0) {
                Image hero = this.sprites[0];
                this.shotX[i] = this.face == GameConstants.DIR_LEFT ? this.heroX - 4 : this.heroX + hero.getWidth();
                this.shotY[i] = this.heroY - lift(this.jumpTicks) + (hero.getHeight() >> 1);
                this.shotSpeed[i] = this.face == GameConstants.DIR_LEFT ? -8 : 8;
                return;
            }
    }

    public void paint(Graphics g) {
        paintBackground(g);
        for (int i = 0; i < this.enemyKind.length; i++)
            if (this.enemyKind[i] != 0)
                g.drawImage(this.sprites[this.enemyKind[i]], this.enemyX[i], this.enemyY[i] - lift(this.enemyJump[i]), 20);
        for (int i = 0; i < this.shotSpeed.length; i++)
            if (this.shotSpeed[i] != 0) {
                g.setColor(i < GameConstants.MAX_BULLETS ? 16776960 : 16728128);
                g.fillRect(this.shotX[i], this.shotY[i], 4, 2);
            }
        // The hero blinks while hits cannot touch it.
        if ((this.hurtTicks & 1) == 0)
            g.drawImage(this.sprites[0], this.heroX, this.heroY - lift(this.jumpTicks), 20);
        g.setColor(0);
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, 14);
        g.setFont(Font.getFont(64, 0, 8));
        g.setColor(16777215);
        g.drawString("生命" + this.hp + " 剩余" + this.lives + " 第" + (this.level + 1) + "关" + (this.specialReady ? " 必杀" : ""), 2, 1, 20);
        if (this.mode != 1) {
            g.setColor(0);
            g.fillRect(0, 92, GameConstants.SCREEN_WIDTH, 24);
            g.setColor(15920323);
            g.drawString(!over() ? "第" + (this.level + 1) + "关" : this.lives == 0 ? "游戏结束" : "恭喜通关", 88, 96, 17);
        }
    }

    public void paintBackground(Graphics g) {
        g.drawImage(this.background, 0, 0, 20);
    }

    public void handleKeyPressed() {
        if (GameCanvas.keyAction == 10)
            this.menuRequested = true;
        if (this.mode != 1)
            return;
        switch (GameCanvas.keyAction) {
            case 2:
                this.moveY = -1;
                break;
            case 8:
                this.moveY = 1;
                break;
            case 4:
                this.moveX = -1;
                this.face = GameConstants.DIR_LEFT;
                break;
            case 6:
                this.moveX = 1;
                this.face = GameConstants.DIR_RIGHT;
                break;
            case 5:
                fire();
                break;
            case 7:
                this.autoFire = !this.autoFire;
                break;
            case 12:
                if (this.jumpTicks == 0)
                    this.jumpTicks = 1;
                break;
            case 0:
                // The special attack destroys every enemy and enemy shot on screen, once a life.
                if (this.specialReady) {
                    this.specialReady = false;
                    for (int i = 0; i < this.enemyKind.length; i++)
                        if (this.enemyKind[i] != 0) {
                            this.enemyKind[i] = 0;
                            this.kills++;
                        }
                    for (int i = GameConstants.MAX_BULLETS; i < this.shotSpeed.length; i++)
                        this.shotSpeed[i] = 0;
                }
        }
    }

    public void handleKeyReleased() {
        switch (GameCanvas.keyAction) {
            case 2:
            case 8:
                this.moveY = 0;
                break;
            case 4:
            case 6:
                this.moveX = 0;
        }
    }

    public void dispose() {
        this.sprites = null;
        this.background = null;
    }
}
