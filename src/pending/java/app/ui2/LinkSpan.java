/*
 * Clickable text span that passes clicks to the click handler of its Link. The clicked view is
 * ignored, and a Link without a handler makes the click do nothing.
 */
package app.ui2;

import text.paragraph.Link;

import app.trip.ui2.ConsentLinkClickHandler;

import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
    public final Link link;

    public LinkSpan(Link link) {
        this.link = link;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View widget) {
        Link link = this.link;
        ConsentLinkClickHandler clickHandler = link.getClickHandler();
        if (clickHandler != null) {
            clickHandler.onLinkClick(link);
        }
    }
}
