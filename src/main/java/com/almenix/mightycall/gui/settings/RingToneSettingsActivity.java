/*
 * Lets the user pick a call ringtone from either the app's own set or the device's set, shown as
 * two checkbox preferences whose summaries hold the chosen names. Clicking either box opens a
 * single-choice dialog listing names from the MightyCallUtils name-to-URI maps. Tapping an entry
 * previews it through the shared mediaPlayer field and records it in ringtoneName and ringtoneUri.
 * Done copies that pending pair and the on/off flag into the application object. Cancel or
 * dismissal instead re-syncs both boxes from the stored flag, and all three paths release the
 * preview.
 */
package com.almenix.mightycall.gui.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

public class RingToneSettingsActivity extends PreferenceActivity {

	private final String TAG = " RingToneSettings";

	/**
	 * Preview player, non-null only between playUri and the next stopPreview, so at most one
	 * preview exists at a time.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Pending choice of the open dialog, set to the preselected entry when the dialog opens and
	 * replaced on each tap; read by the Done button.
	 */
	private String ringtoneName;

	private String ringtoneUri;

	/**
	 * Kept as complements of app.getAppRingtoneOn(): exactly one of the two is checked whenever a
	 * dialog closes.
	 */
	CheckBoxPreference prefAppRingtones, prefDeviceRingtones;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ringtone_settings);

		ActionBar actionbar = getActionBar();
		actionbar.setTitle(R.string.ringtone_setting_title);
		actionbar.setElevation(2);

		this.getListView().setBackgroundColor(Color.WHITE);

		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);

		// API 18 to 20 get one tinted back arrow with the home icon shown; API 21+ gets another
		// drawable with the home icon hidden; API 17 and below keep the default indicator.
		if (Build.VERSION.SDK_INT > 17 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
			upArrow.setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
			actionbar.setHomeAsUpIndicator(upArrow);
			actionbar.setDisplayShowHomeEnabled(true);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
			Drawable upArrow = getResources().getDrawable(R.drawable.ic_i_24dp_action_back);
			upArrow.setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
			actionbar.setHomeAsUpIndicator(upArrow);
		}

		// The padding applies only to the same pre-Lollipop range, where the home view is cast to
		// an ImageView.
		if (Build.VERSION.SDK_INT > 17 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ImageView view = (ImageView) findViewById(android.R.id.home);
			view.setPadding(0, 0, 40, 0);
		}

		prefAppRingtones = (CheckBoxPreference) findPreference("applicationRingtones");
		prefDeviceRingtones = (CheckBoxPreference) findPreference("deviceRingtones");
		MightyCallApplication app = (MightyCallApplication) getApplication();
		prefAppRingtones.setChecked(app.getAppRingtoneOn());
		prefDeviceRingtones.setChecked(!app.getAppRingtoneOn());
		// Whatever the click did to the checkbox, the dialog's Done, Cancel and cancel handlers
		// set both boxes again, so the listener only opens the dialog.
		prefDeviceRingtones.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				showDialog(true);

				return true;
			}
		});
		prefAppRingtones.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				showDialog(false);

				return true;
			}
		});
		prefAppRingtones.setSummary(app.getAppRingtoneName());
		prefDeviceRingtones.setSummary(app.getDeviceRingtoneName());

		MixpanelManager.getInstance().record(
				"Page_View", "UI", "Settings_Ringtone"
		);
	}

	@Override
	public void onResume() {

		// [ANALYTICS:PAGE_LOAD]

		super.onResume();

		MightyCallApplication app = (MightyCallApplication) getApplication();
		Tracker ringToneSettingsActivityTracker = app.getTracker();
		ringToneSettingsActivityTracker.setScreenName("RingTone Settings screen");
		ringToneSettingsActivityTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// [END_ANALYTICS:PAGE_LOAD]

		if (app.getSIPManager() != null){
			app.getSIPManager().requestLogin();
		}
	}

	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass result is ignored: only the home item is handled, and every other item
		// reports false.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return false;
	}

	/**
	 * Builds the list from the chosen map's keys, minus the localised default name (compared
	 * ignoring case), sorted ignoring case. For the app list only, the default name is then put
	 * first, e.g. keys {Chime, alarm, default} give default, alarm, Chime; the device list has no
	 * default entry.
	 */
	public void showDialog(final boolean isSystem) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(isSystem ? R.string.device_ringtones_title : R.string.app_ringtones_title));

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice);

		Set<String> ringtones;
		if (isSystem) {
			ringtones = MightyCallUtils.getRingtones(this).keySet();
		} else {
			ringtones = MightyCallUtils.getAppRingtones(this).keySet();
		}

		if (ringtones != null) {
			Iterator<String> it = ringtones.iterator();
			while (it.hasNext()) {
				String ringtone = it.next();
				if (!ringtone.equalsIgnoreCase(getString(R.string.app_ringtone_default))) {
					arrayAdapter.add(ringtone);
				}
			}
		}

		arrayAdapter.sort(new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {

				return String.CASE_INSENSITIVE_ORDER.compare(lhs.toString(), rhs.toString());
			}
		});

		if (!isSystem) {
			arrayAdapter.insert(getString(R.string.app_ringtone_default), 0);
		}

		// Cancel commits nothing; it only undoes the checkbox toggle made by the click.
		builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				stopPreview();

				MightyCallApplication app = (MightyCallApplication) getApplication();
				prefAppRingtones.setChecked(app.getAppRingtoneOn());
				prefDeviceRingtones.setChecked(!app.getAppRingtoneOn());
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				stopPreview();

				MightyCallApplication app = (MightyCallApplication) getApplication();
				prefAppRingtones.setChecked(app.getAppRingtoneOn());
				prefDeviceRingtones.setChecked(!app.getAppRingtoneOn());
			}
		});

		final MightyCallApplication app = (MightyCallApplication) getApplication();
		// With a pending name, Done stores it and its URI for the dialog's source and updates that
		// summary. Without one (empty list), it only flips the flag and the boxes.
		builder.setPositiveButton(getString(R.string.activity_details_done), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				if (ringtoneName != null) {
					if (isSystem) {
						prefDeviceRingtones.setChecked(true);
						prefAppRingtones.setChecked(false);
						app.setAppRingtoneOn(false);
						app.setDeviceRingtoneURI(ringtoneUri);
						app.setDeviceRingtoneName(ringtoneName);
						if (prefDeviceRingtones != null) {
							prefDeviceRingtones.setSummary(ringtoneName);
						}
					} else {
						prefDeviceRingtones.setChecked(false);
						prefAppRingtones.setChecked(true);
						app.setAppRingtoneOn(true);
						app.setAppRingtoneURI(ringtoneUri);
						app.setAppRingtoneName(ringtoneName);
						if (prefAppRingtones != null) {
							prefAppRingtones.setSummary(ringtoneName);
						}
					}
				} else {
					if (isSystem) {
						prefDeviceRingtones.setChecked(true);
						prefAppRingtones.setChecked(false);
						app.setAppRingtoneOn(false);
					} else {
						prefDeviceRingtones.setChecked(false);
						prefAppRingtones.setChecked(true);
						app.setAppRingtoneOn(true);
					}
				}

				stopPreview();
			}
		});

		// Preselects the currently stored name. Either of the two literal names is mapped to the
		// localised default so it matches the entry inserted at position 0.
		String name;
		if (isSystem) {
			name = app.getDeviceRingtoneName();
		} else {
			name = app.getAppRingtoneName();
		}
		if (name.equals("Default") || name.equals("Стандартная")) {
			name = getString(R.string.app_ringtone_default);
		}

		// getPosition gives -1 for a name no longer in the list, which falls back to the first
		// entry. For example, a removed device ringtone preselects the alphabetically first one.
		int position = 0;

		if (name != null && name.length() > 0) {
			position = arrayAdapter.getPosition(name);
		}

		if (position == -1) {
			position = 0;
		}
		// An empty list leaves both name and URI null, which sends Done down its flag-only branch.
		ringtoneName = arrayAdapter.isEmpty() ? null : arrayAdapter.getItem(position);

		if (ringtoneName == null) {
			ringtoneUri = null;
		} else if (isSystem) {
			ringtoneUri = MightyCallUtils.getRingtones(this).get(ringtoneName);

		} else {
			ringtoneUri = MightyCallUtils.getAppRingtones(this).get(ringtoneName);
		}
		// Each tap looks the URI up again from a fresh map, stores the pair and starts a preview.
		// The local ringtoneName shadows the field, hence the qualified assignment.
		builder.setSingleChoiceItems(arrayAdapter, position, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String ringtoneName = arrayAdapter.getItem(which);
				String uri;
				if (isSystem) {
					uri = MightyCallUtils.getRingtones(RingToneSettingsActivity.this).get(ringtoneName);
				} else {
					uri = MightyCallUtils.getAppRingtones(RingToneSettingsActivity.this).get(ringtoneName);
				}
				ringtoneUri = uri;
				RingToneSettingsActivity.this.ringtoneName = ringtoneName;
				playUri(uri);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * True only while a preview player exists and reports playing.
	 */
	public boolean isPlayingRingTone() {

		boolean isPlaying;
		isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
		return isPlaying;
	}

	/**
	 * Releases any earlier preview first. MediaPlayer.create returns null when the URI cannot be
	 * prepared, and then nothing plays, though the tap has already recorded the selection.
	 */
	private void playUri(String uri) {

		stopPreview();
		mediaPlayer = MediaPlayer.create(this, Uri.parse(uri));
		if (mediaPlayer == null) {
			return;
		}
		// Plays on the music stream, so the media volume controls the preview.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.start();
	}

	private void stopPreview() {

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {

		// Releases the preview player before the activity is torn down.
		stopPreview();
		super.onDestroy();
	}
}
