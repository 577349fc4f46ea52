package app.typography;

import app.ui.binding.RemoteMessageParser;

import android.graphics.Typeface;

import callbacks.BindingAdapters;
import fonts.TypefaceTarget;

/**
 * Applies a loaded font to the appearance's target. If loading fails, it uses the typeface given
 * at construction. Setting cancelled drops both outcomes.
 */
public final class TypefaceResultCallback extends BindingAdapters {

    public final RemoteMessageParser appearance;
    public final Typeface typeface;
    public boolean cancelled;

    public TypefaceResultCallback(RemoteMessageParser appearance, Typeface typeface) {
        super(7);
        this.typeface = typeface;
        this.appearance = appearance;
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromMemoryCache) {
        if (!cancelled) {
            final TypefaceTarget target = (TypefaceTarget) appearance.target;
            // The target is refreshed only when applyTypeface returns true.
            if (target.applyTypeface(typeface)) {
                target.refresh(false);
            }
        }
    }

    @Override
    public void onFontRetrievalFailed(int i) {
        if (!cancelled) {
            final TypefaceTarget target = (TypefaceTarget) appearance.target;
            if (target.applyTypeface(this.typeface)) {
                target.refresh(false);
            }
        }
    }

}
