/*
 * Lists phone contacts as invite rows. Tapping a row's photo or name opens the SMS app addressed
 * to that contact, with the invite message followed by the invite code. Contact photos are
 * resolved through the platform contacts provider in three steps: the phone number is looked up to
 * a contact id, the data table is checked for a photo row, and only then is a contact photo URI
 * built. Only contacts with a non-null picId go through that lookup; the others keep the default
 * avatar.
 */
package com.dravovio.life3.Adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovio.life3.R;
import com.dravovio.life3.Tipos.TipoPhoneContact;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

public class AdapterConvidar extends BaseAdapter{

    private Context context;

    private ArrayList<TipoPhoneContact> listaUser;
    private String codigo;
    CircularImageView foto;
    TextView nome;
    String phone;

    /**
     * The list is held by reference, not copied, and codigo is appended to every invite SMS.
     */
    public AdapterConvidar (Context context, ArrayList<TipoPhoneContact> userList, String codigo) {
        this.context = context;
        listaUser = userList;
        this.codigo = codigo;
    }

    @Override
    public int getCount () {
        return listaUser.size();
    }

    @Override
    public Object getItem (int position) {
        return listaUser.get(position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        final TipoPhoneContact usuario = listaUser.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_convidar, null);
        } else {
            // A reused row may still show another contact's picture, so it is reset to the default
            // avatar before this contact's photo is applied.
            foto = (CircularImageView) convertView.findViewById(R.id.imv_picId);
            foto.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar));
        }

        // A new listener is created on each bind and captures this row's contact, so attaching it
        // to a recycled view replaces the earlier contact's listener. The smsto: URI fills in the
        // recipient, and the sms_body extra fills in the message text.
        View.OnClickListener sms = new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                String uri = "smsto:" + usuario.getPhone();
                Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                it.putExtra("sms_body", context.getString(R.string.invite_message) + " " + codigo);
                context.startActivity(it);
            }
        };

        foto = (CircularImageView) convertView.findViewById(R.id.imv_picId);
        if (usuario.getPicId() != null) {
            foto.setImageURI(getPhotoURIFromAddress(context, usuario.getPicId(), usuario.getPhone()));
        }
        foto.setOnClickListener(sms);

        nome = (TextView) convertView.findViewById(R.id.nome);
        nome.setText(usuario.getName());
        nome.setOnClickListener(sms);

        return convertView;
    }

    // it will return the contact Id from a contact's phone number
    public String fetchContactIdFromPhoneNumber (String phoneNumber) {
        // If several contacts match the number, the loop keeps the last id it reads; with no
        // match, the empty string is returned.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        Cursor cursor = context.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);

        String contactId = "";

        if (cursor.moveToFirst()) {
            do {
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contactId;
    }

    /**
     * Returns null when the data query throws, returns no cursor, or finds no photo row, and the
     * caller then passes that null to setImageURI. For contact id 42, the result is the contacts
     * content URI with /42/photo appended. Each call runs two provider queries.
     */
    public Uri getPhotoURIFromAddress (Context context1, String Id, String phoneNumber) {
        String contactId = fetchContactIdFromPhoneNumber(phoneNumber);

        ContentResolver contentResolver = context1.getContentResolver();
        Uri uri = null;
        try {
            Cursor cursor =
                contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE
                        + "='vnd.android.cursor.item/photo'", new String[] {contactId}, null);
            if (cursor == null) {
                return uri;
            }

            if (!cursor.moveToFirst()) {
                cursor.close();
                return uri; // no photo
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return uri;
        }
        uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
        uri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return uri;
    }

}
