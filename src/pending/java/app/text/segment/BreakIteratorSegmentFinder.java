/*
 * Finds next and previous user-perceived character boundaries with a java.text character
 * BreakIterator. The iterator works on a String copy taken in the constructor, so later changes to
 * a mutable CharSequence are not seen.
 */
package app.text.segment;

import java.text.BreakIterator;

import app.ledger.ui.LedgerUiHelpers;

public final class BreakIteratorSegmentFinder extends LedgerUiHelpers {

    public final BreakIterator iterator;

    public BreakIteratorSegmentFinder(CharSequence text) {
        this.iterator = BreakIterator.getCharacterInstance();
        this.iterator.setText(text.toString());
    }

    @Override
    public final int findNextIndex(int offset) {
        // following returns the first boundary after offset, or BreakIterator.DONE (-1) when none
        // remains; an offset outside the text throws IllegalArgumentException.
        return this.iterator.following(offset);
    }

    @Override
    public final int findPreviousIndex(int offset) {
        // preceding returns the last boundary before offset, or DONE when offset is already at the
        // first one.
        return this.iterator.preceding(offset);
    }
}
