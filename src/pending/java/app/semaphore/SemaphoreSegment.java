/*
 * One segment in a chain of slot groups, linked through prev and numbered by id, holding
 * SEGMENT_SIZE atomic references. g reports that size, and h marks a slot CANCELLED and then calls
 * the inherited i().
 */
package app.semaphore;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends N3.r_2 {
    public final AtomicReferenceArray slots;

    @Override
    public final int g() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    @Override
    public final void h(int slot, q3.i_2 context) {
        C1.j_2 cancelled = SemaphoreConstants.CANCELLED;
        // The slot is marked before i() runs, so the inherited step already sees the cancelled
        // slot.
        this.slots.set(slot, cancelled);
        super.i();
    }

    public final String toString() {
        return "SemaphoreSegment[id=" + this.c + ", hashCode=" + hashCode() + "]";
    }

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        this.slots = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);
    }
}
