/*
 * Shows a form that edits an existing contact, found by the "contact_id" intent extra, or creates
 * a new contact when that extra is missing or empty. onCreate builds the views, fills them from
 * the stored contact or from the "phone" and "email" extras, and attaches the listeners last, so
 * values loaded from a stored contact do not count as edits. The shared flags newContact,
 * contactEdited and isSavingState decide which toolbar items show and how the save item looks;
 * listeners call invalidateOptionsMenu to redraw them. Saving checks the fields through the focus
 * listener and writes an existing contact into the local Realm store before sending a copy over
 * the network. Creating sends first and stores only the contact the request returns. Deleting and
 * copying to the device's contacts both close the screen.
 */
package com.almenix.mightycall.gui.contacts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.models.CRMResponse;
import com.almenix.mightycall.models.Contact;
import com.almenix.mightycall.models.ContactChannel;
import com.almenix.mightycall.models.ContactData;
import com.almenix.mightycall.util.MightyCallUtils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class ContactEditActivity extends AppCompatActivity {

    /**
     * Screen and category sent with every analytics event recorded on this screen.
     */
    private static final String SCREEN   = "Contacts_Card_Edit";
    private static final String CATEGORY = "UI";

    /**
     * Result extra set to true, with RESULT_OK, after the user confirms a delete.
     */
    public static final String CONTACT_DELETED_KEY = "contact_deleted_key";

    /**
     * Boolean extra key set on the intent that opens ContactActivity after a contact is created.
     */
    public static final String ADD_CONTACT    = "ContactEditActivity.ADD_CONTACT";
    /**
     * Action of the broadcast sent after an existing contact is updated over the network.
     */
    public static final String CHANGE_CONTACT = "ContactEditActivity.CHANGE_CONTACT";
    MightyCallApplication application;

    /**
     * True when no contact id arrived. It makes the save item create rather than update, hides
     * delete and keeps the saving-to picker visible.
     */
    boolean newContact = false;
    /**
     * Stored contact being edited, null for a new one. Its name and comment fields are written
     * inside Realm transactions on save.
     */
    Contact contact;
    /**
     * Set by any key press or text change once listeners are attached. Together with non-empty
     * data it shows the save item.
     */
    boolean contactEdited = false;

    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;
    TextView titleTextView;
    TextInputLayout emailInput;
    TextInputLayout commentInput;

    EditText nameEditText;
    EditText lastNameEditText;
    LinearLayout phonesContainer;
    LinearLayout addPhoneContainer;
    /**
     * One TextInputLayout per phone row. Rows built from stored channels carry that channel's id
     * as the layout's tag, while added or blank rows carry none, and save uses the tag to tell
     * updates from additions.
     */
    List<TextInputLayout> phoneViews;
    View contactEditContainer;
    View progressBarContainer;
    ImageView clearCommentButton;
    ImageView clearEmailButton;

    ImageButton saveToButton;

    /**
     * While true, the save item shows the SAVING title and is disabled, so it cannot be pressed
     * again during a request.
     */
    private boolean isSavingState = false;

    @Override protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView( R.layout.activity_contact_edit );

        application = ( MightyCallApplication )getApplication();
        // A missing or empty id means a new contact. Otherwise the contact is fetched from the
        // contacts manager.
        String extraContactId = getIntent().getStringExtra( "contact_id" );
        if( extraContactId != null && extraContactId.length() > 0 ) {
            contact = application.contactsManager.getContact( extraContactId );
            newContact    = false;

        } else {
            newContact = true;
        }

        // Order matters here. setupUI reads newContact, loadExtras fills the first row that
        // setupPhones made, and setupEvents attaches the email, comment and name listeners only
        // after loadData has set their text.
        setupUI();
        setupPhones();

        if( !newContact ) {
            loadData();

        } else {
            loadExtras();
        }

        setupEvents();
        updateClearButtonsState();

        MixpanelManager.getInstance().record( "Page_View", CATEGORY, SCREEN );
        // Only a warning on open. Each save, create or delete action checks the network again.
        if( !MightyCallUtils.isNetworkAvailable() ) {
            MightyCallUtils.showCrouton( this, getString( R.string.no_internet_connection_message ));
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Runs again on every invalidateOptionsMenu, which the key, focus and text listeners call
        // after each change.
        getMenuInflater().inflate( R.menu.contact_edit_menu, menu );

        // Save appears only after an edit while at least one field holds text. Typing a name and
        // then clearing every field hides it again.
        if ( !isDataEmpty() && contactEdited )
            menu.findItem( R.id.contact_edit_save ).setVisible( true );
        else
            menu.findItem( R.id.contact_edit_save ).setVisible( false );

        // Only a stored contact can be deleted.
        if ( newContact )
            menu.findItem( R.id.contact_edit_delete ).setVisible( false );
        else
            menu.findItem( R.id.contact_edit_delete ).setVisible( true );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The superclass result is ignored and this method always returns true.
        super.onOptionsItemSelected( item );

        switch ( item.getItemId() ) {
            // Respond to the action bar's UP/Done button
            case android.R.id.home:
                MightyCallUtils.hideKeyboard ( this );
                onBackPressed();
                break;
            case R.id.contact_edit_save:
                // One save item serves both modes, chosen by newContact.
                if( newContact ) {
                    createContactClicked();
                } else {
                    saveContactClicked();
                }
                break;
            case R.id.contact_edit_delete:
                deleteContactClicked();
                break;
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        // Runs after onCreateOptionsMenu. It recolours the save title with a span over its full
        // length: blue and enabled when idle, grey, disabled and showing the SAVING text while a
        // request runs.
        MenuItem saveButton = menu.findItem( R.id.contact_edit_save );

        if( !isSavingState ) {
            saveButton.setTitle( R.string.SAVE );
            saveButton.setEnabled( true );
            SpannableString spanString = new SpannableString( saveButton.getTitle() );
                            spanString.setSpan( new ForegroundColorSpan( getResources().getColor( R.color.mainBlueColor )),
                                                                                0, spanString.length(), 0);
            saveButton.setTitle( spanString );

        } else {
            saveButton.setTitle( R.string.SAVING );
            saveButton.setEnabled( false );
            SpannableString spanString = new SpannableString( saveButton.getTitle() );
                            spanString.setSpan( new ForegroundColorSpan( getResources().getColor( R.color.subTextColor )),
                                                                                0, spanString.length(), 0);
            saveButton.setTitle( spanString );
        }

        return true;
    }

    /**
     * Setting the flag and then invalidating the menu is what makes onPrepareOptionsMenu redraw
     * the save item in the matching state.
     */
    private void setSavingState( Boolean isSavingState ) {
        this.isSavingState = isSavingState;
        invalidateOptionsMenu();
    }

    //Initial data setup
    private void setupUI() {
        // The title is turned on here, but offsetChangedListener switches it on and off as the app
        // bar collapses.
        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        if( toolbar != null ) {
            MightyCallUtils.setupActionBar( this, getSupportActionBar(), "", true );
        }
        getSupportActionBar().setDisplayShowTitleEnabled( true );

        appBarLayout                = findViewById( R.id.appbar );
        collapsingToolbarLayout     = findViewById( R.id.collapsing );
        titleTextView               = findViewById( R.id.toolbarTitle );
        emailInput                  = findViewById( R.id.textInputLayoutEmail );
        commentInput                = findViewById( R.id.textInputLayoutComment );
        nameEditText                = findViewById( R.id.contact_name );
        lastNameEditText            = findViewById( R.id.contact_lastname );
        phonesContainer             = findViewById( R.id.phonesContainer );
        saveToButton                = findViewById( R.id.buttonSavingTo );
        addPhoneContainer           = findViewById( R.id.addPhoneContainer );
        contactEditContainer        = findViewById( R.id.contactEditContainer );
        progressBarContainer        = findViewById( R.id.progressBarContainer );
        clearCommentButton          = findViewById( R.id.clear_comment );
        clearEmailButton            = findViewById( R.id.clear_email );

        // For a stored contact the save-to picker is hidden and the label reads saved_to, so
        // copying to the device's contacts is offered only while creating.
        if( !newContact ) {
            saveToButton.setVisibility( View.GONE );
            TextView saveToTextView = findViewById( R.id.textViewSavingTo );
            saveToTextView.setText( R.string.saved_to );
        }
    }

    private void loadData() {
        // Clear icons for empty loaded values start hidden. onCreate later recomputes every icon
        // through updateClearButtonsState.
        emailInput.getEditText().setText( contact.getEmail() );
        if( emailInput.getEditText().getText().length() == 0 ) {
            clearEmailButton.setVisibility( View.INVISIBLE );
        }

        commentInput.getEditText().setText( contact.getComment() );
        if( commentInput.getEditText().getText().length() == 0 ) {
            clearCommentButton.setVisibility( View.INVISIBLE );
        }
        nameEditText.setText( contact.getFirstName() );

        // The patronymic is shown after the first name with a space between them. The save methods
        // split on the first space, so first name "A" with patronymic "B C" shows as "A B C" and
        // saves back to the same two parts.
        if( contact.getPatronymic() != null && contact.getPatronymic().length() > 0 ) {
            nameEditText.setText( nameEditText.getText() + " " + contact.getPatronymic() );
        }
        lastNameEditText.setText( contact.getLastName() );
    }

    //Fill some fields with data from intent
    private void loadExtras() {
        // Called only for new contacts, when setupPhones has made exactly one empty row. That row
        // already has clearWatcher, so a phone extra marks the form edited and can show save at
        // once. The email field gets its watcher later in setupEvents, so an email extra alone
        // does not.
        if ( getIntent().hasExtra( "phone" )) {
            String phoneNumber = getIntent().getStringExtra( "phone" );
            if( phoneViews.size() > 0 ) {
                phoneViews.get( 0 ).getEditText().setText( phoneNumber );
            }
        }

        if( getIntent().hasExtra( "email" )) {
            String email = getIntent().getStringExtra( "email" );
            if( emailInput != null ) {
                emailInput.getEditText().setText( email );
            }
        }
    }

    /**
     * Shows the typed full name as the collapsing toolbar title only when it is nearly collapsed.
     * The check is total scroll range plus the offset, which is negative while collapsing, below
     * 100: with range 300, offset -250 gives 50 and the name shows, while offset -100 gives 200
     * and the title is a single space.
     */
    AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged( AppBarLayout appBarLayout, int verticalOffset ) {
            if( getSupportActionBar() == null ) { return; }
            if( appBarLayout.getTotalScrollRange() + verticalOffset < 100 ) {
                collapsingToolbarLayout.setTitle( nameEditText.getText() + " " + lastNameEditText.getText() );
                getSupportActionBar().setDisplayShowTitleEnabled( true );

            } else {
                collapsingToolbarLayout.setTitle( " " );
                getSupportActionBar().setDisplayShowTitleEnabled( false );
            }
        }
    };

    View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey( View view, int keyCode, KeyEvent keyEvent ) {
            // Email and comment fields toggle their clear icon by text length on every key.
            if( view.getId() == emailInput.getEditText().getId() ) {
                if( emailInput.getEditText().getText().length() > 0 ) {
                    clearEmailButton.setVisibility( View.VISIBLE );
                } else {
                    clearEmailButton.setVisibility( View.INVISIBLE );
                }
            }

            if( view.getId() == commentInput.getEditText().getId() ) {
                if( commentInput.getEditText().getText().length() > 0 ) {
                    clearCommentButton.setVisibility( View.VISIBLE );
                } else {
                    clearCommentButton.setVisibility( View.INVISIBLE );
                }
            }

            // Phone fields are found by their "phone" tag. Once the stripped number is longer than
            // 9 characters, it is rewritten in international format with US as the default region,
            // and the cursor is moved to the end.
            if( "phone".equals( view.getTag() )) {
                EditText textField = ( EditText ) view;
                String phone = textField.getText().toString();
                String rawPhone = MightyCallUtils.stripPhoneNumber( phone );
                if( rawPhone.length() > 9 ) {
                    textField.setText( MightyCallUtils.formatPhoneNumber( rawPhone, "US", PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL ));
                    textField.setSelection(textField.getText().length());
                    textField.requestFocus();
                }
            }

            // Any key in any attached field counts as an edit and redraws the menu.
            contactEdited = true;
            invalidateOptionsMenu();

            // Returning false leaves the key unconsumed, so the field still handles it.
            return false;
        }
    };

    /**
     * Serves as a live focus listener and as the validator: both save paths call it directly with
     * hasFocus false, then read the layout's error. The menu and add-number row are refreshed
     * before the tag check, so every focus change updates them.
     */
    View.OnFocusChangeListener onFocusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange( View view, boolean hasFocus ) {
            invalidateOptionsMenu();
            updateAddNumberButtonState();


            EditText editText = ( EditText ) view;

            if( view.getTag() == null ) { return; }
            if( hasFocus ) {
                // The analytics event is named after the field's tag and is recorded only when
                // focus is gained.
                MixpanelManager.getInstance().record( view.getTag().toString(), CATEGORY, SCREEN );
            }

            // This is an exact class comparison on the grandparent view, so validation runs only
            // when that view is a TextInputLayout itself and not a subclass.
            if( view.getParent().getParent().getClass() == TextInputLayout.class ) {
                TextInputLayout input = ( TextInputLayout )view.getParent().getParent();
                switch( editText.getTag().toString() ) {
                    case "phone":
                        String text = MightyCallUtils.stripPhoneNumber( editText.getText().toString() );
                        if( text.length() > 0 ) {

                            // The leading plus is dropped before counting. A stripped
                            // "+15551234567" leaves 11 characters and passes; 10 or 16 characters
                            // set the incorrect_phone_format error.
                            if( text.charAt( 0 ) == '+' ) {
                                text = text.substring( 1 );
                            }


                            if( text.length() < 11 || text.length() > 15 ) {
                                input.setError( getString( R.string.incorrect_phone_format ));

                            } else {
                                // An empty error marks the field valid. The save paths stop only
                                // on a non-null, non-empty error.
                                input.setError( "" );
                                // A valid number is rewritten through the one-argument formatter.
                                // This differs from the key listener's US-region international
                                // call.
                                text = MightyCallUtils.formatPhoneNumber( text );
                                editText.setText( text );
                            }

                        } else {
                            input.setError( "" );
                        }
                        break;
                    case "email":
                        text = editText.getText().toString();

                        if( text.length() > 0 ) {
                            if( !text.contains("@") ||
                                text.indexOf( "@" ) > text.lastIndexOf( "." )) {

                                input.setError( getString( R.string.incorrect_email_format ));

                            } else {
                                input.setError( "" );
                            }

                        } else {
                            input.setError( "" );
                        }
                        break;
                    // Comments are not validated.
                    case "comment":

                        break;

                }
            }
        }
    };

    private void setupEvents() {
        saveToButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                saveToClicked();
            }
        });

        //Scrolling
        appBarLayout.addOnOffsetChangedListener( offsetChangedListener );

        //Email
        emailInput.getEditText().setTag( "email" );
        // Email, comment and both name fields share the same key, focus and text listeners. The
        // tags set here tell those listeners which field fired.
        emailInput.getEditText().setOnKeyListener( onKeyListener );
        emailInput.getEditText().setOnFocusChangeListener( onFocusChanged );
        emailInput.getEditText().addTextChangedListener( clearWatcher );

        //Comment
        commentInput.getEditText().setTag( "comment" );
        commentInput.getEditText().setOnKeyListener( onKeyListener );
        commentInput.getEditText().setOnFocusChangeListener( onFocusChanged );
        commentInput.getEditText().addTextChangedListener( clearWatcher );

        //First name
        nameEditText.setOnKeyListener( onKeyListener );
        // Tags other than phone, email and comment only name analytics events, since the
        // validation switch has no case for them.
        nameEditText.setTag( "First_Name" );
        nameEditText.setOnFocusChangeListener( onFocusChanged );
        nameEditText.addTextChangedListener( clearWatcher );

        //Last name
        lastNameEditText.setOnKeyListener( onKeyListener );
        lastNameEditText.setTag( "Last_Name" );
        lastNameEditText.setOnFocusChangeListener( onFocusChanged );
        lastNameEditText.addTextChangedListener( clearWatcher );

        clearEmailButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Clearing the text fires clearWatcher, which marks the form edited and hides this
                // icon.
                emailInput.getEditText().setText( "" );
            }
        });
        clearCommentButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                commentInput.getEditText().setText( "" );
            }
        });

        // Adds a blank phone row. The row holding this button is shown or hidden by
        // updateAddNumberButtonState.
        View addPhoneButton = findViewById( R.id.addPhoneButton );
                addPhoneButton.setOnClickListener( new View.OnClickListener( ) {
                    @Override
                    public void onClick( View view ) {
                        addNewNumberClicked();
                    }
                });


    }

    //Phones
    private void setupPhones() {
        // Builds one row for each stored channel with a non-empty phone. The channel id goes on
        // the row's TextInputLayout so save can match the edited number back to its channel.
        phoneViews = new ArrayList<>();

        int phoneCount = 0;
        if( !newContact ) {
            for (ContactChannel channel : contact.getChannels()) {
                if (channel.getPhone() != null && channel.getPhone().length() > 0) {
                    phoneCount++;
                    // Inflated without a parent; the row is attached to phonesContainer further
                    // down.
                    LinearLayout phoneLayout = ( LinearLayout ) getLayoutInflater().inflate( R.layout.contact_edit_phone_row, null );
                    TextInputLayout phoneInput = phoneLayout.findViewById(R.id.textInputLayoutPhone);
                    phoneInput.setTag( channel.getChannelId() );

                    if( channel.getPhone() != null ) {
                        String phoneNumber = channel.getPhone();
                        // Numbers longer than 9 characters are shown in US-default international
                        // format; shorter ones are shown as stored.
                        if( phoneNumber.length() > 9 ) {
                            phoneNumber = MightyCallUtils.formatPhoneNumber( phoneNumber, "US", PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL );
                        }
                        // The text is set before clearWatcher is added, so loading a number is not
                        // an edit.
                        phoneInput.getEditText().setText( phoneNumber );

                    } else {
                        phoneInput.getEditText().setText( channel.getPhone() );
                    }

                    phoneInput.getEditText().setTag( "phone" );
                    phoneInput.getEditText().setOnKeyListener( onKeyListener );
                    phoneInput.getEditText().setOnFocusChangeListener( onFocusChanged );
                    phoneInput.getEditText().addTextChangedListener( clearWatcher );

                    ImageView clearButton = phoneLayout.findViewById(R.id.clear);
                    clearButton.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            phoneInput.getEditText().setText( "" );

                        }
                    });

                    // Each row is inserted at index 0, so rows show in reverse channel order while
                    // phoneViews keeps channel order. Channels A then B display B above A.
                    phonesContainer.addView( phoneLayout, 0 );
                    phoneViews.add( phoneInput );
                }
            }
        }

        // Ensures at least one untagged blank row, so a number typed into it is saved as a new
        // channel.
        if ( phoneCount == 0 ) {
            LinearLayout phoneLayout    = ( LinearLayout )getLayoutInflater().inflate( R.layout.contact_edit_phone_row, null );
            TextInputLayout phoneInput = phoneLayout.findViewById( R.id.textInputLayoutPhone );
            phoneInput.getEditText().setTag( "phone" );
            phoneInput.getEditText().setOnKeyListener( onKeyListener );
            phoneInput.getEditText().setOnFocusChangeListener( onFocusChanged );
            phoneInput.getEditText().addTextChangedListener( clearWatcher );

            ImageView clearButton = phoneLayout.findViewById( R.id.clear );
            clearButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    phoneInput.getEditText().setText( "" );
                }
            });

            phonesContainer.addView( phoneLayout );
            phoneViews.add( phoneInput );
        }

        updateAddNumberButtonState();
        updateClearButtonsState();
    }

    private void updateAddNumberButtonState() {
        // Does nothing while phoneViews is null.
        if( phoneViews != null ) {
            boolean enabled = true;
            int count = phoneViews.size();

            // Every phone field must hold a valid number before another one can be added
            if ( count < 20 ) {
                for ( TextInputLayout phoneView : phoneViews ) {
                    String phoneNumber = MightyCallUtils.stripPhoneNumber( phoneView.getEditText().getText().toString() );
                    if( phoneNumber.length() != 0 && phoneNumber.charAt( 0 ) == '+' ) {
                        phoneNumber = phoneNumber.substring( 1 );
                    }

                    if( phoneNumber.length() < 11 || phoneNumber.length() > 15) {
                        enabled = false;
                        break;
                    }
                }
            } else {
                enabled = false;
            }

            // The add row is hidden by a height of 0 and shown at 40 dp.
            int height = 0;
            if( enabled ) {
                height = MightyCallUtils.convertDpToPixel( 40 );
            }

            addPhoneContainer.getLayoutParams().height = height;
        }
    }

    /**
     * Only afterTextChanged does work. Every change marks the form edited, redraws the menu and
     * recomputes all clear icons.
     */
    TextWatcher clearWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

        }

        @Override
        public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

        }

        @Override
        public void afterTextChanged( Editable editable ) {
            contactEdited = true;
            invalidateOptionsMenu();
            updateClearButtonsState();
        }
    };

    /**
     * True only when both names, the comment, the email and every phone row are empty. It counts
     * raw length, so a field holding only spaces counts as data.
     */
    private boolean isDataEmpty() {
        if ( nameEditText.getText().length() > 0   )
            return false;

        if ( lastNameEditText.getText().length() > 0   )
            return false;

        if ( commentInput.getEditText().getText().length() > 0   )
            return false;

        if ( emailInput.getEditText().getText().length() > 0   )
            return false;

        for( TextInputLayout phoneView : phoneViews ) {
            if ( phoneView.getEditText().getText().length() > 0 )
                return false;
        }

        return true;
    }

    /**
     * Swaps the form for the progress container during network requests, and back on failure.
     */
    private void setProgressBarEnabled(boolean isStart) {
        if(isStart) {
            contactEditContainer.setVisibility(View.GONE);
            progressBarContainer.setVisibility(View.VISIBLE);

        } else {
            contactEditContainer.setVisibility(View.VISIBLE);
            progressBarContainer.setVisibility(View.GONE);
        }
    }

    private void updateClearButtonsState() {
        // INVISIBLE rather than GONE keeps each icon's space, so fields do not shift when icons
        // toggle.
        if( emailInput.getEditText().getText().length() == 0 ) {
            clearEmailButton.setVisibility( View.INVISIBLE );
        } else {
            clearEmailButton.setVisibility( View.VISIBLE );
        }

        if( commentInput.getEditText().getText().length() == 0 ) {
            clearCommentButton.setVisibility( View.INVISIBLE );
        } else {
            clearCommentButton.setVisibility( View.VISIBLE );
        }

        for( TextInputLayout phoneView : phoneViews ) {
            // A phone row's clear icon is found through the parent of its TextInputLayout, which
            // is the inflated row.
            ViewGroup parentLayout = ( ViewGroup ) phoneView.getParent();
            ImageView clearButton = parentLayout.findViewById( R.id.clear );

            if( phoneView.getEditText().getText().length() == 0 ) {
                clearButton.setVisibility( View.INVISIBLE );
            } else {
                clearButton.setVisibility( View.VISIBLE );
            }
        }
    }

    //Contact editing operations

    private void addNewNumberClicked() {
        // Appends an untagged row, so its number is saved as a new channel. The row starts empty,
        // so the state refresh below hides the add row until a full number is entered.
        LinearLayout phoneLayout    = ( LinearLayout ) getLayoutInflater().inflate( R.layout.contact_edit_phone_row, null );
        TextInputLayout phoneInput = phoneLayout.findViewById( R.id.textInputLayoutPhone );
        phoneInput.getEditText().setTag( "phone" );
        phoneInput.getEditText().setOnKeyListener( onKeyListener );
        phoneInput.getEditText().setOnFocusChangeListener( onFocusChanged );
        phoneInput.getEditText().addTextChangedListener( clearWatcher );

        phonesContainer.addView( phoneLayout );
        phoneViews.add( phoneInput );

        ImageView clearButton = phoneLayout.findViewById( R.id.clear );
        clearButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                phoneInput.getEditText().setText( "" );
            }
        });

        updateClearButtonsState();
        updateAddNumberButtonState();

        MixpanelManager.getInstance().record( "Add_Number", CATEGORY, SCREEN );
    }

    //Save changes
    private void saveContactClicked() {
        // Runs in stages: network check, validation through onFocusChanged, local Realm writes of
        // names and comment, phone and email channel changes, then a separate copy sent to
        // updateContact.
        MixpanelManager.getInstance().record( "Save", CATEGORY, SCREEN );

        if( !MightyCallUtils.isNetworkAvailable() ) {
            MightyCallUtils.showCrouton( this, getString( R.string.no_internet_connection_message ));
            MightyCallUtils.hideKeyboard( this );
            return;
        }

        // Stops at the first phone row with an error, leaving its message on screen.
        for( TextInputLayout phoneView : phoneViews ) {
            onFocusChanged.onFocusChange( phoneView.getEditText(), false );
            if( phoneView.getError() != null &&
                    phoneView.getError().length() > 0) {
                return;
            }
        }

        onFocusChanged.onFocusChange( emailInput.getEditText(), false );
        if( emailInput.getError() != null &&
                emailInput.getError().length() > 0) {
            return;
        }

        // Names and comment are committed locally before the network request, so they stay in the
        // local store even if that request fails.
        application.contactsManager.getRealm().beginTransaction();
        String firstName = "";
        String patronymic = "";
        firstName = nameEditText.getText().toString().trim();
        // Splits on the first space. "A B C" gives first name "A" and patronymic "B C"; with no
        // space, the patronymic is empty.
        if( firstName.contains( " " )) {
            patronymic = firstName.substring( firstName.indexOf( " " ) + 1 ).trim();
            firstName = firstName.substring( 0, firstName.indexOf( " " ) ).trim();
        }

        contact.setFirstName( firstName );
        contact.setPatronymic( patronymic );
        contact.setLastName( lastNameEditText.getText().toString().trim() );
        contact.setComment( commentInput.getEditText().getText().toString() );
        application.contactsManager.getRealm().commitTransaction();

        RealmList <ContactChannel> channels = contact.getChannels();
        for( TextInputLayout phoneInput : phoneViews ) {
            String phoneNumber = MightyCallUtils.stripPhoneNumber( phoneInput.getEditText().getText().toString() );
            // Matches for this row are collected and removed after the inner loop, rather than
            // during it, so the channel list is not changed while it is being walked.
            ArrayList <ContactChannel> channelsToRemove = new ArrayList<>();
            if( phoneInput.getTag() != null ) {
                String channelTag = phoneInput.getTag().toString();
                for( ContactChannel channel : channels ) {
                    if( channel.getChannelId() != null && channel.getChannelId().equals( channelTag )) {
                        // An emptied row removes its channel. A changed number replaces the stored
                        // one in its own transaction, and an unchanged number is left alone.
                        if( phoneNumber.length() == 0 ) {
                            channelsToRemove.add( channel );

                        } else if( channel.getPhone() != null && !channel.getPhone().equals( phoneNumber )){
                            application.contactsManager.getRealm().beginTransaction();
                            channel.setPhone( phoneNumber );
                            application.contactsManager.getRealm().commitTransaction();
                        }
                    }
                }

                for( ContactChannel channel : channelsToRemove ) {
                    application.contactsManager.removeChannel( channel );
                }

            } else if( phoneNumber.length() > 0 ) {
                application.contactsManager.getRealm().beginTransaction();
                ContactChannel channel = new ContactChannel();
                channel.setPhone( phoneNumber );
                channels.add( channel );
                contact.setChannels( channels );
                application.contactsManager.getRealm().commitTransaction();
            }
        }

        // Each channel holding an email is checked in turn. An empty field removes the first such
        // channel and stops; a matching value is kept; a different value is overwritten. A new
        // email channel is added only if no channel held an email.
        String email = emailInput.getEditText().getText().toString().trim();
        boolean emailExists = false;
        for( ContactChannel channel : channels ) {

            if( channel.getEmail() != null  ) {
                if( email.length() == 0 ) {
                    application.contactsManager.removeChannel( channel );
                    emailExists = true;
                    break;

                } else if( channel.getEmail().equals( email )) {
                    emailExists = true;

                } else {
                    application.contactsManager.getRealm().beginTransaction();
                    channel.setEmail( email );
                    application.contactsManager.getRealm().commitTransaction();
                    emailExists = true;
                }
            }
        }

        if( !emailExists && email.length() > 0 ) {
            application.contactsManager.getRealm().beginTransaction();
            ContactChannel emailChannel = new ContactChannel();
            emailChannel.setEmail( email );
            channels.add( emailChannel );
            contact.setChannels( channels );
            application.contactsManager.getRealm().commitTransaction();
        }


        // The request is built from the form, not from the stored channel list. It has the stored
        // id and names, one phone channel per non-empty row in phoneViews order, and one email
        // channel.
        Contact contactToSend = new Contact();
        contactToSend.setContactId( contact.getContactId() );
        contactToSend.setFirstName( contact.getFirstName() );
        contactToSend.setLastName( contact.getLastName() );
        contactToSend.setPatronymic( contact.getPatronymic() );
        contactToSend.setComment( contact.getComment() );

        RealmList <ContactChannel> sendChannels = new RealmList<>();
        for( TextInputLayout phoneInput : phoneViews ) {
            String phoneNumber = MightyCallUtils.stripPhoneNumber( phoneInput.getEditText().getText().toString() );
            if( phoneNumber != null && phoneNumber.length() > 0 ) {
                sendChannels.add( new ContactChannel( phoneNumber ));
            }
        }
        if( email != null && email.length() > 0 ) {
            ContactChannel emailChannel = new ContactChannel();
            emailChannel.setEmail( email );
            sendChannels.add( emailChannel );
        }

        contactToSend.setChannels( sendChannels );

        MightyCallUtils.hideKeyboard( this );
        // Rechecked because the earlier check happened before the local writes.
        if( MightyCallUtils.isNetworkAvailable() ) {
            setSavingState( true );
            setProgressBarEnabled( true );
            // Success broadcasts CHANGE_CONTACT and closes the screen. Failure restores the form
            // and menu and shows the no-connection or generic saving message, chosen by error
            // type.
            application.contactsManager.updateContact( contactToSend,
                    (CRMResponse response) -> {
                        sendChangeContactBroadcast();
                        finish();
                    },
                    ( VolleyError error ) -> {
                        setSavingState( false );
                        setProgressBarEnabled( false );
                        if( error instanceof NoConnectionError ) {
                            MightyCallUtils.showCrouton( this, getString( R.string.no_internet_connection_message ));

                        } else {
                            MightyCallUtils.showCrouton( this, getString( R.string.saving_error ));
                        }
                    });

        } else {
            setSavingState( false );
            setProgressBarEnabled( false );
            MightyCallUtils.showCrouton( this, getString( R.string.no_internet_connection_message ));
        }
    }

    //create Contact
    private void createContactClicked() {

        // Uses the same network and validation gate as saving, but writes nothing locally until
        // the request returns a contact. The email channel is listed before the phone channels.
        if( !MightyCallUtils.isNetworkAvailable() ) {
            MightyCallUtils.showCrouton( this, getString( R.string.no_internet_connection_message ));
            MightyCallUtils.hideKeyboard( this );
            return;
        }

        for( TextInputLayout phoneView : phoneViews ) {
            onFocusChanged.onFocusChange( phoneView.getEditText(), false );
            if( phoneView.getError() != null &&
                    phoneView.getError().length() > 0) {
                return;
            }
        }

        onFocusChanged.onFocusChange( emailInput.getEditText(), false );
        if( emailInput.getError() != null &&
                emailInput.getError().length() > 0) {
            return;
        }

        Contact newContact = new Contact();
        String firstName = "";
        String patronymic = "";
        firstName = nameEditText.getText().toString().trim();
        if( firstName.contains( " " )) {
            patronymic = firstName.substring( firstName.indexOf( " " ) + 1 ).trim();
            firstName = firstName.substring( 0, firstName.indexOf( " " ) ).trim();
        }
        newContact.setFirstName( firstName );
        newContact.setPatronymic( patronymic );
        newContact.setLastName( lastNameEditText.getText().toString().trim() );
        newContact.setComment( commentInput.getEditText().getText().toString() );

        RealmList <ContactChannel> channels = new RealmList<>();

        String email = emailInput.getEditText().getText().toString().trim();
        if( email.length() > 0 ) {
            ContactChannel channel = new ContactChannel();
            channel.setEmail( email );
            channels.add( channel );
        }

        for( TextInputLayout phoneView : phoneViews ) {
            String phone = phoneView.getEditText().getText().toString();
            phone = MightyCallUtils.stripPhoneNumber( phone );
            if( phone.length() > 0 ) {
                ContactChannel channel = new ContactChannel();
                channel.setPhone( phone );
                channels.add( channel );
            }
        }

        newContact.setChannels( channels );

        // The save item is disabled before the request starts, so it cannot be submitted twice.
        setProgressBarEnabled( true );
        setSavingState( true );
        //Creating new Contact
        application.contactsManager.createContact( newContact,
                (ContactData contactData) -> {
                    onContactCreated( contactData.getContact() );
                },
                (VolleyError error) -> {
                    setSavingState( false );
                    if( error instanceof NoConnectionError ) {
                        MightyCallUtils.showCrouton( this, getString( R.string.no_internet_connection_message ));

                    } else {
                        MightyCallUtils.showCrouton( this, getString( R.string.saving_error ));
                    }

                    onContactCreated( null );
                });
        MightyCallUtils.hideKeyboard( this );
        appBarLayout.findFocus();
    }

    private void onContactCreated( Contact contact ) {
        // Null means failure and only restores the form. Otherwise the returned contact is added
        // to Realm before ContactActivity is opened with its id and the ADD_CONTACT flag, and this
        // screen closes.
        if( contact == null ) {
            setProgressBarEnabled( false );
            setSavingState( false );

        } else {
            application.contactsManager.addContactToRealm( contact );
            //Contact is created, now we can show ContactActivity
            Intent intent = new Intent( getApplicationContext(), ContactActivity.class);
            intent.putExtra( "contact_id", contact.getContactId() );
            intent.putExtra( ADD_CONTACT, true );
            startActivity( intent );
            finish();
        }
    }

    private void saveToClicked() {
        // Every item in the popup runs the same copy to the device's contacts.
        PopupMenu popup = new PopupMenu( this, saveToButton );

        popup.inflate( R.menu.menu_contact_save_to );

        popup.setOnMenuItemClickListener( ( MenuItem item ) -> {
            saveToNativePhoneBook();
            return false;
        });

        popup.show();
    }


    /* Delete contact callback */
    private void deleteContactClicked() {
        // Asks for confirmation first. Only the positive button deletes through the contacts
        // manager, then returns RESULT_OK with CONTACT_DELETED_KEY set and closes; cancel just
        // dismisses the dialog.
        if( !MightyCallUtils.isNetworkAvailable() ) {
            MightyCallUtils.showCrouton( this, getString( R.string.no_internet_connection_message ));
            MightyCallUtils.hideKeyboard( this );
            return;
        }

        AlertDialog.Builder deleteURLBuilder = new AlertDialog.Builder (this);
        deleteURLBuilder.setNegativeButton ( getString( R.string.cancel ), null );

        deleteURLBuilder.setPositiveButton ( getString( R.string.delete ), new DialogInterface.OnClickListener ()  {
            public void onClick ( DialogInterface dialog, int whichButton ) {
                MightyCallUtils.hideKeyboard( ContactEditActivity.this );
                application.contactsManager.deleteContactWithId( contact.getContactId() );
                Intent intent = new Intent();
                intent.putExtra( CONTACT_DELETED_KEY, true );
                setResult( Activity.RESULT_OK, intent );
                finish();
            }
        });

        deleteURLBuilder.setTitle ( R.string.delete_contact_title );
        deleteURLBuilder.setMessage ( R.string.delete_contact_message );
        deleteURLBuilder.show ();

        // Recorded when the dialog is shown, whatever the user then picks.
        MixpanelManager mixPanelManager = MixpanelManager.getInstance();
        mixPanelManager.record( "Delete", CATEGORY, SCREEN );
    }



    //Native phone address book
    private void saveToNativePhoneBook() {
        // Hands the form to the system contact-insert screen and closes this one, so nothing is
        // stored by this app. Each phone row becomes a work-type phone entry, including empty
        // rows, and the name is first and last joined by a space.
        MixpanelManager.getInstance().record( "Saving_To", CATEGORY, SCREEN );

        Intent intent = new Intent(Intent.ACTION_INSERT);
               intent.setType( ContactsContract.Contacts.CONTENT_TYPE );

        ArrayList< ContentValues > contactData = new ArrayList<>();

        ContentValues row;
        for ( int i = 0; i < phoneViews.size(); i++ ) {
            row = new ContentValues();
            row.put( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE );
            row.put( ContactsContract.CommonDataKinds.Phone.NUMBER, phoneViews.get( i ).getEditText().getText().toString() );
            row.put( ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK );
            contactData.add( row );
        }

        intent.putExtra(ContactsContract.Intents.Insert.NAME, nameEditText.getText() + " " + lastNameEditText.getText() );
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, commentInput.getEditText().getText());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailInput.getEditText().getText()); //contact email
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData); //contact phone

        startActivity( intent );
        MightyCallUtils.hideKeyboard( this );
        finish();
    }

    /**
     * Sent only after a successful update of an existing contact; the extra is always true.
     */
    private void sendChangeContactBroadcast() {
        Intent intent = new Intent();
        intent.setAction( CHANGE_CONTACT );
        intent.putExtra( "Change_Contact", true );
        sendBroadcast( intent );
    }

}
