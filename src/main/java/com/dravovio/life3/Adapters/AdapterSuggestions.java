/*
 * Shows family members in a suggestion list, each row with a full name, a gender-based background
 * and a photo. Members come from one of three sources: a cached family map in Utils, a blocking
 * ParseCloud call to getTreeForUser that getArvore turns into FamilyMember objects, or a list
 * passed in. lfm holds the full member set and arrayList holds the rows shown. filter and
 * onlyNotTagged rebuild arrayList from lfm and call notifyDataSetChanged, and sort orders both
 * lists by full name, ignoring case.
 */
package com.dravovio.life3.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovio.life3.R;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyMember;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyTree;
import com.dravovio.life3.Utils.DataHolder;
import com.dravovio.life3.Utils.Utils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AdapterSuggestions extends BaseAdapter {

    /**
     * Filled by getArvore with the people returned by the cloud call. parseObjectToFamilyMember
     * searches this list, so it must be set before any member is converted.
     */
    ArrayList<ParseObject> parseObjects = new ArrayList<>();
	/**
	 * tagged, i and j are loop state for onlyNotTagged; tagged is reset to false after each member
	 * is checked.
	 */
	boolean tagged = false;
	AlertDialog alertDialog;
	View fundo;
	CircularImageView foto;
	int i;
	int j;
	int k;

	/**
	 * Holds the current user's own entry, built last by getArvore.
	 */
	FamilyMember user;
	/**
	 * lfm is the complete member set, and arrayList is the subset currently shown, rebuilt from
	 * lfm by filter and onlyNotTagged.
	 */
	private List<FamilyMember> lfm;
	private ArrayList<FamilyMember> arrayList;
	private ArrayList<String> tag_uid;
	private Context context;
	private FamilyTree tree;
	private String oid;

	public AdapterSuggestions(Context context, ArrayList<String> tag_uid) {
		this.context = context;
		this.tag_uid = tag_uid;
		this.lfm = new ArrayList<FamilyMember>();
		this.arrayList = new ArrayList<FamilyMember>();

		// Without a cached map, the tree is fetched synchronously. getArvore appends into lfm and
		// publishes it to DataHolder, and that list is then read back. With a cache, the FMfull
		// list is copied into lfm.
		if (Utils.getFamilyHashMap(context) == null) {
			getArvore(ParseUser.getCurrentUser().getString("PersonID"));
			lfm = DataHolder.getInstance().getFullFamily();
		}
		else {
			lfm.addAll(Utils.getFamilyHashMap(context).get("FMfull"));
		}

		// sort runs while arrayList is still empty, so only lfm is reordered; arrayList then
		// copies lfm in that order.
		sort();

		arrayList.addAll(lfm);
	}

	public AdapterSuggestions(Context context, List<FamilyMember> lfm) {
		this.context = context;
		this.lfm = lfm;
		this.arrayList = new ArrayList<FamilyMember>();
		this.arrayList.addAll(lfm);

		// Sorting before the undefined-partner entry is added keeps that entry at the end. The
		// entry exists only in arrayList, so a later filter or onlyNotTagged drops it.
		sort();
		
		arrayList.add(createUndefinedPartner());
	}

	public String getNameFromItem(int i) {
		return arrayList.get(i).getFullName();
	}
	
	public String getOidFromItem(int i) {
		return arrayList.get(i).getObjectID();
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// When there are no rows, the passed view is returned unchanged.
		if (arrayList.size() > 0) {
			FamilyMember fm = arrayList.get(i);

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_suggestion, null);
			}
			else {
				// A recycled row is first reset to the gray circle and default avatar before this
				// member's gender color and photo are applied.
				fundo = view.findViewById(R.id.fundoGrande);
				fundo.setBackground(context.getResources().getDrawable(
						R.drawable.circle_gray));
				foto = (CircularImageView) view.findViewById(R.id.fotoGrande);
				foto.setImageResource(R.drawable.avatar);
			}

			fundo = view.findViewById(R.id.fundoGrande);
			Utils.setBackgroundColor(context, fundo, fm.getGender());
			foto = (CircularImageView) view.findViewById(R.id.fotoGrande);
			Utils.setImageFromUrl(fm.getPhotoUrl(), foto);

			TextView nome = (TextView) view.findViewById(R.id.txv_nome_completo);
			nome.setText(fm.getFullName());
		}
		
		return view;
	}

	/**
	 * Rebuilds arrayList from lfm, keeping only members whose objectID is absent from tag_uid.
	 * Example: for members A, B and C with tag_uid holding B's objectID, the list becomes A and C,
	 * sorted by full name.
	 */
	public void onlyNotTagged(ArrayList<String> tag_uid) {
		this.arrayList.clear();

		if (lfm != null) {
			for (i = 0; i < lfm.size(); i++) {
				for (j = 0; j < tag_uid.size(); j++) {
					if (lfm.get(i).getObjectID().equals(tag_uid.get(j))) {
						tagged = true;
					}
				}
				if (!tagged) {
					arrayList.add(lfm.get(i));
				}
				tagged = false;
			}

			Collections.sort(arrayList, new Comparator<FamilyMember>() {
				@Override
				public int compare(FamilyMember fm1, FamilyMember fm2) {
					return fm1.getFullName().compareToIgnoreCase(
							fm2.getFullName());
				}
			});
		}

		notifyDataSetChanged();
	}

	/**
	 * Fetches the tree for uid, converts every listed relative plus the user into FamilyMember
	 * objects appended to lfm, and stores lfm in DataHolder.
	 */
	public void getArvore(String uid) {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);

		Log.d("COMEÇOOOU", "tempo?");

		try {
			// ParseCloud.callFunction blocks until the cloud function answers. The result map
			// carries peopleObjects, the ParseObjects of the people, and familyTree, a map of
			// relation lists.
			HashMap<String, Object> objects = (HashMap<String, Object>) ParseCloud.callFunction(
					"getTreeForUser", params);

			Log.d("objects", objects.toString());

			// This is stored before the relation lists are converted, because
			// parseObjectToFamilyMember looks people up in it.
			parseObjects = (ArrayList<ParseObject>) objects
					.get("peopleObjects");
			HashMap<String, Object> tree = (HashMap<String, Object>) objects
					.get("familyTree");

			ArrayList<HashMap<String, Object>> partners = (ArrayList<HashMap<String, Object>>) tree
					.get("partners");
			ArrayList<HashMap<String, Object>> children = (ArrayList<HashMap<String, Object>>) tree
					.get("children");
			ArrayList<HashMap<String, Object>> childPartners = (ArrayList<HashMap<String, Object>>) tree
					.get("childPartners");
			ArrayList<HashMap<String, Object>> grandchildren = (ArrayList<HashMap<String, Object>>) tree
					.get("grandchildren");
			ArrayList<HashMap<String, Object>> grandchildrenPartners = (ArrayList<HashMap<String, Object>>) tree
					.get("grandchildrenPartners");
			ArrayList<HashMap<String, Object>> greatchildren = (ArrayList<HashMap<String, Object>>) tree
					.get("greatchildren");
			ArrayList<HashMap<String, Object>> parents = (ArrayList<HashMap<String, Object>>) tree
					.get("parents");
			ArrayList<HashMap<String, Object>> siblings = (ArrayList<HashMap<String, Object>>) tree
					.get("siblings");
			ArrayList<HashMap<String, Object>> siblingsInLaw = (ArrayList<HashMap<String, Object>>) tree
					.get("siblingsInLaw");
			ArrayList<HashMap<String, Object>> niblings = (ArrayList<HashMap<String, Object>>) tree
					.get("niblings");
			ArrayList<HashMap<String, Object>> niblingsPartners = (ArrayList<HashMap<String, Object>>) tree
					.get("niblingsPartners");
			ArrayList<HashMap<String, Object>> grandNiblings = (ArrayList<HashMap<String, Object>>) tree
					.get("grandNiblings");
			ArrayList<HashMap<String, Object>> grandparents = (ArrayList<HashMap<String, Object>>) tree
					.get("grandparents");
			ArrayList<HashMap<String, Object>> uncles = (ArrayList<HashMap<String, Object>>) tree
					.get("uncles");
			ArrayList<HashMap<String, Object>> unclePartners = (ArrayList<HashMap<String, Object>>) tree
					.get("unclePartners");
			ArrayList<HashMap<String, Object>> cousins = (ArrayList<HashMap<String, Object>>) tree
					.get("cousins");
			ArrayList<HashMap<String, Object>> cousinPartners = (ArrayList<HashMap<String, Object>>) tree
					.get("cousinPartners");
			ArrayList<HashMap<String, Object>> cousinsChilds = (ArrayList<HashMap<String, Object>>) tree
					.get("cousinsChilds");
			ArrayList<HashMap<String, Object>> greatparents = (ArrayList<HashMap<String, Object>>) tree
					.get("greatparents");
			ArrayList<HashMap<String, Object>> greatUncles = (ArrayList<HashMap<String, Object>>) tree
					.get("greatUncles");
			ArrayList<HashMap<String, Object>> greatUnclePartners = (ArrayList<HashMap<String, Object>>) tree
					.get("greatUnclePartners");
			ArrayList<HashMap<String, Object>> parentsCousins = (ArrayList<HashMap<String, Object>>) tree
					.get("parentsCousins");
			
			// Each relation list is appended to lfm in this order. sort later replaces that order
			// with alphabetical order.
			addmemberToCorrectFamilyMemberList(partners);
			addmemberToCorrectFamilyMemberList(children);
			addmemberToCorrectFamilyMemberList(childPartners);
			addmemberToCorrectFamilyMemberList(grandchildren);
			addmemberToCorrectFamilyMemberList(grandchildrenPartners);
			addmemberToCorrectFamilyMemberList(greatchildren);
			addmemberToCorrectFamilyMemberList(parents);
			addmemberToCorrectFamilyMemberList(siblings);
			addmemberToCorrectFamilyMemberList(siblingsInLaw);
			addmemberToCorrectFamilyMemberList(niblings);
			addmemberToCorrectFamilyMemberList(niblingsPartners);
			addmemberToCorrectFamilyMemberList(grandNiblings);
			addmemberToCorrectFamilyMemberList(grandparents);
			addmemberToCorrectFamilyMemberList(uncles);
			addmemberToCorrectFamilyMemberList(unclePartners);
			addmemberToCorrectFamilyMemberList(cousins);
			addmemberToCorrectFamilyMemberList(cousinPartners);
			addmemberToCorrectFamilyMemberList(cousinsChilds);
			addmemberToCorrectFamilyMemberList(greatparents);
			addmemberToCorrectFamilyMemberList(greatUncles);
			addmemberToCorrectFamilyMemberList(greatUnclePartners);
			addmemberToCorrectFamilyMemberList(parentsCousins);

			// The user entry is read from the same tree map and added after all relatives.
			HashMap<String, Object> usuario = (HashMap<String, Object>) tree
					.get("user");

			user = parseObjectToFamilyMember(usuario.get("userID").toString(),
					usuario.get("masterID").toString(),
					usuario.get("relationOption").toString(),
					usuario.get("relationType").toString());

			lfm.add(user);
			DataHolder.getInstance().setFullFamily(lfm);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// adiciona os membros na lista
	public void addmemberToCorrectFamilyMemberList(
			ArrayList<HashMap<String, Object>> pre) {
		String uid, masterID, relationOption, relationType;
		HashMap<String, Object> person;
		FamilyMember partner;

		// Each entry must have userID, masterID, relationOption and relationType. Their toString
		// values go to parseObjectToFamilyMember, and the result is appended to lfm.
		for (int i = 0; i < pre.size(); i++) {
			person = pre.get(i);

			uid = person.get("userID").toString();
			masterID = person.get("masterID").toString();
			relationOption = person.get("relationOption").toString();
			relationType = person.get("relationType").toString();
			
			partner = parseObjectToFamilyMember(uid, masterID, relationOption,
					relationType);

			lfm.add(partner);
		}
	}

	// transforma um parseobject num familymember
	public FamilyMember parseObjectToFamilyMember(String uid, String masterID,
			String relationOption, String relationType) {
		String shortName, lastName, fullName, objectID, userID, gender, photoUrl, localDeNascimento, localDeResidencia, email, nascimento;
		ParseObject person;
		int i = 0;

		// A linear scan finds the ParseObject whose objectId equals uid. uid is expected to be
		// present in parseObjects.
		while (!uid.equals(parseObjects.get(i).getObjectId())
				&& i < parseObjects.size()) {
			i++;
		}

		person = parseObjects.get(i);
		shortName = person.getString("Name");
		lastName = person.getString("Lastname");
		// fullName joins the first and last name with a space, so "Ana" and "Silva" give "Ana
		// Silva"; filter and sort both work on this string.
		fullName = shortName + " " + lastName;
		objectID = person.getObjectId();
		userID = person.getString("userID");

		// Optional fields default to an empty string when absent, so FamilyMember never receives
		// null for them.
		gender = "";
		photoUrl = "";
		localDeNascimento = "";
		localDeResidencia = "";
		email = "";
		nascimento = "";

		if (person.getString("Gender") != null)
			gender = person.getString("Gender");
		if (person.getString("ProfilePhotoUrl") != null)
			photoUrl = person.getString("ProfilePhotoUrl");
		if (person.getString("LocalOfBirth") != null)
			localDeNascimento = person.getString("LocalOfBirth");
		if (person.getString("LocalOfResidence") != null)
			localDeResidencia = person.getString("LocalOfResidence");
		if (person.getString("Email") != null)
			email = person.getString("Email");
		if (person.getString("DateOfBirth") != null)
			nascimento = person.getString("DateOfBirth");

		return new FamilyMember(gender, shortName, lastName, fullName,
				objectID, userID, photoUrl, email, nascimento, localDeNascimento,
				localDeResidencia, masterID, relationOption, relationType);
	}

	public FamilyMember createUndefinedPartner() {
		String firstName = context.getString(R.string.family_mother_or_father);
		String lastName = context.getString(R.string.undefined);
		String fullName = firstName + " " + lastName;

		// The entry is built from string resources with gender "N/E" and empty strings for ids and
		// details, so getOidFromItem returns "" for it.
		return new FamilyMember("N/E", firstName, lastName, fullName, "", "", "",
				"", "", "", "", "", "", "");
	}

	// filtra conforme entrada textual
	public void filter(String charText) {
		// Matching is a case-insensitive substring test in the default locale, so "ana" matches
		// "Mariana Silva". An empty query restores all of lfm in lfm's current order.
		charText = charText.toLowerCase(Locale.getDefault());

		arrayList.clear();
		if (charText.length() == 0) {
			arrayList.addAll(lfm);
		}

		else {
			for (FamilyMember c : lfm) {
				if (c.getFullName().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					arrayList.add(c);
				}
			}
		}
		notifyDataSetChanged();
	}

	// Ordenar ambas as listas
	
	public void sort() {
		// Both lists are sorted with the same case-insensitive full-name comparison, and each is
		// skipped when null.
		if (lfm != null) {
			Collections.sort(lfm, new Comparator<FamilyMember>() {
				@Override
				public int compare(FamilyMember fm1, FamilyMember fm2) {
					return fm1.getFullName().compareToIgnoreCase(
							fm2.getFullName());
				}
			});
		}
		if (arrayList != null) {
			Collections.sort(arrayList, new Comparator<FamilyMember>() {
				@Override
				public int compare(FamilyMember fm1, FamilyMember fm2) {
					return fm1.getFullName().compareToIgnoreCase(
							fm2.getFullName());
				}
			});
		}
	}
}
