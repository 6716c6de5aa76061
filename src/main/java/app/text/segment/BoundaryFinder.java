/*
 * Adapts a BoundaryProvider to the platform SegmentFinder type. Each of the four boundary queries
 * is forwarded unchanged, so every result, including any value meaning no boundary, is exactly
 * what the provider returns.
 */
package app.text.segment;

import android.text.SegmentFinder;

public final class BoundaryFinder extends SegmentFinder {
   public final BoundaryProvider delegate;

   public BoundaryFinder(BoundaryProvider provider) {
      this.delegate = provider;
   }

   public final int nextEndBoundary(int offset) {
      return this.delegate.nextEndBoundary(offset);
   }

   public final int nextStartBoundary(int offset) {
      return this.delegate.nextStartBoundary(offset);
   }

   public final int previousEndBoundary(int offset) {
      return this.delegate.previousEndBoundary(offset);
   }

   public final int previousStartBoundary(int offset) {
      return this.delegate.previousStartBoundary(offset);
   }
}
