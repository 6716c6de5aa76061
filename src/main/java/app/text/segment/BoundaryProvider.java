/*
 * The four offset-based boundary queries that BoundaryFinder forwards to.
 */
package app.text.segment;

public interface BoundaryProvider {
   int nextEndBoundary(int offset);

   int nextStartBoundary(int offset);

   int previousEndBoundary(int offset);

   int previousStartBoundary(int offset);
}
