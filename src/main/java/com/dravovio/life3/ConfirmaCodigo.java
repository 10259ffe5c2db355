/*
 * Checks a typed code against the objectId of a Person and, when that Person exists and no account
 * has claimed it, copies its details into DataHolder and opens ConfirmaArvore with the code.
 * testarCodigo is the click entry: prepareTest shows the spinner and disables both buttons, and
 * errorCodigo undoes exactly that on every failure. Empty or wrongly sized codes fail locally;
 * others go to a background Parse query whose callback decides.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class ConfirmaCodigo extends ActionBarActivity {
	ProgressBar loader;
	ImageView imv_enviar;
	EditText codigo;
	Activity activity;
	ParseObject user;
	LinearLayout ll_criar;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirma_codigo);
		Utils.initializeImageLoader(activity);
		Utils.setActionBar(this, "");
		setProgressBar();
		codigo = (EditText) findViewById(R.id.edit_confirma_codigo);
		imv_enviar = (ImageView) findViewById(R.id.imv_enviar);
		ll_criar = (LinearLayout) findViewById(R.id.ll_criar);
		final LinearLayout conteiner = (LinearLayout) findViewById(R.id.conteiner);
		conteiner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideKeyboard(conteiner, activity);
				
			}
		});
	}
	
	@Override
	public void onBackPressed(){
		finish();
	}

	public void setProgressBar(){
		this.loader = (ProgressBar) findViewById(R.id.loader);
		// Tints the spinner white and hides it until a check starts.
		this.loader.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		this.loader.setVisibility(View.GONE);
	}
	
	public void testarCodigo(View view){
		prepareTest(view);
		String codigoValidar = codigo.getText().toString();
		// An empty code fails at once without a query.
		if (TextUtils.isEmpty(codigoValidar)) {
			Toast.makeText(activity, getString(R.string.code_forgot),Toast.LENGTH_SHORT).show();
			errorCodigo(view);
			return;
		}
			// Only codes of exactly 10 characters are queried; a 9-character code fails locally.
			if(codigoValidar.length()!=10){
				Toast.makeText(activity, getString(R.string.code_invalid),Toast.LENGTH_SHORT).show();
				errorCodigo(view);
			}
			else{
				getPersonInfo(codigoValidar, view);
			}
	}
	
	public void prepareTest(View view){
		loader.setVisibility(View.VISIBLE);
		imv_enviar.setVisibility(View.GONE);
		// Both buttons stay disabled while the query runs, so a second tap cannot start another
		// one.
		view.setClickable(false);
		ll_criar.setClickable(false);
	}
	
	public void errorCodigo(View view){
		view.setClickable(true);
		ll_criar.setClickable(true);
		loader.setVisibility(View.GONE);
		imv_enviar.setVisibility(View.VISIBLE);
	}

	public void criarConta(View view){
		// Unlike novaConta in ConfirmaArvore, this sends no "oid" extra.
		Intent i = new Intent(activity, NovaConta.class);
		startActivity(i);
		finish();
	}	
		
	/**
	 * Checks the Person that getPersonInfo found. A null userID means the Person has not been
	 * claimed by an account.
	 */
	public final boolean validarCodigo(){
		boolean existe = false;

		if (user == null) {
			Toast.makeText(this, getString(R.string.code_invalid),Toast.LENGTH_SHORT).show();
		} else if (user.getString("userID")==null){
			existe = true;
		} else {
			Toast.makeText(this, getString(R.string.code_invalid),Toast.LENGTH_SHORT).show();
		}
		return existe;
	}

	/**
	 * Looks the Person up in the background, then goes on to ConfirmaArvore when the code is valid
	 * or undoes prepareTest when it is not.
	 */
	public void getPersonInfo(String uid, final View view){
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
		// Matches on objectId and takes the first result.
		query.whereEqualTo("objectId", uid);
		query.getFirstInBackground(new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject object, ParseException e1) {
			// A network error is treated the same as "not found".
			user = object;
			if(e1 != null){
				e1.printStackTrace();
			}
			if(user!=null && user.getString("userID")==null){
				// Prefills the DataHolder "novo" fields that the account-creation flow reads, only for
				// a Person that no account has claimed.
				DataHolder dataholder = DataHolder.getInstance();

				dataholder.setNovo_nome(user.getString("Name"));
				dataholder.setNovo_sobreNome(user.getString("Lastname"));
				dataholder.setNovo_foto((user.getString("ProfilePhotoUrl")));
				dataholder.setNovo_dataDeNascimento((user.getString("DateOfBirth")));
				dataholder.setNovo_localDeNascimento((user.getString("LocalOfBirth")));
				dataholder.setNovo_localDeResidencia((user.getString("LocalOfResidence")));
				dataholder.setNovo_genero((user.getString("Gender")));
				dataholder.setNovo_email((user.getString("Email")));

			}
			// validarCodigo reads the user just stored and shows its own toast on failure.
			if(!validarCodigo()){
				errorCodigo(view);
			}
			else{
				Intent intent = new Intent();
				intent.setClass(ConfirmaCodigo.this, ConfirmaArvore.class);
				// The typed code equals the found objectId, so it is passed as the Person id.
				intent.putExtra("oid", codigo.getText().toString());
				startActivity(intent);
				finish();
			}
			}
		});
		}

}
