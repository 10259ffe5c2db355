/*
 * Static helpers shared by the app's screens: they turn birth dates into ages, style the support
 * action bar, load and size images, and convert Parse person records into FamilyMember values.
 * Login details, a partner string map and a JSON family map are kept in three SharedPreferences
 * files, and the matching get methods read them back. getArvore asks the getTreeForUser cloud
 * function for a tree, runs each relation list through addmemberToCorrectFamilyMemberList and
 * parseObjectToFamilyMember, and hands the finished list to DataHolder. Images are shown through
 * the shared ImageLoader singleton, which initializeImageLoader must set up before either
 * setImageFromUrl overload is called.
 */
package com.dravovio.life3.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravovio.life3.CustomViews.CustomImageViews.SvgImageView;
import com.dravovio.life3.R;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyMember;
import com.dravovio.life3.TreeViewController;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.FunctionCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseCloud;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Utils {

	/**
	 * Hides the soft keyboard of the window that holds v; with HIDE_NOT_ALWAYS the call leaves
	 * alone a keyboard the user opened explicitly.
	 */
	public static void hideKeyboard(View v, Activity mActivity) {
		InputMethodManager in = (InputMethodManager) mActivity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// Inserts an "s" after "http" in Facebook URLs
	public static String insertS(String url) {
		String newUrl = url;
		if (url.contains("facebook")) {
			newUrl = new StringBuilder(url).insert(4, "s").toString();
		}
		return newUrl;
	}

	/**
	 * Returns the whole years between a "dd/MM/yyyy" birth date and today on the device calendar,
	 * or -1 when the string is null, empty or fails to parse.
	 */
	public static int getAgeFromDate(String dataDeNascimento) {

		int idade = -1;
		if(dataDeNascimento != null && !dataDeNascimento.equals("")){
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

			try {
				Date data_nasc = dateFormat.parse(dataDeNascimento);

				Calendar c = Calendar.getInstance();
				Calendar cal = Calendar.getInstance();
				cal.setTime(data_nasc);

				int ano_hoje = c.get(Calendar.YEAR);
				int mes_hoje = c.get(Calendar.MONTH);
				int dia_hoje = c.get(Calendar.DAY_OF_MONTH);

				int ano_nasc = cal.get(Calendar.YEAR);
				int mes_nasc = cal.get(Calendar.MONTH);
				int dia_nasc = cal.get(Calendar.DAY_OF_MONTH);

				
				// The year difference comes first, then one year is taken off if this year's
				// birthday hasn't come yet: born 15/08/2000 with today 10/08/2024 gives 24, the
				// months are equal and 10 < 15, so the result is 23.
				idade = ano_hoje - ano_nasc;
				if ((mes_hoje < mes_nasc)
						|| ((mes_hoje == mes_nasc) && (dia_hoje < dia_nasc))) {
					idade--;
				}
			} catch (ParseException e) {
				// A parse failure is only printed, so the caller gets the -1 set above.
				e.printStackTrace();
			}
		}
		return idade;
	}

	/**
	 * After a login: keeps login, password and personID in prefs "Login", which the next start
	 * logs in with, and ties this installation to the user, so pushes to the user reach it.
	 */
	public static void saveLogin(Context context, String login, String password, ParseUser user) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
		editor.putString("login", login);
		editor.putString("password", password);
		editor.putString("personID", user.getString("PersonID"));
		// commit writes synchronously, so the stored login is in place before the installation
		// update below starts.
		editor.commit();

		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("userID", user.getObjectId());
		installation.saveInBackground();
	}

	/**
	 * Gives an ActionBarActivity the teal bar, with the actionbar_title_sem_criar layout as its
	 * custom view and texto as its title; the back button closes the activity and the logo
	 * restarts at the current user's own tree.
	 */
	public static void setActionBar(final ActionBarActivity mActivity,
			String texto) {

		mActivity.getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#27bdbe")));

		// Show the home icon
		mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Enable the custom view to appear on the action bar
		mActivity.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		// The custom view must be set before the findViewById calls below, which look up title,
		// back and logo inside it.
		mActivity.getSupportActionBar().setCustomView(
				R.layout.actionbar_title_sem_criar);

		TextView title = (TextView) mActivity.getSupportActionBar()
				.getCustomView().findViewById(R.id.title);
		title.setText(texto);

		ImageButton b = (ImageButton) mActivity.getSupportActionBar()
				.getCustomView().findViewById(R.id.back);

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		ImageView logo = (ImageView) mActivity.getSupportActionBar()
				.getCustomView().findViewById(R.id.logo);

		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();

				// The tree opened is keyed by the logged-in user's PersonID, read from
				// ParseUser.getCurrentUser() when the logo is clicked.
				Intent i = new Intent(mActivity, TreeViewController.class);
				i.putExtra("treeID", ParseUser.getCurrentUser().getString("PersonID"));

				// NEW_TASK with CLEAR_TASK drops every activity of the current task, so the tree
				// screen becomes the only one on the back stack.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				mActivity.startActivity(i);
			}
		});

	}

	/**
	 * Sets a circle drawable as the view's background by gender: "Masculino" gives circle_blue,
	 * "Feminino" gives circle_red, and any other string gives circle_gray, including the "" that
	 * createFamilyMemberFromParseObject uses for a missing gender; the match is exact and
	 * case-sensitive.
	 */
	public static void setBackgroundColor(Context context, View fundo,
			String genero) {

		if (genero.equals("Masculino")) {
			fundo.setBackground(context.getResources().getDrawable(
					R.drawable.circle_blue));
		} else if (genero.equals("Feminino")) {
			fundo.setBackground(context.getResources().getDrawable(
					R.drawable.circle_red));
		} else {// NOT DEFINED
			fundo.setBackground(context.getResources().getDrawable(
					R.drawable.circle_gray));
		}
	}

	/**
	 * Makes the same gender choice as setBackgroundColor but sets the SvgImageView's image, using
	 * the undefined drawable instead of circle_gray for other values.
	 */
	public static void setBackgroundImage(SvgImageView fundo, String genero) {

		if (genero.equals("Masculino")) {
			fundo.setImageResource(R.drawable.circle_blue);
		} else if (genero.equals("Feminino")) {
			fundo.setImageResource(R.drawable.circle_red);
		} else {// NOT DEFINED
			fundo.setImageResource(R.drawable.undefined);
		}
	}

	/**
	 * Null, empty and "notposted" URLs are skipped, leaving whatever the ImageView already shows;
	 * any other URL goes to the shared ImageLoader with the default options set in
	 * initializeImageLoader.
	 */
	public static void setImageFromUrl(String url, ImageView iv) {
		if (url != null && !url.equals("") && !url.equals("notposted")) {
			ImageLoader.getInstance().displayImage(url, iv);
		}
	}

	public static void setImageFromUrl(final Context context, String url,
			ImageView iv, final ProgressBar spinner) {
		if (url != null && !url.equals("") && !url.equals("notposted")) {

			// Tints the spinner's indeterminate drawable white; SRC_IN colors only the drawable's
			// visible pixels.
			spinner.getIndeterminateDrawable().setColorFilter(Color.WHITE,
					PorterDuff.Mode.SRC_IN);

			// The listener ties spinner visibility to the load: it is shown when loading starts
			// and hidden by each of the three ending callbacks, so a cancelled load hides it too.
			ImageLoader.getInstance().displayImage(url, iv,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							spinner.setVisibility(View.GONE);
							// Only a failure shows a toast with the photo_fail string; a cancelled
							// load ends silently.
							Toast.makeText(context,
									context.getString(R.string.photo_fail),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							spinner.setVisibility(View.GONE);
						}
					});

		}
	}

	/**
	 * Builds a FamilyMember from a Parse person record plus the three relation values passed in;
	 * the six optional fields fall back to "" when missing, while name, last name and userID are
	 * taken as stored.
	 */
	public static FamilyMember createFamilyMemberFromParseObject(
			ParseObject person, String masterID, String relationOption,
			String relationType) {

		String shortName = person.getString("Name");
		String lastName = person.getString("Lastname");
		// fullName is the short name and last name joined by one space.
		String fullName = shortName + " " + lastName;
		String objectID = person.getObjectId();
		String userID = person.getString("userID");
		String gender = "";
		String photoUrl = "";
		String localDeNascimento = "";
		String localDeResidencia = "";

		String email = "";
		String nascimento = "";

		if (person.getString("Gender") != null) {
			gender = person.getString("Gender");
		}

		if (person.getString("ProfilePhotoUrl") != null) {
			photoUrl = person.getString("ProfilePhotoUrl");
		}

		if (person.getString("LocalOfBirth") != null) {
			localDeNascimento = person.getString("LocalOfBirth");
		}

		if (person.getString("LocalOfResidence") != null) {
			localDeResidencia = person.getString("LocalOfResidence");
		}

		if (person.getString("Email") != null) {
			email = person.getString("Email");
		}

		if (person.getString("DateOfBirth") != null) {
			nascimento = person.getString("DateOfBirth");
		}

		// Argument order must match FamilyMember's constructor; parseObjectToFamilyMember makes
		// the same call with the same field mapping, so a change to one needs the same change in
		// the other.
		return new FamilyMember(gender, shortName, lastName,
				fullName, objectID, userID, photoUrl, email, nascimento,
				localDeNascimento, localDeResidencia, masterID, relationOption,
				relationType);
	}

	/**
	 * Decodes an image file downsampled toward the screen size: a bounds-only pass reads its size,
	 * a target size is derived from it, and a second pass decodes with the power-of-two
	 * inSampleSize from calculateInSampleSize.
	 */
	public static Bitmap decodeSampledBitmapFromFile(Activity activity,
			String filepath) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int maxHeight = displaymetrics.heightPixels;
		int maxWidth = displaymetrics.widthPixels;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(filepath, options);

		// The target width starts as the longer screen side, and the target height follows the
		// image's aspect ratio: on a 1080x1920 screen a 4000x3000 image gives 1920 and
		// 3000*1920/4000 = 1440.
		int targetWidth = Math.max(maxHeight, maxWidth); // TARGET = Maior dimensao
		int targetHeight = (int) ((double) (options.outHeight * targetWidth) / options.outWidth);
		// When the derived height is above maxWidth, the height becomes maxHeight and the width is
		// derived again from the ratio: in the example 1440 > 1080, so the height is 1920 and the
		// width 1920*4000/3000 = 2560.
		if (targetHeight > maxWidth) {
			Log.d("TARGETHEIGHT", "" + targetHeight);
			targetHeight = maxHeight;
			targetWidth = (int) ((double) targetHeight * options.outWidth) / options.outHeight;
		}

		Log.d("TARGETHEIGHT", "" + targetHeight);
		Log.d("TARGETWIDTH", "" + targetWidth);

		Log.d("MAXHEIGHT", "" + maxHeight);
		Log.d("MAXWIDTH", "" + maxWidth);

		// For that example calculateInSampleSize(options, 2560, 1920) returns 1, since half the
		// image height, 1500, is not above 1920, and the file is decoded at full size.
		options.inSampleSize = calculateInSampleSize(options, targetWidth,
				targetHeight);

		// The flag must be cleared before the second decode, or that call would again return null
		// instead of pixels.
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filepath, options);

	}

	/**
	 * Adds the bitmap to the device's MediaStore images under the title "Title" and returns the
	 * location string that insertImage gives back, parsed as a Uri.
	 */
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Returns the largest power of two that, applied to half of each side, still leaves both above
	 * the requested size, or 1 when neither side exceeds its bound.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// A value of 1 makes BitmapFactory decode at full size.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				// For a 4000x3000 image with a 1000x750 request, the halves 2000 and 1500 are both
				// above the request, so the value goes to 2; then 2000/2 = 1000 is not above 1000,
				// so 2 is returned and the decode yields 2000x1500.
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Maps an EXIF orientation tag to the rotation in degrees it names; normal, undefined and the
	 * flipped or transposed values all give 0.
	 */
	public static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
		return 0;    
	}
	
	// Initializes the shared ImageLoader once, with memory and disk caching
	public static void initializeImageLoader(Context context){
		// isInited guards the one-time setup, so later calls keep the first configuration and
		// context.
		if(!ImageLoader.getInstance().isInited()){
			// These become the loader's default options, used by both setImageFromUrl overloads:
			// each image is cached in memory and on disk, decoded as RGB_565 (two bytes per pixel,
			// no alpha) and scaled with ImageScaleType.EXACTLY.
			DisplayImageOptions optionsCircle = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY).build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.defaultDisplayImageOptions(optionsCircle).build();

			ImageLoader.getInstance().init(config);
		}
	}
	
	/**
	 * Reads every entry of the "HMpartners" preferences into a new String map, converting each
	 * value with toString, so entries saved by saveHashMap come back as written; an empty file
	 * gives an empty map.
	 */
	public static HashMap<String, String> getHashMap(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("HMpartners",
				Context.MODE_PRIVATE);
		HashMap<String, String> HM = new HashMap<String, String>();

		Map<String, ?> PreferencesMap = prefs.getAll();

		for (Map.Entry<String, ?> entry : PreferencesMap.entrySet()) {
			HM.put(entry.getKey().toString(), entry.getValue().toString());
		}

		return HM;

	}

	/**
	 * Adds or overwrites each entry of HM in "HMpartners"; keys already stored but absent from HM
	 * stay in the file, so getHashMap returns the union of all saves.
	 */
	public static void saveHashMap(Context context, HashMap<String, String> HM) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"HMpartners", Context.MODE_PRIVATE).edit();

		for (Map.Entry<String, String> entry : HM.entrySet()) {
			editor.putString(entry.getKey().toString(), entry.getValue()
					.toString());
		}

		// commit blocks until the write finishes, so the log line below reads the saved state.
		editor.commit();

		Log.d("SHARED PREFERENCES",
				"" + context.getSharedPreferences("HMpartners", Context.MODE_PRIVATE).getAll());

	}
	
	/**
	 * Rebuilds with Gson the map that saveFamilyHashMap stored under "familyUser"; when nothing
	 * was saved, the stored string is null and Gson returns null, so callers must handle a null
	 * map.
	 */
	public static HashMap<String, List<FamilyMember>> getFamilyHashMap(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("HMfamilyUser", Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
	    // List<FamilyMember> values rather than untyped lists of maps.
	    Type type = new TypeToken<HashMap<String, List<FamilyMember>>>() {}.getType();

	    return gson.fromJson(prefs.getString("familyUser", null), type);
	}

	/**
	 * Serializes the whole map to one JSON string under "familyUser", replacing any earlier value;
	 * Gson writes the FamilyMember fields by reflection.
	 */
	public static void saveFamilyHashMap(Context context, HashMap<String, List<FamilyMember>> HM) {
		SharedPreferences.Editor editor = context.getSharedPreferences("HMfamilyUser", Context.MODE_PRIVATE).edit();
		Gson gson = new Gson();
		String json = gson.toJson(HM);
		editor.putString("familyUser", json);

		editor.commit();

		Log.d("SHARED PREFERENCES", "" + context.getSharedPreferences("HMfamilyUser", Context.MODE_PRIVATE).getAll().toString());

	}
	
	/**
	 * Logs a Parse Analytics event named "create" with action, personID and targetID as
	 * dimensions; trackEventInBackground returns at once.
	 */
	public static void sendParseEvent(String action, String personID, String targetID){
		Map<String, String> event = new HashMap<String, String>();
		event.put("action", action);
		event.put("personID", personID);
		event.put("targetID", targetID);

		ParseAnalytics.trackEventInBackground("create", event);
	}
	
	/**
	 * Works like the three-argument overload but leaves out personID and uses the event name
	 * "edit".
	 */
	public static void sendParseEvent(String action, String targetID){
		Map<String, String> event = new HashMap<String, String>();
		event.put("action", action);
		event.put("targetID", targetID);

		ParseAnalytics.trackEventInBackground("edit", event);
	}
	
	/**
	 * Converts density-independent pixels to pixels with the display density and drops the
	 * fraction: 3 dp at density 1.5 is 4.5, returned as 4.
	 */
	public static int dpToPx(Activity activity, int dp)
	{
	    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
	    float px = dp * displayMetrics.density;
	    return (int) px;
	}
	
	/**
	 * Fetches the family tree for uid from the getTreeForUser cloud function and, once it answers,
	 * stores the built FamilyMember list in DataHolder; the method returns before the answer
	 * arrives, and on error nothing is stored.
	 */
	public static void getArvore(final String uid){
		
		
	    HashMap<String, Object> params = new HashMap<String, Object>();
	    params.put("userID", uid);
	    
	    Log.d("COMEÇOOOU", "tempo?");
	    
	    ParseCloud.callFunctionInBackground("getTreeForUser", params, new FunctionCallback<HashMap<String, Object>>() {
	        @Override
	        public void done(HashMap<String, Object> objects, com.parse.ParseException e) {
	            if (e == null) {
	            	
	            	List<FamilyMember> lfm = new ArrayList<FamilyMember>();
	            	
	            	// The response holds peopleObjects, the full Parse records, and familyTree,
	            	// whose relation lists hold only IDs and relation fields that are matched
	            	// against those records.
	            	ArrayList<ParseObject> parseObjects = (ArrayList<ParseObject>) objects.get("peopleObjects");
	                
	            	HashMap<String, Object> tree = (HashMap<String, Object>) objects.get("familyTree");
	            	
	            	ArrayList<HashMap<String, String>> partners = (ArrayList<HashMap<String, String>>) tree.get("partners");
	            	ArrayList<HashMap<String, String>> children = (ArrayList<HashMap<String, String>>) tree.get("children");
	            	ArrayList<HashMap<String, String>> childPartners = (ArrayList<HashMap<String, String>>) tree.get("childPartners");
	            	ArrayList<HashMap<String, String>> grandchildren = (ArrayList<HashMap<String, String>>) tree.get("grandchildren");
	            	ArrayList<HashMap<String, String>> grandchildrenPartners = (ArrayList<HashMap<String, String>>) tree.get("grandchildrenPartners");
	            	ArrayList<HashMap<String, String>> greatchildren = (ArrayList<HashMap<String, String>>) tree.get("greatchildren");
	            	ArrayList<HashMap<String, String>> parents = (ArrayList<HashMap<String, String>>) tree.get("parents");
	            	ArrayList<HashMap<String, String>> siblings = (ArrayList<HashMap<String, String>>) tree.get("siblings");
	            	ArrayList<HashMap<String, String>> siblingsInLaw = (ArrayList<HashMap<String, String>>) tree.get("siblingsInLaw");
	            	ArrayList<HashMap<String, String>> niblings = (ArrayList<HashMap<String, String>>) tree.get("niblings");
	            	ArrayList<HashMap<String, String>> niblingsPartners = (ArrayList<HashMap<String, String>>) tree.get("niblingsPartners");
	            	ArrayList<HashMap<String, String>> grandNiblings = (ArrayList<HashMap<String, String>>) tree.get("grandNiblings");
	            	ArrayList<HashMap<String, String>> grandparents = (ArrayList<HashMap<String, String>>) tree.get("grandparents");
	            	ArrayList<HashMap<String, String>> uncles = (ArrayList<HashMap<String, String>>) tree.get("uncles");
	            	ArrayList<HashMap<String, String>> unclePartners = (ArrayList<HashMap<String, String>>) tree.get("unclePartners");
	            	ArrayList<HashMap<String, String>> cousins = (ArrayList<HashMap<String, String>>) tree.get("cousins");
	            	ArrayList<HashMap<String, String>> cousinPartners = (ArrayList<HashMap<String, String>>) tree.get("cousinPartners");
	            	ArrayList<HashMap<String, String>> cousinsChilds = (ArrayList<HashMap<String, String>>) tree.get("cousinsChilds");
	            	ArrayList<HashMap<String, String>> greatparents = (ArrayList<HashMap<String, String>>) tree.get("greatparents");
	            	ArrayList<HashMap<String, String>> greatUncles = (ArrayList<HashMap<String, String>>) tree.get("greatUncles");
	            	ArrayList<HashMap<String, String>> greatUnclePartners = (ArrayList<HashMap<String, String>>) tree.get("greatUnclePartners");
	            	ArrayList<HashMap<String, String>> parentsCousins = (ArrayList<HashMap<String, String>>) tree.get("parentsCousins");
	            	
	            	// The 22 relation lists are appended to lfm in this order, each in its server
	            	// order; entries with no matching record are dropped.
	            	addmemberToCorrectFamilyMemberList(partners,lfm,parseObjects);
            		addmemberToCorrectFamilyMemberList(children,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(childPartners,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(grandchildren,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(grandchildrenPartners,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(greatchildren,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(parents,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(siblings,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(siblingsInLaw,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(niblings,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(niblingsPartners,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(grandNiblings,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(grandparents,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(uncles,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(unclePartners,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(cousins,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(cousinPartners,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(cousinsChilds,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(greatparents,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(greatUncles,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(greatUnclePartners,lfm,parseObjects);
	            	addmemberToCorrectFamilyMemberList(parentsCousins,lfm,parseObjects);
	            	
	            	// The viewed person's own entry comes from the tree's "user" map and is
	            	// appended last, after all relatives.
	            	HashMap<String,String> usuario = (HashMap<String, String>) tree.get("user");
	            	FamilyMember user = parseObjectToFamilyMember(usuario.get("userID").toString(), usuario.get("masterID").toString(), usuario.get("relationOption").toString(), usuario.get("relationType").toString(), parseObjects);
	            	lfm.add(user);
	            	
	            	// Cache the family members for the user that is the target of the tree view
	            	if(!user.getObjectID().equals(ParseUser.getCurrentUser().getString("PersonID"))){
	            		// This branch is reached when the tree belongs to someone other than the
	            		// logged-in user; the user's own tree goes to setUserFullFamily instead.
	            		DataHolder.getInstance().setFullFamily(lfm);
	            	}else{
	            		DataHolder.getInstance().setUserFullFamily(lfm);
	            	}
	            }
	        }
	    });
	}
	
	
	/**
	 * Turns each ID map of one relation list into a FamilyMember and appends it to lfm; pre and
	 * parseObjects are only read.
	 */
	public static void addmemberToCorrectFamilyMemberList(ArrayList<HashMap<String, String>> pre, List<FamilyMember> lfm, ArrayList<ParseObject> parseObjects){
		
		for(int i = 0; i < pre.size(); i++){
    		HashMap<String, String>person = pre.get(i);
    		

    		// Missing keys become "" rather than null, so the equals call in
    		// parseObjectToFamilyMember and the FamilyMember fields get no null from here.
    		String uid = "";
            String masterID = "";
            String relationOption = "";
            String relationType = "";
            
            if(person.get("userID") != null)
            	uid = person.get("userID").toString();
            if(person.get("masterID") != null)
            	masterID = person.get("masterID").toString();
            if(person.get("relationOption") != null)
            	relationOption = person.get("relationOption").toString();
            if(person.get("relationType") != null)
            	relationType = person.get("relationType").toString();
    		
    		FamilyMember partner = parseObjectToFamilyMember(uid, masterID, relationOption, relationType, parseObjects);
    		if(partner != null)
        		lfm.add(partner);
    	}
	}
	
	/**
	 * Finds by linear search the first record in parseObjects whose objectId equals uid, and maps
	 * it the same way as createFamilyMemberFromParseObject, with the relation fields taken from
	 * the arguments.
	 */
	public static FamilyMember parseObjectToFamilyMember(String uid, String masterID, String relationOption, String relationType, ArrayList<ParseObject> parseObjects){
		int i = 0;
		// Each call scans the list from the start, so building n members from m records costs up
		// to n*m comparisons.
		while(i < parseObjects.size() && !uid.equals(parseObjects.get(i).getObjectId())){
			i++;
		}
		// An entry whose person is not among parseObjects gives null, and the caller leaves it out.
		if(i == parseObjects.size()){
			return null;
		}
		ParseObject person = parseObjects.get(i);
		
		String shortName = person.getString("Name");
		String lastName = person.getString("Lastname");
		String fullName = shortName + " " + lastName;
		String objectID = person.getObjectId();
		String userID = person.getString("userID");
		String gender = "";
		String photoUrl = "";
		String localDeNascimento = "";
		String localDeResidencia = "";

		String email = "";
		String nascimento = "";

		if (person.getString("Gender") != null) {
			gender = person.getString("Gender");
		}

		if (person.getString("ProfilePhotoUrl") != null) {
			photoUrl = person.getString("ProfilePhotoUrl");
		}

		if (person.getString("LocalOfBirth") != null) {
			localDeNascimento = person.getString("LocalOfBirth");
		}

		if (person.getString("LocalOfResidence") != null) {
			localDeResidencia = person.getString("LocalOfResidence");
		}

		if (person.getString("Email") != null) {
			email = person.getString("Email");
		}

		if (person.getString("DateOfBirth") != null) {
			nascimento = person.getString("DateOfBirth");
		}

		return new FamilyMember(gender, shortName, lastName,
				fullName, objectID, userID, photoUrl, email, nascimento,
				localDeNascimento, localDeResidencia, masterID, relationOption,
				relationType);
	}
	
	/**
	 * Enlarges a bitmap to fit the screen with its aspect ratio kept; using the smaller of the two
	 * screen-to-bitmap ratios keeps both sides within the screen.
	 */
	public static Bitmap resizeBitmap(Activity activity, Bitmap bitmap) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int maxHeight = displaymetrics.heightPixels;
		int maxWidth = displaymetrics.widthPixels;
		
		float heightScale = (float) maxHeight / bitmap.getHeight();
		float widthScale = (float) maxWidth / bitmap.getWidth();
		float finalscale = Math.min(widthScale, heightScale);

		// On a 1080x1920 screen, a 540x800 bitmap has a width ratio of 2.0 and a height ratio of
		// 2.4, so the scale is 2.0 and the result is 1080x1600.
		int newWidth = (int) (bitmap.getWidth() * finalscale);
		int newHeight = (int) (bitmap.getHeight() * finalscale);

		// Only scales up; larger bitmaps are returned unchanged
		if(finalscale > 1){
			// The false filter argument scales without bilinear filtering; the method returns a
			// new bitmap, and the one passed in is not changed.
			bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
		}

		return bitmap;

	}
}
