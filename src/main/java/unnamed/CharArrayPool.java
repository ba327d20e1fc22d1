/*
 * Keeps at most one spare char array behind a lock. obtainChars empties the shared slot as it
 * takes the array, and allocates a new array when the slot held none or one that was too short.
 * releaseChars puts back arrays of up to 1000 chars, replacing whatever the slot held.
 */
package unnamed;

public class CharArrayPool {
    public static int charCapacity(int buffer) {
        final int bited = buffer * 2;
        return idealSize(bited) / 2;
    }

    public static int byteCapacity(int buffer) {
        final int bited = buffer * BYTES;
        return idealSize(bited) / BYTES;
    }

    /**
     * Returns the smallest 2^i − 12 (i from 4) that is at least size. For example,
     * charCapacity(11) asks for 22 bytes, gets 52 and returns 26 chars.
     */
    public static int idealSize(int size) {
        for (int i = 4; i < 32; i++) {
            int n = (1 << i) - 12;
            if (size <= n) {
                return n;
            }
        }

        return size;
    }

    private static Object[] EMPTY_POOL = new Object[0];
    private static Object[] objectPool = new Object[73];

    private static final Object poolLock = new Object();

    static char[] obtainChars(int length) {
        char[] result;
        synchronized (poolLock) {
            result = pooledChars;
            pooledChars = null;
        }
        if (result == null || result.length < length) {
            return new char[charCapacity(length)];
        }

        return result;
    }

    static void releaseChars(char[] array) {
        int wtf = 1000;
        if (array.length > wtf) {
            return;
        }

        synchronized (poolLock) {
            pooledChars = array;
        }
    }

    private static char[] pooledChars;
    static final int BYTES = 4;
}
