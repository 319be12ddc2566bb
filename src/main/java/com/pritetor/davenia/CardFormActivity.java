/*
 * Collects a library-card application or renewal, checks it, and posts it as JSON together with
 * two camera photos. onCreate builds the screen and wires the radio groups so that choosing apply
 * or renew shows only that mode's fields. onTakePhotograph starts the camera, and onActivityResult
 * puts the returned bitmap into one of two image views and sets the matching flag. onSubmit checks
 * those flags and the field text, then copies the fields and selectedDate into nested maps.
 * CTFormHelper sends the maps and reports back through onFormDidSubmit, which closes the progress
 * dialog that onSubmit opened.
 */
package com.pritetor.davenia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritetor.ctformshelper.CTFormHelper;
import com.pritetor.ctutilities.CTWebServiceTask;
import com.pritetor.davenia.ctactivities.CTBaseActivity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CardFormActivity extends CTBaseActivity implements CTFormHelper.CTFormHelperListener {

    /**
     * Relative path that onSubmit appends to CTWebServiceTask.webServicesUrl() to build the
     * submission URL.
     */
    private static final String CARDFORM_URL = "v1/cardform/";
    /**
     * Set only in onActivityResult when the camera returns a photo for the ID image.
     * validatePhotos needs both this flag and blnUtilityPhotoSet before onSubmit reads the image
     * views as bitmaps.
     */
    boolean blnIDPhotoSet = false;
    boolean blnUtilityPhotoSet = false;
    RadioGroup rgpFormAction, rgpNotification, rgpAccessLevel;
    ImageView ivPhotoID, ivUtility;
    EditText txtFirstName, txtLastName, txtEmail,txtPin,txtPinConfirmation, txtBarcode, txtHomePhone, txtMobilePhone, txtCity, txtAddress, txtState, txtZipcode, txtServiceProvider;

    TextView lblFirstName, lblLastName, lblEmail,lblBirthDate, lblBarcode, lblHomePhone, lblMobilePhone, lblPin, lblCity, lblAddress, lblState, lblZipcode, lblServiceProvider,lblAccessLevel, lblNotification;

    /**
     * View id of the photo view that started the camera. onActivityResult uses this field, not its
     * requestCode argument, to decide which image gets the result.
     */
    int iPhotoSelectionViewId;


    /**
     * Birth date text written by the date picker listener and sent as the Birth Date value. It
     * stays null until the user changes the picker.
     */
    String selectedDate;
    RadioButton radioSelected;
    DatePicker birthDate;


    /**
     * Turns the picker's fields into a Date. The month is zero-based on both sides, so index 0
     * from the picker goes straight to Calendar as January. Hour, minute and second keep the
     * current time, because the Calendar starts from now.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
     // The layout is set, screenName assigned and the stub inflated before super.onCreate. That
     // way the form's views already exist when CTBaseActivity.onCreate runs.
     setContentView(R.layout.activity_main);

     // Inflate this screen's layout into the shared stub
     screenName = "Get/Renew Card";
     ViewStub stub=(ViewStub) findViewById(R.id.includeLayout);
     stub.setLayoutResource(R.layout.layout_cardform);
     stub.inflate();

     super.onCreate(savedInstanceState);


     ivPhotoID = (ImageView) findViewById(R.id.ivPhotoID);
     ivUtility = (ImageView) findViewById(R.id.ivUtility);

     txtFirstName = (EditText) findViewById(R.id.txtFirstName);
     txtLastName = (EditText) findViewById(R.id.txtLastName);
     txtEmail = (EditText) findViewById(R.id.txtEmailAddress);
     txtBarcode = (EditText) findViewById(R.id.txtBarcode);
     txtHomePhone = (EditText) findViewById(R.id.txtHomePhone);
     txtMobilePhone = (EditText) findViewById(R.id.txtMobilePhone);
     txtAddress = (EditText) findViewById(R.id.txtStreetAddress);
     txtCity = (EditText) findViewById(R.id.txtCity);
     txtState = (EditText) findViewById(R.id.txtState);
     txtZipcode = (EditText) findViewById(R.id.txtZipCode);
     txtPin = (EditText) findViewById(R.id.txtPinNumber);
     txtPinConfirmation = (EditText) findViewById(R.id.txtPinConfiration);
     txtServiceProvider = (EditText) findViewById(R.id.txtServiceProvider);

     lblFirstName = (TextView) findViewById(R.id.lblFirstName);
     lblLastName = (TextView) findViewById(R.id.lblLastName);
     lblEmail = (TextView) findViewById(R.id.lblEmail);
     lblBarcode = (TextView) findViewById(R.id.lblBarcode);
     lblHomePhone = (TextView) findViewById(R.id.lblHomePhone);
     lblMobilePhone = (TextView) findViewById(R.id.lblMobilePhone);
     lblAddress = (TextView) findViewById(R.id.lblStreetAddress);
     lblCity = (TextView) findViewById(R.id.lblCity);
     lblState = (TextView) findViewById(R.id.lblState);
     lblZipcode = (TextView) findViewById(R.id.lblZipCode);
     lblPin = (TextView) findViewById(R.id.lblPinNumber);
     lblServiceProvider = (TextView) findViewById(R.id.lblServiceProvider);
     lblAccessLevel = (TextView) findViewById(R.id.lblAccessLevel);
     lblNotification = (TextView) findViewById(R.id.lblNotificationPreferences);
     lblBirthDate= (TextView) findViewById(R.id.lblBirthDate);

     rgpFormAction = (RadioGroup) findViewById(R.id.renewOptions);
     rgpNotification = (RadioGroup) findViewById(R.id.notificationOptions);
     rgpAccessLevel = (RadioGroup) findViewById(R.id.accessOptions);

     birthDate = (DatePicker) findViewById(R.id.datePicker);
     // The picker opens on today's date, but nothing is stored in selectedDate until the listener
     // below fires.
     Calendar calendar = Calendar.getInstance();
     calendar.setTimeInMillis(System.currentTimeMillis());


     birthDate.init(calendar.get(Calendar.YEAR),(calendar.get( Calendar.MONTH)),
             calendar.get(Calendar.DAY_OF_MONTH),new DatePicker.OnDateChangedListener() {

               @Override
             public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                                            // monthOfYear is zero-based, so the +1 applies to this
                                            // log line only.
                                            Log.d("Date","Year="+year+" Month="+(monthOfYear+1)+" day="+dayOfMonth);

                                                // The pattern gives a short month name, the day
                                                // without padding and a four-digit year. If
                                                // formatting fails the error is only printed, and
                                                // selectedDate keeps its previous value.
                                                SimpleDateFormat f = new SimpleDateFormat("MMM d yyyy");

                                                try {
                                                    selectedDate = f.format(getDateFromDatePicker(view));
                                                    System.out.println("Current Date Time : " + selectedDate);
                                                } catch (Exception e) {
                                                   e.printStackTrace();
                                                }


                                                }

           });





        // Apply mode hides the card number and shows the birth date, contact, address, PIN,
        // notification and access fields, setting their hints. Any other choice reverses that. The
        // name and phone fields and their labels are never toggled, so they show in both modes.
        rgpFormAction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rgpFormAction.getCheckedRadioButtonId() == R.id.radioApply) {
                    // In apply mode the card number field is disabled as well as hidden. The renew
                    // branch enables it again.
                    txtBarcode.setEnabled(false);
                    txtBarcode.setVisibility(View.GONE);
                    lblBarcode.setVisibility(View.GONE);
                    rgpNotification.setVisibility(View.VISIBLE);
                    lblNotification.setVisibility(View.VISIBLE);
                    rgpAccessLevel.setVisibility(View.VISIBLE);
                    lblAccessLevel.setVisibility(View.VISIBLE);
                    lblBirthDate.setVisibility(View.VISIBLE);
                    birthDate.setVisibility(View.VISIBLE);
                    txtEmail.setVisibility(View.VISIBLE);
                    txtEmail.setHint("Email");
                    lblEmail.setVisibility(View.VISIBLE);
                    txtAddress.setVisibility(View.VISIBLE);
                    txtAddress.setHint("Street Address");
                    lblAddress.setVisibility(View.VISIBLE);
                    txtState.setHint("State");
                    txtState.setVisibility(View.VISIBLE);
                    lblState.setVisibility(View.VISIBLE);
                    txtCity.setHint("City");
                    txtCity.setVisibility(View.VISIBLE);
                    lblCity.setVisibility(View.VISIBLE);
                    txtZipcode.setHint("Zip Code");
                    txtZipcode.setVisibility(View.VISIBLE);
                    lblZipcode.setVisibility(View.VISIBLE);
                    txtServiceProvider.setHint("Mobile Service Provider");
                    txtServiceProvider.setVisibility(View.VISIBLE);
                    lblServiceProvider.setVisibility(View.VISIBLE);
                    txtPin.setHint("Pin Number");
                    txtPin.setVisibility(View.VISIBLE);
                    lblPin.setVisibility(View.VISIBLE);
                    txtPinConfirmation.setHint("Pin Confirmation");
                    txtPinConfirmation.setVisibility(View.VISIBLE);

                } else {
                    txtBarcode.setHint("Library Card Number");
                    txtBarcode.setEnabled(true);
                    txtBarcode.setVisibility(View.VISIBLE);
                    lblBarcode.setVisibility(View.VISIBLE);
                    rgpNotification.setVisibility(View.GONE);
                    lblNotification.setVisibility(View.GONE);
                    rgpAccessLevel.setVisibility(View.GONE);
                    lblAccessLevel.setVisibility(View.GONE);
                    birthDate.setVisibility(View.GONE);
                    lblBirthDate.setVisibility(View.GONE);
                    lblEmail.setVisibility(View.GONE);
                    txtEmail.setVisibility(View.GONE);
                    lblAddress.setVisibility(View.GONE);
                    txtAddress.setVisibility(View.GONE);
                    lblState.setVisibility(View.GONE);
                    txtState.setVisibility(View.GONE);
                    lblCity.setVisibility(View.GONE);
                    txtCity.setVisibility(View.GONE);
                    lblZipcode.setVisibility(View.GONE);
                    txtZipcode.setVisibility(View.GONE);
                    lblServiceProvider.setVisibility(View.GONE);
                    txtServiceProvider.setVisibility(View.GONE);
                    lblPin.setVisibility(View.GONE);
                    txtPin.setVisibility(View.GONE);
                    txtPinConfirmation.setVisibility(View.GONE);


                }
            }
        });

        // Choosing email marks the service provider field as not applicable and disables it, and
        // any other choice enables it again. validateFields requires a provider only when the text
        // option is checked.
        rgpNotification.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (rgpNotification.getCheckedRadioButtonId() == R.id.radioEmail) {
                    txtServiceProvider.setHint("Not Applicable");
                    txtServiceProvider.setEnabled(false);
                } else {
                    txtServiceProvider.setEnabled(true);
                    txtServiceProvider.setHint("Mobile Service Provider");

                }
            }
        });

        // Selects apply mode after both listeners are set. If this changes the selection, the
        // apply branch above runs and sets the field visibility.
        rgpFormAction.check(R.id.radioApply);



    }

    @Override
    public void onResume() {
        super.onResume();





    }

    /**
     * Submit handler: the field checks run first, then the photo checks, and each failure shows a
     * dialog with only a Close button and sends nothing. If validateFields fails because the PINs
     * differ, it has already shown its own dialog, so both dialogs appear.
     */
    public void onSubmit(View v) {

        if (!validateFields()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CardFormActivity.this);
            builder.setMessage("You must fill out all required form data.");

            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


            AlertDialog alert = builder.create();
            alert.show();
        }
      else if (!validatePhotos()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CardFormActivity.this);
            builder.setMessage("You must provide both a Photo ID and a Utility Bill.");

            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


            AlertDialog alert = builder.create();
            alert.show();
        }

        else {

            // formData holds the text answers under readable keys, and formPhotos holds the image
            // data URLs; both are nested under postData.
            HashMap<String, String> formData = new HashMap<String, String>();
            HashMap<String, String> formPhotos = new HashMap<String, String>();

            // These four entries are sent in both modes. Mobile phone is sent even though neither
            // mode requires it.
            formData.put("First Name", txtFirstName.getText().toString());
            formData.put("Last Name", txtLastName.getText().toString());
            formData.put("Home Phone", txtHomePhone.getText().toString());
            formData.put("Mobile Phone", txtMobilePhone.getText().toString());



            if (rgpFormAction.getCheckedRadioButtonId() == R.id.radioApply) {
                formData.put("Application Type", "Apply For A New Card");
                formData.put("Email Address", txtEmail.getText().toString());
                formData.put("Street Address", txtAddress.getText().toString());
                formData.put("City", txtCity.getText().toString());
               formData.put("Zip Code", txtZipcode.getText().toString());
                formData.put("State", txtState.getText().toString());

                formData.put("Pin Number", txtPin.getText().toString());
                // This value is null if the picker was never changed.
                formData.put("Birth Date", selectedDate);

                // Anything other than full access, including no selection at all, is sent as
                // digital access.
                if (rgpAccessLevel.getCheckedRadioButtonId() == R.id.radioFullAccess) {
                    formData.put("Access Level", "Full Access");
                } else {
                    formData.put("Access Level", "Digital Access");
                }

                // The service provider is sent only with the text preference. Every other state,
                // including no selection, is sent as email.
                if (rgpNotification.getCheckedRadioButtonId() == R.id.radioText) {
                    formData.put("Notification Preference", "Text");
                    formData.put("Service Provider", txtServiceProvider.getText().toString());
                } else {
                    formData.put("Notification Preference", "Email");
                }


            } else {
                // A renewal sends only the card number on top of the four shared fields.
                formData.put("Application Type", "Renew My Existing Library Card");
                formData.put("Library Card Number", txtBarcode.getText().toString());
            }


            // Photos are sent as base64 PNG data URLs
            formPhotos.put("Photo ID", convertBitmapToBase64String(((BitmapDrawable) ivPhotoID.getDrawable()).getBitmap()));
            // Both BitmapDrawable casts rely on validatePhotos having passed, which means
            // onActivityResult has put a camera bitmap into each view.
            formPhotos.put("Recent Utility Bill", convertBitmapToBase64String(((BitmapDrawable) ivUtility.getDrawable()).getBitmap()));


            HashMap<String, Object> postData = new HashMap<String, Object>();
            postData.put("code", currentLibrary.code);
            postData.put("formData", formData);
            postData.put("formPhotos", formPhotos);


            CTFormHelper formHelper = new CTFormHelper(this);
            // Registering this activity as the listener routes the result to onFormDidSubmit.
            formHelper.formsListener = this;

            formHelper.submitFormAsJSON(CTWebServiceTask.webServicesUrl() + CARDFORM_URL, postData);

            // The progress dialog is kept in the inherited pDialog field so that onFormDidSubmit
            // can dismiss it.
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Submitting...");
            pDialog.show();


        }


    }

    private boolean validatePhotos() {

        // Returns true only when the camera has returned a photo for both the ID and the utility
        // bill in this activity instance.
        if (blnIDPhotoSet && blnUtilityPhotoSet) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns false when no mode is chosen (checked id -1) or when a required field of the chosen
     * mode is empty. Apply mode requires the names, email, home phone, full address and both PIN
     * fields, and if the PIN and its confirmation differ it shows its own dialog. Renew mode
     * requires the names, home phone and card number.
     */
    private boolean validateFields() {


            if (rgpFormAction.getCheckedRadioButtonId() == -1) {
                return false;
            } else {
                if (rgpFormAction.getCheckedRadioButtonId() == R.id.radioApply) {

                    if (txtFirstName.getText().length() == 0 ||
                            txtLastName.getText().length() == 0 ||
                            txtEmail.getText().length() == 0 ||
                            txtHomePhone.getText().length() == 0 ||
                            txtCity.getText().length() == 0 ||
                            txtAddress.getText().length() == 0 ||
                            txtZipcode.getText().length() == 0 ||
                            txtState.getText().length() == 0 ||
                            txtPinConfirmation.getText().length() == 0 ||
                            txtPin.getText().length() == 0

                            ) {
                        return false;
                    }else

                    if(!txtPin.getText().toString().equals(txtPinConfirmation.getText().toString())){

                        AlertDialog.Builder builder = new AlertDialog.Builder(CardFormActivity.this);
                        builder.setMessage("Pin and Pin Confirmation must match.");

                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                }
                        );

                        AlertDialog alert = builder.create();
                        alert.show();


                        return false;
                    }


                } else {
                    if (txtFirstName.getText().length() == 0 ||
                            txtLastName.getText().length() == 0 ||

                            txtHomePhone.getText().length() == 0 ||
                            txtBarcode.getText().length() == 0) {
                        return false;
                    }
                }
            }
        // This check runs in both modes. The notification group is hidden during a renewal, but
        // its checked state still counts, so a checked text option with an empty provider also
        // blocks a renewal.
        if (rgpNotification.getCheckedRadioButtonId() == R.id.radioText &&
                txtServiceProvider.getText().length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Camera button handler for both photo views. The clicked view's id is stored in a field and
     * also used as the request code.
     */
    public void onTakePhotograph(View v) {

        iPhotoSelectionViewId = v.getId();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, iPhotoSelectionViewId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture changes nothing, so the matching flag stays false and validatePhotos
        // keeps blocking submission.
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // Without EXTRA_OUTPUT, the camera app returns a small thumbnail bitmap in the "data"
            // extra. That thumbnail is what gets shown and later uploaded.
            Bitmap imageBitmap = (Bitmap) extras.get("data");
          // Any view id other than the ID photo's goes to the utility bill branch.
          if (iPhotoSelectionViewId == R.id.ivPhotoID) {
                blnIDPhotoSet = true;
                ivPhotoID.setImageBitmap(imageBitmap);
            } else {
                blnUtilityPhotoSet = true;
                ivUtility.setImageBitmap(imageBitmap);
            }
        }
    }



        /**
         * Compresses the bitmap to PNG, which is lossless, so the quality value of 100 has no
         * effect. It then Base64-encodes the bytes with the DEFAULT flags, which wrap lines, and
         * prefixes the data URL header.
         */
        public String convertBitmapToBase64String(Bitmap bmp){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            return "data:image/png;base64," + Base64.encodeToString(bytes, Base64.DEFAULT);
        }



    @Override
    public void onFormDidSubmit(boolean success, int responseCode) {

        // Closes the progress dialog opened in onSubmit before showing the outcome.
        pDialog.dismiss();
        if(success) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Form Submitted");
            builder.setMessage("Your form has been submitted. The library will review and contact you within 5 days.");

            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // After a successful submission, closing the dialog also finishes the activity
                    // and leaves the form.
                    finish();
                }
            });
            builder.show();
        }
        else{
            // On failure the form stays open with its data, so the user can submit again.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage("Unable to submit your form at this time. Please try again later or contact the library.");

            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }
}
