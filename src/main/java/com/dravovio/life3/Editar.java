/*
 * Edits an existing Person record stored through Parse, identified by the "oid" intent extra,
 * using a list of form rows built by setCampos and shown through AdapterEditar. editPerson reads
 * the pending values from the DataHolder singleton, which the gender radio buttons and the date
 * picker here write to, copies them into the queried Person and saves it. Tapping the photo row
 * opens a camera or gallery chooser; the result is decoded into DataHolder's pre-bitmap and handed
 * to Cropper, and onResume takes the cropped post-bitmap and uploads it in saveImage. criarConta
 * validates, confirmEdit asks for confirmation, and the done and ok flags make sure any photo
 * upload finishes before the Person is saved. On success the pending values are cleared and
 * TreeViewController is started in a new task.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.life3.Adapters.AdapterEditar;
import com.dravovio.life3.Tipos.TipoItemNovaConta;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.pkmmte.view.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Editar extends ActionBarActivity {

    AdapterEditar adapterNovaConta;
    /**
     * Row order fixes the positions the rest of the class relies on: 1 name, 2 last name, 5 birth
     * date, 8 photo.
     */
    private List<TipoItemNovaConta> campos;
    /**
     * Reset to true by criarConta before each check; only checkValid sets it to false.
     */
    boolean valid = true;
    Activity activity = this;
    File photo = null;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int CROP_PICTURE = 3;
    /**
     * Holds the file the camera is told to write to, so the TAKE_PICTURE result can be read from
     * it; onActivityResult then replaces it with the uri of a new .jpg file.
     */
    Uri selectedImageUri;
    /**
     * The cropped bitmap taken in onResume, which saveImage compresses and uploads.
     */
    Bitmap bitmapPost;
    /**
     * Taken from the tapped photo row, so it is only set once row 8 has been tapped; onResume
     * draws the cropped image into it.
     */
    CircularImageView fotoPerfil;
    /**
     * Set by saveImage and its upload callback; written into the Person only while foto_add is
     * true.
     */
    ParseFile imageFile;
    String image_url, oid;
    /**
     * True once a cropped photo has arrived in onResume, and set back to false if its upload
     * fails.
     */
    Boolean foto_add = false;
    /**
     * done is false while a photo upload runs; ok is true once the user has pressed OK in the
     * confirmation dialog and the edit is still pending.
     */
    boolean done = true, ok = false;
    RelativeLayout conteiner;
    /**
     * loader, imv_criar and botao come from the view passed to criarConta. The Parse callbacks
     * reuse them to restore the button, which is safe only because ok, and with it every callback
     * path that touches them, is set after criarConta has run.
     */
    ProgressBar loader;
    ImageView imv_criar;
    View botao;
    ListView list;
    final Context context = this;
    /**
     * Static so the static DatePickerFragment can reach the date row's text view without a
     * reference to the activity; it is set when row 5 is tapped.
     */
    static TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nova_conta);
        Utils.initializeImageLoader(this);

        Utils.setActionBar(this, getString(R.string.edit));
        ImageView logo = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        conteiner = (RelativeLayout) findViewById(R.id.conteiner);
        // Must run before setListView, because the adapter is built with oid.
        getExtras();
        setCampos();
        setListView();
    }

    @Override
    public void onBackPressed() {
        // Drops the pending edit values held in DataHolder before leaving, the same clearing that
        // a successful save does.
        DataHolder.getInstance().clearNovo();
        super.onBackPressed();
    }

    public void getExtras() {
        // The objectId of the Person to edit. It is the query key in editPerson, is passed to the
        // adapter and is compared with the user's PersonID in confirmEdit.
        oid = getIntent().getStringExtra("oid");
    }

    public void setCampos() {
        // The list order sets each row's position. checkValid flags indexes 1 and 2, and the click
        // listener tests 5 and 8, so a change of order here must be matched there.
        TipoItemNovaConta item1 = new TipoItemNovaConta(0, getString(R.string.new_account_required), false, "", true);
        TipoItemNovaConta item2 = new TipoItemNovaConta(R.drawable.user32, getString(R.string.name), false, "", true);
        TipoItemNovaConta item3 = new TipoItemNovaConta(R.drawable.user32, getString(R.string.new_account_lastname), false, "", true);
        TipoItemNovaConta item4 = new TipoItemNovaConta(0, getString(R.string.new_account_optional), false, "", false);
        TipoItemNovaConta item5 = new TipoItemNovaConta(R.drawable.sexo32, getString(R.string.new_account_gender), false, "", false);
        TipoItemNovaConta item6 = new TipoItemNovaConta(R.drawable.nasc32, getString(R.string.new_account_date), false, "", false);
        TipoItemNovaConta item7 = new TipoItemNovaConta(R.drawable.local32, getString(R.string.new_account_local_birth), false, "", false);
        TipoItemNovaConta item8 = new TipoItemNovaConta(R.drawable.user32, getString(R.string.new_account_local_residence), false, "", false);
        TipoItemNovaConta item9 = new TipoItemNovaConta(R.drawable.foto32, getString(R.string.new_account_photo), false, "");
        TipoItemNovaConta item10 = new TipoItemNovaConta(0, "", false, "");

        campos = new ArrayList<TipoItemNovaConta>();
        campos.add(item1);
        campos.add(item2);
        campos.add(item3);
        campos.add(item4);
        campos.add(item5);
        campos.add(item6);
        campos.add(item7);
        campos.add(item8);
        campos.add(item9);
        campos.add(item10);
    }

    public void setListView() {
        list = (ListView) findViewById(R.id.list);

        adapterNovaConta = new AdapterEditar(this, campos,oid);
        list.setAdapter(adapterNovaConta);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Any row tap hides the keyboard first, so the dialogs below are not covered by
                // it.
                Utils.hideKeyboard(view, activity);

                // The photo row: fotoPerfil is caught from this row view so onResume can later
                // show the cropped image in it.
                if (position == 8) {
                    pickImage();
                    fotoPerfil = (CircularImageView) view.findViewById(R.id.fotoPerfil);
                }
                else if (position == 5){
                    // The date row's text view is stored before the picker opens, so onDateSet
                    // writes into this row.
                    tv = (TextView) view.findViewById(R.id.edit);
                    showDatePickerDialog();
                }
            }
        });
    }

    /**
     * Uses the framework fragment manager because DatePickerFragment extends
     * android.app.DialogFragment, not the support class.
     */
    public void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Both checks always run, so an empty name and an empty last name each get their error flag
     * and their toast. It only ever sets valid to false. For example, an empty name with last name
     * "Silva" flags row 1, clears row 2's flag and leaves valid false.
     */
    public void checkValid(View v) {
        // Check if Name has something
        if (DataHolder.getInstance().getNovo_nome().isEmpty()) {
            valid = false;
            campos.get(1).setError(true);
            v.setClickable(true);
            Toast
                    .makeText(this, getString(R.string.name_empty), Toast.LENGTH_SHORT)
                    .show();
        } else
            campos.get(1).setError(false);

        // Check if Last Name has something
        if (DataHolder.getInstance().getNovo_sobreNome().isEmpty()) {
            valid = false;
            campos.get(2).setError(true);
            v.setClickable(true);
            Toast.makeText(this, getString(R.string.lastname_empty),
                    Toast.LENGTH_SHORT).show();
        } else
            campos.get(2).setError(false);

    }

    /**
     * Does nothing while done is false, that is, while a photo upload is running. The upload
     * callback in saveImage calls it again when ok is set. The query matches by objectId, and each
     * Person returned is updated and saved through savePerson.
     */
    public void editPerson() {
        if(done){
            // Find the person being edited
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
            query.whereEqualTo("objectId", oid);
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        for (int i = 0; i < objects.size(); i++) {
                            Log.d("objects", "" + objects.get(i).getObjectId());
                            ParseObject person = objects.get(i);
                            Log.d("GENERO", DataHolder.getInstance().getNovo_genero());

                            // Copy the edited values into the person
                            person.put("Name", DataHolder.getInstance().getNovo_nome());
                            person.put("Lastname", DataHolder.getInstance().getNovo_sobreNome());
                            person.put("Gender", DataHolder.getInstance().getNovo_genero());
                            person.put("DateOfBirth", DataHolder.getInstance().getNovo_dataDeNascimento());
                            person.put("LocalOfBirth", DataHolder.getInstance().getNovo_localDeNascimento());
                            person.put("LocalOfResidence", DataHolder.getInstance().getNovo_localDeResidencia());
                            if(foto_add){
                                person.put("ProfilePhoto", imageFile);
                                person.put("ProfilePhotoUrl", image_url);
                            }
                            savePerson(person);
                        }
                    } else {
                        // A failed query clears the pending confirmation and gives back the
                        // button, loader and icon, so the edit can be sent again.
                        ok = false;
                        loader.setVisibility(View.GONE);
                        imv_criar.setVisibility(View.VISIBLE);
                        botao.setClickable(true);
                        Toast.makeText(activity, getString(R.string.edit_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * On success the pending values are cleared and TreeViewController is started with NEW_TASK
     * and CLEAR_TASK, which removes this activity and the rest of the task. treeID is read from
     * DataHolder after clearNovo. On failure the activity finishes and shows an error toast.
     */
    public void savePerson(ParseObject person) {
        person.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {

                if (e == null) {
                    DataHolder.getInstance().clearNovo();
                    loader.setVisibility(View.GONE);
                    imv_criar.setVisibility(View.VISIBLE);
                    Toast
                            .makeText(context,
                                    getString(R.string.edit_success), Toast.LENGTH_SHORT)
                            .show();

                    // Sends the "edited" event with this Person's objectId through Utils.
                    Utils.sendParseEvent("edited", oid);

                    Intent i = new Intent(Editar.this, TreeViewController.class);
                    i.putExtra("treeID", DataHolder.getInstance().getTreeID());
                    i.putExtra("fromEdit", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                } else {
                    finish();
                    Toast
                            .makeText(activity, getString(R.string.edit_error),
                                    Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Runs after a failed checkValid: it gives back the button, hides the keyboard and refreshes
     * the list so its rows are drawn again with the error flags checkValid just set.
     * invalidateViews makes the visible rows rebind at once.
     */
    public void setError(View v) {
        v.setClickable(true);

        Utils.hideKeyboard(conteiner, this);
        list.requestFocus();

        adapterNovaConta.notifyDataSetChanged();
        list.invalidateViews();

    }

    /**
     * The message depends on whether oid equals the current user's PersonID field, so editing
     * one's own profile shows a different warning. OK sets ok, shows the loader and calls
     * editPerson. If a photo upload is still running, that call does nothing and the upload
     * callback carries on with the edit.
     */
    public void confirmEdit() {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(getString(R.string.atention));
        if(oid.equals(ParseUser.getCurrentUser().getString("PersonID")))
            alert.setMessage(getString(R.string.profile_edit_yours));
        else
            alert.setMessage(getString(R.string.profile_edit));
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                ok = true;
                loader.setVisibility(View.VISIBLE);
                imv_criar.setVisibility(View.GONE);
                editPerson();
            }
        });
        alert.setNegativeButton(getString(R.string.cancel).toUpperCase(),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancel() also fires the OnCancelListener below, which makes the button
                        // clickable again.
                        dialog.cancel();
                    }
                });
        // Cancelling, by the button or by Back, lets the edit be sent again.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                botao.setClickable(true);
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }

    /**
     * Takes the tapped view; loader and imv_criar are found as its children and kept in fields for
     * the callbacks.
     */
    public void criarConta(View v) {

        valid = true;
        // Blocks repeated taps. It is made clickable again by checkValid or setError on invalid
        // input, and when the confirmation is cancelled or the save fails.
        v.setClickable(false);
        botao = v;
        loader = (ProgressBar) v.findViewById(R.id.loader);
        // Tints the spinner white through its indeterminate drawable.
        loader.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                PorterDuff.Mode.SRC_IN);
        imv_criar = (ImageView) v.findViewById(R.id.imv_criar);

        // Validation runs after the view references are set, because the failure paths use them.
        checkValid(v);

        if (valid) {

            confirmEdit();

        } else {

            setError(v);

        }
    }

    public void pickImage() {
        // Item index 0 opens the camera, 1 the gallery, and 2 (cancel) falls through to default
        // and only closes the dialog.
        final CharSequence[] items = {getString(R.string.photo_take), getString(R.string.photo_select), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.media_select));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {

                    case 0:

                        // Makes the "Family Tree" folder on external storage if it is missing and
                        // names the capture "IMG_" plus a yyyyMMdd_HHmmss timestamp plus ".png".
                        File directory = new File(Environment.getExternalStorageDirectory()
                                + File.separator + "Family Tree");
                        directory.mkdirs();

                        SimpleDateFormat dateInFilename = new SimpleDateFormat(
                                "yyyyMMdd_HHmmss");
                        String foto = "IMG_" + dateInFilename.format(new Date()) + ".png";
                        Intent intent2 = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        File photo = new File(directory, foto);
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                        // Kept in a field because the camera writes to EXTRA_OUTPUT, and
                        // onActivityResult reads the image from this path, not from the result
                        // intent.
                        selectedImageUri = Uri.fromFile(photo);
                        Log.d("URIIIIIII", selectedImageUri.toString());
                        startActivityForResult(intent2, TAKE_PICTURE);

                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent,
                                "Select Picture"), SELECT_PICTURE);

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
     * Results other than RESULT_OK are ignored, but the folder and the timestamped .jpg name are
     * still prepared first on every call. Both branches leave a bitmap in DataHolder's pre-bitmap
     * and start Cropper with startActivity, not for a result. Cropper's output comes back through
     * DataHolder's post-bitmap, which onResume checks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Uri selectedImage;
        File directory = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Family Tree");
        directory.mkdirs();

        SimpleDateFormat dateInFilename = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        String foto = "IMG_" + dateInFilename.format(new Date()) + ".jpg";
        File croppedImageFile = new File(directory, foto);


        if (resultCode == RESULT_OK)
            switch (requestCode) {

                case SELECT_PICTURE:

                    selectedImage = data.getData();

                    // Asks MediaStore for the file path column of the picked content uri.
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePath, null, null, null);
                    // Without a cursor or its file path column, the image is read from its stream.
                    String imagePath = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) >= 0)
                            imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                        cursor.close();
                    }

                    // The stream path sets no Exif in DataHolder; it decodes the whole stream and
                    // resizes it through Utils.
                    if (imagePath == null) {
                        InputStream imageStream;
                        try {
                            imageStream = getContentResolver().openInputStream(
                                    selectedImage);
                            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);

                            Bitmap resizedbitmap = Utils.resizeBitmap(this, bitmap);

                            DataHolder.getInstance().setPreBitmap(resizedbitmap);
                            imageStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // With a file path, the Exif data is kept with the bitmap, which is
                            // decoded sampled and then resized.
                            ExifInterface exif = new ExifInterface(imagePath);
                            DataHolder.getInstance().setExif(exif);
                            Bitmap bitmap = Utils.decodeSampledBitmapFromFile(this, imagePath);
                            Bitmap resizedbitmap = Utils.resizeBitmap(this, bitmap);

                            DataHolder.getInstance().setPreBitmap(resizedbitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Cropper is started even if decoding threw, so it may receive whatever
                    // pre-bitmap DataHolder already holds.
                    Intent intent = new Intent(this, Cropper.class);
                    startActivity(intent);

                    break;

                case TAKE_PICTURE:

                    // aux keeps the camera file's uri before the field is overwritten with the
                    // .jpg file's uri.
                    Uri aux = selectedImageUri;
                    selectedImageUri = Uri.fromFile(croppedImageFile);

                    try {
                        // The camera image is decoded sampled but, unlike the gallery path, is not
                        // passed through resizeBitmap.
                        Bitmap sourceBitmap = Utils.decodeSampledBitmapFromFile(this, aux.getPath());
                        ExifInterface exif = new ExifInterface(aux.getPath());

                        DataHolder.getInstance().setPreBitmap(sourceBitmap);
                        DataHolder.getInstance().setExif(exif);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent intent2 = new Intent(this, Cropper.class);
                    startActivity(intent2);
                    break;

                default:

                    break;
            }
    }


    /**
     * Runs on every resume, including the return from Cropper. A waiting post-bitmap is shown,
     * uploaded and then cleared from DataHolder, so each cropped image is uploaded only once.
     */
    @Override
    public void onResume(){
        super.onResume();
        Bitmap bitmap = DataHolder.getInstance().getPostBitmap();
        if(bitmap != null){
            fotoPerfil.setImageBitmap(bitmap);
            // Removes the padding around the placeholder so the photo fills the circular view.
            fotoPerfil.setPadding(0, 0, 0, 0);
            bitmapPost = bitmap;
            foto_add = true;

            saveImage();

            DataHolder.getInstance().setPostBitmap(null);
        }

    }

    /**
     * Compresses bitmapPost to JPEG at quality 100 in memory and wraps the bytes in a ParseFile
     * named "IMG_" plus a timestamp plus ".jpg".
     */
    public void saveImage() {

        SimpleDateFormat dateInFilename = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        String foto = "IMG_" + dateInFilename.format(new Date()) + ".jpg";
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmapPost.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] image = stream.toByteArray();

        imageFile = new ParseFile(foto, image);

        // While false, editPerson does nothing. The OK button then only sets ok, and the upload
        // callback below runs the edit once the photo is stored. If the upload fails, the photo is
        // dropped and a confirmed edit gives the button back, to be sent again without it.
        done = false;

        imageFile.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {
                if (e == null) {
                    done = true;
                    // The URL exists only after a successful save, and it becomes ProfilePhotoUrl.
                    image_url = imageFile.getUrl();
                    if(ok)
                        editPerson();
                } else {
                    done = true;
                    foto_add = false;
                    if (ok) {
                        ok = false;
                        loader.setVisibility(View.GONE);
                        imv_criar.setVisibility(View.VISIBLE);
                        botao.setClickable(true);
                    }
                    // The failure toast shows whether or not the edit had already been confirmed.
                    Toast.makeText(activity, getString(R.string.photo_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Stores a fixed gender code in DataHolder, "Masculino", "Feminino" or "N/E", which editPerson
     * writes to Gender. The value changes only when the tapped button ends up checked.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        Utils.hideKeyboard(view, activity);

        // Check which radio button was clicked

        switch (view.getId()) {

            case R.id.male:
                if (checked) {
                    DataHolder.getInstance().setNovo_genero("Masculino");

                }
                Log.d("GENDER", DataHolder.getInstance().getNovo_genero());
                break;

            case R.id.female:
                if (checked) {
                    DataHolder.getInstance().setNovo_genero("Feminino");
                }
                Log.d("GENDER", DataHolder.getInstance().getNovo_genero());
                break;

            case R.id.nao_especificado:
                if (checked) {
                    DataHolder.getInstance().setNovo_genero("N/E");

                }
                Log.d("GENDER", DataHolder.getInstance().getNovo_genero());

                break;

        }
    }


    /**
     * Static nested fragment, so it can be rebuilt by the framework without an outer instance; it
     * reaches the row through the static tv.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog DPD = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day);
            // Shows spinners without the calendar view, in the holo light theme.
            DPD.getDatePicker().setCalendarViewShown(false);
            DPD.getDatePicker().setSpinnersShown(true);

            Calendar cal = Calendar.getInstance();
            // Calendar.set(year, month, day) with year 0 and zero-based month index 1. The
            // resulting instant is the earliest date the picker allows, and the current time from
            // c is the latest.
            cal.set(0,1, 1);

            DPD.getDatePicker().setMinDate(cal.getTimeInMillis());
            DPD.getDatePicker().setMaxDate(c.getTimeInMillis());


            return DPD;
        }

        /**
         * DatePicker months are zero-based, so one is added: month index 11 is written as 12. Days
         * and months are not zero-padded. The same string is shown in the row and stored as the
         * birth date.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Store the chosen date as day/month/year
            String data = day + "/" + (month + 1) + "/" + year;

            tv.setText(data);
            DataHolder.getInstance().setNovo_dataDeNascimento(data);
        }
    }


}
