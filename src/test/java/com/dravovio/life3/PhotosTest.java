/*
 * End-to-end tests of the photo album screens against a live backend: Album, NovaPostagem,
 * Cropper, Foto, EditarFoto, Comentarios and the push-open receiver, each driven the way a user
 * would. Each test builds its own accounts and rows over REST with the helpers inherited from
 * Host, starts the screens under Robolectric, lets their Parse callbacks run with until, and then
 * checks both the views and the saved Post rows. Pushes are not received on a device; they are
 * read back from a JSON-lines log file, counting only the lines written since the test began. The
 * @Before step resets the shared DataHolder values and marks where that log ends, so the two must
 * run before any test body.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovio.life3.Tipos.TipoComentario;
import com.dravovio.life3.Tipos.TipoFotoAlbum;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyMember;
import com.dravovio.life3.Utils.DataHolder;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotosTest extends Host {
    /**
     * JSON-lines log that the tests read pushes from; each line carries a userIDs array and the
     * push's data object.
     */
    static final File PUSHES = new File("/tmp/life3/pushes.jsonl");
    /**
     * Byte length of PUSHES when the test began; pushes() reads only what lies after it, so
     * earlier tests' pushes are not counted.
     */
    long pushMark;

    @Before
    public void clean() {
        // Clears the DataHolder values that the screens read and write (bitmaps for the cropper,
        // EXIF, the back-to-album flag, the family tree and the user's name), so values set in one
        // test are not still present in the next.
        DataHolder d = DataHolder.getInstance();
        d.setPreBitmap(null);
        d.setPostBitmap(null);
        d.setExif(null);
        d.setGoBackToAlbum(false);
        d.setFullFamily(null);
        d.setNome_usuario(null);
        // File.length() gives 0 when the log doesn't exist yet, so a first run starts reading from
        // the beginning.
        pushMark = PUSHES.length();
    }

    @Test
    public void albumShowsThePostsNewestFirstAndReloadsAfterANewPost() throws Exception {
        // account returns {e-mail, password, _User id, Person id}: index 2 is the poster's user id
        // (the Post's pid) and index 3 the album owner's Person id (the Post's uid).
        String[] ana = account("Ana");
        logIn(ana);
        // The two posts are created one after the other, so newer has the later createdAt and must
        // come first in the grid.
        String older = post(ana[2], ana[3], "antiga"), newer = post(ana[2], ana[3], "nova");
        // Same poster but a different album uid, so this row must not appear in ana's album.
        post(ana[2], unique("outro"), "de outro álbum");
        ActivityController<Album> c = Robolectric.buildActivity(Album.class, albumIntent(ana, "Ana")).setup();
        Album album = c.get();
        assertEquals("Ana", text(album, R.id.nome));
        until(() -> grid(album).size() == 2);
        assertEquals(List.of(newer, older), grid(album));

        album.findViewById(R.id.nova_postagem).performClick();
        Intent i = opened(album, NovaPostagem.class);
        assertEquals(ana[3], i.getStringExtra("uid"));
        assertEquals(ana[2], i.getStringExtra("userID"));
        // Stopping and restarting the album is what happens while NovaPostagem covers it; the post
        // created in between must show up on top after resume, which checks that the album reloads
        // on return.
        c.pause().stop();
        String added = post(ana[2], ana[3], "recente");
        c.restart().resume();
        until(() -> grid(album).size() == 3);
        assertEquals(List.of(added, newer, older), grid(album));
    }

    @Test
    public void newPostUploadsPhotoCaptionTagsAndVoiceNoteAndTellsTheFamily() throws Exception {
        // Entries 0 to 2 are accounts with installations; entry 3 holds only a Person id, so the
        // fourth person can be tagged but can receive no push.
        String[][] f = family();
        String[] ana = f[0], bruno = f[1], carla = f[2], dora = f[3];
        logIn(ana);
        DataHolder.getInstance().setNome_usuario("Ana");
        Album album = start(Album.class, albumIntent(ana, "Ana"));
        album.findViewById(R.id.nova_postagem).performClick();
        // Built with a controller, not start, so the test can pause and stop it while the cropper
        // is in front.
        ActivityController<NovaPostagem> c = Robolectric.buildActivity(NovaPostagem.class,
                shadowOf(album).getNextStartedActivity()).setup();
        NovaPostagem nova = c.get();

        // NovaPostagem opens its source dialog on setup; item 1 is the gallery, which is sent as a
        // chooser wrapping an ACTION_GET_CONTENT intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(nova).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File praia = new File(Environment.getExternalStorageDirectory(), "praia.jpg");
        Files.write(praia.toPath(), jpeg(Color.BLUE));
        shadowOf(nova).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media" + praia.getPath())));
        // The cropper starts on top of NovaPostagem, so NovaPostagem is paused and stopped first
        // and restarted once the crop button finishes the cropper, as Android would do.
        c.pause().stop();
        Activity cropper = next(nova);
        cropper.findViewById(R.id.Button_crop).performClick();
        assertTrue(cropper.isFinishing());
        c.restart().resume();
        until(() -> nova.findViewById(R.id.postar_image).getVisibility() == View.VISIBLE);

        ((EditText) nova.findViewById(R.id.legenda)).setText("Praia");
        // Puts the screen in tagging mode; the next touches on the photo open the search box
        // instead of doing nothing.
        nova.findViewById(R.id.tag).performClick();
        View photo = nova.findViewById(R.id.foto_nova);
        RelativeLayout relative = (RelativeLayout) nova.findViewById(R.id.relative);
        tag(nova, photo, 0.25f, 0.5f, "car", "Carla Silva");
        tag(nova, photo, 0.5f, 0.5f, "bru", "Bruno Silva");
        // An empty search lists the whole family, so this name only has to be among the results.
        tag(nova, photo, 0.75f, 0.75f, "", "Dora Souza");
        // The relative layout holds one base child plus one TextView per tag: 1 + 3 tags = 4.
        assertEquals(4, relative.getChildCount());
        // A long click on a tag removes it, leaving the base child and two tags.
        tagView(relative, "Bruno Silva").performLongClick();
        assertEquals(3, relative.getChildCount());

        // NovaPostagem records to audiorecordtest.m4a, so the file written under that name is what
        // gets uploaded.
        byte[] voice = record(nova, "audiorecordtest.m4a");
        until(() -> nova.findViewById(R.id.audio_image).getVisibility() == View.VISIBLE);
        nova.findViewById(R.id.postar).performClick();
        until(nova::isFinishing);
        JSONArray rows = find("Post", new JSONObject().put("uid", ana[3]));
        assertEquals(1, rows.length());
        JSONObject p = rows.getJSONObject(0);
        assertEquals(ana[2], p.getString("pid"));
        assertEquals("Praia", p.getString("legenda"));
        assertEquals(p.getJSONObject("file").getString("url"), p.getString("image_url"));
        assertTrue(download(p.getString("image_url")).length > 100);
        assertArrayEquals(voice, download(p.getString("audio_url")));
        // The removed tag is gone from both lists, and the remaining names line up with their
        // Person ids in the same order.
        assertEquals(List.of(List.of("Carla Silva", "Dora Souza"), List.of(carla[3], dora[3])), tags(p));

        // bruno gets one push (a new photo in the album), carla two (the new photo and being
        // tagged); the poster gets none and the account-less person has no installation to receive
        // any.
        until(() -> pushes(bruno[2]).size() == 1 && pushes(carla[2]).size() == 2);
        assertTrue(pushes(ana[2]).isEmpty());
        for (JSONObject d : pushes(carla[2])) assertEquals(p.getString("objectId"), d.getString("oid"));
        assertEquals("Ana postou uma foto no álbum de Ana", pushes(bruno[2]).get(0).getString("alert"));
    }

    @Test
    public void fotoShowsPosterPictureCaptionTagsAndPlaysTheVoiceNote() throws Exception {
        String[][] f = family();
        String[] ana = f[0], bruno = f[1], carla = f[2];
        logIn(ana);
        byte[] voice = "#!AMR\nbom dia".getBytes(StandardCharsets.UTF_8);
        // Posted by bruno into ana's album, with a voice note and two tags at fractions (0.2, 0.3)
        // and (0.6, 0.7) of the photo's size.
        String oid = post(bruno[2], ana[3], "No parque", "audio_url", upload("AUD_1.m4a", voice).getString("url"),
                "tag_text", arr("Bruno Silva", "Carla Silva"), "tag_uid", arr(bruno[3], carla[3]),
                "tag_position", arr(arr(0.2, 0.3), arr(0.6, 0.7)));
        // Every media source reports 2000 ms, so the Robolectric MediaPlayer can prepare the
        // downloaded voice note.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Foto foto = fromAlbum(ana, "Ana", oid);

        until(() -> foto.findViewById(R.id.loader).getVisibility() == View.GONE
                && foto.findViewById(R.id.imv_audio).getVisibility() == View.VISIBLE);
        // The name shown is the poster's first name, not the album owner's.
        assertEquals("Bruno", text(foto, R.id.nome));
        assertEquals("No parque", text(foto, R.id.legenda));
        ImageView picture = (ImageView) foto.findViewById(R.id.foto_full);
        until(() -> picture.getDrawable() != null);

        RelativeLayout relative = (RelativeLayout) foto.findViewById(R.id.relative);
        // The tags button toggles tag display; showing them adds one TextView per tag to the
        // relative layout (1 + 2 = 3) and changes the label to tags_hide.
        foto.findViewById(R.id.tags).performClick();
        assertEquals(foto.getString(R.string.tags_hide), text(foto, R.id.tags_text));
        assertEquals(3, relative.getChildCount());
        assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tagView(relative, "Carla Silva").getLayoutParams();
        // Positions are stored as fractions and scaled by the picture's measured size and
        // truncated; for a 400 px wide picture, 0.6 gives a left margin of 240.
        assertEquals((int) (0.6 * picture.getWidth()), lp.leftMargin);
        assertEquals((int) (0.7 * picture.getHeight()), lp.topMargin);
        // Tapping a tag opens the tagged person's profile, with their Person id as uid.
        tagView(relative, "Carla Silva").performClick();
        until(() -> shadowOf(foto).peekNextStartedActivity() != null);
        assertEquals(carla[3], opened(foto, Perfil.class).getStringExtra("uid"));
        // A second tap hides the tags again, leaving only the base child.
        foto.findViewById(R.id.tags).performClick();
        assertEquals(1, relative.getChildCount());

        File dir = new File(Environment.getExternalStorageDirectory(), "Family Tree/Audio");
        // Foto saves the downloaded voice note under Family Tree/Audio on external storage; the
        // first file there must hold the uploaded bytes unchanged.
        assertArrayEquals(voice, Files.readAllBytes(dir.listFiles()[0].toPath()));
        // The audio button toggles play and pause, showing imv_pause while playing and imv_audio
        // when stopped.
        foto.findViewById(R.id.audio).performClick();
        assertTrue(foto.mp.isPlaying());
        assertEquals(View.VISIBLE, foto.findViewById(R.id.imv_pause).getVisibility());
        foto.findViewById(R.id.audio).performClick();
        assertFalse(foto.mp.isPlaying());
        assertEquals(View.VISIBLE, foto.findViewById(R.id.imv_audio).getVisibility());

        // post() leaves audio_url empty, so this photo has no voice note and its audio icon must
        // be the nao150 drawable.
        Foto silent = fromAlbum(ana, "Ana", post(ana[2], ana[3], "Sem som"));
        until(() -> silent.findViewById(R.id.comentarios).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.nao150, shadowOf(((ImageView) silent.findViewById(R.id.imv_audio))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void taggingOnAPhotoKeepsTheThreeListsInStepAndTellsTheTaggedPerson() throws Exception {
        String[][] f = family();
        String[] ana = f[0], bruno = f[1], carla = f[2], dora = f[3];
        logIn(ana);
        DataHolder.getInstance().setNome_usuario("Ana");
        // Starts with one tag so the new ones must be appended after it, with tag_text, tag_uid
        // and tag_position kept the same length.
        String oid = post(ana[2], ana[3], "Jantar", "tag_text", arr("Bruno Silva"), "tag_uid", arr(bruno[3]),
                "tag_position", arr(arr(0.1, 0.1)));
        Foto foto = fromAlbum(ana, "Ana", oid);
        until(() -> foto.findViewById(R.id.tags).getVisibility() == View.VISIBLE);
        foto.findViewById(R.id.tags).performClick();
        View picture = foto.findViewById(R.id.foto_full);

        tag(foto, picture, 0.5f, 0.5f, "car", "Carla Silva");
        // Foto saves each tag as it is picked, so the row is polled until the backend shows it.
        until(() -> tags(post(oid)).equals(List.of(List.of("Bruno Silva", "Carla Silva"), List.of(bruno[3], carla[3]))));
        tag(foto, picture, 0.8f, 0.2f, "dor", "Dora Souza");
        until(() -> tags(post(oid)).equals(List.of(List.of("Bruno Silva", "Carla Silva", "Dora Souza"),
                List.of(bruno[3], carla[3], dora[3]))));
        // Only carla gets a push: Dora has no installation and bruno was tagged before this screen
        // opened.
        until(() -> pushes(carla[2]).size() == 1);
        assertEquals(oid, pushes(carla[2]).get(0).getString("oid"));
        assertEquals("Ana taggeou você em uma foto", pushes(carla[2]).get(0).getString("alert"));

        // Removing a tag updates all three lists and sends no push, so carla still has exactly
        // one.
        tagView((ViewGroup) foto.findViewById(R.id.relative), "Carla Silva").performLongClick();
        until(() -> tags(post(oid)).equals(List.of(List.of("Bruno Silva", "Dora Souza"), List.of(bruno[3], dora[3]))));
        assertTrue(pushes(bruno[2]).isEmpty());
        assertEquals(1, pushes(carla[2]).size());
    }

    @Test
    public void posterEditsCaptionAndVoiceNoteAndDeletesThePost() throws Exception {
        String[][] f = family();
        String[] ana = f[0], bruno = f[1];
        // bruno is the poster, not the album owner, and may still edit.
        logIn(bruno);
        String oid = post(bruno[2], ana[3], "Velha legenda");
        Foto foto = fromAlbum(ana, "Ana", oid);
        until(() -> foto.findViewById(R.id.editar).getVisibility() == View.VISIBLE);
        foto.findViewById(R.id.editar).performClick();
        // Editing replaces the photo screen: Foto finishes as it starts EditarFoto.
        assertTrue(foto.isFinishing());
        EditarFoto edit = (EditarFoto) next(foto);
        until(() -> "Velha legenda".equals(text(edit, R.id.legenda)));
        // EditarFoto shows the album owner's name, which it loads in the background.
        until(() -> "Ana".equals(text(edit, R.id.nome)));

        ((EditText) edit.findViewById(R.id.legenda)).setText("Nova legenda");
        // EditarFoto records to audiorecordtest.3gpp, which is the file this helper fills.
        byte[] voice = record(edit, "audiorecordtest.3gpp");
        edit.findViewById(R.id.postar).performClick();
        until(edit::isFinishing);
        JSONObject p = get("Post", oid);
        assertEquals("Nova legenda", p.getString("legenda"));
        assertArrayEquals(voice, download(p.getString("audio_url")));

        // Reopened directly with only oid and uid; in this state the tag button is labelled delete
        // and removes the post.
        EditarFoto again = start(EditarFoto.class, new Intent().putExtra("oid", oid).putExtra("uid", ana[3]));
        assertEquals(again.getString(R.string.delete), text(again, R.id.tag_text));
        again.findViewById(R.id.tag).performClick();
        until(again::isFinishing);
        // A GET of a deleted row comes back as an error object whose code is 101 instead of the
        // row.
        assertEquals(101, get("Post", oid).getInt("code"));
    }

    @Test
    public void commentsShowOldestFirstAndANewOneIsSavedShownAndPushedToTheAlbumOwner() throws Exception {
        String[][] f = family();
        String[] ana = f[0], bruno = f[1], carla = f[2];
        // Upload and set carla's profile photo so the comment rows can be checked for the
        // commenter's picture.
        String photo = upload("carla.jpg", jpeg(Color.GREEN)).getString("url");
        rest("PUT", "classes/Person/" + carla[3], new JSONObject().put("ProfilePhotoUrl", photo));
        // Each comment is a [Person id, text] pair, stored in the order the comments were made.
        String oid = post(bruno[2], bruno[3], "Aniversário", "comments",
                arr(arr(carla[3], "Linda!"), arr(bruno[3], "Obrigado"), arr(carla[3], "De nada")));
        logIn(ana);
        DataHolder.getInstance().setNome_usuario("Ana");
        Foto foto = fromAlbum(bruno, "Bruno", oid);
        until(() -> foto.findViewById(R.id.comentarios).getVisibility() == View.VISIBLE);
        foto.findViewById(R.id.comentarios).performClick();
        Comentarios com = (Comentarios) next(foto);
        ListView list = (ListView) com.findViewById(R.id.lista_comentario);
        until(() -> list.getAdapter() != null);
        // Rows read as "first name: text", oldest first, with the names looked up from the Person
        // ids.
        assertEquals(List.of("Carla: Linda!", "Bruno: Obrigado", "Carla: De nada"), rows(list));
        assertEquals(photo, ((TipoComentario) list.getAdapter().getItem(0)).getFotoPerfil());

        ((EditText) com.findViewById(R.id.text)).setText("Que foto!");
        // A sent comment is added to the list at once and appended to the Post's comments array.
        com.findViewById(R.id.enviar).performClick();
        until(() -> list.getAdapter().getCount() == 4);
        assertEquals("Ana: Que foto!", rows(list).get(3));
        until(() -> post(oid).optJSONArray("comments").length() == 4);
        assertEquals(List.of(ana[3], "Que foto!"), strings(post(oid).getJSONArray("comments").getJSONArray(3)));
        // The album owner here is also the poster, so bruno gets exactly one push for ana's
        // comment.
        until(() -> pushes(bruno[2]).size() == 1);
        assertEquals("Ana comentou em uma foto", pushes(bruno[2]).get(0).getString("alert"));
        assertEquals(oid, pushes(bruno[2]).get(0).getString("oid"));
    }

    @Test
    public void commentsComeBackInTheOrderSentRepeatsIncluded() throws Exception {
        String[] ana = family()[0];
        String oid = post(ana[2], ana[3], "Praia");
        logIn(ana);
        DataHolder.getInstance().setNome_usuario("Ana");
        Intent open = new Intent().putExtra("oid", oid).putExtra("pid", ana[2]).putExtra("uid", ana[3])
                .putExtra("userID", ana[2]);
        Comentarios com = start(Comentarios.class, open);
        // "Oi" is sent twice to check that a repeated text is kept rather than merged.
        List<String> sent = List.of("Oi", "Linda!", "Que dia", "Oi", "Saudade", "Voltem", "Beijos", "Mar", "Tchau");
        List<String> shown = new ArrayList<>();
        for (String text : sent) {
            ((EditText) com.findViewById(R.id.text)).setText(text);
            com.findViewById(R.id.enviar).performClick();
            shown.add("Ana: " + text);
            // Waits for each comment to be saved before sending the next, so the expected order is
            // the order sent.
            until(() -> post(oid).optJSONArray("comments") != null
                    && post(oid).optJSONArray("comments").length() == shown.size());
        }
        // A fresh Comentarios screen loads the list from the backend, not from the earlier
        // screen's adapter.
        ListView list = (ListView) start(Comentarios.class, open).findViewById(R.id.lista_comentario);
        until(() -> list.getAdapter() != null);
        assertEquals(shown, rows(list));
    }

    @Test
    public void openingANotificationShowsThePhotoOrTheSplashWithoutUser() throws Exception {
        String[][] f = family();
        String[] ana = f[0], bruno = f[1];
        String oid = post(bruno[2], bruno[3], "Viagem");
        logIn(ana);
        DataHolder.getInstance().setNome_usuario("Ana");
        Comentarios com = start(Comentarios.class, new Intent().putExtra("oid", oid)
                .putExtra("pid", bruno[2]).putExtra("uid", bruno[3]).putExtra("userID", bruno[2]));
        ((EditText) com.findViewById(R.id.text)).setText("Oi");
        com.findViewById(R.id.enviar).performClick();
        until(() -> pushes(bruno[2]).size() == 1);
        // Kept as the raw data object so the same payload can be replayed as a notification tap
        // twice.
        String payload = pushes(bruno[2]).get(0).toString();

        ParseUser.logOut();
        logIn(bruno);
        // Cleared so the next wait shows that the receiver itself fills in the logged-in user's
        // first name.
        DataHolder.getInstance().setNome_usuario(null);
        // With a user logged in, the receiver opens Foto with notification set to true.
        Intent open = openPush(payload);
        assertEquals(Foto.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("notification", false));
        until(() -> "Bruno".equals(DataHolder.getInstance().getNome_usuario()));
        Foto foto = start(Foto.class, open);
        until(() -> "Viagem".equals(text(foto, R.id.legenda)));
        // Back from a photo opened by a notification goes to the logged-in user's tree, identified
        // by their Person id.
        foto.onBackPressed();
        assertEquals(bruno[3], opened(foto, TreeViewController.class).getStringExtra("treeID"));

        ParseUser.logOut();
        DataHolder.getInstance().setNome_usuario(null);
        // With nobody logged in, the tap opens the splash screen instead.
        assertEquals(SplashScreen.class.getName(), openPush(payload).getComponent().getClassName());
        // The receiver's name lookup (saved login) runs in the background: let it land here.
        until(() -> "Bruno".equals(DataHolder.getInstance().getNome_usuario()));
    }

    @Test
    public void onlyThePosterOrTheAlbumOwnerMayEditAPhoto() throws Exception {
        String[][] f = family();
        String[] ana = f[0], bruno = f[1], carla = f[2];
        // bruno posts in ana's album; the loop checks the owner and a third person, and test
        // posterEditsCaptionAndVoiceNoteAndDeletesThePost covers the poster.
        String oid = post(bruno[2], ana[3], "Festa");
        for (String[] user : new String[][]{ana, carla}) {
            // Logging out first, so logIn replaces both the current Parse user and the saved Login
            // prefs.
            ParseUser.logOut();
            logIn(user);
            Foto foto = fromAlbum(ana, "Ana", oid);
            until(() -> foto.findViewById(R.id.editar).getVisibility() == View.VISIBLE);
            foto.findViewById(R.id.editar).performClick();
            if (user == ana) {
                opened(foto, EditarFoto.class);
            } else {
                // Anyone but the poster or the owner gets the photo_cant_edit toast, and the photo
                // screen stays open.
                assertNull(shadowOf(foto).getNextStartedActivity());
                assertFalse(foto.isFinishing());
                assertEquals(foto.getString(R.string.photo_cant_edit), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void nobodyIsPushedAboutTheirOwnTagOrCommentAndAnEmptyCommentIsNotSent() throws Exception {
        String[][] f = family();
        String[] ana = f[0], bruno = f[1];
        String oid = post(ana[2], ana[3], "Casa");
        logIn(ana);
        DataHolder.getInstance().setNome_usuario("Ana");
        Foto foto = fromAlbum(ana, "Ana", oid);
        until(() -> foto.findViewById(R.id.tags).getVisibility() == View.VISIBLE);
        foto.findViewById(R.id.comentarios).performClick();
        Comentarios com = (Comentarios) next(foto);
        // Tapping send with an empty text box must save nothing; only the next comment reaches the
        // row.
        com.findViewById(R.id.enviar).performClick();
        ((EditText) com.findViewById(R.id.text)).setText("Minha casa");
        com.findViewById(R.id.enviar).performClick();
        until(() -> post(oid).has("comments"));
        // Exactly one saved comment shows the empty tap was ignored.
        assertEquals(1, post(oid).getJSONArray("comments").length());

        foto.findViewById(R.id.tags).performClick();
        View picture = foto.findViewById(R.id.foto_full);
        // Tagging yourself and then bruno: the wait below holds once bruno's push arrives, and
        // ana, who made both the comment and the tags, must have none.
        tag(foto, picture, 0.3f, 0.3f, "ana", "Ana Silva");
        tag(foto, picture, 0.6f, 0.6f, "bru", "Bruno Silva");
        until(() -> pushes(bruno[2]).size() == 1);
        assertTrue(pushes(ana[2]).isEmpty());
    }

    // ---------- helpers ----------

    /** Ana, her partner Bruno, their child Carla (accounts with phones) and Ana's mother Dora (no account). */
    static String[][] family() throws Exception {
        // Each of the three accounts is created with a fresh e-mail, so tests never share users.
        String[] ana = account("Ana"), bruno = account("Bruno"), carla = account("Carla");
        String dora = create("Person", "Name", "Dora", "Lastname", "Souza", "Gender", "Feminino",
                "ProfilePhotoUrl", "notposted");
        // Partner rows are written in both directions so the link is found from either side.
        create("PartnerRelation", "partner1ID", ana[3], "partner2ID", bruno[3]);
        create("PartnerRelation", "partner1ID", bruno[3], "partner2ID", ana[3]);
        create("ParentRelation", "parentID", ana[3], "childID", carla[3]);
        create("ParentRelation", "parentID", bruno[3], "childID", carla[3]);
        create("ParentRelation", "parentID", dora, "childID", ana[3]);
        // One installation per account, carrying that account's _User id, so the backend can
        // address pushes by userID.
        for (String[] a : new String[][]{ana, bruno, carla}) {
            String token = UUID.randomUUID().toString();
            rest("POST", "installations", new JSONObject().put("deviceType", "android")
                    .put("installationId", token).put("pushType", "gcm").put("deviceToken", token)
                    .put("userID", a[2]));
        }
        // The fourth entry mirrors account()'s layout with only the Person id filled in.
        return new String[][]{ana, bruno, carla, {null, null, null, dora}};
    }

    /** The data of the pushes written since the test began that went to userId. */
    List<JSONObject> pushes(String userId) {
        List<JSONObject> list = new ArrayList<>();
        if (!PUSHES.exists()) return list;
        try (RandomAccessFile in = new RandomAccessFile(PUSHES, "r")) {
            // Reads from pushMark to the end of the file; if it was 120 bytes at the start and is
            // 300 now, 180 bytes are read.
            byte[] b = new byte[(int) (in.length() - pushMark)];
            in.seek(pushMark);
            in.readFully(b);
            String lines = new String(b, StandardCharsets.UTF_8);
            // Everything after the last newline is dropped, so a line still being written is not
            // parsed; with no newline at all, lastIndexOf gives -1 and the text becomes empty.
            for (String line : lines.substring(0, lines.lastIndexOf('\n') + 1).split("\n")) {
                if (line.isEmpty()) continue;
                JSONObject push = new JSONObject(line);
                // A push counts for userId when its userIDs array contains that _User id; only its
                // data object is returned.
                if (strings(push.getJSONArray("userIDs")).contains(userId)) list.add(push.getJSONObject("data"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    static Intent albumIntent(String[] owner, String name) {
        // The extras Album reads; photoUrl is "notposted", as in the Person rows that account
        // creates.
        return new Intent().putExtra("firstName", name).putExtra("photoUrl", "notposted")
                .putExtra("uid", owner[3]).putExtra("genero", "Feminino").putExtra("userID", owner[2]);
    }

    /** A Post as NovaPostagem saves it, with an uploaded photo; more: other column/value pairs. */
    static String post(String pid, String uid, String legenda, Object... more) throws Exception {
        // Each post gets its own uploaded red JPEG as both its file column and its image_url.
        JSONObject file = upload("IMG_1.jpg", jpeg(Color.RED));
        // The extra pairs come after the defaults and create puts them in order, so a later
        // audio_url overwrites the empty default.
        return create("Post", Stream.concat(Stream.of("pid", pid, "uid", uid, "legenda", legenda,
                "date", "20240101_120000", "file", file, "image_url", file.getString("url"),
                "audio_url", ""), Stream.of(more)).toArray());
    }

    /**
     * Rethrows unchecked so it can be called inside until's BooleanSupplier, which cannot throw
     * checked exceptions.
     */
    static JSONObject post(String oid) {
        try {
            return get("Post", oid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject upload(String name, byte[] bytes) throws Exception {
        // Uploads the raw bytes as a Parse file named name; the response gives the stored name and
        // url.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "files/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "life3");
        c.setRequestProperty("X-Parse-Master-Key", "life3-master");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        // Adding __type File turns the response into a file pointer that can be stored as a Post
        // column.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .put("__type", "File");
    }

    static byte[] download(String url) throws Exception {
        // Plain GET of a file URL, with no Parse headers.
        return new URL(url).openStream().readAllBytes();
    }

    static byte[] jpeg(int color) {
        // A solid 400x300 image compressed as JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Holds the audio button; ShadowMediaRecorder writes nothing, so the test leaves the recording in file. */
    static byte[] record(Activity a, String file) throws Exception {
        // Unique per file name, so the test can tell which recording was uploaded.
        byte[] voice = ("#!AMR\n" + file).getBytes(StandardCharsets.UTF_8);
        View audio = a.findViewById(R.id.audio);
        // Touch down at (5, 5) starts recording inside the button's bounds.
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Files.write(new File(Environment.getExternalStorageDirectory(), file).toPath(), voice);
        // Touch up ends the recording, and the screen then uses the file written just before it.
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        return voice;
    }

    static List<String> grid(Album album) {
        List<String> ids = new ArrayList<>();
        GridView g = (GridView) album.findViewById(R.id.gridview);
        // Returns no ids while the adapter is still unset, so until can poll before the first
        // load.
        for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++)
            ids.add(((TipoFotoAlbum) g.getAdapter().getItem(i)).getObjectID());
        return ids;
    }

    /** Opens the album of owner and taps the post oid in its grid. */
    static Foto fromAlbum(String[] owner, String name, String oid) {
        Album album = start(Album.class, albumIntent(owner, name));
        // Waits until the post is in the loaded grid, then taps its position, so the tap hits the
        // right item whatever its place.
        until(() -> grid(album).contains(oid));
        ((GridView) album.findViewById(R.id.gridview)).performItemClick(null, grid(album).indexOf(oid), 0);
        return (Foto) next(album);
    }

    /** Touches the photo at (fx, fy) of its size, searches for search and picks name. */
    static void tag(Activity a, View photo, float fx, float fy, String search, String name) {
        // Touch point is given as a fraction of the view's size: fx 0.25 on a 400 px wide view
        // touches x = 100.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                fx * photo.getWidth(), fy * photo.getHeight(), 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.container_tags).getVisibility());
        ((EditText) a.findViewById(R.id.search)).setText(search);
        ListView list = (ListView) a.findViewById(R.id.listView1);
        // Runs the main looper so the search text's filter updates the list before it is read.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((FamilyMember) list.getAdapter().getItem(i)).getFullName());
        // An empty search must list the name among others; a non-empty one must narrow the list to
        // exactly that name.
        assertTrue(names + "", search.isEmpty() ? names.contains(name) : names.equals(List.of(name)));
        shadowOf(list).performItemClick(names.indexOf(name));
        // Picking a name closes the search box, so the next touch can place another tag.
        assertEquals(View.GONE, a.findViewById(R.id.container_tags).getVisibility());
    }

    static View tagView(ViewGroup relative, String text) {
        // Returns the first TextView child whose text equals text, and fails the test if there is
        // none.
        for (int i = 0; i < relative.getChildCount(); i++)
            if (relative.getChildAt(i) instanceof TextView
                    && ((TextView) relative.getChildAt(i)).getText().toString().equals(text))
                return relative.getChildAt(i);
        throw new AssertionError("no tag " + text);
    }

    /** The post's tag_text and tag_uid, after checking that tag_position is as long. */
    static List<List<String>> tags(JSONObject post) {
        // tag_position must stay as long as tag_uid, so every tag keeps a position on the picture.
        assertEquals(post.optJSONArray("tag_uid").length(), post.optJSONArray("tag_position").length());
        return List.of(strings(post.optJSONArray("tag_text")), strings(post.optJSONArray("tag_uid")));
    }

    /** The push-open broadcast that tapping the notification sends. */
    static Intent openPush(String data) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's own package so only its push receiver gets it,
        // carrying the push data as Parse sends it.
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data));
        // Lets the receiver run before reading what it started; the result is null if it started
        // nothing.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    static Intent opened(Activity a, Class<?> cls) {
        // Takes the intent off the queue, so a second call sees the next started activity.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static List<String> rows(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row view from the adapter, as the list would, to read its name and text.
            View row = list.getAdapter().getView(i, null, list);
            l.add(((TextView) row.findViewById(R.id.nome)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.texto)).getText());
        }
        return l;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONArray arr(Object... values) {
        // Nested arr calls give nested JSON arrays, as for tag positions and comments.
        return new JSONArray(Arrays.asList(values));
    }

    static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        // optString turns any non-string element into its text form.
        for (int i = 0; i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    @Test
    public void liftingTheRecordButtonAfterThePauseTellsOfTheFailedRecordingOnBothScreens() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        String oid = post(ana[2], ana[3], "Festa");
        // The same steps on both recording screens; EditarFoto needs the post's oid and owner uid.
        for (ActivityController<? extends Activity> c : List.of(
                Robolectric.buildActivity(NovaPostagem.class, albumIntent(ana, "Ana")).setup(),
                Robolectric.buildActivity(EditarFoto.class, new Intent().putExtra("oid", oid).putExtra("uid", ana[3])).setup())) {
            View audio = c.get().findViewById(R.id.audio);
            audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // Pausing between press and release makes the recording fail, which must show
            // audio_error when the button is lifted.
            c.pause();
            audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            assertEquals(c.get().getString(R.string.audio_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theCameraAnswerToARecreatedScreenAndAGalleryAnswerWithoutAFilePathReachTheCropper() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        ActivityController<NovaPostagem> c = Robolectric.buildActivity(NovaPostagem.class, albumIntent(ana, "Ana")).setup();
        // Item 0 of the source dialog is the camera, which is sent with an EXTRA_OUTPUT URI for
        // the photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // The photo is written where the camera would have saved it before the result comes back.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(Color.RED));
        // Recreating the activity before the result checks that the output path survives a new
        // instance.
        c.recreate();
        // A camera answer with EXTRA_OUTPUT carries no data intent, so null is passed.
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
        opened(c.get(), Cropper.class);
        assertTrue(DataHolder.getInstance().getPreBitmap() != null);

        DataHolder.getInstance().setPreBitmap(null);
        // Opens the source dialog again, this time choosing the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // This URI maps to no file on disk, so the image can only be read as a stream through the
        // content resolver.
        Uri picked = Uri.parse("content://cloud.test/photos/1");
        shadowOf(c.get().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(Color.BLUE)));
        shadowOf(c.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        opened(c.get(), Cropper.class);
        assertTrue(DataHolder.getInstance().getPreBitmap() != null);
    }

    @Test
    public void editingUploadsTheVoiceNoteAs3gppAndAFailedUploadGivesTheScreenBack() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        String oid = post(ana[2], ana[3], "Velha");
        EditarFoto edit = start(EditarFoto.class, new Intent().putExtra("oid", oid).putExtra("uid", ana[3]));
        until(() -> "Velha".equals(text(edit, R.id.legenda)));
        // The recorder wrote nothing, so the backend refuses the empty audio file.
        View audio = edit.findViewById(R.id.audio);
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        edit.findViewById(R.id.postar).performClick();
        // The loader hides again when the failed save returns, and the screen is usable again.
        until(() -> edit.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(edit.getString(R.string.edit_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.postar_image).getVisibility());
        assertTrue(edit.findViewById(R.id.postar).isClickable());
        // The failed upload leaves the post's audio_url empty, as post() created it.
        assertEquals("", get("Post", oid).getString("audio_url"));

        byte[] voice = record(edit, "audiorecordtest.3gpp");
        edit.findViewById(R.id.postar).performClick();
        until(edit::isFinishing);
        JSONObject p = get("Post", oid);
        assertTrue(p.getString("audio_url"), p.getString("audio_url").endsWith(".3gpp"));
        // The stored voice note keeps the .3gpp extension and is served with a 3gpp content type.
        assertTrue(new URL(p.getString("audio_url")).openConnection().getContentType().endsWith("/3gpp"));
        assertArrayEquals(voice, download(p.getString("audio_url")));
    }

    @Test
    public void aTapWhileTheAlbumReloadsAfterANewPostOpensThePhotoShown() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        String oid = post(ana[2], ana[3], "antiga");
        ActivityController<Album> c = Robolectric.buildActivity(Album.class, albumIntent(ana, "Ana")).setup();
        Album album = c.get();
        until(() -> grid(album).size() == 1);
        album.findViewById(R.id.nova_postagem).performClick();
        opened(album, NovaPostagem.class);
        // The round trip through NovaPostagem starts a reload of the grid; the tap below comes
        // while it runs.
        c.pause().stop().restart().resume();
        ((GridView) album.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The tap must open the post that was on screen at position 0.
        assertEquals(oid, opened(album, Foto.class).getStringExtra("oid"));
    }

    @Test
    public void backFromAPhotoOpenedFromANotificationLeavesItForTheTree() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        // notification true marks a photo opened from a push, which changes what back does.
        Intent open = fotoIntent(ana, post(ana[2], ana[3], "Viagem")).putExtra("notification", true);
        Foto foto = start(Foto.class, open);
        foto.onBackPressed();
        assertTrue(foto.isFinishing());
        assertEquals(ana[3], opened(foto, TreeViewController.class).getStringExtra("treeID"));
        Foto again = start(Foto.class, open);
        // The action bar's custom back button must act like the system back.
        again.getSupportActionBar().getCustomView().findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
        opened(again, TreeViewController.class);
    }

    @Test
    public void leavingAPhotoReleasesItsVoiceNotePlayer() throws Exception {
        String[] ana = account("Ana");
        logIn(ana);
        String audio = upload("AUD_1.m4a", "#!AMR\noi".getBytes(StandardCharsets.UTF_8)).getString("url");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<Foto> c = Robolectric.buildActivity(Foto.class,
                fotoIntent(ana, post(ana[2], ana[3], "Recado", "audio_url", audio))).setup();
        Foto foto = c.get();
        until(() -> foto.findViewById(R.id.loader).getVisibility() == View.GONE
                && foto.findViewById(R.id.imv_audio).getVisibility() == View.VISIBLE);
        foto.findViewById(R.id.audio).performClick();
        // Kept so its state can be checked after the activity is gone.
        MediaPlayer player = foto.mp;
        assertTrue(player.isPlaying());
        foto.onBackPressed();
        c.pause().stop().destroy();
        // END means the player was released when the photo was left.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** The extras that Album gives Foto for post oid in owner's album. */
    private static Intent fotoIntent(String[] owner, String oid) {
        // Album passes the owner's _User id both as pid and as userID.
        return new Intent().putExtra("oid", oid).putExtra("pid", owner[2]).putExtra("uid", owner[3])
                .putExtra("userID", owner[2]);
    }
}
