/*
 * Markers and limits shared by the semaphore code. Four C1.j_2 markers are created once each at
 * class load. Two integer limits are read through N3.a_2.k under kotlinx.coroutines.semaphore
 * property names, with 100 and 16 passed in.
 */
package app.semaphore;

/** Package-level Semaphore constants: state markers + tunable limits. */
public abstract class SemaphoreConstants {
    public static final int MAX_SPIN_CYCLES;
    public static final C1.j_2 PERMIT;
    public static final C1.j_2 TAKEN;
    public static final C1.j_2 BROKEN;
    public static final C1.j_2 CANCELLED;
    public static final int SEGMENT_SIZE;

    static {
        MAX_SPIN_CYCLES = N3.a_2.k(100, 12, "kotlinx.coroutines.semaphore.maxSpinCycles");
        PERMIT = new C1.j_2("PERMIT", 2, (byte) 0);
        TAKEN = new C1.j_2("TAKEN", 2, (byte) 0);
        BROKEN = new C1.j_2("BROKEN", 2, (byte) 0);
        CANCELLED = new C1.j_2("CANCELLED", 2, (byte) 0);
        // Set once at class load; it fixes both the slot count and the value g() reports for every
        // SemaphoreSegment.
        SEGMENT_SIZE = N3.a_2.k(16, 12, "kotlinx.coroutines.semaphore.segmentSize");
    }
}
