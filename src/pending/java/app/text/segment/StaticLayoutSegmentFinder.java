/*
 * Finds next and previous cursor offsets by passing the stored paint and text to ApiCompat, so
 * each result depends on the paint as well as on the characters.
 */
package app.text.segment;

import android.text.TextPaint;

import app.compat.ApiCompat;
import app.ledger.ui.LedgerUiHelpers;

public final class StaticLayoutSegmentFinder extends LedgerUiHelpers {
    public final CharSequence text;
    public final TextPaint paint;

    public StaticLayoutSegmentFinder(CharSequence text, TextPaint paint) {
        this.text = text;
        this.paint = paint;
    }

    @Override
    public final int findNextIndex(int offset) {
        // The length is read on every call, so a mutable CharSequence changed after construction
        // is searched at its current size.
        return ApiCompat.nextCursorOffset(paint, text, text.length(), offset);
    }

    @Override
    public final int findPreviousIndex(int offset) {
        return ApiCompat.previousCursorOffset(paint, text, text.length(), offset);
    }
}
