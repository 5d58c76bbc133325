package com.almenix.mightycall;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import java.util.List;

/**
 * Taps on one screen's Compose content, found by test tag or content description: the node's own
 * click, else that of the first clickable part inside it (a button's tag often sits on its frame).
 * Unlike the Compose test rule it waits for no other screen to be idle. And a finger's touch on the
 * laid-out screen: whatever view is shown at that point gets it.
 */
final class Taps {
    private Taps() { }

    /** A finger down and up at the centre of the view, as the screen gets it (the view must be laid out). */
    static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger down and up at this point of the window that holds the root view. */
    static void touch(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static boolean has(View view, String name) {
        return find(view, name) != null;
    }

    static void tap(View view, String name) {
        SemanticsNode node = find(view, name);
        if (node == null) {
            throw new AssertionError("No node " + name);
        }
        AccessibilityAction<?> onClick = onClick(node);
        if (onClick == null) {
            throw new AssertionError("Nothing to tap in " + name);
        }
        ((kotlin.jvm.functions.Function0<?>) onClick.getAction()).invoke();
    }

    static SemanticsNode find(View view, String name) {
        if (view instanceof ViewRootForTest) {
            SemanticsNode found = find(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), name);
            if (found != null) {
                return found;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SemanticsNode found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode find(SemanticsNode node, String name) {
        List<String> descriptions = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getContentDescription());
        if (name.equals(SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getTestTag()))
                || descriptions != null && descriptions.contains(name)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AccessibilityAction<?> onClick(SemanticsNode node) {
        AccessibilityAction<?> own = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick());
        if (own != null) {
            return own;
        }
        for (SemanticsNode child : node.getChildren()) {
            AccessibilityAction<?> inner = onClick(child);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
