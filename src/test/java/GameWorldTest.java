/*
 * Checks play through the shared canvas's own world, driven by key codes, and through a second
 * GameWorld built on the canvas, whose fields the test sets and whose update and handleKeyPressed
 * it calls itself. The @After hook ends any game still running so each test starts at the title
 * out of play. The rule tests seed GameCanvas.random and set GameCanvas.keyAction, the action
 * number GameWorld switches on, instead of sending key codes.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Play, from a new game on the title, and the rules it rests on. */
public class GameWorldTest {

    // Starts a new game from the title's item 1 and waits for play after the ready banner.
    private static GameWorld newGame() throws Exception {
        GameCanvas canvas = Emulator.title();
        // -3 steps the menu back until item 1; the wait then covers the ready banner of about ten
        // frames before mode 1.
        while (canvas.menuIndex != 1)
            Emulator.press(-3);
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_GAME && canvas.gameWorld.mode == 1);
        return canvas.gameWorld;
    }

    // Ends a game left in play: opens the menu, picks end game, moves to yes and selects it.
    @After
    public void endGame() throws Exception {
        if (!GameCanvas.inGame)
            return;
        // -6 opens the menu over play, -2 steps to item 4, end game, -5 opens the confirm screen,
        // and -3 moves to yes for the last -5.
        Emulator.press(-6);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE);
        while (Emulator.canvas.menuIndex != 4)
            Emulator.press(-2);
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_CONFIRM);
        Emulator.press(-3, -5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE && !GameCanvas.inGame);
    }

    private static int music() {
        return Emulator.canvas.units[0].player.getState();
    }

    @Test
    public void newGamePlaysFromTheKeys() throws Exception {
        GameWorld world = newGame();
        assertTrue(GameCanvas.inGame);
        assertEquals(GameConstants.PLAYER_COUNT, world.lives);
        int x = world.heroX;
        // Holding -4 keeps moveX at 1, so heroX grows every frame until the release sets it back
        // to 0; the 300 ms check shows no drift after release.
        Emulator.down(-4);
        Emulator.waitFor(() -> world.heroX > x);
        Emulator.up(-4);
        int stopped = world.heroX;
        Thread.sleep(300);
        assertEquals(stopped, world.heroX);
        // The hero faces right after the move, so the shot goes into the first hero slot with a
        // positive speed.
        Emulator.down(-5);
        assertTrue(world.shotSpeed[0] > 0);
        Emulator.up(-5);
        Emulator.press(-3);
        assertEquals(GameConstants.DIR_LEFT, world.face);
        Emulator.down(42);
        assertTrue(world.jumpTicks > 0);
        Emulator.up(42);
    }

    @Test
    public void menuOverPlayWrapsAndResumes() throws Exception {
        GameWorld world = newGame();
        GameCanvas canvas = Emulator.canvas;
        // The menu over play keeps the game alive and puts the world back to mode 0, so play
        // resumes after a ready banner.
        Emulator.press(-6);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE);
        assertTrue(GameCanvas.inGame);
        assertEquals(0, world.mode);
        Emulator.press(-1);
        assertEquals(4, canvas.menuIndex);
        Emulator.press(-2);
        assertEquals(1, canvas.menuIndex);
        Emulator.press(-7);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_GAME && world.mode == 1);
        Emulator.press(-6, -5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_GAME && world.mode == 1);
        assertSame(world, canvas.gameWorld);
    }

    @Test
    public void hiddenDuringPlayOpensTheMenuAndStopsTheMusic() throws Exception {
        GameWorld world = newGame();
        GameCanvas canvas = Emulator.canvas;
        Display display = Display.getDisplay(Emulator.midlet);
        // Showing another screen hides the canvas; the wait on paused and the player's PREFETCHED
        // state show the music stopped.
        display.setCurrent(new Form("call"));
        Emulator.waitFor(() -> canvas.paused);
        assertEquals(Player.PREFETCHED, music());
        display.setCurrent(canvas);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE);
        assertEquals(1, canvas.menuIndex);
        assertEquals(0, world.mode);
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_GAME && world.mode == 1);
    }

    @Test
    public void musicPlaysInPlayAndFollowsTheSoundSetting() throws Exception {
        newGame();
        GameCanvas canvas = Emulator.canvas;
        assertEquals(Player.STARTED, music());
        Emulator.press(-6);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE && canvas.soundState == 2);
        assertEquals(Player.PREFETCHED, music());
        // Sound off from the menu over play: play goes on without music.
        Emulator.press(-2, -2, -5, -2, -5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE && !canvas.soundOn);
        Emulator.press(-7);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_GAME);
        Thread.sleep(300);
        assertEquals(Player.PREFETCHED, music());
        // Sound on again: the music starts with play.
        Emulator.press(-6, -5, -2, -5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE && canvas.soundOn);
        Emulator.press(-7);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_GAME && music() == Player.STARTED);
    }

    @Test
    public void endGameAsksThenReturnsToTheTitle() throws Exception {
        GameWorld world = newGame();
        GameCanvas canvas = Emulator.canvas;
        // -1 wraps the menu from item 1 to item 4, end game, and -5 opens the confirm screen.
        Emulator.press(-6, -1, -5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_CONFIRM);
        // No is the default; back returns to the menu too.
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE);
        Emulator.press(-5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_CONFIRM);
        Emulator.press(-7);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE);
        assertTrue(GameCanvas.inGame);
        Emulator.press(-5, -4, -5);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE && !GameCanvas.inGame);
        assertNull(canvas.gameWorld);
        assertEquals(Player.PREFETCHED, music());
        // A new game after one has ended starts afresh.
        assertNotSame(world, newGame());
    }

    @Test
    public void gameOverReturnsToTheTitleOutOfPlay() throws Exception {
        GameWorld world = newGame();
        GameCanvas canvas = Emulator.canvas;
        // Kind is set last, as the canvas's thread updates this world meanwhile and must not meet
        // a live enemy before it sits on the hero; the next touch takes the last HP and life.
        world.lives = 1;
        world.hp = 1;
        world.enemyTicks[0] = 1000;
        world.enemyX[0] = world.heroX;
        world.enemyY[0] = world.heroY;
        world.enemyKind[0] = 1;
        Emulator.waitFor(() -> world.mode == 2);
        assertEquals(0, world.lives);
        Emulator.waitFor(() -> Emulator.state() == GameConstants.STATE_TITLE);
        assertFalse(GameCanvas.inGame);
        assertEquals(1, canvas.menuIndex);
        assertEquals(Player.PREFETCHED, music());
    }

    // A world of its own beside the canvas's, in play, updated by the test alone.
    private static GameWorld world() throws Exception {
        GameCanvas.random = new Random(7);
        GameWorld world = new GameWorld(Emulator.title());
        world.mode = 1;
        return world;
    }

    private static void enemy(GameWorld world, int slot, int x, int y) {
        world.enemyKind[slot] = 1;
        world.enemyX[slot] = x;
        world.enemyY[slot] = y;
        world.enemyTicks[slot] = 1000;
    }

    private static void key(GameWorld world, int action) {
        GameCanvas.keyAction = action;
        world.handleKeyPressed();
    }

    @Test
    public void hitsCostHpThenALifeButNotInTheAir() throws Exception {
        GameWorld world = world();
        enemy(world, 0, world.heroX, world.heroY);
        // In the air the overlap is ignored: update takes jumpTicks from 1 to 2 and hitHero
        // returns at once.
        key(world, 12);
        world.update();
        assertEquals(GameConstants.HP_MAX, world.hp);
        world.jumpTicks = 0;
        // The first landed frame costs 1 HP and sets hurtTicks to 10; the second frame is
        // shielded, so HP_MAX - 1 remains.
        world.update();
        world.update();
        assertEquals(GameConstants.HP_MAX - 1, world.hp);
        for (int i = 1; i < GameConstants.HP_MAX; i++) {
            // Clearing hurtTicks lets each of the HP_MAX - 1 updates cost 1 HP; at 0 a life goes,
            // HP refills and newRound empties the enemy slots and shows the ready banner.
            world.hurtTicks = 0;
            world.update();
        }
        assertEquals(GameConstants.PLAYER_COUNT - 1, world.lives);
        assertEquals(GameConstants.HP_MAX, world.hp);
        assertEquals(0, world.mode);
        assertEquals(0, world.enemyKind[0]);
        // An enemy shot costs HP too, and is gone.
        world.mode = 1;
        world.hurtTicks = 0;
        int slot = GameConstants.MAX_BULLETS;
        // After moving 5 px left the shot sits at heroX + 3, still over the hero, so it hits and
        // its slot is freed.
        world.shotX[slot] = world.heroX + 8;
        world.shotY[slot] = world.heroY + 4;
        world.shotSpeed[slot] = -5;
        world.update();
        assertEquals(GameConstants.HP_MAX - 1, world.hp);
        assertEquals(0, world.shotSpeed[slot]);
    }

    @Test
    public void shotsFlyTheWayTheHeroFacesAtMostMaxBullets() throws Exception {
        GameWorld world = world();
        world.heroX = 100;
        // Action 4 turns the hero left; MAX_BULLETS + 1 presses of action 5 fill every hero slot,
        // and the last press finds none free.
        key(world, 4);
        for (int i = 0; i <= GameConstants.MAX_BULLETS; i++)
            key(world, 5);
        int flying = 0;
        for (int i = 0; i < world.shotSpeed.length; i++)
            if (world.shotSpeed[i] < 0)
                flying++;
        assertEquals(GameConstants.MAX_BULLETS, flying);
        // heroX 100 puts shot 0 at 96, so after 8 px it is still on screen and keeps its slot.
        int x = world.shotX[0];
        world.update();
        assertEquals(x - 8, world.shotX[0]);
    }

    @Test
    public void levelClearsAfterStageCountKillsAndTheLastOneWins() throws Exception {
        GameWorld world = world();
        world.kills = GameConstants.STAGE_COUNT - 1;
        // The shot moves from 110 to 118 and overlaps the enemy at 120, the last kill of the
        // level: level 1, kills 0, the lv2 background, mode 0.
        enemy(world, 0, 120, world.heroY);
        world.shotX[0] = 110;
        world.shotY[0] = world.heroY + 4;
        world.shotSpeed[0] = 8;
        world.update();
        assertEquals(1, world.level);
        assertEquals(0, world.kills);
        assertEquals(0, world.mode);
        assertSame(Emulator.canvas.loader.loadImage("lv2"), world.background);
        // Level 2 is treated as the last here, so the level stays and over() turns newRound to
        // mode 2, the won banner.
        world.level = 2;
        world.kills = GameConstants.STAGE_COUNT;
        world.mode = 1;
        world.update();
        assertEquals(2, world.mode);
        assertEquals(2, world.level);
    }

    @Test
    public void specialAttackClearsTheScreenOncePerLife() throws Exception {
        GameWorld world = world();
        enemy(world, 0, 100, 120);
        enemy(world, 1, 140, 160);
        world.shotSpeed[0] = 8;
        world.shotSpeed[GameConstants.MAX_BULLETS] = -5;
        // The special removes only enemies and enemy shots, adding a kill for each enemy.
        key(world, 0);
        assertEquals(0, world.enemyKind[0] + world.enemyKind[1]);
        assertEquals(0, world.shotSpeed[GameConstants.MAX_BULLETS]);
        assertEquals(8, world.shotSpeed[0]);
        assertEquals(2, world.kills);
        enemy(world, 0, 100, 120);
        key(world, 0);
        assertEquals(1, world.enemyKind[0]);
    }
}
