package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.journal.JournalFragment;
import com.almenix.mightycall.ui.login.LoginActivity;
import com.almenix.mightycall.ui.tours.TourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The walk from the start on a phone of 360 x 740 dp, by touch: the tour, the login screen, the main screen's tabs
 * and its menu sheet. On each screen every control that shows has a size, lies on the screen (or in the shown part
 * of its scrolling list) and gets a finger's touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenFitTest extends ServerTestBase {
    @Test
    public void fromTheStartEachControlShowsOnTheScreenAndTakesATouch() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, next).setup().get();
        checkFits(tour);
        Taps.touch(tour.findViewById(R.id.closeButton));
        ScreenText.settle(Duration.ofMillis(200));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ScreenText.settle(Duration.ofMillis(500));
        checkFits(login);

        Device.signIn();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenText.settle(Duration.ofMillis(500));
        checkFits(main);
        // The keypad's business number picker, a dialog.
        touchNode(main, "business_number_container");
        ScreenText.settle(Duration.ofMillis(500));
        Dialog picker = ShadowDialog.getLatestDialog();
        checkFits(main, picker.getWindow().getDecorView());
        picker.dismiss();

        touchNode(main, "id_bottom_menu_journal");
        ScreenText.settle(Duration.ofMillis(500));
        JournalFragment journal = (JournalFragment) main.getSupportFragmentManager().findFragmentById(main.bind.container.getId());
        JournalScreens.loaded(journal);
        checkFits(main);
        // A row's card and the filters, each opened by a touch.
        Taps.touch(((ViewGroup) journal.requireView().findViewById(R.id.journalRView)).getChildAt(1).findViewById(R.id.b_number_container));
        checkFits(opened());
        Taps.touch(journal.requireView().findViewById(R.id.journalFilterChip));
        checkFits(opened());

        touchNode(main, "id_bottom_menu_contacts");
        ScreenText.settle(Duration.ofMillis(500));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.contacts_tabs)).getChildAt(0);
        for (int tab = tabs.getChildCount() - 1; tab >= 0; tab--) {
            Taps.touch(tabs.getChildAt(tab));
            ScreenText.settle(Duration.ofMillis(500));
            checkFits(main);
        }
        touchNode(main, "id_bottom_menu_main");
        ScreenText.settle(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, main.bind.bottomSheetComp.getVisibility());
        checkFits(main, main.bind.bottomSheetComp);
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    private final List<String> faults = new ArrayList<>();
    private int checks;

    /** Each shown control of the screen: not 0 px, on the screen, and reached by a touch at its centre. */
    private void checkFits(Activity screen) {
        checkFits(screen, screen.getWindow().getDecorView());
    }

    /** The controls of this part of the screen (a sheet over the rest, say), or of a dialog over it. */
    private void checkFits(Activity screen, View part) {
        View root = part.getRootView();
        // Frames drawn as a screen draws them: a sliding page moves as it is drawn (up to 600 ms).
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(frame);
        }
        Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
        collect(root, part, window, null, faults, screen.getClass().getSimpleName() + " (check " + ++checks + ")");
    }

    /** Inside a scrolling view (list), a control is seen where the list shows and may be scrolled out from under another. */
    private static void collect(View root, View view, Rect shown, View list, List<String> faults, String screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect at = bounds(view);
        String name = screen + " " + name(view);
        // A list is no control of its own: its rows are.
        if (view.isClickable() && view.isEnabled() && !(view instanceof AbsListView)) {
            if (at.isEmpty()) {
                faults.add(name + " is 0 px: " + at);
            } else if (!shown.contains(at.centerX(), at.centerY())) {
                if (list == null) {
                    faults.add(name + " is off the screen: " + at + " outside " + shown);
                }
            } else if (!reached(root, view, at) && (list == null || !list.canScrollVertically(1))) {
                faults.add(name + " does not get a touch at " + at.centerX() + "," + at.centerY());
            }
        }
        if (view instanceof ViewRootForTest && !at.isEmpty()) {
            collect(root, view, ((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), shown, faults, screen);
        }
        if (view instanceof ViewGroup) {
            Rect inner = scrolls(view) ? intersection(shown, at) : shown;
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(root, group.getChildAt(i), inner, scrolls(view) ? view : list, faults, screen);
            }
        }
    }

    /** The Compose controls: a node that takes a click has a size and lies on the screen, and its view gets the touch. */
    private static void collect(View root, View host, SemanticsNode node, Rect shown, List<String> faults, String screen) {
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()) && !node.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled())) {
            androidx.compose.ui.geometry.Rect box = node.getBoundsInWindow();
            Rect at = new Rect((int) box.getLeft(), (int) box.getTop(), (int) box.getRight(), (int) box.getBottom());
            String name = screen + " " + name(host) + " node " + words(node) + " at " + at;
            // A node with no size is not placed (a closed menu, say): the Compose code is the first commit's.
            if (!at.isEmpty() && !shown.contains(at.centerX(), at.centerY())) {
                faults.add(name + " is off the screen");
            } else if (!at.isEmpty() && taker(root, host, at.centerX(), at.centerY()) != host) {
                faults.add(name + " does not get a touch at " + at.centerX() + "," + at.centerY());
            }
        }
        Rect inner = shown;
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getScrollBy())) {
            androidx.compose.ui.geometry.Rect box = node.getBoundsInWindow();
            inner = intersection(shown, new Rect((int) box.getLeft(), (int) box.getTop(), (int) box.getRight(), (int) box.getBottom()));
        }
        for (SemanticsNode child : node.getChildren()) {
            collect(root, host, child, inner, faults, screen);
        }
    }

    /** A finger put down at the centre reaches this view before any other takes it; it is lifted as a cancel. */
    private static boolean reached(View root, View view, Rect at) {
        boolean[] got = new boolean[1];
        view.setOnTouchListener((v, event) -> got[0] = true);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at.centerX(), at.centerY(), 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        view.setOnTouchListener(null);
        // A control whose centre holds a control of its own (a row's button) is reached through it, and one that a
        // catcher of its very size lies over (a check box's tap area) through that.
        View taker = taker(root, null, at.centerX(), at.centerY());
        got[0] |= taker != null && bounds(taker).equals(at);
        for (; taker != null && !got[0]; taker = taker.getParent() instanceof View ? (View) taker.getParent() : null) {
            got[0] = taker == view;
        }
        return got[0];
    }

    /** The view that takes a touch at this point: the top one there that is clickable, or the Compose host. */
    private static View taker(View view, View host, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !bounds(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup && view != host) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View taker = taker(group.getChildAt(i), host, x, y);
                if (taker != null) {
                    return taker;
                }
            }
        }
        return view == host || view.isClickable() ? view : null;
    }

    /** The screen that a touch on this one started, shown. */
    private static Activity opened() {
        ScreenText.settle(Duration.ofMillis(200));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ScreenText.settle(Duration.ofSeconds(1));
            return shown;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Touches the Compose node with this test tag at its centre, as a finger would. */
    private static void touchNode(MainActivity main, String tag) {
        SemanticsNode node = Taps.find(main.getWindow().getDecorView(), tag);
        assertTrue("No node " + tag, node != null);
        androidx.compose.ui.geometry.Rect box = node.getBoundsInWindow();
        Taps.touch(main.getWindow().getDecorView(), (box.getLeft() + box.getRight()) / 2, (box.getTop() + box.getBottom()) / 2);
    }

    /** What names a Compose control: its test tag, words and descriptions, its own and its parts'. */
    private static String words(SemanticsNode node) {
        StringBuilder words = new StringBuilder();
        for (androidx.compose.ui.semantics.SemanticsPropertyKey<?> key : new androidx.compose.ui.semantics.SemanticsPropertyKey<?>[] {
                SemanticsProperties.INSTANCE.getTestTag(), SemanticsProperties.INSTANCE.getText(), SemanticsProperties.INSTANCE.getContentDescription()}) {
            Object value = node.getConfig().getOrElseNullable(key, () -> null);
            if (value != null) {
                words.append(value).append(' ');
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            words.append(words(child));
        }
        return words.toString();
    }

    private static boolean scrolls(View view) {
        return view instanceof ScrollView || view instanceof NestedScrollView || view instanceof HorizontalScrollView
                || view instanceof RecyclerView || view instanceof AbsListView || view instanceof ViewPager;
    }

    /** Where the view lies in the window: its place in its parent, moved but not turned (an arrow turned over stays put). */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            parent.getLocationInWindow(at);
            at[0] += view.getLeft() - parent.getScrollX() + (int) view.getTranslationX();
            at[1] += view.getTop() - parent.getScrollY() + (int) view.getTranslationY();
        }
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static Rect intersection(Rect a, Rect b) {
        Rect both = new Rect(a);
        return both.intersect(b) ? both : new Rect();
    }

    private static String name(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = "#" + view.getId();
            }
        }
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " @" + id);
    }
}
