/*
 * Builds coloured toasts. success, error and info each pass an icon and a tint colour to custom,
 * which inflates the toast layout, tints its frame, sets the icon and the text, and returns the
 * Toast without showing it, so the caller must call show. Typeface, text size and queueing are
 * static settings shared by every call. Config copies them, lets the caller change its copy and
 * writes them back on apply. The last toast built is kept, so isVisible can ask about it and, with
 * queueing off, the next build cancels it.
 */
package com.almenix.mightycall.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.almenix.mightycall.databinding.ToastLayoutBinding;

/**
 * Coloured toasts with an icon, on the tinted nine-patch frame of {@link ToastyUtils}.
 */
@SuppressLint("InflateParams")
public final class Toasty {

    /**
     * White, used both for the text and for the icon tint.
     */
    @ColorInt private static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    @ColorInt private static final int ERROR_COLOR = 0xFFD50000;
    @ColorInt private static final int INFO_COLOR = 0xFF3F51B5;
    @ColorInt private static final int SUCCESS_COLOR = 0xFF388E3C;

    private static Typeface currentTypeface = null;
    /**
     * In sp; custom applies it with COMPLEX_UNIT_SP.
     */
    private static int textSize = 16;
    private static boolean allowQueue = true;

    private static Toast lastToast = null;

    private Toasty() {
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, android.R.drawable.checkbox_on_background, SUCCESS_COLOR, duration, withIcon);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, android.R.drawable.ic_dialog_alert, ERROR_COLOR, duration, withIcon);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, android.R.drawable.ic_dialog_info, INFO_COLOR, duration, withIcon);
    }

    /**
     * True while the last toast made here is on screen.
     */
    public static boolean isVisible() {
        return lastToast != null && lastToast.getView() != null && lastToast.getView().isShown();
    }

    private static Toast custom(Context context, CharSequence message, @DrawableRes int iconRes,
                                @ColorInt int tintColor, int duration, boolean withIcon) {
        // Made with empty text because the custom view set below replaces the standard one.
        final Toast currentToast = Toast.makeText(context, "", duration);
        final ToastLayoutBinding binding = ToastLayoutBinding.inflate(LayoutInflater.from(context));

        ToastyUtils.setBackground(binding.toastRoot, ToastyUtils.tint9PatchDrawableFrame(context, tintColor));

        if (withIcon) {
            Drawable icon = ToastyUtils.getDrawable(context, iconRes);
            if (icon != null) {
                // mutate() keeps the tint on this icon from changing the state that other users of
                // the same drawable share.
                ToastyUtils.setBackground(binding.toastIcon, ToastyUtils.tintIcon(icon.mutate(), DEFAULT_TEXT_COLOR));
            }
        } else {
            // GONE hides the icon and frees its space, so the text sits alone in the frame.
            binding.toastIcon.setVisibility(android.view.View.GONE);
        }

        binding.toastText.setText(message);
        binding.toastText.setTextColor(DEFAULT_TEXT_COLOR);
        binding.toastText.setTypeface(currentTypeface);
        binding.toastText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, textSize);

        currentToast.setView(binding.getRoot());

        // Without a queue a new toast replaces the one on screen.
        if (!allowQueue && lastToast != null) {
            lastToast.cancel();
        }
        // Recorded even if the toast is never shown, so isVisible and the next cancel refer to the
        // last toast built, not the last one shown.
        lastToast = currentToast;
        return currentToast;
    }

    /**
     * Settings for every later toast; they take effect on {@link #apply()}.
     */
    public static final class Config {
        /**
         * A new Config starts from the current settings, so calling apply() with nothing changed
         * keeps them as they are.
         */
        private Typeface typeface = Toasty.currentTypeface;
        private int textSize = Toasty.textSize;
        private boolean allowQueue = Toasty.allowQueue;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setToastTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            this.textSize = sizeInSp;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public void apply() {
            Toasty.currentTypeface = typeface;
            Toasty.textSize = textSize;
            Toasty.allowQueue = allowQueue;
        }
    }
}
