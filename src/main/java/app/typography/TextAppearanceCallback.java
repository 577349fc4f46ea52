/*
 * Bridges a ResourcesCompat font callback to a TextAppearanceFontCallback for one TextAppearance.
 * On success it stores the typeface with the appearance's text style and marks the font resolved;
 * on failure it only marks the font resolved. In both cases it then forwards to the wrapped
 * callback, and a success is reported with fromMemoryCache false.
 */
package app.typography;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import com.google.android.material.resources.TextAppearanceFontCallback;

public final class TextAppearanceCallback extends ResourcesCompat.FontCallback {
    public final TextAppearanceFontCallback callback;
    public final TextAppearance appearance;

    public TextAppearanceCallback(
            TextAppearance appearance, TextAppearanceFontCallback callback) {
        this.appearance = appearance;
        this.callback = callback;
    }

    @Override
    public void onFontRetrieved(Typeface typeface) {
        appearance.font = Typeface.create(typeface, appearance.textStyle);
        appearance.fontResolved = true;
        callback.onFontRetrieved(appearance.font, false);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        appearance.fontResolved = true;
        callback.onFontRetrievalFailed(reason);
    }
}
