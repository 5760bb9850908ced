package com.zenredor.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;

/**
 * Colours the screens in the community's colour (Properties' global colour) and small view helpers.
 */
public class UIUtils {

    private static int global() {
        return Properties.getInstance().getGlobalColor();
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** The colour mixed with white: 0 keeps it, 1 gives white. */
    public static int lighten(int color, double fraction) {
        return Color.rgb(mix(Color.red(color), fraction), mix(Color.green(color), fraction), mix(Color.blue(color), fraction));
    }

    private static int mix(int channel, double fraction) {
        return (int) Math.round(channel + (255 - channel) * fraction);
    }

    /** A session's or feed item's own colour ("#RRGGBB"), else the global colour. */
    public static int getTrackColor(EventProgramItem item) {
        return parseColor(item.getColor());
    }

    public static int getTrackColor(UserfeedItem item) {
        return parseColor(item.getColor());
    }

    private static int parseColor(String color) {
        try {
            return TextUtils.isEmpty(color) ? global() : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return global();
        }
    }

    public static void loadCommunityIcon(ImageView view, Container container) {
        App.loadImage(view, container.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
    }

    // region colour lists

    private static ColorStateList onOff(int[] state, int on, int off) {
        return new ColorStateList(new int[][]{state, new int[]{}}, new int[]{on, off});
    }

    public static ColorStateList getGlobalColorTintList() {
        return ColorStateList.valueOf(global());
    }

    /** White on the tab shown (the screens disable it), else the global colour. */
    public static ColorStateList getTextGlobalColorList() {
        return onOff(new int[]{-android.R.attr.state_enabled}, Color.WHITE, global());
    }

    /** White on a checked toggle, else the global colour. */
    public static ColorStateList getTextGlobalAndWhiteColorList() {
        return onOff(new int[]{android.R.attr.state_checked}, Color.WHITE, global());
    }

    public static ColorStateList getCommunityProfileTextColorList() {
        return getTextGlobalAndWhiteColorList();
    }

    /** Grey while disabled. */
    public static ColorStateList getTextGlobalToGreyColorList() {
        return onOff(new int[]{-android.R.attr.state_enabled}, App.getInstance().getResources().getColor(R.color.text_grey), global());
    }

    public static ColorStateList getBackgroundGlobalColorList() {
        return getTextGlobalToGreyColorList();
    }

    // endregion

    // region tints

    public static void setDrawableTint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setTint(color);
        }
    }

    public static void setDrawableGlobalTint(Drawable drawable) {
        setDrawableTint(drawable, global());
    }

    /** Tints the view's background; mutate false tints the drawable the view holds as it is. */
    public static void setDrawableGlobalTint(View view, boolean mutate) {
        Drawable background = view.getBackground();
        if (background != null) {
            (mutate ? background.mutate() : background).setTint(global());
        }
    }

    public static void setDrawableGlobalTint(View view) {
        setDrawableGlobalTint(view, true);
    }

    /**
     * A view with no background is left as it is. A selector takes the colour only in the states
     * whose text the colour lists make white (checked, or disabled as the tab shown), and keeps its
     * other states as drawn, where the text is in the colour.
     */
    public static void setBackgroundDrawableTint(View view, int color) {
        Drawable background = view.getBackground();
        if (background instanceof StateListDrawable) {
            background.mutate().setTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {-android.R.attr.state_enabled}, {}},
                    new int[]{color, color, Color.TRANSPARENT}));
            background.setTintMode(PorterDuff.Mode.SRC_ATOP);
        } else {
            setDrawableTint(background, color);
        }
    }

    public static void setBackgroundDrawableGlobalTint(View view) {
        setBackgroundDrawableTint(view, global());
    }

    /** The global colour lightened, for a panel behind buttons of the global colour. */
    public static void setBackgroundDrawableSpecialGlobalTint(View view) {
        setBackgroundDrawableTint(view, lighten(global(), 0.8));
    }

    public static void setImageTint(ImageView view, int color) {
        view.setImageTintList(ColorStateList.valueOf(color));
    }

    public static void setImageGlobalTint(ImageView view) {
        setImageTint(view, global());
    }

    public static void removeImageTint(ImageView view) {
        view.setImageTintList(null);
    }

    public static void setCompoundDrawablesGlobalTint(TextView view) {
        for (Drawable drawable : view.getCompoundDrawables()) {
            setDrawableGlobalTint(drawable);
        }
    }

    public static void setCheckboxGlobalTint(CheckBox checkBox) {
        checkBox.setButtonTintList(getGlobalColorTintList());
    }

    public static void setProgressBackgroundGlobalTintAPI21(ProgressBar progress, int color) {
        progress.setProgressTintList(ColorStateList.valueOf(color));
        progress.setProgressBackgroundTintList(ColorStateList.valueOf(lighten(color, 0.7)));
    }

    /** The colour of a list's or scroll view's overscroll glow (Android 10 and later). */
    public static void setListTint(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (view instanceof AbsListView) {
                ((AbsListView) view).setEdgeEffectColor(color);
            } else if (view instanceof ScrollView) {
                ((ScrollView) view).setEdgeEffectColor(color);
            }
        }
    }

    public static void setListGlobalTint(View view) {
        setListTint(view, global());
    }

    // endregion
}
