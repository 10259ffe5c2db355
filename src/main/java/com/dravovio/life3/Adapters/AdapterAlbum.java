/*
 * Supplies square photo cells for a grid-style AbsListView, one per album entry. The constructor
 * copies the given list, and getView sizes each new or recycled cell to the side length passed in,
 * then hands the entry's photo URL, image view and spinner to Utils.setImageFromUrl.
 */
package com.dravovio.life3.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovio.life3.R;
import com.dravovio.life3.Tipos.TipoFotoAlbum;
import com.dravovio.life3.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdapterAlbum extends BaseAdapter {

    private Context context;

    private ArrayList<TipoFotoAlbum> arrayList;

    TipoFotoAlbum entry;
    ImageView foto;
    TextView legenda;
    private List<TipoFotoAlbum> fotoList;
    int size;

    /**
     * Entries are copied into arrayList, which every accessor reads, so later changes to the
     * caller's list do not reach the adapter until a new one is built. size is the cell side in
     * pixels.
     */
    public AdapterAlbum(Context context, List<TipoFotoAlbum> postagemList, int size) {
        this.context = context;
        arrayList = new ArrayList<TipoFotoAlbum>();
        this.fotoList = postagemList;
        arrayList.addAll(postagemList);
        this.size = size;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (arrayList.get(position) != null) {
            entry = arrayList.get(position);

            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_album, null);
            } else {
                // A recycled cell still shows the previous entry's photo, so it is blanked first
                // to keep that image from flashing while the new one loads.
                foto = (ImageView) convertView.findViewById(R.id.foto);
                foto.setImageResource(R.drawable.invisible);
            }

            RelativeLayout gridItem = (RelativeLayout) convertView.findViewById(R.id.gridItem);
            // Both the cell and its inner layout are forced to size by size pixels, which keeps
            // every grid item square whatever the layout file declares.
            gridItem.setLayoutParams(new AbsListView.LayoutParams(size, size));

            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.ll);
            rl.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

            foto = (ImageView) convertView.findViewById(R.id.foto);

            ProgressBar spinner = (ProgressBar) convertView.findViewById(R.id.spinner);
            Utils.setImageFromUrl(context, entry.getFoto(), foto, spinner);
        }

        return convertView;
    }

}
