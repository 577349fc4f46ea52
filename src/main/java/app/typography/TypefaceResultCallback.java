/*
 * Font callback that passes the retrieved typeface to an apply target, or the typeface given at
 * construction when retrieval fails. Setting cancelled stops both paths, so a late result after
 * cancellation changes nothing.
 */
package app.typography;

import com.google.android.material.resources.CancelableFontCallback;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class TypefaceResultCallback extends TextAppearanceFontCallback {

    public final CancelableFontCallback.ApplyFont appearance;
    public final Typeface typeface;
    public boolean cancelled;

    public TypefaceResultCallback(CancelableFontCallback.ApplyFont appearance, Typeface typeface) {
        this.typeface = typeface;
        this.appearance = appearance;
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromMemoryCache) {
        if (!cancelled) {
            // The font setter behind appearance refreshes its target only when the font changed.
            appearance.apply(typeface);
        }
    }

    @Override
    public void onFontRetrievalFailed(int i) {
        if (!cancelled) {
            appearance.apply(this.typeface);
        }
    }

}
