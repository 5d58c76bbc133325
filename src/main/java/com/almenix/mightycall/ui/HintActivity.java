/*
 * Shows an overlay that walks the user through one of three hint sequences, chosen by boolean
 * extras in the order dashboard, dial pad, call receiving; with none set, the activity just
 * finishes. onCreate picks the layout, reads the screen size and hands off to a start method. That
 * method places the HintView's circle or rectangle in pixels computed from dp values and makes the
 * first step's view visible. Each step's click hides that view, moves the HintView and shows the
 * next step, and the last step finishes with a fade. The dashboard and dial pad hints are marked
 * as shown on the application as soon as they start.
 */
package com.almenix.mightycall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.components.HintView;
import com.almenix.mightycall.util.MightyCallUtils;

public class HintActivity extends Activity {
    /**
     * Intent extra keys. The first three hold booleans; the position key holds an int row index
     * that moves the call-receiving highlight down.
     */
    public static final String HINT_DASHBOARD = "HintActivity.HINT_DASHBOARD";
    public static final String HINT_DIALPAD = "HintActivity.HINT_DIALPAD";
    public static final String HINT_CALL_RECEIVING = "HintActivity.CALL_RECEIVING";
    public static final String HINT_CALL_RECEIVING_POSITION = "HintActivity.CALL_RECEIVING_POSITION";

    RelativeLayout hintDashboard;
    HintView hintView;
    /**
     * Filled from the display metrics in onCreate before any start method runs; width places items
     * relative to the right edge and sizes the rectangles.
     */
    int width;
    int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Bundle extras = getIntent().getExtras();
        boolean hintDash = false, hintDialPad=false, hintCallReceiving=false;
        if(extras!=null){
            hintDash = extras.getBoolean(HINT_DASHBOARD, false);
            hintDialPad = extras.getBoolean(HINT_DIALPAD, false);
            hintCallReceiving = extras.getBoolean(HINT_CALL_RECEIVING, false);
        }
        // Call receiving has its own layout. It must be set before the findViewById calls below.
        if(hintCallReceiving)
            setContentView(R.layout.activity_hint_call_receiving);
        else
            setContentView(R.layout.activity_hint);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        hintView = findViewById(R.id.hintview);

        MightyCallApplication application = ((MightyCallApplication)getApplication());

        if(hintDash){
            startDashboardHint();
            application.setShownDashboardHint();
        }
        else if (hintDialPad){
            startDialPadHint();
            application.setShownDialPadHint();
        }
        else if (hintCallReceiving)
            startCallReceivingHint(extras.getInt(HINT_CALL_RECEIVING_POSITION,0));
        else finish();
    }

    /**
     * Two steps. The first puts a 20dp circle 72dp from the right edge and 28dp from the top with
     * hint_dashboard visible. Its click switches to rectangle mode and shows hint_dashboard_two,
     * whose click closes the activity.
     */
    private void startDashboardHint(){
        float x = width - MightyCallUtils.convertDpToPixel(72);
        float y = MightyCallUtils.convertDpToPixel(28);
        float r = MightyCallUtils.convertDpToPixel(20);
        hintView.setCircleX(x);
        hintView.setCircleY(y);
        hintView.setCircleRadius(r);

        hintDashboard = findViewById(R.id.hint_dashboard);
        hintDashboard.setVisibility(View.VISIBLE);
        hintDashboard.setOnClickListener(v -> {
            hintDashboard.setVisibility(View.INVISIBLE);
            MightyCallApplication application = ((MightyCallApplication)getApplication());
            float y2 = MightyCallUtils.convertDpToPixel(306);
            float x2 = MightyCallUtils.convertDpToPixel(15);
            hintView.setCircleX(x2);
            hintView.setCircleY(y2);
            // The rectangle spans the screen width minus a 15dp margin on each side, matching x2
            // of 15dp.
            hintView.setWidth(width - (MightyCallUtils.convertDpToPixel(15))*2);
            hintView.setCircleRadius(MightyCallUtils.convertDpToPixel(6));
            hintView.setIsRectangleGradient(true);
            View v2 = findViewById(R.id.hint_dashboard_two);
            v2.setVisibility(View.VISIBLE);
            // With more than one user, the arrow goes 210dp down and the highlight to 280dp, 84dp
            // tall. With one user, none, or no list, these are 98dp, 166dp and 74dp tall. Both
            // cases replace the y2 set above.
            if(application.getUsers()!=null && application.getUsers().getUsersList()!=null && application.getUsers().getUsersList().size()>1){
                RelativeLayout.LayoutParams layoutParams=
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(MightyCallUtils.convertDpToPixel(10), MightyCallUtils.convertDpToPixel(210), 0, 0);
                findViewById(R.id.imageView_arrow_stats).setLayoutParams(layoutParams);

                hintView.setCircleY(MightyCallUtils.convertDpToPixel(280));
                hintView.setHeight(MightyCallUtils.convertDpToPixel(84));
            }
            else{
                RelativeLayout.LayoutParams layoutParams=
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(MightyCallUtils.convertDpToPixel(10), MightyCallUtils.convertDpToPixel(98), 0, 0);
                findViewById(R.id.imageView_arrow_stats).setLayoutParams(layoutParams);

                hintView.setCircleY(MightyCallUtils.convertDpToPixel(166));
                hintView.setHeight(MightyCallUtils.convertDpToPixel(74));
            }
        });

        // The listener is registered now, although this view becomes visible only after the first
        // step is clicked.
        View hintDashboard2 = findViewById(R.id.hint_dashboard_two);
        hintDashboard2.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        });
    }

    /**
     * Three steps. First an 80dp-tall rectangle at 68dp, 136dp that spans the width minus 76dp,
     * then a circle near the top right, then a circle at 36dp, 94dp. The contacts step's click
     * finishes.
     */
    private void startDialPadHint(){
        float xH=MightyCallUtils.convertDpToPixel(68);
        float yH=MightyCallUtils.convertDpToPixel(136);
        MightyCallUtils.convertDpToPixel(27);
        hintView.setCircleX(xH);
        hintView.setCircleY(yH);
        hintView.setWidth(width-MightyCallUtils.convertDpToPixel(76));
        hintView.setHeight(MightyCallUtils.convertDpToPixel(80));
        hintView.setCircleRadius(MightyCallUtils.convertDpToPixel(4));
        hintView.setIsRectangleGradient(true);

        View hintKeypadSettings = findViewById(R.id.hint_keypad_settings);
        hintKeypadSettings.setVisibility(View.VISIBLE);
        hintKeypadSettings.setOnClickListener(view -> {
            findViewById(R.id.hint_keypad_settings).setVisibility(View.INVISIBLE);
            // Back to circle mode: a 24dp circle 25dp from the right edge and 30dp down.
            hintView.setIsRectangleGradient(false);
            float func = width - MightyCallUtils.convertDpToPixel(25),
                    fuy = MightyCallUtils.convertDpToPixel(30),
                    fur = MightyCallUtils.convertDpToPixel(24);
            hintView.setCircleX(func);
            hintView.setCircleY(fuy);
            hintView.setCircleRadius(fur);
            View v2 = findViewById(R.id.hint_keypad_extend);
            v2.setVisibility(View.VISIBLE);
        });

        View hintkeyPadExtend = findViewById(R.id.hint_keypad_extend);
        hintkeyPadExtend.setOnClickListener(view -> {
            findViewById(R.id.hint_keypad_extend).setVisibility(View.INVISIBLE);
            hintView.setIsRectangleGradient(false);
            float func = MightyCallUtils.convertDpToPixel(36),
                    fuy = MightyCallUtils.convertDpToPixel(94),
                    fur = MightyCallUtils.convertDpToPixel(28);
            hintView.setCircleX(func);
            hintView.setCircleY(fuy);
            hintView.setCircleRadius(fur);
            View v2 = findViewById(R.id.hint_keypad_contacts);
            v2.setVisibility(View.VISIBLE);
        });

        View hintKeypadContacts = findViewById(R.id.hint_keypad_contacts);
        hintKeypadContacts.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        });
    }

    /**
     * top is the pixel value of 130 + 55 × position dp, so row 0 gives 130dp and row 2 gives
     * 240dp. The circle sits 28dp from the right edge with a 32dp radius.
     */
    private void startCallReceivingHint(int position){
        float right = width - MightyCallUtils.convertDpToPixel(28),
                top = MightyCallUtils.convertDpToPixel(130 + position * 55),
                radius = MightyCallUtils.convertDpToPixel(32);
        hintView.setCircleX(right);
        hintView.setCircleY(top);
        hintView.setCircleRadius(radius);
        ConstraintLayout view = findViewById(R.id.hint_call_receiving_1);
        // The cast requires this step view's layout params to be RelativeLayout params; any other
        // type throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The 150 is added to the pixel value as raw pixels, not dp, so the first step's box sits
        // below the highlighted row.
        layoutParams.topMargin = Math.round(top + 150);
        view.setLayoutParams(layoutParams);
        findViewById(R.id.hint_call_receiving_1).setVisibility(View.VISIBLE);
        findViewById(R.id.hint_call_receiving_1).setOnClickListener(v -> {
            findViewById(R.id.hint_call_receiving_1).setVisibility(View.INVISIBLE);
            hintView.setIsRectangleGradient(true);
            // Second step: a rectangle starting at x 20 raw pixels, 24dp above the row's circle
            // centre, 60dp tall, spanning the width minus 70dp.
            hintView.setCircleX(20);
            hintView.setCircleY(top - MightyCallUtils.convertDpToPixel(24));
            hintView.setHeight(MightyCallUtils.convertDpToPixel(60));
            hintView.setWidth(width - (MightyCallUtils.convertDpToPixel(70)));
            hintView.setCircleRadius(MightyCallUtils.convertDpToPixel(6));

            ConstraintLayout vTwo = findViewById(R.id.hint_call_receiving_2);
            RelativeLayout.LayoutParams layoutParamsTwo = (RelativeLayout.LayoutParams) vTwo.getLayoutParams();
            // The second box goes 140 raw pixels below the row.
            layoutParamsTwo.topMargin = Math.round(top + 140);
            vTwo.setLayoutParams(layoutParamsTwo);
            findViewById(R.id.hint_call_receiving_2).setVisibility(View.VISIBLE);
        });

        findViewById(R.id.hint_call_receiving_2).setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        });

        // Tapping the HintView itself also advances. While step one is visible it runs step one's
        // click; otherwise it runs step two's click, which finishes.
        findViewById(R.id.hintview).setOnClickListener(v -> {
            if(findViewById(R.id.hint_call_receiving_1).getVisibility() == View.VISIBLE)
                findViewById(R.id.hint_call_receiving_1).callOnClick();
            else
                findViewById(R.id.hint_call_receiving_2).callOnClick();
        });
    }
}
