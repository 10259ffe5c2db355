/*
 * Runs a sign-up screen that collects account and profile fields into the DataHolder singleton
 * through a list adapter. It checks the required fields, asks for the password a second time, and
 * then registers a Parse user. Without an oid extra it creates a new Person record for that user;
 * with one it links the user to the existing Person with that id. A profile photo can be taken or
 * picked, is passed to the Cropper activity through DataHolder, and is uploaded as a ParseFile
 * when the screen resumes. The done and ok flags tie the upload to sign-up: sign-up calls made
 * during an upload do nothing, and a finished upload restarts sign-up if the password was already
 * confirmed.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.life3.Adapters.AdapterNovaConta;
import com.dravovio.life3.Tipos.TipoItemNovaConta;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.pkmmte.view.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Most state lives in fields because the dialogs, Parse callbacks and lifecycle methods all run
 * later on this same instance and share it.
 */
public class NovaConta extends ActionBarActivity{

    CircularImageView fotoPerfil;
    private List<TipoItemNovaConta> campos;
    ListView list;
    /**
     * Static so the static DatePickerFragment can write the chosen date into the date row's text
     * view; it is set each time that row is tapped, just before the picker is shown.
     */
    static TextView tv;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int CROP_PICTURE = 3;
    /**
     * For the camera, this is the file the camera writes to; after a camera result it is replaced
     * by a fresh timestamped path in the same folder. It is saved and restored across recreation.
     */
    Uri selectedImageUri;
    /**
     * The uploaded profile photo, attached to the Person only when foto_add is true.
     */
    ParseFile imageFile;
    ParseObject person;
    Bitmap bitmapPost;
    ImageView imv_criar;
    /**
     * Object id of an existing Person to attach the new user to, or the sentinel "not" when a new
     * Person must be created.
     */
    String oid;
    String image_url;
    ProgressBar loader;
    /**
     * Only holds a copy of checkValid's result for criarConta.
     */
    boolean valid = true;
    /**
     * Both alias this activity so the inner listeners and callbacks can use it as a Context.
     */
    Activity activity = this;
    /**
     * Set when onResume takes up a cropped photo and cleared if its upload fails; it decides
     * whether the Person gets the photo fields.
     */
    Boolean foto_add = false;
    /**
     * False only while saveImage's upload is running; both sign-up methods do nothing while it is
     * false.
     */
    boolean done = true;
    /**
     * Set once the password confirmation matches, so a finished upload knows a sign-up is waiting
     * and starts it. Nothing in this class clears it again.
     */
    boolean ok = false;
    AdapterNovaConta adapterNovaConta;
    RelativeLayout conteiner;
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nova_conta);

        Utils.initializeImageLoader(this);
        Utils.setActionBar(this, getString(R.string.login_signup));
        // A missing extra and an empty one both leave the sentinel in place, so an oid extra of ""
        // still means a new Person.
        oid = "not";
        if(getIntent().getStringExtra("oid") != null && !getIntent().getStringExtra("oid").equals("")){
            oid = getIntent().getStringExtra("oid");
        }

        if(savedInstanceState != null){
            // The camera may still be writing to this file when the activity is recreated.
            selectedImageUri = savedInstanceState.getParcelable("selectedImageUri");
        }
        conteiner = (RelativeLayout) findViewById(R.id.conteiner);

        // Row order matters: checkValid flags indexes 1 to 4, and the click listener keys on
        // positions 7 and 10, so inserting a row shifts all of them. The last constructor flag is
        // true for the required header and its four rows and false for the optional section.
        TipoItemNovaConta h1= new TipoItemNovaConta(0,getString(R.string.new_account_required),false, "",true);
        TipoItemNovaConta c1= new TipoItemNovaConta(R.drawable.user32,getString(R.string.name),false,"",true);
        TipoItemNovaConta c2= new TipoItemNovaConta(R.drawable.user32,getString(R.string.new_account_lastname),false,"",true);
        TipoItemNovaConta c3= new TipoItemNovaConta(R.drawable.email32,getString(R.string.email),false,"",true);
        TipoItemNovaConta c4= new TipoItemNovaConta(R.drawable.senha32,getString(R.string.new_account_password),false,"",true);

        TipoItemNovaConta h2= new TipoItemNovaConta(0,getString(R.string.new_account_optional),false,"",false);
        TipoItemNovaConta c5= new TipoItemNovaConta(R.drawable.sexo32,getString(R.string.new_account_gender),false,"",false);
        TipoItemNovaConta c6= new TipoItemNovaConta(R.drawable.nasc32,getString(R.string.new_account_date),false,"",false);
        TipoItemNovaConta c7= new TipoItemNovaConta(R.drawable.local32,getString(R.string.new_account_local_birth),false,"",false);
        TipoItemNovaConta c8= new TipoItemNovaConta(R.drawable.user32,getString(R.string.new_account_local_residence),false,"",false);

        // The photo row sits at index 10 and a trailing row at index 11; both use the
        // four-argument constructor.
        TipoItemNovaConta c9= new TipoItemNovaConta(R.drawable.foto32,getString(R.string.new_account_photo),false,"");

        TipoItemNovaConta c10= new TipoItemNovaConta(0,"",false,"");

        campos = new ArrayList<>();
        campos.add(h1);
        campos.add(c1);
        campos.add(c2);
        campos.add(c3);
        campos.add(c4);
        campos.add(h2);
        campos.add(c5);
        campos.add(c6);
        campos.add(c7);
        campos.add(c8);
        campos.add(c9);
        campos.add(c10);

        list = (ListView) findViewById(R.id.list);
        adapterNovaConta = new AdapterNovaConta(this,campos);
        list.setAdapter(adapterNovaConta);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Utils.hideKeyboard(view,activity);
                // Position 10 is c9, the photo row; its CircularImageView is kept so onResume can
                // show the cropped photo there. Position 7 is c6, the date row, whose text view
                // receives the picked date.
                if(position==10){
                    pickImage();
                    fotoPerfil = (CircularImageView) view.findViewById(R.id.fotoPerfil);

                }else if(position==7){
                    tv = (TextView) view.findViewById(R.id.edit);
                    showDatePickerDialog();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera's target path across recreation, so the TAKE_PICTURE result can still
        // find the file.
        outState.putParcelable("selectedImageUri", selectedImageUri);
    }

    @Override
    public void onBackPressed() {
        // Only closes this screen; the entered values stay in DataHolder, because only a completed
        // sign-up clears them.
        finish();
    }

    public void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Receives the clicked create-account view, which holds the progress loader and the icon. The
     * view is made unclickable at once so a second tap cannot start a second sign-up, and each
     * failure path turns it back on. Valid input swaps the icon for the spinner and asks for the
     * password again; invalid input goes to setError.
     */
    public void criarConta(View view){
        valid=true;
        view.setClickable(false);
        loader = (ProgressBar) view.findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                PorterDuff.Mode.SRC_IN);
        imv_criar = (ImageView) view.findViewById(R.id.imv_criar);

        valid = checkValid(view);

        if(valid){
            loader.setVisibility(View.VISIBLE);
            imv_criar.setVisibility(View.GONE);
            confirmPassword(view);
        }else{
            setError(view);
        }
    }

    /**
     * Turns the button back on and redraws the list, so rows flagged by checkValid show their
     * error state.
     */
    public void setError(View view){
        view.setClickable(true);
        Toast.makeText(context, getString(R.string.new_account_invalid), Toast.LENGTH_LONG).show();
        Utils.hideKeyboard(conteiner, this);
        list.requestFocus();
        adapterNovaConta.notifyDataSetChanged();
        list.invalidateViews();
    }

    /**
     * Checks every required field without stopping at the first failure, so each bad field is
     * flagged on its row and gets its own toast. A flag is cleared when its field passes, so a new
     * try after fixes removes old errors. Example: an empty name and the email "abc" flag rows 1
     * and 3, show two toasts and return false.
     */
    public boolean checkValid(View view){
        boolean valid = true;
        if(DataHolder.getInstance().getNovo_nome().isEmpty()){
            valid = false;
            campos.get(1).setError(true);
            view.setClickable(true);
            Toast.makeText(activity, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
        }else{
            campos.get(1).setError(false);
        }
        if(DataHolder.getInstance().getNovo_sobreNome().isEmpty()){
            valid = false;
            campos.get(2).setError(true);
            view.setClickable(true);
            Toast.makeText(activity, getString(R.string.lastname_empty), Toast.LENGTH_SHORT).show();
        }else{
            campos.get(2).setError(false);
        }
        if(DataHolder.getInstance().getNovo_email().isEmpty()){
            valid = false;
            campos.get(3).setError(true);
            view.setClickable(true);
            Toast.makeText(activity, getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
        }else {
            // A non-empty email must also match Android's email pattern; either failure flags the
            // same row.
            if(!Patterns.EMAIL_ADDRESS.matcher(DataHolder.getInstance().getNovo_email()).matches()){
                valid = false;
                campos.get(3).setError(true);
                view.setClickable(true);
                Toast.makeText(activity, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
            }else {
                campos.get(3).setError(false);
            }
        }
        if(DataHolder.getInstance().getNovo_senha().isEmpty()){
            valid = false;
            campos.get(4).setError(true);
            view.setClickable(true);
            Toast.makeText(activity, getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
        }else{
            campos.get(4).setError(false);
        }

        return valid;
    }

    /**
     * Shows a password-type field and, on OK, compares its text with the stored password.
     */
    public void confirmPassword(final View view){

            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(getString(R.string.atention));
            alert.setMessage(getString(R.string.password_confirm));

            final EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            alert.setView(input);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String confirmedPassword = input.getEditableText().toString();
                    String senhaSintax = DataHolder.getInstance().getNovo_senha();

                    // The confirmation is compared to the stored password exactly, including case.
                    // On a mismatch, nothing is sent and the button is turned back on.
                    if(!senhaSintax.equals(confirmedPassword)){
                        Toast.makeText(context, getString(R.string.password_not_match), Toast.LENGTH_LONG).show();
                        view.setClickable(true);
                        loader.setVisibility(View.GONE);
                        imv_criar.setVisibility(View.VISIBLE);
                    }else{
                            // Set before sign-up starts, so saveImage can restart sign-up if a
                            // photo upload is still running and the call below returns early.
                            ok = true;
                            // The sentinel oid creates a new Person; any other value links the
                            // user to the Person with that id.
                            if(oid.equals("not")){
                                createParseUser();
                            }else {
                                createUserForPerson(oid);
                            }
                    }

                }
            });

            // Cancelling restores the button icon and turns the button back on.
            alert.setNegativeButton(getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    view.setClickable(true);
                    loader.setVisibility(View.GONE);
                    imv_criar.setVisibility(View.VISIBLE);
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }

    /**
     * A static nested fragment, so it can reach the row's text view only through the static tv
     * field.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date and shows spinners in place of the calendar view.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog DPD = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day);

            DPD.getDatePicker().setCalendarViewShown(false);
            DPD.getDatePicker().setSpinnersShown(true);
            Calendar cal = Calendar.getInstance();
            cal.set(0 , 1, 1);
            DPD.getDatePicker().setMinDate(cal.getTimeInMillis());
            // Today is the latest date that can be picked, so a birth date cannot lie in the
            // future.
            DPD.getDatePicker().setMaxDate(c.getTimeInMillis());
            return DPD;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Calendar months start at 0, hence month+1, and nothing is zero-padded, so 5 January
            // 1990 becomes "5/1/1990". The same string is shown in the row and stored in
            // DataHolder.
            String data = day+"/"+(month+1)+"/"+year;
            tv.setText(data);
            DataHolder.getInstance().setNovo_dataDeNascimento(data);
        }
    }

    public void createParseUser(){
        // While a profile photo is still uploading, done is false and this call does nothing.
        // saveImage calls it again once the upload succeeds and ok is set. If the upload fails,
        // done is set again and the button comes back, so a new tap signs up without the photo.
        if(done){
        // The email serves as both username and email address, so USERNAME_TAKEN below means the
        // email is already registered.
        ParseUser user = new ParseUser();
        user.setUsername(DataHolder.getInstance().getNovo_email());
        user.setPassword(DataHolder.getInstance().getNovo_senha());
        user.setEmail(DataHolder.getInstance().getNovo_email());

        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("signUP","SUCESSO");
                    // Runs only after sign-up succeeds, when ParseUser.getCurrentUser() returns
                    // the new user; its id and username link the Person back to it.
                    person = new ParseObject("Person");
                    person.put("Name",DataHolder.getInstance().getNovo_nome());
                    person.put("Lastname",DataHolder.getInstance().getNovo_sobreNome());
                    person.put("Gender",DataHolder.getInstance().getNovo_genero());
                    person.put("DateOfBirth",DataHolder.getInstance().getNovo_dataDeNascimento());
                    person.put("LocalOfBirth",DataHolder.getInstance().getNovo_localDeNascimento());
                    person.put("LocalOfResidence",DataHolder.getInstance().getNovo_localDeResidencia());
                    person.put("userID", ParseUser.getCurrentUser().getObjectId());
                    person.put("Email",ParseUser.getCurrentUser().getUsername());
                    // Without a photo, the URL field holds the marker "notposted" instead.
                    if(foto_add){
                        person.put("ProfilePhoto",imageFile);
                        person.put("ProfilePhotoUrl",image_url);
                        }else{
                            person.put("ProfilePhotoUrl","notposted");
                        }
                    Log.d("PERSONID",""+person.getObjectId());
                    person.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Log.d("PERSONID",""+person.getObjectId());
                                // The user is given the saved Person's id. This save runs in the
                                // background, and its result is not awaited before the move to
                                // Login.
                                ParseUser.getCurrentUser().put("PersonID",person.getObjectId());
                                ParseUser.getCurrentUser().saveInBackground();
                                // The entered values are cleared only once both records exist, and
                                // then Login replaces this screen.
                                DataHolder.getInstance().clearNovo();

                                Intent intent = new Intent();
                                intent.setClass(NovaConta.this, Login.class);
                                startActivity(intent);
                                finish();
                            }else{
                                signUpError();
                            }
                        }
                    });
                } else {
                    // Sign-up failed, so the spinner is swapped back to the icon and the loader's
                    // parent is made clickable again.
                    Log.d("signUP","ERRO: "+e.toString());
                    loader.setVisibility(View.GONE);
                    imv_criar.setVisibility(View.VISIBLE);
                    ((View) loader.getParent()).setClickable(true);
                    // Only a username-taken error gets a message, matched by its error code.
                    // Other sign-up errors are only logged.
                    if(e.getCode()==ParseException.USERNAME_TAKEN){
                        Toast.makeText(activity, getString(R.string.new_account_email_used), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        }
    }

    /**
     * The oid parameter shadows the field and holds the same value. The user carries PersonID from
     * the start; after sign-up, the Person is fetched by objectId and given the new user's id and,
     * if a photo was uploaded, its file and URL. Without a photo, the Person's existing photo
     * fields are left as they were.
     */
    public void createUserForPerson(String oid){
        if(done){
            ParseUser user = new ParseUser();
            user.setUsername(DataHolder.getInstance().getNovo_email());
            user.setPassword(DataHolder.getInstance().getNovo_senha());
            user.setEmail(DataHolder.getInstance().getNovo_email());
            user.put("PersonID",oid);

            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.d("signUP","SUCESSO");

                        // The lookup waits until sign-up is done, so the current user's id is
                        // available to write into the Person.
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
                        query.whereEqualTo("objectId", oid);
                        query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject person, ParseException e1) {
                        if (e1 == null) {
                            person.put("userID",ParseUser.getCurrentUser().getObjectId());
                            if(foto_add){
                                person.put("ProfilePhoto",imageFile);
                                person.put("ProfilePhotoUrl",image_url);
                            }

                            person.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        // Same ending as for a new account: clear the entered
                                        // values and go to Login.
                                        DataHolder.getInstance().clearNovo();

                                        Intent intent = new Intent();
                                        intent.setClass(NovaConta.this, Login.class);
                                        startActivity(intent);
                                        finish();
                                    }else{
                                        signUpError();
                                    }
                                }
                            });

                        } else {
                            // The Person lookup failed, so the account is not linked to it.
                            e1.printStackTrace();
                            signUpError();
                        }
                        }
                        });
                    } else {
                        // Unlike createParseUser, this path shows no toast for any sign-up error;
                        // it only restores the button.
                        Log.d("signUP","ERRO: "+e.toString());
                        loader.setVisibility(View.GONE);
                        imv_criar.setVisibility(View.VISIBLE);
                        ((View) loader.getParent()).setClickable(true);
                    }
                }
            });
        }
    }

    /** Gives the button back after the account's Person could not be written. */
    public void signUpError(){
        loader.setVisibility(View.GONE);
        imv_criar.setVisibility(View.VISIBLE);
        ((View) loader.getParent()).setClickable(true);
        Toast.makeText(activity, getString(R.string.new_account_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers camera, gallery or cancel; the chosen item index drives the switch, and cancel falls
     * through to default.
     */
    public void pickImage(){
        final CharSequence[] items  = { getString(R.string.photo_take), getString(R.string.photo_select), getString(R.string.cancel)};

        // Create a new AlertDialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.media_select));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item)  {
                    case 0:
                        // by opening the file camera
                        // to be saved in the folder
                        File folder = new File(Environment.getExternalStorageDirectory()+ File.separator+"Family Tree");
                        // Creates the folder on first use; the result of mkdirs is not checked.
                        folder.mkdirs();

                        // we create a file with a timestamped name
                        Format formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        // The name is IMG_ followed by the yyyyMMdd_HHmmss stamp and .png.
                        String foto = String.format("IMG_" + formatter.format(new Date()) + ".png");

                        Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File f = new File(folder, foto);
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(f));
                        // The path is stored before the camera is launched, because
                        // onActivityResult reads the photo from this path and not from the
                        // returned intent.
                        selectedImageUri = Uri.fromFile(f);
                        Log.d("URIIIIIII",""+selectedImageUri.toString());

                        startActivityForResult(intent2 ,TAKE_PICTURE);

                        break;
                    case 1:
                        // Intent to open the image selector in the gallery
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The chooser result returns as SELECT_PICTURE, with the picked content
                        // URI in the intent's data.
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Cancelled or failed results are ignored. Both handled cases put a downsized bitmap into
     * DataHolder, plus EXIF data when a file path is known, and then open Cropper; onResume later
     * looks in DataHolder for a finished bitmap.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // we check the path where we'll put the cropped image
        File folder = new File(Environment.getExternalStorageDirectory()+ File.separator+"Family Tree");
        folder.mkdirs();
        Format formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // This file is built for every result but used only in the camera case, where it becomes
        // the new selectedImageUri.
        String foto = "IMG_" + formatter.format(new Date()) + ".jpg";
        File croppedImageFile = new File(folder, foto);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE:
                    // if the user selects a picture from the gallery

                    Uri pickedImage = data.getData();
                    // Let's read picked image path using content resolver
                    String[] filePath = { MediaStore.Images.Media.DATA };
                    // Asks the content provider for the picked image's file path through the DATA
                    // column.
                    Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
                    String imagePath = null;
                    // The three checks guard the read: a null cursor, an empty cursor or a cursor
                    // without the column all leave imagePath null.
                    if(cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) >= 0){
                        imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    }
                    // The DATA column can be missing or null when the picked content has no file path. The
                    // image is then decoded from the content stream, and no EXIF data is stored
                    // for it.
                    if(imagePath==null){
                        // no file path available, read the image through the content resolver
                        InputStream imageStream;
                        try {
                            imageStream = getContentResolver().openInputStream(pickedImage);
                            Bitmap bitmap= BitmapFactory.decodeStream(imageStream);
                            Bitmap resized = Utils.resizeBitmap(this,bitmap);
                            DataHolder.getInstance().setPreBitmap(resized);
                            imageStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        ExifInterface exif = null;
                        try {
                            exif = new ExifInterface(imagePath);

                            DataHolder.getInstance().setExif(exif);
                            Bitmap bitmap = Utils.decodeSampledBitmapFromFile(this, imagePath);
                            Bitmap resized = Utils.resizeBitmap(this,bitmap);
                            DataHolder.getInstance().setPreBitmap(resized);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The cursor is closed after both branches and can be null here.
                    if(cursor != null) cursor.close();

                    // Cropper is opened even when decoding threw and setPreBitmap was skipped.
                    Intent intent = new Intent(this, Cropper.class);
                    startActivity(intent);

                    break;
                case TAKE_PICTURE:
                    // The camera file's path is kept in aux because selectedImageUri is replaced
                    // on the next line.
                    Uri aux = selectedImageUri;
                    // after taking the picture and change the path of the photo to the place we reserved
                    selectedImageUri = Uri.fromFile(croppedImageFile);
                    try {
                        // Unlike the gallery case, the camera image is only sampled down here and
                        // is not passed through resizeBitmap.
                        Bitmap resizedBitmap = Utils.decodeSampledBitmapFromFile(this, aux.getPath());
                        ExifInterface exif = new ExifInterface(aux.getPath());
                        DataHolder.getInstance().setPreBitmap(resizedBitmap);
                        DataHolder.getInstance().setExif(exif);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent intent2 = new Intent(this, Cropper.class);
                    startActivity(intent2);

                    break;
                default: break;
            }
        }
    }

    public void onResume(){
        super.onResume();

        Bitmap bitmap = DataHolder.getInstance().getPostBitmap();

        // A waiting bitmap is used once and then cleared at the end. This keeps later resumes from
        // uploading the same photo again. fotoPerfil is null when the activity was recreated after
        // the photo row was tapped; the photo is then uploaded without being shown in the row.
        if(bitmap !=null) {
            if(fotoPerfil != null){
                fotoPerfil.setImageBitmap(bitmap);
                fotoPerfil.setPadding(0,0,0,0);
            }
            bitmapPost = bitmap;
            foto_add = true;
            saveImage();
            DataHolder.getInstance().setPostBitmap(null);
        }
    }

    /**
     * Compresses bitmapPost to JPEG at quality 100 under a timestamped name and uploads it as a
     * ParseFile. done is cleared before the upload starts so sign-up calls wait, and the callback
     * sets it again on success and on failure.
     */
    public void saveImage(){
        Format formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String foto = "IMG_" + formatter.format(new Date()) + ".jpg";

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmapPost.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        byte[] image = stream.toByteArray();

        imageFile = new ParseFile(
                foto, image);

        done = false;
        imageFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // The URL is known only after the upload, so it is read here for the Person's
                    // ProfilePhotoUrl.
                    done = true;
                    image_url = imageFile.getUrl();
                    // ok means the password was confirmed while the upload ran, so the deferred
                    // sign-up starts now, using the same oid choice as confirmPassword.
                    if(ok){
                        if(oid.equals("not")){
                            createParseUser();
                        }else {
                            createUserForPerson(oid);
                        }
                    }
                }else{
                    // The photo is dropped; a sign-up that waited for it gets its button back.
                    done = true;
                    foto_add = false;
                    Toast.makeText(activity, getString(R.string.photo_fail), Toast.LENGTH_SHORT).show();
                    if(ok){
                        loader.setVisibility(View.GONE);
                        imv_criar.setVisibility(View.VISIBLE);
                        ((View) loader.getParent()).setClickable(true);
                    }
                }
            }
        });
    }

    /**
     * Stores a fixed label for the chosen gender in DataHolder. A click that leaves the button
     * unchecked keeps the earlier value, and the value is logged in either case.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        Utils.hideKeyboard(view, activity);
        switch(view.getId()) {
            case R.id.male:
                if (checked)
                    DataHolder.getInstance().setNovo_genero("Masculino");
                Log.d("GENDER",DataHolder.getInstance().getNovo_genero());
                break;
            case R.id.female:
                if (checked)
                    DataHolder.getInstance().setNovo_genero("Feminino");
                Log.d("GENDER",DataHolder.getInstance().getNovo_genero());
                break;
            case R.id.nao_especificado:
                if (checked)
                    DataHolder.getInstance().setNovo_genero("N/E");
                Log.d("GENDER",DataHolder.getInstance().getNovo_genero());
                break;
        }
    }
}
