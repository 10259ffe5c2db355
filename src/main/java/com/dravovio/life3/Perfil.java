/*
 * Shows the profile of one family-tree Person, named by the "uid" extra, and offers actions on
 * that person. getExtras fills the profile fields from the caller's extras, or from a synchronous
 * Parse query when no first name was passed, and findAndSetInfoViews then copies those fields into
 * the views. Background Parse queries run after that: one counts the person's parents, and the
 * other collects the person's partners into lfm, which backs the "select partner" dialog shown
 * when a child is added. The buttons open the album, open the editor, or open CreatePerson with a
 * relation type. The invite action sheet sends the person's uid as an access code by SMS, WhatsApp
 * or email, and the sheetShowing flag makes the back button close the sheet first.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.life3.Adapters.AdapterConvidar;
import com.dravovio.life3.Adapters.AdapterSuggestions;
import com.dravovio.life3.CustomViews.ActionSheet;
import com.dravovio.life3.Tipos.TipoPhoneContact;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyMember;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the ActionSheet listener, so the sheet's button taps and its dismissal come
 * back to onOtherButtonClick and onDismiss.
 */
public class Perfil extends ActionBarActivity implements ActionSheet.ActionSheetListener {

	CircularImageView picId;
	TextView nome, nomeCompleto, email, idade, local, residencia;
	/**
	 * codigo always equals uid and is the code put into every invite; userID is the linked
	 * account's id, and is null or empty when the person has no account.
	 */
	String firstName, fullName, photo, age, place, code, residence, genero,
			mail, uid, codigo, userID;
	ProgressBar loader, loader_family, loader_child, loader_parent;
	ImageView fundo, imv_editar, imv_family, imv_invite;
	View gender;
	Activity mActivity;
	AlertDialog alertDialog, firstAlertDialog;
	boolean found;
	LinearLayout b1, b2, b3;
	TextView txv_child, txv_parent;
	/**
	 * Number of ParentRelation rows that name this person as the child; addParent refuses once
	 * this reaches two.
	 */
	int num_parents;
	/**
	 * True while the action sheet is open, so onBackPressed closes the sheet before doing anything
	 * else.
	 */
	boolean sheetShowing;
	ActionSheet as;
	/**
	 * Rebuilt from the phone's contacts on each askContact call.
	 */
	ArrayList<TipoPhoneContact> usuarios;
	AdapterConvidar adapterConvidar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfil);
		this.mActivity = this;

		// Start every text field as an empty string so that fields that are never loaded still
		// display as blank.
		residence = "";
		userID = "";
		uid = "";
		mail = "";
		genero = "";
		place = "";
		age = "";
		photo = "";
		fullName = "";
		firstName = "";
		Utils.initializeImageLoader(this);
		Utils.setActionBar(this, "");

		// Must run before findAndSetInfoViews, because the views are filled from the fields it
		// sets.
		getExtras();

		findAndSetInfoViews();

		// Tapping this panel only hides it; onBackPressed brings it back.
		b1 = (LinearLayout) findViewById(R.id.add);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b1.setVisibility(View.GONE);
			}
		});
		b2 = (LinearLayout) findViewById(R.id.album);
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Perfil.this, Album.class);
				i.putExtra("firstName", firstName);
				i.putExtra("photoUrl", photo);
				i.putExtra("uid", uid);
				i.putExtra("genero", genero);
				i.putExtra("userID", userID);
				startActivity(i);
			}
		});

		this.setLoader();

		b3 = (LinearLayout) findViewById(R.id.editar);
		b3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Editing is allowed when the person has no linked account, or when the linked
				// account is the signed-in user. Example: userID "abc" with current user "abc"
				// opens Editar, current user "xyz" shows a toast, and an empty userID opens
				// Editar.
				if (Perfil.this.userID != null
						&& !Perfil.this.userID.equals("")) {
					if (ParseUser.getCurrentUser().getObjectId()
							.equals(userID)) {
						Intent i = new Intent(Perfil.this, Editar.class);
						i.putExtra("oid", uid);
						startActivity(i);
					} else {
						Toast.makeText(mActivity,
								getString(R.string.profile_edit_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Intent i = new Intent(Perfil.this, Editar.class);
					i.putExtra("oid", uid);
					startActivity(i);
				}
			}
		});

		// Both queries are asynchronous. The num_parents test below uses the value from the extras
		// or from getPersonInfo, and getParents overwrites it later.
		getPartners(uid);
		if (num_parents != 2)
			getParents(uid);
		
		Utils.getArvore(uid);

	}

	/**
	 * Finds the four spinners, tints each one white with SRC_IN so only its shape keeps its own
	 * colour, and hides them all. It must run before getPartners and getParents, which toggle
	 * loader_child and loader_parent.
	 */
	public void setLoader() {
		loader = (ProgressBar) findViewById(R.id.loader);
		loader.getIndeterminateDrawable().setColorFilter(Color.WHITE,
				android.graphics.PorterDuff.Mode.SRC_IN);
		loader.setVisibility(View.GONE);
		imv_editar = (ImageView) findViewById(R.id.imv_editar);

		loader_child = (ProgressBar) findViewById(R.id.loader_child);
		loader_child.getIndeterminateDrawable().setColorFilter(Color.WHITE,
				android.graphics.PorterDuff.Mode.SRC_IN);
		loader_child.setVisibility(View.GONE);

		loader_parent = (ProgressBar) findViewById(R.id.loader_parent);
		loader_parent.getIndeterminateDrawable().setColorFilter(Color.WHITE,
				android.graphics.PorterDuff.Mode.SRC_IN);
		loader_parent.setVisibility(View.GONE);

		loader_family = (ProgressBar) findViewById(R.id.loader_family);
		loader_family.getIndeterminateDrawable().setColorFilter(Color.WHITE,
				android.graphics.PorterDuff.Mode.SRC_IN);
		loader_family.setVisibility(View.GONE);
	}

	public void findAndSetInfoViews() {
		fundo = (ImageView) findViewById(R.id.fundo);
		// The same photo URL fills both the background image and the circular avatar.
		Utils.setImageFromUrl(photo, fundo);
		gender = findViewById(R.id.gender);
		Utils.setBackgroundColor(this, gender, genero);
		picId = (CircularImageView) findViewById(R.id.imv_picId2);
		Utils.setImageFromUrl(photo, picId);

		nome = (TextView) findViewById(R.id.nome);
		nome.setText(firstName);

		nomeCompleto = (TextView) findViewById(R.id.nomeCompleto);
		nomeCompleto.setText(fullName);

		email = (TextView) findViewById(R.id.email);
		email.setText(mail);

		idade = (TextView) findViewById(R.id.idade);
		{

			// age must not be null here, since a switch on a null String throws. "0" and "-1" hide
			// the age view, "1" takes the singular year label, and any other value takes the
			// plural. Example: "34" becomes "34 " followed by the profile_years text.
			switch (age) {
			case "0":
			case "-1":
				idade.setVisibility(View.GONE);
				break;
			case "1":
				age = "1" + " " + getString(R.string.profile_year);
				break;
			default:
				age = age + " " + getString(R.string.profile_years);
			}
			idade.setText(age);
		}

		local = (TextView) findViewById(R.id.local);
		local.setText(place);
		residencia = (TextView) findViewById(R.id.residencia);
		residencia.setText(residence);

		imv_invite = (ImageView) findViewById(R.id.invite);
		imv_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActionSheet();
			}
		});

		// People who already have a linked account get no invite button.
		if (userID != null && !userID.equals("")) {
			imv_invite.setVisibility(View.GONE);
		}

		imv_family = (ImageView) findViewById(R.id.imv_family);

		txv_child = (TextView) findViewById(R.id.txv_child);

		txv_parent = (TextView) findViewById(R.id.txv_parent);
	}

	/**
	 * A non-empty "firstName" extra means the caller passed the whole profile, so every field is
	 * read from the extras. Otherwise only uid and userID are read and getPersonInfo queries the
	 * rest.
	 */
	public void getExtras() {

		uid = getIntent().getStringExtra("uid");
		userID = getIntent().getStringExtra("userID");

		// The invite code sent in SMS, WhatsApp and email messages is the Person object id itself.
		codigo = uid;

		if (getIntent().getStringExtra("firstName") != null
				&& !getIntent().getStringExtra("firstName").equals("")) {
			firstName = getIntent().getStringExtra("firstName");
			fullName = getIntent().getStringExtra("nomeCompleto");
			photo = getIntent().getStringExtra("photoUrl");
			age = getIntent().getStringExtra("idade");
			place = getIntent().getStringExtra("local");
			residence = getIntent().getStringExtra("residencia");
			genero = getIntent().getStringExtra("genero");
			mail = getIntent().getStringExtra("email");
			// numberParents defaults to 0 when the extra is absent.
			num_parents = getIntent().getIntExtra("numberParents", 0);
		} else
			getPersonInfo(uid);

	}

	@Override
	public void onBackPressed() {
		if (sheetShowing) {
			as.dismiss();
			sheetShowing = false;
		} else if (b1.getVisibility() == View.GONE)
			b1.setVisibility(View.VISIBLE);
		else
			super.onBackPressed();
	}

	/**
	 * Runs both Parse queries synchronously on the calling thread, and onCreate waits for them. A
	 * ParseException is only printed, and the fields keep their earlier values.
	 */
	public void getPersonInfo(String uid) {
		Log.d("GET", "PERSON INFO");
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
		query.whereEqualTo("objectId", uid);
		try {
			ParseObject user = query.getFirst();
			if (user != null) {
				firstName = user.getString("Name");
				// fullName is "Name Lastname", for example "Rui Costa".
				fullName = firstName + " " + user.getString("Lastname");
				photo = user.getString("ProfilePhotoUrl");
				age = String.valueOf(Utils.getAgeFromDate(user.getString("DateOfBirth")));
				place = user.getString("LocalOfBirth");
				residence = user.getString("LocalOfResidence");
				genero = user.getString("Gender");
				mail = user.getString("Email");
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		ParseQuery<ParseObject> query2 = ParseQuery.getQuery("ParentRelation");
		query2.whereEqualTo("childID", uid);
		try {
			// Counts the ParentRelation rows where this person is the child; that count becomes
			// num_parents.
			List<ParseObject> list = query2.find();
			if (list != null)
				num_parents = list.size();
			else
				num_parents = 0;
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens CreatePerson to add a parent only while fewer than two are known. At two or more it
	 * shows a short toast instead.
	 */
	public void addParent(View v) {
		if (num_parents < 2) {
			Intent i = new Intent(this, CreatePerson.class);
			i.putExtra("oid", uid);
			i.putExtra("type", this.getResources().getString(R.string.family_parent));
			startActivity(i);
		} else
			Toast.makeText(this, getString(R.string.profile_parent_add_error),
					Toast.LENGTH_SHORT).show();

	}

	public void addPartner(View v) {
		Intent i = new Intent(this, CreatePerson.class);
		i.putExtra("oid", uid);
		i.putExtra("type", this.getResources().getString(R.string.family_partner));
		startActivity(i);
	}

	/**
	 * A child needs a second parent, so the partner chooser opens first.
	 */
	public void addChild(View v) {
		createDialog(this.getResources().getString(R.string.family_child), this
				.getResources().getString(R.string.family_partner));
	}

	/**
	 * Filled by getPerson callbacks and read by the partner chooser. Entries are only appended and
	 * never cleared.
	 */
	List<FamilyMember> lfm = new ArrayList<FamilyMember>();
	AdapterSuggestions adapter;

	/**
	 * Builds a dialog that lists lfm through AdapterSuggestions. Tapping a row opens CreatePerson
	 * with this person's uid, the chosen partner's id and the relation type, then cancels the
	 * dialog. Only the Cancel button is added.
	 */
	public void createDialog(final String type, String text) {
		adapter = new AdapterSuggestions(mActivity, lfm);
		LayoutInflater inflaterFilter = getLayoutInflater();
		View convertView = inflaterFilter.inflate(R.layout.list_suggestions, null);

		AlertDialog.Builder alertFilter = new AlertDialog.Builder(mActivity);
		alertFilter.setView(convertView);
		alertFilter.setTitle(this.getResources().getString(R.string.select) + " " + text);
		ListView lv_filter = (ListView) convertView.findViewById(R.id.listView1);

		adapter.notifyDataSetChanged();
		lv_filter.setAdapter(adapter);

		alertFilter.setView(lv_filter);

		lv_filter.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("ITEM CLICKED", "" + position);
				Intent i = new Intent(Perfil.this, CreatePerson.class);
				i.putExtra("oid", uid);
				// oid2 is added only when the chosen row has a non-empty object id.
				if (adapter.getOidFromItem(position) != null
						&& !adapter.getOidFromItem(position).equals(""))
					i.putExtra("oid2", adapter.getOidFromItem(position));
				i.putExtra("type", type);
				startActivity(i);
				// alertDialog is assigned below before the dialog is shown, so it is set by the
				// time a row can be tapped.
				Perfil.this.alertDialog.cancel();
			}
		});

		alertFilter.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		alertDialog = alertFilter.create();
		alertDialog.show();
	}

	/**
	 * Asks the createPartner cloud function to create a placeholder partner. Example: first name
	 * "Rui" gives the placeholder "Rui's Partner" with gender "N/E" and img_url "notposted". On
	 * success, the new partner's id is read from partner2ID of the returned "object" and
	 * CreatePerson opens for a child of both. A failure is only logged.
	 */
	public void createGenericPartner() {
		HashMap<String, String> person = new HashMap<String, String>();
		person.put("firstName", firstName + "'s Partner");
		person.put("lastName", " ");
		person.put("gender", "N/E");
		person.put("dateOfBirth", "");
		person.put("localOfBirth", "");
		person.put("localOfResidence", "");
		person.put("email", "");
		person.put("img_url", "notposted");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("partnerParams", person);
		params.put("otherPartnerId", uid);
		ParseCloud
				.callFunctionInBackground(
						"createPartner",
						params,
						new FunctionCallback<HashMap<String, ParseObject>>() {
							@Override
							public void done(
									HashMap<String, ParseObject> result,
									ParseException e) {
								if (e == null) {
									Log.d("DONE", "NO ERROR");
									ParseObject returnedPartner = result
											.get("object");
									Log.d("PARTNER ID",
											returnedPartner
													.getString("partner2ID"));
									Perfil.this.code = returnedPartner
											.getString("partner2ID");
									Intent i = new Intent(Perfil.this,
											CreatePerson.class);
									i.putExtra("oid", uid);
									i.putExtra("oid2",
											Perfil.this.code);
									i.putExtra("type", Perfil.this.getResources().getString(R.string.family_child));
									startActivity(i);
									Perfil.this.alertDialog.cancel();
								} else {
									Log.d("DONE", "ERROR");
								}
							}
						});

	}

	/**
	 * Shows the dialog_invite layout under a code title, with only a Cancel button.
	 */
	public void offerInvite() {
		LayoutInflater inflaterFilter = getLayoutInflater();
		View convertView = inflaterFilter.inflate(R.layout.dialog_invite,
				null);

		AlertDialog.Builder alertFilter = new AlertDialog.Builder(mActivity);
		alertFilter.setTitle(getString(R.string.code_choose));
		alertFilter.setView(convertView);

		alertFilter.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		firstAlertDialog = alertFilter.create();
		firstAlertDialog.show();

	}

	/**
	 * The three buttons map to indexes 0 (SMS), 1 (WhatsApp) and 2 (email) in onOtherButtonClick.
	 * Touching outside the sheet also closes it.
	 */
	public void openActionSheet() {
		as = ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(getString(R.string.cancel))
				.setOtherButtonTitles(getString(R.string.invite_sms),
						getString(R.string.invite_whatsapp),
						getString(R.string.email))
				.setActionSheetTitle(getString(R.string.profile_offer_invite))
				.setCancelableOnTouchOutside(true).setListener(Perfil.this)
				.show();
		sheetShowing = true;
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		sheetShowing = false;
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {

		// Cases 0 to 2 open the contact list, WhatsApp and email. Any other index does nothing.
		switch (index) {
		case 0:
			// popup com contactos
			askContact();
			break;
		case 1:
			// enviar mensagem whatsup com codigo de acesso
			sendWhatsApp();
			break;
		case 2:
			sendEmail();
			break;
		default:
			break;
		}

	}

	/**
	 * Makes txv_sms inside the given view open the contact chooser.
	 */
	public void setSMS(View c) {
		TextView txv_sms = (TextView) c.findViewById(R.id.txv_sms);
		txv_sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askContact();
			}
		});

	}

	/**
	 * Reloads the phone contacts, sorts them by name and lists them in a dialog through
	 * AdapterConvidar, which receives the invite code. Cancelling or dismissing the dialog also
	 * closes the action sheet. A cancel is followed by a dismiss, so as.dismiss can run twice.
	 */
	public void askContact() {
		getPhoneContacts();
		Collections.sort(usuarios, new NameComparator());
		adapterConvidar = new AdapterConvidar(this, usuarios, codigo);
		LayoutInflater inflaterFilter = getLayoutInflater();
		View convertView = inflaterFilter.inflate(R.layout.list_suggestions, null);

		AlertDialog.Builder alertFilter = new AlertDialog.Builder(mActivity);
		alertFilter
				.setTitle(getString(R.string.profile_choose_sms) + " ");
		alertFilter.setView(convertView);

		ListView lv_filter = (ListView) convertView.findViewById(R.id.listView1);

		lv_filter.setAdapter(adapterConvidar);

		alertFilter.setView(lv_filter);

		alertFilter.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertFilter.create();
		alertDialog.show();
		alertDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				as.dismiss();
			}
		});
		alertDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				as.dismiss();
			}
		});

	}

	/**
	 * Uses String.compareTo, so the order is case-sensitive: "Bruno" sorts before "ana". A contact
	 * with a null name would throw.
	 */
	public class NameComparator implements Comparator<TipoPhoneContact> {
		public int compare(TipoPhoneContact left, TipoPhoneContact right) {
			return left.getName().compareTo(right.getName());
		}
	}

	/**
	 * For each contact whose HAS_PHONE_NUMBER is above zero, queries that contact's phone rows and
	 * keeps only the first one, with its display name, photo URI and number. A contact with
	 * several numbers therefore adds one entry. With no contacts, moveToFirst fails and the list
	 * stays empty.
	 */
	public void getPhoneContacts() {
		usuarios = new ArrayList<TipoPhoneContact>();
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				if (Integer
						.parseInt(cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					// nomes do telemovel
					Cursor pCur = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { id }, null);
					if (pCur.moveToNext()) {
						String name = pCur
								.getString(pCur
										.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						Log.d("NOMEEEEEEEEE", name);
						String contactUri = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
						String phoneNumber = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						TipoPhoneContact c = new TipoPhoneContact(name,
								contactUri, phoneNumber);
						usuarios.add(c);

					}

					// The per-contact cursor is closed inside the loop, so open cursors do not
					// pile up across contacts.
					pCur.close();
				}

			} while (cursor.moveToNext());
		}
		cursor.close();

	}

	/**
	 * Makes txv_whatsapp inside the given view send the WhatsApp invite.
	 */
	public void setWhatsapp(View c) {
		TextView txv_whatsapp = (TextView) c.findViewById(R.id.txv_whatsapp);
		txv_whatsapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendWhatsApp();
			}
		});
	}

	/**
	 * Sends the invite text plus the code as plain text, pinned to the WhatsApp package.
	 */
	public void sendWhatsApp() {
		PackageManager pm = this.getPackageManager();
		try {
			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");
			String text = getString(R.string.invite_message)+ " " + codigo;

			// throws NameNotFoundException when WhatsApp is not installed
			@SuppressWarnings("unused")
			PackageInfo info = pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
			waIntent.setPackage("com.whatsapp");
			waIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(waIntent, "Share with"));

		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, getString(R.string.invite_whatsapp_error),
					Toast.LENGTH_SHORT).show();

		}
		// Runs on both paths, so the sheet closes whether or not WhatsApp was found.
		as.dismiss();
	}

	/**
	 * Makes txv_email inside the given view open the address prompt.
	 */
	public void setEmail(View c) {
		TextView txv_email = (TextView) c.findViewById(R.id.txv_email);
		txv_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askEmail();

			}
		});

	}

	/**
	 * Asks for one address and, on OK, builds a message/rfc822 send with that address as the only
	 * recipient, the fixed subject, and the invite text with the code.
	 */
	public void askEmail() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

		alert.setTitle(getString(R.string.profile_invite_email)
				+ " ");

		final EditText et = new EditText(this);
		et.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		alert.setView(et);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("message/rfc822");
				// The typed text is not checked; an empty field gives an empty recipient.
				i.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { et.getText().toString() });
				i.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Convite Life3");
				i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.invite_message)
						+ " " + codigo);

				startActivity(Intent.createChooser(i, "Send Email"));

			}
		});

		alert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}
				});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
		alertDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				as.dismiss();
			}
		});
		alertDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				as.dismiss();
			}
		});

	}

	/**
	 * The same invite mail as askEmail, but without a recipient, so the chosen mail app asks for
	 * one.
	 */
	public void sendEmail() {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Convite Life3");
		i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.invite_message)
				+ " " + codigo);

		startActivity(Intent.createChooser(i, "Send Email"));
	}

	/**
	 * Finds PartnerRelation rows where this person is partner1 and loads each partner2 through
	 * getPerson. Rows where the person is partner2 are not matched.
	 */
	public void getPartners(String oid) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("PartnerRelation");
		query.whereEqualTo("partner1ID", oid);
		loader_child.setVisibility(View.VISIBLE);
		txv_child.setVisibility(View.GONE);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> media, ParseException e) {
				if (e == null) {
					for (int i = 0; i < media.size(); i++) {
						ParseObject Partner = media.get(i);
						getPerson(Partner.getString("partner2ID"));
					}
				}

				// With no partners, no getPerson callback will hide the spinner, so it is hidden
				// here. This also covers a failed query, where media may be null.
				if (media == null || media.size() == 0) {
					loader_child.setVisibility(View.GONE);
					txv_child.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Appends each matching Person to lfm as a FamilyMember. Gender, birthplace, email and birth
	 * date default to "" when unset.
	 */
	public void getPerson(String oid) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
		query.whereEqualTo("objectId", oid);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> media, ParseException e) {
				if (e == null) {
					for (int i = 0; i < media.size(); i++) {
						ParseObject Person = media.get(i);
						String shortName = Person.getString("Name");
						String lastName = Person.getString("Lastname");
						// Unlike getPersonInfo, a missing Lastname shows up as the text "null" in
						// fullName.
						String fullName = shortName + " " + lastName;
						String objectID = Person.getObjectId();
						String userID = Person.getString("userID");
						String gender = "";
						String photoUrl = Person.getString("ProfilePhotoUrl");
						String localDeNascimento = "";
						String email = "";
						String nascimento = "";
						if (Person.getString("Gender") != null)
							gender = Person.getString("Gender");
						if (Person.getString("LocalOfBirth") != null)
							localDeNascimento = Person.getString("LocalOfBirth");
						if (Person.getString("Email") != null)
							email = Person.getString("Email");
						if (Person.getString("DateOfBirth") != null)
							nascimento = Person.getString("DateOfBirth");
						FamilyMember fm = new FamilyMember(gender, shortName,
								lastName, fullName, objectID, userID, email,
								photoUrl, Utils.getAgeFromDate(nascimento),
								localDeNascimento);
						lfm.add(fm);
					}

				}

				// The first getPerson callback to finish hides the spinner, even if other partner
				// lookups are still running.
				loader_child.setVisibility(View.GONE);
				txv_child.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Shows the parent spinner while counting the ParentRelation rows for this child. num_parents
	 * is replaced only on success; on error it keeps its earlier value.
	 */
	public void getParents(String oid) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ParentRelation");
		query.whereEqualTo("childID", oid);
		loader_parent.setVisibility(View.VISIBLE);
		txv_parent.setVisibility(View.GONE);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> media, ParseException e) {
				if (e == null) {
					num_parents = media.size();

				}

				loader_parent.setVisibility(View.GONE);
				txv_parent.setVisibility(View.VISIBLE);

			}
		});

	}

	/**
	 * Checks in the background whether uid belongs to the tree's edit node. The family flag picks
	 * the result: true hides b1 or shows an add error, and false opens Editar or shows an edit
	 * error.
	 */
	private class findPersonInUserTree extends AsyncTask<String, Void, Boolean> {
		Boolean family;

		public findPersonInUserTree(Boolean b) {
			this.family = b;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			ArrayList<FamilyMember> lfm = DataHolder.getInstance()
					.getEdit_node().getEverybody();
			found = false;
			// Stops at the first member whose object id equals uid and leaves found true.
			for (int i = 0; i < lfm.size(); i++) {
				if (!found)
					found = lfm.get(i).getObjectID().equals(uid);
				else
					break;
			}

			return found;
		}

		/**
		 * Runs on the UI thread. It reads the shared field found rather than result, though both
		 * hold the same value.
		 */
		protected void onPostExecute(Boolean result) {
			if (family) {
				imv_family.setVisibility(View.VISIBLE);
				loader_family.setVisibility(View.GONE);
				if (found)
					b1.setVisibility(View.GONE);
				else
					Toast.makeText(mActivity,

							getString(R.string.profile_add_error),
							Toast.LENGTH_LONG).show();
			} else {
				imv_editar.setVisibility(View.VISIBLE);
				loader.setVisibility(View.GONE);
				if (found) {
					Intent i = new Intent(Perfil.this, Editar.class);
					i.putExtra("oid", uid);
					startActivity(i);
				} else {
					Toast.makeText(mActivity,
							getString(R.string.profile_edit_error),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
