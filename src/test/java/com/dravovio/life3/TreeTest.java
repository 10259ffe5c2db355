/*
 * Runs the family tree screens against the backend. Each test seeds people and relations through
 * create, may log an account in, starts a screen and reads the drawn tree back from the node views
 * under R.id.item. The id map links each first name to the object id the backend returned, so
 * person must run before couple or child use that name. Screens that reload and restart themselves
 * are followed by waiting with until for the next started activity and taking it with next, so
 * assertions often read the restarted screen rather than the first one.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravovio.life3.Adapters.AdapterSuggestions;
import com.dravovio.life3.CustomViews.SampleView;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyMember;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TreeTest extends Host {

    /**
     * Filled by person and the setup methods within one test; JUnit makes a new test instance for
     * each test method, so the map starts empty every time.
     */
    private final Map<String, String> id = new HashMap<>();

    private String person(String name, String gender, String born) throws Exception {
        id.put(name, create("Person", "Name", name, "Lastname", "Souza", "Gender", gender,
                "DateOfBirth", born, "LocalOfBirth", "Olinda", "LocalOfResidence", "Natal",
                "Email", name.toLowerCase() + "@example.com", "ProfilePhotoUrl", "notposted"));
        return id.get(name);
    }

    /**
     * Two PartnerRelation records, a to b and b to a, so the pair is stored in both directions.
     */
    private void couple(String a, String b) throws Exception {
        create("PartnerRelation", "partner1ID", id.get(a), "partner2ID", id.get(b));
        create("PartnerRelation", "partner1ID", id.get(b), "partner2ID", id.get(a));
    }

    /**
     * One ParentRelation per listed parent, so a child given a single parent gets exactly one
     * record; an unknown name would send a null id.
     */
    private void child(String child, String... parents) throws Exception {
        for (String parent : parents) create("ParentRelation", "parentID", id.get(parent), "childID", id.get(child));
    }

    /** Rita's family: great-grandparents down to a grandchild, siblings, uncles and cousins. */
    private String[] family() throws Exception {
        // The account's fourth element is Rita's person id; storing it lets relations point at her
        // like any other person.
        String[] rita = account("Rita");
        id.put("Rita", rita[3]);
        person("Geraldo", "Masculino", "01/01/1900");
        person("Gertrudes", "Feminino", "01/01/1902");
        person("Gumercindo", "Masculino", "01/01/1928");
        person("Gustavo", "Masculino", "01/01/1930");
        person("Gloria", "Feminino", "01/01/1932");
        person("Mario", "Masculino", "01/01/1931");
        person("Mirna", "Feminino", "01/01/1933");
        person("Fabio", "Masculino", "01/01/1960");
        person("Marta", "Feminino", "01/01/1962");
        person("Ulisses", "Masculino", "01/01/1964");
        person("Ursula", "Feminino", "01/01/1965");
        person("Caio", "Masculino", "01/01/1992");
        person("Sergio", "Masculino", "01/01/1988");
        person("Sandra", "Feminino", "01/01/1989");
        person("Nina", "Feminino", "01/01/2015");
        person("Paulo", "Masculino", "01/01/1989");
        person("Karla", "Feminino", "01/01/2010");
        person("Kleber", "Masculino", "01/01/2009");
        person("Gabi", "Feminino", "01/01/2030");
        // From Rita's side: Geraldo and Gertrudes are great-grandparents through Gustavo, Mario
        // and Mirna are maternal grandparents, Gumercindo a great-uncle, Ulisses an uncle, Caio a
        // cousin, Sergio a brother, Nina a niece, Karla a daughter and Gabi a granddaughter.
        couple("Geraldo", "Gertrudes");
        child("Gumercindo", "Geraldo", "Gertrudes");
        child("Gustavo", "Geraldo", "Gertrudes");
        couple("Gustavo", "Gloria");
        couple("Mario", "Mirna");
        child("Fabio", "Gustavo", "Gloria");
        child("Ulisses", "Gustavo", "Gloria");
        child("Marta", "Mario", "Mirna");
        couple("Ulisses", "Ursula");
        child("Caio", "Ulisses", "Ursula");
        couple("Fabio", "Marta");
        child("Rita", "Fabio", "Marta");
        child("Sergio", "Fabio", "Marta");
        couple("Sergio", "Sandra");
        child("Nina", "Sergio", "Sandra");
        couple("Rita", "Paulo");
        child("Karla", "Rita", "Paulo");
        couple("Karla", "Kleber");
        child("Gabi", "Karla", "Kleber");
        return rita;
    }

    /**
     * All 20 people that family creates, Rita included, in sorted order because names sorts its
     * result.
     */
    private static final List<String> RITA_TREE = Arrays.asList("Caio", "Fabio", "Gabi", "Geraldo",
            "Gertrudes", "Gloria", "Gumercindo", "Gustavo", "Karla", "Kleber", "Mario", "Marta",
            "Mirna", "Nina", "Paulo", "Rita", "Sandra", "Sergio", "Ulisses", "Ursula");

    /** The names on the tree's nodes (R.id.nome in each node view), sorted. */
    private static List<String> names(Activity a) {
        List<String> names = new ArrayList<>();
        // Only direct children of R.id.item are scanned; a child without an R.id.nome view is
        // skipped by the null check.
        ViewGroup item = a.findViewById(R.id.item);
        for (int i = 0; i < item.getChildCount(); i++) {
            TextView nome = item.getChildAt(i).findViewById(R.id.nome);
            if (nome != null) names.add(nome.getText().toString());
        }
        // Sorting makes the comparison independent of the order in which nodes were added.
        Collections.sort(names);
        return names;
    }

    /**
     * Returns the whole node view, not its label, so callers can reach R.id.foto inside it; with
     * duplicate names the first match wins, and no match fails the test.
     */
    private static View node(Activity a, String name) {
        ViewGroup item = a.findViewById(R.id.item);
        for (int i = 0; i < item.getChildCount(); i++) {
            TextView nome = item.getChildAt(i).findViewById(R.id.nome);
            if (nome != null && nome.getText().toString().equals(name)) return item.getChildAt(i);
        }
        throw new AssertionError("no node " + name);
    }

    /** Every line of the tree shows: its view reaches past both of its end points. */
    private static void assertLinesShow(Activity a) throws Exception {
        ViewGroup item = a.findViewById(R.id.item);
        int lines = 0;
        for (int i = 0; i < item.getChildCount(); i++) {
            View v = item.getChildAt(i);
            // Only SampleView children count as lines; node views are skipped.
            if (!(v instanceof SampleView)) continue;
            lines++;
            // A line from x=40 to x=120 passes only if its view is at least 121 wide, so no end
            // point is clipped.
            assertTrue(v.getWidth() > Math.max(end(v, "startX"), end(v, "endX")));
            assertTrue(v.getHeight() > Math.max(end(v, "startY"), end(v, "endY")));
        }
        // At least one line must exist, so a tree drawn without any lines fails instead of passing
        // with nothing checked.
        assertTrue(lines > 0);
    }

    private static int end(View line, String name) throws Exception {
        // getDeclaredField finds the field whatever its access, and setAccessible lets getInt read
        // it; a wrong name throws NoSuchFieldException.
        Field f = SampleView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(line);
    }

    private static Button button(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the activity's window for views whose text equals the string resource;
        // found.get(0) throws IndexOutOfBoundsException when nothing matches.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /** The own tree as Login opens it, after the restart that the cloud call ends in. */
    private static Activity ownTree() {
        // The first instance starts another activity; the test waits for it and returns that
        // restarted screen.
        Activity first = start(TreeViewController.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        until(() -> shadowOf(first).peekNextStartedActivity() != null);
        return next(first);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void afterLoginEveryRelativeIsANodeAndTheNextOpenDrawsFromTheKeptTree() throws Exception {
        logIn(family());
        Activity tree = ownTree();
        // The restarted screen carries loaded set to true.
        assertTrue(tree.getIntent().getBooleanExtra("loaded", false));
        assertEquals(RITA_TREE, names(tree));
        assertLinesShow(tree);
        // The kept tree sits under "FMfull": one entry per person, each with the object id that
        // create returned for its short name.
        List<FamilyMember> kept = Utils.getFamilyHashMap(app()).get("FMfull");
        assertEquals(20, kept.size());
        for (FamilyMember m : kept) assertEquals(id.get(m.getShortName()), m.getObjectID());

        // Renaming Caio on the backend only; the kept tree still says Caio.
        rest("PUT", "classes/Person/" + id.get("Caio"), new JSONObject().put("Name", "Caetano"));
        Activity again = start(TreeViewController.class, new Intent());
        // The next open draws first from the kept tree, so the old name shows; after its own
        // restart the new name shows.
        assertTrue(names(again).contains("Caio"));
        until(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertTrue(names(next(again)).contains("Caetano"));
    }

    @Test
    public void tappingARelativeOpensTheProfileWithTheirDetails() throws Exception {
        logIn(family());
        Activity tree = ownTree();
        node(tree, "Sergio").findViewById(R.id.foto).performClick();
        Intent perfil = shadowOf(tree).getNextStartedActivity();
        assertEquals(Perfil.class.getName(), perfil.getComponent().getClassName());
        assertEquals("Sergio", perfil.getStringExtra("firstName"));
        assertEquals("Sergio Souza", perfil.getStringExtra("nomeCompleto"));
        assertEquals(id.get("Sergio"), perfil.getStringExtra("uid"));
        assertNull(perfil.getStringExtra("userID"));
        assertEquals("notposted", perfil.getStringExtra("photoUrl"));
        // The expected age comes from the same Utils method, so the test does not depend on
        // today's date.
        assertEquals("" + Utils.getAgeFromDate("01/01/1988"), perfil.getStringExtra("idade"));
        assertEquals("Olinda", perfil.getStringExtra("local"));
        assertEquals("Natal", perfil.getStringExtra("residencia"));
        assertEquals("Masculino", perfil.getStringExtra("genero"));
        assertEquals("sergio@example.com", perfil.getStringExtra("email"));
        // Sergio has two parent records, Fabio and Marta.
        assertEquals(2, perfil.getIntExtra("numberParents", -1));
    }

    @Test
    public void longPressDrawsThatPersonsTreeAndBackOrLogoReturnsToTheOwnTree() throws Exception {
        logIn(family());
        Activity own = ownTree();
        // A long press on a node's photo opens that person's tree.
        node(own, "Ulisses").findViewById(R.id.foto).performLongClick();
        until(() -> shadowOf(own).peekNextStartedActivity() != null);
        Activity uncle = next(own);
        assertEquals(id.get("Ulisses"), uncle.getIntent().getStringExtra("treeID"));
        List<String> names = names(uncle);
        // Ulisses's tree reaches his niece Rita and her daughter Karla but not Karla's daughter
        // Gabi.
        assertTrue(names.containsAll(Arrays.asList("Ulisses", "Ursula", "Caio", "Gustavo",
                "Gloria", "Geraldo", "Gertrudes", "Gumercindo", "Fabio", "Marta", "Rita", "Karla")));
        assertFalse(names.contains("Gabi"));

        // Back starts the own tree again with Rita's id and finishes this screen.
        uncle.onBackPressed();
        Intent back = shadowOf(uncle).getNextStartedActivity();
        assertEquals(id.get("Rita"), back.getStringExtra("treeID"));
        assertTrue(uncle.isFinishing());
        Activity again = start(TreeViewController.class, uncle.getIntent());
        ((ActionBarActivity) again).getSupportActionBar().getCustomView().findViewById(R.id.logo).performClick();
        assertEquals(id.get("Rita"), shadowOf(again).getNextStartedActivity().getStringExtra("treeID"));
        assertTrue(again.isFinishing());
        // Opening with the intent that back produced draws the full own tree again.
        assertEquals(RITA_TREE, names(start(TreeViewController.class, back)));
    }

    /** Sara has two partners: Pedro (older, shown first) and Otavio, each with a child. */
    private String[] twoPartners() throws Exception {
        String[] sara = account("Sara");
        id.put("Sara", sara[3]);
        person("Pedro", "Masculino", "01/01/1980");
        person("Otavio", "Masculino", "01/01/1985");
        person("Pietra", "Feminino", "01/01/2010");
        person("Olga", "Feminino", "01/01/2016");
        couple("Sara", "Pedro");
        couple("Sara", "Otavio");
        child("Pietra", "Sara", "Pedro");
        child("Olga", "Sara", "Otavio");
        return sara;
    }

    @Test
    public void aNodeWithTwoPartnersOffersTheProfileOrTheChoiceOfPartner() throws Exception {
        logIn(twoPartners());
        Activity tree = ownTree();
        // Only one partner's branch is drawn: Otavio and Olga are absent.
        assertEquals(Arrays.asList("Pedro", "Pietra", "Sara"), names(tree));

        node(tree, "Sara").findViewById(R.id.foto).performClick();
        // Running the main looper lets what the click posted appear before button looks for the
        // choices.
        shadowOf(Looper.getMainLooper()).idle();
        button(tree, R.string.profile_view).performClick();
        Intent perfil = shadowOf(tree).getNextStartedActivity();
        assertEquals(Perfil.class.getName(), perfil.getComponent().getClassName());
        assertEquals(id.get("Sara"), perfil.getStringExtra("uid"));

        node(tree, "Sara").findViewById(R.id.foto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        button(tree, R.string.partner_change).performClick();
        Activity choose = next(tree);
        assertTrue(choose instanceof EscolherConjuge);
        // The choice screen shows Sara with both partners; until waits because it fills in after
        // loading.
        until(() -> Arrays.asList("Otavio", "Pedro", "Sara").equals(names(choose)));
        assertLinesShow(choose);

        // Here the node itself is clicked, not its photo; the choice is saved in the HMpartners
        // preferences under Sara's id.
        node(choose, "Otavio").performClick();
        assertEquals(id.get("Otavio"), app().getSharedPreferences("HMpartners", 0).getString(id.get("Sara"), null));
        Activity chosen = next(choose);
        // The chosen screen and the one it restarts into both show Otavio's branch instead of
        // Pedro's.
        assertEquals(Arrays.asList("Olga", "Otavio", "Sara"), names(chosen));
        until(() -> shadowOf(chosen).peekNextStartedActivity() != null);
        assertEquals(Arrays.asList("Olga", "Otavio", "Sara"), names(next(chosen)));
    }

    @Test
    public void theInvitePreviewDrawsTheSmallTreeBeforeLogin() throws Exception {
        // No login here: the preview works from the person id in the oid extra alone.
        person("Iara", "Feminino", "01/01/1990");
        person("Ivo", "Masculino", "01/01/1988");
        person("Isis", "Feminino", "01/01/2018");
        person("Hugo", "Masculino", "01/01/1960");
        person("Helena", "Feminino", "01/01/1962");
        person("Heitor", "Masculino", "01/01/1940");
        couple("Iara", "Ivo");
        child("Isis", "Iara", "Ivo");
        child("Iara", "Hugo", "Helena");
        // Heitor is Hugo's only parent.
        child("Hugo", "Heitor");
        Activity preview = start(ConfirmaArvore.class, new Intent().putExtra("oid", id.get("Iara")));
        until(() -> !names(preview).isEmpty());
        // Iara's preview shows her parents, partner and child but not her grandfather Heitor.
        assertEquals(Arrays.asList("Helena", "Hugo", "Iara", "Isis", "Ivo"), names(preview));
        assertLinesShow(preview);

        Activity single = start(ConfirmaArvore.class, new Intent().putExtra("oid", id.get("Hugo")));
        until(() -> !names(single).isEmpty());
        // Hugo and Helena were never made a couple, so Helena does not appear beside Hugo although
        // she is Iara's other parent.
        assertEquals(Arrays.asList("Heitor", "Hugo", "Iara"), names(single));
        assertLinesShow(single);
    }

    @Test
    public void theInvitePreviewOfAPersonWithTwoPartnersShowsOneAndLeadsToSignUp() throws Exception {
        twoPartners();
        Activity preview = start(ConfirmaArvore.class, new Intent().putExtra("oid", id.get("Sara")));
        until(() -> !names(preview).isEmpty());
        List<String> names = names(preview);
        // Either partner's branch is accepted, since the test does not fix which one the preview
        // picks.
        assertTrue(names.toString(), names.equals(Arrays.asList("Pedro", "Pietra", "Sara"))
                || names.equals(Arrays.asList("Olga", "Otavio", "Sara")));
        // Confirming leads to sign-up, passing the previewed person's id on as oid.
        button(preview, R.string.tree_yes).performClick();
        Intent nova = shadowOf(preview).getNextStartedActivity();
        assertEquals(NovaConta.class.getName(), nova.getComponent().getClassName());
        assertEquals(id.get("Sara"), nova.getStringExtra("oid"));
    }

    private static List<String> listed(AdapterSuggestions adapter) {
        List<String> names = new ArrayList<>();
        // Items are read through getNameFromItem in adapter order.
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getNameFromItem(i));
        return names;
    }

    @Test
    public void theSuggestionsListTheFamilyWithOrWithoutTheKeptTree() throws Exception {
        logIn(twoPartners());
        // With the in-memory family cleared and nothing kept yet, getFamilyHashMap returns null,
        // so the adapter must list the family without a kept tree.
        DataHolder.getInstance().setFullFamily(null);
        assertNull(Utils.getFamilyHashMap(app()));
        // Sara comes from account rather than person, so her last name is not Souza.
        List<String> family = Arrays.asList("Olga Souza", "Otavio Souza", "Pedro Souza",
                "Pietra Souza", "Sara Silva");
        assertEquals(family, listed(new AdapterSuggestions(app(), new ArrayList<String>())));

        ownTree();
        DataHolder.getInstance().setFullFamily(null);
        // After the own tree has loaded, the kept tree holds all five people, even though only one
        // partner's branch is drawn.
        assertEquals(5, Utils.getFamilyHashMap(app()).get("FMfull").size());
        // The list is the same whether or not a kept tree exists.
        assertEquals(family, listed(new AdapterSuggestions(app(), new ArrayList<String>())));
    }

    @Test
    public void aSingleParentCanBeChosenAloneAndKeepsTheChildOnTheTree() throws Exception {
        String[] lia = account("Lia");
        id.put("Lia", lia[3]);
        person("Leo", "Masculino", "01/01/2015");
        child("Leo", "Lia");
        logIn(lia);
        // Lia is both the tree and the person choosing a partner, and she has none.
        Activity choose = start(EscolherConjuge.class,
                new Intent().putExtra("treeID", lia[3]).putExtra("personID", lia[3]));
        // With no partner, she is the only node offered.
        until(() -> Arrays.asList("Lia").equals(names(choose)));

        node(choose, "Lia").performClick();
        Activity chosen = next(choose);
        until(() -> shadowOf(chosen).peekNextStartedActivity() != null);
        // Choosing herself alone still brings her child back onto the tree after the restart.
        assertEquals(Arrays.asList("Leo", "Lia"), names(next(chosen)));
    }

    @Test
    public void aTreeThatCannotBeLoadedGivesTheScreenBack() throws Exception {
        logIn(twoPartners());
        Activity tree = ownTree();
        // Deleting Pietra on the backend makes loading her tree fail.
        rest("DELETE", "classes/Person/" + id.get("Pietra"), null);
        node(tree, "Pietra").findViewById(R.id.foto).performLongClick();
        until(() -> ShadowToast.showedToast(tree.getString(R.string.tree_error)));
        // After the error toast the loader is hidden again.
        assertEquals(View.GONE, tree.findViewById(R.id.loader).getVisibility());
        tree.onBackPressed();
        // Back does not close the screen after a failed load.
        assertFalse(tree.isFinishing());
        node(tree, "Pedro").findViewById(R.id.foto).performClick();
        // The screen stays usable: a tap on another node still opens that person's profile.
        assertEquals(id.get("Pedro"), shadowOf(tree).getNextStartedActivity().getStringExtra("uid"));
    }
}
