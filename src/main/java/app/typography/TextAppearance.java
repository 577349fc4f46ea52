/*
 * Reads text styling from a TextAppearance style resource and applies it to a TextPaint. The
 * constructor reads size, colors, style, font family and shadow values, and then letter spacing
 * from a second attribute set. Two fields are shared during font resolution: font holds the
 * current typeface, and fontResolved marks that no further loading is needed. loadTypeface
 * resolves the font synchronously, fetchFontAsync resolves it through TextAppearanceCallback, and
 * createFallbackTypeface supplies a typeface when nothing else is available. applyTextAppearance
 * sets the font first and then the text and shadow colors for the paint's drawable state.
 */
package app.typography;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.resources.TypefaceUtils;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.android.material.resources.TextAppearanceFontCallback;

import com.google.android.material.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

public final class TextAppearance {
    private static final String LOG_TAG = "TextAppearance";
    public final String fontFamily;
    public final ColorStateList textColor;
    public float textSize;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final float letterSpacing;
    public final int textStyle;
    public final int fontFamilyType;
    public Typeface font;
    public final int fontResId;
    public final boolean hasLetterSpacing;
    public boolean fontResolved = false;

    public TextAppearance(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.TextAppearance);
        textSize = a.getDimension(0, 0f);
        textColor = MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_textColor);
        MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorHint);
        MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorLink);
        textStyle = a.getInt(2, Typeface.NORMAL);
        fontFamilyType = a.getInt(1, 1);
        // fontFamily takes precedence over android:fontFamily (10) when present. Both the
        // resource id and the family string come from the chosen index.
        int i = R.styleable.TextAppearance_fontFamily;
        if (!a.hasValue(i)) {
            i = 10;
        }

        // A resource id of 0 means there is no font resource, and fetchFontAsync treats that case
        // as already resolved.
        fontResId = a.getResourceId(i, 0);
        fontFamily = a.getString(i);
        a.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        shadowColor = MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_shadowColor);
        shadowDx = a.getFloat(7, 0f);
        shadowDy = a.getFloat(8, 0f);
        shadowRadius = a.getFloat(9, 0f);
        // The first array is recycled before the second is obtained; the values already copied
        // into fields stay valid.
        a.recycle();
        TypedArray a2 = context.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
        // This records whether letter spacing is present, so updatePaint leaves the paint's
        // spacing alone instead of writing the default of 0.
        hasLetterSpacing = a2.hasValue(0);
        letterSpacing = a2.getFloat(0, 0f);
        a2.recycle();
    }

    /**
     * Only fills font while it is still null: first from the family string with textStyle, then
     * from the generic family chosen by fontFamilyType. For example, type 2 gives
     * Typeface.create(SERIF, textStyle), and any type outside 1 to 3 gives DEFAULT.
     */
    public void createFallbackTypeface() {
        if (font == null && fontFamily != null) {
            font = Typeface.create(fontFamily, textStyle);
        }
        if (font == null) {
            switch (fontFamilyType) {
                case 1:
                    font = Typeface.SANS_SERIF;
                    break;
                case 2:
                    font = Typeface.SERIF;
                    break;
                case 3:
                    font = Typeface.MONOSPACE;
                    break;
                default:
                    font = Typeface.DEFAULT;
                    break;
            }
            font = Typeface.create(font, textStyle);
        }
    }

    /**
     * Delivers a typeface to callback. A cached font is loaded synchronously; otherwise the
     * fallback is put in place first. When no font resource exists or the font is already
     * resolved, callback is called at once with fromMemoryCache true; otherwise
     * ResourcesCompat.getFont reports later through TextAppearanceCallback.
     */
    public void fetchFontAsync(
            Context context, TextAppearanceFontCallback callback) {
        if (hasCachedFont(context)) {
            loadTypeface(context);
        } else {
            createFallbackTypeface();
        }
        if (fontResId == 0) {
            fontResolved = true;
        }

        if (fontResolved) {
            callback.onFontRetrieved(font, true);
            return;
        }
        try {
            final int id = fontResId;
            final ResourcesCompat.FontCallback wrapper = new TextAppearanceCallback(this, callback);
            final boolean longerWait = false;
            // A restricted context may not load the font, so it is reported as a
            // security-violation failure to the wrapper instead.
            if (context.isRestricted()) {
                wrapper.callbackFailAsync(FontsContractCompat.FontRequestCallback.FAIL_REASON_SECURITY_VIOLATION, null);
            } else {
                ResourcesCompat.getFont(
                        context,
                        id,
                        wrapper,
                        null);
            }
        } catch (Resources.NotFoundException e) {
            // Both catch branches mark the font as resolved, so later calls keep the fallback
            // rather than retrying, and they report failure codes 1 or -3 to the caller's
            // callback.
            fontResolved = true;
            callback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Error loading font " + fontFamily, e);
            fontResolved = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * True only when a font resource exists, the context is not restricted, and ResourcesCompat
     * already holds that font in its cache; callers use it to choose the synchronous path.
     */
    public boolean hasCachedFont(Context context) {
        return fontResId != 0
                && !context.isRestricted()
                && ResourcesCompat.getCachedFont(
                context,
                fontResId)
                != null;
    }

    /**
     * Returns the stored font at once when it is resolved. Otherwise it loads fontResId
     * synchronously, applies textStyle, fills any gap with the fallback and marks the font
     * resolved, so later calls never load again.
     */
    public Typeface loadTypeface(Context context) {
        if (fontResolved) {
            return font;
        }

        // Fetch the font synchronously unless the context is restricted.
        if (!context.isRestricted()) {
            try {
                final Typeface typeface = ResourcesCompat.getFont(context, fontResId);
                // The result is assigned before the null check, so a null result clears any
                // earlier fallback and lets createFallbackTypeface rebuild it with the current
                // textStyle.
                font = typeface;
                if (font != null) {
                    font = Typeface.create(font, textStyle);
                }
            } catch (UnsupportedOperationException e) {
                // Ignored; the fallback typeface is used below.
            } catch (Resources.NotFoundException e) {
                // Ignored; the fallback typeface is used below.
            } catch (Exception e) {
                Log.d(LOG_TAG, "Error loading font " + fontFamily, e);
            }
        }
        createFallbackTypeface();
        fontResolved = true;

        return font;
    }

    /**
     * Colors are picked for the paint's current drawable state. With no text color the paint is
     * black, and with no shadow color the shadow layer is still set but transparent.
     */
    public void applyTextAppearance(
            Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        applyFont(context, textPaint, callback);
        ColorStateList color = textColor;
        textPaint.setColor(
                color != null ? color.getColorForState(textPaint.drawableState, color.getDefaultColor())
                        : Color.BLACK);
        ColorStateList cl = shadowColor;
        int shadowColor = cl != null ? cl.getColorForState(textPaint.drawableState, cl.getDefaultColor()) : Color.TRANSPARENT;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * A cached font is applied immediately. Otherwise the paint gets the fallback now and is
     * repainted through PaintingFontCallback when the asynchronous fetch reports.
     */
    public void applyFont(
            Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        if (hasCachedFont(context)) {
            updatePaint(context, paint, loadTypeface(context));
        } else {
            createFallbackTypeface();
            updatePaint(context, paint, font);
            fetchFontAsync(
                    context, new PaintingFontCallback(this, context, paint, callback));
        }
    }

    public void updatePaint(Context context, TextPaint paint, Typeface tf) {
        final Configuration config = context.getResources().getConfiguration();
        // A null result means no weight adjustment applies, and the typeface is used as given.
        final Typeface boundTypefaces = TypefaceUtils.maybeCopyWithFontWeightAdjustment(config, tf);
        if (boundTypefaces != null) {
            tf = boundTypefaces;
        }
        paint.setTypeface(tf);
        // Styles requested but missing from the typeface are faked. For example, with textStyle
        // BOLD_ITALIC (3) and a BOLD typeface (1), (~1) & 3 = 2, so only italic is simulated, by a
        // skew of -0.25.
        final int fake = (~tf.getStyle()) & textStyle;
        paint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        paint.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0f);
        paint.setTextSize(textSize);
        if (hasLetterSpacing) {
            paint.setLetterSpacing(letterSpacing);
        }
    }
}
