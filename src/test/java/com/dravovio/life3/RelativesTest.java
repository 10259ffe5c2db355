/*
 * Exercises the profile, edit and create-person screens under Robolectric against a running
 * backend, and checks both what the screens show and which rows the backend then holds. Each test
 * logs in an account from Host and opens Perfil, Editar or CreatePerson with an Intent built by
 * byUid, fromTree or edit. It fills form rows through row and field, and submits with submit or
 * button. Saves finish off the main thread, so results are awaited with until or settle while the
 * main looper is idled. Test content providers answer contacts and gallery queries, and the shared
 * DataHolder singleton is reset before every test.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravovio.life3.CustomViews.ActionSheet;
import com.dravovio.life3.Utils.DataHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests use Host's helpers: account, logIn, start, next, rest, get, find, create, unique,
 * until and the SERVER prefix. Index 3 of an account array serves as the person's objectId and
 * index 2 as its userID.
 */
public class RelativesTest extends Host {

    @Before
    public void clean() {
        // DataHolder is one instance for the whole process, so its novo state, both bitmaps and
        // the EXIF value are cleared; otherwise a photo picked in one test could reach the next.
        DataHolder d = DataHolder.getInstance();
        d.clearNovo();
        d.setPreBitmap(null);
        d.setPostBitmap(null);
        d.setExif(null);
    }

    @Test
    public void viewAProfileFromTheTreeOrByUid() throws Exception {
        // Three profiles are checked: one opened from the tree with all its data in extras, one
        // fetched by uid with a birth date, and one fetched by uid without a birth date.
        logIn(account("Ana"));
        String[] bia = account("Bia");
        // The profile carries a userID (account index 2), and the assertions expect such a profile
        // to hide the invite button, refuse editing with a toast and start nothing.
        Perfil p = start(Perfil.class, fromTree(bia[3], "Bia", "Silva", bia[2], "1"));
        assertEquals("Bia", text(p, R.id.nome));
        assertEquals("Bia Silva", text(p, R.id.nomeCompleto));
        // The extra "1" is shown as "1 ano", so one year takes the singular label.
        assertEquals("1 ano", text(p, R.id.idade));
        assertEquals("Olinda", text(p, R.id.residencia));
        assertEquals(View.GONE, p.findViewById(R.id.invite).getVisibility());
        p.findViewById(R.id.editar).performClick();
        assertEquals(p.getString(R.string.profile_edit_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());

        String caio = person("Caio", "5/3/1990");
        p = start(Perfil.class, byUid(caio));
        // The expected age is recomputed from today, because the stored "5/3/1990" is read day
        // first as LocalDate.of(1990, 3, 5); the label then adds " anos".
        int age = Period.between(LocalDate.of(1990, 3, 5), LocalDate.now()).getYears();
        assertEquals(age + " anos", text(p, R.id.idade));
        assertEquals("Caio Lima", text(p, R.id.nomeCompleto));
        assertEquals("Natal", text(p, R.id.local));
        // A person without an account shows the invite button, and editing starts Editar with the
        // person's id in the "oid" extra.
        assertEquals(View.VISIBLE, p.findViewById(R.id.invite).getVisibility());
        p.findViewById(R.id.editar).performClick();
        assertEquals(caio, shadowOf(p).getNextStartedActivity().getStringExtra("oid"));

        // An empty DateOfBirth hides the age view instead of showing a number.
        p = start(Perfil.class, byUid(person("Davi", "")));
        assertEquals(View.GONE, p.findViewById(R.id.idade).getVisibility());
    }

    @Test
    public void editARelative() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        // createPartner is called directly over REST with the new person's fields and the existing
        // partner's id, and it returns the new person's id as partner2ID.
        JSONObject params = new JSONObject().put("firstName", "Rui").put("lastName", "Lima")
                .put("gender", "Feminino").put("dateOfBirth", "5/3/1990").put("localOfBirth", "Natal")
                .put("localOfResidence", "Recife").put("email", "").put("img_url", "notposted");
        String rui = rest("POST", "functions/createPartner", new JSONObject().put("partnerParams", params)
                .put("otherPartnerId", ana[3])).getJSONObject("result").getJSONObject("object")
                .getString("partner2ID");
        // The tree extras carry a null userID here, so the edit button starts Editar instead of
        // showing the error toast.
        Perfil p = start(Perfil.class, fromTree(rui, "Rui", "Lima", null, "34"));
        p.findViewById(R.id.editar).performClick();
        Editar e = (Editar) next(p);
        // filled waits until Editar has loaded the record. In this form, rows 1, 2, 4, 5 and 7
        // hold first name, last name, gender, birth date and residence.
        ListView list = filled(e);
        assertEquals("Rui", field(list, 1).getText().toString());
        assertEquals("Lima", field(list, 2).getText().toString());
        assertEquals("Recife", field(list, 7).getText().toString());
        // The date row shows its value in a TextView rather than an editable field, so it is
        // changed only through the date picker.
        assertEquals("5/3/1990", ((TextView) row(list, 5).findViewById(R.id.edit)).getText().toString());
        assertTrue(((RadioButton) row(list, 4).findViewById(R.id.female)).isChecked());

        // An empty first name is refused with a toast before any confirmation dialog appears.
        field(list, 1).setText("");
        submit(list);
        assertEquals(e.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        field(list, 1).setText("Rui Jorge");
        field(list, 7).setText("Olinda");
        row(list, 4).findViewById(R.id.male).performClick();
        // The month passed to the picker is zero-based, so (1985, 9, 9) is stored day first as
        // "9/10/1985".
        pickDate(list, 5, 1985, 9, 9);
        submit(list);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(e.getString(R.string.profile_edit), shadowOf(confirm).getMessage());
        // Confirming starts the save. Once it ends, Editar opens TreeViewController with fromEdit
        // set, and the test polls for that Intent.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(e).peekNextStartedActivity() != null);
        Intent tree = shadowOf(e).getNextStartedActivity();
        assertEquals(TreeViewController.class.getName(), tree.getComponent().getClassName());
        assertTrue(tree.getBooleanExtra("fromEdit", false));
        JSONObject person = get("Person", rui);
        assertEquals("Rui Jorge", person.getString("Name"));
        assertEquals("Lima", person.getString("Lastname"));
        assertEquals("Masculino", person.getString("Gender"));
        assertEquals("9/10/1985", person.getString("DateOfBirth"));
        assertEquals("Olinda", person.getString("LocalOfResidence"));
        // Backend events are read as JSON lines; the edit must appear with name edit, action
        // edited and the edited id as targetID, and the test polls until it does.
        until(() -> events().stream().anyMatch(line -> line.contains("\"name\":\"edit\"")
                && line.contains("\"action\":\"edited\"") && line.contains("\"targetID\":\"" + rui + "\"")));
    }

    @Test
    public void addAParentAndAPlaceholderSecondParent() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        Perfil p = loaded(ana[3]);
        // tap finds the clickable view by its label text, not by id, so the profile's action rows
        // need no ids here.
        tap(p, R.string.profile_add_parent);
        CreatePerson c = (CreatePerson) next(p);
        ListView list = form(c);
        // Rows are later looked up by this name, so it comes from unique.
        String rui = unique("Rui");
        field(list, 1).setText(rui);
        field(list, 2).setText("Lima");
        submit(list);
        // A first parent yields two ParentRelation rows, the named parent and a placeholder named
        // "<name>'s Partner". rows returns oldest first, so index 0 is the named parent, and the
        // two are partners of each other.
        until(() -> rows("ParentRelation", "childID", ana[3]).length() == 2);
        JSONArray parents = rows("ParentRelation", "childID", ana[3]);
        String real = parents.getJSONObject(0).getString("parentID");
        String other = parents.getJSONObject(1).getString("parentID");
        assertEquals(rui, get("Person", real).getString("Name"));
        assertEquals(rui + "'s Partner", get("Person", other).getString("Name"));
        assertEquals(other, partners(real).iterator().next());
        // settle lets callbacks still under way land before the action sheet is used.
        settle();

        // The invite email text ends with a space and the new parent's id.
        tapSheet(c, R.string.email);
        Intent mail = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + real));

        // With two parents now stored, another add-parent tap only shows an error toast and starts
        // no activity.
        p = loaded(ana[3]);
        tap(p, R.string.profile_add_parent);
        assertEquals(p.getString(R.string.profile_parent_add_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void addAPartnerLinkedBothWays() throws Exception {
        String[] ana = account("Ana");
        // partnerForm logs in, opens the account's own profile and fills first and last name.
        CreatePerson c = partnerForm(ana).get();
        ListView list = form(c);
        // In the partner form row 6 is the birth date and row 10 is another date row; (1980, 2, 5)
        // with a zero-based month is stored as "5/3/1980".
        pickDate(list, 6, 1980, 2, 5);
        pickDate(list, 10, 2005, 0, 1);
        submit(list);
        // The relation is written both ways: the account's person has exactly one partner, and
        // that partner's only partner is the account's person.
        until(() -> partners(ana[3]).size() == 1);
        String rui = partners(ana[3]).iterator().next();
        assertEquals(Set.of(ana[3]), partners(rui));
        JSONObject person = get("Person", rui);
        assertEquals("Rui", person.getString("Name"));
        assertEquals("5/3/1980", person.getString("DateOfBirth"));
        // No photo was picked, so ProfilePhotoUrl stays "notposted", and the new person has no
        // userID.
        assertEquals("notposted", person.getString("ProfilePhotoUrl"));
        assertFalse(person.has("userID"));
        // After saving, the action sheet must appear before the test ends.
        until(() -> sheet(c) != null);
    }

    @Test
    public void addAChildWithAPartnerOrAnUndefinedParent() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        // Two PartnerRelation rows, one per direction, give the account's person an existing
        // partner for the child dialog to offer.
        String rui = person("Rui", "");
        create("PartnerRelation", "partner1ID", ana[3], "partner2ID", rui);
        create("PartnerRelation", "partner1ID", rui, "partner2ID", ana[3]);

        Perfil p = loaded(ana[3]);
        // The add-child dialog lists two choices: item 0 makes the existing partner the second
        // parent, and item 1 makes an undefined parent.
        ListView choices = childDialog(p);
        assertEquals(2, choices.getCount());
        shadowOf(choices).performItemClick(0);
        CreatePerson c = (CreatePerson) next(p);
        String lia = unique("Lia");
        field(form(c), 1).setText(lia);
        field(form(c), 2).setText("Lima");
        submit(form(c));
        // parentsOf stays null until the child has two parents, so the poll waits for both
        // relations.
        until(() -> parentsOf(lia) != null);
        assertEquals(Set.of(ana[3], rui), parentsOf(lia));

        p = loaded(ana[3]);
        shadowOf(childDialog(p)).performItemClick(1);
        c = (CreatePerson) next(p);
        String teo = unique("Teo");
        field(form(c), 1).setText(teo);
        field(form(c), 2).setText("Lima");
        submit(form(c));
        until(() -> parentsOf(teo) != null);
        // The undefined-parent choice creates a Person named "<child>'s Parent". It becomes the
        // child's second parent and the partner of the account's person.
        String placeholder = rows("Person", "Name", teo + "'s Parent").getJSONObject(0).getString("objectId");
        assertEquals(Set.of(ana[3], placeholder), parentsOf(teo));
        assertEquals(Set.of(ana[3]), partners(placeholder));
    }

    @Test
    public void aSecondParentBecomesTheFirstOnesPartnerAndIncompleteFormsAreRefused() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        String mae = person("Mae", "");
        create("ParentRelation", "parentID", mae, "childID", ana[3]);
        Perfil p = loaded(ana[3]);
        // With one parent already stored, adding a parent should link the new one to the existing
        // parent as partner instead of making a placeholder.
        tap(p, R.string.profile_add_parent);
        CreatePerson c = (CreatePerson) next(p);
        String rui = unique("Rui");
        field(form(c), 1).setText(rui);
        // Without a last name the form is refused with the new_account_invalid toast.
        submit(form(c));
        assertEquals(c.getString(R.string.new_account_invalid), ShadowToast.getTextOfLatestToast());
        field(form(c), 2).setText("Lima");
        submit(form(c));
        until(() -> sheet(c) != null);
        settle();
        String id = rows("Person", "Name", rui).getJSONObject(0).getString("objectId");
        // Exactly two parents remain, the prior one and the new one. They are partners both ways,
        // and no "'s Partner" placeholder exists.
        assertEquals(Set.of(mae, id), column(rows("ParentRelation", "childID", ana[3]), "parentID"));
        assertEquals(Set.of(id), partners(mae));
        assertEquals(Set.of(mae), partners(id));
        assertEquals(0, rows("Person", "Name", rui + "'s Partner").length());
        tapSheet(c, R.string.email);
        Intent mail = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + id));
    }

    /**
     * Serves the contacts authority for tests. The /contacts path returns three contacts, of which
     * only ids 1 and 3 have a phone number. Any other path answers for the single contact id in
     * args[0] with a name and number row, and returns no rows for other ids.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().equals("/contacts")) {
                // Column names match those the app reads: _id and has_phone_number for the list,
                // then display_name, photo_uri and data1 for each contact.
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "has_phone_number"});
                c.addRow(new Object[]{1, 1});
                c.addRow(new Object[]{2, 0});
                c.addRow(new Object[]{3, 1});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "photo_uri", "data1"});
            if (args[0].equals("1")) c.addRow(new Object[]{"Zeca", null, "5551"});
            if (args[0].equals("3")) c.addRow(new Object[]{"Bruno", null, "5553"});
            return c;
        }

        /**
         * The remaining ContentProvider methods must be implemented; they do nothing because only
         * query is used.
         */
        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void inviteBySmsWhatsAppOrEmailWithThePersonsId() throws Exception {
        // The provider is bound to the com.android.contacts authority, so the app's contact
        // queries reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        String[] ana = account("Ana");
        logIn(ana);
        Perfil p = loaded(ana[3]);
        tap(p, R.string.profile_add_partner);
        CreatePerson c = (CreatePerson) next(p);
        field(form(c), 1).setText("Rui");
        field(form(c), 2).setText("Lima");
        submit(form(c));
        until(() -> sheet(c) != null);
        String rui = partners(ana[3]).iterator().next();
        // Every invite text is the invite_message string, a space, and the invited person's id.
        String message = c.getString(R.string.invite_message) + " " + rui;

        tapSheet(c, R.string.invite_sms);
        ListView people = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
        // The contact list fills only after the main looper is idled. Just the two contacts with
        // has_phone_number 1 are listed, and the one from id 3 is first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, people.getCount());
        View bruno = people.getChildAt(0).findViewById(R.id.nome);
        assertEquals("Bruno", ((TextView) bruno).getText().toString());
        bruno.performClick();
        Intent sms = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Tapping a contact starts ACTION_SENDTO to "smsto:" plus that contact's data1 number,
        // with the message in sms_body.
        assertEquals("smsto:5553", sms.getDataString());
        assertEquals(message, sms.getStringExtra("sms_body"));

        Perfil q = start(Perfil.class, byUid(rui));
        q.findViewById(R.id.invite).performClick();
        tapSheet(q, R.string.invite_whatsapp);
        // Without the com.whatsapp package installed, that choice only shows an error toast. Each
        // choice below is made from a sheet reopened through the invite button.
        assertEquals(q.getString(R.string.invite_whatsapp_error), ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(q.getPackageManager()).installPackage(whatsapp);
        q.findViewById(R.id.invite).performClick();
        tapSheet(q, R.string.invite_whatsapp);
        // The started Intent wraps the share Intent in EXTRA_INTENT, which targets the installed
        // package and carries the message.
        Intent wa = shadowOf(q).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals(message, wa.getStringExtra(Intent.EXTRA_TEXT));

        q.findViewById(R.id.invite).performClick();
        tapSheet(q, R.string.email);
        Intent mail = shadowOf(q).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Email invites use the message/rfc822 type, a fixed subject and the same message text.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Convite Life3", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(message, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A gallery item that has no file path, so the picture is read from its stream. */
    public static class Gallery extends Contacts {
        /**
         * Whatever the uri, the answer is one row whose _data column is null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{null});
            return c;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickAPhotoCroppedForANewPersonOrKeptForAnEditedOne() throws Exception {
        // A 400 by 300 red JPEG is the content behind PICKED, so after upload the picture's size
        // shows whether it was cropped.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        // Binding Gallery to gallery.test makes the path query for PICKED return a null _data, and
        // the registered supplier provides the bytes.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                PICKED, () -> new ByteArrayInputStream(jpg.toByteArray()));
        String[] ana = account("Ana");
        ActivityController<CreatePerson> cc = partnerForm(ana);
        // In the partner form row 9 opens the photo choice; item 1 is the gallery, and Button_crop
        // crops the picture, so sendWithCroppedPhoto expects a square upload.
        pickPhoto(cc, form(cc.get()), 9, 1, R.id.Button_crop);
        String rui = sendWithCroppedPhoto(form(cc.get()), ana);

        Perfil q = start(Perfil.class, byUid(rui));
        q.findViewById(R.id.editar).performClick();
        ActivityController<Editar> ec = Robolectric.buildActivity(Editar.class,
                shadowOf(q).getNextStartedActivity()).setup();
        // In Editar the photo row is 8; Button_not_crop keeps the whole picture, so the uploaded
        // file must still be 400 by 300.
        pickPhoto(ec, filled(ec.get()), 8, 1, R.id.Button_not_crop);
        submit(form(ec.get()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The poll waits until the person's row has a ProfilePhoto file field. optJSONObject(0) is
        // the row for this objectId.
        until(() -> rows("Person", "objectId", rui).optJSONObject(0).has("ProfilePhoto"));
        JSONObject person = get("Person", rui);
        Bitmap kept = uploaded(person.getString("ProfilePhotoUrl"));
        assertEquals(400, kept.getWidth());
        assertEquals(300, kept.getHeight());
        // The stored file's url and ProfilePhotoUrl must match.
        assertEquals(person.getString("ProfilePhotoUrl"), person.getJSONObject("ProfilePhoto").getString("url"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsCroppedAndUploadedForANewPerson() throws Exception {
        String[] ana = account("Ana");
        ActivityController<CreatePerson> cc = partnerForm(ana);
        // Item 0 is the camera; pickPhoto writes the picture to the app's requested output and
        // returns no data.
        pickPhoto(cc, form(cc.get()), 9, 0, R.id.Button_crop);
        sendWithCroppedPhoto(form(cc.get()), ana);
    }

    /** Ana's form for a new partner, Rui Lima, opened from her profile. */
    private static ActivityController<CreatePerson> partnerForm(String[] ana) throws Exception {
        // The CreatePerson is built from the Intent the profile started, using a controller so
        // tests can pause, resume or recreate it.
        logIn(ana);
        Perfil p = loaded(ana[3]);
        tap(p, R.string.profile_add_partner);
        ActivityController<CreatePerson> cc = Robolectric.buildActivity(CreatePerson.class,
                shadowOf(p).getNextStartedActivity()).setup();
        // Rows 1 and 2 are first and last name, and both must be filled for the form to be
        // accepted.
        field(form(cc.get()), 1).setText("Rui");
        field(form(cc.get()), 2).setText("Lima");
        return cc;
    }

    /** Sends the partner form; returns the new partner, once its uploaded photo is a cropped square. */
    private static String sendWithCroppedPhoto(ListView list, String[] ana) throws Exception {
        // Submits, waits until exactly one partner relation exists, then downloads that partner's
        // uploaded photo.
        submit(list);
        until(() -> partners(ana[3]).size() == 1);
        String rui = partners(ana[3]).iterator().next();
        Bitmap cropped = uploaded(get("Person", rui).getString("ProfilePhotoUrl"));
        // Equal width and height is how a cropped picture is told apart from the 400 by 300
        // original.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        return rui;
    }

    /**
     * Picked item for every photo test. Its authority matches the providers bound to gallery.test,
     * and pickPhoto hands it back as the gallery answer.
     */
    private static final Uri PICKED = Uri.parse("content://gallery.test/images/1");

    /** The events that the backend's analytics stand-in has written. */
    private static List<String> events() {
        try {
            // A missing file gives an empty list, so polls on events() keep waiting instead of
            // failing.
            File file = new File("/tmp/life3/events.jsonl");
            return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
        } catch (IOException e) {
            // IOException is checked, so it is wrapped to let events() run inside until's lambda.
            throw new RuntimeException(e);
        }
    }

    /** Row pos → the camera (item 0) or the gallery (item 1) and its answer → Cropper's button → back. */
    private static void pickPhoto(ActivityController<? extends Activity> ctl, ListView list, int pos, int item, int button)
            throws IOException {
        // Results and started activities are read from this activity, so it is the form's current
        // instance from the controller.
        Activity a = ctl.get();
        // Clicking row pos opens a source dialog; clickOnItem picks camera or gallery, and the app
        // then starts an activity for result.
        list.performItemClick(row(list, pos), pos, pos);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // A gallery answer carries PICKED as its data.
        Intent answer = new Intent().setData(PICKED);
        if (item == 0) {
            // The camera writes the picture where the app asked and hands back no data.
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera's Intent names an output uri in EXTRA_OUTPUT, and the test writes a red
            // JPEG there itself.
            try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
                out.write(PhotosTest.jpeg(Color.RED));
            }
            answer = null;
        }
        // Delivers RESULT_OK to the request the app made, so the result reaches its
        // onActivityResult.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, answer);
        // The app then starts the cropper. Idling lets the cropper load the picture before the
        // chosen button is pressed.
        Activity cropper = next(a);
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(button).performClick();
        // Either button must finish the cropper.
        assertTrue(cropper.isFinishing());
        // Pausing and resuming the form mimics returning to it from the cropper.
        ctl.pause().resume();
    }

    /** The picture stored at url, which must be an uploaded file. */
    private static Bitmap uploaded(String url) throws Exception {
        // The url must point under the backend's files path; the url is the assertion message so a
        // wrong one is shown.
        assertTrue(url, url.startsWith(SERVER + "files/"));
        // Downloads the file over HTTP and decodes it; undecodable bytes give a null Bitmap and
        // the size checks then fail.
        try (InputStream in = new URL(url).openStream()) {
            byte[] bytes = in.readAllBytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    private static Intent byUid(String uid) {
        // Perfil is opened with only the "uid" extra, so it fetches everything else from the
        // backend.
        return new Intent(RuntimeEnvironment.getApplication(), Perfil.class).putExtra("uid", uid);
    }

    /** The extras TreeViewController.nodeOnClick gives. */
    private static Intent fromTree(String uid, String name, String last, String userID, String idade) {
        // Residence, birthplace, gender, email and photo are fixed; the name, full name, userID
        // and age are the caller's, and numberParents is 0.
        return byUid(uid).putExtra("firstName", name).putExtra("nomeCompleto", name + " " + last)
                .putExtra("userID", userID).putExtra("photoUrl", "notposted").putExtra("idade", idade)
                .putExtra("local", "Recife").putExtra("residencia", "Olinda")
                .putExtra("genero", "Feminino").putExtra("email", "x@example.com")
                .putExtra("numberParents", 0);
    }

    /** A Person without an account, as the create functions leave it. */
    private static String person(String name, String birth) throws Exception {
        // Created directly, with Lastname Lima, Gender Masculino, places Natal and Recife and no
        // userID. An empty birth gives a person with no age; the return value is used as the new
        // objectId.
        return create("Person", "Name", name, "Lastname", "Lima", "Gender", "Masculino",
                "DateOfBirth", birth, "LocalOfBirth", "Natal", "LocalOfResidence", "Recife",
                "Email", "", "ProfilePhotoUrl", "notposted");
    }

    /** Perfil by uid, once its parents and partners have loaded. */
    private static Perfil loaded(String uid) {
        // Both the parent and child labels become visible only after the profile's loads finish,
        // so the poll waits on both.
        Perfil p = start(Perfil.class, byUid(uid));
        until(() -> p.findViewById(R.id.txv_parent).getVisibility() == View.VISIBLE
                && p.findViewById(R.id.txv_child).getVisibility() == View.VISIBLE);
        return p;
    }

    private static ListView childDialog(Perfil p) {
        // Opens the add-child dialog and returns its list, idled once so its adapter has filled.
        tap(p, R.string.profile_add_child);
        ListView lv = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
        shadowOf(Looper.getMainLooper()).idle();
        return lv;
    }

    /** The backend's rows of cls whose column equals value, oldest first. */
    private static JSONArray rows(String cls, String column, String value) {
        try {
            // find takes the conditions as a JSON object. Checked exceptions are wrapped so polls
            // inside until can call rows.
            return find(cls, new JSONObject().put(column, value));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Set<String> column(JSONArray rows, String column) {
        // A HashSet drops duplicates and order, so tests compare with Set.of. A row lacking the
        // column contributes "" through optString.
        Set<String> s = new HashSet<>();
        for (int i = 0; i < rows.length(); i++) s.add(rows.optJSONObject(i).optString(column));
        return s;
    }

    private static Set<String> partners(String id) {
        // Only rows with id as partner1ID are read, so a relation written in one direction only
        // shows from that side.
        return column(rows("PartnerRelation", "partner1ID", id), "partner2ID");
    }

    /** The parents of the Person named name, or null while it has fewer than two. */
    private static Set<String> parentsOf(String name) {
        JSONArray people = rows("Person", "Name", name);
        // No matching Person yet gives null, as does fewer than two parents, so until can poll for
        // both.
        if (people.length() == 0) return null;
        Set<String> s = column(rows("ParentRelation", "childID",
                people.optJSONObject(0).optString("objectId")), "parentID");
        return s.size() < 2 ? null : s;
    }

    private static String text(Activity a, int id) {
        // Casts the view to TextView, so id must name a text view in the activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView form(Activity a) {
        // Each form screen here shows its rows in a ListView with id list.
        return (ListView) a.findViewById(R.id.list);
    }

    private static View row(ListView list, int pos) {
        // A ListView has child views only for visible rows, so the row is scrolled into view and
        // the looper idled first. The child index is pos minus the first visible position; for
        // example pos 9 with first visible 5 is child 4.
        list.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private static EditText field(ListView list, int pos) {
        // Returns the row's view with id edit, which must be an EditText for text rows.
        return (EditText) row(list, pos).findViewById(R.id.edit);
    }

    /** Taps the form's last row, the button whose onClick is criarConta. */
    private static void submit(ListView list) {
        ((ViewGroup) row(list, list.getCount() - 1)).getChildAt(0).performClick();
        // Idling runs the work the click posted, such as a toast or the confirmation dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(ListView list, int pos, int year, int month, int day) {
        // Opens the row's DatePickerDialog. Month is zero-based, as in
        // DatePickerDialog.updateDate.
        list.performItemClick(row(list, pos), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks the clickable view that holds the text of res. */
    private static void tap(Activity a, int res) {
        // withText searches the whole window; the walk up the parents ends at the first clickable
        // ancestor.
        View v = withText(a.getWindow().getDecorView(), a.getString(res));
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static ActionSheet sheet(Activity a) {
        // Returns the ActionSheet only once it has a view, and null before that, so until(() ->
        // sheet(c) != null) waits for it to show.
        shadowOf(Looper.getMainLooper()).idle();
        // getFragments is guarded against null, so an activity without fragments returns null
        // here.
        List<Fragment> all = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
        for (Fragment f : all == null ? new ArrayList<Fragment>() : all)
            if (f instanceof ActionSheet && f.getView() != null) return (ActionSheet) f;
        return null;
    }

    private static void tapSheet(Activity a, int res) {
        // Requires the sheet to be shown already, since sheet returning null would fail here.
        withText(sheet(a).getView(), a.getString(res)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the callbacks of calls still under way land. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of a 50 ms sleep and an idle give callbacks from other threads about a
        // second to post and run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View withText(View v, String text) {
        // A depth-first search returns the first TextView, in child order, whose text equals the
        // given text. contentEquals compares the CharSequence, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** A gallery whose answer is no cursor at all, so the picture has no file path. */
    public static class NoCursor extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null cursor for every query leaves the app no file path at all, so it must read
            // the picture from the stream registered for PICKED.
            return null;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPictureWithoutACursorIsReadFromItsStream() throws Exception {
        // Bound to gallery.test like Gallery, so PICKED resolves through NoCursor.
        Robolectric.setupContentProvider(NoCursor.class, "gallery.test");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                PICKED, () -> new ByteArrayInputStream(PhotosTest.jpeg(Color.RED)));
        String[] ana = account("Ana");
        ActivityController<CreatePerson> cc = partnerForm(ana);
        pickPhoto(cc, form(cc.get()), 9, 1, R.id.Button_crop);
        sendWithCroppedPhoto(form(cc.get()), ana);
    }

    @Test
    public void cancellingTheConfirmationOrAFailedAddGivesTheButtonBack() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        // button submits; on Editar this first shows the confirmation dialog. Cancelling it must
        // make the button clickable again.
        ListView list = filled(start(Editar.class, edit(person("Rui", ""))));
        View b = button(list);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isClickable());

        // Two existing parents make the add-parent request below fail.
        create("ParentRelation", "parentID", person("Mae", ""), "childID", ana[3]);
        create("ParentRelation", "parentID", person("Pai", ""), "childID", ana[3]);
        // Opens CreatePerson with the extras add-parent passes: the child's id as oid and the
        // family_parent string as type.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), CreatePerson.class).putExtra("oid", ana[3])
                .putExtra("type", RuntimeEnvironment.getApplication().getString(R.string.family_parent));
        CreatePerson c = start(CreatePerson.class, add);
        field(form(c), 1).setText("Rui");
        field(form(c), 2).setText("Lima");
        View send = button(form(c));
        // After the failure the button becomes clickable again, its loader is hidden, and
        // edit_error is shown.
        until(send::isClickable);
        assertEquals(View.GONE, send.findViewById(R.id.loader).getVisibility());
        assertEquals(c.getString(R.string.edit_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsKeepWhatWasTypedWhenTheFormIsRedrawnAndPartnersGetTheirAge() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        Editar e = start(Editar.class, edit(person("Rui", "")));
        ListView list = filled(e);
        // Submitting with an empty first name is refused, and the check is that residence text
        // typed before survives the redraw.
        field(list, 7).setText("Olinda");
        field(list, 1).setText("");
        submit(list);
        assertEquals("Olinda", field(list, 7).getText().toString());
        // Leaves Editar before the next screen is opened.
        e.onBackPressed();

        create("PartnerRelation", "partner1ID", ana[3], "partner2ID", person("Bia", "5/3/1990"));
        // A stored partner with a birth date gets its age on the loaded profile, read from the
        // first entry of lfm.
        assertEquals(Period.between(LocalDate.of(1990, 3, 5), LocalDate.now()).getYears(),
                loaded(ana[3]).lfm.get(0).getIdade());
        CreatePerson c = partnerForm(ana).get();
        field(form(c), 4).setText("rui@example.com");
        row(form(c), 5).findViewById(R.id.male).performClick();
        pickDate(form(c), 6, 1980, 2, 5);
        // An empty last name makes the submit fail, and email, gender and date typed before must
        // survive in rows 4, 5 and 6.
        field(form(c), 2).setText("");
        submit(form(c));
        assertEquals("rui@example.com", field(form(c), 4).getText().toString());
        assertTrue(((RadioButton) row(form(c), 5).findViewById(R.id.male)).isChecked());
        assertEquals("5/3/1980", ((TextView) row(form(c), 6).findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void aDateChosenAfterARotationIsKeptAndCancellingTheContactsOpensTheTreeOnce() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        String[] ana = account("Ana");
        ActivityController<CreatePerson> cc = partnerForm(ana);
        ListView list = form(cc.get());
        // Opens the date dialog, then recreate rebuilds the activity as a rotation would.
        list.performItemClick(row(list, 6), 6, 6);
        shadowOf(Looper.getMainLooper()).idle();
        cc.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog after the rebuild is set and confirmed, and the saved birth date shows the
        // choice reached the new form instance.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(1980, 2, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // cc.get() now returns the rebuilt activity, not the one the form was filled in.
        CreatePerson c = cc.get();
        submit(form(c));
        until(() -> sheet(c) != null);
        assertEquals("5/3/1980", get("Person", partners(ana[3]).iterator().next()).getString("DateOfBirth"));

        tapSheet(c, R.string.invite_sms);
        // Cancelling the SMS contact list must open the tree exactly once, so a second started
        // activity must not exist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TreeViewController.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void editingAPersonWithoutARecordShowsAnEmptyForm() throws Exception {
        logIn(account("Ana"));
        // The id comes from unique and has no Person record, so the form keeps its defaults:
        // gender unspecified.
        ListView list = form(start(Editar.class, edit(unique("gone"))));
        assertTrue(((RadioButton) row(list, 4).findViewById(R.id.nao_especificado)).isChecked());
    }

    /** The Intent Perfil gives Editar for the person oid. */
    private static Intent edit(String oid) {
        // Editar reads the person id from the "oid" extra.
        return new Intent(RuntimeEnvironment.getApplication(), Editar.class).putExtra("oid", oid);
    }

    /** Editar's form, once the person's record has filled it. */
    private static ListView filled(Activity e) {
        ListView list = form(e);
        // The poll waits for a non-empty first name, so it suits only people whose record has a
        // first name.
        until(() -> !field(list, 1).getText().toString().isEmpty());
        return list;
    }

    /** Taps the form's button and returns it. */
    private static View button(ListView list) {
        // The form's button is the first child of its last row; it is clicked, the looper idled,
        // and it is returned so tests can check whether it is clickable again.
        View b = ((ViewGroup) row(list, list.getCount() - 1)).getChildAt(0);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return b;
    }
}
