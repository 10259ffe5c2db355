/*
 * Shows and adds comments on one Parse "Post", which stores them in its "comments" array as
 * [person id, text] pairs. While loading, each pair's author name and photo come from "Person".
 * They are cached per person in HMcomentarios, so each author is fetched once. Sending a comment
 * reads the post again, appends the new pair, saves it in the background and adds the row at once.
 * A successful save pushes a notification to the album owner's installations. getUser hands its
 * results back through the shared fields nome, fotoPerfil and personID rather than a return value,
 * and callers read them right after.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravovio.life3.Adapters.AdapterComentarios;
import com.dravovio.life3.Tipos.TipoComentario;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Comentarios extends ActionBarActivity {

	AdapterComentarios adapter;
	Activity activity;
	EditText et;
	ListView lv;
	ImageView enviar;
	/**
	 * nome, fotoPerfil and personID are scratch outputs of getUser or the cache lookup. Each is
	 * overwritten for every comment.
	 */
	String oid, pid, uid, userID, fotoPerfil, nome, personID, texto;

	/**
	 * Rows shown in the list. Loaded and posted comments are appended, and the list is never
	 * cleared.
	 */
	List<TipoComentario> comentarios = new ArrayList<TipoComentario>();

	/**
	 * The last "comments" array read from a post. Each inner list holds the person id at index 0
	 * and the text at index 1.
	 */
	ArrayList<ArrayList<String>> comments = new ArrayList<ArrayList<String>>();

	/**
	 * Cache keyed by person id. Each inner map has the keys "Name" and "ProfilePhotoUrl".
	 */
	HashMap<String, HashMap<String, String>> HMcomentarios = new HashMap<String, HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		setContentView(R.layout.activity_comentarios);

		Utils.initializeImageLoader(this);
		Utils.setActionBar(this, "");

		getExtras();
		setViews();
		// oid comes from getExtras, so this call must follow it.
		getPostComments(oid);
	}

	public void setViews() {
		et = (EditText) findViewById(R.id.text);
		enviar = (ImageView) findViewById(R.id.enviar);

		enviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected. Text made only of spaces is still sent.
				if (et.getText() != null && !et.getText().toString().equals("")) {
					// Blocks repeated sends. It is re-enabled in postComment's callback after the
					// comment has been added to the list, or when no post was found.
					enviar.setClickable(false);
					postComment(oid);
				}
			}
		});

		lv = (ListView) findViewById(R.id.lista_comentario);
	}

	public void getExtras() {

		oid = getIntent().getStringExtra("oid");
		pid = getIntent().getStringExtra("pid");
		uid = getIntent().getStringExtra("uid");
		userID = getIntent().getStringExtra("userID");
	}

	public void getPostComments(String id) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
		query.whereEqualTo("objectId", id);

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> objects, ParseException e) {

				if (e == null) {

					for (int i = 0; i < objects.size(); i++) {

						Log.d("objects", "" + objects.get(i).getObjectId());
						ParseObject post = objects.get(i);
						comments = (ArrayList<ArrayList<String>>) post.get("comments");

						if (comments != null) {

							Log.d("cococoments", comments.toString());

							for (int k = 0; k < comments.size(); k++) {

								Log.d("UID??", comments.get(k).get(0));

								// A cache hit fills the shared fields from the map, and a miss
								// lets getUser fill them and the cache. Example: three comments by
								// one person cost one Person query.
								HashMap<String, String> aux = HMcomentarios.get(comments.get(k).get(0));

								if (aux == null) { // Faz uma chamada só pra cada
													// pessoa
									getUser(comments.get(k).get(0));
								} else {

									nome = HMcomentarios.get(comments.get(k).get(0)).get("Name");
									fotoPerfil = HMcomentarios.get(comments.get(k).get(0)).get("ProfilePhotoUrl");
									personID = comments.get(k).get(0);
								}

								texto = comments.get(k).get(1);

								Log.d("FOTO DE PERFIL", "" + fotoPerfil);

								// Built from the shared fields as they stand after this
								// iteration's lookup.
								TipoComentario c = new TipoComentario(oid, nome, texto, fotoPerfil, personID);

								comentarios.add(c);
							}
						}
					}

					adapter = new AdapterComentarios(activity, comentarios);
					lv.setAdapter(adapter);

					// Scrolls to the newest comment, which sits at the end of the list.
					lv.setSelection(comentarios.size() - 1);
				}
			}
		});
	}

	/**
	 * Runs a blocking find on the calling thread. The cache changes only when a Person is found; on
	 * error or no match the shared fields are emptied, so no earlier commenter is shown instead.
	 */
	public void getUser(String uid) {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
		query.whereEqualTo("objectId", uid);
		List<ParseObject> users = null;

		try {
			users = query.find();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Only the first match is used.
		if (users != null && !users.isEmpty()) {
			nome = users.get(0).getString("Name");
			fotoPerfil = users.get(0).getString("ProfilePhotoUrl");
			personID = uid;

			HashMap<String, String> aux = new HashMap<String, String>();
			aux.put("Name", nome);
			aux.put("ProfilePhotoUrl", fotoPerfil);
			HMcomentarios.put(uid, aux);
		} else {
			nome = null;
			fotoPerfil = null;
			personID = uid;
		}
	}

	public void hideKeyboard(View v) {
		InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
		in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void postComment(String id) {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
		query.whereEqualTo("objectId", id);

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> objects, ParseException e) {

				if (e == null) {

					for (int i = 0; i < objects.size(); i++) {

						Log.d("objects", "" + objects.get(i).getObjectId());
						ParseObject post = objects.get(i);
						comments = (ArrayList<ArrayList<String>>) post.get("comments");

						ArrayList<String> comentario = new ArrayList<String>();
						// The author is the logged-in user's "PersonID". getUser then sets nome
						// and fotoPerfil for the local row.
						String personID = ParseUser.getCurrentUser().getString("PersonID");
						getUser(personID);

						comentario.add(personID);
						// The text is copied into the pair here, so clearing the field later does
						// not change what is saved.
						comentario.add(et.getText().toString());

						Log.d("COMENTARIOOOOO", comentario.toString());

						// Appends the pair to the post's array field. The list is updated locally
						// without waiting for the save to finish; only a saved comment is pushed to
						// the album owner.
						post.add("comments", comentario);
						post.saveInBackground(new SaveCallback() {
							public void done(ParseException e2) {
								if (e2 == null) {
									sendPushNotification();
								} else {
									Toast.makeText(activity, getString(R.string.comment_error), Toast.LENGTH_SHORT).show();
								}
							}
						});

						TipoComentario c = new TipoComentario(oid, nome, et.getText().toString(), fotoPerfil,
								personID);
						comentarios.add(c);

						// Rebuilding the adapter makes the list show the new row.
						adapter = new AdapterComentarios(activity, comentarios);
						lv.setAdapter(adapter);
						et.setText("");

						enviar.setClickable(true);

						lv.setSelection(comentarios.size() - 1);
					}
				}
				// No post found to comment on: the button is given back and the user told.
				if (e != null || objects.isEmpty()) {
					enviar.setClickable(true);
					Toast.makeText(activity, getString(R.string.comment_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void sendPushNotification() {
		ParseQuery<ParseInstallation> pQuery = ParseInstallation.getQuery();
		pQuery.whereEqualTo("userID", userID);
		// No push is sent when the owner's userID is unknown or belongs to the commenter. The
		// installation query limits delivery to devices whose userID matches.
		if (userID != null && !userID.equals(ParseUser.getCurrentUser().getObjectId())) {
			ParsePush parsePush = new ParsePush();
			parsePush.setQuery(pQuery);
			JSONObject data = new JSONObject();

			try {

				data.put("alert", DataHolder.getInstance().getNome_usuario() + " " + getString(R.string.notification_comment));
				// Besides the alert text, the ids and the commenter's name and photo go in the
				// payload so the receiving side can open this post.
				data.put("oid", oid);
				data.put("pid", pid);
				data.put("uid", uid);
				data.put("userID", userID);
				data.put("nomeUsuario", DataHolder.getInstance().getNome_usuario());
				data.put("largeIcon", DataHolder.getInstance().getFoto_usuario());

				parsePush.setData(data);

			} catch (JSONException e1) {
				e1.printStackTrace();

			}
			parsePush.sendInBackground();
		}

	}
}
