/*
 * Check box that can tint its button with colors taken from the current theme.
 * setUseMaterialThemeColors stores the flag and then sets or clears the tint. The tint list is
 * built once from theme attributes and cached in tintList. onAttachedToWindow applies the tint
 * again when the flag is on but the button has no tint list.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import com.google.android.material.color.MaterialColors;
import jp.taltevia.peacelite.R;

public final class ThemedCheckBox extends AppCompatCheckBox {
    /**
     * The order matters because a ColorStateList uses the first state set that matches. The rows
     * line up index by index with the colors array: enabled checked, enabled unchecked, disabled
     * checked, disabled unchecked.
     */
    public static final int[][] TINT_STATES =
            new int[][] {
                new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    public boolean useMaterialThemeColors;

    public ColorStateList tintList;

    public ThemedCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Tints the checkbox button with colors resolved from the theme, or clears the tint.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        setButtonTintList(useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built on first use and reused afterwards, so the colors resolved the first
        // time stay in effect while tintList is non-null.
        if (tintList == null) {
            int colorChecked = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorUnchecked = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorBase = MaterialColors.getColor(this, R.attr.colorSurface);
            // Each color layers a theme color over the surface color at some alpha: the checked
            // color is colorControlActivated at 1, the unchecked color is colorOnSurface at 0.54,
            // and both disabled states use colorOnSurface at 0.38, so disabled checked and
            // unchecked look the same.
            int[] colors =
                    new int[] {
                            MaterialColors.layer(colorBase, colorChecked, 1f),
                            MaterialColors.layer(colorBase, colorUnchecked, 0.54f),
                            MaterialColors.layer(colorBase, colorUnchecked, 0.38f),
                            MaterialColors.layer(colorBase, colorUnchecked, 0.38f)
                    };
            this.tintList = new ColorStateList(TINT_STATES, colors);
        }
        return tintList;
    }
}
