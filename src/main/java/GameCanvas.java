/*
 * Runs a full-screen game as a small state machine of screens: intro logos, loading, title menu,
 * play, help, sound settings, quit confirmation and exit. Each pass of run() first lets
 * changeState enter any screen requested in nextState, then tick updates the current screen and
 * asks for a repaint, with each frame padded to at least 100 ms. paint and the two key callbacks
 * dispatch on currentState to per-screen methods, which share the static keyAction code and
 * request moves by writing nextState. The painting flag makes tick wait while a frame is being
 * drawn, and play itself is delegated to a GameWorld that lives while inGame is true.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    private Main midlet;
    Display display;
    public static Random random;
    public boolean running;
    /**
     * Set while the canvas is hidden; run() then skips changeState and tick until showNotify
     * clears it.
     */
    public volatile boolean paused;
    /**
     * Frame count since the last screen change, cycling from 0 up to 2520 and back to 0; its low
     * three bits drive the arrow pulse.
     */
    public static int frameCounter;
    /**
     * Shared frame timer: the intro counts it down from 61 and the exit screen from 20.
     */
    public static int countdown;
    /**
     * Screen requested for the next frame; changeState compares it with currentState to decide
     * whether an entry action runs.
     */
    private int nextState;
    private int currentState;
    public static byte spare;
    public byte unusedFlag;
    /**
     * Selected title menu entry, kept in the range 1 to 4 by handleTitleKey.
     */
    public byte menuIndex;
    public boolean keyHeld;
    /**
     * Frames the current key has been held; at 6 the held action is pulsed and the count restarts.
     */
    public int keyHoldTicks;
    /**
     * Action code of the key being handled, set by the key callbacks from the game action or raw
     * key code and read by the per-screen key handlers.
     */
    public static int keyAction;
    /**
     * Copy of keyAction that is non-zero only on the tick where a held key repeats; tick clears it
     * again at the end of every frame.
     */
    public static int heldKeyAction;
    /**
     * Screen to return to when the quit confirmation is cancelled.
     */
    public int savedState;
    /**
     * Current choice on the confirmation screen; true highlights the left answer.
     */
    private boolean confirmYes;
    public Image titleImage;
    public Image tileImage;
    public Image etcImage;
    public Image menuImage;
    public Image copyrightImage;
    public Image wordImage;
    /**
     * Width of the menu strip image and height of one of its five stacked entries, set in
     * loadResources.
     */
    public int menuWidth;
    public int menuItemHeight;
    public int pageIndex;
    public ResourceLoader loader;
    /**
     * One sound player, created at the end of loadResources; hideNotify and the sound menu index
     * it without a null check, so they rely on loading having run.
     */
    public SoundPlayer[] units;
    public GameWorld gameWorld;
    public static SettingsStore settings;
    /**
     * Loading bar inputs: loadTotal steps expected, loadProgress steps done and loadBarWidth the
     * filled pixels, out of 148.
     */
    public int loadTotal;
    public int loadProgress;
    public int loadBarWidth;
    /**
     * True only while paint runs; tick spins on it so the screen state does not change mid-draw.
     */
    public boolean painting;
    public boolean soundOn;
    /**
     * Playback marker: hideNotify and updateTitle set 2 after stopping the player, and the sound
     * menu sets 0.
     */
    public byte soundState;
    /**
     * Pending choice on the sound screen; it only becomes soundOn when confirmed with action 10.
     */
    public boolean soundOption;
    /**
     * True from startGame until a confirmed quit; it keeps the GameWorld alive across title, help
     * and sound screens.
     */
    public static boolean inGame;
    /**
     * Start time of the current frame, used by run() to pad each frame to 100 ms.
     */
    private static long frameStart;

    /**
     * Sets up the first transition: currentState starts unmatched and nextState is the intro, so
     * the first changeState calls initIntro.
     */
    public GameCanvas(Main midlet, Display display) {
        this.display = display;
        this.midlet = midlet;
        // NO_STATE matches no state, so paint draws nothing and the first changeState always runs
        // the entry action for STATE_INTRO.
        this.currentState = GameConstants.NO_STATE;
        this.nextState = GameConstants.STATE_INTRO;
        this.keyHeld = false;
        this.keyHoldTicks = 0;
        keyAction = 0;
        heldKeyAction = 0;
        this.loader = new ResourceLoader();
        settings = new SettingsStore("Game");
        inGame = false;
        // Only the slot is created here; the player itself is built during loading.
        this.units = new SoundPlayer[1];
        this.soundState = 0;
        this.painting = false;
        start();
    }

    /**
     * Drops images and the loader so they can be collected; the world is disposed here only when
     * no game is in progress.
     */
    public void release() {
        if (!inGame && this.gameWorld != null) {
            this.gameWorld.dispose();
            this.gameWorld = null;
        }
        this.titleImage = null;
        this.tileImage = null;
        this.etcImage = null;
        this.menuImage = null;
        this.copyrightImage = null;
        this.wordImage = null;
        this.loader.release();
        // After this the loader is null, so no screen that loads images can be entered again.
        this.loader = null;
    }

    public void start() {
        this.running = true;
        this.paused = false;
    }

    public void stop() {
        this.running = false;
    }

    /**
     * Called when the canvas leaves the screen: stops sound and, during a game, sends the player
     * back to the in-game title menu with the first entry selected.
     */
    protected void hideNotify() {
        this.paused = true;
        if (this.soundOn) {
            this.units[0].stop();
            this.soundState = 2;
        }
        if (inGame) {
            this.gameWorld.mode = 0;
            this.menuIndex = 1;
            this.nextState = GameConstants.STATE_TITLE;
        }
    }

    protected void showNotify() {
        this.paused = false;
    }

    /**
     * Frame loop: enter any pending screen, update it, then yield until 100 ms have passed since
     * the frame began, which gives about ten frames a second.
     */
    public void run() {
        while (this.running) {
            // No pacing happens on this path, so a paused canvas loops without waiting.
            if (this.paused)
                continue;
            frameStart = System.currentTimeMillis();
            changeState();
            tick();
            while (System.currentTimeMillis() - frameStart < 100L)
                Thread.yield();
        }
    }

    // Runs the entry action of a newly requested state.
    public void changeState() {
        // The world is refreshed on every frame spent in play, before any screen change is
        // considered.
        if (this.currentState == GameConstants.STATE_GAME && this.gameWorld != null)
            this.gameWorld.refresh();
        if (this.nextState == this.currentState)
            return;
        // A new screen starts with a fresh frame count and no pending key, so a key used on the
        // old screen does not act on the new one.
        frameCounter = 0;
        this.keyHoldTicks = 0;
        keyAction = 0;
        heldKeyAction = 0;
        switch (this.nextState) {
            case GameConstants.STATE_INTRO:
                initIntro();
                break;
            case GameConstants.STATE_LOADING:
                enterLoading();
                break;
            case GameConstants.STATE_TITLE:
                enterTitle();
                break;
            case GameConstants.STATE_GAME:
                startGame();
                break;
            case GameConstants.STATE_HELP:
                enterHelp();
                break;
            case GameConstants.STATE_SOUND:
                enterSound();
                break;
            case GameConstants.STATE_CONFIRM:
                enterConfirm();
                break;
            case GameConstants.STATE_EXIT:
                enterExit();
                break;
        }
        // currentState changes only after the entry action, so entry actions still see the
        // previous screen in currentState.
        this.currentState = this.nextState;
    }

    /**
     * Advances one frame: counts key hold time, runs the current screen's update and asks for a
     * repaint.
     */
    public void tick() {
        while (this.painting);
        int i = GameConstants.NO_STATE;
        if (frameCounter < 2520)
            frameCounter++;
        else
            frameCounter = 0;
        // Auto-repeat: with 100 ms frames a held key copies keyAction into heldKeyAction once
        // every 6 ticks, roughly every 600 ms.
        if (this.keyHeld) {
            this.keyHoldTicks++;
            if (this.keyHoldTicks > 5) {
                heldKeyAction = keyAction;
                this.keyHoldTicks = 0;
            }
        }
        switch (this.currentState) {
            case GameConstants.STATE_INTRO:
                i = updateIntro();
                break;
            case GameConstants.STATE_LOADING:
                i = updateLoading();
                break;
            case GameConstants.STATE_TITLE:
                i = updateTitle();
                break;
            case GameConstants.STATE_GAME:
                i = updateGame();
                break;
            case GameConstants.STATE_HELP:
                i = updateHelp();
                break;
            case GameConstants.STATE_SOUND:
                i = updateSound();
                break;
            case GameConstants.STATE_CONFIRM:
                i = updateConfirm();
                break;
            case GameConstants.STATE_EXIT:
                i = updateExit();
                break;
        }
        // NO_STATE from an update means stay. Any other value becomes the next state, entered by
        // changeState at the start of the next frame.
        if (i != GameConstants.NO_STATE)
            this.nextState = i;
        heldKeyAction = 0;
        repaint();
    }

    /**
     * Draws the current screen only; before the first changeState, currentState matches no case
     * and nothing is drawn.
     */
    protected void paint(Graphics g) {
        this.painting = true;
        switch (this.currentState) {
            case GameConstants.STATE_INTRO:
                paintIntro(g);
                break;
            case GameConstants.STATE_LOADING:
                paintLoading(g);
                break;
            case GameConstants.STATE_TITLE:
                paintTitle(g);
                break;
            case GameConstants.STATE_GAME:
                paintGame(g);
                break;
            case GameConstants.STATE_HELP:
                paintHelp(g);
                break;
            case GameConstants.STATE_SOUND:
                paintSound(g);
                break;
            case GameConstants.STATE_CONFIRM:
                paintConfirm(g);
                break;
            case GameConstants.STATE_EXIT:
                paintExit(g);
                break;
        }
        this.painting = false;
    }

    /**
     * Turns a key press into an action code in keyAction, then passes it to the current screen's
     * press handler.
     */
    public void keyPressed(int keyCode) {
        int gameAction = super.getGameAction(keyCode);
        // On the first key of a hold, keyAction starts as the raw key code; if neither switch
        // below matches, that raw code stays and no screen handler acts on it.
        if (!this.keyHeld) {
            this.keyHoldTicks = 0;
            this.keyHeld = true;
            keyAction = keyCode;
            heldKeyAction = 0;
        }
        // The standard MIDP game actions UP, LEFT, RIGHT and DOWN become 2, 4, 6 and 8, a
        // keypad-style layout; FIRE becomes 5 during play and 10 on every other screen.
        switch (gameAction) {
            case 1:
                keyAction = 2;
                break;
            case 2:
                keyAction = 4;
                break;
            case 5:
                keyAction = 6;
                break;
            case 6:
                keyAction = 8;
                break;
            case 8:
                if (this.currentState == GameConstants.STATE_GAME)
                    keyAction = 5;
                else
                    keyAction = 10;
                break;
        }
        // Raw codes override the game action: -1 to -4 give the same codes as up, down, left and
        // right, -6 gives 10 and -7 gives 3, and the star, 0, 5 and 7 keys give 12, 0, 5 and 7.
        switch (keyCode) {
            case -7:
                keyAction = 3;
                break;
            case -6:
                keyAction = 10;
                break;
            case -4:
                keyAction = 6;
                break;
            case -3:
                keyAction = 4;
                break;
            case -2:
                keyAction = 8;
                break;
            case -1:
                keyAction = 2;
                break;
            case 42:
                keyAction = 12;
                break;
            case 48:
                keyAction = 0;
                break;
            case 53:
                keyAction = 5;
                break;
            case 55:
                keyAction = 7;
                break;
        }
        // Title, help, sound and confirmation screens act on presses; the intro press handler ends
        // the intro and play forwards to the world.
        switch (this.currentState) {
            case GameConstants.STATE_INTRO:
                onIntroPressed();
                break;
            case GameConstants.STATE_LOADING:
                onLoadingPressed();
                break;
            case GameConstants.STATE_TITLE:
                handleTitleKey();
                break;
            case GameConstants.STATE_GAME:
                onGamePressed();
                break;
            case GameConstants.STATE_HELP:
                handleHelpKey();
                break;
            case GameConstants.STATE_SOUND:
                handleSoundKey();
                break;
            case GameConstants.STATE_CONFIRM:
                handleConfirmKey();
                break;
            case GameConstants.STATE_EXIT:
                onExitPressed();
                break;
        }
    }

    /**
     * Maps the released key with the same rules as keyPressed, so release handlers see the
     * released key's code, then ends the hold.
     */
    public void keyReleased(int keyCode) {
        switch (super.getGameAction(keyCode)) {
            case 1:
                keyAction = 2;
                break;
            case 2:
                keyAction = 4;
                break;
            case 5:
                keyAction = 6;
                break;
            case 6:
                keyAction = 8;
                break;
            case 8:
                if (this.currentState == GameConstants.STATE_GAME)
                    keyAction = 5;
                else
                    keyAction = 10;
                break;
        }
        switch (keyCode) {
            case -7:
                keyAction = 3;
                break;
            case -6:
                keyAction = 10;
                break;
            case -4:
                keyAction = 6;
                break;
            case -3:
                keyAction = 4;
                break;
            case -2:
                keyAction = 8;
                break;
            case -1:
                keyAction = 2;
                break;
            case 42:
                keyAction = 12;
                break;
            case 48:
                keyAction = 0;
                break;
            case 53:
                keyAction = 5;
                break;
            case 55:
                keyAction = 7;
                break;
        }
        switch (this.currentState) {
            case GameConstants.STATE_INTRO:
                onIntroReleased();
                break;
            case GameConstants.STATE_LOADING:
                onLoadingReleased();
                break;
            case GameConstants.STATE_TITLE:
                onTitleReleased();
                break;
            case GameConstants.STATE_GAME:
                onGameReleased();
                break;
            case GameConstants.STATE_HELP:
                onHelpReleased();
                break;
            case GameConstants.STATE_SOUND:
                onSoundReleased();
                break;
            case GameConstants.STATE_CONFIRM:
                onConfirmReleased();
                break;
            case GameConstants.STATE_EXIT:
                onExitReleased();
                break;
        }
        // Clearing the hold here stops auto-repeat and leaves no action for the next tick.
        if (this.keyHeld) {
            this.keyHoldTicks = 0;
            this.keyHeld = false;
            keyAction = 0;
            heldKeyAction = 0;
        }
    }

    private void initIntro() {
        // 61 frames give 60 decrements before the intro ends, about six seconds.
        countdown = 61;
    }

    /**
     * Counts down and swaps the logo every 20 frames; returns the loading screen once countdown
     * has reached 1.
     */
    private int updateIntro() {
        if (countdown > 1) {
            countdown--;
            // Logos are loaded at countdown 60, 40 and 20, which pick LOGO_NAMES indexes 2, 1 and
            // 0; the first loads on the first update, before the first intro paint of that frame.
            if (countdown % 20 == 0)
                this.titleImage = this.loader.loadImage(GameConstants.LOGO_NAMES[(countdown / 20 - 1)]);
        } else {
            return GameConstants.STATE_LOADING;
        }
        return GameConstants.NO_STATE;
    }

    private void paintIntro(Graphics g) {
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setColor(16777215);
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        // Subtraction binds tighter than >>, so this is (SCREEN_WIDTH - width) / 2. Anchor 20 is
        // TOP|LEFT.
        g.drawImage(this.titleImage, GameConstants.SCREEN_WIDTH - this.titleImage.getWidth() >> 1, GameConstants.SCREEN_HEIGHT - this.titleImage.getHeight() >> 1, 20);
    }

    private void onIntroPressed() {
        if (keyAction == -1)
            return;
        // Setting countdown to 1 makes the next updateIntro return the loading screen at once.
        countdown = 1;
    }

    private void onIntroReleased() {
    }

    /**
     * Six steps match the six advanceLoading calls in loadResources, so the bar ends exactly full
     * at 148 pixels.
     */
    private void enterLoading() {
        this.titleImage = null;
        this.loadTotal = 6;
        this.loadProgress = 0;
        this.loadBarWidth = 0;
    }

    /**
     * Loads everything in one update, then selects the first menu entry and moves to the title.
     */
    private int updateLoading() {
        loadResources();
        this.menuIndex = 1;
        return GameConstants.STATE_TITLE;
    }

    /**
     * Draws the loading label and a bar frame from x 12 to 164, filling it one pixel column at a
     * time from x 14.
     */
    private void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setFont(Font.getFont(64, 2, 8));
        g.setColor(12303291);
        g.drawString("正在加载", 88, 102, 33);
        g.setColor(16777215);
        g.drawRect(12, 106, 152, 12);
        for (int i = 0; i < this.loadBarWidth; i++) {
            // Grey forms a triangle wave with a 64-pixel period: column 0 gives 64 + 32 * 4 = 192,
            // column 32 gives 64 and column 64 is back to 192.
            int grey = 64 + (Math.abs(32 - (i & 0x3F)) << 2);
            g.setColor(grey, grey, grey);
            g.fillRect(14 + i, 108, 1, 9);
        }
    }

    private void onLoadingPressed() {
    }

    private void onLoadingReleased() {
    }

    public void advanceLoading() {
        this.loadProgress += 1;
        // Integer scaling to 148 pixels: after 3 of 6 steps the width is 3 * 148 / 6 = 74.
        this.loadBarWidth = (this.loadProgress * 148 / this.loadTotal);
        repaint();
    }

    /**
     * Loads the UI images, measures the menu strip, reads the sound setting and builds the sound
     * player, advancing the bar before each group.
     */
    public void loadResources() {
        advanceLoading();
        this.tileImage = this.loader.loadImage(GameConstants.UI_KEY);
        advanceLoading();
        this.etcImage = this.loader.loadImage("etc");
        advanceLoading();
        this.menuImage = this.loader.loadImage(GameConstants.MENU_KEY);
        advanceLoading();
        this.wordImage = this.loader.loadImage("word");
        this.menuWidth = this.menuImage.getWidth();
        // The menu strip holds five entries stacked vertically, so one entry is a fifth of its
        // height.
        this.menuItemHeight = (this.menuImage.getHeight() / 5);
        advanceLoading();
        // Record 1 holds the sound setting in its first byte, 1 for on; a missing record is
        // created with sound on.
        byte[] data = settings.read(1);
        if (data == null) {
            data = new byte[2];
            this.soundOn = true;
            data[0] = 1;
            settings.write(1, data);
        } else if (data[0] == 1) {
            this.soundOn = true;
        } else {
            this.soundOn = false;
        }
        // One advanceLoading per player, so with one player the total reaches the six steps set in
        // enterLoading.
        for (int i = 0; i < 1; i++) {
            advanceLoading();
            this.units[i] = new SoundPlayer(i);
        }
    }

    private void enterTitle() {
        if (!inGame) {
            if (this.titleImage == null)
                this.titleImage = this.loader.loadImage(GameConstants.TITLE_KEY);
            if (this.copyrightImage == null)
                this.copyrightImage = this.loader.loadImage("copyright");
        } else {
            this.gameWorld.mode = 0;
        }
    }

    private int updateTitle() {
        // nextState == STATE_TITLE means no transition is pending; while on the title, sound still
        // marked 1 is stopped and marked 2.
        if ((this.soundOn) && (this.soundState == 1) && (this.nextState == GameConstants.STATE_TITLE)) {
            this.units[0].stop();
            this.soundState = 2;
        }
        return GameConstants.NO_STATE;
    }

    /**
     * Outside a game shows one menu entry at a time under the title image; during a game shows
     * four entries as a vertical list over the world.
     */
    private void paintTitle(Graphics g) {
        if (!inGame) {
            g.setColor(0);
            g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
            g.drawImage(this.titleImage, GameConstants.SCREEN_WIDTH - this.titleImage.getWidth() >> 1, 8, 20);
            g.drawImage(this.copyrightImage, GameConstants.SCREEN_WIDTH - this.copyrightImage.getWidth() >> 1, 206, 36);
            g.setFont(Font.getFont(64, 0, 8));
            // The clip covers one entry slot; shifting the strip up by (menuIndex - 1) entry
            // heights makes the selected entry fall inside it.
            g.setClip(GameConstants.SCREEN_WIDTH - this.menuWidth >> 1, GameConstants.SCREEN_HEIGHT + this.titleImage.getHeight() - 4 - this.menuItemHeight >> 1, this.menuWidth, this.menuItemHeight);
            g.drawImage(this.menuImage, GameConstants.SCREEN_WIDTH - this.menuWidth >> 1, (GameConstants.SCREEN_HEIGHT + this.titleImage.getHeight() - 4 - this.menuItemHeight >> 1) - (this.menuIndex - 1) * this.menuItemHeight, 20);
            drawArrow(g, (GameConstants.SCREEN_WIDTH - this.menuWidth >> 1) - 15, (GameConstants.SCREEN_HEIGHT + this.titleImage.getHeight() - 4 - this.menuItemHeight >> 1) + 2, 0);
            drawArrow(g, (GameConstants.SCREEN_WIDTH + this.menuWidth >> 1) + 5, (GameConstants.SCREEN_HEIGHT + this.titleImage.getHeight() - 4 - this.menuItemHeight >> 1) + 2, 1);
        } else {
            this.gameWorld.paintBackground(g);
            // In-game row 0 shows the strip's fifth entry, offset by 4 entry heights, in place of
            // the first.
            g.setClip(GameConstants.SCREEN_WIDTH - this.menuWidth >> 1, 64 + (20 - this.menuItemHeight >> 1), this.menuWidth, this.menuItemHeight);
            g.drawImage(this.menuImage, GameConstants.SCREEN_WIDTH - this.menuWidth >> 1, 64 + (20 - this.menuItemHeight >> 1) - 4 * this.menuItemHeight, 20);
            // Rows 1 to 3 are 20 pixels apart; drawing the strip at i * (20 - entry height) shifts
            // it up i entry heights, so row i shows entry i.
            for (int i = 1; i < 4; i++) {
                g.setClip(GameConstants.SCREEN_WIDTH - this.menuWidth >> 1, 64 + (20 - this.menuItemHeight >> 1) + i * 20, this.menuWidth, this.menuItemHeight);
                g.drawImage(this.menuImage, GameConstants.SCREEN_WIDTH - this.menuWidth >> 1, 64 + (20 - this.menuItemHeight >> 1) + i * (20 - this.menuItemHeight), 20);
            }
            drawArrow(g, (GameConstants.SCREEN_WIDTH - this.menuWidth >> 1) - 15, 64 + (20 - this.menuItemHeight >> 1) + (this.menuIndex - 1) * 20 + 1, 0);
            drawArrow(g, (GameConstants.SCREEN_WIDTH + this.menuWidth >> 1) + 5, 64 + (20 - this.menuItemHeight >> 1) + (this.menuIndex - 1) * 20 + 1, 1);
        }
    }

    /**
     * Outside a game left and right cycle the entries 1 to 4; during a game up and down do the
     * same, matching the horizontal and vertical layouts in paintTitle.
     */
    private void handleTitleKey() {
        switch (keyAction) {
            case 2:
                if (inGame)
                    if (this.menuIndex > 1)
                        this.menuIndex = ((byte) (this.menuIndex - 1));
                    else
                        this.menuIndex = 4;
                break;
            case 4:
                if (!inGame)
                    if (this.menuIndex > 1)
                        this.menuIndex = ((byte) (this.menuIndex - 1));
                    else
                        this.menuIndex = 4;
                break;
            case 6:
                if (!inGame)
                    if (this.menuIndex < 4)
                        this.menuIndex = ((byte) (this.menuIndex + 1));
                    else
                        this.menuIndex = 1;
                break;
            case 8:
                if (inGame)
                    if (this.menuIndex < 4)
                        this.menuIndex = ((byte) (this.menuIndex + 1));
                    else
                        this.menuIndex = 1;
                break;
            // Code 3 resumes play when a game is in progress; outside a game it only changes
            // countdown.
            case 3:
                countdown = -4;
                if (inGame)
                    this.nextState = GameConstants.STATE_GAME;
                break;
            case 10:
                switch (this.menuIndex) {
                    case 1:
                        this.nextState = GameConstants.STATE_GAME;
                        break;
                    case 2:
                        this.nextState = GameConstants.STATE_HELP;
                        break;
                    case 3:
                        this.nextState = GameConstants.STATE_SOUND;
                        break;
                    case 4:
                        // Quitting a running game goes through confirmation and remembers the
                        // title to come back to; outside a game it exits directly.
                        if (inGame) {
                            this.savedState = this.currentState;
                            this.nextState = GameConstants.STATE_CONFIRM;
                        } else {
                            this.nextState = GameConstants.STATE_EXIT;
                        }
                        break;
                }
        }
    }

    private void onTitleReleased() {
    }

    /**
     * Builds a new world only when no game is running, so choosing play from the in-game menu
     * resumes the existing world.
     */
    private void startGame() {
        if (!inGame) {
            random = new Random();
            this.titleImage = null;
            this.copyrightImage = null;
            if (this.gameWorld != null) {
                this.gameWorld.dispose();
                this.gameWorld = null;
            }
            this.gameWorld = new GameWorld(this);
            this.gameWorld.refresh();
            inGame = true;
        }
    }

    /**
     * The world's update result is used like any screen's: NO_STATE stays in play, anything else
     * becomes the next screen.
     */
    private int updateGame() {
        return this.gameWorld.update();
    }

    private void paintGame(Graphics g) {
        this.gameWorld.paint(g);
    }

    private void onGamePressed() {
        this.gameWorld.handleKeyPressed();
    }

    private void onGameReleased() {
        this.gameWorld.handleKeyReleased();
    }

    /**
     * Help always opens on its first page.
     */
    private void enterHelp() {
        this.pageIndex = 0;
    }

    private int updateHelp() {
        return GameConstants.NO_STATE;
    }

    /**
     * Draws the framed help page: a heading from CREDIT_LABELS and lines of STORY_TEXT spaced 18
     * pixels apart from y 47.
     */
    private void paintHelp(Graphics g) {
        drawTiledBorder(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setFont(Font.getFont(64, 0, 8));
        g.setColor(16777215);
        g.drawString(GameConstants.CREDIT_LABELS[this.pageIndex], 88, 29, 17);
        switch (this.pageIndex) {
            case 0:
                for (int i = 0; i < 8; i++)
                    g.drawString(GameConstants.STORY_TEXT[i], 24, 47 + i * 18, 20);
                break;
            case 1:
                for (int j = 8; j < 14; j++)
                    g.drawString(GameConstants.STORY_TEXT[j], 24, 47 + (j - 8) * 18, 20);
                break;
            case 2:
                for (int k = 14; k < 20; k++)
                    g.drawString(GameConstants.STORY_TEXT[k], 24, 47 + (k - 14) * 18, 20);
                break;
            case 3:
                for (int m = 20; m < 24; m++)
                    g.drawString(GameConstants.STORY_TEXT[m], 24, 47 + (m - 20) * 18, 20);
                break;
            case 4:
                for (int n = 24; n < 30; n++)
                    g.drawString(GameConstants.STORY_TEXT[n], 24, 47 + (n - 24) * 18, 20);
                break;
        }
        drawArrow(g, 42, 32, 0);
        drawArrow(g, 122, 32, 1);
    }

    private void handleHelpKey() {
        switch (keyAction) {
            case 4:
                // Adding 4 modulo 5 steps back with wrap-around: page 0 goes to 4.
                this.pageIndex = ((this.pageIndex + 4) % 5);
                break;
            case 6:
                this.pageIndex = ((this.pageIndex + 1) % 5);
                break;
            case 10:
                this.nextState = GameConstants.STATE_TITLE;
        }
    }

    private void onHelpReleased() {
    }

    /**
     * The choice starts from the saved setting, so leaving without change writes nothing.
     */
    private void enterSound() {
        this.soundOption = this.soundOn;
    }

    private int updateSound() {
        return GameConstants.NO_STATE;
    }

    /**
     * A filled bar behind the on or off line marks the pending choice; the on line is at y 94 and
     * the off line at y 114.
     */
    private void paintSound(Graphics g) {
        drawTiledBorder(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setFont(Font.getFont(64, 0, 8));
        g.setColor(11570518);
        if (this.soundOption) {
            g.fillRect(54, 92, 66, 20);
        } else {
            g.fillRect(54, 112, 66, 20);
        }
        g.setColor(15920323);
        g.drawString("音效设置", 88, 46, 17);
        g.drawString("打开音效", 88, 94, 17);
        g.drawString("关闭音效", 88, 114, 17);
    }

    /**
     * Up and down toggle the pending choice; code 10 commits it and returns to the title.
     */
    private void handleSoundKey() {
        switch (keyAction) {
            case 2:
            case 8:
                if (this.soundOption) {
                    this.soundOption = false;
                } else {
                    this.soundOption = true;
                }
                break;
            case 10:
                // Only a changed setting is stored, as a one-byte record 1; turning sound off also
                // stops the player.
                if (this.soundOption != this.soundOn) {
                    byte[] data = new byte[1];
                    if (!this.soundOption) {
                        this.soundOn = false;
                        this.units[0].stop();
                        this.soundState = 0;
                        data[0] = 0;
                    } else {
                        this.soundOn = true;
                        if (inGame)
                            this.soundState = 0;
                        data[0] = 1;
                    }
                    settings.write(1, data);
                }
                this.nextState = GameConstants.STATE_TITLE;
        }
    }

    private void onSoundReleased() {
    }

    /**
     * The confirmation opens with the second answer selected, so an immediate select does not end
     * the game.
     */
    private void enterConfirm() {
        this.confirmYes = false;
    }

    private int updateConfirm() {
        return GameConstants.NO_STATE;
    }

    private void paintConfirm(Graphics g) {
        drawTiledBorder(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setFont(Font.getFont(64, 0, 8));
        g.setColor(11570518);
        if (this.confirmYes) {
            g.fillRect(42, 129, 32, 20);
        } else {
            g.fillRect(101, 129, 32, 20);
        }
        g.setColor(15920323);
        g.drawString(GameConstants.END_GAME_PROMPT, 88, 61, 17);
        g.drawString("是", 58, 130, 17);
        g.drawString("否", 117, 130, 17);
    }

    /**
     * Left or right toggles the answer; code 10 acts on it and code 3 cancels.
     */
    private void handleConfirmKey() {
        switch (keyAction) {
            case 4:
            case 6:
                if (this.confirmYes) {
                    this.confirmYes = false;
                } else {
                    this.confirmYes = true;
                }
                break;
            case 10:
                // Ending the game disposes the world, resets the player, clears inGame and returns
                // to the title with the first entry selected, where enterTitle reloads the title
                // images.
                if (this.confirmYes) {
                    this.gameWorld.dispose();
                    this.gameWorld = null;
                    this.units[0].reset();
                    inGame = false;
                    this.menuIndex = 1;
                    this.nextState = GameConstants.STATE_TITLE;
                } else {
                    // savedState was set to the title when the confirmation was opened.
                    this.nextState = this.savedState;
                }
                break;
            case 3:
                this.nextState = this.savedState;
        }
    }

    private void onConfirmReleased() {
    }

    private void enterExit() {
        // The thanks screen stays for 20 frames, about two seconds.
        countdown = 20;
    }

    /**
     * When the countdown reaches 0, frees resources, ends the frame loop and destroys the MIDlet;
     * the countdown > 0 test keeps this from running twice.
     */
    private int updateExit() {
        if (countdown > 0) {
            if (--countdown == 0) {
                release();
                stop();
                this.midlet.destroyApp(true);
            }
        }
        return GameConstants.NO_STATE;
    }

    /**
     * Draws the two thanks lines centred around y 104 on the tiled frame.
     */
    private void paintExit(Graphics g) {
        drawTiledBorder(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setFont(Font.getFont(64, 0, 8));
        g.setColor(15920323);
        g.drawString(GameConstants.THANKS_TEXT[0], 88, 96, 33);
        g.drawString(GameConstants.THANKS_TEXT[1], 88, 112, 17);
    }

    private void onExitPressed() {
    }

    private void onExitReleased() {
    }

    // Pulsing arrow; direction 0 points left, 1 points right.
    private void drawArrow(Graphics g, int x, int y, int direction) {
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        // The phase abs(4 - (frameCounter & 7)) runs 4, 3, 2, 1, 0, 1, 2, 3; brightness is 255
        // minus 16 times it, from 191 to 255.
        int brightness = 255 - (Math.abs(4 - (frameCounter & 0x7)) << 4);
        g.setColor(brightness, brightness, brightness);
        switch (direction) {
            case 0:
                // Lines fan from the tip at y + 4 to rows phase through 8 - phase at the other
                // end: phase 0 draws 9 lines, a full triangle, and phase 4 draws one flat line.
                for (int j = Math.abs(4 - (frameCounter & 0x7)); j < 9 - Math.abs(4 - (frameCounter & 0x7)); j++)
                    g.drawLine(x, y + 4, x + 10, y + j);
                break;
            case 1:
                for (int k = Math.abs(4 - (frameCounter & 0x7)); k < 9 - Math.abs(4 - (frameCounter & 0x7)); k++)
                    g.drawLine(x, y + k, x + 10, y + 4);
        }
    }

    // Fills the area with 16x16 cells of the tile image, picking corner, edge or centre cells.
    public void drawTiledBorder(Graphics g, int x, int y, int width, int height) {
        // Cells are 16 by 16 and the tile image is read as a 3 by 3 grid of them: corners, edges
        // and a centre.
        int i = 16; int j = 16;
        // Walks the area in 16-pixel steps; clipping to one cell and shifting the image by 0, 16
        // or 32 pixels on each axis picks the grid cell that shows.
        for (int k = 0; k < width; k += i)
            for (int m = 0; m < height; m += j)
                if (k == 0) {
                    if (m == 0) {
                        g.setClip(x + k, y + m, i, j);
                        g.drawImage(this.tileImage, x + k, y + m, 20);
                    } else if (height - m <= j) {
                        g.setClip(x + k, y + height - j, i, j);
                        g.drawImage(this.tileImage, x + k, y + height - j - (j << 1), 20);
                    } else {
                        g.setClip(x + k, y + m, i, j);
                        g.drawImage(this.tileImage, x + k, y + m - j, 20);
                    }
                } else if (width - k <= i) {
                    if (m == 0) {
                        g.setClip(x + width - i, y + m, i, j);
                        g.drawImage(this.tileImage, x + width - i - (i << 1), y + m, 20);
                    } else if (height - m <= j) {
                        g.setClip(x + width - i, y + height - j, i, j);
                        g.drawImage(this.tileImage, x + width - i - (i << 1), y + height - j - (j << 1), 20);
                    } else {
                        g.setClip(x + width - i, y + m, i, j);
                        g.drawImage(this.tileImage, x + width - i - (i << 1), y + m - j, 20);
                    }
                } else if (m == 0) {
                    g.setClip(x + k, y + m, i, j);
                    g.drawImage(this.tileImage, x + k - i, y + m, 20);
                } else if (height - m <= j) {
                    g.setClip(x + k, y + height - j, i, j);
                    g.drawImage(this.tileImage, x + k - i, y + height - j - (j << 1), 20);
                } else {
                    g.setClip(x + k, y + m, i, j);
                    g.drawImage(this.tileImage, x + k - i, y + m - j, 20);
                }
        // Resets the clip to the whole screen so later drawing is not limited to the last cell.
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }
}
