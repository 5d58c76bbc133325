package com.almenix.mightycall.gui;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.activity.SMSComposerActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.models.Contact;
import com.almenix.mightycall.types.CallData;
import com.almenix.mightycall.types.CallbackHistory;
import com.almenix.mightycall.types.SMSData;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.VMData;
import com.almenix.mightycall.util.MightyCallUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallHistoryFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	private MightyCallApplication mApp;
	
	private CallsAdapter mCallsAdapter;
	private VMAdapter mVMsAdapter;
	private SMSAdapter mSMSAdapter;
    private CallbacksAdapter mCallbacksAdapter;
	
	private ListView mListView;
    
    /**
     * Tab index used by every click branch: 0 calls, 1 voicemails, 2 SMS, 3 callbacks. The
     * starting value -1 matches none of them.
     */
    private int currentTAB = -1;
    
    /**
     * Analytics values sent with every event. currentTab is compared with equals() in the dialog
     * handlers, so it must be non-null once a menu action is chosen.
     */
    private String currentTab, cardType, dateTimeCall, callRecord;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The retained instance keeps the four adapters across configuration changes. After
		// recreation only the new ListView needs an adapter, which is what the else branch does.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		// All four adapters are created together, so checking the calls adapter stands for all of
		// them.
		if (mCallsAdapter == null) {
			mCallsAdapter = new CallsAdapter(getActivity());

			mVMsAdapter = new VMAdapter(getActivity());

			mSMSAdapter = new SMSAdapter(getActivity());

            mCallbacksAdapter = new CallbacksAdapter(getActivity());

            // The calls adapter is attached before refreshList() so the first load lands in a list
            // that is already showing.
            mListView.setAdapter(mCallsAdapter);

            refreshList();

		} else {
			mListView.setAdapter(mCallsAdapter);
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View convertView,
					int position, long id) {
				Log.d("gui.CallHistoryFragment", "click position:" + position);
				
				CallData call;
				SMSData sms;
				VMData vm;
                CallbackHistory callback;
				
				Bundle bundle = new Bundle();
				
				MainActivity act = (MainActivity) getActivity();
				// The host activity must be a MainActivity, or this cast throws.
				Intent intent = new Intent(act, CallHistoryItemActivity.class); 
				
				// List positions are one ahead of adapter indices. Position 0 is left at 0, so a
				// tap on it opens item 0 and getItem never receives -1.
				if (position > 0) {
					position--;
				}

                /* Analytic params */
                Map<String,String> mixpanelParams = new HashMap<String, String>();
                // Base parameters shared by every history event. HashMap accepts the null values
                // these fields hold before they are set.
                mixpanelParams.put("Category", "UI");
                mixpanelParams.put("Screen", "History");
                mixpanelParams.put("Current_Tab", currentTab);
                mixpanelParams.put("Card_Type", cardType);
                mixpanelParams.put("Date_Time_Call", dateTimeCall);

				if (currentTAB == 0) {
					// Call_Record is added only on the calls and callbacks tabs.
					call = (CallData) mCallsAdapter.getItem(position);
					bundle.putParcelable("CallHistoryItemActivity.CALL_HISTORY_CALL", call);
	    			
	    			intent.putExtra("CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE", 
	    					"CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE_CALL");

                    /* Analytic params */
                    mixpanelParams.put("Call_Record", callRecord);
                    MixpanelManager.getInstance().record("Tap_Card", mixpanelParams);
				}
	    		else if (currentTAB == 2) {
	    			sms = (SMSData) mSMSAdapter.getItem(position);
	    			bundle.putParcelable("CallHistoryItemActivity.CALL_HISTORY_SMS", sms);
	    			
	    			intent.putExtra("CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE", 
	    					"CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE_SMS");

                    /* Analytic params */
                    MixpanelManager.getInstance().record("Tap_Card", mixpanelParams);
	    		}
	    		else if (currentTAB == 1) {
	    			vm = (VMData) mVMsAdapter.getItem(position);
	    			bundle.putParcelable("CallHistoryItemActivity.CALL_HISTORY_VM", vm);
	    			
	    			intent.putExtra("CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE", 
	    					"CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE_VM");

                    /* Analytic params */
                    MixpanelManager.getInstance().record("Tap_Card", mixpanelParams);
	    		} else if (currentTAB == 3) {
                    callback = (CallbackHistory) mCallbacksAdapter.getItem(position);
                    bundle.putParcelable("CallHistoryItemActivity.CALL_HISTORY_CALLBACK", callback);

                    intent.putExtra("CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE",
                            "CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE_CALLBACK");

                    /* Analytic params */
                    mixpanelParams.put("Call_Record", callRecord);
                    MixpanelManager.getInstance().record("Tap_Card", mixpanelParams);
                }

				
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				intent.putExtras(bundle);
				// Request code 90 identifies this detail screen when its result comes back.
				startActivityForResult(intent, 90);
				
				act.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adApterView, View convertView,
					int position, long id) {
				// Unlike the click handler, the long tap shifts every position by one with no
				// guard, and this index is reused later by the dialog as finalPosition.
				int mIndex = position - 1;
                // Fetched from the calls adapter whatever the tab; it is only read in the
                // calls-tab branches.
                CallData call = (CallData) mCallsAdapter.getItem(mIndex);
				SMSData sms;
				VMData vm;
                CallbackHistory callback;
				String number = null;

                /* Analytic params */
                Map<String,String> mixpanelParams = new HashMap<String, String>();
                mixpanelParams.put("Category", "UI");
                mixpanelParams.put("Screen", "History");
                mixpanelParams.put("Current_Tab", currentTab);
                mixpanelParams.put("Card_Type", cardType);
                mixpanelParams.put("Date_Time_Call", dateTimeCall);
				
				if (currentTAB == 0) {
					if (call == null) {
						return true;
					}

					// A number carrying this marker after its first character is set to the empty
					// string rather than null. That skips the GUID, plain-number and direction
					// fallbacks below.
					if (call.getActionNumber() != null && call.getActionNumber().indexOf("@widget;address=rtmfp") > 0) {
						number = "";
					} else if (call.getActionGuid() != null && call.getActionGuid().length() > 0) {
						MightyCallApplication app = (MightyCallApplication)getActivity().getApplication();
						User user = null;
						if (app.getUsers() != null) {
							user = app.getUsers().findUserByGuid(call.getActionGuid());
						}
						if (user != null) {
							number = user.getExtention();
						}

						
					} else if (call.getActionNumber() != null && call.getActionNumber().length() > 0) {
						number = call.getActionNumber();
					}

					// Fallback when nothing above gave a number: incoming calls use the caller,
					// and all other directions use the connecting-to party.
					if (number == null) {
						if ("incoming".equalsIgnoreCase(call.getDirection())) {
							number = call.getCaller();
						} else {
							number = call.getConnectingto();
						}
					}

                    /* Analytic params */
                    mixpanelParams.put("Call_Record", callRecord);
                    MixpanelManager.getInstance().record("LongTap_Card", mixpanelParams);
				} else if (currentTAB == 2) {
					sms = (SMSData) mSMSAdapter.getItem(mIndex);

					if (sms != null) {
						if ("incoming".equalsIgnoreCase(sms.getDirection())) {
							number = sms.getCallerPhone();
						} else {
							number = sms.getCalledPhone();
						}

                        /* Analytic params */
                        MixpanelManager.getInstance().record("LongTap_Card", mixpanelParams);
					}

				} else if (currentTAB == 1){
					vm = (VMData) mVMsAdapter.getItem(mIndex);
					if (vm != null) {
						if (vm.getActionGuid() != null && vm.getActionGuid().length() > 0) {
							MightyCallApplication app = (MightyCallApplication)getActivity().getApplication();
							User user = null;
							if (app.getUsers() != null) {
								user = app.getUsers().findUserByGuid(vm.getActionGuid());
							}
							if (user != null) {
								number = user.getExtention();
							}
							
						} else {
							number = vm.getCaller();
						}

                        /* Analytic params */
                        MixpanelManager.getInstance().record("LongTap_Card", mixpanelParams);
					}

                } else if(currentTAB == 3) {
                    callback = (CallbackHistory) mCallbacksAdapter.getItem(mIndex);
                    if (callback != null) {
                        number = callback.getClientNumber();

                        /* Analytic params */
                        mixpanelParams.put("Call_Record", callRecord);
                        MixpanelManager.getInstance().record("LongTap_Card", mixpanelParams);
                    }
                }


                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                List<String> items = new ArrayList<String>();

                MightyCallApplication app = (MightyCallApplication)getActivity().getApplication();
                // curentUser is dereferenced whenever number is non-null, so getUser_2() must
                // return a user at that point.
                final User curentUser = app.getUser_2();


                // Only numbers worth dialing get Call: 2- or 3-character numbers (extensions)
                // always pass, and longer ones only when formatting the stripped number makes it
                // longer than the stored text. On the calls tab, a number that fails this closes
                // the long tap with no dialog; the other tabs go on so Delete can still be
                // offered.
                if (number != null && (number.length() == 2 || number.length() == 3 || number.length() < MightyCallUtils.formatPhoneNumber(MightyCallUtils.stripPhoneNumber(number)).length())) {

                    items.add(getString(R.string.activities_call));
                    // SMS is not offered for 2- or 3-character extensions, or when the current
                    // user is SMS-locked.
                    if (number.length() > 3 && !curentUser.isSMSLocked()) {
                        items.add(getString(R.string.action_send_sms));
                    }
				} else {
					if (currentTAB == 0) {
						return true;
					}
				}

                // Delete is offered only on the voicemail and SMS tabs, never for calls or
                // callbacks.
                if (currentTAB != 0 && currentTAB != 3) {
                    items.add(getString(R.string.activity_details_delete));
                }


                List<Contact> contacts = new ArrayList<Contact>();
                MightyCallUtils.NameEntry contactInfo = null;

                boolean showBlackListOptions = false;

                // Contact and block options are withheld from the "user" role and from "Anonymous"
                // numbers. getRole() must not return null here or equalsIgnoreCase throws.
                if (number != null && !curentUser.getRole().equalsIgnoreCase("user") && !number.equalsIgnoreCase("Anonymous")) {

                    if (currentTAB == 0) {
                        if (call != null && call.getDirection().equalsIgnoreCase("incoming")){
                            showBlackListOptions = true;
                        }
                    } else if (currentTAB == 1){
                        showBlackListOptions = true;
                    }

                    contacts = mApp.contactsManager.searchContactsByNumber(number);
                    contactInfo = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), number);

                    // If the contacts manager finds nothing, the device contact lookup decides
                    // between Open Contact (an ID was found) and Add Contact.
                    if (contacts == null || contacts.size() <= 0) {
                        if (contactInfo != null && contactInfo.getContactID() != null) {
                            items.add(getString(R.string.open_contact));
                        } else {
                            items.add(getString(R.string.menu_add_contact));
                        }
                    } else {
                        items.add(getString(R.string.open_contact));
                        showBlackListOptions = false;
                    }
                }

                if (showBlackListOptions){

                    if (mApp.blackListManager.isBlocked(number)) {
                        items.add(getString(R.string.unblock_number_title));
                    } else {
                        items.add(getString(R.string.block_number_title));
                    }
                }

                final String resPhone = number;
                // Raw cast: searchContactsByNumber must return an ArrayList or null, or this
                // throws ClassCastException.
                final ArrayList<Contact> finalContacts = (ArrayList) contacts;
                final MightyCallUtils.NameEntry finalNameEntry = contactInfo;


                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
                for (int i = 0; i < items.size(); i++) {
                    adapter.add(items.get(i));
                }

                // Already shifted by one, so the dialog handlers index the adapters directly.
                final int finalPosition = mIndex;
                final Tracker tracker = ((MightyCallApplication) getActivity().getApplication()).getTracker();


                builder.setTitle(R.string.activities_select_action)
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                /* Analytic params */
                                Map<String,String> mixpanelParams = new HashMap<String, String>();
                                mixpanelParams.put("Category", "UI");
                                mixpanelParams.put("Screen", "History");
                                mixpanelParams.put("Current_Tab", currentTab);
                                mixpanelParams.put("Card_Type", cardType);
                                mixpanelParams.put("Date_Time_Call", dateTimeCall);

                                // Menu rows are told apart only by their label text. Two string
                                // resources with the same text would both land in the first
                                // matching branch.
                                String action = adapter.getItem(which);
                                boolean doAction = false;
                                boolean lengthOk = true;

                                if (action.equalsIgnoreCase(getString(R.string.activities_call))) {

                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("ui_action")
                                            .setAction("history_control_pressed")
                                            .setLabel("call")
                                            .build());


                                    /* Analytic params */
                                    if (currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                                        mixpanelParams.put("Call_Record", callRecord);
                                    }

                                    mixpanelParams.put("Action", "Call");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                    String numberN = MightyCallUtils.stripPhoneNumber(String.valueOf(resPhone));
                                    if (numberN != null) {

                                        // Two-character numbers, and three-character all-digit
                                        // numbers, are dialed without length checks. Anything else
                                        // needs 9 to 16 characters after stripping, so 8 shows the
                                        // short message and 17 shows the long one. The unstripped
                                        // number must also be numeric.
                                        if (numberN.length() == 2 || (numberN.length() == 3 && isNumeric(numberN))) {
                                            doAction = true;
                                        } else {
                                            if (numberN.length() < 9) {
                                                MightyCallUtils.showCrouton(getActivity(), getString(R.string.forgot_phone_short_message));
                                                lengthOk = false;
                                            }
                                            if (numberN.length() > 16) {
                                                MightyCallUtils.showCrouton(getActivity(), getString(R.string.forgot_phone_long_message));
                                                lengthOk = false;
                                            }
                                            // This check can show its message alongside a length
                                            // message. doAction is only taken from lengthOk when
                                            // this check passes, so an empty stripped number
                                            // (lengthOk false) never dials.
                                            if (numberN.length() != 0 && !isNumeric(resPhone)) {
                                                MightyCallUtils.showCrouton(getActivity(), getString(R.string.forgot_phone_incorrect_message));
                                            } else {
                                                doAction = lengthOk;
                                            }
                                        }

                                        if (doAction) {
                                            performCall(numberN);
                                        }
                                    }
                                } else if (action.equalsIgnoreCase(getString(R.string.action_send_sms))) {

                                    // With no business SMS numbers, an error dialog is shown and
                                    // the composer never opens.
                                    if (curentUser.getSmsNumbers() == null || curentUser.getSmsNumbers().size() == 0) {


                                        MightyCallUtils.showDialog(getActivity(),
                                                getString(R.string.sms_no_business_numbers_error_title),
                                                getString(R.string.sms_no_business_numbers_error));

                                    } else {

                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("ui_action")
                                                .setAction("history_control_pressed")
                                                .setLabel("send_message")
                                                .build());

                                        /* Analytic params */
                                        if (currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                                            mixpanelParams.put("Call_Record", callRecord);
                                        }

                                        mixpanelParams.put("Action", "Text");
                                        MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                        Bundle bundle = new Bundle();
                                        bundle.putString("SMSComposerActivity.SMS_TO_NUMBER", resPhone);

                                        // When replying from the SMS tab, the sending number is
                                        // our side of the original message: the called phone for
                                        // incoming messages, the caller phone for outgoing ones.
                                        if (currentTAB == 2) {
                                            SMSData sms;
                                            sms = (SMSData) mSMSAdapter.getItem(finalPosition);
                                            bundle.putString("SMSComposerActivity.SMS_FROM_NUMBER", ("incoming".equalsIgnoreCase(sms.getDirection()) ? sms.getCalledPhone() : sms.getCallerPhone()));
                                        }

                                        MainActivity act = (MainActivity) getActivity();
                                        Intent intent = new Intent(act, SMSComposerActivity.class);

                                        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                        act.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                                    }
                                } else if (action.equalsIgnoreCase(
                                        getString(R.string.activity_details_delete))) {


                                    // Delete is only listed for tabs 1 and 2, so every non-SMS
                                    // delete here is a voicemail.
                                    if (currentTAB == 2) {
                                        deleteItem(mSMSAdapter, finalPosition);

                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("ui_action")
                                                .setAction("history_control_pressed")
                                                .setLabel("delete_sms")
                                                .build());
                                    } else {
                                        deleteItem(mVMsAdapter, finalPosition);
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("ui_action")
                                                .setAction("history_control_pressed")
                                                .setLabel("delete_vm")
                                                .build());
                                    }

                                    /* Analytic params */
                                    if (currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                                        mixpanelParams.put("Call_Record", callRecord);
                                    }

                                    mixpanelParams.put("Action", "Delete");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);
                                } else if (action.equalsIgnoreCase(getString(R.string.block_number_title))) {

                                    String block_event_label = "";
                                    String block_event_title_confirm = "";

                                    // Analytics labels differ by source: the voicemail tab gets
                                    // its own block and confirm labels, and every other tab is
                                    // reported as call history.
                                    if (currentTAB == 1) {
                                        block_event_label = "andriod_addtoblacklist_from_vm";
                                        block_event_title_confirm = "android_addtoblacklist_from_vm_confirm";
                                    } else {
                                        block_event_label = "android_addtoblacklist_from_callhistory";
                                        block_event_title_confirm = "android_addtoblacklist_from_callhistory_confirm";
                                    }

                                    final String finalActionConfirm = block_event_title_confirm;

                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("ui_action")
                                            .setAction(block_event_label)
                                            .setLabel("")
                                            .build());


                                    /* Analytic params */
                                    if (currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                                        mixpanelParams.put("Call_Record", callRecord);
                                    }

                                    mixpanelParams.put("Action", "Block");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                    android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(getActivity());
                                    adb.setMessage(String.format(getString(R.string.block_confirm_message), resPhone));
                                    adb.setTitle(R.string.block_alert_title);
                                    adb.setNegativeButton(R.string.activity_details_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel only dismisses the progress dialog; nothing
                                            // is sent.
                                            dismissProgressDialog();
                                        }
                                    });
                                    adb.setPositiveButton(R.string.activities_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("ui_action")
                                                    .setAction(finalActionConfirm)
                                                    .setLabel("")
                                                    .build());

                                            // The number is only blocked after the user confirms.
                                            // The outcome is reported through the response and
                                            // error listeners.
                                            mApp.blackListManager.addToBlackList(resPhone, blockResponseListener, blockErrorListener);

                                        }
                                    });
                                    adb.show();
                                } else if (action.equalsIgnoreCase(getString(R.string.unblock_number_title))) {
                                    String numberUnBlock = String.format(getString(R.string.unblock_confirm_message), (resPhone));

                                    android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(getActivity());
                                    adb.setMessage(numberUnBlock);
                                    adb.setTitle(R.string.unblock_alert_title);

                                    /* Analytic params */
                                    if (currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                                        mixpanelParams.put("Call_Record", callRecord);
                                    }

                                    mixpanelParams.put("Action", "Unblock");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                    adb.setNegativeButton(R.string.activity_details_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismissProgressDialog();
                                        }
                                    });
                                    adb.setPositiveButton(R.string.activities_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mApp.blackListManager.removeFromBlackList(resPhone, unblockResponseListener, unblockErrorListener);
                                        }
                                    });
                                    adb.show();
                                } else if (action.equalsIgnoreCase(getString(R.string.open_contact))) {

                                    /* Analytic params */
                                    mixpanelParams.put("Action", "Open_Contact");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                    // One matching contact opens directly, several open a chooser,
                                    // and with none the device contact ID from the lookup is used.
                                    if (finalContacts != null && finalContacts.size() == 1) {
                                        MightyCallUtils.openContact(getActivity(), finalContacts.get(0));
                                    } else if (finalContacts != null && finalContacts.size() > 1) {
                                        MightyCallUtils.showChoiceContactAlert(getActivity(), finalContacts);
                                    } else if (finalNameEntry != null && finalNameEntry.getContactID() != null) {
                                        MightyCallUtils.openNativeContact(getActivity(), finalNameEntry.getContactID());
                                    }
                                } else if (action.equalsIgnoreCase(getString(R.string.menu_add_contact))) {

                                    /* Analytic params */
                                    mixpanelParams.put("Action", "Add_Contact");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                    createContact(resPhone);
                                }
                            }
                        });
                        builder.create().show();
				
				return true;
			}
			
		});
        // Runs on every onActivityCreated, including when a retained instance is reattached, after
        // both list listeners are in place.
        updateViewFilter(0);
	}

}
