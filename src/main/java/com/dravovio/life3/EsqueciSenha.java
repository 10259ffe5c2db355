/*
 * Screen for asking Parse to send a password-reset email: the address is checked before the
 * request goes out, and on success the user is sent back to Login.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.life3.Utils.Utils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class EsqueciSenha extends ActionBarActivity {
    ImageView imv_esqueci_senha;
    TextView erro_email;
    EditText email;
    String emailSintax;
    boolean valid;
    ProgressBar loader;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity=this;

        setContentView(R.layout.activity_esqueci_senha);

        Utils.initializeImageLoader(this);
        Utils.setActionBar(this, "");

        setViews();

        LinearLayout conteiner = (LinearLayout) findViewById(R.id.conteiner);
        conteiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the container closes the keyboard.
                Utils.hideKeyboard(conteiner, activity);
            }
        });
    }

    public void setViews(){
        email = (EditText) findViewById(R.id.edit_email);
        erro_email = (TextView) findViewById(R.id.txv_erro_email);
        // Alpha 0 hides the error text but keeps its space, so showing it later does not shift the
        // layout.
        erro_email.setAlpha(0);

        loader= (ProgressBar) findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        loader.setVisibility(View.GONE);

        imv_esqueci_senha = (ImageView) findViewById(R.id.imv_esqueci_senha);
    }

    public void validador(View view){
        valid=true;
        emailSintax=email.getText().toString();

        // The empty check comes first. An empty field shows msg_erro_email, while a malformed
        // value such as "abc" fails the pattern and shows msg_erro_email2. Only a valid address
        // reaches the request.
        if(TextUtils.isEmpty(emailSintax)) {
            erro_email.setText(R.string.msg_erro_email);
            erro_email.setAlpha(1);
            valid=false;
        }
        else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailSintax).matches()) {
            erro_email.setText(R.string.msg_erro_email2);
            erro_email.setAlpha(1);
            valid=false;
        }
        else{
            // The spinner replaces the button image until the reset callback runs.
            loader.setVisibility(View.VISIBLE);
            imv_esqueci_senha.setVisibility(View.GONE);
            requestNewPassword();
        }
    }

    public void requestNewPassword(){
        ParseUser.requestPasswordResetInBackground(emailSintax,
                new RequestPasswordResetCallback() {
                    public void done(ParseException e) {
                        if (e == null) {
                            loader.setVisibility(View.GONE);
                            imv_esqueci_senha.setVisibility(View.VISIBLE);
                            erro_email.setAlpha(0);
                            Toast.makeText(getApplicationContext(),
                                    R.string.msg_sucesso_email,
                                    Toast.LENGTH_LONG).show();
                            // Success opens Login. This screen is not finished, so it stays in the
                            // back stack.
                            Intent intent = new Intent();
                            intent.setClass(EsqueciSenha.this, Login.class);
                            startActivity(intent);
                        } else {
                            // On failure the button is restored and a toast shows, while the
                            // inline error text is left as it was.
                            loader.setVisibility(View.GONE);
                            imv_esqueci_senha.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.password_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public void hideKeyboard(View view){
        Utils.hideKeyboard(view, activity);
    }
}
