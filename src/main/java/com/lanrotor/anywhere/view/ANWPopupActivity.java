/*
 * Hosts many small modal popups in one activity: the EXTRA_DIALOG_ID extra picks which one
 * onCreate builds. Each show method inflates its content into a shared frame. onClickDialogButton
 * runs the stored frame-button listener and then finishes. Popups that need a choice start this
 * same activity for a result, and onActivityResult passes the chosen country, name or exit answer
 * to countrySelected, updateUserName or disconnectUser. The participant popup receives controller
 * orders through ANWParticipantOrderListeners, which posts them to Handlers so views change on the
 * activity's thread. Preferences under "AKD_SP" keep countries, the call-back number and server
 * hosts.
 */
package com.lanrotor.anywhere.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWCallbackEvent;
import com.lanrotor.anywhere.controller.ANWConstant;
import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.controller.ANWOrdersListener;
import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWAppShareData;
import com.lanrotor.anywhere.model.ANWChatRights;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWCountryCodes;
import com.lanrotor.anywhere.model.ANWCountryObject;
import com.lanrotor.anywhere.model.ANWCursorMovement;
import com.lanrotor.anywhere.model.ANWDDIPhoneNumber;
import com.lanrotor.anywhere.model.ANWMeetingRights;
import com.lanrotor.anywhere.model.ANWUser;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUrlParameters;
import com.lanrotor.anywhere.util.ANWUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnTabChangeListener for the conference settings tabs; it is registered only in
 * showDialogConference and its callback does nothing.
 */
public class ANWPopupActivity extends Activity implements TabHost.OnTabChangeListener {
   /**
    * Read by createEmailInvitation to load the mail subject and body strings.
    */
   final Context context = this;

   private static final String TAG = "ANWPopupActivity";

   /**
    * Assigned only in showDialogConference; it stays null in every other popup.
    */
   private TabHost th;
   /**
    * EXTRA_DIALOG_ID holds the R.id of the popup to build. EXTRA_DIALOG_PARTICIPANT_USER_ID
    * carries the user ID for the rename and participant popups.
    */
   public static final String EXTRA_DIALOG_ID = "EDI";
   public static final String EXTRA_DIALOG_PARTICIPANT_USER_ID = "UID";

   /**
    * Names the popup on screen. It is set from the intent and reset by show methods that swap
    * content in place. It picks the preference key in getSharedPreferenceCountryCodeConstant,
    * decides how countrySelected fills views, and decides whether close orders finish the
    * activity.
    */
   private int currentDialog;

   /**
    * Set by the setDialog*Button methods and run by onClickDialogButton before it finishes; a null
    * listener still lets its button close the popup.
    */
   private View.OnClickListener negativeButtonListener;
   private View.OnClickListener positiveButtonListener;
   private View.OnClickListener neutralButtonListener;

   /**
    * The user shown in the participant popup, loaded in showDialogParticipant; the order listener
    * checks incoming IDs against its web and audio IDs.
    */
   private ANWUser participant;
   /**
    * Registered with the controller in onCreate and removed in onDestroy, or earlier when the
    * participant popup's center button is pressed.
    */
   private ANWParticipantOrderListeners listener;
   /**
    * Becomes true only in showDialogParticipant, so update orders for a participant are dropped by
    * every other popup.
    */
   private boolean listeningIUOrder;

   /**
    * A Handler binds to the looper of the thread that creates it, and both are created by activity
    * code, so messages posted from order callbacks are handled on the activity's thread.
    */
   private ANWParticipantHandler handlerParticipantGUI;
   private ANWPopupHandler handlerPopupGUI;

   /**
    * Builds a tab indicator from the custom_tab layout with the given label; addTab uses it for
    * both conference tabs.
    */
   private static View createTabView(final Context context, final String text) {
      View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
      TextView tv = (TextView) view.findViewById(R.id.tabsText);
      tv.setText(text);
      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Cleared before the listener is registered, so iu, merge and remove orders that arrive
      // before a participant popup exists are ignored.
      listeningIUOrder = false;
      listener = new ANWParticipantOrderListeners();
      ANWController.getInstance().addOrdersListener(listener);

      overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);

      // getExtras() is dereferenced without a check, so every launcher must put EXTRA_DIALOG_ID in
      // the intent.
      currentDialog = getIntent().getExtras().getInt(EXTRA_DIALOG_ID);
      this.handlerPopupGUI = new ANWPopupHandler();

      // Most branches set the dialog_layout frame here. The get-called, settings and call-attendee
      // branches set it inside their show methods, because those are also reached from another
      // popup's list without passing through onCreate.
      switch (currentDialog) {
      case R.id.dialog_confirm_exit:
         setContentView(R.layout.dialog_layout);
         showDialogConfirmExit();
         break;
      case R.id.dialog_update_username:
         setContentView(R.layout.dialog_layout);
         showDialogUpdateUserName(getIntent().getStringExtra(EXTRA_DIALOG_PARTICIPANT_USER_ID));
         break;
      case R.id.dialog_get_called:
         showDialogGetCalled();
         break;
      case R.id.dialog_settings:
         showDialogSettings();
         break;
      case R.id.dialog_call_attendee:
         showDialogCallAttendee();
         break;
      case R.id.dialog_recording:
         ANWDebug.log(TAG, "Recording already enabled:");
         setContentView(R.layout.dialog_layout);
         showRecordingAlreadyStarted();
         break;
      case R.id.dialog_dial_from_another_phone:
         setContentView(R.layout.dialog_layout);
         showDialogDialFromPhone();
         break;
      case R.id.dialog_reach_audio_conf:
         ANWDebug.log(TAG, "Dial out disabled = " + ANWConference.getInstance().dialoutIsDisabled());
         setContentView(R.layout.dialog_layout);
         // A locked conference shows the locked notice to non-moderators. Otherwise, if dial-out
         // is allowed, the user chooses between dialling in and being called. If dial-out is
         // disabled, the user goes straight to the dial-in numbers.
         if (ANWConference.getInstance().isLockState() && !ANWConference.getInstance().userIsModerator()) {
            showDialogConferenceLocked();
         } else if (!ANWConference.getInstance().dialoutIsDisabled()) {
            showDialogReachAudioConf();
         } else {
            showDialogDialFromPhone();
         }
         break;
      case R.id.dialog_invite_an_attendee:
         ANWDebug.log(TAG, "DIALOUT DISABLE = " + ANWConference.getInstance().dialoutIsDisabled());
         setContentView(R.layout.dialog_layout);
         // Dial-out and lock state are read once when the popup opens and passed in as flags.
         showDialogInviteAttendee(ANWConference.getInstance().dialoutIsDisabled(), ANWConference.getInstance().isLockState());
         break;
      case R.id.dialog_choose_country:
         setContentView(R.layout.dialog_layout);
         showDialogChooseCountry();
         break;
      case R.id.dialog_choose_country_ddi:
         setContentView(R.layout.dialog_layout);
         showDialogChooseCountryDDI();
         break;
      case R.id.dialog_compatibility_check:
         setContentView(R.layout.dialog_layout);
         showDialogCompatibilityCheck(getIntent().getAction());
         break;
      case R.id.dialog_conference:
         // The dialog_conference view set here is replaced by showDialogConference, which sets the
         // common frame and inflates dialog_conference inside it.
         setContentView(R.layout.dialog_conference);
         showDialogConference();
         break;
      case R.id.dialog_open_private_chat:
         setContentView(R.layout.dialog_layout);
         showDialogOpenPrivateChat();
         break;
      case R.id.dialog_participant:
         setContentView(R.layout.dialog_participant_layout);
         showDialogParticipant(getIntent().getExtras().getString(EXTRA_DIALOG_PARTICIPANT_USER_ID));
         break;
      // An id with no case here closes the popup at once after logging a stack trace; getInt
      // returns 0 when the key is absent, which lands here too.
      default:
         ANWDebug.log(TAG, "NEVER BE HERE DON't forget EXTRA DIALOG ID");
         new Throwable().printStackTrace();
         finish();
         break;
      }
      // this will keep the screen on while the dialog is opened.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Pairs the addOrdersListener call in onCreate so the controller stops calling into this
      // finished activity.
      ANWController.getInstance().removeOrdersListener(listener);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back is consumed in every popup, so a popup closes only through its own buttons, list
       // choices or controller orders.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           return true;
       } else {
           return super.onKeyDown(keyCode, event);
       }
   }


   /**
    * This method and the button setters look up views in the current content view, so they must
    * run after setContentView. A failed lookup throws inside the try and is only logged, leaving
    * that part of the frame as the layout defines it.
    */
   private final void setDialogTitle(final int resourceTitle) {
      try {
         TextView tv = (TextView) findViewById(R.id.dialog_title);
         tv.setText(resourceTitle);
         tv.setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /**
    * Stores the listener for onClickDialogButton and makes the left button container visible; the
    * right and center setters below work the same way.
    */
   private final void setDialogNegativeButton(final int resourceText, final View.OnClickListener clickListener) {
      try {
         TextView tv = (TextView) findViewById(R.id.dialog_button_left);
         tv.setText(resourceText);
         tv.setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
         findViewById(R.id.dialog_layout_button_left).setVisibility(View.VISIBLE);
         negativeButtonListener = clickListener;
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   private final void setDialogPositiveButton(final int resourceText, final View.OnClickListener clickListener) {
      try {
         TextView tv = (TextView) findViewById(R.id.dialog_button_right);
         tv.setText(resourceText);
         tv.setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
         findViewById(R.id.dialog_layout_button_right).setVisibility(View.VISIBLE);
         positiveButtonListener = clickListener;
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   private final void setDialogNeutralButton(final int resourceText, final View.OnClickListener clickListener) {
      try {
         TextView tv = (TextView) findViewById(R.id.dialog_button_center);
         tv.setText(resourceText);
         tv.setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
         findViewById(R.id.dialog_layout_button_center).setVisibility(View.VISIBLE);
         neutralButtonListener = clickListener;
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }
   
   /*****************************************************
    * Order received from ANWController
    ****************************************************/

   public void closeActionsViews() {
      // Close orders reach whatever popup is open, but only the participant popup finishes; any
      // other popup ignores them.
      switch (currentDialog) {
      case R.id.dialog_participant:
         finish();
         break;

      default:
         break;
      }
   }

   public void closeParticipantView() {
      switch (currentDialog) {
      case R.id.dialog_participant:
         finish();
         break;

      default:
         break;
      }
   }

   /**
    * Finishes only when the order names the shown participant's web ID; if no participant is
    * loaded, nothing happens.
    */
   public void closeParticipantView(String userID) {
      if (participant != null) {
         if(participant.getUserID().equals(userID)){
            closeParticipantView();
         }
      }
   }

   /*****************************************************
    * Dialog OK / Cancel / Center button listener & clicker
    ****************************************************/

   public final void onClickDialogButton(View view) {
      // The stored listener runs first, so a result it sets with setResult is delivered by the
      // finish() that follows. Any click routed here closes the popup, and a popup whose listener
      // sets no result returns RESULT_CANCELED.
      try {
         switch (view.getId()) {
         case R.id.dialog_layout_button_left:
            if (negativeButtonListener != null) {
               ANWDebug.log(TAG, "Cancel button clicked");
               negativeButtonListener.onClick(view);
            }
            break;
         case R.id.dialog_layout_button_right:
            if (positiveButtonListener != null) {
               ANWDebug.log(TAG, "OK button clicked");
               positiveButtonListener.onClick(view);
            }
            break;
         case R.id.dialog_layout_button_center:
            if (neutralButtonListener != null) {
               ANWDebug.log(TAG, "Center button clicked");
               neutralButtonListener.onClick(view);
            }
            break;

         case R.id.dialog_participant_layout_button_center:
            // The participant popup's center button detaches the order listener before finishing,
            // so no further orders are posted to its handler.
            ANWController.getInstance().removeOrdersListener(listener);
            break;

         default:
            break;
         }
         finish();
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }
   

   /*****************************************************
    * Dialog Reach for audio conf
    ****************************************************/

   private void showDialogReachAudioConf() {
      try {
         /* set Title and buttons */
         setDialogTitle(R.string.dialog_reach_audio_conf_title);
         // Only a cancel button is offered; picking a list row moves the popup on.
         setDialogNeutralButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setResult(RESULT_CANCELED);
            }
         });

         LayoutInflater factory = LayoutInflater.from(this);
         final View listView = factory.inflate(R.layout.dialog_list, (ViewGroup) findViewById(R.id.dialog_layout), true);
         ListView list = (ListView) listView.findViewById(R.id.dialog_list);

         String[] choice_list = getResources().getStringArray(R.array.dialog_reach_audio_conf_options);
         ArrayAdapter<String> array = new ArrayAdapter<String>(this, R.layout.dialog_list_text_row, R.id.dialog_list_text_row, choice_list);
         list.setAdapter(array);

         // Row 0 switches this activity to the dial-in numbers and row 1 to the call-back form,
         // both in place without finishing; other rows do nothing.
         list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               if (position == 0) {
                  showDialogDialFromPhone();
               } else if (position == 1) {
                  showDialogGetCalled();
               }
            }
         });
      } catch (Resources.NotFoundException e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /*****************************************************
    * Dialog GET CALLED
    ****************************************************/

   private void showDialogGetCalled() {
      try {
         // Set before the form is built, so the country restore in initDDIPhoneNumberList and
         // countrySelected treat this as the call-back form, even when it is reached from the
         // reach-audio list.
         currentDialog = R.id.dialog_get_called;

         setContentView(R.layout.dialog_layout);
         setDialogTitle(R.string.dialog_get_called_title);
         setDialogNegativeButton(R.string.dialog_cancel, null);
         setDialogPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The lock is checked again on OK because it can change while the form is open.
               // This relies on countrySelected having been set by a restored or picked country.
               // The number is saved under AKD_SP_CALLME_NUMBER before the request, so the next
               // call-back form is prefilled.
               if (!ANWConference.getInstance().isLockState()) {
                  String countryPrefix = countrySelected.getCountryPrefixID();
                  ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.wait_for_call_back);
                  String number = ((EditText) findViewById(R.id.dialog_get_called_number_edit)).getText().toString();

                  SharedPreferences sharedPreferences = getSharedPreferences("AKD_SP", MODE_PRIVATE);
                  sharedPreferences.edit().putString("AKD_SP_CALLME_NUMBER", number).commit();
                  ANWController.getInstance().sendCallMeBackRequest(countryPrefix, number);
               } else {
                  ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.dialog_dial_status_locked);
               }
            }
         });

         LayoutInflater factory = LayoutInflater.from(this);
         factory.inflate(R.layout.dialog_get_called, (ViewGroup) findViewById(R.id.dialog_layout), true);
         
         // Loads the dial-in list and, when it arrives, reselects the country last saved for this
         // form.
         initDDIPhoneNumberList();
         
         // If a phone number already has been saved, we update the text with this phone number
         SharedPreferences sharedPreferences = getSharedPreferences("AKD_SP", MODE_PRIVATE);
         // An empty default means nothing was saved yet, so the field keeps its layout text.
         String lastNumber = sharedPreferences.getString("AKD_SP_CALLME_NUMBER", "");
         if (!lastNumber.equals("")) {
            ((EditText) findViewById(R.id.dialog_get_called_number_edit)).setText(lastNumber);
         }
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   private void showDialogConferenceLocked() {
      try {
         // This id has no case in getSharedPreferenceCountryCodeConstant or countrySelected, so no
         // country handling applies to the locked notice.
         currentDialog = R.id.dialog_conference_locked;

         setContentView(R.layout.dialog_layout);
         setDialogTitle(R.string.dialog_dial_status_locked_title);

         setDialogNeutralButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setResult(RESULT_OK);
            }
         });

         LayoutInflater factory = LayoutInflater.from(this);
         final View dialogTextView = factory.inflate(R.layout.dialog_text, (ViewGroup) findViewById(R.id.dialog_layout), true);
         ((TextView) dialogTextView.findViewById(R.id.dialog_text)).setText(R.string.dialog_dial_status_locked_instruction);

      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /*****************************************************
    * Dialog5 CALL AN ATTENDEE
    ****************************************************/

   /**
    * Call Attendee dialog
    */
   private final void showDialogCallAttendee() {
      try {
         // Set before the form is built because initDDIPhoneNumberList's restore and
         // countrySelected read it; the invite list can also switch to this form in place.
         currentDialog = R.id.dialog_call_attendee;

         setContentView(R.layout.dialog_layout);
         setDialogTitle(R.string.dialog_call_attendee_title);

         setDialogNegativeButton(R.string.dialog_cancel, null);
         setDialogPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Uses the prefix id of the country chosen for this form; the number, name and
               // moderator box are read at click time.
               String countryPrefix = countrySelected.getCountryPrefixID();
               ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.wait_for_call_in_progress);

               String phoneNumber = ((EditText) findViewById(R.id.dialog_call_attendee_number_edit)).getText().toString();
               String userName = ((EditText) findViewById(R.id.dialog_call_attendee_name_edit)).getText().toString();
               boolean isModerator = ((CheckBox) findViewById(R.id.dialog_call_attendee_moderator)).isChecked();

               ANWController.getInstance().sendCallAttendeeRequest(countryPrefix, phoneNumber, userName, isModerator);
            }
         });

         LayoutInflater factory = LayoutInflater.from(this);
         factory.inflate(R.layout.dialog_call_attendee, (ViewGroup) findViewById(R.id.dialog_layout), true);

         // The moderator box starts checked and is cleared when any moderator already has an audio
         // connection. For example, with one moderator whose audio ID is set, a new attendee is
         // proposed as a non-moderator. The list is copied to an array before the scan.
         CheckBox moderatorCheckBox = (CheckBox) findViewById(R.id.dialog_call_attendee_moderator);
         if(moderatorCheckBox != null) {
            moderatorCheckBox.setChecked(true);
            ANWUser[] users = ANWConference.getInstance().getParticipantsList().toArray(new ANWUser[ANWConference.getInstance().getParticipantsList().size()]);
            for (ANWUser user : users) {
               if(user.isModerator() && !ANWUtil.isEmpty(user.getAudioUserID())) {
                  moderatorCheckBox.setChecked(false);
                  break;
               }
            }
         }

         initDDIPhoneNumberList();
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   // Click events for all datas in the dialog GET CALLED and CALL AN ATTENDEE

   public final void onClickDialogGetCalled(View view) {
      // Handles clicks inside the call-back, call-attendee and dial-in forms. Each country
      // dropdown starts this activity as a chooser for a result, and onActivityResult passes the
      // result to countrySelected.
      try {
         ANWDebug.log(TAG, "Click");
         switch (view.getId()) {
         // Call Me Back dialog -> Choose a country (its prefix for example)
         case R.id.dialog_get_called_country_dropdown:
            // The plain country chooser returns a country name in the result intent's action.
            Intent getCalledIntent = new Intent(this, ANWPopupActivity.class);
            getCalledIntent.putExtra(ANWPopupActivity.EXTRA_DIALOG_ID, R.id.dialog_choose_country);
            startActivityForResult(getCalledIntent, R.id.dialog_choose_country);
            break;

         // Call Me Back / Call an attendee dialog -> Pick a phone number from
         // the phone's address book
         case R.id.dialog_call_attendee_addressbook_image:
            // choose into the address book
            String country_name = ((TextView) findViewById(R.id.dialog_call_attendee_country_dropdown)).getText().toString();
            // The contact picker is offered only after a country is shown, so a picked number can
            // have that country's prefix stripped in onActivityResult.
            if (ANWUtil.isEmpty(country_name)) {
               ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.no_country_selected);
            } else {
               try {
                  // Picks from phone-number rows, so the returned URI points at one phone entry; a
                  // device with no picker gets a message instead.
                  Intent callAttendeeIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                  startActivityForResult(callAttendeeIntent, R.id.getContentToAddressBook);
               } catch (ActivityNotFoundException e) {
                  ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.no_activity_for_contact);
               }
            }
            break;
         // Call an Attendee -> Choose a country (its prefix for example)
         case R.id.dialog_call_attendee_country_dropdown:
            Intent callAttendeeIntentPrefix = new Intent(this, ANWPopupActivity.class);
            callAttendeeIntentPrefix.putExtra(ANWPopupActivity.EXTRA_DIALOG_ID, R.id.dialog_choose_country);
            startActivityForResult(callAttendeeIntentPrefix, R.id.dialog_choose_country);
            break;

         // Dial from another phone -> Choose a country (its DDI numbers)
         case R.id.dialog_dial_from_another_phone_step_1_country_dropdown:
            Intent chooseCountryIntent = new Intent(this, ANWPopupActivity.class);
            // When this lookup returns null, the click does nothing and no chooser opens.
            List<ANWDDIPhoneNumber> listAccessNumber = ANWConference.getInstance().getDDIPhoneNumberList(this);
            if (listAccessNumber != null) {
               chooseCountryIntent.putExtra(ANWPopupActivity.EXTRA_DIALOG_ID, R.id.dialog_choose_country_ddi);
               startActivityForResult(chooseCountryIntent, R.id.dialog_choose_country_ddi);
            }
            break;

         // Dial from another phone -> copy and dial toll phone number
         case R.id.dialog_dial_from_another_phone_step_2_toll_button:
            // The bare number comes from the view's tag, which countrySelected sets, not from its
            // formatted text. The URL gets the number, then the PIN plus %23 (an encoded '#'),
            // then the pairing code without its last character plus %23. For example, pairing code
            // "12345" becomes "1234%23". An empty pairing code makes substring throw, and the
            // outer catch logs it.
            String phoneNumberToll = ANWUtil.checkPhoneNumber(((String) ((TextView) findViewById(R.id.dialog_dial_from_another_phone_step_2_toll)).getTag()));
            String pairingCodeToll = ANWConference.getInstance().getPairingCode();
            Intent intentToll = new Intent(Intent.ACTION_CALL, Uri.parse(String.format(getString(R.string.get_called_tel_url),
                  phoneNumberToll, ANWConstant.PIN + "%23", pairingCodeToll.substring(0, pairingCodeToll.length() - 1) + "%23")));
            startActivity(intentToll);
            System.out.println("TEL = " + phoneNumberToll);
            break;

         // Dial from another phone -> copy and dial toll free phone number
         case R.id.dialog_dial_from_another_phone_step_2_toll_free_button:
            // Same dialling path as the toll button, reading the toll-free view's tag.
            String phoneNumberTollFree = ANWUtil.checkPhoneNumber(((String) ((TextView) findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_free)).getTag()));
            String pairingCodeTollFree = ANWConference.getInstance().getPairingCode();
            Intent intentTollFree = new Intent(Intent.ACTION_CALL, Uri.parse(String.format(getString(R.string.get_called_tel_url),
                  phoneNumberTollFree, ANWConstant.PIN + "%23", pairingCodeTollFree.substring(0, pairingCodeTollFree.length() - 1) + "%23")));
            startActivity(intentTollFree);
            System.out.println("TEL = " + phoneNumberTollFree);
            break;

         default:
            break;
         }
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /*****************************************************
    * Dialog DIAL FROM "ANOTHER" PHONE
    ****************************************************/
   private void showDialogDialFromPhone() {
      try {
         // Resource id
         currentDialog = R.id.dialog_dial_from_another_phone;

         // Get the "normal dialog"
         setContentView(R.layout.dialog_layout);
         // Only an OK button, which just closes the popup; the steps themselves hold the actions.
         setDialogTitle(R.string.dialog_dial_from_another_phone_title);
         setDialogNeutralButton(R.string.dialog_ok, null);

         // Get the content of the dial to phone :
         // 1- select a country
         // 2- dial in this number
         // 3- enter your conf PIN
         // 4- enter your pairing code
         LayoutInflater factory = LayoutInflater.from(this);
         // The step 2 texts start with an empty number, filled in by countrySelected once a
         // country is known. Step 3 shows the PIN followed by '#', and step 4 shows the pairing
         // code as stored.
         View dialFromPhoneView = factory.inflate(R.layout.dialog_dial_from_another_phone, (ViewGroup) findViewById(R.id.dialog_layout), true);

         // After loading the XML file, init the TextViews contents
         ((TextView) dialFromPhoneView.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll)).setText(String.format(getString(R.string.dialog_dial_from_another_phone_2_toll),
               ""));
         ((TextView) dialFromPhoneView.findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_free)).setText(String.format(
               getString(R.string.dialog_dial_from_another_phone_2_toll_free), ""));
         ((TextView) dialFromPhoneView.findViewById(R.id.dialog_dial_from_another_phone_step_3_pin)).setText(ANWConstant.PIN + '#');
         ((TextView) dialFromPhoneView.findViewById(R.id.dialog_dial_from_another_phone_step_4_pairing)).setText(ANWConference.getInstance().getPairingCode());

         // Choose a phone number using its country
         initDDIPhoneNumberList();
      } catch (Exception ex) {
         ANWDebug.log(TAG, ex);
      }
   }
   
   /*****************************************************
    * Dialog RECORDING already start
    ****************************************************/
   
   private void showRecordingAlreadyStarted() {
      try {
         /* set Layout */
         currentDialog = R.id.dialog_recording;
         setContentView(R.layout.dialog_layout);
         
         /* set Title */
         setDialogTitle(R.string.dialog_recording_title);

         // OK asks the controller to change the recording type; cancel leaves recording as it is.
         setDialogPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ANWDebug.log(TAG, "Stop audio and start web+audio");
               ANWController.getInstance().changeRecordingType();
            }
         });
         setDialogNegativeButton(R.string.dialog_cancel, null);
         
         LayoutInflater factory = LayoutInflater.from(this);
         factory.inflate(R.layout.dialog_recording, (ViewGroup) findViewById(R.id.dialog_layout), true);
      }
      catch (Exception ex) {
         ANWDebug.log(TAG, ex);
      }
   }

   /*****************************************************
    * Dialog6 PREFIX NUM SUBSCRIB
    ****************************************************/

   // Active country to ddi phone number
   private ANWCountryObject countrySelected;

   /**
    * Gives each of the three phone forms its own preference key, so each remembers its country
    * separately; any other currentDialog gives null.
    */
   private String getSharedPreferenceCountryCodeConstant() {
      String sharedPreferencesCountryCode = null;
      try {
         switch (currentDialog) {
         case R.id.dialog_get_called:
            sharedPreferencesCountryCode = "AKD_SP_CALLME_CC";
            break;
         case R.id.dialog_call_attendee:
            sharedPreferencesCountryCode = "AKD_SP_ATTENDEE_CC";
            break;
         case R.id.dialog_dial_from_another_phone:
            sharedPreferencesCountryCode = "AKD_SP_DIALCC";
            break;
         default:
            break;
         }
      } catch (Exception ex) {
         ANWDebug.log(TAG, ex);
         sharedPreferencesCountryCode = null;
      }
      return sharedPreferencesCountryCode;
   }

   /**
    * The restore runs in onFinish, after the dial-in list has loaded, because the dial-in form
    * looks its numbers up in that list; a failed load leaves the form without a country.
    */
   private void initDDIPhoneNumberList() {
      final ANWCallbackEvent eventCallback = new ANWCallbackEvent() {

         @Override
         public void onFinish() {
            // If a country already has been saved, we select it again
            SharedPreferences sharedPreferences = getSharedPreferences("AKD_SP", MODE_PRIVATE);
            // Each form saves what its own chooser returns: a country code for the dial-in form
            // and a country name for the others. That is the value countrySelected expects back.
            String countrySaved = sharedPreferences.getString(getSharedPreferenceCountryCodeConstant(), "");
            if (!ANWUtil.isEmpty(countrySaved)) {
               countrySelected(countrySaved);
            }
         }

         @Override
         public void onFailed() {
         }
      };
      ANWConference.getInstance().getDDIPhoneNumberList(this, eventCallback);
   }

   /**
    * Reads name according to currentDialog. For the dial-in form it is a DDI country code; for the
    * call-back and call-attendee forms it is a country name looked up in ANWCountryCodes.
    */
   private final void countrySelected(final String name) {
      if (currentDialog == R.id.dialog_dial_from_another_phone) {
         List<ANWDDIPhoneNumber> phonesList = ANWConference.getInstance().getDDIPhoneNumberFromCountryCode(name);
         // A code with no numbers returns here before anything is saved, so the previously
         // remembered country stays.
         if (phonesList == null || phonesList.size()== 0) {
            return;
         }
         int nbPhoneFromCountry = phonesList.size();
         TextView tollFreeTextView = (TextView) findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_free);
         TextView tollTextView = (TextView) findViewById(R.id.dialog_dial_from_another_phone_step_2_toll);
         // All number views start hidden and are shown again only for the kinds of number this
         // country has.
         tollFreeTextView.setVisibility(View.GONE);
         tollTextView.setVisibility(View.GONE);
         findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_free_button).setVisibility(View.GONE);
         findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_button).setVisibility(View.GONE);
         // Entries of the same kind overwrite each other, so the last toll-free and the last toll
         // number are the ones shown. For example, entries toll A, FRE B, toll C leave C as the
         // toll number and B as toll free.
         for (int i = 0; i < nbPhoneFromCountry; i++) {
            ANWDDIPhoneNumber ddiPhoneNumber = phonesList.get(i);
            // Display the numbers before clicking. So in step 2 + the country + country code in step 1
            if (i == 0) {
               ((TextView) findViewById(R.id.dialog_dial_from_another_phone_step_1_country_dropdown)).setText(String.format("%1$s (%2$s)", ddiPhoneNumber.getCountry(),
                     ddiPhoneNumber.getCountryCode()));
            }
            // A type of "FRE", in any letter case, marks a toll-free number, and every other type
            // is treated as toll. The tag keeps the bare number for the dial buttons, which stay
            // hidden on tablets.
            if ("FRE".equalsIgnoreCase(ddiPhoneNumber.getType())) {
               tollFreeTextView.setText(String.format(getString(R.string.dialog_dial_from_another_phone_2_toll_free), ddiPhoneNumber.getPhoneNumber()));
               tollFreeTextView.setVisibility(View.VISIBLE);
               tollFreeTextView.setTag(ddiPhoneNumber.getPhoneNumber());
               if (!ANWCompatibilityActivity.isTablet) {
                  findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_free_button).setVisibility(View.VISIBLE);
               }
            } else {
               tollTextView.setText(String.format(getString(R.string.dialog_dial_from_another_phone_2_toll), ddiPhoneNumber.getPhoneNumber()));
               tollTextView.setVisibility(View.VISIBLE);
               tollTextView.setTag(ddiPhoneNumber.getPhoneNumber());
               if (!ANWCompatibilityActivity.isTablet) {
                  findViewById(R.id.dialog_dial_from_another_phone_step_2_toll_button).setVisibility(View.VISIBLE);
               }
            }
         }
      } else if (currentDialog == R.id.dialog_get_called) {
         // Resolves the name to a country object; its prefix fills both the dropdown label and the
         // prefix shown beside the number field.
         countrySelected = ANWCountryCodes.getCountryCodes(name);
         ((TextView) findViewById(R.id.dialog_get_called_country_dropdown)).setText(String.format("%1$s (%2$s)", countrySelected.getCountryName(),
               countrySelected.getCountryPrefix()));
         ((TextView) findViewById(R.id.dialog_get_called_number_prefix)).setText(countrySelected.getCountryPrefix());
      
      } else if (currentDialog == R.id.dialog_call_attendee) {
         countrySelected = ANWCountryCodes.getCountryCodes(name);
         ((TextView) findViewById(R.id.dialog_call_attendee_country_dropdown)).setText(String.format("%1$s (%2$s)", countrySelected.getCountryName(),
               countrySelected.getCountryPrefix()));
         ((TextView) findViewById(R.id.dialog_call_attendee_number_prefix)).setText(countrySelected.getCountryPrefix());
         if(countrySelected!=null) {
            String number = ((EditText) findViewById(R.id.dialog_call_attendee_number_edit)).getText().toString();
            
            if(!ANWUtil.isEmpty(number)) {
               String countryPrefix = countrySelected.getCountryPrefix();
               // A number already typed with the country prefix has it removed, because the prefix
               // is shown separately. For example, with prefix "+44", "+447700" becomes "7700".
               if(number.startsWith(countryPrefix)) {
                  number = number.substring(countryPrefix.length());
                  ((EditText) findViewById(R.id.dialog_call_attendee_number_edit)).setText(number);
               }
            }
         }
      }
      // Saved after each completed selection, so initDDIPhoneNumberList can restore it the next
      // time this form opens.
      SharedPreferences sharedPreferences = getSharedPreferences("AKD_SP", MODE_PRIVATE);
      sharedPreferences.edit().putString(getSharedPreferenceCountryCodeConstant(), name).commit();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Both country choosers return their value in the result intent's action string.
      if (requestCode == R.id.dialog_choose_country && resultCode == RESULT_OK) {
         countrySelected(data.getAction());
      } else if (requestCode == R.id.dialog_choose_country_ddi && resultCode == RESULT_OK) {
         countrySelected(data.getAction());
      } else if (requestCode == R.id.dialog_update_username && resultCode == RESULT_OK) {
         updateUserName(data.getAction());
      } else if (requestCode == R.id.dialog_confirm_exit && resultCode == RESULT_OK) {
         // The confirm-exit popup answers "1" when disconnect-all was checked; the login screen is
         // started after the disconnect request.
         disconnectUser(data.getAction().equals("1"));
         ANWCompatibilityActivity.startLoginIntent(this);
      } else if (requestCode == R.id.getContentToAddressBook && resultCode == RESULT_OK) {
         // Here we get the result when we pick a contact in the address book
         Uri contactData = data.getData();
         // Both the display name and the number are read from the picked phone row.
         String[] projection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
      
         Cursor cur = getContentResolver().query(contactData, projection, null, null, null);
         
         String name = "";
         String number = "";
         
         int nameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
         int phoneColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
         
         if (cur.moveToFirst()) {
            name = cur.getString(nameColumn);
            // Spaces are removed before the prefix is stripped. For example, "+44 7700" becomes
            // "+447700", which matches a "+44" prefix and leaves "7700".
            number = cur.getString(phoneColumn).replace(" ", "");
            ANWDebug.log(TAG, String.format("GET CONTACT FROM ADDRESS BOOK: %1$s,  %2$s", name, number));
         }
         // Only the first row is used; with no row, both fields are set to empty strings.
         cur.close();
         
         if(countrySelected!=null) {
            if(!ANWUtil.isEmpty(number)) {
               String countryPrefix = countrySelected.getCountryPrefix();
               if(number.startsWith(countryPrefix)) {
                  number = number.substring(countryPrefix.length());
               }
            }
         }
         
         ((EditText) findViewById(R.id.dialog_call_attendee_number_edit)).setText(number);
         ((EditText) findViewById(R.id.dialog_call_attendee_name_edit)).setText(name);
      }
      
      else {
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   /*****************************************************
    * Dialog EXIT
    ****************************************************/

   private void disconnectUser(boolean isDisconnectAll) {
      // "*" asks to disconnect everyone; otherwise only the current web user is disconnected.
      try {
         if (isDisconnectAll) {
            ANWController.getInstance().userControlsDisconnect("*");
         } else {
            ANWController.getInstance().userControlsDisconnect(ANWConference.getInstance().getMyWebUserID());
         }
         finish();
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /**
    * Exit dialog
    */
   private void showDialogConfirmExit() {
      try {
         setDialogTitle(R.string.dialog_confirm_exit_title);

         LayoutInflater factory = LayoutInflater.from(this);
         final View dialogExitView = factory.inflate(R.layout.dialog_exit, (ViewGroup) findViewById(R.id.dialog_layout), true);

         // Only moderators see the disconnect-all box.
         if (!ANWConference.getInstance().userIsModerator()) {
            dialogExitView.findViewById(R.id.dialog_exit_disconnect_all).setVisibility(View.GONE);
         }
         setDialogPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The answer travels as the result intent's action, "1" for disconnect-all and "0"
               // otherwise, and the launching popup reads it in onActivityResult.
               setResult(RESULT_OK, new Intent(((CheckBox) dialogExitView.findViewById(R.id.dialog_exit_disconnect_all)).isChecked() ? "1" : "0"));
            }
         });

         setDialogNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setResult(RESULT_CANCELED);
            }
         });
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString(), ANWDebug.eSeverityType.ERROR);
      }
   }

   /*****************************************************
    * Dialog open private chat
    ****************************************************/

   /**
    * Open private chat dialog
    */
   private void showDialogOpenPrivateChat() {
      try {
         ANWConference conference = ANWConference.getInstance();
         setDialogTitle(R.string.dialog_open_private_chat_title);
         setDialogNeutralButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setResult(RESULT_CANCELED);
            }
         });

         LayoutInflater factory = LayoutInflater.from(this);
         final View listView = factory.inflate(R.layout.dialog_list, (ViewGroup) findViewById(R.id.dialog_layout), true);
         ListView list = (ListView) listView.findViewById(R.id.dialog_list);

         // The result intent's action is the chosen user ID, or "-1" or "-2" for the moderator and
         // presenter groups. A user refused by privateChatAllowedWithThisUser keeps the popup open
         // and shows a toast.
         list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               ANWParticipantAdapter participantAdapter = ((ANWParticipantAdapter) parent.getAdapter());
               ANWUser user = participantAdapter.getItem(position);
               if (ANWConference.getInstance().privateChatAllowedWithThisUser(user)) {
                  Intent privateChatIntent = new Intent(user.getUserID());
                  setResult(RESULT_OK, privateChatIntent);
                  finish();
               } else {
                  Toast toast = Toast.makeText(getApplicationContext(), R.string.chat_panel_privatechatnotallowed, Toast.LENGTH_SHORT);
                  toast.setGravity(Gravity.BOTTOM, 0, 0);
                  toast.show();
               }
            }
         });

         ANWParticipantAdapter adapter = new ANWParticipantAdapter(this, conference.getMyWebUserID(), true);
         List<ANWUser> listModels = conference.getParticipantsList();
         String myWebUserID = conference.getMyWebUserID();
         // Check for each participant if we can open a private chat or not
         for (int i = listModels.size() - 1; i >= 0; i--) {
            ANWUser participant = listModels.get(i);
            if (!conference.getMeetingChatRights().isPrivateChatAllowed() && conference.userIsParticipant()) {
               listModels.remove(participant);
            } else if (myWebUserID.equals(participant.getUserID()) || !ANWUtil.isEmpty(participant.getPhone())) {
               listModels.remove(participant);
            }
         }

         adapter.setParticipantModel(listModels);
         ANWUser moderatorsParticipant = null;
         ANWUser presentersParticipant = null;

         // Add moderators and presenters
         if (!conference.userIsParticipant() || conference.getMeetingChatRights().isChatToModeratorsAllowed()) {
            moderatorsParticipant = new ANWUser("-1");
            moderatorsParticipant.setUserName(getString(R.string.chat_list_invite_chat_moderators));
         }
         if (!conference.userIsParticipant() || conference.getMeetingChatRights().isChatToPresentersAllowed()) {
            presentersParticipant = new ANWUser("-2");
            presentersParticipant.setUserName(getString(R.string.chat_list_invite_chat_presenters));
         }
         if (moderatorsParticipant != null) {
            listModels.add(0, moderatorsParticipant);
         }
         if (presentersParticipant != null) {
            listModels.add(moderatorsParticipant != null ? 1 : 0, presentersParticipant);
         }

         // Show all participants that can be contacted to start a private chat
         list.setAdapter(adapter);

      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /*****************************************************
    * Dialog Participant
    ****************************************************/

   /**
    * Show the participant panel into a dialog
    */
   private void showDialogParticipant(final String userID) {
      try {
         // Marks this as the participant popup so close orders finish it.
         currentDialog = R.id.dialog_participant;

         // Get all the items in the participant dialog panel
         LayoutInflater factory = LayoutInflater.from(this);
         factory.inflate(R.layout.participant_panel, (ViewGroup) findViewById(R.id.dialog_participant_layout_panel), true);

         // Set font type
         ((TextView) findViewById(R.id.dialog_participant_layout_title_username)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
         ((TextView) findViewById(R.id.dialog_participant_layout_title_phone)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
         ((TextView) findViewById(R.id.participant_panel_text_mute)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
         ((TextView) findViewById(R.id.participant_panel_text_hold)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
         ((TextView) findViewById(R.id.participant_panel_text_promote)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
         ((TextView) findViewById(R.id.participant_panel_text_drop)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
         ((TextView) findViewById(R.id.dialog_participant_button_cancel)).setTypeface(ANWConstant.TYPEFACE_ROBOTO_BOLD);
         ((TextView) findViewById(R.id.participant_panel_text_sync)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);
         ((TextView) findViewById(R.id.partipant_panel_text_connect_time)).setTypeface(ANWConstant.TYPEFACE_ROBOTO);

         // The user ID comes from the EXTRA_DIALOG_PARTICIPANT_USER_ID extra read in onCreate.
         participant = ANWConference.getInstance().getUser(userID, false);

         // Turned on only now that participant is set, because the listener's filters read its
         // IDs.
         listeningIUOrder = true;
         handlerParticipantGUI = new ANWParticipantHandler();

         // Init buttons for the current participant
         updateDialogParticipant();
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /**
    * Runs on first display and again after each matching order, through refreshParticipantDialog.
    */
   private final void updateDialogParticipant() {
      try {
         final ANWConference conference = ANWConference.getInstance();

         // Update title (participant name)
         final TextView title_username = (TextView) findViewById(R.id.dialog_participant_layout_title_username);
         if (title_username != null) {
            title_username.setText(participant.getUserName());
         }

         // Update connection time
         final TextView connection_time = (TextView) findViewById(R.id.partipant_panel_text_connect_time);
         if (connection_time != null) {
            connection_time.setText(participant.getArrival());
         }

         // If the participant is not connected to audio, we have to display
         // pairing else we have to display MUTE / HOLD / PROMOTE if valid.
         // But if the participant is not connected, he can't has audio callID.
         if (ANWUtil.isEmpty(participant.getAudioUserID()) && ANWUtil.isEmpty(participant.getPhone())) {
            // The participant is not a Calling user, so we just allow him to
            // SYNC with himself
            final TextView title_phone = (TextView) findViewById(R.id.dialog_participant_layout_title_phone);
            if (title_phone != null) {
               title_phone.setVisibility(View.GONE);
            }
            // A web-only user (no audio ID and no phone) gets no audio actions. The sync line
            // showing the pairing code is offered only when that user is the current user.
            enableAudio(false);
            // If he is the current user, allow him to sync
            if (conference.getMyWebUserID().equals(participant.getUserID())) {

               final TextView syncMe = (TextView) findViewById(R.id.participant_panel_text_sync);
               if (syncMe != null) {
                  syncMe.setText(String.format(getString(R.string.participant_sync), conference.getPairingCode()));
                  syncMe.setVisibility(View.VISIBLE);
               }

            } else {
               findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
            }
         } else {
            // It's a calling user
            final ANWUser aUser = conference.getUser(participant.getAudioUserID(), false);
            // Get his phone number
            final TextView title_phone = (TextView) findViewById(R.id.dialog_participant_layout_title_phone);
            // The phone comes from the linked audio user when one is found, otherwise from the
            // participant; a SIP address such as "sip:x" is shown as "VoIP".
            if (title_phone != null) {
               String userPhone = aUser != null ? aUser.getPhone() : participant.getPhone();
               if (userPhone.startsWith("sip:")) {
                  userPhone = "VoIP";
               }
               title_phone.setText(userPhone);
               title_phone.setVisibility(View.VISIBLE);
            }
            // Enable audio actions if the current user is moderator
            enableAudio(conference.userIsModerator());

            // The participant is a Calling user, so dont allow him to SYNC with
            // himself
            findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
         }

         // Applied after both branches, so no sync line shows in a conference without audio.
         if (!conference.isAudioConference()) {
            // No audio in this conference, so there is nothing to sync with
            findViewById(R.id.participant_panel_text_sync).setVisibility(View.GONE);
         }
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /**
    * Runs participant-popup changes on the activity's thread. Close orders finish the popup. Iu,
    * merge and remove orders all go through refreshParticipantDialog, which also closes the popup
    * if the participant has gone.
    */
   private class ANWParticipantHandler extends Handler {
      public ANWParticipantHandler() {
      }

      @Override
      public void handleMessage(final Message msg) {

         switch (msg.what) {
         case R.id.closeParticipantView:
            // A user ID in obj limits the close to that participant; without one, the participant
            // popup closes unconditionally.
            if (msg.obj != null) {
               closeParticipantView((String) msg.obj);
            } else {
               closeParticipantView();
            }
            break;
         case R.id.closeActionsViews:
            closeActionsViews();
            break;
         case R.id.iuOrderReceived:
         case R.id.userMerged:
         case R.id.ruOrderReceived:
            refreshParticipantDialog();
            break;

         }
         super.handleMessage(msg);
      }
   };

   /**
    * Closes whatever popup is open when the controller reports that the session has closed.
    */
   private class ANWPopupHandler extends Handler {
      public ANWPopupHandler() {
      }

      @Override
      public void handleMessage(final Message msg) {

         switch (msg.what) {
         case R.id.closeSession:
            closeSession();
            break;
         }
         super.handleMessage(msg);
      }
   };

   /**
    * Turns controller callbacks into handler messages; participant orders are first checked
    * against the shown participant.
    */
   private class ANWParticipantOrderListeners implements ANWOrdersListener {

      @Override
      public void iUOrderReceived(String userID) {
         // An update for either the web or the audio ID of the shown participant triggers a
         // redraw, so orders that carry only the audio leg's ID still match.
         if (handlerParticipantGUI != null && listeningIUOrder) {
            if (userID.equals(participant.getUserID()) || userID.equals(participant.getAudioUserID())) {
               handlerParticipantGUI.sendEmptyMessage(R.id.iuOrderReceived);
            }
         }
      }

      @Override
      public void userMerged(String userID, String audioUserID) {
         if (handlerParticipantGUI != null && listeningIUOrder) {
            if (userID.equals(participant.getUserID()) || userID.equals(participant.getAudioUserID())) {
               handlerParticipantGUI.sendEmptyMessage(R.id.userMerged);
            }
         }
      }

      @Override
      public void removeUser(String userID) {
         if (handlerParticipantGUI != null && listeningIUOrder) {
            // Matching here is left to isUserOfID instead of the two explicit comparisons used
            // above.
            if (participant.isUserOfID(userID)) {
               handlerParticipantGUI.sendEmptyMessage(R.id.ruOrderReceived);
            }
         }
      }

      @Override
      public void sessionClosed() {
         // This handler is created in onCreate, so the session-closed order reaches every popup.
         if (handlerPopupGUI != null) {
            handlerPopupGUI.sendEmptyMessage(R.id.closeSession);
         }
      }

      @Override
      public void closeActionsViews() {
         // Non-null only in the participant popup, so other popups drop these close orders here.
         if (handlerParticipantGUI != null) {
            handlerParticipantGUI.sendEmptyMessage(R.id.closeActionsViews);
         }
      }

      @Override
      public void closeParticipantView() {
         if (handlerParticipantGUI != null) {
            handlerParticipantGUI.sendEmptyMessage(R.id.closeParticipantView);
         }
      }

      @Override
      public void closeParticipantView(String userID) {
         if (handlerParticipantGUI != null) {
            // The user ID travels in obj so the handler can limit the close to that participant.
            Message msg = Message.obtain(handlerParticipantGUI, R.id.closeParticipantView);
            msg.obj = userID;
            handlerParticipantGUI.sendMessage(msg);
         }
      }

      @Override
      public boolean applicationIsInBackground() {
         // Always reports the app as in the foreground while a popup listens.
         return false;
      }

      /**
       * The login, content, chat, audio and recording events below are left empty here.
       */
      @Override
      public void loginResultConnectedToConference() {
      }

      @Override
      public void loginResultBadCredentials() {
      }

      @Override
      public void loginResultConferenceNotOpened() {
      }

      @Override
      public void loginResultConnectionProblem() {
      }

      @Override
      public void loginResultWaitModerator(String errorMessage) {
      }

      @Override
      public void loginResultLoginError(String errorMessage) {
      }

      @Override
      public void appShareStarted() {
      }

      @Override
      public void appShareStopped() {
      }

      @Override
      public void userIsNowModerator(boolean bool) {
      }

      @Override
      public void conferenceControlsUpdated() {
      }

      @Override
      public void showJoinCall() {
      }

      @Override
      public void showRecording() {
      }

      @Override
      public void meetingRightsUpdated(ANWChatRights userMeetingChatRights, int userMeetingRights, boolean dialoutDisabled) {
      }

      @Override
      public void clearChatMessages() {
      }

      @Override
      public void audioMuted(boolean audioIsMuted) {
      }

      @Override
      public void audioLocked(boolean audioIsLocked) {
      }

      @Override
      public void audioOnHold(boolean audioIsOnHold) {
      }

      @Override
      public void recordingStateUpdated(int recordState, int recordType) {
      }

      @Override
      public void pairingCodeUpdated(String pairingCode) {
      }

      @Override
      public void chatMessageUpdated(String userID, String message, String recipientId, String recipient2Id, boolean isPrivateMessage, boolean isToModerators, boolean isToPresenters) {
      }

      @Override
      public void currentSlideUpdated() {
      }

      @Override
      public void slideThumbnailAdded() {
      }

      @Override
      public void slideThumbnailUpdated() {
      }

      @Override
      public void annotationAdded(ANWAnnotation annotation, boolean refreshAll) {
      }

      @Override
      public void annotationDeleted(String contentID, String annotationID) {
      }

      @Override
      public void userRoleSetted(String userRole) {
      }

      @Override
      public void initOK() {
      }

      @Override
      public void userConnected(String userID) {
      }

      @Override
      public void drawCursor(ANWCursorMovement cursorMovement) {
      }

      @Override
      public void appShareUpdated(ANWAppShareData data) {
      }

      @Override
      public void compatibilityCheckedError(String errorMessage) {
      }

      @Override
      public void connexionFailed() {
      }

      @Override
      public void exit() {
         // The exit order finishes the popup directly rather than through a handler.
         finish();
      }

      @Override
      public void uploadProgress(long ratio, Long total) {
      }

   };

   /**
    * Redraws first, then keeps the popup only if the participant is still in the conference list.
    * For example, a participant whose web ID "12" has left and whose audio ID is empty finishes
    * the popup.
    */
   private final void refreshParticipantDialog() {
      try {
         if (participant != null) {
            ANWDebug.log(TAG, "Current user id: " + participant.getUserID());
            updateDialogParticipant();
            // The participant list is copied to an array before the scan.
            ANWUser[] participans = ANWConference.getInstance().getParticipantsList().toArray(new ANWUser[ANWConference.getInstance().getParticipantsList().size()]);
            for (ANWUser other : participans) {
               // If received IU was sent for current selected participant
               if (participant != null) {
                  // A match on web ID or audio ID keeps the popup open. The audio ID is compared
                  // only when the participant has one. With no match, or no participant, the
                  // popup finishes.
                  if (TextUtils.equals(participant.getUserID(), other.getUserID()) || (!ANWUtil.isEmpty(participant.getAudioUserID()) && TextUtils.equals(participant.getAudioUserID(), other.getAudioUserID()))) {
                     return;
                  }
               }
            }
         }
         finish();
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   private final void enableAudio(final boolean isEnabled) {
      try {
         final View mute = findViewById(R.id.participant_panel_layout_action_mute);
         final TextView muteText = (TextView) findViewById(R.id.participant_panel_text_mute);
         final ImageView muteImage = (ImageView) findViewById(R.id.participant_panel_image_mute);

         final View hold = findViewById(R.id.participant_panel_layout_action_hold);
         final TextView holdText = (TextView) findViewById(R.id.participant_panel_text_hold);
         // Mute follows isEnabled unless the shown user is the current user, has an audio ID and
         // is a participant or presenter. In that case mute stays enabled so a non-moderator can
         // mute themself, while hold still follows isEnabled.
         final ImageView holdImage = (ImageView) findViewById(R.id.participant_panel_image_hold);
         
         //Muted only ourself in other participant case
        if (!participant.isMe() || participant.getAudioUserID() == null || (!participant.isParticipant() && !participant.isPresenter())) {
           mute.setEnabled(isEnabled);
           mute.setClickable(isEnabled);
           muteText.setEnabled(isEnabled);
           muteImage.setEnabled(isEnabled);
        } else {
           mute.setEnabled(true);
           mute.setClickable(true);
           muteText.setEnabled(true);
           muteImage.setEnabled(true);
        }
         //(Un)hold action
         hold.setEnabled(isEnabled);
         hold.setClickable(isEnabled);
         holdText.setEnabled(isEnabled);
         holdImage.setEnabled(isEnabled);

         // This part will update the Mute / Hold view and text depending on the
         // current user status
         ANWUser user = participant;
         // If the selected user is a Web user we need to load the audio user
         // from his audioUserID in order to know his mute / hold status
         if (participant != null) {
            // Mute and hold state lives on the audio user, so a web user with an audio ID is
            // swapped for that record; a missing or moving user leaves the labels unchanged.
            if (!ANWUtil.isEmpty(participant.getAudioUserID())) {
               user = ANWConference.getInstance().getUser(participant.getAudioUserID(), false);
            }
         }

         if (user != null && !user.isMoving()) {
            if (user.isMuted()) {
               muteText.setText(R.string.participant_action_demute);
               mute.setSelected(true);
            } else {
               muteText.setText(R.string.participant_action_mute);
               mute.setSelected(false);
            }
            if (user.isHoldOn()) {
               holdText.setText(R.string.participant_action_unhold);
               hold.setSelected(true);
            } else {
               holdText.setText(R.string.participant_action_hold);
               hold.setSelected(false);
            }
         }

         // This part will enable / disable promote action and change it's text
         // depending on user role

         if (participant != null) {
            // User cant promote web only participant
            boolean isUserPromotionAllowed = participant.getUserRole().equals("0") || !ANWConference.getInstance().userIsModerator()
                  || !ANWUtil.isEmpty(participant.getPhone()) ? false : true;

            // Promotion is allowed only when the role isn't "0", the current user is a moderator
            // and the participant has no phone. For example, a moderator viewing a role "1" web
            // user gets an enabled Promote, while a phone user's action is disabled.
            final View promote = findViewById(R.id.participant_panel_layout_action_promote);
            final TextView promoteText = (TextView) findViewById(R.id.participant_panel_text_promote);
            final ImageView promoteImage = (ImageView) findViewById(R.id.participant_panel_image_promote);
            promote.setEnabled(isUserPromotionAllowed);
            promote.setClickable(isUserPromotionAllowed);
            promoteText.setEnabled(isUserPromotionAllowed);
            promoteImage.setEnabled(isUserPromotionAllowed);
            // Role "1" offers Promote. Any other role offers Demote and marks the action selected
            // when promotion is allowed.
            if (participant.getUserRole().equals("1")) {
               promoteText.setText(R.string.participant_action_promote);
               promote.setSelected(false);
            } else {
               promoteText.setText(R.string.participant_action_demote);
               promote.setSelected(isUserPromotionAllowed);
            }
         }
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /**
    * Opens the confirm-exit popup for a result; onActivityResult then disconnects and starts the
    * login screen.
    */
   private final void askForExit() {
      try {
         Intent dialogConfirmExitIntent = new Intent(this, ANWPopupActivity.class);
         dialogConfirmExitIntent.putExtra(ANWPopupActivity.EXTRA_DIALOG_ID, R.id.dialog_confirm_exit);
         startActivityForResult(dialogConfirmExitIntent, R.id.dialog_confirm_exit);
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   public final void onClickParticipantPanel(View view) {
      try {
         ANWDebug.log(TAG, "Click on participant panel");
         if (participant != null) {
            String contactAudioUserID = participant.getAudioUserID();
            String contactWebUserID = participant.getUserID();
            final ANWConference conference = ANWConference.getInstance();
            // The audio user is fetched up front. Mute and hold send the opposite of its current
            // state and are skipped when there is no audio ID.
            ANWUser user = conference.getUser(contactAudioUserID, false);
            switch (view.getId()) {
            // Audio controls are disabled if the user is not a moderator or if
            // the selected participant is online only in web
            case R.id.participant_panel_layout_action_mute:
               if (!ANWUtil.isEmpty(contactAudioUserID)) {
                  ANWDebug.log(TAG, "MUTE ACTION");
                  ANWController.getInstance().audioControlsMute(contactAudioUserID, !user.isMuted());
               }
               break;
            case R.id.participant_panel_layout_action_hold:
               if (!ANWUtil.isEmpty(contactAudioUserID)) {
                  ANWDebug.log(TAG, "HOLD ACTION");
                  ANWController.getInstance().audioControlsHold(contactAudioUserID, !user.isHoldOn());
               }
               break;

            case R.id.participant_panel_layout_action_promote:
               ANWDebug.log(TAG, "PROMOTE ACTION");
               // The flag is true when the role is "1", asking for promotion; otherwise it asks
               // for demotion.
               ANWController.getInstance().userControlsPromote(contactWebUserID, participant.getUserRole().equals("1"));
               break;

            case R.id.participant_panel_layout_action_drop:
               // Dropping oneself goes through the exit confirmation. Dropping someone else
               // disconnects their audio leg first, when there is one, and then their web user.
               if (participant.isMe()) {
                  askForExit();
               } else {
                  ANWDebug.log(TAG, "DROP ACTION");
                  if (!ANWUtil.isEmpty(contactAudioUserID)) {
                     ANWDebug.log(TAG, "DECO AUDIO");
                     ANWController.getInstance().userControlsDisconnect(contactAudioUserID);
                  }
                  ANWDebug.log(TAG, "DECO WEB");
                  ANWController.getInstance().userControlsDisconnect(contactWebUserID);
               }
               break;
            default:
               break;
            }
         }
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /*****************************************************
    * Dialog INVITE AN ATTENDEE
    ****************************************************/

   private final void showDialogInviteAttendee(final boolean dialoutdisabled, final boolean islocked) {
      try {
         setDialogTitle(R.string.dialog_invite_an_attendee_title);

         setDialogNeutralButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setResult(RESULT_CANCELED);
            }
         });
         LayoutInflater factory = LayoutInflater.from(this);
         final View listView = factory.inflate(R.layout.dialog_list, (ViewGroup) findViewById(R.id.dialog_layout), true);
         ListView list = (ListView) listView.findViewById(R.id.dialog_list);

         // The email option is entry 1 of the options array. When dial-out is disabled or the
         // conference is locked, it is the only row shown, at position 0.
         final String[] choice_list = getResources().getStringArray(R.array.dialog_invite_an_attendee_options);
         String[] onlymail = {choice_list[1]};
         if (dialoutdisabled || islocked) {
            ArrayAdapter<String> array = new ArrayAdapter<String>(this, R.layout.dialog_list_text_row, R.id.dialog_list_text_row, onlymail);
            list.setAdapter(array);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  if (position == 0) {
                     createEmailInvitation();
                     finish();
                  }
               }
            });
         } else {
            ArrayAdapter<String> array = new ArrayAdapter<String>(this, R.layout.dialog_list_text_row, R.id.dialog_list_text_row, choice_list);
            list.setAdapter(array);
            // Position 0 opens the call-attendee form in place; position 1 sends the email
            // invitation and closes the popup.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  if (!dialoutdisabled) {
                     if (position == 0) {
                        showDialogCallAttendee();
                     } else if (position == 1) {
                        if (!dialoutdisabled) {
                           createEmailInvitation();
                           finish();
                        }
                     }
                  }
               }
            });
         }

      } catch (Resources.NotFoundException e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   private final void createEmailInvitation() {
      try {
         // The participant PIN is kept in ANWConstant.PPIN, so later invitations reuse it without
         // asking the controller again.
         ANWConstant.PPIN = getPartPIN();

         // Build the url for the web conference and the one for the audio conference.
         final String confUrl = getWebConfUrl(ANWConstant.CONFERENCE, ANWConstant.PPIN);
         final String phoneConfUrl = getAudioConfUrl(ANWConstant.CONFERENCE, ANWConstant.PPIN);

         //Create the Intent, call then the Phone Email application.
         Intent i = new Intent(Intent.ACTION_SEND); 
         i.setType("message/rfc822"); 
         // An empty recipient list leaves the addresses for the user to fill in.
         i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});
         String subject = context.getString(R.string.mail_subject);
         String body = context.getString(R.string.mail_body, confUrl, phoneConfUrl, ANWConstant.PPIN);
         // The combined template is the default, and audio-only and web-only conferences switch to
         // their own subject and body. For example, a web conference without audio uses
         // mail_subject_web and includes only the web URL.
         if(!ANWConference.getInstance().isWebConference() && ANWConference.getInstance().isAudioConference()) {
            subject = context.getString(R.string.mail_subject_audio);
            body = context.getString(R.string.mail_body_audio, phoneConfUrl, ANWConstant.PPIN);
         } 
         if(ANWConference.getInstance().isWebConference() && !ANWConference.getInstance().isAudioConference()) {
            
            subject = context.getString(R.string.mail_subject_web);
            body = context.getString(R.string.mail_body_web, confUrl);
         } 
         i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); 
         i.putExtra(android.content.Intent.EXTRA_TEXT, body); 
         // A chooser lets the user pick which mail app sends the invitation.
         startActivity(Intent.createChooser(i, "Select email application"));
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   /*****************************************************
    * Dialog UPDATE USER NAME
    ****************************************************/

   private final void showDialogUpdateUserName(final String userID) {
      try {
         // Prefills the current name. OK returns the edited text as the result intent's action,
         // and the launching popup passes it to updateUserName.
         setDialogTitle(R.string.dialog_rename_user_title);
         LayoutInflater factory = LayoutInflater.from(this);
         final View editTextView = factory.inflate(R.layout.dialog_edittext, (ViewGroup) findViewById(R.id.dialog_layout), true);
         EditText editText = ((EditText) editTextView.findViewById(R.id.dialog_edit));
         editText.setText(ANWConference.getInstance().getUserName(userID));

         setDialogNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setResult(RESULT_CANCELED);
            }
         });
         setDialogPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setResult(RESULT_OK, new Intent(((EditText) editTextView.findViewById(R.id.dialog_edit)).getText().toString()));
            }
         });

      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }

   private final void updateUserName(final String username) {
      try {
         // An empty name is ignored; otherwise the shown participant is renamed locally and the
         // rename is sent to the controller.
         if (!ANWUtil.isEmpty(username)) {
            participant.setUserName(username);
            ANWController.getInstance().userControlsRename(participant.getUserID(), username);
         }
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }
   
   /*****************************************************
    * Dialog COMPATIBILITY CHECK
    ****************************************************/

   private final void showDialogCompatibilityCheck(final String action) {

      try {
         setDialogTitle(R.string.dialog_compatibility_check_title);

         LayoutInflater factory = LayoutInflater.from(this);
         final View editTextView = factory.inflate(R.layout.dialog_text, (ViewGroup) findViewById(R.id.dialog_layout), true);
         TextView textView = ((TextView) editTextView.findViewById(R.id.dialog_text));
         // The message text comes from the launching intent's action string.
         textView.setText(action);

         setDialogNeutralButton(R.string.dialog_ok, null);
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }
   
   /*****************************************************
    * Dialog COUNTRY DDI PHONE NUMBER
    ****************************************************/

   public final void showDialogChooseCountryDDI() {
      try {
         setDialogTitle(R.string.dialog_choose_country_title);
         setDialogNeutralButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setResult(RESULT_CANCELED);
            }
         });

         LayoutInflater factory = LayoutInflater.from(this);
         final View listView = factory.inflate(R.layout.dialog_list, (ViewGroup) findViewById(R.id.dialog_layout), true);

         ListView list = (ListView) listView.findViewById(R.id.dialog_list);
         // The result action is the DDI country code, which is what countrySelected expects for
         // the dial-in form.
         final ANWCountryDDIListAdapter adapter = new ANWCountryDDIListAdapter(this, ANWConference.getInstance().getDDIPhoneNumberList(this));
         list.setAdapter(adapter);
         list.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               ANWDebug.log(TAG, "Click on " + adapter.getItem(position).getCountry());
               Intent intentResult = new Intent(adapter.getItem(position).getCountryCode());
               setResult(RESULT_OK, intentResult);
               finish();
            }
         });
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }
   /*****************************************************
    * Dialog CHOOSE COUNTRY
    ****************************************************/

   public final void showDialogChooseCountry() {
      try {
         setDialogTitle(R.string.dialog_choose_country_title);
         setDialogNeutralButton(R.string.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setResult(RESULT_CANCELED);
            }
         });

         LayoutInflater factory = LayoutInflater.from(this);
         final View listView = factory.inflate(R.layout.dialog_list, (ViewGroup) findViewById(R.id.dialog_layout), true);

         ListView list = (ListView) listView.findViewById(R.id.dialog_list);
         // The result action is the country name, which countrySelected resolves through
         // ANWCountryCodes.
         final ANWCountryListAdapter adapter = new ANWCountryListAdapter(this, ANWCountryCodes.getListCountryCodes());
         list.setAdapter(adapter);
         list.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               ANWDebug.log(TAG, "Click on " + adapter.getItem(position).getCountryName());
               Intent intentResult = new Intent(adapter.getItem(position).getCountryName());
               setResult(RESULT_OK, intentResult);
               finish();
            }
         });
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }
   
   /*****************************************************
    * Utils
    ****************************************************/

   public final String getPartPIN() {
      String ppin = "";
      try {
         // An empty cached PPIN triggers a lookup: moderators request the participant PIN from the
         // controller synchronously, and others reuse their own PIN. Any exception yields an empty
         // PIN.
         if ("".equals(ANWConstant.PPIN)) {
            ppin = ANWConference.getInstance().userIsModerator() ? ANWController.getInstance().requestParticipantPINSync() : ANWConstant.PIN;
         } else {
            ppin = ANWConstant.PPIN;
         }
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
         ppin = "";
      }
      return ppin;

   }

   public final String getWebConfUrl(String conference, String PPIN) {
      String url = "";
      try {
         String encodedURL = "";
         try {
            // Need to create the url parameters that will be crypted.
            encodedURL = ANWUrlParameters.toCryptedString(new String[] {"Conference", conference, "PIN", PPIN});
         } catch (UnsupportedEncodingException ex) {
            ANWDebug.log(TAG, ex);
         }
         // Get server from sharedPreferences
         SharedPreferences sharedPreferences = getSharedPreferences("AKD_SP", MODE_PRIVATE);
         // The host is read from the saved AKD_SP_URL, and the suffix marks the client as a phone
         // (ANDS) or a tablet (ANDT).
         String shortUrl = String.format("https://%1$s/?P=%2$s", sharedPreferences.getString("AKD_SP_URL", ""), encodedURL);
         url = shortUrl + (!ANWCompatibilityActivity.isTablet?"&ANDS=1.1":"&ANDT=1.1");
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
         url = "";
      }
      return url;
   }

   public final String getAudioConfUrl(String conference, String PPIN) {
      String url = "";
      try {
         String encodedURL = "";
         try {
            encodedURL = ANWUrlParameters.toCryptedString(new String[] {"WebLogin", conference, "PPIN", PPIN});
         } catch (UnsupportedEncodingException ex) {
            ANWDebug.log(TAG, ex);
         }
         // Same scheme with WebLogin and PPIN, but the host comes from the controller's server
         // setting.
         String urlToShort = String.format("https://%1$s/mobile/GlobalNum.aspx?P=%2$s", ANWController.getInstance().getMwpServer(), encodedURL);
         url = urlToShort + (ANWCompatibilityActivity.isTablet?"&ANDT=1.1":"&ANDS=1.1");
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
         url = "";
      }
      return url;
   }
   
   /**
    * Launches the rename popup for the shown participant; its result returns through
    * onActivityResult to updateUserName.
    */
   public final void clickOnParticipantName(View view) {
      try {
         Intent dialogUpdateUserNameIntent = new Intent(this, ANWPopupActivity.class);
         dialogUpdateUserNameIntent.putExtra(ANWPopupActivity.EXTRA_DIALOG_ID, R.id.dialog_update_username);
         dialogUpdateUserNameIntent.putExtra(EXTRA_DIALOG_PARTICIPANT_USER_ID, participant.getUserID());
         startActivityForResult(dialogUpdateUserNameIntent, R.id.dialog_update_username);
      } catch (Exception e) {
         ANWDebug.log(TAG, e.toString());
      }
   }
   
   private void closeSession() {
      ANWDebug.log(TAG, "Session closed on close popup");
      finish();
   }

   /*****************************************************
    * Dialog SETTINGS
    ****************************************************/

   private final void showDialogSettings() {
      try {
            /* set Layout */
            currentDialog = R.id.dialog_settings;
            setContentView(R.layout.dialog_layout);
            
            /* set Title */
            setDialogTitle(R.string.dialog_settings_title);

            LayoutInflater factory = LayoutInflater.from(this);
            factory.inflate(R.layout.dialog_settings, (ViewGroup) findViewById(R.id.dialog_layout), true);
            
            final SharedPreferences sharedPreferences = getSharedPreferences("AKD_SP", MODE_PRIVATE);
            // An empty saved host is replaced by a built-in default, so the fields never open
            // blank.
            String anwServer = sharedPreferences.getString("AKD_SP_URL", "");
            if(anwServer.equals("")) {
               anwServer = "www.meeting-host.example";
            }
            String mwpServer = sharedPreferences.getString("AKD_SP_MWPURL", "");
            if(mwpServer.equals("")) {
               mwpServer = "mwp.dial-host.example";
            }

            final EditText urlEdit = (EditText) findViewById(R.id.dialog_settings_url_edit);
            urlEdit.setText(anwServer);
            
            final EditText mwpEdit = (EditText) findViewById(R.id.dialog_settings_mwpurl_edit);
            mwpEdit.setText(mwpServer);
            
            setDialogNegativeButton(R.string.dialog_cancel, null);
            setDialogPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // Both hosts are saved as typed; an empty one falls back to its default the next
                  // time this popup opens.
                  String urlServer = urlEdit.getText().toString();
                  String mwpServer = mwpEdit.getText().toString();
                  
                  // Make the user waiting...
                  ANWController.getInstance().showMessage(ANWPopupActivity.this, R.string.save_settings);
                  
                  sharedPreferences.edit().putString("AKD_SP_URL",urlServer).commit();
                  sharedPreferences.edit().putString("AKD_SP_MWPURL", mwpServer).commit();
               }
            });
      }
      catch (Exception ex) {
         ANWDebug.log(TAG, ex);
      }
   }

   // ///////////////////////////////////////////////////
   // DIALOG CONFERENCE OPTIONS
   // ///////////////////////////////////////////////////
   
   private void addTab(String title, int contentID) {
      // The title serves as both the tab's tag and its label; contentID names a view inside the
      // TabHost.
      View tabview = createTabView(ANWPopupActivity.this.getBaseContext(), title);
      TabHost.TabSpec tabSpec = th.newTabSpec(title);
      tabSpec.setIndicator(tabview);
      tabSpec.setContent(contentID);
      th.addTab(tabSpec);
   }

   private void showDialogConference() {
      try {
         final ANWConference conference = ANWConference.getInstance();
         conference.getMeetingChatRights();
         
         currentDialog = R.id.dialog_dial_from_another_phone;
         setContentView(R.layout.dialog_layout);
         setDialogTitle(R.string.settings_title);
         
         // OK gathers the checkbox states and sends the full rights map to the controller.
         setDialogPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Map<String, Object> meetingInfos = new HashMap<String, Object>();
               meetingInfos.put("ParticipantsCanUsePublicChat", ((CheckBox) findViewById(R.id.checkBoxPublicMessages)).isChecked());
               meetingInfos.put("ParticipantsCanUsePrivateChat", ((CheckBox) findViewById(R.id.checkBoxPrivateMessages)).isChecked());
               meetingInfos.put("ParticipantsCanChatToModerators", ((CheckBox) findViewById(R.id.checkBoxChatModerators)).isChecked());
               meetingInfos.put("ParticipantsCanChatToPresenters", ((CheckBox) findViewById(R.id.checkBoxChatPresenters)).isChecked());
               meetingInfos.put("ParticipantsCanDialToThemselves", ((CheckBox) findViewById(R.id.checkBoxParticipantDialOut)).isChecked());

               // Rights without a checkbox are copied from the values the settings page gave, so
               // the full set is sent each time.
               final ANWMeetingRights conferenceRights = conference.getMeetingRights();
               meetingInfos.put("ParticipantsCanAnnotateContent", conferenceRights.getParticipantsCanAnnotateContent());
               meetingInfos.put("ParticipantsCanPrintContent", conferenceRights.getParticipantsCanPrintContent());
               meetingInfos.put("ParticipantsCanSaveContent", conferenceRights.getParticipantsCanSaveContent());
               meetingInfos.put("ParticipantsCanViewParticipantList", ((CheckBox) findViewById(R.id.checkBoxListAttendees)).isChecked());
               meetingInfos.put("ParticipantsCanViewContentList", ((CheckBox) findViewById(R.id.checkBoxListContent)).isChecked());
               meetingInfos.put("ParticipantsCanViewThumbnails", ((CheckBox) findViewById(R.id.checkBoxViewThumbnails)).isChecked());
               meetingInfos.put("ParticipantsCanViewContentNotBeingShared", conferenceRights.getParticipantsCanViewContentNotBeingShared());
               meetingInfos.put("ParticipantsCanUsePublicFileTransfer", conferenceRights.getParticipantsCanUsePublicFileTransfer());
               meetingInfos.put("ParticipantsCanUsePrivateFileTransfer", conferenceRights.getParticipantsCanUsePrivateFileTransfer());
               ANWController.getInstance().sendMeetingRights(meetingInfos);
            }
         });

         setDialogNegativeButton(R.string.dialog_cancel, null);
         
         LayoutInflater factory = LayoutInflater.from(this);
         factory.inflate(R.layout.dialog_conference, (ViewGroup) findViewById(R.id.dialog_layout), true);
         
         th = (TabHost) findViewById(R.id.tabHost_conference);
         // setup() must run before addTab because this TabHost is inflated from a layout rather
         // than hosted by a TabActivity.
         th.setup();
         th.setOnTabChangedListener(this);
         
         addTab(getString(R.string.settings_tab_communication), R.id.tab1);
         addTab(getString(R.string.settings_tab_content), R.id.tab2);
         
         // The checkboxes are filled only once the rights have loaded; a failed load leaves the
         // layout defaults, which OK would then send.
         ANWConference.getInstance().initMeetingRights(this, new ANWCallbackEvent() {
            @Override
            public void onFinish() {
               ANWMeetingRights meetingRights = ANWConference.getInstance().getMeetingRights();
               ((CheckBox) findViewById(R.id.checkBoxPublicMessages)).setChecked(meetingRights.getParticipantsCanUsePublicChat());
               ((CheckBox) findViewById(R.id.checkBoxPrivateMessages)).setChecked(meetingRights.getParticipantsCanUsePrivateChat());
               ((CheckBox) findViewById(R.id.checkBoxChatModerators)).setChecked(meetingRights.getParticipantsCanChatToModerators());
               ((CheckBox) findViewById(R.id.checkBoxChatPresenters)).setChecked(meetingRights.getParticipantsCanChatToPresenters());
               ((CheckBox) findViewById(R.id.checkBoxParticipantDialOut)).setChecked(meetingRights.getParticipantsCanDialToThemselves());
               ((CheckBox) findViewById(R.id.checkBoxListAttendees)).setChecked(meetingRights.getParticipantsCanViewParticipantList());
               ((CheckBox) findViewById(R.id.checkBoxListContent)).setChecked(meetingRights.getParticipantsCanViewContentList());
               ((CheckBox) findViewById(R.id.checkBoxViewThumbnails)).setChecked(meetingRights.getParticipantsCanViewThumbnails());
               
            }

            @Override
            public void onFailed() {
            }
        });
      } catch (Exception e) {
         ANWDebug.log(TAG, e);
      }
   }

   /**
    * Tab changes need no handling here; the TabHost switches the shown content itself.
    */
   @Override
   public void onTabChanged(String tabId) {
      
   }
}
