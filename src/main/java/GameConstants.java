/**
 * Holds shared compile-time constants for a screen-based game: state codes, capacity limits,
 * direction and action codes, resource name keys, screen size and display text. It has only static
 * final fields and no behaviour, so other code reads these values by name and changing one changes
 * every place that uses it.
 */
public final class GameConstants {
    /**
     * NO_STATE is -1, which lies below the state codes 0 to 8 that follow, so it never equals any
     * of them; note that code 2 is not used.
     */
    public static final byte NO_STATE = -1;
    public static final byte STATE_INTRO = 0;
    public static final byte STATE_LOADING = 1;
    public static final byte STATE_TITLE = 3;
    public static final byte STATE_GAME = 4;
    public static final byte STATE_HELP = 5;
    public static final byte STATE_SOUND = 6;
    public static final byte STATE_CONFIRM = 7;
    public static final byte STATE_EXIT = 8;

    /**
     * The six kind codes run in a row, 40 through 45.
     */
    public static final byte KIND_40 = 40;
    public static final byte KIND_41 = 41;
    public static final byte KIND_42 = 42;
    public static final byte KIND_43 = 43;
    public static final byte KIND_44 = 44;
    public static final byte KIND_45 = 45;

    public static final int LEVEL_COUNT = 2;
    public static final int HP_MAX = 4;
    public static final int LIVES_MAX = 6;
    public static final int MAX_BULLETS = 8;
    public static final int HIGH_SCORE_SLOTS = 10;
    public static final int PLAYER_COUNT = 3;
    public static final int ENEMY_COUNT = 5;
    public static final int COUNT_7 = 7;
    public static final int STAGE_COUNT = 12;
    public static final int BASE_INDEX = 0;

    public static final byte DIR_NONE = 0;
    public static final byte DIR_LEFT = 1;
    public static final byte DIR_RIGHT = 2;

    public static final String[] LOGO_NAMES = {"Logo3", "Logo2", "Logo1"};
    public static final String TITLE_KEY = "Title";
    public static final String UI_KEY = "UI";
    public static final String MENU_KEY = "menu";
    /**
     * SPRITE_IDS and SPRITE_NAMES each hold 27 entries, so index i of one sits beside index i of
     * the other; add or remove entries in both together.
     */
    public static final short[] SPRITE_IDS = {
        0, 1, 2, 3, 4, 5, 6, 20, 22, 23, 24, 30, 31, 40, 50, 51, 60, 61, 63, 70, 71, 72, 73, 74,
        80, 81, 82
    };
    public static final String[] SPRITE_NAMES = {
        "hero", "worm", "beetle", "bee", "gras", "drag", "mantis", "a", "c", "d", "e", "h", "s",
        "f", "g", "t", "j", "k", "m", "r", "p", "q", "o", "spade", "i", "u", "v"
    };
    public static final String[] ACTION_NAMES = {
        "none", "move", "shot", "jump", "moveup", "movedown", "moveback"
    };

    /**
     * These action codes run 0 to 4, while ACTION_NAMES has seven entries.
     */
    public static final byte ACTION_NONE = 0;
    public static final byte ACTION_MOVE = 1;
    public static final byte ACTION_SHOT = 2;
    public static final byte ACTION_JUMP = 3;
    public static final byte ACTION_MOVE_BACK = 4;

    public static final int SCREEN_MARGIN = 20;
    public static final int TILE_SIZE = 20;
    /**
     * Shifting a value by 4 bits multiplies or divides it by 16.
     */
    public static final int TILE_SHIFT = 4;
    public static final String END_GAME_PROMPT = "结束当前游戏？";
    public static final String[] THANKS_TEXT = {"感谢您使用了", "星河游戏产品"};
    public static final String[] CREDIT_LABELS = {"游戏背景", "游戏背景", "游戏操作", "游戏操作", "版权所有"};
    public static final String[] STORY_TEXT = {
        "2085年科技高度发达，", "机器人成为人类不能缺", "少的角色。主人公机器", "人妮娜的父亲爱格是个", "机械工程师。突然有一", "天，爱格失踪了。与此", "同时，出现一个叫塞克", "特的大财团收购所有的", "机械制造机器及原材料", "。很多顶尖机械工程师", "都相继失踪，父亲爱格", "的失踪会不会与他有关", "？我们的征程从这里开", "始……", "右软键 返回", "左软键 确定/菜单", "中央确认键  确定", "7键    开火/停火", "*键    跳跃", "0键    必杀技", "上/2键 向上", "下/8键 向下", "左/4键 向左", "右/6键 向右", "星河游戏", "工作室", "客服Email:", "", "客服电话:", ""
    };
    public static final String[] LEVEL_NAMES = {"lv1", "lv2", "lv3"};
    /**
     * The screen is 176 pixels wide and 208 high.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;
    public static final int LAYER_COUNT = 3;
    public static final int FIRST_LAYER = 1;
    /**
     * Both speed bounds, 5 and 100, fit in a byte, whose largest value is 127.
     */
    public static final byte SPEED_MAX = 100;
    public static final byte SPEED_MIN = 5;
    public static final int START_INDEX = 1;
}
