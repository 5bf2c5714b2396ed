/*
 * Holds the game's display strings as public static fields, set once by the static initializer
 * when the class is first used. Among them are stage place names, a how-to-play title and
 * end-of-game messages. counter is a shared integer that starts at 0.
 */
package unnamed;

public class GameText {
    /**
     * Public and static, so every caller reads and changes the same value for as long as the class
     * is loaded.
     */
    public static int counter;

    public static String unusedText1;
    public static String unusedText2;
    public static String unusedText3;
    public static String unusedText4;
    public static String unusedText5;
    public static String unusedText6;
    public static String unusedText7;
    public static String unusedText8;
    public static String unusedText9;
    public static String unusedText10;
    public static String unusedText11;
    public static String unusedText12;
    public static String unusedText13;
    public static String unusedText14;
    public static String unusedText15;
    public static String unusedText16;
    public static String unusedText17;
    public static String unusedText18;
    public static String unusedText19;
    public static String unusedText20;
    public static String unusedText21;
    public static String unusedText22;
    public static String unusedText23;
    public static String unusedText24;
    public static String unusedText25;
    public static String unusedText26;
    public static String unusedText27;
    public static String unusedText28;
    public static String unusedText29;
    public static String unusedText30;
    public static String unusedText31;
    /**
     * Six place-name fields, each assigned a fixed literal in the initializer below. None is
     * final, so any code can replace them at runtime, and every reader then sees the new value.
     */
    public static String parisName;
    public static String transylvaniaName;
    public static String stagecoachName;
    public static String forestName;
    public static String castleName;
    public static String draculaLabName;
    public static String unusedText32;
    public static String unusedText33;
    /**
     * The grid and the four lists are created with length 0, so loops over them run zero times and
     * any element access throws ArrayIndexOutOfBoundsException.
     */
    public static String[][] unusedTextGrid;
    public static String[] unusedTextListA;
    public static String[] unusedTextListB;
    public static String[] unusedTextListC;
    public static String[] unusedTextListD;
    public static String unusedText34;
    public static String howToPlayTitle;
    public static String unusedText35;
    public static String unusedText36;
    public static String unusedText37;
    public static String unusedText38;
    public static String unusedText39;
    public static String unusedText40;
    public static String gameOverText;
    public static String congratulationsText;
    public static String unusedText41;
    public static String unusedText42;

    static {
        // Runs once, when the class is first initialized. The values assigned here stay until code
        // reassigns the fields, because none of them is final.
        counter = 0;
        unusedText1 = "";
        unusedText2 = "";
        unusedText3 = "";
        unusedText4 = "";
        unusedText5 = "";
        unusedText6 = "";
        unusedText7 = "";
        unusedText8 = "";
        unusedText9 = "";
        unusedText10 = "";
        unusedText11 = "";
        unusedText12 = "";
        unusedText13 = "";
        unusedText14 = "";
        unusedText15 = "";
        unusedText16 = "";
        unusedText17 = "";
        unusedText18 = "";
        unusedText19 = "";
        unusedText20 = "";
        unusedText21 = "";
        unusedText22 = "";
        unusedText23 = "";
        unusedText24 = "";
        unusedText25 = "";
        unusedText26 = "";
        unusedText27 = "";
        unusedText28 = "";
        unusedText29 = "";
        unusedText30 = "";
        unusedText31 = "";
        parisName = "Paris";
        transylvaniaName = "Transylvania";
        stagecoachName = "Stagecoach";
        forestName = "Forest";
        castleName = "Castle";
        draculaLabName = "Dracula's Lab";
        unusedText32 = "";
        unusedText33 = "";
        unusedTextGrid = new String[0][];
        unusedTextListA = new String[0];
        unusedTextListB = new String[0];
        unusedTextListC = new String[0];
        unusedTextListD = new String[0];
        unusedText34 = "";
        howToPlayTitle = "How To Play";
        unusedText35 = "";
        unusedText36 = "";
        unusedText37 = "";
        unusedText38 = "";
        unusedText39 = "";
        unusedText40 = "";
        gameOverText = "GAME OVER";
        congratulationsText = "CONGRATULATIONS";
        unusedText41 = "";
        unusedText42 = "";
    }
}
