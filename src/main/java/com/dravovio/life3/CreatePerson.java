/*
 * Collects a new relative's details in a form list, sends them to a Parse cloud function that
 * links the person to an existing tree member, then offers invites before going back to the tree.
 * Typed names are read from the DataHolder singleton, which the date picker and the gender radio
 * buttons also write to; criarConta checks the names, builds a map, and decideTypeOfPerson picks
 * the cloud call from the type extra. A chosen photo goes through the Cropper activity, returns in
 * onResume and is uploaded as a ParseFile, and the done flag holds the person request back until
 * that upload ends. The id a call returns lands in codigo, which the SMS contact list, WhatsApp
 * and email invites all carry.
 */
package com.dravovio.life3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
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

import com.dravovio.life3.Adapters.AdapterConvidar;
import com.dravovio.life3.Adapters.AdapterCreatePerson;
import com.dravovio.life3.CustomViews.ActionSheet;
import com.dravovio.life3.Tipos.TipoItemNovaConta;
import com.dravovio.life3.Tipos.TipoPhoneContact;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.pkmmte.view.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CreatePerson extends ActionBarActivity implements ActionSheet.ActionSheetListener {

	RelativeLayout conteiner;
	ListView list;
	/**
	 * Form rows in display order; setCampos fixes the indexes that the click handler and
	 * checkValid read.
	 */
	private List<TipoItemNovaConta> campos;
	AdapterCreatePerson adapterNovaConta;
	ProgressBar loader;
	ImageView imv_criar;
	View botao;
	/**
	 * Date field last clicked, handed to the picker fragment.
	 */
	static TextView tv;
	// true while the picker is open for the relation date, which must not change the birth date
	static boolean dataRelacao;

	/**
	 * Person map of the last accepted submit, kept so a photo upload that ends later can add
	 * img_url and send it.
	 */
	HashMap<String, String> p;

	/**
	 * Reset to true by criarConta and cleared by checkValid for each empty required name.
	 */
	boolean valid = true;
	Activity activity = this;

	private static final int CROP_PICTURE = 3;
	CircularImageView fotoPerfil;

	/**
	 * Id of the tree member the new person is linked to, from the oid extra; backToTree also opens
	 * the tree under this id.
	 */
	String oid;
	String firstName;
	/**
	 * Second parent for a child; getExtras overwrites the initial empty string, and it becomes
	 * null when no oid2 extra came, which sends the child through a placeholder partner first.
	 */
	String oid2 = "";
	/**
	 * Id returned by the cloud call, appended to every invite message.
	 */
	String codigo;

	ParseFile imageFile;
	Bitmap bitmapPost;
	private static final int SELECT_PICTURE = 1;
	private static final int TAKE_PICTURE = 2;
	/**
	 * Camera output file chosen before the camera opens; onActivityResult reads the photo back
	 * from it.
	 */
	Uri selectedImageUri;
	/**
	 * True once a cropped photo came back and no upload failed since; putPersonInfo then sends
	 * image_url instead of notposted.
	 */
	Boolean foto_add = false;
	String image_url;

	AlertDialog firstAlertDialog;
	ActionSheet as;

	/**
	 * Localized relation label from the type extra, compared with the family_parent, family_child
	 * and family_partner strings to choose rows and cloud call.
	 */
	String type;
	ArrayList<TipoPhoneContact> usuarios;
	AdapterConvidar adapter;

	/**
	 * Lets the back key close the invite sheet instead of leaving the screen.
	 */
	boolean sheetShowing;
	/**
	 * Set when an invite option is chosen; then the sheet's dismissal does not leave, and the next
	 * onResume, after the share screen closes, returns to the tree.
	 */
	boolean actionclick = false;

	/**
	 * False while a photo upload runs; decideTypeOfPerson sends nothing then, and the upload
	 * callback resends p.
	 */
	boolean done = true;
	/**
	 * True after a valid submit; tells the upload callback whether a person is waiting for the
	 * photo URL.
	 */
	boolean ok = false;
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nova_conta);
		// Must run before setActionBar and setCampos, since both read type.
		getExtras();
		Utils.initializeImageLoader(this);
		Utils.setActionBar(this, getString(R.string.create) + " " + type);
		conteiner = (RelativeLayout) findViewById(R.id.conteiner);
		setCampos();
		setListView();
	}

	@Override
	public void onBackPressed() {

		if (sheetShowing) {
			as.dismiss();
			sheetShowing = false;
		} else
			super.onBackPressed();
	}

	public void setListView() {

		list = (ListView) findViewById(R.id.list);
		adapterNovaConta = new AdapterCreatePerson(this, campos);
		list.setAdapter(adapterNovaConta);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Utils.hideKeyboard(view, activity);
				// Index 9 is the photo row; its CircularImageView is kept so onResume can show the
				// cropped photo there. Index 6 is the birth date row.
				if (position == 9) {
					pickImage();
					fotoPerfil = (CircularImageView) view.findViewById(R.id.fotoPerfil);
				} else if (position == 6) {
					tv = (TextView) view.findViewById(R.id.edit);
					dataRelacao = false;
					showDatePickerDialog(tv);
				}

				// para verificar se a view é family_partner e o campo data de
				// relação...
				if (type.equals(getResources().getString(R.string.family_partner)))
					if (position == 10) {
						// Index 10 is the relation date only for partners; for every other type it
						// is the spacer row, hence the type check.
						tv = (TextView) view.findViewById(R.id.edit);
						dataRelacao = true;
						showDatePickerDialog(tv);
					}

			}

		});
	}

	/**
	 * getStringExtra gives null for a missing key, so oid2 is null when the caller sent no second
	 * parent.
	 */
	public void getExtras() {
		// Recupera o extra com key "oid"
		oid = getIntent().getStringExtra("oid");
		// Recupera o extra com key "type"
		type = getIntent().getStringExtra("type");
		// Recupera o extra com key "oid2"
		oid2 = getIntent().getStringExtra("oid2");
	}

	/**
	 * Builds the rows in the order the indexes rely on: 0 title, 1 name, 2 last name, 3 second
	 * title, 4 email, 5 gender, 6 birth date, 7 birth place, 8 residence, 9 photo, 10 relation
	 * date for partners only, then the spacer. Inserting a row shifts every index after it.
	 */
	public void setCampos() {

		TipoItemNovaConta titulo_primeiro = new TipoItemNovaConta(0, getString(R.string.new_account_required), false, "", true);

		TipoItemNovaConta nome = new TipoItemNovaConta(R.drawable.user32, getString(R.string.name), false, "", true);
		TipoItemNovaConta sobrenome = new TipoItemNovaConta(R.drawable.user32, getString(R.string.new_account_lastname), false, "", true);

		TipoItemNovaConta titulo_segundo = new TipoItemNovaConta(0, getString(R.string.new_account_optional), false, "", false);

		TipoItemNovaConta email = new TipoItemNovaConta(R.drawable.email32, getString(R.string.email), false, "", false);
		TipoItemNovaConta genero = new TipoItemNovaConta(R.drawable.sexo32, getString(R.string.new_account_gender), false, "", false);
		TipoItemNovaConta dataN = new TipoItemNovaConta(R.drawable.nasc32, getString(R.string.new_account_date), false, "", false);
		TipoItemNovaConta localN = new TipoItemNovaConta(R.drawable.local32, getString(R.string.new_account_local_birth), false, "", false);
		TipoItemNovaConta localR = new TipoItemNovaConta(R.drawable.user32, getString(R.string.new_account_local_residence), false, "", false);
		TipoItemNovaConta fotoPerf = new TipoItemNovaConta(R.drawable.foto32, getString(R.string.new_account_photo), false, "");

		TipoItemNovaConta data_relacao = null;

		if (type.equals(getResources().getString(R.string.family_partner)))
			data_relacao = new TipoItemNovaConta(R.drawable.nasc32, getString(R.string.new_account_date_relation), false, "", false);

		TipoItemNovaConta space = new TipoItemNovaConta(0, "", false, "");

		campos = new ArrayList<TipoItemNovaConta>();

		campos.add(titulo_primeiro);

		campos.add(nome);
		campos.add(sobrenome);

		campos.add(titulo_segundo);

		campos.add(email);
		campos.add(genero);
		campos.add(dataN);
		campos.add(localN);
		campos.add(localR);
		campos.add(fotoPerf);

		if (type.equals(getResources().getString(R.string.family_partner)))
			campos.add(data_relacao);

		campos.add(space);
	}

	// Abre o seletor de data, que escreve a data escolhida no TextView passado.
	public void showDatePickerDialog(TextView tv) {
		// The fragment gets the view through its constructor; the static dataRelacao flag decides
		// whether DataHolder also receives the date.
		DialogFragment newFragment = new DatePickerFragment(tv);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * Click handler of the create button; the clicked view holds the spinner and icon, which
	 * falhou later swaps back. Flow: checkValid, then a person map from DataHolder, then
	 * decideTypeOfPerson.
	 */
	public void criarConta(View view) {
		valid = true;
		// Blocks repeat taps while saving. checkValid and setError make the button clickable again
		// when the input is invalid, and falhou when a call or the photo upload fails.
		view.setClickable(false);
		botao = view;
		loader = (ProgressBar) view.findViewById(R.id.loader);
		loader.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imv_criar = (ImageView) view.findViewById(R.id.imv_criar);
		checkValid(view);

		if (valid) {
			// Marks a submission as waiting, so a photo upload still running sends the person when
			// it ends.
			ok = true;
			loader.setVisibility(View.VISIBLE);
			imv_criar.setVisibility(View.GONE);
			HashMap<String, String> person = new HashMap<String, String>();
			putPersonInfo(person);
			decideTypeOfPerson(person);
			// Stored after the call; when the upload was still running, decideTypeOfPerson sent
			// nothing and the upload callback uses this map.
			p = person;

		} else {
			setError(view);
		}

	}

	/**
	 * Shows the invalid-form toast and redraws the list so rows flagged by checkValid show their
	 * error state; e.g. empty last name leaves row 2 flagged and the button clickable again.
	 */
	public void setError(View view) {
		view.setClickable(true);
		Toast.makeText(context, getString(R.string.new_account_invalid), Toast.LENGTH_LONG).show();
		Utils.hideKeyboard(conteiner, this);
		list.requestFocus();
		adapterNovaConta.notifyDataSetChanged();
		list.invalidateViews();
	}

	/**
	 * Only first and last name are required. Both are checked every time, so both errors can show
	 * at once, and a filled name clears its row's earlier flag.
	 */
	public void checkValid(View view) {
		if (DataHolder.getInstance().getNovo_nome().isEmpty()) {
			valid = false;
			view.setClickable(true);
			campos.get(1).setError(true);
		} else
			campos.get(1).setError(false);

		if (DataHolder.getInstance().getNovo_sobreNome().isEmpty()) {
			valid = false;
			view.setClickable(true);
			campos.get(2).setError(true);
		} else
			campos.get(2).setError(false);

	}

	/**
	 * Copies the DataHolder values under the keys the cloud functions take; firstName is kept
	 * because the placeholder relatives are named from it.
	 */
	public void putPersonInfo(HashMap<String, String> person) {

		person.put("firstName", DataHolder.getInstance().getNovo_nome());
		firstName = DataHolder.getInstance().getNovo_nome();
		person.put("lastName", DataHolder.getInstance().getNovo_sobreNome());
		person.put("gender", DataHolder.getInstance().getNovo_genero());
		person.put("dateOfBirth", DataHolder.getInstance().getNovo_dataDeNascimento());
		person.put("localOfBirth", DataHolder.getInstance().getNovo_localDeNascimento());
		person.put("localOfResidence", DataHolder.getInstance().getNovo_localDeResidencia());
		person.put("email", DataHolder.getInstance().getNovo_email());

		// While an upload still runs image_url is not set yet, but decideTypeOfPerson then sends
		// nothing and the upload callback replaces this value.
		if (foto_add)
			person.put("img_url", image_url);
		else
			person.put("img_url", "notposted");

	}

	/**
	 * Parent: createParent with the child's id, then the invite sheet and a placeholder second
	 * parent. Child: createChild with both parents, or a placeholder partner of oid first when no
	 * oid2 came. Partner: createPartner with oid. A type matching none of these sends nothing.
	 * DataHolder is cleared as soon as a request starts, without waiting for its result; with an
	 * upload pending nothing is cleared.
	 */
	public void decideTypeOfPerson(HashMap<String, String> person) {
		if (done) {

			if (type.equals(getResources().getString(R.string.family_parent))) {

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("parentParams", person);
				params.put("childId", oid);
				ParseCloud.callFunctionInBackground("createParent", params, new FunctionCallback<HashMap<String, ParseObject>>() {

					@Override
					public void done(HashMap<String, ParseObject> stringObjectHashMap, ParseException e) {

						if (e == null) {
							Log.d("DONE", "NO ERROR");
							ParseObject object = stringObjectHashMap.get("object");

							// The id may come back under parentID or partner2ID; codigo takes the
							// first one present and keeps its old value when neither is set.
							if (object.getString("parentID") != null)
								codigo = object.getString("parentID");
							else if (object.getString("partner2ID") != null)
								codigo = object.getString("partner2ID");

							Utils.sendParseEvent("created parent", codigo, oid);
							// The placeholder second parent starts right away, without waiting for
							// the sheet; its result is only logged.
							openActionSheet();
							createGenericParent();
						} else
							falhou(R.string.edit_error);
					}
				});

			} else if (type.equals(getResources().getString(R.string.family_child))) {
				// comparando se e filho de um casal ou nao...
				if (oid2 == null)
					createGenericPartner(person);
				else
					createChildren(person);
			} else if (type.equals(getResources().getString(R.string.family_partner))) {
				// The new partner is linked to oid; codigo becomes its partner2ID.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("partnerParams", person);
				params.put("otherPartnerId", oid);
				ParseCloud.callFunctionInBackground("createPartner", params, new FunctionCallback<HashMap<String, ParseObject>>() {

					@Override
					public void done(HashMap<String, ParseObject> stringObjectHashMap, ParseException e) {

						if (e == null) {
							Log.d("DONE", "NO ERROR");
							ParseObject object = stringObjectHashMap.get("object");
							Log.d("PARTNER ID", object.getString("partner2ID"));
							codigo = object.getString("partner2ID");
							Utils.sendParseEvent("created partner", codigo, oid);
							openActionSheet();
						} else
							falhou(R.string.edit_error);
					}
				});
			}

			// Limpando dados armazanados na classe DataHolder
			DataHolder.getInstance().clearNovo();
		}
	}

	/**
	 * Gives the button back after a failed call or photo upload, so the person can be sent again.
	 */
	public void falhou(int erro) {
		// Swaps the spinner back to the icon.
		loader.setVisibility(View.GONE);
		imv_criar.setVisibility(View.VISIBLE);
		botao.setClickable(true);
		Toast.makeText(context, getString(erro), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Links the child to oid and oid2 in one createChild call; codigo becomes the child's id,
	 * which the invites then carry.
	 */
	public void createChildren(HashMap<String, String> person) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("childParams", person);
		params.put("parent1Id", oid);
		params.put("parent2Id", oid2);

		ParseCloud.callFunctionInBackground("createChild", params, new FunctionCallback<HashMap<String, ParseObject>>() {
			@Override
			public void done(HashMap<String, ParseObject> stringObjectHashMap, ParseException e) {

				if (e == null) {
					Log.d("DONE", "NO ERROR");
					ParseObject object = stringObjectHashMap.get("object");
					Log.d("CHILD ID", object.getString("childID"));
					codigo = object.getString("childID");
					Utils.sendParseEvent("created children", codigo, oid);
					openActionSheet();

				} else
					falhou(R.string.edit_error);
			}
		});
	}

	/**
	 * Used when a child is added under a single parent: creates a placeholder partner of oid named
	 * from the child's first name, e.g. Ana gives "Ana's Parent", with blank fields and gender
	 * N/E. On success its id becomes oid2 and the child is created with both parents; on failure
	 * no child is created.
	 */
	public void createGenericPartner(final HashMap<String, String> child) {

		HashMap<String, String> person = new HashMap<String, String>();

		person.put("firstName", firstName + "'s Parent");
		person.put("lastName", " ");
		person.put("gender", "N/E");
		person.put("dateOfBirth", "");
		person.put("localOfBirth", "");
		person.put("localOfResidence", "");
		person.put("email", "");
		person.put("img_url", "notposted");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("partnerParams", person);
		params.put("otherPartnerId", oid);
		ParseCloud.callFunctionInBackground("createPartner", params, new FunctionCallback<HashMap<String, ParseObject>>() {

			@Override
			public void done(HashMap<String, ParseObject> stringObjectHashMap, ParseException e) {

				if (e == null) {
					Log.d("DONE", "NO ERROR");
					ParseObject object = stringObjectHashMap.get("object");
					Log.d("PARTNER ID", object.getString("partner2ID"));
					// Set before createChildren, which reads oid2 for parent2Id.
					oid2 = object.getString("partner2ID");
					createChildren(child);
				} else
					falhou(R.string.edit_error);
			}
		});
	}

	/**
	 * Adds a placeholder second parent to the same child oid, named from the first name just
	 * entered, e.g. Ana gives "Ana's Partner", with blank fields.
	 */
	public void createGenericParent() {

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
		params.put("parentParams", person);
		params.put("childId", oid);
		ParseCloud.callFunctionInBackground("createParent", params, new FunctionCallback<HashMap<String, ParseObject>>() {

			@Override
			public void done(HashMap<String, ParseObject> stringObjectHashMap, ParseException e) {

				// codigo keeps the real parent's id, the code offered in the open sheet.
				if (e == null)
					Log.d("DONE", "NO ERROR");
				else
					Log.d("DONE", "ERROR");
			}
		});
	}

	public void backToTree() {
		// The contact dialog's button, cancel and dismiss all come here; the tree opens once.
		if (isFinishing())
			return;
		// The tree opens under oid; clearing DataHolder and finishing keeps this person's values
		// out of a later form.
		Intent i = new Intent(this, TreeViewController.class);
		// Passando a chave treeID com o oid para a TreeViewController...
		i.putExtra("treeID", oid);
		startActivity(i);
		// Limpando dados armazanados na classe DataHolder
		DataHolder.getInstance().clearNovo();
		finish();
	}

	// Abre ActionSheet
	public void openActionSheet() {

		as = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(getString(R.string.cancel))
				.setOtherButtonTitles(getString(R.string.invite_sms), getString(R.string.invite_whatsapp), getString(R.string.email))
				.setActionSheetTitle(getString(R.string.profile_offer_invite)).setCancelableOnTouchOutside(true).setListener(this).show();
		// Buttons 0, 1 and 2 are SMS contacts, WhatsApp and email, in the order onOtherButtonClick
		// tests them.
		sheetShowing = true;
	}

	/**
	 * Wires the email text of an inflated row to askEmail.
	 */
	public void setEmail(View convertView) {

		TextView txv_email = (TextView) convertView.findViewById(R.id.txv_email);

		txv_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				askEmail();
			}
		});
	}

	/**
	 * Reads all phone contacts on the calling thread, sorts them by name and lists them in a
	 * dialog whose adapter receives codigo. The NÃO button, cancel and dismiss all lead to
	 * backToTree.
	 */
	public void askContact() {

		getPhoneContacts();

		Collections.sort(usuarios, new NameComparator());
		adapter = new AdapterConvidar(this, usuarios, codigo);
		View convertView = getLayoutInflater().inflate(R.layout.list_suggestions, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Escolha a Pessoa que Deseja Convidar: ");
		alert.setView(convertView);
		ListView suggestions = (ListView) convertView.findViewById(R.id.listView1);
		suggestions.setAdapter(adapter);
		alert.setView(suggestions);

		alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				backToTree();
			}
		});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				backToTree();

			}
		});

		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				backToTree();

			}
		});

	}

	// Gerencia ação depois do click no email: abre o envio do convite por email.
	public void askEmail() {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message) + " " + codigo);
		startActivity(Intent.createChooser(intent, "Send Email"));
	}

	/**
	 * Action sheet's email option: same message as askEmail, with a fixed subject.
	 */
	public void sendEmail() {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Convite Life3");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message) + " " + codigo);
		startActivity(Intent.createChooser(intent, "Send Email"));
	}

	/**
	 * Sends the invite text plus codigo to WhatsApp only; getPackageInfo throws
	 * NameNotFoundException when it is not installed, so the toast shows and nothing launches.
	 */
	public void sendWhatsApp() {

		PackageManager pm = getPackageManager();
		try {

			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");
			String text = getString(R.string.invite_message) + " " + codigo;

			pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
			// Check if package exists or not. If not then code
			// in catch block will be called
			waIntent.setPackage("com.whatsapp");

			waIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(waIntent, "Share with"));

		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, getString(R.string.invite_whatsapp_error), Toast.LENGTH_SHORT).show();
		}

	}

	// Em baixo tem um metodo de Comparador que deixa os nomes dso usuarios por ordem alfabetica em uma lista por ordem alfabetica...
	public class NameComparator implements Comparator<TipoPhoneContact> {

		/**
		 * Plain case-sensitive String order, so uppercase names come first: "Zoe" sorts before
		 * "bob".
		 */
		public int compare(TipoPhoneContact left, TipoPhoneContact right) {
			return left.getName().compareTo(right.getName());
		}
	}

	/**
	 * Rebuilds usuarios from the contacts provider: for each contact whose HAS_PHONE_NUMBER is
	 * above zero, one more query fetches its phone rows and only the first row's name, photo URI
	 * and number are kept. Contacts without a number are skipped.
	 */
	public void getPhoneContacts() {
		// é um arrayList para por comparator...
		usuarios = new ArrayList<TipoPhoneContact>();
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		// Quando colocamos cursor.moveToFirst() segifica que estamos posicionados no primeiro registro do cursor.. que no caso é o que pegamos do query acima.
		if (cursor.moveToFirst()) {
			do {
				// Preenchendo ID
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

				// Verifica se algum desses item tem ao minimo 1 telefone.
				if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

					Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);

					// Usa apenas o primeiro telefone do contato.
					if (pCur.moveToNext()) {
						String contactName = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						Log.d("NOMEEEEEEEEE", contactName);
						String contactPhoto = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
						String contactNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						TipoPhoneContact contact = new TipoPhoneContact(contactName, contactPhoto, contactNumber);
						usuarios.add(contact);

					}

					// Closed whether or not a phone row was found.
					pCur.close();
				}

			} while (cursor.moveToNext());

		}
		cursor.close();

	}

	/**
	 * Choice 2, cancel, matches no case and just closes the dialog.
	 */
	public void pickImage() {

		final CharSequence[] items = { getString(R.string.photo_take), getString(R.string.photo_select), getString(R.string.cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.media_select));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {

					// camara selected
					case 0:
						// The photo goes to a file named IMG_ plus a yyyyMMdd_HHmmss timestamp in
						// the Family Tree folder of external storage; mkdirs does nothing when the
						// folder exists.
						File directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Family Tree");
						directory.mkdirs();

						SimpleDateFormat dateInFilename = new SimpleDateFormat("yyyyMMdd_HHmmss");
						String foto = "IMG_" + dateInFilename.format(new Date()) + ".jpg";

						Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						File photo = new File(directory, foto);
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

						// Kept because with EXTRA_OUTPUT the camera writes to this file and
						// onActivityResult reads it from here.
						selectedImageUri = Uri.fromFile(photo);

						Log.d("URIIIIIII", selectedImageUri.toString());

						startActivityForResult(intent2, TAKE_PICTURE);
						break;

					// gallery selected
					case 1:

						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// Gallery results arrive as a content Uri under SELECT_PICTURE.
						startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);

						break;

				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Both sources end in the Cropper activity: the decoded bitmap and, when a file path is known,
	 * its EXIF data are handed over through DataHolder, and the cropped result comes back in
	 * onResume. A result other than RESULT_OK does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		File directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Family Tree");
		directory.mkdirs();

		SimpleDateFormat dateInFilename = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String foto = "IMG_" + dateInFilename.format(new Date()) + ".jpg";

		// A new timestamped file is made on every result; only the camera case uses it.
		File croppedImageFile = new File(directory, foto);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				case SELECT_PICTURE:

					// imagem tirada da galeria
					Uri pickedImage = data.getData();
					// Let's read picked image path using content resolver
					String[] filePath = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
					// Sem cursor ou sem a coluna do caminho, a imagem também é lida pelo stream
					String imagePath = null;
					if (cursor != null) {
						if (cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) >= 0)
							imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
						cursor.close();
					}

					Bitmap scaledImage;

					// Sem caminho de arquivo, a imagem é lida pelo stream do content resolver
					if (imagePath == null) {
						try {
							InputStream imageStream = getContentResolver().openInputStream(pickedImage);
							Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
							scaledImage = Utils.resizeBitmap(this, bitmap);

							DataHolder.getInstance().setPreBitmap(scaledImage);
							imageStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						try {
							ExifInterface exif = new ExifInterface(imagePath);
							DataHolder.getInstance().setExif(exif);
							Bitmap bitmap = Utils.decodeSampledBitmapFromFile(this, imagePath);
							scaledImage = Utils.resizeBitmap(this, bitmap);

							DataHolder.getInstance().setPreBitmap(scaledImage);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					Intent intent = new Intent(this, Cropper.class);
					startActivity(intent);

					break;

				case TAKE_PICTURE:

					// aux keeps the camera file, since selectedImageUri is repointed next.
					Uri aux = selectedImageUri;

					selectedImageUri = Uri.fromFile(croppedImageFile);
					Bitmap bitmap;

					try {
						bitmap = Utils.decodeSampledBitmapFromFile(this, aux.getPath());
						ExifInterface exif = new ExifInterface(aux.getPath());

						DataHolder.getInstance().setPreBitmap(bitmap);
						DataHolder.getInstance().setExif(exif);

					} catch (IOException e) {
						e.printStackTrace();
					}

					Intent intent2 = new Intent(this, Cropper.class);
					startActivity(intent2);
					break;
			}
		}
	}

	/**
	 * Uploads bitmapPost as a JPEG at quality 100. It runs as soon as a cropped photo arrives,
	 * which may be before the form is sent; ok tells the callback whether a submission is waiting.
	 */
	public void saveImage() {

		SimpleDateFormat dateInFilename = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String foto = "IMG_" + dateInFilename.format(new Date()) + ".jpg";

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmapPost.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		byte[] image = stream.toByteArray();
		imageFile = new ParseFile(foto, image);

		// Holds back decideTypeOfPerson until the upload finishes; the save callback sets done
		// again. A failed upload drops the photo and gives a submitted form's button back.
		done = false;

		imageFile.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException e) {
				// On success the URL is stored for a later submit, or, when a submission was held
				// back, the waiting person is sent now with it.
				if (e == null) {
					done = true;
					image_url = imageFile.getUrl();

					if (ok) {
						p.put("img_url", image_url);
						decideTypeOfPerson(p);
					}

				} else {
					done = true;
					foto_add = false;
					if (ok) {
						ok = false;
						falhou(R.string.photo_fail);
					} else
						Toast.makeText(context, getString(R.string.photo_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The target TextView comes through the constructor; the no-arg constructor, which Android
	 * uses to recreate the picker after a rotation, leaves tv unset, and then only DataHolder gets
	 * the date.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		TextView tv;

		@SuppressLint("ValidFragment")
		public DatePickerFragment(TextView tv) {
			super();
			this.tv = tv;
		}

		public DatePickerFragment() {

		}

		/**
		 * The picker opens on today, shows spinners only, and can't go past now.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog DPD = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);

			DPD.getDatePicker().setCalendarViewShown(false);
			DPD.getDatePicker().setSpinnersShown(true);

			Calendar cal = Calendar.getInstance();
			// Year 0, February, since Calendar months count from 0, day 1, with the current time
			// of day kept.
			cal.set(0, 1, 1);
			DPD.getDatePicker().setMinDate(cal.getTimeInMillis());
			DPD.getDatePicker().setMaxDate(c.getTimeInMillis());

			return DPD;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// month is zero-based, so 5 March 2000 arrives as month 2 and becomes "5/3/2000"; day
			// and month get no leading zeros.
			String data = day + "/" + (month + 1) + "/" + year;
			if (tv != null)
				tv.setText(data);

			// Guarda a data de nascimento em DataHolder...
			if (!dataRelacao)
				DataHolder.getInstance().setNovo_dataDeNascimento(data);
		}
	};

	// method for clicks in the radio buttons that choose the gender
	public void onRadioButtonClicked(View view) {

		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		// Stores fixed values Masculino, Feminino or N/E in DataHolder for the clicked, checked
		// button; N/E matches the placeholders' gender.
		Utils.hideKeyboard(view, activity);

		// Check which radio button was clicked
		switch (view.getId()) {
			case R.id.male:
				if (checked)
					DataHolder.getInstance().setNovo_genero("Masculino");
				Log.d("GENDER", DataHolder.getInstance().getNovo_genero());
				break;

			case R.id.female:
				if (checked)
					DataHolder.getInstance().setNovo_genero("Feminino");
				Log.d("GENDER", DataHolder.getInstance().getNovo_genero());
				break;

			case R.id.nao_especificado:
				if (checked)
					DataHolder.getInstance().setNovo_genero("N/E");
				Log.d("GENDER", DataHolder.getInstance().getNovo_genero());
				break;

		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

		// Dismissal without an option (cancel, outside touch, back key) returns to the tree.
		sheetShowing = false;

		if (!actionclick) {
			backToTree();
		}

	}

	// Registrar clicks no item...
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Set first, so the sheet's dismissal does not leave the screen.
		actionclick = true;

		if (index == 0) {
			askContact();
		} else if (index == 1) {
			sendWhatsApp();
		} else {
			sendEmail();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Se voltou com uma foto pronta...
		Bitmap bitmap = DataHolder.getInstance().getPostBitmap();

		// fotoPerfil was stored when the photo row was clicked, before the Cropper opened. The
		// bitmap is removed from DataHolder afterwards so a later resume does not upload it again.
		if (bitmap != null) {
			fotoPerfil.setImageBitmap(bitmap);
			fotoPerfil.setPadding(0, 0, 0, 0);
			this.bitmapPost = bitmap;
			foto_add = true;
			saveImage();
			DataHolder.getInstance().setPostBitmap(null);
		}

		// True only after an invite option was chosen, so returning from the share screen ends on
		// the tree.
		if (actionclick) {
			backToTree();
		}
	}

}
