package com.dravovio.life3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.dravovio.life3.Utils.Utils;

/**
 * Logs in with e-mail and password. It is also the way into EsqueciSenha and ConfirmaCodigo.
 */
public class Login extends Activity {

    EditText email;
    EditText senha;
    ProgressBar loader;
    Activity activity;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        activity = this;

        email = (EditText) findViewById(R.id.edit_email);
        senha = (EditText) findViewById(R.id.edit_senha);

        loader = (ProgressBar) findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        loader.setAlpha(0.0f);
    }

    public void login(final View view) {
        String emailText = email.getText().toString();
        String senhaText = senha.getText().toString();
        if (TextUtils.isEmpty(emailText) || TextUtils.isEmpty(senhaText)) {
            Toast.makeText(activity, getString(R.string.login_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled while the request runs; a failure enables it again.
        view.setClickable(false);
        loader.setAlpha(1.0f);
        entrar(emailText.toLowerCase(), senhaText, view);
    }

    /**
     * Sign-up stores the username as the lower-cased e-mail, so the login is lower-cased too. On
     * success Utils.saveLogin keeps the login, as SplashScreen.entrar does, so the next start
     * logs in automatically.
     */
    public void entrar(final String login, final String password, final View view) {

        ParseUser.logInInBackground(login, password,
                new LogInCallback() {
                    @Override
                    public void done (ParseUser user, ParseException e) {
                        loader.setAlpha(0.0f);
                        if (e == null && user != null) {
                            Log.d("LOGIN", "SUCESSO");

                            Utils.saveLogin(Login.this, login, password, user);

                            // The own tree becomes the only screen.
                            Intent i = new Intent(Login.this, TreeViewController.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        } else {
                            Log.d("LOGIN", "ERRO: " + e);
                            Toast.makeText(activity, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                            view.setClickable(true);
                        }
                    }
                });
    }

    public void esqueciSenha(View view) {
        Intent intent = new Intent();
        intent.setClass(Login.this, EsqueciSenha.class);
        startActivity(intent);
    }

    /**
     * Login is not finished, because ConfirmaArvore.login() returns here with finish().
     */
    public void convite(View view) {
        Intent intent = new Intent();
        intent.setClass(Login.this, ConfirmaCodigo.class);
        startActivity(intent);
    }
}
