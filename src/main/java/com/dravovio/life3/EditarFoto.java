/*
 * Lets the user edit an existing post: it loads the author's name, photo and colour, and the
 * post's photo and caption, then saves a new caption and, optionally, a new voice clip. Holding
 * the audio button records to a fixed file, and audio_file marks whether the last stop succeeded.
 * Tapping the edit button first uploads that recording as a ParseFile when one exists, then
 * updates the Post, and only then closes the screen. The delete button removes the Post and closes
 * the screen. Every Parse call is asynchronous, and its callback decides the next step.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.life3.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.pkmmte.view.CircularImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EditarFoto extends ActionBarActivity {
    LinearLayout ll_container;
    EditText legenda;

    RelativeLayout relative;
    TextView nome;
    CircularImageView fotoPerfil;
    View fundo;
    ImageView editar_imagem;
    LinearLayout delete;
    ImageView delete_imagem;
    TextView delete_text;

    LinearLayout audio;
    LinearLayout postar;
    TextView editar;
    ProgressBar loader, loader_audio;
    ImageView nova_foto;
    String uid, oid;
    RelativeLayout cropLayout;

    Activity mActivity;

    //Audio
    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Static path that AudioRecordTest fills in. Every recording writes to the same file, so each
     * new one overwrites the last.
     */
    private static String mFileName = null;

    private MediaRecorder mRecorder = null;

    private MediaPlayer   mPlayer = null;

    public void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    public void startRecording(){
        // Sets mFileName here because setOutputFile below reads it.
        AudioRecordTest();

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        // MediaRecorder needs the output format set before the encoder, and the whole setup done
        // before prepare().
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            // If prepare() fails, start() never runs, so the later stop() throws and stopRecording
            // reports the audio error.
            Log.e(LOG_TAG, "prepare() failed!!!!!");
        }
    }

    /**
     * True only after a successful stop. Each new press clears it, and createParseFile reads it to
     * decide whether to upload audio.
     */
    Boolean audio_file = false;
    File f;

    /**
     * stop() throws a RuntimeException when no valid audio was captured, for example after a very
     * short press. That case clears audio_file, so the post is saved without audio. The recorder
     * is released either way, unless onPause already released it.
     */
    public void stopRecording(){
        try {
            mRecorder.stop();
            audio_file = true;
            Toast.makeText(mActivity, getString(R.string.audio_success), Toast.LENGTH_SHORT).show();
        }
        catch (RuntimeException stopException) {
            audio_file = false;
            Toast.makeText(mActivity, getString(R.string.audio_error), Toast.LENGTH_SHORT).show();
        }

        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        f = new File(mFileName);
    }

    /**
     * Builds the recording path from the root of external storage plus a fixed file name.
     */
    public void AudioRecordTest(){
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += "/audiorecordtest.3gpp";
    }

    /**
     * If the screen pauses during a hold, the recorder is released here. The later ACTION_UP then
     * calls stop() on null, and the NullPointerException is a RuntimeException, so stopRecording's
     * catch clears audio_file.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
    //Fim do Audio

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nova_postagem);
        mActivity = this;


        Utils.initializeImageLoader(this);
        Utils.setActionBar(this, "");

        // The order matters. The extras must be read before any query uses uid or oid. The views
        // must be found before callbacks write into them. setPostButton must run before
        // findEditablePost, because the latter calls setClickable on postar.
        getExtras();
        findViews();
        setTitleTextAndPhoto(uid);
        setDeleteButton();
        setAudioButton();
        setPostButton();
        findEditablePost();
    }

    public void getExtras(){
        uid = getIntent().getStringExtra("uid");
        oid = getIntent().getStringExtra("oid");
    }

    public void findViews(){
        relative = (RelativeLayout) findViewById(R.id.relative);
        nome = (TextView) findViewById(R.id.nome);
        fotoPerfil = (CircularImageView) findViewById(R.id.fotoPerfil);
        fundo = findViewById(R.id.fundo);
        // One listener, shared by the photo and the container, so that tapping outside the caption
        // closes the keyboard.
        View.OnClickListener hide = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(v, mActivity);
            }
        };

        nova_foto = (ImageView) findViewById(R.id.foto_nova);
        nova_foto.setOnClickListener(hide);

        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        ll_container.setOnClickListener(hide);

        legenda = (EditText) findViewById(R.id.legenda);

        editar_imagem = (ImageView) findViewById(R.id.postar_image);
        // The layout is shared with the new-post screen, so the button's icon and label are
        // switched to editing here.
        editar_imagem.setImageResource(R.drawable.editar150);

        loader = (ProgressBar) findViewById(R.id.loader);
        // Tints the indeterminate spinner white. It stays hidden until a save starts.
        loader.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        loader.setVisibility(View.GONE);

        loader_audio = (ProgressBar) findViewById(R.id.loader_audio);
        loader_audio.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        loader_audio.setVisibility(View.GONE);

        editar = (TextView) findViewById(R.id.postar_text);
        editar.setText("EDITAR");

    }

    public void setTitleTextAndPhoto(String uid){
        // Loads the author's Person record for the header.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
        query.whereEqualTo("objectId", uid);

        Log.d("OBJECTID", uid);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> persons, ParseException e) {
                if (e == null) {
                    Log.d("QUERY", "ACABOU");
                    // Each match overwrites the header, so the last one wins. An objectId match
                    // returns at most one record. On error the header keeps its layout defaults.
                    for (int i = 0; i < persons.size(); i++) {
                        Log.d("persons", "" + persons.get(i).getObjectId());
                        ParseObject person = persons.get(i);
                        Utils.setImageFromUrl(person.getString("ProfilePhotoUrl"), fotoPerfil);
                        nome.setText(person.getString("Name"));
                        // Utils picks the header background from the person's Gender value.
                        Utils.setBackgroundColor(mActivity, fundo, person.getString("Gender"));
                    }
                }
            }
        });
    }

    public void setDeleteButton(){
        // The layout's tag slot is reused as the delete button, with a bin icon and an upper-case
        // label.
        delete = (LinearLayout) findViewById(R.id.tag);
        delete_imagem = (ImageView) findViewById(R.id.tag_image);
        delete_imagem.setImageResource(R.drawable.lixo);
        delete_text = (TextView) findViewById(R.id.tag_text);
        delete_text.setText(getString(R.string.delete));
        delete_text.setAllCaps(true);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePost();
            }
        });
    }

    /**
     * Finds the Post by oid and deletes each match. The screen closes only when a delete succeeds.
     * A failed query or delete leaves the screen open and shows no message.
     */
    public void deletePost(){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
        query.whereEqualTo("objectId", oid);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    for (int i = 0; i < objects.size(); i++) {
                        objects.get(i).deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    EditarFoto.this.finish();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void setAudioButton() {
        audio = (LinearLayout) findViewById(R.id.audio);
        audio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer-index bits, so the action compares correctly with
                // the constants below even during multi-touch.
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        onRecord(true);
                        // Cleared after recording starts, so a flag left from an earlier clip
                        // cannot survive unless this clip's stop succeeds.
                        audio_file = false;
                        Toast.makeText(mActivity, getString(R.string.audio_hold), Toast.LENGTH_SHORT).show();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    // All three end the hold, so the recorder is stopped even when the gesture is
                    // cancelled or leaves the view.
                    case MotionEvent.ACTION_OUTSIDE:
                        v.setPressed(false);
                        onRecord(false);
                        break;
                }
                // Consuming the event keeps the rest of the gesture coming to this listener.
                // Without it, ACTION_UP would not arrive and recording would never stop.
                return true;
            }
        });
    }

    public void setPostButton() {
        postar = (LinearLayout) findViewById(R.id.postar);
        postar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Not clickable again until the edit fails, so a second tap cannot replace the
                // audio file that is still uploading.
                postar.setClickable(false);
                loader.setVisibility(View.VISIBLE);
                editar_imagem.setVisibility(View.GONE);
                // manageAudioFile calls editPost once the new audio, if any, is uploaded, so
                // audioFile and audio_url are set before editPost's callback reads them.
                manageAudioFile();
            }
        });
    }

    ParseFile audioFile = null;
    /**
     * Stays empty until an upload succeeds, and is written to the post only together with
     * audioFile.
     */
    String audio_url = "";

    /**
     * createParseFile must run before uploadParseFile, which only checks whether audioFile is
     * null.
     */
    public void manageAudioFile(){
        createParseFile();
        uploadParseFile();
    }

    public void createParseFile(){
        // The name is "AUD_", then the current time as yyyyMMdd_HHmmss, then ".3gpp", so it
        // changes every second.
        Format formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

        String date = formatter.format(new Date());
        String fileName = String.format("AUD_" + date + ".3gpp");

        // Reset on every tap, so an attempt without a new recording uploads nothing and editPost
        // leaves the post's stored audio untouched.
        audioFile = null;

        if(audio_file) {
            File f = new File(mFileName);
            // The whole recording is read into memory as one array sized from the file length.
            int size = (int) f.length();
            byte[] bytes = new byte[size];

            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Wraps the bytes read above. The file is sent only by uploadParseFile.
            audioFile = new ParseFile(fileName, bytes);
        }
    }

    public void uploadParseFile(){
        if (audioFile != null) {
            // On failure nothing is saved and the screen is given back.
            audioFile.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    if (e == null) {
                        // The URL is read only after the save succeeds, because a ParseFile gets
                        // its URL when it is uploaded.
                        getParseFileUrl();
                        editPost();
                    } else {
                        showEditError();
                    }
                }
            });
        } else {
            // With no new recording, the caption is saved straight away.
            editPost();
        }
    }

    public void getParseFileUrl(){
        if (audioFile != null) {
            audio_url = audioFile.getUrl();
        }
    }

    /**
     * Finds the Post by oid, writes the caption and any new audio, and saves it. Success sends an
     * "edited photo" event and closes the screen. A failed query or save goes to showEditError.
     */
    public void editPost(){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
        query.whereEqualTo("objectId", oid);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject post = objects.get(i);

                        // The caption is always replaced with the field's text, even when that
                        // text is empty.
                        post.put("legenda", legenda.getText().toString());

                        // The audio fields change only when a new clip was uploaded, so the post's
                        // earlier audio otherwise stays.
                        if(audioFile != null) {
                            post.put("audioFile", audioFile);
                            post.put("audio_url", audio_url);
                        }

                        loader.setVisibility(View.VISIBLE);

                        post.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    Utils.sendParseEvent("edited photo", oid);
                                    EditarFoto.this.finish();
                                } else {
                                    showEditError();
                                }
                            }
                        });
                    }
                } else {
                    showEditError();
                }
            }
        });
    }

    /**
     * Undoes the button state set in onClick, so the user can retry after the message.
     */
    public void showEditError(){
        postar.setClickable(true);
        loader.setVisibility(View.GONE);
        editar_imagem.setVisibility(View.VISIBLE);
        Toast.makeText(mActivity, getString(R.string.edit_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs in the background from onCreate. getFirst fails when no Post matches; the photo and
     * caption then keep their layout defaults. The edit button waits for the answer, so the
     * caption is not saved before it is shown.
     */
    public void findEditablePost(){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
        query.whereEqualTo("objectId", oid);
        postar.setClickable(false);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject post, ParseException e) {
                postar.setClickable(true);
                if (e == null) {
                    // Drops the layout's padding so that the loaded photo fills the view.
                    nova_foto.setPadding(0, 0, 0, 0);
                    // Universal Image Loader fetches the stored image_url into the view
                    // asynchronously.
                    ImageLoader.getInstance().displayImage(post.getString("image_url"), nova_foto);
                    legenda.setText(post.getString("legenda"));
                } else {
                    e.printStackTrace();
                }
            }
        });
    }
}
