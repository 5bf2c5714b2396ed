/*
 * Static number tables read by index from other code, plus a few tuning constants. Final arrays
 * cannot be replaced, though their elements can still change. reachOffset, kindReachOffsets and
 * the clock and timing fields are plain statics that can be reassigned at runtime.
 */
package unnamed;

public class GameTables {
    /**
     * pickupRespawnDelays, startingLives, energyRefill and each row of pickupModes hold 3 entries,
     * and monsterDamage has 3 rows, so each takes an index from 0 to 2.
     */
    public static final int[] pickupRespawnDelays = new int[]{50, 50, 50};
    /**
     * Index i of deltaXs and deltaYs together forms a step of 5 along one axis: index 0 gives (5,
     * 0), 1 gives (0, 5), 2 gives (-5, 0) and 3 gives (0, -5).
     */
    public static final short[] deltaXs = new short[]{5, 0, -5, 0};
    public static final short[] deltaYs = new short[]{0, 5, 0, -5};
    /**
     * Its 17 entries line up with the 17 rows of each stage in pickupModes.
     */
    public static final int[] horizonYs = new int[]{98, 98, 98, 98, 122, 122, 122, 122, 116, 122, 122, 122, 100, 100, 100, 100, 100};
    public static final byte[] startingLives = new byte[]{5, 3, 1};
    /**
     * Each row has 10 entries, matching the 10 entries of monsterHealth and the 10 rows of
     * kindReachOffsets.
     */
    public static final byte[][] attackDamage = new byte[][]{new byte[]{10, 10, 10, 10, 10, 10, 2, 5, 10, 10}, new byte[]{15, 0, 15, 15, 15, 20, 10, 5, 10, 10}, new byte[]{10, 0, 20, 20, 20, 20, 0, 5, 10, 10}, new byte[]{25, 0, 25, 25, 25, 20, 25, 10, 10, 10}};
    public static final byte[][] monsterDamage = new byte[][]{new byte[]{8, 1, 10, 10, 10, 5, 8, 15, 1, 1}, new byte[]{10, 1, 12, 12, 12, 7, 10, 15, 1, 1}, new byte[]{12, 1, 15, 15, 15, 10, 12, 20, 1, 1}};
    public static final byte[] monsterHealth = new byte[]{100, 10, 100, 100, 100, 40, 100, 100, 10, 10};
    /**
     * sectionXs has 6 entries and sectionYs has 5, so one index shared by both must stay below 5.
     */
    public static final int[] sectionXs = new int[]{36, 42, 72, 90, 114, 126};
    public static final int[] sectionYs = new int[]{162, 135, 159, 147, 171};
    public static final byte[] energyRefill = new byte[]{100, 50, 40};
    /**
     * Three stages, each with 17 rows of 3 values.
     */
    public static final byte[][][] pickupModes = new byte[][][]{new byte[][]{new byte[]{1, 0, 0}, new byte[]{3, 0, 0}, new byte[]{3, 0, 0}, new byte[]{3, 0, 3}, new byte[]{0, 0, 2}, new byte[]{3, 0, 2}, new byte[]{1, 0, 2}, new byte[]{1, 0, 2}, new byte[]{1, 0, 2}, new byte[]{1, 2, 0}, new byte[]{1, 2, 0}, new byte[]{1, 2, 0}, new byte[]{1, 0, 2}, new byte[]{1, 0, 2}, new byte[]{1, 0, 2}, new byte[]{1, 0, 2}, new byte[]{2, 2, 2}}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 0, 0}, new byte[]{1, 0, 0}, new byte[]{3, 0, 3}, new byte[]{0, 0, 2}, new byte[]{1, 0, 2}, new byte[]{1, 0, 2}, new byte[]{3, 0, 2}, new byte[]{0, 0, 2}, new byte[]{1, 2, 0}, new byte[]{0, 2, 0}, new byte[]{1, 2, 0}, new byte[]{1, 0, 2}, new byte[]{3, 0, 2}, new byte[]{0, 0, 2}, new byte[]{1, 0, 2}, new byte[]{2, 2, 2}}, new byte[][]{new byte[]{0, 0, 0}, new byte[]{0, 0, 0}, new byte[]{0, 0, 0}, new byte[]{3, 0, 3}, new byte[]{0, 0, 2}, new byte[]{3, 0, 1}, new byte[]{0, 0, 2}, new byte[]{0, 0, 2}, new byte[]{0, 0, 2}, new byte[]{1, 2, 0}, new byte[]{0, 2, 0}, new byte[]{3, 2, 0}, new byte[]{0, 0, 2}, new byte[]{3, 0, 2}, new byte[]{0, 0, 2}, new byte[]{1, 0, 2}, new byte[]{2, 2, 2}}};
    public static byte reachOffset = 5;
    public static byte[][] kindReachOffsets = new byte[][]{new byte[]{11, 5}, new byte[]{0, 0}, new byte[]{7, 10}, new byte[]{7, 10}, new byte[]{7, 10}, new byte[]{11, 8}, new byte[]{15, 15}, new byte[]{6, 7}, new byte[]{0, 0}, new byte[]{0, 0}};
    public static int clockCenterX = 132;
    public static int clockCenterY = 34;
    public static long tickMillis = 5000;
    /**
     * Both timeouts are computed once from tickMillis when the class is initialized: 60 × 5000
     * gives 300000 ms and 84 × 5000 gives 420000 ms. Reassigning tickMillis later does not change
     * them.
     */
    public static long shortTimeout = 60 * tickMillis;
    public static long longTimeout = 84 * tickMillis;
    public static int releaseYear = 2004;
    public static int versionMajor = 2;
    public static int versionMinor = 7;
}
