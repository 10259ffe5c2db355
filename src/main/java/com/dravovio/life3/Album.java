/*
 * Shows one user's posts as a photo grid, newest first, loaded from Parse "Post" objects whose uid
 * matches the uid passed in the intent. onCreate reads the extras before the other setup calls
 * because the person bar, the buttons and the query all use them. setGridView creates the album
 * list before getPhotos' callback fills it. Opening NovaPostagem sets a flag so that onResume
 * reloads the grid on return. Opening a photo passes its ids to Foto.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.life3.Adapters.AdapterAlbum;
import com.dravovio.life3.Tipos.TipoFotoAlbum;
import com.dravovio.life3.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class Album extends ActionBarActivity {

	GridView grid;
	List<TipoFotoAlbum> album;
	String photoUrl, firstName, genero, uid, userID;
	LinearLayout nova_postagem;
	Activity activity;

	TextView nome;
	CircularImageView fotoPerfil;

	/**
	 * Cell size in pixels handed to AdapterAlbum: a third of the screen width minus 6.
	 */
	int aux;
	/**
	 * Set when NovaPostagem is opened and cleared when a photo is opened. Until then, every
	 * onResume runs a fresh query.
	 */
	boolean novaPostagem = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.activity = this;
		Utils.initializeImageLoader(this);
		
		setContentView(R.layout.activity_album);
		Utils.setActionBar(this, "");
		
		// Must run first, since the next four calls read the fields it fills.
		getExtras();
		setNovaPostagemButton();
		setPersonBar();
		setGridView();
		getPhotos();
	}

	public void setGridView() {

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// Example: a 1080-pixel-wide screen gives 1080 / 3 - 6 = 354.
		aux = (width / 3) - ( 2 * 3); 
		
		album = new ArrayList<TipoFotoAlbum>();

		boolean pauseOnScroll = false; // or true
		boolean pauseOnFling = true; // or false
		// Image loading keeps running during a slow scroll but pauses during a fling.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);

		grid = (GridView) findViewById(R.id.gridview);
		grid.setOnScrollListener(listener);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {

				Intent intent = new Intent(Album.this, Foto.class);

				// Index i matches album because the adapter is built from this same list.
				intent.putExtra("oid", album.get(i).getObjectID());
				intent.putExtra("pid", album.get(i).getPosterID());
				intent.putExtra("uid", uid);
				intent.putExtra("photoUrl", photoUrl);
				intent.putExtra("userID", userID);
				intent.putExtra("notification", false);

				startActivity(intent);
				novaPostagem = false;

			}
		});

	}

	public void setNovaPostagemButton() {
		nova_postagem = (LinearLayout) findViewById(R.id.nova_postagem);
		nova_postagem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Album.this, NovaPostagem.class);
				i.putExtra("firstName", firstName);
				i.putExtra("photoUrl", photoUrl);
				i.putExtra("genero", genero);
				i.putExtra("uid", uid);
				i.putExtra("userID", userID);

				startActivity(i);
				novaPostagem = true;
			}
		});

	}

	public void setPersonBar() {
		nome = (TextView) findViewById(R.id.nome);
		nome.setText(firstName);

		fotoPerfil = (CircularImageView) findViewById(R.id.fotoPerfil);
		Utils.setImageFromUrl(photoUrl, this.fotoPerfil);

		View fundo = findViewById(R.id.fundo);
		Utils.setBackgroundColor(this, fundo, genero);
	}

	public void getExtras() {

		// These four reads need the intent to carry an extras bundle. userID is read with
		// getStringExtra, so when it is absent it is simply null.
		uid = getIntent().getExtras().getString("uid");
		firstName = getIntent().getExtras().getString("firstName");
		photoUrl = getIntent().getExtras().getString("photoUrl");
		genero = getIntent().getExtras().getString("genero");
		userID = getIntent().getStringExtra("userID");
	}

	public void getPhotos() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
		query.whereEqualTo("uid", uid);
		// Fetches every post of this user, newest first, which sets the grid order.
		query.orderByDescending("createdAt");

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				if (e == null) {

					// Emptied here, not before the query, so a tap during a reload still finds the
					// posts the grid shows, and a reload does not append the same posts twice.
					album.clear();

					for (int i = 0; i < objects.size(); i++) {
						Log.d("objects", "" + objects.get(i).getObjectId());

						ParseObject postagem = objects.get(i);

						String url = Utils.insertS(postagem.getString("image_url"));
						String oid = postagem.getObjectId();
						String legenda = postagem.getString("legenda");
						String pid = postagem.getString("pid");

						TipoFotoAlbum foto = new TipoFotoAlbum(oid, url, legenda, pid);
						album.add(foto);
					}
					// A new adapter replaces the old one, so the grid shows exactly the freshly
					// loaded list.
					grid.setAdapter(new AdapterAlbum(activity, album, aux));

				} else {
					// On failure the grid keeps whatever it showed before.
					Toast.makeText(activity, getString(R.string.photo_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Both image caches are emptied before the activity is finished by super.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (novaPostagem) {
			getPhotos();
		}
	}

}
