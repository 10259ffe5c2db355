/*
 * Composes and publishes a photo post. The author's name, photo, gender and ids come from the
 * launching intent. A camera shot or gallery image is handed with its EXIF to the Cropper screen
 * through the DataHolder singleton. When the screen resumes and DataHolder holds a finished
 * bitmap, the photo is shown and uploaded as a ParseFile. A hold-to-record button adds an optional
 * uploaded voice clip, and taps on the photo in tag mode add person tags kept in three parallel
 * lists. Posting saves a Parse "Post" object and, on success, closes the screen and sends Parse
 * pushes to family members and tagged people, with buttons disabled while uploads or the save run.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.life3.Adapters.AdapterSuggestions;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyMember;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.pkmmte.view.CircularImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are state shared by the view listeners, the Parse callbacks and the lifecycle
 * methods, so a change to one path usually affects the others.
 */
public class NovaPostagem extends ActionBarActivity {

	/*------------------------------------------- DECLARACAO DE VARIAVEIS --------------------------------------------*/
	
	LinearLayout ll_container, postar, audio, tag, container_tags;
	RelativeLayout relative, relative_dark;
	EditText legenda;
	ParseUser user;
	/**
	 * Values read from the launching intent; userID is also copied into every push payload this
	 * screen sends.
	 */
	String firstName, photoUrl, genero, userID;
	TextView nome, text_tag;
	CircularImageView fotoPerfil;
	ProgressBar loader, loader_audio;
	ImageView postar_image, audio_image, nova_foto;
	Bitmap bitmapPost;
	File f;
	/**
	 * Counts the tags currently placed on the photo; the post gets the three tag fields only when
	 * it is above zero.
	 */
	int nTags = 0;
	/**
	 * The three tag lists are parallel: index i in tag_text, tag_position and tag_uid describes
	 * the same tag, so every add or remove must touch all three.
	 */
	ArrayList<String> tag_text = new ArrayList<String>();
	ArrayList<ArrayList<Double>> tag_position = new ArrayList<ArrayList<Double>>();
	ArrayList<String> tag_uid = new ArrayList<String>();
	AdapterSuggestions adapter;
	Activity mActivity;
	/**
	 * keyboard is set when the caption is tapped, and lets the next tap on the container or photo
	 * just close the keyboard. tags is true while the tag suggestion overlay is shown, and the
	 * back button checks it.
	 */
	boolean keyboard = false, crop = false, tags = false;

	/*------------------------------------------- DECLARACAO DE VARIAVEIS AUDIO ------------------------------------------*/
	private static final String LOG_TAG = "AudioRecordTest";
	/**
	 * Path of the recording file, set by AudioRecordTest before each recording and read back by
	 * createParseAudioFile.
	 */
	private static String mFileName = null;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	/**
	 * foto_add becomes true once a cropped photo arrives in onResume, gates tagging and posting,
	 * and goes back to false if that photo's upload fails.
	 */
	Boolean audio_file = false, foto_add = false;
	/**
	 * The post includes audioFile and audio_url only when audioFile is non-null; a failed audio
	 * upload sets it back to null.
	 */
	ParseFile audioFile;
	String audio_url;
	
	/*------------------------------------------- DECLARACAO DE VARIAVEIS FOTO -------------------------------------------*/
	Uri selectedImageUri;
	/**
	 * imageFile is the uploaded photo; image_url is filled from it only when the upload succeeds.
	 */
	ParseFile imageFile;
	String image_url;
	AlertDialog alertDialog;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int SELECT_PICTURE = 1, TAKE_PICTURE = 2,  CROP_PICTURE = 3;

	/**
	 * Reads the extras, wires every listener, then ends by calling pickImage, so the screen opens
	 * straight onto the photo source dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nova_postagem);

		mActivity = this;

		/*------------------------------------------- INICIALIZA ELEMENTOS UTIL -----------------------------------------*/
		Utils.initializeImageLoader(this);
		Utils.setActionBar(this, "");

		/*------------------------------------------- RECEBENDO VARIAVEIS DA INTENT -------------------------------------*/
		firstName = getIntent().getExtras().getString("firstName");
		photoUrl = getIntent().getExtras().getString("photoUrl");
		genero = getIntent().getStringExtra("genero");
		userID = (getIntent().getStringExtra("userID"));
		
		/*------------------------------------------- INICIALIZA ELEMENTOS PRINCIPAIS -----------------------------------*/
		loader = (ProgressBar) findViewById(R.id.loader);
		// Tints the spinner drawables white with SRC_IN so only their shape keeps its alpha.
		loader.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
		loader.setVisibility(View.GONE);
		loader_audio = (ProgressBar) findViewById(R.id.loader_audio);
		loader_audio.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
		loader_audio.setVisibility(View.GONE);
		postar_image = (ImageView) findViewById(R.id.postar_image);
		audio_image = (ImageView) findViewById(R.id.audio_image);

		/*------------------------------------------- ESCONDE TECLADO AO CLICAR NO CONTAINER ----------------------------*/
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		ll_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (keyboard){
					Utils.hideKeyboard(view, mActivity);
					keyboard = false;
				}
			}
		});

		/*------------------------------------------- SETA O NOME DO USUARIO --------------------------------------------*/
		nome = (TextView) findViewById(R.id.nome);
		nome.setText(firstName);

		/*------------------------------------------- SETA FOTO DE PERFIL -----------------------------------------------*/
		fotoPerfil = (CircularImageView) findViewById(R.id.fotoPerfil);
		Utils.setImageFromUrl(photoUrl, fotoPerfil);

		/*------------------------------------------- MUDA A COR DE FUNDO -----------------------------------------------*/
		View fundo = findViewById(R.id.fundo);
		Utils.setBackgroundColor(this, fundo, genero);

		/*------------------------------------------- INICIALIZA LAYOUT DA FOTO -----------------------------------------*/
		relative = (RelativeLayout) findViewById(R.id.relative);

		/*------------------------------------------- CAPTURA PID E UID -------------------------------------------------*/
		user = ParseUser.getCurrentUser();
		// pid is the logged-in user's object id and uid the Person the post is about; both go into
		// the post and into each push payload.
		pid = user.getObjectId();
		uid = getIntent().getStringExtra("uid");
		// The camera's target file, kept in case the screen is recreated while the camera is open.
		if (savedInstanceState != null) {
			selectedImageUri = savedInstanceState.getParcelable("selectedImageUri");
		}

		/*------------------------------------------- BOTAO ESCOLHE IMAGEM ----------------------------------------------*/
		nova_foto = (ImageView) findViewById(R.id.foto_nova);
		// With the keyboard open, the first tap on the photo only closes it; a second tap opens
		// the source dialog.
		nova_foto.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View view) {
				if (keyboard){
					Utils.hideKeyboard(view, mActivity);
					keyboard = false;
				} else {
					pickImage();
				}
			}
		});

		/*------------------------------------------- ELEMENTOS TEXTO -----------------------------------------*/
		legenda = (EditText) findViewById(R.id.legenda);
		legenda.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboard = true;
			}
		});

		/*------------------------------------------- ELEMENTOS TAG -------------------------------------------*/
		tag = (LinearLayout) findViewById(R.id.tag);
		text_tag = (TextView) findViewById(R.id.tag_text);

		adapter = new AdapterSuggestions(mActivity, tag_uid);

		tag.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View view) {

				// Tagging needs a photo. The label text acts as the mode flag: showing
				// R.string.tags means tagging is off, and a tap switches it on and changes the
				// label to R.string.tags_stop.
				if (foto_add) {

					if (text_tag.getText().toString().equals(getString(R.string.tags))) {

						text_tag.setText(getString(R.string.tags_stop));

						// Touching the photo opens the tag selection
						nova_foto.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
									double x = motionEvent.getX();
									double y = motionEvent.getY();

									// get the image bounds:
									Rect r = new Rect();
									nova_foto.getLocalVisibleRect(r); // image
									double right = r.right;
									double bottom = r.bottom;

									createDialog(x, right, y, bottom);
								}
								return true;
							}
						});

					} else {
						text_tag.setText(getString(R.string.tags));

						// Leaving tag mode, a listener that returns false hands touches back to
						// click handling. The click listener is replaced by a plain pickImage,
						// without the keyboard check set in onCreate.
						nova_foto.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								return false;
							}
						});

						nova_foto.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								pickImage();
							}
						});
					}

				} else {
					Toast.makeText(mActivity, getString(R.string.photo_add), Toast.LENGTH_LONG).show();
				}
			}
		});

		/*------------------------------------------- ELEMENTOS ACAO --------------------------------------------------*/
		audio = (LinearLayout) findViewById(R.id.audio);
		audio.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hold-to-record: pressing starts a new recording and clears audio_file. Lifting
				// the finger, a cancel or a touch outside all stop it. Returning true keeps the
				// rest of the gesture coming to this listener; while the button is not clickable
				// (an upload or the post is running) the gesture is ignored.
				if (!v.isClickable()) {
					return false;
				}
				// ACTION_MASK strips the pointer index bits so multi-touch variants still match
				// the plain action codes.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					onRecord(true);
					// Cleared after starting; stopRecording sets it again only if the recorder
					// stops cleanly.
					audio_file = false;
					Toast.makeText(mActivity, getString(R.string.audio_hold), Toast.LENGTH_SHORT).show();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					v.setPressed(false);
					onRecord(false);
					break;
				}
				return true;
			}
		});

		/*------------------------------------------- ELEMENTOS ACAO --------------------------------------------------*/
		postar = (LinearLayout) findViewById(R.id.postar);
		postar.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View view) {

				// All four controls are disabled and the spinner shown for the whole save.
				// giveBackButtons restores them on failure, and success closes the screen.
				postar.setClickable(false);
				audio.setClickable(false);
				tag.setClickable(false);
				nova_foto.setClickable(false);
				postar_image.setVisibility(View.GONE);
				loader.setVisibility(View.VISIBLE);
				// The post date is stored as text in yyyyMMdd_HHmmss form, in the device's local
				// time.
				final Format dateInFilename = new SimpleDateFormat("yyyyMMdd_HHmmss");

				if (foto_add) {

					final ParseObject post = new ParseObject("Post");
					post.put("pid", pid);
					post.put("uid", uid);
					post.put("legenda", legenda.getText().toString());
					post.put("date", dateInFilename.format(new Date()));
					post.put("file", imageFile);
					post.put("image_url", image_url);
					// Without a clip, audio_url is still written as an empty string, so every post
					// carries that field.
					if(audioFile != null) {
						post.put("audioFile", audioFile);
						post.put("audio_url",audio_url);
					} else { post.put("audio_url",""); }

					// Check if tags not zero
					if(nTags > 0) {
						post.put("tag_text", tag_text);
						post.put("tag_position", tag_position);
						post.put("tag_uid", tag_uid);
					}

					post.saveInBackground(new SaveCallback() {
						public void done(ParseException e) {
							if (e == null) {
								loader.setVisibility(View.GONE);
								postar_image.setVisibility(View.VISIBLE);
								// oid is taken from the saved post before either push method runs,
								// because both put it into their payloads and read it only through
								// the field.
								finish();
								oid = post.getObjectId();
								sendPushNotification();
								sendTagPushNotification();
							} else {
								Toast.makeText(mActivity, getString(R.string.post_error), Toast.LENGTH_LONG).show();
								giveBackButtons();
							}
						}
					});

				} else {
					Toast.makeText(mActivity, getString(R.string.photo_add), Toast.LENGTH_LONG).show();
					giveBackButtons();
				}
			}
		});

		pickImage();
	}

	/**
	 * Undoes the disabling done by the post button. The separate audio spinner is left to the
	 * audio upload callback.
	 */
	public void giveBackButtons() {
		loader.setVisibility(View.GONE);
		postar_image.setVisibility(View.VISIBLE);
		postar.setClickable(true);
		audio.setClickable(true);
		tag.setClickable(true);
		nova_foto.setClickable(true);
	}


	@Override
	public void onBackPressed() {
		if (tags) {
			hide();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Opens the tag suggestion overlay. The touch point (x, y) and visible bounds (right, bottom)
	 * are kept by the item listener for positionNewTag, so each chosen suggestion becomes one tag
	 * at that spot.
	 */
	public void createDialog(final double x, final double right, final double y, final double bottom) {

		container_tags = (LinearLayout) findViewById(R.id.container_tags);
		container_tags.setVisibility(View.VISIBLE);
		relative_dark = (RelativeLayout) findViewById(R.id.relative_dark);
		relative_dark.setVisibility(View.VISIBLE);
		tags = true;

		final ListView suggestions = (ListView) findViewById(R.id.listView1);
		suggestions.setAdapter(adapter);

		final EditText search_tag = (EditText) findViewById(R.id.search);
		// The search text is lowercased with the default locale before being passed to the
		// adapter's filter.
		search_tag.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

			@Override
			public void afterTextChanged(Editable editable) {
				String text = search_tag.getText().toString().toLowerCase(Locale.getDefault());
				adapter.filter(text);
			}
		});

		suggestions.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Utils.hideKeyboard(view, mActivity);
				String srt = adapter.getNameFromItem(position);
				String objectId = adapter.getOidFromItem(position);

				// positionNewTag appends the new entry to the three lists, so the adapter is
				// handed tag_uid only after that, then long-press removal is attached.
				TextView tag = createTagTextView(srt, objectId);
				positionNewTag(tag, x, right, y, bottom, objectId);
				adapter.onlyNotTagged(tag_uid);
				setDelete(tag,objectId);

				// End Creation
				nTags = nTags + 1;
				container_tags.setVisibility(View.GONE);
				relative_dark.setVisibility(View.GONE);
				tags = false;
			}
		});
	}

	/**
	 * Builds the label view for a tag; the view's tag holds the person's objectId.
	 */
	public TextView createTagTextView(String srt, String objectId){
		// Create TextView
		TextView tag = new TextView(this);
		tag.setText(srt);
		tag.setTextColor(Color.WHITE);
		tag.setTextSize(12);
		tag.setAlpha(0.8f);
		tag.setTypeface(Typeface.DEFAULT_BOLD);
		tag.setPadding(2, 0, 2, 0);
		tag.setBackgroundColor(Color.BLACK);
		tag.setMaxLines(1);
		tag.setTag(objectId);

		return tag;
	}

	/**
	 * Places the label near the touch point and records its position as fractions of the photo
	 * view's size.
	 */
	public void positionNewTag(TextView tag, double x, double right, double y, double bottom, String objectId){
		// positioning the text view

		// get text dimensions:
		Rect tb = new Rect();
		tag.getPaint().getTextBounds(tag.getText().toString(), 0, tag.getText()
				.length(), tb);

		// set the dynamic x, y as gravity center
		double xDouble = x / (right / (double)nova_foto.getWidth())
				- (tb.width() / 2);
		double yDouble = y / (bottom / (double)nova_foto.getHeight())
				- (tb.height());

		// A label running past the right edge is pulled back with a 20 px gap; e.g. x 390 gives
		// 360, 360 + 60 > 400, so 400 - 60 - 20 = 320. The vertical clamp below has no gap.
		if(xDouble + tb.width() > nova_foto.getWidth()){
			xDouble = nova_foto.getWidth() - tb.width() - 20;
		} else if(xDouble <= 0){
			// A non-positive coordinate becomes a tiny positive value, so the stored fraction
			// stays just above zero while the int margin below is still 0.
			xDouble = 0.00000000001;
		}

		if(yDouble + tb.height() > nova_foto.getHeight()){
			yDouble = nova_foto.getHeight() - tb.height();
		} else if(yDouble <= 0){
			yDouble = 0.00000000001;
		}

		// Stored as fractions rather than pixels; the example above gives 170 / 400 = 0.425.
		double xRelative = xDouble / nova_foto.getWidth();
		double yRelative = yDouble / nova_foto.getHeight();

		// ArrayList position
		ArrayList<Double> pos = new ArrayList<Double>();
		pos.add(xRelative);
		pos.add(yRelative);

		// Add to arrays
		tag_text.add(tag.getText().toString());
		tag_position.add(pos);
		tag_uid.add(objectId);

		// Configure object in relativeLayout
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// set the layout params
		lp.setMargins((int) xDouble, (int) yDouble, 0, 0);

		relative.addView(tag, lp);
	}

	/**
	 * A long press removes the label and its list entries. The index is looked up in tag_uid for
	 * each removal, so tag_uid must be removed last. If an objectId appears twice, indexOf finds
	 * the first entry.
	 */
	public void setDelete(TextView tag, final String objectId) {
		tag.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				relative.removeView(view);
				tag_text.remove(tag_uid.indexOf(objectId));
				tag_position.remove(tag_uid.indexOf(objectId));
				tag_uid.remove(tag_uid.indexOf(objectId));
				nTags = nTags - 1;
				adapter.onlyNotTagged(tag_uid);
				return true;
			}
		});
	}

	/**
	 * Closes the tag overlay if it is open and hides the keyboard for the given view.
	 */
	public void hide(View v) {
		if (tags) {
			hide();
		}

		Utils.hideKeyboard(v, this);
	}

	/**
	 * container_tags and relative_dark are assigned only in createDialog, which is also the only
	 * place that sets tags. Both callers check tags first, so this runs only after those views
	 * exist.
	 */
	public void hide() {
		container_tags.setVisibility(View.GONE);
		relative_dark.setVisibility(View.GONE);
		tags = false;
	}
	
	/**
	 * Compresses bitmapPost and uploads it as IMG_<timestamp>.jpg; foto_add is already true when
	 * this runs from onResume.
	 */
	public void saveImage() {
		

		final Format dateInFilename = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String foto = "IMG_" + dateInFilename.format(new Date()) + ".jpg";

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting; the whole encoded image is held in memory as
		// one byte array.
		bitmapPost.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] image = stream.toByteArray();
		  
		imageFile = new ParseFile(foto,image);

		loader.setVisibility(View.VISIBLE);
		postar.setClickable(false);
		postar_image.setVisibility(View.GONE);

		// Either path re-enables posting and hides the loader; a failed upload leaves no photo to
		// post, so a new one must be picked.
		imageFile.saveInBackground(new SaveCallback() {
			public void done(ParseException e) {
				if (e == null) {
					image_url = imageFile.getUrl();
				} else {
					foto_add = false;
					Toast.makeText(mActivity, getString(R.string.photo_fail), Toast.LENGTH_LONG).show();
				}
				postar_image.setVisibility(View.VISIBLE);
				loader.setVisibility(View.GONE);
				postar.setClickable(true);
			}
		});
	}

	String uid;
	String pid;
	String oid;

	/**
	 * For each tagged Person id, fetches the Person and pushes a tag alert to installations whose
	 * userID matches that person's userID.
	 */
	public void sendTagPushNotification(){
		// Person query for each tagged person
		for(int k = 0 ; k < tag_uid.size() ; k++) {
			ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Person");
			query2.whereEqualTo("objectId", tag_uid.get(k));
			Log.d("PERSON ID", tag_uid.get(k));
			query2.findInBackground(new FindCallback<ParseObject>(){
				public void done(final List<ParseObject> postObject, com.parse.ParseException e) {
					if (e == null) {
						for(int i = 0 ; i < postObject.size() ; i++) {
							// People with no userID are skipped, as is the current user, so
							// tagging yourself sends nothing.
							if(postObject.get(i).getString("userID") != null){
								if(!postObject.get(i).getString("userID").equals(ParseUser.getCurrentUser().getObjectId())) {
									ParseQuery pQuery = ParseInstallation.getQuery();
									pQuery.whereEqualTo("userID", postObject.get(i).getString("userID")); // target

									ParsePush parsePush = new ParsePush();
									parsePush.setQuery(pQuery); // Set the push query

									JSONObject data = new JSONObject();
									try {
										// The alert text is built from the author name in
										// DataHolder; the remaining keys mirror the post
										// notification payload.
										data.put("alert", DataHolder.getInstance().getNome_usuario()+" taggeou você em uma foto");
										data.put("oid", oid);
										data.put("pid", pid);
										data.put("uid", uid);
										data.put("userID", userID);
										data.put("nomeUsuario", DataHolder.getInstance().getNome_usuario());
										parsePush.setData(data);
									} catch (JSONException exp) {
										exp.printStackTrace();
									}

									parsePush.sendInBackground();

								}
							}
						}
					} else {
						Log.d("PARSE ERROR", e.toString());
					}
				}
			});
		}
	}

	/*
	Parse Query and push notification
	 */
	public void sendPushNotification(){

		// Person query for the person of the post
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
		// Fetches the Person the post is about. For each result, it pushes a "new post" alert to
		// every family member in DataHolder who has a userID, except the current user.
		query.whereEqualTo("objectId", uid);
		Log.d("PERSON ID", uid);
		query.findInBackground(new FindCallback<ParseObject>(){
			public void done(final List<ParseObject> postObject, com.parse.ParseException e) {
				if (e == null) {

					// The family id list is rebuilt inside the result loop, once per returned
					// Person.
					for(int i = 0 ; i < postObject.size() ; i++) {

						List<FamilyMember> fullFamily = DataHolder.getInstance().getFullFamily();
						ArrayList<String> familyMemberUserID = new ArrayList<String>();

						for(int j = 0;j < fullFamily.size();j++){
							// Members with a null or empty userID have no account to target and
							// are left out.
							if (fullFamily.get(j).getUserID() != null && !fullFamily.get(j).getUserID().equals("")) {
								familyMemberUserID.add(fullFamily.get(j).getUserID());
							}
						}

						for(int k = 0 ; k < familyMemberUserID.size() ; k++) {

							if(!familyMemberUserID.get(k).equals(ParseUser.getCurrentUser().getObjectId())) {

								ParseQuery pQuery = ParseInstallation.getQuery();
								pQuery.whereEqualTo("userID", familyMemberUserID.get(k)); // target

								ParsePush parsePush = new ParsePush();
								parsePush.setQuery(pQuery); // Set the push query

								JSONObject data = new JSONObject();
								try {
									// The alert joins the author name, a localized phrase, the
									// Person's Name field and a second localized suffix.
									data.put("alert", DataHolder.getInstance().getNome_usuario()+" "+getString(R.string.notification_post)+" "+postObject.get(i).getString("Name")+getString(R.string.notification_post_only_english));
									data.put("oid", oid);
									data.put("pid", pid);
									data.put("uid", uid);
									data.put("userID", userID);
									data.put("nomeUsuario", DataHolder.getInstance().getNome_usuario());
									parsePush.setData(data);
								} catch (JSONException exp) {
									exp.printStackTrace();
								}

								parsePush.sendInBackground();
							}
						}
					}

				} else {
					Log.d("PARSE ERROR", e.toString());
				}
			}
		});
	}

	/**
	 * Called by the audio button: true on finger down, false on finger up, cancel or outside.
	 */
	public void onRecord(boolean start){
		if(start){
			startRecording();
		} else {
			stopRecording();
		}
	}
	/**
	 * Records AMR narrowband audio from the microphone into a 3GPP container at the path from
	 * AudioRecordTest.
	 */
	public void startRecording() {

		AudioRecordTest();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// A failed prepare is only logged; the later stop then throws and is handled in
		// stopRecording.
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			Log.e(LOG_TAG, "prepare() failed!!!!!");
		}

	}

	/**
	 * Stops the recorder and, on success, reads the file into a ParseFile and uploads it. If
	 * onPause already released and nulled the recorder, stop() throws a NullPointerException; as a
	 * RuntimeException it is caught and shown as an audio error.
	 */
	public void stopRecording() {
		try
		{
			mRecorder.stop();
			audio_file = true;
			Toast.makeText(mActivity, getString(R.string.audio_success), Toast.LENGTH_SHORT).show();
			createParseAudioFile();
			uploadAudioToParse();
		}
		catch (RuntimeException e){
			audio_file = false;
			Toast.makeText(mActivity, getString(R.string.audio_error), Toast.LENGTH_SHORT).show();
		}

		// The recorder is released whether stopping worked or not, unless onPause already released
		// it. It is then nulled so that onPause does not release it a second time.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Reads the whole recording into memory and wraps it in a ParseFile named
	 * AUD_<timestamp>.3gpp.
	 */
	public void createParseAudioFile() {
		final Format dateInFilename = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String aud = String.format("AUD_" + dateInFilename.format(new Date()) + ".3gpp");

		audioFile = null;
		f = new File(mFileName);
		// The buffer is sized from the file length cast to int, and one read call fills it.
		int size = (int) f.length();
		byte[] bytes = new byte[size];

		try {

			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
			buf.read(bytes, 0, bytes.length);
			buf.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		audioFile = new ParseFile(aud, bytes);
	}

	/**
	 * Posting and recording stay disabled while the audio uploads. They are re-enabled when the
	 * upload returns; a failed upload drops the recording.
	 */
	public void uploadAudioToParse() {
		// audio_url is emptied first, so until the upload returns successfully it holds no
		// previous clip's URL.
		audio_url = "";
		if (audioFile != null) {
			postar.setClickable(false);
			audio.setClickable(false);
			audio_image.setVisibility(View.GONE);
			loader_audio.setVisibility(View.VISIBLE);

			audioFile.saveInBackground(new SaveCallback() {
				public void done(ParseException e) {
					if (e == null) {
						audio_url = audioFile.getUrl();
					} else {
						audioFile = null;
						Toast.makeText(mActivity, getString(R.string.audio_error), Toast.LENGTH_SHORT).show();
					}

					postar.setClickable(true);
					audio.setClickable(true);
					audio_image.setVisibility(View.VISIBLE);
					loader_audio.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Points mFileName at one fixed file in external storage, so each recording overwrites the
	 * previous one.
	 */
	public void AudioRecordTest(){
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName += "/audiorecordtest.m4a";
	}

	/**
	 * Releases the recorder and player when the screen loses the foreground and nulls them, so
	 * stopRecording does not release them again.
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


	/**
	 * Shows a three-item dialog: camera, gallery, or cancel. The cancel item has no case and just
	 * lets the dialog close.
	 */
	public void pickImage(){
		final CharSequence[] items = { getString(R.string.photo_take), getString(R.string.photo_select), getString(R.string.cancel)};

		AlertDialog.Builder builder = new AlertDialog.Builder(NovaPostagem.this);
		builder.setTitle(getString(R.string.media_select));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:

					//Salva imagem tirada com a camera
					File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Family Tree" + File.separator + "Family Tree Images");
					folder.mkdirs();
					final Format dateInFilename = new SimpleDateFormat("yyyyMMdd_HHmmss");
					String foto = String.format("IMG_" + dateInFilename.format(new Date()) + ".jpg");
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file2 = new File(folder, foto);
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file2));
					// The target URI is kept in a field, and saved in onSaveInstanceState, because
					// the camera returns no data for EXTRA_OUTPUT and onActivityResult must find
					// the file itself.
					selectedImageUri = Uri.fromFile(file2);
					Log.d("URIIIIIII", selectedImageUri.toString());

					startActivityForResult(intent2, TAKE_PICTURE);
					break;

				case 1:
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, getString(R.string.media_select)), SELECT_PICTURE);
					break;

				}
			}
		});


		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// folder2 and file3 are built on every result, but only the TAKE_PICTURE case uses file3.
		File folder2 = new File(Environment.getExternalStorageDirectory() + File.separator + "Family Tree");
		folder2.mkdirs();
		final Format dateInFilename2 = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String foto2 = "IMG_" + dateInFilename2.format(new Date()) + ".jpg";

		File file3 = new File(folder2, foto2);
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case SELECT_PICTURE:
				
				// Asks the provider for the DATA column, which may give a file path for the picked
				// image.
				crop = true;
				Uri pickedImage = data.getData();
				String[] filePath = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(pickedImage, filePath,
						null, null, null);
				String imagePath = null;
				if (c != null && c.moveToFirst() && c.getColumnIndex(filePath[0]) != -1) {
					imagePath = c.getString(c.getColumnIndex(filePath[0]));
				}

				// imagePath is null when the provider gives no cursor or has no file path in the
				// DATA column. The bitmap is then decoded from the content stream, and no EXIF is
				// stored.
				if(imagePath == null){
					try {
						InputStream imageStream = getContentResolver().openInputStream(pickedImage);
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
						imageStream.close();
						Bitmap scaledBitmap = Utils.resizeBitmap(this, bitmap);
						DataHolder.getInstance().setPreBitmap(scaledBitmap);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				} else {
					try {
						ExifInterface exif = new ExifInterface(imagePath);
						DataHolder.getInstance().setExif(exif);
						Bitmap bitmap = Utils.decodeSampledBitmapFromFile(this, imagePath);
						Bitmap scaledBitmap = Utils.resizeBitmap(this, bitmap);
						DataHolder.getInstance().setPreBitmap(scaledBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (c != null) {
					c.close();
				}
				// Either way, the prepared bitmap waits in DataHolder and the Cropper screen is
				// opened; the cropped result is picked up in onResume.
				Intent intent = new Intent(this, Cropper.class);
				startActivity(intent);
				break;

			case TAKE_PICTURE:
				// aux keeps the camera's target file for decoding, while selectedImageUri is moved
				// to the fresh file3 path.
				Uri aux = selectedImageUri;
				selectedImageUri = Uri.fromFile(file3);
				try {

					// Decodes the shot with sampling and stores it with its EXIF in DataHolder for
					// Cropper.
					Bitmap sourceBitmap = Utils.decodeSampledBitmapFromFile(this, aux.getPath());
					ExifInterface exif = new ExifInterface(aux.getPath());
					DataHolder.getInstance().setPreBitmap(sourceBitmap);
					DataHolder.getInstance().setExif(exif);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				Intent intent2 = new Intent(this, Cropper.class);
				startActivity(intent2);
				break;
			}
		}
	}

	/**
	 * Saves the camera target URI so onCreate can restore it if the screen is recreated while the
	 * camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("selectedImageUri", selectedImageUri);
	}

	/**
	 * The DataHolder goBackToAlbum flag reopens the gallery chooser and is cleared. Otherwise a
	 * pending post bitmap is shown, marked as added, uploaded via saveImage, and cleared so a
	 * later resume does not upload it again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (DataHolder.getInstance().isGoBackToAlbum()) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(intent,
							getString(R.string.media_select)),
					SELECT_PICTURE);
			DataHolder.getInstance().setGoBackToAlbum(false);
		} else {

			Bitmap bitmap = DataHolder.getInstance().getPostBitmap();
			if (bitmap != null) {
				nova_foto.setImageBitmap(bitmap);
				nova_foto.setPadding(0, 0, 0, 0);
				bitmapPost = bitmap;
				foto_add = true;
				saveImage();
				DataHolder.getInstance().setPostBitmap(null);
			}
		}
	}

	/**
	 * Hides the soft keyboard for the given view.
	 */
	public void hideKeyboard(View view)
	{
		Utils.hideKeyboard(view, mActivity);
	}
}
