/*
 * Shows one photo post and lets the user tag people on it, play its voice note, open its comments
 * or edit it. onCreate reads the intent extras, finds the views and starts two Parse queries: one
 * fills the header from a Person row, the other loads the Post. When the Post arrives, getPost
 * stores its image, caption, audio URL and three tag lists, then wires the buttons and starts a
 * DownloadFile task that saves the audio locally and hands it to a MediaPlayer. The lists
 * tag_text, tag_uid and tag_position are parallel and change together on every add or remove.
 * After each change the whole lists are written back to the Post through saveTags.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.life3.Adapters.AdapterSuggestions;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pkmmte.view.CircularImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Foto extends ActionBarActivity {

	/**
	 * Filled from intent extras in getExtras. oid selects the Post row, pid is matched against
	 * Person.userID for the header, and all four are passed on to other screens and put into push
	 * payloads.
	 */
	String pid, uid, oid, userID;
	
	/**
	 * True while the tag search overlay is open. createDialog sets it, and hide or picking a
	 * suggestion clears it, so back closes the overlay instead of leaving.
	 */
	boolean tags = false;
	
	Activity activity;

	// Header
	TextView nome;
	CircularImageView fotoPerfil;
	View fundo;

	// Dialog
	RelativeLayout relative;
	RelativeLayout relative_dark;
	ImageView foto;
	TextView legenda;
	
	// Audio and Tags
	ProgressBar loader;
	LinearLayout container_tags;

	LinearLayout b1, b2, b3, b4;
	TextView tags_text;
	String audio_url;
	ImageView imv_audio, imv_pause;
	/**
	 * A fresh player is made in setAudioButton each time the Post callback runs. onDestroy
	 * releases it and sets it to null, which onPostExecute checks for.
	 */
	MediaPlayer mp;
	
	// Variables to save info in an images
	ArrayList<String> tag_text = new ArrayList<String>();
	/**
	 * Same index in tag_text, tag_uid and tag_position describes one tag. getPost may set these
	 * lists to null when the Post lacks the fields, and nullTags replaces them with empty lists.
	 */
	ArrayList<String> tag_uid = new ArrayList<String>();
	/**
	 * Starts as a copy of the Post's tag_uid. sendPushNotification also appends the objectId of
	 * every looked-up Person that has a userID.
	 */
	ArrayList<String> tag_uid_before = new ArrayList<String>();
	/**
	 * Each entry is [left, top] as fractions of the image's width and height, so a tag can be
	 * placed on any displayed size.
	 */
	ArrayList<ArrayList<Double>> tag_position = new ArrayList<ArrayList<Double>>();
	AdapterSuggestions adapter;
	/**
	 * True means the next tap on the audio button starts playback. The completion listener sets it
	 * back to true when the clip ends.
	 */
	Boolean mStartPlaying = true;	
	String audio_path, audio_name;
	
	/**
	 * Tracks how many tags are on screen. It is set when tags are shown, incremented on add,
	 * decremented on long-press delete and zeroed by nullTags.
	 */
	int nTags;
	
	// Notification bollean to know if user clicked a notification
	boolean notification = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras must be read before getPost and setTitleTextAndPhoto use oid and pid. Views
		// must be found before the query callbacks touch them; those callbacks arrive on the main
		// thread after onCreate returns.
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_foto);
		getExtras();
		findViews();
		setTitleTextAndPhoto(pid);
		getPost(oid);
		Utils.initializeImageLoader(this);
		Utils.setActionBar(this, "");
		
		ImageButton ib = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.back);
        ib.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Follows the same notification rule as onBackPressed, but does not check whether
                // the tag overlay is open.
                if(notification) {
                	Intent i = new Intent(Foto.this, TreeViewController.class);
        			i.putExtra("treeID", uid);
        			startActivity(i);
        			finish();
                } else {
                	finish();
                }
            }
        });
	}
	
	// ===========================================================================================
	// ---------- Back Pressed ----------
	// ===========================================================================================
	
	@Override
	public void onBackPressed() {
		// Only go to the tree if user clicked a notification
		if(notification) {
			// The notification check comes first, so when opened from a notification, back leaves
			// for the tree view even while the tag overlay is open.
			Intent i = new Intent(this, TreeViewController.class);
			i.putExtra("treeID", uid);
			startActivity(i);
			finish();
		} else if(tags) {
			hide();
		} else {
			super.onBackPressed();
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the voice note's player; a download still running then finds no player.
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	// ===========================================================================================
	// ---------- Create------------
	// ===========================================================================================
	
	public void findViews() {
		
		// Tags and Container
		container_tags = (LinearLayout) findViewById(R.id.container_tags);
		// Every action button starts hidden and is revealed only once the Post has loaded: b1 by
		// setTagsButton, b3 by setAudioButton, and b2 and b4 in getPost.
		container_tags.setVisibility(View.GONE);
		
		// Header
		nome = (TextView) findViewById(R.id.nome);
		fotoPerfil = (CircularImageView) findViewById(R.id.fotoPerfil);
		fundo = findViewById(R.id.fundo);
		
		// Dialog
		relative = (RelativeLayout) findViewById(R.id.relative);
		foto = (ImageView) findViewById(R.id.foto_full);
		legenda = (TextView) findViewById(R.id.legenda);
		legenda.setMovementMethod(new ScrollingMovementMethod());

		// Buttons
		b1 = (LinearLayout) findViewById(R.id.tags);
		b1.setVisibility(View.GONE);
		tags_text = (TextView) findViewById(R.id.tags_text);
		b2 = (LinearLayout) findViewById(R.id.comentarios);
		b2.setVisibility(View.GONE);
		b3 = (LinearLayout) findViewById(R.id.audio);
		b3.setVisibility(View.GONE);
		imv_audio = (ImageView) findViewById(R.id.imv_audio);
		imv_audio.setVisibility(View.GONE);
		imv_pause = (ImageView) findViewById(R.id.imv_pause);
		imv_pause.setVisibility(View.GONE);
		loader = (ProgressBar) findViewById(R.id.loader);
		// SRC_IN with a fully transparent color makes the spinner drawable render invisibly even
		// while the ProgressBar is VISIBLE.
		loader.getIndeterminateDrawable().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
		loader.setVisibility(View.GONE);
		b4 = (LinearLayout) findViewById(R.id.editar);
		b4.setVisibility(View.GONE);
	}
	
	// ===========================================================================================
	// ---------- Get Extras ----------
	// ===========================================================================================
	
	public void getExtras() {
		oid = getIntent().getStringExtra("oid");
		pid = getIntent().getStringExtra("pid");
		uid = getIntent().getStringExtra("uid");
		userID = getIntent().getStringExtra("userID");
		// Defaults to false when the extra is absent, so back behaves normally.
		notification = getIntent().getBooleanExtra("notification", false);
	}
	
	// ===========================================================================================
	// ---------- Set Title ----------
	// ===========================================================================================
	
	public void setTitleTextAndPhoto(String uid) {
		// The parameter receives pid from onCreate. Each matching Person overwrites the header, so
		// with several matches the last one wins. With none, or on error, the header keeps its
		// layout defaults.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
		query.whereEqualTo("userID", uid);
		Log.d("OBJECTID", uid);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {
				if (e == null) {
					Log.d("QUERY", "ACABOU");
					for (int i = 0; i < objects.size(); i++) {
						Log.d("persons", "" + objects.get(i).getObjectId());
						ParseObject person = objects.get(i);
						Utils.setImageFromUrl(person.getString("ProfilePhotoUrl"), fotoPerfil);
						nome.setText(person.getString("Name"));
						Utils.setBackgroundColor(activity, fundo, person.getString("Gender"));
					}
				}
			}
		});
	}

	// ===========================================================================================
	// ---------- Tags ----------
	// ===========================================================================================

	public void setTagsButton() {
		// The button toggles on its label. If the label equals R.string.tags, the tags are drawn
		// and image taps open the tag dialog. Otherwise all tag views are removed and taps are
		// disabled.
		b1.setVisibility(View.VISIBLE);
		// Built over the current tag_uid list. Later onlyNotTagged calls pass the live list so
		// suggestions exclude people already tagged.
		adapter = new AdapterSuggestions(activity, tag_uid);
		b1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (tags_text.getText().toString()
						.equals(getString(R.string.tags))) {
					// Initialize
					tags_text.setText(getString(R.string.tags_hide));
					// tag_text is null when the Post had no tags. nullTags then gives empty lists
					// so later adds and saves have lists to work on.
					if(tag_text != null) {
						nTags = tag_text.size();
						for (int i = 0; i < tag_text.size(); i++) {

							// Initialize variables and create TextView for each tag
							final String objectId = tag_uid.get(i);
							final TextView tag = createTagTextView(i, objectId);
							setDelete(tag, objectId);

							// Go to Profile on click
							tag.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									// indexOf followed by get yields the same objectId string, so
									// this opens the profile of the Person with that objectId.
									goToProfile(tag_uid.get(tag_uid.indexOf(objectId)));
								}
							});

							// Get View and Define Position of the TAG 
							positionTag(tag, i);
							
							// Remove tagged people from the List
							adapter.onlyNotTagged(tag_uid);
						}
					} else {
						nullTags();
					}
					// Installed only while tags are shown. Each touch-down on the image records
					// where the tap landed, which createDialog uses to place the next tag.
					foto.setOnTouchListener(new View.OnTouchListener() {

						public boolean onTouch(View view, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								// Get position of the CLICK
								final double x = event.getX();
								final double y = event.getY();

								// Get dimensions of the IMAGEVIEW
								Rect rect = new Rect();  
								foto.getLocalVisibleRect(rect);
								// r and b are the right and bottom of the visible part of the
								// image. createDialog later turns x/r and y/b into fractions; for
								// example, a tap at x=150 in a 300 px wide visible area gives 0.5.
								final double r = rect.right;
								final double b = rect.bottom;
								
								// Call Dialog for Adding and Removing tags
								createDialog(x, r, y, b);
							}
							// Consuming every event means one gesture yields a single ACTION_DOWN
							// and so one dialog.
							return true;
						}
					});

				} else {
					tags_text.setText(getString(R.string.tags));
					// relative holds the image plus every tag TextView. Clearing it and re-adding
					// only foto hides the tags but leaves the three lists untouched.
					relative.removeAllViews();
					relative.addView(foto);
					removeTouchListener();
				}
			}
		});
	}
	
	// ===========================================================================================
	// ---------- Remove Touch Listener ----------
	// ===========================================================================================
	
	public void removeTouchListener() {
		// A listener that returns false lets touches on the image pass through, so taps no longer
		// open the dialog.
		foto.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
	}
	
	// ===========================================================================================
	// ---------- Tag Dialog ----------
	// ===========================================================================================
	
	public void createDialog(final double x, final double r, final double y, final double b) {
		
		// Opens the overlay with the search box and suggestion list. The tap position passed in is
		// captured by the item listener below, so the chosen person is tagged where the image was
		// tapped.
		container_tags.setVisibility(View.VISIBLE);
		relative_dark = (RelativeLayout) findViewById(R.id.relative_dark);
		relative_dark.setVisibility(View.VISIBLE);
		tags = true;

		// LISTVIEW SET ADAPTER
		ListView suggestions = (ListView) findViewById(R.id.listView1);
		suggestions.setAdapter(adapter);
		
		final EditText search_tag = (EditText) findViewById(R.id.search);
		search_tag.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			public void afterTextChanged(Editable editable) {
				// The query is lowercased with the default locale before the adapter filters its
				// suggestions.
				String text = search_tag.getText().toString().toLowerCase(
						Locale.getDefault());
				adapter.filter(text);
			}
		});

		suggestions.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Hide Keyboard
				Utils.hideKeyboard(view, activity);

				// Get NAME and OBJECTID from ITEM
				String srt = adapter.getNameFromItem(position);
				// The tag view is tied to this Person objectId. It is used for the lists,
				// deletion, the profile link and the push notification.
				final String objectId = adapter.getOidFromItem(position);
				
				// Create TAG for individuals selected
				final TextView tag = createTagTextView(srt, objectId);
				
				// Get View and Define Position of the TAG 
				positionNewTag(tag, x, r, y, b, objectId);
				
				// Remove tagged people from the List
				adapter.onlyNotTagged(tag_uid);

				// ClickListener for removing tags
				setDelete(tag, objectId);

				// Go to Profile on click
				tag.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						goToProfile(tag_uid.get(tag_uid.indexOf(objectId)));
					}
				});
				
				// Increment the number of TAGS
				nTags++;
				
				// Closing the overlay directly, not through hide, also clears tags so back behaves
				// normally again.
				container_tags.setVisibility(View.GONE);
				relative_dark.setVisibility(View.GONE);
				tags = false;
			}
		});
	}
	
	// ===========================================================================================
	// ---------- Create Tag ----------
	// ===========================================================================================
	
	// Called from DIALOG
	public TextView createTagTextView(String srt, final String objectId) {
		// Styling is identical to the index-based overload below; only the text source differs.
		// The view's tag stores the Person objectId.
		TextView tag = new TextView(activity);
		tag.setText(srt);
		tag.setTextColor(Color.WHITE);
		tag.setTextSize(12);
		tag.setAlpha((float) 0.8);
		tag.setTypeface(Typeface.DEFAULT_BOLD);
		tag.setPadding(2, 0, 2, 0);
		tag.setBackgroundColor(Color.BLACK);
		tag.setMaxLines(1);
		tag.setTag(objectId);
		return tag;
	}
	
	// Called onClick
	public TextView createTagTextView(int i, final String objectId) {
		TextView tag = new TextView(activity);
		// The text comes from the loaded tag_text list at the same index used for tag_uid and
		// tag_position.
		tag.setText(tag_text.get(i));
		tag.setTextColor(Color.WHITE);
		tag.setTextSize(12);
		tag.setAlpha((float) 0.8);
		tag.setTypeface(Typeface.DEFAULT_BOLD);
		tag.setPadding(2, 0, 2, 0);
		tag.setBackgroundColor(Color.BLACK);
		tag.setMaxLines(1);
		tag.setTag(objectId);
		return tag;
	}
	
	// ===========================================================================================
	// ---------- Set Delete ----------
	// ===========================================================================================
	
	public void setDelete(final TextView tag, final String objectId) {
		// ClickListener for removing tags
		tag.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				// Removes the view, then drops this person's entry from all three lists. tag_uid
				// is trimmed last because its indexOf locates the entry in the other two. For
				// example, with tag_uid [a, b, c], long-pressing b removes index 1 from text and
				// position, then b. If one person appears twice, the first entry is removed.
				relative.removeView(view);

				// Remove from variables
				tag_text.remove(tag_uid.indexOf(objectId));
				tag_position.remove(tag_uid.indexOf(objectId));
				tag_uid.remove(tag_uid.indexOf(objectId));
				
				// Decrement the number of TAGS
				nTags--;

				// Remove tagged people from the LIST
				adapter.onlyNotTagged(tag_uid);

				// Save image in the DB
				saveTags("");
				
				// Returning true consumes the long press, so the click listener that opens the
				// profile does not also fire.
				return true;
			}
		});
	}
	
	// ===========================================================================================
	// ---------- Position Tag ----------
	// ===========================================================================================
	
	public void positionTag(TextView tag, int i) {
		// Get bounds
		Rect bounds = new Rect();
		TextPaint paint = tag.getPaint();
		String str = tag.getText().toString();
		paint.getTextBounds(str, 0, str.length(), bounds);

		// Get Relative Position of the TAG
		double x = tag_position.get(i).get(0);
		double y = tag_position.get(i).get(1);

		// Set Absolute Position of the TAG
		double leftMargin = x * foto.getWidth();
		double topMargin = y * foto.getHeight();
		int nx = (int) leftMargin;
		int ny = (int) topMargin;

		// Add TAG into the VIEW
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(nx, ny, 0, 0);
		relative.addView(tag, lp);

		// Save image in the DB
		saveTags("");	
	}
	
	// ===========================================================================================
	// ---------- Save Tags ----------
	// ===========================================================================================
	
	/**
	 * Called from tag version to save tags in POST (table)
	 * @param objectId Person to notify about the tag, or empty for none
	 */

	public void saveTags(final String objectId) {
		// Finds the Post by oid and overwrites its three tag fields with the whole current lists,
		// saving in the background. If any list is null, nothing is written.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
		query.whereEqualTo("objectId", oid);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> list, ParseException e) {
				if (e == null) {
					for (int i = 0; i < list.size(); i++) {
						ParseObject post = list.get(i);
						if(tag_text != null && tag_position != null && tag_uid != null) {
							post.put("tag_text", tag_text);
							post.put("tag_position", tag_position);
							post.put("tag_uid", tag_uid);
							post.saveInBackground();
						}
					}
				}
			}
		});
		
		// Runs right away, without waiting for the save, on every call, including re-saves and
		// removals that pass an empty objectId.
		sendPushNotification(objectId);
	}

	// ===========================================================================================
	// ---------- Send Push Notification for Tagged People ----------
	// ===========================================================================================
	
	public void sendPushNotification(final String objectId) {
		// SEND NOTIFICATION TO TAGGED USER THAT WAS NOT PREVIOUSLY TAGGED
		ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Person");
		// Looks up the Person by objectId. Only Persons with a userID are considered, and a push
		// is sent only when that userID differs from the current user's objectId, so tagging
		// yourself sends nothing.
		query2.whereEqualTo("objectId", objectId);
		Log.d("PERSON ID", objectId);
		query2.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> list, ParseException e) {
				if (e == null) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getString("userID") != null) {
							Log.d("USER ID", ""
									+ list.get(i).getString("userID"));
							if (!list.get(i).getString("userID")
									.equals(ParseUser.getCurrentUser()
											.getObjectId())) {
								// The target is every installation whose userID field equals the
								// tagged person's userID.
								ParseQuery<ParseInstallation> pQuery = ParseInstallation
										.getQuery();
								pQuery.whereEqualTo("userID", list.get(i)
										.getString("userID"));

								// Send push notification to query
								ParsePush parsePush = new ParsePush();
								parsePush.setQuery(pQuery); // Set our Installation query
								JSONObject data = new JSONObject();
								try {
									// The payload carries the sender's name and the tag message as
									// alert. It also carries oid, pid, uid and userID under the
									// same keys getExtras reads, plus the sender's name and photo
									// from DataHolder.
									data.put("alert",
											DataHolder.getInstance()
													.getNome_usuario()
													+ " "
													+ getString(R.string.notification_tag));
									data.put("oid", oid);
									data.put("pid", pid);
									data.put("uid", uid);
									data.put("userID", userID);
									data.put("nomeUsuario",
											DataHolder.getInstance()
													.getNome_usuario());
									data.put("largeIcon",
											DataHolder.getInstance()
													.getFoto_usuario());
									parsePush.setData(data);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

								parsePush.sendInBackground();
							}
							// Recorded even when no push was sent because the person is the
							// current user.
							tag_uid_before.add(list.get(i).getObjectId());
						}
					}
				} else {
					Log.d("PARSE ERROR", e.toString());
				}
			}
		});
	}
	
	// ===========================================================================================
	// ---------- Null Arrays ----------
	// ===========================================================================================
	
	public void nullTags() {
		// Fresh empty lists let positionNewTag append, and saveTags write, on a post that had no
		// tags.
		nTags = 0;
		tag_text = new ArrayList<String>();
		tag_position = new ArrayList<ArrayList<Double>>();
		tag_uid = new ArrayList<String>();
	}
	
	// ===========================================================================================
	// ---------- Position New Tag ----------
	// ===========================================================================================
	
	public void positionNewTag(TextView tag, double x, double r, double y, double b, String objectId) {
		
		// Get bounds
		Rect bounds = new Rect();
		TextPaint paint = tag.getPaint();
		String str = tag.getText().toString();
		paint.getTextBounds(str, 0, str.length(), bounds);

		// Correct Position of the TAG
		double leftMargin = (x / r) * foto.getWidth() - bounds.width()/2;
		double topMargin = (y / b) * foto.getHeight() - bounds.height();

		// Avoid TAGS in the Edges
		if (leftMargin + bounds.width() > foto.getWidth()) {
			leftMargin = foto.getWidth() - bounds.width() - 20;
		} else if (leftMargin <= 0) {
			leftMargin = 0.00000000001;
		}
		// A tag running past the bottom is moved up so it ends at the image's bottom edge.
		if (topMargin + bounds.height() > foto.getHeight()) {
			topMargin = foto.getHeight() - bounds.height();
		} else if (topMargin <= 0) {
			topMargin = 0.00000000001;
		}

		// Get Relative Position of the TAG (to save in the DB)
		ArrayList<Double> pos = new ArrayList<Double>();
		// Stored as fractions so positionTag can redraw the tag on another size. For example,
		// 280/600 ≈ 0.467.
		pos.add(leftMargin / foto.getWidth());
		pos.add(topMargin / foto.getHeight());
		
		// Add info to variables
		tag_text.add(tag.getText().toString());
		tag_position.add(pos);
		tag_uid.add(objectId);

		// Add TAG into the VIEW
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins((int) leftMargin, (int) topMargin, 0, 0);
		relative.addView(tag, lp);

		// Save image in the DB
		saveTags(objectId);
	}

	// ===========================================================================================
	// ---------- Audio Buttons ----------
	// ===========================================================================================

	public void setAudioButton(LinearLayout b) {
		// The button is made visible but not clickable. It stays inert until setPlayButton
		// attaches a listener, which makes it clickable again, after the download is prepared.
		mp = new MediaPlayer();
		b.setVisibility(View.VISIBLE);
		b.setClickable(false);
		mp.setOnCompletionListener(new OnCompletionListener() {
			// When the clip ends, the play icon returns and the next tap restarts from the stopped
			// position.
			public void onCompletion(MediaPlayer mp) {
				imv_audio.setVisibility(View.VISIBLE);
				imv_pause.setVisibility(View.GONE);
				mStartPlaying = true;
			}
		});
	}

	public void setPlayButton(LinearLayout b, final MediaPlayer mp) {
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Attached only after prepare succeeded. Each tap toggles between start and pause
				// using mStartPlaying and swaps the play and pause icons.
				if (!audio_url.equals("")) {
					if (mStartPlaying) {
						imv_audio.setVisibility(View.GONE);
						Log.d("URL AUDIO", "" + audio_url);
						
						mp.start();
						
						mStartPlaying = false;
						imv_pause.setVisibility(View.VISIBLE);
						Log.d("TESTE AUDIO", "APERTOU BOTAO");
					} else {
						imv_audio.setVisibility(View.VISIBLE);
						
						mp.pause();
						
						mStartPlaying = true;
						imv_pause.setVisibility(View.GONE);
						Log.d("TESTE AUDIO", "APERTOU BOTAO2");
					}
				}
			}
		});
	}

	// ===========================================================================================
	// ---------- Comments Buttons ----------
	// ===========================================================================================

	public void setComentariosButton() {
		b2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the comments screen with the same four ids this screen was started with.
				Intent i = new Intent(Foto.this, Comentarios.class);
				i.putExtra("oid", oid);
				i.putExtra("pid", pid);
				i.putExtra("uid", uid);
				i.putExtra("userID", userID);
				startActivity(i);
			}
		});
	}

	// ===========================================================================================
	// ---------- Edit Photo Buttons ----------
	// ===========================================================================================

	public void setEditPhotoButton() {
		b4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Editing is allowed when the current user's PersonID field equals uid, or when
				// the user's objectId equals pid. The editor gets oid and uid, and this screen
				// closes. Other users only see a toast.
				if(ParseUser.getCurrentUser().get("PersonID").equals(uid) || ParseUser.getCurrentUser().getObjectId().equals(pid)){
					Intent i = new Intent(Foto.this, EditarFoto.class);
					i.putExtra("oid", oid);
					i.putExtra("uid", uid);
					startActivity(i);
					finish();
				} else {
					Toast.makeText(activity, getString(R.string.photo_cant_edit), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// ===========================================================================================
	// ---------- Get Post ----------
	// ===========================================================================================
	
	public void getPost(String oid) {
		// Matches the Post by objectId and handles each result. The image loads asynchronously
		// with a toast on failure. The tag lists are assigned straight from the row and may be
		// null.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
		query.whereEqualTo("objectId", oid);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {
				if (e == null) {
					for (int i = 0; i < objects.size(); i++) {
						Log.d("objects", "" + objects.get(i).getObjectId());
						ParseObject post = objects.get(i);
						ImageLoader.getInstance().displayImage( post.getString("image_url"), foto, new ImageLoadingListener() {
							public void onLoadingStarted(String imageUri, View view) {}
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								Toast.makeText(activity, getString(R.string.photo_fail), Toast.LENGTH_SHORT).show();
							}
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
							public void onLoadingCancelled(String imageUri, View view) {}
						});
						legenda.setText(post.getString("legenda"));
						audio_url = post.getString("audio_url");
						tag_text = (ArrayList<String>) post.get("tag_text");
						tag_uid = (ArrayList<String>) post.get("tag_uid");
						if(post.get("tag_uid") != null) {
							// A separate copy, so later edits to tag_uid do not change
							// tag_uid_before.
							tag_uid_before = new ArrayList<String>((ArrayList<String>) post.get("tag_uid"));
						}
						tag_position = (ArrayList<ArrayList<Double>>) post.get("tag_position");
						if(tag_text != null) {
							for(int j = 0; j < tag_text.size(); j++) {
								Log.d("TEXT", tag_text.get(j));
							}
						}
						// setAudioButton must run before DownloadFile is started, since
						// onPostExecute uses mp. setTagsButton runs after the lists are set, since
						// its adapter takes tag_uid.
						setAudioButton(b3);
						setTagsButton();
						setComentariosButton();
						setEditPhotoButton();
						b2.setVisibility(View.VISIBLE);
						b4.setVisibility(View.VISIBLE);
						// With no audio URL, no download starts and the no-audio icon is shown.
						// The audio button stays unclickable because setPlayButton is never
						// called.
						if (audio_url != null && !audio_url.equals("")) {
							new DownloadFile().execute();
						} else {
							loader.setVisibility(View.GONE);
							imv_audio.setVisibility(View.VISIBLE);
							imv_audio.setImageResource(R.drawable.nao150);
						}
					}
				}
			}
		});
	}

	// ===========================================================================================
	// ---------- Go To Another Profile ----------
	// ===========================================================================================

	public void goToProfile(final String uid) {
		// The parameter is a Person objectId and shadows the uid field. Only the first match opens
		// the profile. The age extra is the computed age followed by " anos".
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
		query.whereEqualTo("objectId", uid);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> list, ParseException e) {
				if (e == null) {
					if (list.size() > 0) {
						// id, nome, local, aniversario, genero, email,
						// foto, profile
						ParseObject person = list.get(0);
						Intent i = new Intent(activity, Perfil.class);
						i.putExtra("nome", person.getString("Name"));
						i.putExtra("nomeCompleto", person.getString("Name")+ " "+ person.getString("Lastname"));
						i.putExtra("userID", person.getString("userID"));
						i.putExtra("photoUrl",person.getString("ProfilePhotoUrl"));
						i.putExtra("local", person.getString("LocalOfBirth"));
						i.putExtra("genero", person.getString("Gender"));
						i.putExtra("email", person.getString("Email"));
						i.putExtra("uid", person.getObjectId());
						i.putExtra("idade", Utils.getAgeFromDate(person.getString("DateOfBirth")) + " anos");
						startActivity(i);
					}
				}
			}
		});
	}

	// ===========================================================================================
	// ---------- Hide Tag Dialog ----------
	// ===========================================================================================

	public void hide(View v) {
		// Closes the overlay only if it is open, and always hides the keyboard for the given view.
		if(tags) {
			hide();
		}
		Utils.hideKeyboard(v, this);
	}
	
	public void hide() {
		// relative_dark is assigned only in createDialog. Callers reach here only when tags is
		// true, which createDialog sets after assigning it.
		container_tags.setVisibility(View.GONE);
		relative_dark.setVisibility(View.GONE);
		tags = false;
	}

	// ===========================================================================================
	// ---------- Hide Keyboard ----------
	// ===========================================================================================

	public void hideKeyboard(View v) {
		Utils.hideKeyboard(v, this);
	}

	// ===========================================================================================
	// ---------- Download Audio ----------
	// ===========================================================================================

	private class DownloadFile extends AsyncTask<String, Integer, String> {
		// Before running code in separate thread
		public void onPreExecute() {
			// Runs on the UI thread before the download. It shows the loader, creates the audio
			// folder, builds a file name of "AUD" plus a yyyyMMdd_HHmmss timestamp plus ".3gpp",
			// and then deletes every file already in that folder. The new file does not exist yet,
			// so only earlier downloads are removed.
			loader.setVisibility(View.VISIBLE);
			imv_audio.setVisibility(View.GONE);
			
			// Create the audio directory
			File audioDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Family Tree" + File.separator + "Audio");
			audioDir.mkdirs();

			Format formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
			audio_name = "AUD" + formatter.format(new Date()) + ".3gpp";
			audio_path = Environment.getExternalStorageDirectory() + File.separator + "Family Tree" + File.separator + "Audio" + File.separator + audio_name;
			
			File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Family Tree" + File.separator + "Audio");
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					new File(dir, children[i]).delete();
				}
			}
		}

		// The code to be executed in a background thread.
		@Override
		protected String doInBackground(String... args) {
			// Runs off the UI thread. One connection supplies the content length, and
			// url.openStream reads the body through a second stream. The bytes are copied to
			// audio_path in 1024-byte chunks.
			InputStream input = null;
			OutputStream output = null;
			try {
				// the URL for the audio file
				URL url = new URL(audio_url);

				// create the new connection
				URLConnection conexion = url.openConnection();
				conexion.connect();

				// Pulling file Length
				int lenghtOfFile = conexion.getContentLength();

				// Inputstream to read file - with 8k buffer
				input = new BufferedInputStream(url.openStream());

				// Outputstream to write file
				output = new FileOutputStream(audio_path);

				byte data[] = new byte[1024];
				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;

					// Publish the progress which triggers onProgressUpdate
					// method
					publishProgress((int) ((total * 100) / lenghtOfFile));

					// Writing data
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				e.printStackTrace();
				// The streams are closed here too, and a failed or partial download is not handed
				// to the player.
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				new File(audio_path).delete();
			}

			// The result is unused; onPostExecute reads audio_path directly.
			return null;
		}

		// After code in the thread has run
		@Override
		public void onPostExecute(String file_url) {
			// set the downloaded file as the player source
			if (mp == null) {
				// mp is null once onDestroy has run, so a download that finishes after the screen
				// is gone stops here.
				return;
			}
			try {
				// Sets the data source and prepares synchronously on the UI thread. On success the
				// loader hides, the play icon appears and the tap listener is attached. On
				// IOException the no-audio icon and an error toast are shown and no listener is
				// attached.
				mp.setDataSource(audio_path);
				mp.prepare();
				loader.setVisibility(View.GONE);
				imv_audio.setVisibility(View.VISIBLE);
				setPlayButton(b3, mp);
			} catch (IOException e) {
				e.printStackTrace();
				loader.setVisibility(View.GONE);
				imv_audio.setVisibility(View.VISIBLE);
				imv_audio.setImageResource(R.drawable.nao150);
				Toast.makeText(activity, getString(R.string.audio_load_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
