/*
 * Drives the account screens end to end in Robolectric: sign-up from Login and from an invite
 * code, login and auto-login, the password reset, and logout. Each test starts a screen, taps
 * views found by their string resources, follows the Intents each screen starts, and then checks
 * the _User and Person records read back through Host's find, get and rest helpers, along with the
 * saved preferences and the toasts. The helpers at the end find NovaConta's form rows by list
 * position: 1 name, 2 last name, 3 e-mail, 4 password, 6 gender, 7 birth date, 8 and 9 places, 10
 * photo and 11 the send button. Backend answers come back asynchronously, so results are polled
 * with until.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.life3.Utils.DataHolder;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives Bitmap.createBitmap and compress below real pixel data, so the PNG and
 * JPEG bytes fed to the pickers decode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends Host {

    /**
     * Tests mask a started Intent's flags with this value and compare the result, so other flags
     * on the Intent do not matter; both flags together make the new screen replace the whole task.
     */
    private static final int ONLY_SCREEN = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * Resets DataHolder's sign-up fields, post bitmap and EXIF before each test, so a form never
     * starts with a photo or values left by an earlier test.
     */
    @Before
    public void freshSignUpData() {
        DataHolder.getInstance().clearNovo();
        DataHolder.getInstance().setPostBitmap(null);
        DataHolder.getInstance().setExif(null);
    }

    @Test
    public void signUpFromLoginCreatesTheUserAndItsPersonLinkedBothWays() throws Exception {
        // The route a user takes: Login, then the invite-code screen, then its no-code button into
        // an empty NovaConta.
        Activity login = start(Login.class, null);
        tap(login, R.string.login_code);
        Activity codigo = next(login);
        tap(codigo, R.string.code_no_code);
        // NovaConta is built from the Intent that ConfirmaCodigo started, so the test holds its
        // controller and can pause and resume it around the photo picker.
        ActivityController<NovaConta> form = Robolectric.buildActivity(NovaConta.class,
                shadowOf(codigo).getNextStartedActivity()).setup();
        NovaConta nova = form.get();

        // The mixed-case e-mail checks that both username and email are stored lower-cased.
        String email = unique("Ana.") + "@Example.com";
        fill(nova, "Ana", "Souza", email, "segredo1");
        row(nova, 6).findViewById(R.id.female).performClick();
        // updateDate takes a 0-based month, so (1990, 2, 5) is 5 March 1990, which is stored below
        // as 5/3/1990.
        clickRow(nova, 7);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(nova, 8, "Recife");
        type(nova, 9, "Olinda");

        // Row 10 asks for a photo source; item 1 is the gallery, whose Intent the form starts for
        // a result.
        clickRow(nova, 10);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(nova).getNextStartedActivityForResult().intent;
        // Every column of this cursor is null, so a query on this URI yields no file path and the
        // 60x40 PNG exists only as the registered stream.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(nova.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(nova.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return null; }
            public void close() {}
        });
        // The form is paused before the result arrives, as it would be behind the gallery; Cropper
        // opens, its crop button finishes it, and resume returns to the form.
        form.pause();
        shadowOf(nova).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Activity cropper = nextOf(nova, Cropper.class);
        cropper.findViewById(R.id.Button_crop).performClick();
        assertTrue(cropper.isFinishing());
        form.resume();

        submit(nova, "segredo1");
        startedBy(nova, Login.class);
        assertTrue(nova.isFinishing());

        // The user is found by the lower-cased username. PersonID can show up after the user row
        // does, so it is polled.
        JSONObject user = find("_User", new JSONObject().put("username", email.toLowerCase())).getJSONObject(0);
        assertEquals(email.toLowerCase(), user.getString("email"));
        until(() -> personOf(user) != null);
        JSONObject person = get("Person", personOf(user));
        assertEquals(user.getString("objectId"), person.getString("userID"));
        // The Person fields are joined with | for one assertion; the birth date is day/month/year
        // without padding.
        assertEquals("Ana|Souza|Feminino|5/3/1990|Recife|Olinda|" + email.toLowerCase(),
                String.join("|", person.getString("Name"), person.getString("Lastname"), person.getString("Gender"),
                        person.getString("DateOfBirth"), person.getString("LocalOfBirth"),
                        person.getString("LocalOfResidence"), person.getString("Email")));
        // The uploaded file's URL is copied into ProfilePhotoUrl.
        assertEquals(person.getJSONObject("ProfilePhoto").getString("url"), person.getString("ProfilePhotoUrl"));
    }

    @Test
    public void signUpRefusesAnIncompleteFormATakenEmailAndAMismatchedPasswordThenSendsAgain() throws Exception {
        NovaConta nova = start(NovaConta.class, new Intent());

        // An empty form is sent with no password dialog; it shows one toast per missing field plus
        // the general invalid toast, and the hints switch to the invalid texts in red.
        submit(nova, null);
        for (int res : new int[]{R.string.name_empty, R.string.lastname_empty, R.string.email_empty,
                R.string.password_empty, R.string.new_account_invalid}) {
            assertTrue(nova.getString(res), ShadowToast.showedToast(nova.getString(res)));
        }
        assertEquals(nova.getString(R.string.name) + " " + nova.getString(R.string.invalid), edit(nova, 1).getHint().toString());
        assertEquals(nova.getString(R.string.new_account_password) + " " + nova.getString(R.string.invalid2),
                edit(nova, 4).getHint().toString());
        assertEquals(Color.RED, edit(nova, 2).getCurrentHintTextColor());

        String email = unique("bia") + "@example.com";
        // 'bia@' has no domain, so the check stops at the e-mail and row 3 shows the warning icon.
        fill(nova, "Bia", "Souza", "bia@", "segredo1");
        submit(nova, null);
        assertTrue(ShadowToast.showedToast(nova.getString(R.string.email_invalid)));
        assertEquals(R.drawable.warning, shadowOf(((ImageView) row(nova, 3).findViewById(R.id.left_image)).getDrawable()).getCreatedFromResId());

        // account("Taken")[0] is an existing user's e-mail. The refusal arrives asynchronously as
        // a toast, after which the button is clickable again and no screen has started.
        type(nova, 3, account("Taken")[0]);
        View sent = submit(nova, "segredo1");
        until(() -> ShadowToast.showedToast(nova.getString(R.string.new_account_email_used)));
        assertTrue(sent.isClickable());
        assertNull(shadowOf(nova).getNextStartedActivity());

        // A mismatched confirmation is refused before any user is created; the matching one then
        // creates exactly one.
        type(nova, 3, email);
        submit(nova, "segredo2");
        assertTrue(ShadowToast.showedToast(nova.getString(R.string.password_not_match)));
        assertEquals(0, find("_User", new JSONObject().put("username", email)).length());
        submit(nova, "segredo1");
        startedBy(nova, Login.class);
        assertEquals(1, find("_User", new JSONObject().put("username", email)).length());
    }

    @Test
    public void logInOpensTheOwnTreeAsTheOnlyScreenAndSavesTheLogin() throws Exception {
        String[] account = account("Lia");
        // The e-mail is typed in upper case while the saved login must equal account[0], so Login
        // lower-cases it. As used here, account holds the login, password, user objectId and
        // Person objectId, in that order.
        Activity login = start(Login.class, null);
        ((EditText) login.findViewById(R.id.edit_email)).setText(account[0].toUpperCase());
        ((EditText) login.findViewById(R.id.edit_senha)).setText(account[1]);
        tap(login, R.string.login_enter);

        // startedBy skips other Intents until it reaches the tree's, which must carry both flags.
        Intent tree = startedBy(login, TreeViewController.class);
        assertEquals(ONLY_SCREEN, tree.getFlags() & ONLY_SCREEN);
        assertTrue(login.isFinishing());
        assertTrue(next(login) instanceof TreeViewController);
        // The login is saved under the Login preferences as login, password and personID.
        SharedPreferences prefs = login.getSharedPreferences("Login", 0);
        assertEquals(account[0] + "|" + account[1] + "|" + account[3], prefs.getString("login", null) + "|"
                + prefs.getString("password", null) + "|" + prefs.getString("personID", null));
        assertEquals(account[2], ParseUser.getCurrentUser().getObjectId());
        // The local installation gets the userID at once and the server row later, hence the poll.
        assertEquals(account[2], ParseInstallation.getCurrentInstallation().getString("userID"));
        until(() -> installations(account[2]) > 0);
    }

    @Test
    public void autoLoginWithTheSavedLoginOpensTheTree() throws Exception {
        String[] account = account("Eva");
        // Only login and password are seeded; personID is expected to be written by SplashScreen's
        // own login.
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", 0).edit()
                .putString("login", account[0]).putString("password", account[1]).commit();

        Activity splash = start(SplashScreen.class, null);
        Activity tree = nextOf(splash, TreeViewController.class);
        assertTrue(splash.isFinishing());
        assertEquals(account[2], ParseUser.getCurrentUser().getObjectId());
        assertEquals(account[3], tree.getSharedPreferences("Login", 0).getString("personID", null));
        until(() -> installations(account[2]) > 0);
    }

    @Test
    public void aWrongPasswordIsRefusedAtLoginAndAtAutoLogin() throws Exception {
        String[] account = account("Rui");
        Activity login = start(Login.class, null);
        ((EditText) login.findViewById(R.id.edit_email)).setText(account[0]);
        ((EditText) login.findViewById(R.id.edit_senha)).setText("errada");
        // A wrong password typed into the form leaves Login open with login_error and starts
        // nothing.
        tap(login, R.string.login_enter);
        until(() -> ShadowToast.showedToast(login.getString(R.string.login_error)));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A stale saved password sends the launch back to Login with the auto-login error and no
        // current user.
        login.getSharedPreferences("Login", 0).edit()
                .putString("login", account[0]).putString("password", "antiga").commit();
        Activity front = Start.launch();
        assertTrue(front instanceof Login);
        assertTrue(ShadowToast.showedToast(front.getString(R.string.auto_login_error)));
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void forgotPasswordChecksTheEmailAndMailsTheResetLink() throws Exception {
        String[] account = account("Gil");
        Activity login = start(Login.class, null);
        tap(login, R.string.login_forgot);
        Activity esqueci = next(login);
        TextView erro = esqueci.findViewById(R.id.txv_erro_email);
        EditText email = esqueci.findViewById(R.id.edit_email);

        // An empty address and then 'gil@' give the two different messages in txv_erro_email,
        // which alpha 1 makes visible.
        tap(esqueci, R.string.forgot_send);
        assertEquals(esqueci.getString(R.string.msg_erro_email), erro.getText().toString());
        assertEquals(1f, erro.getAlpha(), 0);
        email.setText("gil@");
        tap(esqueci, R.string.forgot_send);
        assertEquals(esqueci.getString(R.string.msg_erro_email2), erro.getText().toString());

        // A known e-mail returns to Login with the success toast. The reset mail is polled for in
        // the file that mailTo reads.
        email.setText(account[0]);
        tap(esqueci, R.string.forgot_send);
        startedBy(esqueci, Login.class);
        assertTrue(ShadowToast.showedToast(esqueci.getString(R.string.msg_sucesso_email)));
        until(() -> mailTo(account[0]) != null);
        assertTrue(mailTo(account[0]).getString("text").contains("request_password_reset?token="));
    }

    @Test
    public void anInviteCodeOfAnUnclaimedPersonShowsItsTreeAndSignUpClaimsIt() throws Exception {
        String[] mae = account("Mae");
        // createChild adds a Person, with no user, as a child of Mae's person; its objectId is
        // then used as the invite code.
        JSONObject params = new JSONObject().put("parent1Id", mae[3]).put("childParams", new JSONObject()
                .put("firstName", "Caio").put("lastName", "Lima").put("gender", "Masculino").put("dateOfBirth", "1/2/2010")
                .put("localOfBirth", "Natal").put("localOfResidence", "Natal").put("email", "").put("img_url", "notposted"));
        String caio = rest("POST", "functions/createChild", params).getJSONObject("result")
                .getJSONObject("object").getString("childID");

        Activity login = start(Login.class, null);
        tap(login, R.string.login_code);
        Activity codigo = next(login);
        ((EditText) codigo.findViewById(R.id.edit_confirma_codigo)).setText(caio);
        tap(codigo, R.string.code_send);
        // The code reaches ConfirmaArvore as the oid extra; the tree is polled until Mae's node is
        // drawn, and then Caio's is expected as well.
        Intent toTree = startedBy(codigo, ConfirmaArvore.class);
        assertEquals(caio, toTree.getStringExtra("oid"));
        Activity arvore = next(codigo);
        assertTrue(arvore instanceof ConfirmaArvore);
        until(() -> arvore.findViewById(R.id.item) != null && withText(arvore.findViewById(R.id.item), "Mae") != null);
        assertTrue(withText(arvore.findViewById(R.id.item), "Caio") != null);

        // The yes button opens NovaConta already filled with the Person's name and last name.
        // After sign-up the user's PersonID and the Person's userID point to each other.
        tap(arvore, R.string.tree_yes);
        NovaConta nova = (NovaConta) next(arvore);
        assertEquals("Caio|Lima", edit(nova, 1).getText() + "|" + edit(nova, 2).getText());
        String email = unique("caio") + "@example.com";
        type(nova, 3, email);
        type(nova, 4, "segredo1");
        submit(nova, "segredo1");
        startedBy(nova, Login.class);

        JSONObject user = find("_User", new JSONObject().put("username", email)).getJSONObject(0);
        assertEquals(caio, user.getString("PersonID"));
        assertEquals(user.getString("objectId"), get("Person", caio).getString("userID"));
    }

    @Test
    public void inviteCodesThatAreEmptyShortOrAlreadyClaimedAreRefused() throws Exception {
        String claimed = account("Dono")[3];
        ConfirmaCodigo codigo = start(ConfirmaCodigo.class, new Intent());
        EditText code = (EditText) codigo.findViewById(R.id.edit_confirma_codigo);
        // An empty code gives code_forgot, while a short code and the Person of an existing
        // account both give code_invalid.
        String[] codes = {"", "abc", claimed};
        int[] toasts = {R.string.code_forgot, R.string.code_invalid, R.string.code_invalid};
        for (int i = 0; i < codes.length; i++) {
            code.setText(codes[i]);
            tap(codigo, R.string.code_send);
            // The send icon shows again once each answer is in, so the loop waits for it before
            // reading the latest toast.
            until(() -> codigo.findViewById(R.id.imv_enviar).getVisibility() == View.VISIBLE);
            assertEquals(codes[i], codigo.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(codigo).getNextStartedActivity());
        assertFalse(codigo.isFinishing());
        // Without a code the form opens empty: name and e-mail are blank.
        tap(codigo, R.string.code_no_code);
        NovaConta nova = (NovaConta) next(codigo);
        assertEquals("|", edit(nova, 1).getText() + "|" + edit(nova, 3).getText());
    }

    @Test
    public void anInvitedPersonKeepsTheNewPhotoTakenWhileTheScreenWasRecreated() throws Exception {
        // An invited Person whose photo is 'notposted' opens the form through the oid extra.
        String caio = create("Person", "Name", "Caio", "Lastname", "Lima", "ProfilePhotoUrl", "notposted");
        ActivityController<NovaConta> form = Robolectric.buildActivity(NovaConta.class,
                new Intent().putExtra("oid", caio)).setup();
        // First a gallery whose provider gives no cursor for the file path.
        clickRow(form.get(), 10);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(form.get()).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://gallery.test/images/9");
        shadowOf(form.get().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PhotosTest.jpeg(Color.BLUE)));
        shadowOf(form.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop(form);

        // Then the camera, while which the screen is recreated.
        clickRow(form.get(), 10);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera is to write to the EXTRA_OUTPUT URI, so the test writes a red JPEG there
        // itself.
        Uri output = shadowOf(form.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = form.get().getContentResolver().openOutputStream(output)) {
            out.write(PhotosTest.jpeg(Color.RED));
        }
        // The activity is recreated while the camera is open; the result with request code 2 and
        // no data then goes to the new instance.
        form.recreate();
        form.get().onActivityResult(2, Activity.RESULT_OK, null);
        crop(form);

        String email = unique("caio") + "@example.com";
        fill(form.get(), "Caio", "Lima", email, "segredo1");
        submit(form.get(), "segredo1");
        startedBy(form.get(), Login.class);
        JSONObject person = get("Person", caio);
        assertEquals(find("_User", new JSONObject().put("username", email)).getJSONObject(0).getString("objectId"),
                person.getString("userID"));
        // A URL under SERVER + files/ means the red camera photo was uploaded and linked, not left
        // as 'notposted'.
        assertTrue(person.getString("ProfilePhotoUrl").startsWith(SERVER + "files/"));
    }

    @Test
    public void logOutFromTheOwnTreeForgetsTheUserAndTheNextStartShowsTheTips() throws Exception {
        String[] account = account("Ivo");
        logIn(account);
        TreeViewController tree = start(TreeViewController.class, new Intent());
        until(() -> !tree.getSharedPreferences("HMfamilyUser", 0).getAll().isEmpty());
        // A partner entry is seeded by hand, so that clearing HMpartners is actually tested.
        tree.getSharedPreferences("HMpartners", 0).edit().putString(account[3], "x").commit();

        // The logo in the tree's action bar is the way into Logout.
        tree.getSupportActionBar().getCustomView().findViewById(R.id.logo).performClick();
        Activity logout = nextOf(tree, Logout.class);
        tap(logout, R.string.logout);

        assertNull(ParseUser.getCurrentUser());
        for (String prefs : new String[]{"Login", "HMfamilyUser", "HMpartners"}) {
            assertTrue(prefs, logout.getSharedPreferences(prefs, 0).getAll().isEmpty());
        }
        // The loop after this drains the Intents still queued on logout before the next launch is
        // checked.
        assertEquals(ONLY_SCREEN, startedBy(logout, Login.class).getFlags() & ONLY_SCREEN);
        while (shadowOf(logout).getNextStartedActivity() != null) ;
        assertTrue(Start.launch() instanceof TipsScreen);
    }

    /**
     * Waits until a has asked for an activity of class cls and returns that Intent, passing over
     * what was started before it (pickers, the tree's own reloads).
     */
    private static Intent startedBy(Activity a, Class<?> cls) {
        ComponentName wanted = new ComponentName(a, cls);
        until(() -> {
            Intent i;
            // Intents ahead of the wanted one are consumed and dropped. The wanted one is only
            // peeked, so it stays queued for the caller.
            while ((i = shadowOf(a).peekNextStartedActivity()) != null && !wanted.equals(i.getComponent())) {
                shadowOf(a).getNextStartedActivity();
            }
            return i != null;
        });
        return shadowOf(a).peekNextStartedActivity();
    }

    private static Activity nextOf(Activity a, Class<?> cls) {
        startedBy(a, cls);
        return next(a);
    }

    /**
     * Counts server _Installation rows with this userID; checked exceptions are wrapped so the
     * call can sit inside an until lambda.
     */
    private static int installations(String user) {
        try {
            return find("_Installation", new JSONObject().put("userID", user)).length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String personOf(JSONObject user) {
        try {
            // Gives null while the user row has no PersonID yet, which keeps the sign-up test's
            // poll going.
            return get("_User", user.getString("objectId")).optString("PersonID", null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject mailTo(String to) {
        try {
            // Each line of the file is one JSON mail with 'to' and 'text'. A missing file or no
            // match gives null, so until keeps polling.
            Path file = Paths.get("/tmp/life3/mails.jsonl");
            if (!Files.exists(file)) return null;
            for (String line : Files.readAllLines(file)) {
                JSONObject mail = new JSONObject(line);
                if (to.equals(mail.getString("to"))) return mail;
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Cropper's button on the picture just given, then back to the form, which uploads it. */
    private static void crop(ActivityController<NovaConta> form) {
        Activity cropper = nextOf(form.get(), Cropper.class);
        cropper.findViewById(R.id.Button_crop).performClick();
        // Pausing and resuming returns to the form after Cropper finishes.
        form.pause().resume();
    }

    private static void fill(Activity nova, String nome, String sobrenome, String email, String senha) {
        type(nova, 1, nome);
        type(nova, 2, sobrenome);
        type(nova, 3, email);
        type(nova, 4, senha);
    }

    /** Clicks the form's button row and, when password is not null, confirms it in the dialog. */
    private static View submit(Activity nova, String password) {
        // txv_criar sits inside the clickable button view, so its parent gets the click; the
        // assert catches a button still disabled by an earlier send.
        View button = (View) row(nova, 11).findViewById(R.id.txv_criar).getParent();
        assertTrue(button.isClickable());
        button.performClick();
        // With null, no dialog is expected, because validation fails before the confirmation is
        // asked for.
        if (password == null) return button;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the main-looper work that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    private static void type(Activity nova, int pos, String text) {
        edit(nova, pos).setText(text);
    }

    private static EditText edit(Activity nova, int pos) {
        return row(nova, pos).findViewById(R.id.edit);
    }

    private static void clickRow(Activity nova, int pos) {
        ListView list = nova.findViewById(R.id.list);
        list.performItemClick(row(nova, pos), pos, pos);
        // The click runs on the main looper; idle lets a dialog it opens become the latest one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The form row at pos of NovaConta's list, scrolled into view. */
    private static View row(Activity a, int pos) {
        ListView list = a.findViewById(R.id.list);
        // ListView has children only for visible rows, so the row is scrolled in first and its
        // child index is pos minus the first visible position: pos 11 with row 4 first visible is
        // child 7.
        list.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** Clicks the clickable view that holds the text of res, as a finger on it would. */
    private static void tap(Activity a, int res) {
        // The view holding the text may be a label inside the real button, so the search walks up
        // the parents to the first clickable one; performClick must report that a listener ran.
        View v = withText(a.getWindow().getDecorView(), a.getString(res));
        if (v == null) throw new AssertionError("no view with " + a.getString(res));
        while (!v.isClickable()) v = (View) v.getParent();
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree: it returns the first TextView, buttons included, whose
     * text equals text, or null if there is none.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
