/*
 * Font callback that repaints a TextPaint with a newly retrieved typeface, through the
 * TextAppearance's updatePaint, and then passes the result on to a wrapped callback. Failures go
 * straight to the wrapped callback and leave the paint as it is. applyFont creates this callback
 * so that a paint already showing the fallback is updated once the real font arrives.
 */
package app.typography;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class PaintingFontCallback extends TextAppearanceFontCallback {
    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final TextAppearanceFontCallback callback;

    public PaintingFontCallback(
            TextAppearance appearance,
            Context context,
            TextPaint paint,
            TextAppearanceFontCallback callback) {
        this.appearance = appearance;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public final void onFontRetrieved(
            Typeface typeface, boolean fromMemoryCache) {
        // The paint is updated before the wrapped callback runs, so that callback already sees the
        // new typeface on the paint.
        appearance.updatePaint(context, paint, typeface);
        callback.onFontRetrieved(typeface, fromMemoryCache);
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        callback.onFontRetrievalFailed(reason);
    }
}
