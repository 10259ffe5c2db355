package com.dravovio.life3.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovio.life3.R;
import com.dravovio.life3.Tipos.TipoComentario;
import com.dravovio.life3.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per comment, in list order: the commenter's photo, name and text.
 */
public class AdapterComentarios extends BaseAdapter {

    private Context context;

    private ArrayList<TipoComentario> arrayList;

    public AdapterComentarios(Context context, List<TipoComentario> comentarios) {
        this.context = context;
        arrayList = new ArrayList<TipoComentario>();
        arrayList.addAll(comentarios);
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
        TipoComentario entry = arrayList.get(position);

        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_comentario, null);
        }

        TextView nome = (TextView) convertView.findViewById(R.id.nome);
        nome.setText(entry.getNome());

        TextView texto = (TextView) convertView.findViewById(R.id.texto);
        texto.setText(entry.getTexto());

        // A recycled row may still show another commenter's photo; setImageFromUrl leaves the
        // view as it is when there is no photo, so the avatar is put back first.
        ImageView foto = (ImageView) convertView.findViewById(R.id.foto);
        foto.setImageResource(R.drawable.avatar);
        Utils.setImageFromUrl(entry.getFotoPerfil(), foto);

        return convertView;
    }

}
