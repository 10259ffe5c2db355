/*
 * Builds the rows of a sign-up form list, choosing a row layout by fixed position: headers at 0
 * and 5, gender radio buttons at 6, a date row at 7, a photo at 10, a button at 11 and a text
 * field at every other position. getItemViewType stores the chosen type in the shared type field,
 * and getView reads it back, so each getView call relies on getItemViewType having just been
 * called for the same position. Row values come from the DataHolder singleton. A TextWatcher on
 * each text field copies every edit back into both the row's entry and DataHolder.
 */
package com.dravovio.life3.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravovio.life3.R;
import com.dravovio.life3.Tipos.TipoItemNovaConta;
import com.dravovio.life3.Utils.DataHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterNovaConta extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * arrayList is a copy of the given list made in the constructor. getCount, getItem, getView
	 * and the TextWatcher all index arrayList, while list keeps the caller's reference.
	 */
	private List<TipoItemNovaConta> list;
	private ArrayList<TipoItemNovaConta> arrayList;

	/**
	 * View type ids must be distinct and lie in 0..5, because getViewTypeCount reports 6 types.
	 */
	private static final int TYPE_ITEM1 = 0;
	private static final int TYPE_ITEM2 = 1;
	private static final int TYPE_ITEM3 = 2;
	private static final int TYPE_ITEM4 = 3;
	private static final int TYPE_ITEM5 = 4;
	private static final int TYPE_ITEM6 = 5;

    /**
     * Written by getItemViewType and read by getView, so it holds the type of the position most
     * recently queried.
     */
    int type;
    /**
     * These point at the radio buttons and photo view of the last gender and photo rows that
     * getView inflated. setImage writes through foto, so foto stays null until the photo row
     * (position 10) has been drawn.
     */
    RadioButton male, female, n_e;
    CircularImageView foto;

	public AdapterNovaConta(Context context, List<TipoItemNovaConta> list) {
		this.context = context;
		this.arrayList = new ArrayList<TipoItemNovaConta>();
		this.list = list;
		arrayList.addAll(list);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		// Example: position 3 falls to default and gets TYPE_ITEM2, a text field, while position 7
		// gets TYPE_ITEM6, the date row. A list longer than 12 rows would give every extra
		// position the text-field type.
		switch (position) {
			case 0: case 5:
				type = TYPE_ITEM1;
				break;
			case 6:
                type = TYPE_ITEM4;
                break;
			case 7:
				type = TYPE_ITEM6;
				break;
			case 10:
                type = TYPE_ITEM3;
                break;
			case 11:
                type = TYPE_ITEM5;
                break;
			default:
                type = TYPE_ITEM2;
                break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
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

    public void setImage(Bitmap selectedImage) {
        foto.setImageBitmap(selectedImage);
	}

	/**
	 * ref keeps the row position, so the TextWatcher created later in getView knows which entry
	 * and which DataHolder field to update.
	 */
	private class ViewHolder {
		EditText editText;
		View bolinha;
		ImageView imv;
		int ref;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TipoItemNovaConta entry = arrayList.get(position);
		final ViewHolder holder;
		// The recycled view is discarded, so every call inflates a fresh layout. The EditText
		// below therefore carries only this call's TextWatcher, never one attached for another
		// position.
		convertView = null;
        holder = new ViewHolder();

        // This branches on the type field set by getItemViewType, not on position.
        if (type == TYPE_ITEM1) {
            convertView = mInflater.inflate(R.layout.nova_conta_header, null);
        }
        else if (type == TYPE_ITEM3) {
            convertView = mInflater.inflate(R.layout.nova_conta_foto, null);
        }
        else if (type == TYPE_ITEM4) {
            convertView = mInflater.inflate(R.layout.nova_conta_genero, null);
        }
        else if (type == TYPE_ITEM5) {
            convertView = mInflater.inflate(R.layout.nova_conta_botao, null);
        }
        else if (type == TYPE_ITEM6) {
            convertView = mInflater.inflate(R.layout.nova_conta_picker, null);
        }
        else {
            // Only the text-field layout fills the holder's views; the other types tag their row
            // with a holder whose views are null.
            convertView = mInflater.inflate(R.layout.nova_conta_item, null);
            holder.editText = (EditText) convertView.findViewById(R.id.edit);
            holder.bolinha = convertView.findViewById(R.id.bolinha);
            holder.imv = (ImageView) convertView.findViewById(R.id.left_image);
        }

		convertView.setTag(holder);

        if (type == TYPE_ITEM1) {
            TextView item = (TextView) convertView.findViewById(R.id.title);
            item.setText(entry.getLabel());
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
            ImageView iv = (ImageView) convertView.findViewById(R.id.triangle);
            // Required sections get a red background and triangle, and optional ones get blue.
            if (entry.isObrigatorio()) {
                ll.setBackgroundColor(context.getResources().getColor(R.color.vermelho));
                iv.setImageResource(R.drawable.triangle_red);
            }
            else {
                ll.setBackgroundColor(context.getResources().getColor(R.color.azul_male));
                iv.setImageResource(R.drawable.triangle_blue);
            }
		}
		else if (type == TYPE_ITEM3) {
            foto = (CircularImageView) convertView.findViewById(R.id.fotoPerfil);
            String photo = DataHolder.getInstance().getNovo_foto();

            // Nothing is loaded for a null or empty value or for "notposted", which leaves the
            // layout's default image.
            if (photo != null) {
                if (!photo.equals("") && !photo.equals("notposted"))
                    ImageLoader.getInstance().displayImage(photo, foto);
            }
		}
		else if (type == TYPE_ITEM4) {
            male = (RadioButton) convertView.findViewById(R.id.male);
            female = (RadioButton) convertView.findViewById(R.id.female);
            n_e = (RadioButton) convertView.findViewById(R.id.nao_especificado);
            String gender = DataHolder.getInstance().getNovo_genero();

            // Any value other than Masculino or Feminino checks the not-specified button. The
            // value must be non-null, since equals is called on it.
            if (gender.equals("Masculino")) {
                male.setChecked(true);
            }
            else if (gender.equals("Feminino")) {
                female.setChecked(true);
            }
            else {
                n_e.setChecked(true);
            }
		}
        else if (type == TYPE_ITEM6) {
            final TextView txv_data = (TextView) convertView.findViewById(R.id.edit);
            String data = DataHolder.getInstance().getNovo_dataDeNascimento();

            // The date text is replaced only when DataHolder has a non-empty value; otherwise the
            // layout's own text stays.
            if (data != null) {
                if (!data.equals(""))
                    txv_data.setText(data);
            }
        }
        else if (type == TYPE_ITEM2) {
            holder.ref = position;
            holder.editText.setHint(entry.getLabel());
            if (entry.isObrigatorio())
                holder.bolinha.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
            else
                holder.bolinha.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));

            // Positions 1 to 4, 8 and 9 map to name, surname, email, password, birthplace and
            // residence in DataHolder. The text is set before the watcher is added below, so this
            // prefill does not echo back into DataHolder.
            switch (holder.ref) {
                case 1:
                    holder.editText.setText(DataHolder.getInstance().getNovo_nome());
                    break;
                case 2:
                    holder.editText.setText(DataHolder.getInstance().getNovo_sobreNome());
                    break;
                case 3:
                    holder.editText.setText(DataHolder.getInstance().getNovo_email());
                    // The email row gets an email-address input type.
                    holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                    break;
                case 4:
                    holder.editText.setText(DataHolder.getInstance().getNovo_senha());
                    // The password row masks its characters.
                    holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case 8:
                    holder.editText.setText(DataHolder.getInstance().getNovo_localDeNascimento());
                    break;
                case 9:
                    holder.editText.setText(DataHolder.getInstance().getNovo_localDeResidencia());
                    break;
                default:
                    break;
            }

            // On each keystroke, the text is stored as the entry's valor and in the DataHolder
            // field chosen by ref. The text and hint also turn white, which undoes the red error
            // styling applied further down.
            holder.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    arrayList.get(holder.ref).setValor(s.toString());
                    holder.editText.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.editText.setHintTextColor(Color.parseColor("#FFFFFF"));

                    switch (holder.ref) {
                        case 1:
                            DataHolder.getInstance().setNovo_nome(s.toString());
                            break;
                        case 2:
                            DataHolder.getInstance().setNovo_sobreNome(s.toString());
                            break;
                        case 3:
                            DataHolder.getInstance().setNovo_email(s.toString());
                            break;
                        case 4:
                            DataHolder.getInstance().setNovo_senha(s.toString());
                            break;
                        case 8:
                            DataHolder.getInstance().setNovo_localDeNascimento(s.toString());
                            break;
                        case 9:
                            DataHolder.getInstance().setNovo_localDeResidencia(s.toString());
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // An entry flagged as an error shows the warning icon instead of its own picId.
            if (entry.isError()) {
                holder.imv.setImageResource(R.drawable.warning);
            }
            else {
                holder.imv.setImageResource(entry.getPicId());
            }

            // The red styling and the invalid suffix apply only while the field is still empty.
            // The password row uses the invalid2 string and every other label uses invalid, so a
            // hint becomes label + " " + the suffix.
            if (entry.isError() && holder.editText.getText().toString().equals("")) {
                holder.editText.setTextColor(Color.parseColor("#ff0000"));
                holder.editText.setHintTextColor(Color.parseColor("#ff0000"));

                if (entry.getLabel().equals(context.getString(R.string.new_account_password))) {
                    holder.editText.setHint(entry.getLabel() + " " + context.getString(R.string.invalid2));
                }
                else {
                    holder.editText.setHint(entry.getLabel() + " " + context.getString(R.string.invalid));
                }
            }
        }
		return convertView;
	}
}
