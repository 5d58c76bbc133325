/*
 * Static helpers for styling toasts. They look up colors and drawables through ContextCompat, tint
 * a drawable to one color, and build the tinted nine-patch frame used as a toast background.
 */
package com.almenix.mightycall.notifications;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import com.almenix.mightycall.R;

final class ToastyUtils {

  private ToastyUtils() {

  }

  public static int getColor(Context context, @ColorRes int color) {
      return ContextCompat.getColor(context, color);
  }

  public static void setBackground(View view, Drawable drawable) {
    view.setBackground(drawable);
  }

  public static Drawable getDrawable(Context context, @DrawableRes int id) {
    return ContextCompat.getDrawable(context, id);
  }

  /**
   * SRC_IN keeps the drawable's shape and alpha but paints every visible pixel in the given color.
   * The passed drawable is changed in place and also returned.
   */
  public static Drawable tintIcon(Drawable drawable, @ColorInt int color) {
    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    return drawable;
  }

  /**
   * Takes a resolved color int, not a color resource id.
   */
  public static Drawable tint9PatchDrawableFrame(Context context, @ColorInt int color) {
    // Nine-patch frame drawable used as the toast background
    final NinePatchDrawable toastDrawable = (NinePatchDrawable) getDrawable(context, R.drawable.toast_frame);
    return tintIcon(toastDrawable, color);
  }
}
