/*
 * Backs the form for creating a person, turning each TipoItemNovaConta into one row: a section
 * header, a text field, a gender choice, a photo, a date picker or the create button.
 * getItemViewType picks the row kind from the position and the item count and stores it in the
 * field type. getView then reads that field to choose the layout, so it relies on the list asking
 * for the type of a position just before building its view. Text fields restore their values from
 * the shared DataHolder and write each edit back to both the item and DataHolder.
 */
package com.dravovio.life3.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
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
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterCreatePerson extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<TipoItemNovaConta> arrayList;
	private List<TipoItemNovaConta> list;
	/**
	 * These point at the widgets of the most recently built gender and photo rows, since each
	 * getView of such a row replaces them.
	 */
	RadioButton male,female,n_e;
	CircularImageView foto;
	/**
	 * Shared between the two methods: getItemViewType writes it and getView reads it instead of
	 * working out the kind again.
	 */
	int type;
    /**
     * The six kinds are 0 to 5, which keeps each value below the count returned by
     * getViewTypeCount, as BaseAdapter requires.
     */
    private static final int TYPE_ITEM1 = 0;
    private static final int TYPE_ITEM2 = 1;
    private static final int TYPE_ITEM3 = 2;
    private static final int TYPE_ITEM4 = 3;
    private static final int TYPE_ITEM5 = 4;
    private static final int TYPE_ITEM6 = 5;	
	
	public AdapterCreatePerson(Context context, List<TipoItemNovaConta> list) {
		this.context = context;
		arrayList = new ArrayList<TipoItemNovaConta>();
		this.list = list;
		arrayList.addAll(list);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	
    public int getItemViewType(int position) {
		
		// With 11 items, position 10 is the button. With any other count the button moves to 11
		// and position 10 becomes a second picker, so for 12 items, 10 gives TYPE_ITEM6 and 11
		// gives TYPE_ITEM5.
		if(getCount() == 11){
	        switch (position) {
	        
	            case 0:
	            	type = TYPE_ITEM1;
	            	break;
	            case 3:
	            	type = TYPE_ITEM1;
	            	break;
	            case 5:
	            	type = TYPE_ITEM4;
	            	break;
	            case 9:
	            	type = TYPE_ITEM3;
	            	break;
	            case 10:
	            	type = TYPE_ITEM5;
	            	break;
	            case 6:
	            	type = TYPE_ITEM6;
	            	break;	            	
	            default:
	            	type = TYPE_ITEM2;
	            	break;
	        }
		}
		else{
	        switch (position) {
	        
	            case 0:
	            	type = TYPE_ITEM1;
	            	break;
	            case 3:
	            	type = TYPE_ITEM1;
	            	break;
	            case 5:
	            	type = TYPE_ITEM4;
	            	break;
	            case 9:
	            	type = TYPE_ITEM3;
	            	break;
	            case 11:
	            	type = TYPE_ITEM5;
	            	break;
	            case 6:
	            	type = TYPE_ITEM6;
	            	break;	
	            case 10:
	            	type = TYPE_ITEM6;
	            	break;
	            	
	            default:
	            	type = TYPE_ITEM2;
	            	break;
	        }
			
		}
        return type;
        
    }



    @Override

    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return, which is six.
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
		// The id is the position itself, so it changes if items are reordered.
		return i;
	}
	
	
	/**
	 * Draws on the image view of the last photo row built, so that row must have been built at
	 * least once before this is called.
	 */
	public void setImage(Bitmap bit){
		this.foto.setImageBitmap(bit);
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		// convertView is not reused: every call inflates a new row and a new holder.
		TipoItemNovaConta entry = arrayList.get(position);		
		View view = null;
		final ViewHolder holder = new ViewHolder();
		
		 // Relies on the type stored by the preceding getItemViewType call for this position.
		 if(type == TYPE_ITEM1){
                                   
             view = mInflater.inflate(R.layout.nova_conta_header,null);
        }
		 
		 else if(type == TYPE_ITEM3){
	            
             view = mInflater.inflate(R.layout.nova_conta_foto,null);
        }
		 
		 else if(type == TYPE_ITEM4){
	            
             view = mInflater.inflate(R.layout.nova_conta_genero,null);
        }		 
		 
		 else if(type == TYPE_ITEM5){
	            
             view = mInflater.inflate(R.layout.nova_conta_botao,null);
        }
		 else if(type == TYPE_ITEM6){
	            
             view = mInflater.inflate(R.layout.nova_conta_picker,null);
        }
		 else{
			 
			 view = mInflater.inflate(R.layout.nova_conta_item,null);			 
			 holder.editText = (EditText)view.findViewById(R.id.edit);
			 holder.bolinha = view.findViewById(R.id.bolinha);
			 holder.imv = (ImageView)view.findViewById(R.id.left_image);
		 }
		 
		 // The holder's widgets are filled only for text rows; for other kinds it is attached
		 // empty.
		 view.setTag(holder);
		 	
		if(type == TYPE_ITEM1){
			TextView item = (TextView) view.findViewById(R.id.title);
			item.setText(entry.getLabel());
			LinearLayout  ll = (LinearLayout)view.findViewById(R.id.ll);
			ImageView iv =(ImageView)view.findViewById(R.id.triangle);
			if(entry.isObrigatorio()){
				ll.setBackgroundColor(context.getResources().getColor(R.color.vermelho));
				iv.setImageResource(R.drawable.triangle_red);
			}
			else{
				ll.setBackgroundColor(context.getResources().getColor(R.color.azul_male));
				iv.setImageResource(R.drawable.triangle_blue);
			}
		}
		
		else if(type == TYPE_ITEM3){
			
			// Kept so setImage can later put the chosen picture into this row.
			foto = (CircularImageView)view.findViewById(R.id.fotoPerfil);
		}
		
		
		else if(type == TYPE_ITEM4){
			
			male = (RadioButton)view.findViewById(R.id.male);
			female = (RadioButton)view.findViewById(R.id.female);
			n_e = (RadioButton)view.findViewById(R.id.nao_especificado);
			// The gender row shows the choice kept in DataHolder, or "not specified".
			if(DataHolder.getInstance().getNovo_genero().equals("Masculino"))
				male.setChecked(true);
			else if(DataHolder.getInstance().getNovo_genero().equals("Feminino"))
				female.setChecked(true);
			else
				n_e.setChecked(true);

			
					
		}
		
		else if(type == TYPE_ITEM5){
			
			TextView txv_editar= (TextView)view.findViewById(R.id.txv_criar);
			txv_editar.setText(this.context.getString(R.string.create_person));					
		}	
		

		else if(type == TYPE_ITEM6){
				
			final TextView tv = (TextView)view.findViewById(R.id.edit);
			// The label is shown first and is replaced at position 6 only once a birth date has
			// been stored.
			tv.setText(entry.getLabel());
			// The birth date row shows the date already chosen.
			if(position == 6 && !DataHolder.getInstance().getNovo_dataDeNascimento().equals(""))
				tv.setText(DataHolder.getInstance().getNovo_dataDeNascimento());
				
					
		}
		        		
		else if(type == TYPE_ITEM2){

			// The watcher below reads ref to know which item and which DataHolder field it serves.
			holder.ref = position;
			holder.editText.setHint(entry.getLabel());
			
			if(entry.isObrigatorio())
				holder.bolinha.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
			
			else
				holder.bolinha.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
				
			// The saved text is filled in before the watcher is attached, so restoring it does not
			// write it back to DataHolder or the item. Positions 1, 2, 4, 7 and 8 are restored.
			switch (holder.ref) {
			case 1:
				holder.editText.setText(DataHolder.getInstance().getNovo_nome());
				break;
			case 2:
				holder.editText.setText(DataHolder.getInstance().getNovo_sobreNome());
				break;			
			case 4:
				holder.editText.setText(DataHolder.getInstance().getNovo_email());
				break;
			case 7:	
				holder.editText.setText(DataHolder.getInstance().getNovo_localDeNascimento());
				break;
			case 8:
				holder.editText.setText(DataHolder.getInstance().getNovo_localDeResidencia());
				break;
			default:	
				
				break;
			}



			holder.editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
					
					// Every keystroke copies the whole current text into the item, so its value
					// always matches the field.
					arrayList.get(holder.ref).setValor(arg0.toString());
					
					// Typing turns the text and hint white, undoing the red error look applied
					// below.
					holder.editText.setTextColor(Color.parseColor("#FFFFFF"));
					holder.editText.setHintTextColor(Color.parseColor("#FFFFFF"));
				    			
		   			switch (holder.ref) {
		   			case 1:
		   				DataHolder.getInstance().setNovo_nome(arg0.toString());
		   			
		   				break;
		   			case 2:
		   				DataHolder.getInstance().setNovo_sobreNome(arg0.toString());
		   				break;
		   			case 4:
		   				DataHolder.getInstance().setNovo_email(arg0.toString());
		   				break;		   				
		   			case 7:
		   				DataHolder.getInstance().setNovo_localDeNascimento(arg0.toString());
		   				break;
		   			case 8:
		   				DataHolder.getInstance().setNovo_localDeResidencia(arg0.toString());
		   				break;
		   			case 10:
		   				DataHolder.getInstance().setNovo_dataDeNascimento(arg0.toString());
		   				break;		   				
		   			default:
		   				break;
		   			}


				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}

				@Override
				public void afterTextChanged(Editable arg0) {}						
			});
				
		    // A row marked as an error swaps its left icon for the warning icon, whatever its own
		    // icon is.
		    if(entry.isError()){
		    	 holder.imv.setImageResource(R.drawable.warning);
		    	 }
		   
		    else{	
		   		holder.imv.setImageResource(entry.getPicId());
		    	}
		    
		    // The red look and the invalid suffix apply only if the field is still empty after
		    // restoring. For example, an error row at position 1 whose stored name is non-empty
		    // keeps its normal colours.
		    if(entry.isError()&& holder.editText.getText().toString().equals("")){
		    	holder.editText.setTextColor(Color.parseColor("#ff0000"));
		    	holder.editText.setHintTextColor(Color.parseColor("#ff0000"));
		    	holder.editText.setHint(entry.getLabel()+" "+this.context.getString(R.string.invalid));
		    }			    			    			    	
		}
		return view;
	}
	private class ViewHolder {
		
		View bolinha;
		EditText editText;
		int ref;
		ImageView imv;
	}
}
