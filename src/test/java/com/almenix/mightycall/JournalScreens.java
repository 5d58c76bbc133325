package com.almenix.mightycall;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.models.models.journal.JournalItem;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.journal.JournalFragment;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The way into the journal screens for the tests: sign in with the seed account and open the journal tab. */
final class JournalScreens {
    private JournalScreens() { }

    static void signIn() {
        Device.signIn();
    }

    static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenText.settle(Duration.ofMillis(500));
        return main;
    }

    static JournalFragment openJournal(MainActivity main) {
        ScreenText.click(main.bind.compMenu, "id_bottom_menu_journal");
        ScreenText.settle(Duration.ofSeconds(1));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(main.bind.container.getId());
        JournalFragment journal = (JournalFragment) shown;
        loaded(journal);
        return journal;
    }

    /** Waits up to 10 s for the condition, letting posted work and replies run. */
    static boolean await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ScreenText.settle(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** Waits until the list has loaded (its progress bar gone). */
    static void loaded(JournalFragment journal) {
        View progress = journal.requireView().findViewById(R.id.journalProgressBar);
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            ScreenText.settle(Duration.ofMillis(100));
        }
        ScreenText.settle(Duration.ofMillis(500));
    }

    static RecyclerView list(JournalFragment journal) {
        RecyclerView list = journal.requireView().findViewById(R.id.journalRView);
        // Lays the rows out, as a screen of this size would.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The row showing this number (and this text, when given). */
    static View rowView(JournalFragment journal, String number) {
        return rowView(journal, number, null);
    }

    static View rowView(JournalFragment journal, String number, String text) {
        RecyclerView list = list(journal);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = ScreenText.of(list.getChildAt(i));
            if (texts.contains(number) && (text == null || texts.contains(text))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + number + " in " + rows(journal));
    }

    /** The row of the journal item with this id. */
    static View itemRow(JournalFragment journal, String id) {
        RecyclerView list = list(journal);
        for (int i = 0; i < list.getChildCount(); i++) {
            JournalItem item = journal.getJournalItem(list.getChildViewHolder(list.getChildAt(i)).getBindingAdapterPosition());
            if (item != null && id.equals(item.getId())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + id + " in " + rows(journal));
    }

    /** The texts of the list's rows, top to bottom. */
    static List<String> rows(JournalFragment journal) {
        RecyclerView list = list(journal);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", ScreenText.of(list.getChildAt(i))));
        }
        return rows;
    }
}
