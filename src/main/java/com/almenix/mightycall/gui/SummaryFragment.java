/*
 * Shows an account summary screen: remaining call minutes and text messages, balance, plan price
 * and period, the paid-till or trial date, per-addon charges with a total, and autopay status,
 * plus dialogs for topping up the balance. onCreateView binds the views, wires the refill,
 * card-refill and autopay-retry buttons when the layout has them, hides the minutes and messages
 * sections, and posts a first refresh after 200 ms. onRefresh requests billing info and then SMS
 * usage through the HTTP API singleton, and chooses which sections to show from plan-code sets in
 * ConfigurationManager. It ends in listRefreshed, which stops the spinner and has updateInfo
 * render the stored results. Network callbacks fill billingInfo, smsUsageData, paycard and
 * autopaySettings, which the renderers and button handlers read later, and each successful payment
 * schedules another refresh after a delay.
 */
package com.almenix.mightycall.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.types.Addon;
import com.almenix.mightycall.types.AutopayState;
import com.almenix.mightycall.types.BillingInfo;
import com.almenix.mightycall.types.CountryComInfo;
import com.almenix.mightycall.types.Paycard;
import com.almenix.mightycall.types.Result;
import com.almenix.mightycall.types.SMSUsageData;
import com.almenix.mightycall.types.Settings;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.Date;
import java.util.Set;

/**
 * Implements OnRefreshListener so that a swipe gesture and the delayed posts in this class all go
 * through the same onRefresh chain.
 */
public class SummaryFragment extends BaseFragment implements OnRefreshListener
{
	private final static String TAG = "SummaryFragment";
	    
	/**
	 * Despite their names, the "used" views receive the remaining count computed in updateInfo.
	 * The "limit" views receive a prefix string followed by the total.
	 */
	private TextView minutesLimitTextView;
	private TextView minutesUsedTextView;
	private RoundCornerProgressBar minutesProgressBar;
	private TextView textLimitTextView;
	private TextView textUsedTextView;
	private RoundCornerProgressBar textProgressBar;
	
	private TextView textViewBalance;
	private TextView textViewPlanPrice;
	private TextView textViewPaidTill;
	private TextView textViewPlanPeriod;
	private TextView textViewPlanName;
	private TextView textViewTotal;
	private TextView textViewAccNumber;
	
	/**
	 * The messages and minutes sections start hidden and become visible only in the SMS-usage
	 * callback of onRefresh, when the plan code is in the matching configured set.
	 */
	private RelativeLayout messagesLayout;
	private TextView messagesTextView;
	
	private RelativeLayout minutesLayout;
	private TextView numberOfMinutesTextview;
	
	private ScrollView scrollView;
	private Button getDetalization;
	/**
	 * Set only by the autopay-state callback, and only when the card is linked and marked for
	 * autopay. It is cleared at the start of onCountryComInfoLoaded. While it is null, taps on the
	 * card-refill button are ignored.
	 */
	private Paycard paycard;
	
	/**
	 * Package-private and assigned in onCreateView. listRefreshed checks it for null, so it does
	 * no rendering before the view exists.
	 */
	SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Holds the last successful billing response. updateInfo returns early while it is null, so
	 * nothing is rendered until the first billing call succeeds.
	 */
	private BillingInfo billingInfo;
	
	private CountryComInfo countryComInfo;
	
	/**
	 * Stays null until the first SMS-usage response. While it is null, updateInfo leaves the
	 * text-message counters untouched.
	 */
	private SMSUsageData smsUsageData;

	/**
	 * Category and screen labels passed to every MixpanelManager.record call in this class.
	 */
	private static final String CATEGORY = "UI";
	private static final String SCREEN = "Account";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the XML root's layout_* attributes are not resolved
		// against the container.
		View rootView = inflater.inflate(R.layout.summary, null);
		
		// Sets the support action bar's elevation to 2 pixels, only when there is an activity and
		// it has a support action bar.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null)
			if (activity.getSupportActionBar() != null)
			activity.getSupportActionBar().setElevation(2);

		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_summary);
		// Registering this fragment as the listener means a pull-to-refresh runs the same
		// onRefresh chain as the programmatic refreshes below.
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);
		
		minutesLimitTextView = (TextView) rootView.findViewById(R.id.minutes_limit);
		minutesUsedTextView = (TextView) rootView.findViewById(R.id.minutes_used);
		minutesProgressBar = (RoundCornerProgressBar) rootView.findViewById(R.id.minutes_progressbar);
		
		textLimitTextView = (TextView) rootView.findViewById(R.id.text_limit);
		textUsedTextView = (TextView) rootView.findViewById(R.id.text_used);
		textProgressBar = (RoundCornerProgressBar) rootView.findViewById(R.id.text_progressbar);
		
		textViewBalance = (TextView) rootView.findViewById(R.id.balance_total);
		textViewPlanPrice = (TextView) rootView.findViewById(R.id.summary_plan);
		textViewPaidTill = (TextView) rootView.findViewById(R.id.summary_paid_till);
		textViewPlanPeriod = (TextView) rootView.findViewById(R.id.summary_subscription_title);
		textViewPlanName = (TextView) rootView.findViewById(R.id.summary_plan_name);
		textViewTotal = (TextView) rootView.findViewById(R.id.summary_total);
		textViewAccNumber = (TextView) rootView.findViewById(R.id.summary_account_number);
		
		scrollView = (ScrollView) rootView.findViewById(R.id.summary_scrollview);
		
		minutesLayout = (RelativeLayout) rootView.findViewById(R.id.minutes_layout);
		numberOfMinutesTextview = (TextView) rootView.findViewById(R.id.minutes_counter_label_textView);

		messagesLayout = (RelativeLayout) rootView.findViewById(R.id.messages_layout);
		messagesTextView = (TextView) rootView.findViewById(R.id.messages_textview);
		
		// The autopay views exist only in some layouts, so every piece of autopay wiring is
		// guarded by this lookup.
		if (rootView.findViewById(R.id.summary_autopay_button) != null) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// smaller text on narrow screens (below 360dp)
			if ((metrics.widthPixels/metrics.density) < 360) {
				// Width in dp is pixels divided by density. For example, 480 px at density 1.5 is
				// 320 dp, so both autopay lines drop to 15 sp. 720 px at density 2.0 is exactly
				// 360 dp and keeps the size set in the layout.
				TextView textView1 = (TextView) rootView.findViewById(R.id.summary_autopay_line_1);
				TextView textView2 = (TextView) rootView.findViewById(R.id.summary_autopay_line_2);
				
				textView1.setTextSize(15);
				textView2.setTextSize(15);
			}
			
			rootView.findViewById(R.id.summary_autopay_button).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the card-refill dialog only when a linked autopay card has been loaded
					// and the fragment is still attached to an activity.
					if (paycard != null)
					if (getActivity() != null)
					{
						final Tracker tracker = ((MightyCallApplication) getActivity().getApplication()).getTracker();		
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("ui_action")
								.setAction("refill_card_btn")
								.setLabel("")
								.build());
		        		MixpanelManager.getInstance().record("Refill_Card", CATEGORY, SCREEN);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						ForegroundColorSpan mBlueFCS = new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.mainBlueColor));
						// The title is 18 characters long, so the span from 0 to 18 colours all of
						// it. If the text changes, the end index must still fit its length or
						// setSpan throws.
						SpannableStringBuilder actionBarTitle = new SpannableStringBuilder("Пополнение баланса");
						actionBarTitle.setSpan(mBlueFCS, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setTitle(actionBarTitle);

						LayoutInflater inflater = getActivity().getLayoutInflater();
						final View dialogView = inflater.inflate(R.layout.refill_dialog, null);

						final AppCompatEditText editText = (AppCompatEditText) dialogView.findViewById(R.id.summary_refill_editText);
						// Returning false sends the amount_input event but leaves the keyboard's
						// default action handling in place.
						editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("ui_action")
                                        .setAction("amount_input")
                                        .setLabel("")
                                        .build());
                                return false;
                            }
                        });

						TextView refill_desc = (TextView) dialogView.findViewById(R.id.summary_refill_desc);
						// substring(12) keeps the characters from index 12 on. For a 16-character
						// card number that is the last four.
						refill_desc.setText("На ваш баланс с карты **** " + paycard.getPaycardNumber().substring(12) + " скоро будет переведена указанная сумма.\nМинимальная сумма платежа - 10 рублей.\nОбновите страницу, чтобы увидеть текущий баланс");

						// The three preset buttons fill 100, 500 and 1000 here, whatever their ids
						// say. API 21 and above shows the ruble sign, while older versions show
						// the fallback text.
						Button button5 = (Button) dialogView.findViewById(R.id.summary_refill_five);
						if (Build.VERSION.SDK_INT>=21)
							button5.setText("100 ₽");
						else
							button5.setText("100 Р.");
						button5.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								editText.setText("100");
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("ui_action")
										.setAction("100_link")
										.setLabel("")
										.build());
								
							}
						});
						
						Button button10 = (Button) dialogView.findViewById(R.id.summary_refill_ten);
						if (Build.VERSION.SDK_INT>=21)
							button10.setText("500 ₽");
						else
							button10.setText("500 Р.");
						button10.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								editText.setText("500");
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("ui_action")
										.setAction("500_link")
										.setLabel("")
										.build());
								
							}
						});
						
						Button button20 = (Button) dialogView.findViewById(R.id.summary_refill_twenty);
						if (Build.VERSION.SDK_INT>=21)
							button20.setText("1000 ₽");
						else
							button20.setText("1000 Р.");
						button20.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								editText.setText("1000");
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("ui_action")
										.setAction("1000_link")
										.setLabel("")
										.build());
							}
						});
					
						
						builder.setView(dialogView);
						
						builder.setPositiveButton(getString(R.string.summary_refill), new DialogInterface.OnClickListener() {

				                  public void onClick(DialogInterface dialog, int whichButton) {
				                	  // If the text does not parse, sum stays 0. That falls
				                	  // outside the accepted range, so the crouton branch runs
				                	  // instead of a payment.
				                	  double sum = 0;
									try {
										sum = Double.parseDouble(editText.getText().toString());
									} catch (NumberFormatException e){};
				                	  
									// Accepts 5 up to but not including 6000. For example, 5999.5
									// is sent and 6000 is rejected.
									if (sum >= 5 && sum < 6000) {
										// On success, waits 3500 ms, then shows the spinner and
										// refreshes so the new balance appears. The error listener
										// is empty, so a failed payment shows nothing here.
										MightyCallHttpApiV2.getInstance().makeAutoPayment(sum, 
												new Listener<Result>() {

                                                    @Override
                                                    public void onResponse(Result result) {
                                                        new Handler().postDelayed(() -> {
                                                            swipeRefreshLayout.setRefreshing(true);
                                                            onRefresh();
                                                        }, 3500);
                                                    }
                                                }, error -> {
                                                });
									} else {
										MightyCallUtils.showCrouton(getActivity(), "Payment amount must in 5 and 999.99");
									}
				                  }

				              });

						// The cancel button only lets the dialog dismiss itself.
						builder.setNegativeButton(getString(R.string.activity_details_cancel), (dialog, whichButton) -> {
                        });
						
						AlertDialog dialog = builder.create();

						// AlertDialog creates its buttons during show(), so getButton would return
						// null if it were called before this line.
						dialog.show();
						
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						
						// the refill button is enabled only for whole amounts of at least 10
						editText.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								
								if (TextUtils.isEmpty(s)) {
									dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
								} else {
									// Integer.parseInt accepts only whole numbers. With "9" or
									// "12.5" the amount stays below 10 or falls to 0, so the
									// button is disabled, while "10" enables it. A preset button's
									// setText also fires this watcher, so tapping "100" enables
									// the button.
									int amount = 0;
									try {
										amount = Integer.parseInt(s.toString());
									} catch (NumberFormatException e){};
									dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(amount < 10 ? false : true);
								}
								
								
							}
						});
					}
				}
			});
		}
		
		// The retry button exists only in some layouts. It resubmits the last loaded autopay
		// settings, so it relies on autopaySettings having been filled by the autopay-state
		// callback.
		Button retryAutopayButton = (Button) rootView.findViewById(R.id.summary_autopay_retry_button);
		if (retryAutopayButton != null) {
			retryAutopayButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
                    showProgressDialog("Возобновление…", false);
					// The (int) casts truncate each setting, so a threshold of 99.9 is sent as 99.
					MightyCallHttpApiV2.getInstance().setAutoPayment((int) autopaySettings.getAmountFixBal(), 
							(int) autopaySettings.getBalanceThreshold(), (int) autopaySettings.getMaxAmountMm(), new Listener<Result>() {

						@Override
						public void onResponse(Result response) {

                            // The progress dialog is dismissed on both success and error. Only
                            // success schedules a refresh, after 1000 ms.
                            dismissProgressDialog();

                            new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									swipeRefreshLayout.setRefreshing(true);
									onRefresh();
								}}, 1000);
							
						}
						
					}, error -> dismissProgressDialog());
				}
			});
		}

		// A second refill flow, present only in some layouts: presets of 5, 10 and 20, a 5 to
		// 999.99 range, and analytics events for payment success or failure.
		Button refillButton = (Button) rootView.findViewById(R.id.summary_refill_button);
		if (refillButton != null) {
			refillButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Tracker tracker = ((MightyCallApplication) getActivity().getApplication()).getTracker();		
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("ui_action")
							.setAction("refill_YM_btn")
							.setLabel("")
							.build());
	        		MixpanelManager.getInstance().record("Refill", CATEGORY, SCREEN);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.summary_refill_title));

					LayoutInflater inflater = getActivity().getLayoutInflater();
					final View dialogView = inflater.inflate(R.layout.refill_dialog, null);

					final AppCompatEditText editText = (AppCompatEditText) dialogView.findViewById(R.id.summary_refill_editText);
					
					Button button5 = (Button) dialogView.findViewById(R.id.summary_refill_five);
					button5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							editText.setText("5");
						}
					});
					
					Button button10 = (Button) dialogView.findViewById(R.id.summary_refill_ten);
					button10.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							editText.setText("10");
						}
					});
					
					Button button20 = (Button) dialogView.findViewById(R.id.summary_refill_twenty);
					button20.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							editText.setText("20");
						}
					});
					
					builder.setView(dialogView);
					
					// Hides the keyboard first so it does not stay open after the dialog closes,
					// whatever the outcome.
					builder.setPositiveButton(getString(R.string.summary_refill_button), (dialog, which) -> {
                          MightyCallUtils.hideKeyboard(getActivity());
                          double sum = 0;
							try {
								sum = Double.parseDouble(editText.getText().toString());
							} catch (NumberFormatException e){}

							// Accepts 5 up to but not including 1000. Unparsable text leaves sum
							// at 0 and shows the crouton.
							if (sum >= 5 && sum < 1000){
								MightyCallHttpApiV2.getInstance().makePayment(sum,
									  new Listener<Result>() {
	
											@Override
											public void onResponse(Result result) {
													
													
													// The success event is sent inside the delayed
													// runnable, together with the refresh, 3500 ms after
													// the response.
													new Handler().postDelayed(new Runnable() {
														
														@Override
														public void run() {
															tracker.send(new HitBuilders.EventBuilder()
																	.setCategory("ui_action")
																	.setAction("make_payment_button_press")
																	.setLabel("success_payment")
																	.build());
															swipeRefreshLayout.setRefreshing(true);
															onRefresh();
														}
													}, 3500);
											}
									  },
									  new ErrorListener() {
	
									      @Override
									      public void onErrorResponse(VolleyError error) {
									    		tracker.send(new HitBuilders.EventBuilder()
									    				.setCategory("ui_action")
									    				.setAction("make_payment_button_press")
									    				.setLabel("failed_payment")
									    				.build());
									      }
									  });
							} else {
								MightyCallUtils.showCrouton(getActivity(), "Payment amount must in 5 and 999.99");
							}
						// Recorded on every press of the positive button, including presses where
						// the amount was rejected.
						MixpanelManager.getInstance().record("Refill_OK", CATEGORY, "Account_Dialog");
					});

					builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MightyCallUtils.hideKeyboard(getActivity());
						}
					});
					
					AlertDialog dialog = builder.create();
					// Each call is guarded because getWindow() can return null. Applying the
					// hidden-keyboard mode both before and after show() covers the window at both
					// stages.
					if (dialog.getWindow() != null)
					{
						Log.d(TAG, "first try HIDE");
                    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    dialog.show();
                    if (dialog.getWindow() != null)
					{
						Log.d(TAG, "second try HIDE");
                    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
				
				}
			});
		}

		
      MightyCallApplication app = (MightyCallApplication) getActivity().getApplication();
      app.getUser_2();
      // Both sections stay hidden until onRefresh has checked the plan code. Plans outside the
      // configured sets never show them.
      minutesLayout.setVisibility(View.GONE);
      numberOfMinutesTextview.setVisibility(View.GONE);
      messagesLayout.setVisibility(View.GONE);
      messagesTextView.setVisibility(View.GONE);
      
      // Posting the first refresh 200 ms later lets onCreateView return first, then shows the
      // spinner and loads data without a pull gesture.
      new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				onRefresh();
			}}, 200);
		return rootView;
	}
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// setRetainInstance keeps this instance across configuration changes, so fields such as
		// billingInfo survive even though onCreateView runs again.
		setRetainInstance(true);
		setHasOptionsMenu(false);
		// Keeps the soft keyboard hidden for the host activity's window.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Chains two requests: billing info first, then SMS usage, which is requested only after
	 * billing succeeds. Every terminal branch calls listRefreshed, so the spinner always stops.
	 */
	@Override
	public void onRefresh()
	{
		MightyCallHttpApiV2 api = MightyCallHttpApiV2.getInstance();
        MightyCallUtils.hideKeyboard(getActivity());
		api.getBillingInfo(new Listener<BillingInfo>() {

			@Override
			public void onResponse(BillingInfo response) {
				
				// Stored before the SMS request, so updateInfo can render billing data even if the
				// SMS call then fails.
				billingInfo = response;
				
				// Both sets are read once per refresh and captured by the SMS listener below.
				Set<String> smsVisiblePlans = ConfigurationManager.INSTANCE.getListOfSMSVisiblePlans();
				
				Set<String> minutesVisiblePlans = ConfigurationManager.INSTANCE.getListOfMinutesVisiblePlans();
				
				  MightyCallHttpApiV2.getInstance().getSMSUsage(new Listener<SMSUsageData>() {

						@Override
						public void onResponse(SMSUsageData result) {
							smsUsageData = result;
							 // An empty set hides the section for every plan. Otherwise the
							 // section is shown only when the set contains the billing response's
							 // plan code.
							 if (smsVisiblePlans.size() > 0 && smsVisiblePlans.contains(response.getPlanCode()))
 		      		      {
 		      		    	  messagesLayout.setVisibility(View.VISIBLE);
 		      		    	  messagesTextView.setVisibility(View.VISIBLE);
 		      		      } else
 		      		      {
 		      		    	  messagesLayout.setVisibility(View.GONE);
 		      		    	  messagesTextView.setVisibility(View.GONE);
 		      		      }
							
							if (minutesVisiblePlans.size() > 0 && minutesVisiblePlans.contains(response.getPlanCode()))
		   	      		      {
		   	      		    	  minutesLayout.setVisibility(View.VISIBLE);
		   	      		    	  numberOfMinutesTextview.setVisibility(View.VISIBLE);
		   	      		      } else
		   	      		      {
		   	      		    	  minutesLayout.setVisibility(View.GONE);
		   	      		    	  numberOfMinutesTextview.setVisibility(View.GONE);
		   	      		      }
							listRefreshed();
							
						}
					  
				  }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On an SMS failure the visibility checks are skipped. The sections keep
						// their previous state, which is hidden on the first load.
						listRefreshed();
						
					}
				  });				
	}

		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Only no-connection errors are shown to the user. listRefreshed still runs and
				// re-renders any earlier billingInfo.
				if (error instanceof NoConnectionError)
				{
					MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
				}
				
				listRefreshed();
			}
		});
	}
	
	/**
	 * Package-private and set by the autopay-state callback. The retry button's handler reads it.
	 */
	Settings autopaySettings;

	/**
	 * Stores the country info and re-renders, then requests autopay availability and, when it is
	 * available, the autopay state. Each response updates the autopay block, which is found
	 * through the activity's view hierarchy.
	 */
	private void onCountryComInfoLoaded(final MightyCallHttpApiV2 api, CountryComInfo response) {
		countryComInfo = response;
		
		listRefreshed();
		
		// Cleared so that the card-refill button works only if the new autopay state reports a
		// linked card again.
		paycard = null;
		
		api.getAutopayAvailability(new Listener<Boolean>() {

			@Override
			public void onResponse(Boolean autopayAvailable) {
				Log.d(TAG, "AutopayAvailability = "+autopayAvailable);

				View autopayLayout = null;
				
				if (getActivity() != null)
					autopayLayout = getActivity().findViewById(R.id.summary_autopay_layout);
				
				View autopayButton = null;
				
				if (getActivity() != null)
					autopayButton = getActivity().findViewById(R.id.summary_autopay_button);
				
				// Nothing happens unless the fragment is attached and the layout has both autopay
				// views. The else below pairs with the inner if, so it runs only when those views
				// exist and autopay is unavailable.
				if (getActivity() != null && autopayLayout != null && autopayButton != null)
				if (autopayAvailable) {

					autopayLayout.setVisibility(View.VISIBLE);

					final View autopayButtonRef = autopayButton; 
					
					api.getAutopayState(new Listener<AutopayState>() {

						@Override
						public void onResponse(AutopayState response) {
							Log.d(TAG, "AutopayState = "+response.getSettings().isActive());
							
							// The refill button is shown, labelled with the card's last digits,
							// and paycard is set only when the card exists, is linked, and is
							// marked for autopay. Otherwise the button is hidden.
							if (response.getPaycard() != null && response.getPaycard().isPaycardLinked() &&
									response.getPaycard().isUseAutopay()) {
								
								autopayButtonRef.setVisibility(View.VISIBLE);

								String buttonText = "Пополнить через карту ****"+response.getPaycard().getPaycardNumber().substring(12);
								
								Button button = (Button) autopayButtonRef;
								button.setText(buttonText);
								
								paycard = response.getPaycard();
							
							} else {
								autopayButtonRef.setVisibility(View.GONE);
							}
							
							ImageView icon;
							TextView line1;
							TextView line2;
							// Stored before the view lookup, so the retry handler has settings
							// even when the icon view is absent.
							autopaySettings = response.getSettings();
							if (getActivity() != null)
								if (getActivity().findViewById(R.id.summary_aytopay_icon) != null)
								{

									icon = (ImageView) getActivity().findViewById(R.id.summary_aytopay_icon);
									line1 = (TextView) getActivity().findViewById(R.id.summary_autopay_line_1);
									line2 = (TextView) getActivity().findViewById(R.id.summary_autopay_line_2);
							
									// The problem rows, error title and retry button are hidden
									// first, so rows left over from an earlier state never mix
									// with the one chosen below.
									getActivity().findViewById(R.id.summary_autopay_problem_title).setVisibility(View.GONE);
									getActivity().findViewById(R.id.summary_autopay_problem_desc).setVisibility(View.GONE);
									
									getActivity().findViewById(R.id.summary_autopay_error_title).setVisibility(View.GONE);
									getActivity().findViewById(R.id.summary_autopay_retry_button).setVisibility(View.GONE);
	
									String limitText;

									// With a positive monthly maximum, for example 300 spent and a
									// 1000 limit, the text shows both amounts on two lines.
									// Otherwise only the spent amount appears. The (int) casts
									// drop any fraction.
									if (response.getSettings().getMaxAmountMm() > 0)
										limitText = "В этом месяце списано <b>"+(int) response.getSettings().getSumAmountMm()+" Р</b><br>при ограничении <b> "+(int) response.getSettings().getMaxAmountMm()+" Р</b>";
									else
										limitText = "В этом месяце списано <b>"+(int) response.getSettings().getSumAmountMm()+" Р</b>";
									
									// This chooses the display. Enabled and active with viewState
									// 3 shows the card-error icon, texts and retry button.
									// viewState 5 shows the limited icon with both lines. Any
									// other viewState shows the OK icon. Enabled but inactive
									// shows the "off" problem texts. Not enabled also hides the
									// refill button.
									if (response.getSettings().isAutopayEnabled()) {
									
										if (response.getSettings().isActive()) {
											Log.d(TAG, "Autopay View state="+response.getSettings().getViewState());
											if (response.getSettings().getViewState() == 3)
											{
												icon.setImageResource(R.drawable.ic_i_autopay_card_error);
												line1.setVisibility(View.VISIBLE);
												line2.setVisibility(View.GONE);
												
												TextView title = (TextView) getActivity().findViewById(R.id.summary_autopay_error_title);
												title.setText("Платеж отклонен");
												title.setVisibility(View.VISIBLE);
												
												TextView desc = (TextView) getActivity().findViewById(R.id.summary_autopay_error_desc);
												desc.setVisibility(View.VISIBLE);
												desc.setText("Проверьте состояние и баланс банковской карты и возобновите автопополнение");
												
												getActivity().findViewById(R.id.summary_autopay_retry_button).setVisibility(View.VISIBLE);
												
											} else if (response.getSettings().getViewState() == 5) {
												icon.setImageResource(R.drawable.ic_i_autopay_limited);
												line1.setVisibility(View.VISIBLE);
												line2.setVisibility(View.VISIBLE);
												
												TextView title = (TextView) getActivity().findViewById(R.id.summary_autopay_error_title);
												title.setText("Достигнут месячный лимит");
												title.setVisibility(View.VISIBLE);
												
												TextView desc = (TextView) getActivity().findViewById(R.id.summary_autopay_error_desc);
												desc.setVisibility(View.VISIBLE);
												desc.setText("Для нового списания измените сумму лимита в Личном Кабинете или дождитесь первого числа месяца");
												
											} else {
												getActivity().findViewById(R.id.summary_autopay_error_title).setVisibility(View.GONE);
												getActivity().findViewById(R.id.summary_autopay_error_desc).setVisibility(View.GONE);

												icon.setImageResource(R.drawable.ic_i_autopay_ok);
												line1.setVisibility(View.VISIBLE);
												line2.setVisibility(View.VISIBLE);
											}
										} else {
											icon.setImageResource(R.drawable.ic_i_autopay_off);
											line1.setVisibility(View.GONE);
											line2.setVisibility(View.GONE);
											
											getActivity().findViewById(R.id.summary_autopay_error_title).setVisibility(View.GONE);
											getActivity().findViewById(R.id.summary_autopay_error_desc).setVisibility(View.GONE);
											
											getActivity().findViewById(R.id.summary_autopay_problem_title).setVisibility(View.VISIBLE);
											getActivity().findViewById(R.id.summary_autopay_problem_desc).setVisibility(View.VISIBLE);
											
											((TextView) getActivity().findViewById(R.id.summary_autopay_problem_title)).setText("Отключено");
											((TextView) getActivity().findViewById(R.id.summary_autopay_problem_desc)).setText("Активируйте автопополнение в Личном кабинете");
										}
										
									} else {
										// Overrides any earlier visible state of the refill
										// button, because this branch hides it even when a card is
										// linked.
										autopayButtonRef.setVisibility(View.GONE);

										icon.setImageResource(R.drawable.ic_i_autopay_off);
										line1.setVisibility(View.GONE);
										line2.setVisibility(View.GONE);
										
										getActivity().findViewById(R.id.summary_autopay_error_title).setVisibility(View.GONE);
										getActivity().findViewById(R.id.summary_autopay_error_desc).setVisibility(View.GONE);
										
										getActivity().findViewById(R.id.summary_autopay_problem_title).setVisibility(View.VISIBLE);
										((TextView) getActivity().findViewById(R.id.summary_autopay_problem_title)).setText("Неактивно");
										getActivity().findViewById(R.id.summary_autopay_problem_desc).setVisibility(View.VISIBLE);
										((TextView) getActivity().findViewById(R.id.summary_autopay_problem_desc)).setText("Настройте автопополнение в Личном кабинете");
										line2.setVisibility(View.GONE);
									}
	
									// For example, a threshold of 100.0 and an amount of 500.0
									// produce bold "100 Р" and "500 Р" separated by a line break.
									String line1Text = "При балансе менее <b>"+(int) response.getSettings().getBalanceThreshold()+" Р</b><br>с карты списывается <b>"+(int) response.getSettings().getAmountFixBal()+" Р</b>";
									
									// On API 21 and above, every occurrence of that character in
									// both strings becomes the ruble sign.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										line1Text = line1Text.replace("Р", "₽");
										limitText = limitText.replace("Р", "₽");
									}
									
									// Html.fromHtml turns the <b> and <br> tags into bold spans
									// and a line break.
									line1.setText(Html.fromHtml(line1Text));
	
									line2.setText(Html.fromHtml(limitText));
								}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed state request only logs the HTTP status, when there is one.
							// The autopay views keep whatever they showed before.
							if (error.networkResponse != null) {
								Log.d(TAG, "AutopayState Error Response "+error.networkResponse.statusCode);
							}
							
						}
						
					});
				} else {
					// Reached only when the activity and both views exist and the server reports
					// autopay as unavailable.
					autopayButton.setVisibility(View.GONE);
					autopayLayout.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// An availability failure hides the autopay block the same way an "unavailable"
				// answer does, under the same attachment and view guards.
				View autopayLayout = null;
				
				if (getActivity() != null)
					autopayLayout = getActivity().findViewById(R.id.summary_autopay_layout);
				
				View autopayButton = null;
				
				if (getActivity() != null)
					autopayButton = getActivity().findViewById(R.id.summary_autopay_button);
				
				if (getActivity() != null && autopayLayout != null && autopayButton != null)
				{
					autopayButton.setVisibility(View.GONE);
					autopayLayout.setVisibility(View.GONE);
					
					if (error.networkResponse != null) {
						Log.d(TAG, "AutopayAvailability Error Response "+error.networkResponse.statusCode);
					}
				}
			
			}
			
		});
		
	}


	/**
	 * Authentication failures produce no message, no-connection errors show a crouton, and every
	 * other error is silent.
	 */
	private void showErrorMessage(VolleyError error)
	{
		if (error instanceof AuthFailureError)
		{
			// authentication failures are not reported here
		} else if (error instanceof NoConnectionError)
		{
			MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
		}
	}
	
	/**
	 * Stops the spinner and re-renders. It does neither before onCreateView has assigned
	 * swipeRefreshLayout.
	 */
	private void listRefreshed()
	{
		if (swipeRefreshLayout != null)
		{
			swipeRefreshLayout.setRefreshing(false);

			updateInfo();
		}
	}


	
	/**
	 * Renders billingInfo and smsUsageData into the views. It returns at once while the fragment
	 * is detached or no billing response has arrived.
	 */
	private void updateInfo()
	{
		if (getContext() == null)
			return;
		if (billingInfo == null)
			return;
		
		// All rendering, including the plan, addon and SMS parts, is nested under this check on
		// the minutes views.
		if (minutesUsedTextView != null && minutesProgressBar != null)
		{
			// Remaining minutes are clamped at zero. For example, 500 included and 620 used show
			// 0. With 500 included and 300 used, 200 remain and the bar is set to 200*100/500 =
			// 40.
			long minutesLeft = billingInfo.getMinutesIncluded() - billingInfo.getMinutesUsed();
			if (minutesLeft < 0)
				minutesLeft = 0;
			minutesUsedTextView.setText(String.valueOf(minutesLeft));
			minutesLimitTextView.setText(getString(R.string.summary_from_prefix)+" "+String.valueOf(billingInfo.getMinutesIncluded()));
			minutesProgressBar.setProgress((int) (minutesLeft * 100.0 / billingInfo.getMinutesIncluded()));
			
			if (billingInfo.isAnnualPlan()) {

				textViewPlanPeriod.setText(getString(R.string.summary_annal_subscription));
			} else {

				textViewPlanPeriod.setText(getString(R.string.summary_monthly_subscription));
			}

			// hide all addon rows before filling in the current ones
			for (int i = 0; i < 11; ++i)
			{
				// Row ids are looked up by name from addon_0 to addon_10. getIdentifier returns 0
				// when no resource has that name, and those indexes are skipped.
				int id = getActivity().getResources().getIdentifier(String.format("addon_%d", i), "id", getActivity().getPackageName());
				if (id !=0 )
				{
					RelativeLayout addonLayout = (RelativeLayout) getActivity().findViewById(id);
					if (addonLayout != null)
						addonLayout.setVisibility(View.GONE);
				}
			}
			
			// String.format without a locale uses the device's default locale, so the decimal
			// separator follows it.
			textViewBalance.setText("$"+String.format("%.2f", billingInfo.getBalance()));
			textViewPlanPrice.setText("$"+String.format("%.2f", billingInfo.getPrice()));
			if (billingInfo.getPlanName()!= null)
				textViewPlanName.setText(billingInfo.getPlanName());
			else
				textViewPlanName.setText("");
			// The else pairs with the inner if. A paid-till date is preferred. Without one, a
			// trial date still in the future is shown and the row title changes. Otherwise the row
			// is hidden. Nothing happens if textViewPaidTill is null.
			if (textViewPaidTill != null)
			if (billingInfo.getPaidTillDate() != null)
				textViewPaidTill.setText(DateFormat.format("MM.dd.yyyy", billingInfo.getPaidTillDate().getTime()));
			else {
				if (billingInfo.getTrialTillDate() != null && billingInfo.getTrialTillDate().after(new Date())) {
					if (getActivity().findViewById(R.id.textView_paidtill_title) != null) {
						TextView title = (TextView) getActivity().findViewById(R.id.textView_paidtill_title);
						title.setText(getString(R.string.trial_till));
					}
					textViewPaidTill.setText(DateFormat.format("MM.dd.yyyy", billingInfo.getTrialTillDate().getTime()));
				} else {
					if (getActivity().findViewById(R.id.paid_till_layout) != null) {
						getActivity().findViewById(R.id.paid_till_layout).setVisibility(View.GONE);
						textViewPaidTill.setVisibility(View.GONE);
					}
				}
			}
			
			if (getActivity().findViewById(R.id.layout_total) != null)
				getActivity().findViewById(R.id.layout_total).setVisibility(View.VISIBLE);
			
			if (getActivity().findViewById(R.id.summary_divider_1) != null)
				getActivity().findViewById(R.id.summary_divider_1).setVisibility(View.VISIBLE);
			
			if (getActivity().findViewById(R.id.summary_plan_and_other) != null)
				getActivity().findViewById(R.id.summary_plan_and_other).setVisibility(View.VISIBLE);
			
			// The total is the plan price plus each addon's quantity × price × 12 on annual plans,
			// or × 1 otherwise. For example, price 30 on an annual plan with an addon of quantity
			// 2 at 5 gives 30 + 120 = 150.
			if (billingInfo.getAddons() != null && billingInfo.getAddons().size() > 0)
			{
				double total = billingInfo.getPrice();

				int i = 0;
				
				for (Addon addon : billingInfo.getAddons())
				{
					// A quantity of 1 adds a trailing space, while a quantity of 3 appends " (3)".
					String addonStrinName = getAddonName(addon.getName()) + (addon.getQuantity() == 1 ? " " : " ("+addon.getQuantity()+")");
					
					double addonPrice = addon.getQuantity()*addon.getPrice()*(billingInfo.isAnnualPlan() ? 12 : 1);
					
					total += addonPrice;
					
					// Addon i goes into row i. An addon with no matching row id is still added to
					// the total but is not shown.
					int id = getActivity().getResources().getIdentifier(String.format("addon_%d", i), "id", getActivity().getPackageName());
					
					int idName = getActivity().getResources().getIdentifier(String.format("textViewAddon_%d", i), "id", getActivity().getPackageName());
					
					int idPrice = getActivity().getResources().getIdentifier(String.format("textViewAddonPrice_%d", i), "id", getActivity().getPackageName());
					
					if (id != 0 && idName != 0)
					{
						RelativeLayout addonLayout = (RelativeLayout) getActivity().findViewById(id);
						TextView textViewAddon = (TextView) getActivity().findViewById(idName);
						TextView textViewAddonPrice = (TextView) getActivity().findViewById(idPrice);
						// The row is filled and made visible only when its name view is found in
						// the current layout.
						if (textViewAddon != null)
						{
							textViewAddon.setText(addonStrinName);
							textViewAddonPrice.setText("$"+String.format("%.2f", addonPrice));
							addonLayout.setVisibility(View.VISIBLE);
						}
					}
				
					i++;
				}
				
				textViewTotal.setText("$"+String.format("%.2f", total));
			} else
			{
				// Without addons, the total, divider and plan section are hidden again, undoing
				// the VISIBLE calls above.
				if (getActivity().findViewById(R.id.layout_total) != null)
					getActivity().findViewById(R.id.layout_total).setVisibility(View.GONE);
				
				if (getActivity().findViewById(R.id.summary_divider_1) != null)
					getActivity().findViewById(R.id.summary_divider_1).setVisibility(View.GONE);
				
				if (getActivity().findViewById(R.id.summary_plan_and_other) != null)
					getActivity().findViewById(R.id.summary_plan_and_other).setVisibility(View.GONE);
			}
			
			// Remaining messages are not clamped, unlike minutes. For example, a limit of 250 with
			// 40 sent shows 210 and sets the bar to 84.
			if (smsUsageData != null) {
				long messagesLeft = smsUsageData.getSmsLimit() - smsUsageData.getSmsCount();
				
				textUsedTextView.setText(String.valueOf(messagesLeft));
				
				textLimitTextView.setText(getString(R.string.summary_from_prefix)+" "+String.valueOf(smsUsageData.getSmsLimit()));
				
				textProgressBar.setProgress((int) (messagesLeft * 100.0 / smsUsageData.getSmsLimit()));
			}
		}
		
		
	}
	
	/**
	 * Known codes are compared ignoring case and map to string resources, with two codes sharing
	 * the voice-to-text label. Four full Russian addon names map to shorter labels. Names starting
	 * with one of four tier words are reformatted, and anything else is returned unchanged.
	 */
	private String getAddonName(String rawName)
	{
		if ("intnumber".equalsIgnoreCase(rawName))
		{
			return getString(R.string.summary_account_int_number_addon);
		} else if ("number".equalsIgnoreCase(rawName))
		{
			return getString(R.string.summary_account_extra_number_addon);
		} else if ("recording".equalsIgnoreCase(rawName))
		{
			return getString(R.string.summary_account_call_recording_addon);
		} else if ("visualvoicemail".equalsIgnoreCase(rawName) || "voiceToText".equalsIgnoreCase(rawName))
		{
			return getString(R.string.summary_account_voice_to_text_addon);
		} else if ("sms250pack".equalsIgnoreCase(rawName))
		{
			return getString(R.string.summary_account_text_pack_addon);
		} else if ("recordingTrial".equalsIgnoreCase(rawName))
		{
			return getString(R.string.summary_account_call_recording_trial_addon);
		} else if ("1 дополнительный рабочий номер (Простой)".equalsIgnoreCase(rawName))
		{
			return "Дополнительный Простой рабочий номер";
		} else if ("1 дополнительный рабочий номер (Золотой)".equalsIgnoreCase(rawName))
		{
			return "Дополнительный Золотой рабочий номер";
		} else if ("1 дополнительный рабочий номер (Бронзовый)".equalsIgnoreCase(rawName))
		{
			return "Дополнительный Бронзовый рабочий номер";
		} else if ("1 дополнительный рабочий номер (Серебряный)".equalsIgnoreCase(rawName))
		{
			return "Дополнительный Серебряный рабочий номер";
		} else if ( rawName.startsWith("Простой") || rawName.startsWith("Золотой")
				|| rawName.startsWith("Бронзовый") || rawName.startsWith("Серебряный")) {
			// The regex " \(" matches a space followed by a literal parenthesis. So "<tier>
			// рабочий номер (x)" becomes "<tier> номер", a newline, then "(x)".
			rawName = rawName.replaceAll(" \\(", "\n(").replaceAll("рабочий номер", "номер");
			return rawName;
		} else
		{
			return rawName;
		}
	}

}
