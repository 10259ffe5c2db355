/*
 * Backs the form for editing a stored person, using the same row layouts as the creation form but
 * with fixed positions. The first time a row is built, it sends one background query for the
 * "Person" record whose objectId is oid. When the record arrives, the callback copies its fields
 * into this adapter and into DataHolder, then asks the list to build the rows again.
 * getItemViewType stores each row kind in the field type, and getView reads that field, so the
 * type of a position must be requested just before its view is built. Text fields restore from
 * DataHolder and write edits back to both the item and DataHolder.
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
import android.widget.Toast;

import com.dravovio.life3.R;
import com.dravovio.life3.Tipos.TipoItemNovaConta;
import com.dravovio.life3.Utils.DataHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterEditar extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<TipoItemNovaConta> arrayList;
	private List<TipoItemNovaConta> list;
	/**
	 * These are replaced each time a gender or photo row is built, so they point at the latest
	 * such row.
	 */
	RadioButton male,female,n_e;
	ImageView foto;
	int type;
    private static final int TYPE_ITEM1 = 0;
    private static final int TYPE_ITEM2 = 1;
    private static final int TYPE_ITEM3 = 2;
    private static final int TYPE_ITEM4 = 3;
    private static final int TYPE_ITEM5 = 4;
    private static final int TYPE_ITEM6 = 5;
    /**
     * Only gender and photo start as empty strings. The rest stay null until a record arrives,
     * which is why the date row checks data for null.
     */
    String name,lastname,nasc,resid,userID,gender = "",email,photo = "",data;
	/**
	 * Set when the query is sent, so it is sent once. The rows are built again when the record
	 * arrives.
	 */
	Boolean loaded = false;
	/**
	 * Identifies the Person record to load and is compared with its objectId in the query.
	 */
	private String oid;
	
	public AdapterEditar(Context context, List<TipoItemNovaConta> list, String oid) {
		this.context = context;
		arrayList = new ArrayList<TipoItemNovaConta>();
		this.list = list;
		arrayList.addAll(list);
		this.oid = oid;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	
    public int getItemViewType(int position) {
        
        
        // The positions do not depend on the item count. 0 and 3 are headers, 4 is gender, 5 is
        // the date picker, 8 is the photo and 9 is the button. Every other position, such as 1, 2,
        // 6, 7 or anything from 10 on, is a text field.
        switch (position) {
        
            case 0:
            	type = TYPE_ITEM1;            	
            	break;
            case 3:
            	type = TYPE_ITEM1;
            	break;
            case 4:
            	type = TYPE_ITEM4;
            	break;
            case 8:
            	type = TYPE_ITEM3;
            	break;
            case 9:
            	type = TYPE_ITEM5;
            	break;
            case 5:
            	type = TYPE_ITEM6;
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
	
	

	public void setImage(Bitmap bit){
		this.foto.setImageBitmap(bit);
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		TipoItemNovaConta entry = arrayList.get(position);		
		View view = null;
		
		// The query goes out from the first getView call. That call still builds its row from the
		// values held before the record arrives.
		if(!loaded){
			loaded = true;
			// The record arrives in the callback, and the rows are then built again from it.
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Person");
			query.whereEqualTo("objectId", oid);
			query.orderByDescending("createdAt");				
			 
			// done runs later with the result, after this getView has already returned its view.
			query.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> lpo, ParseException e) {
					if (e == null) {
						// Each record overwrites the same fields, so if several come back, the
						// last one in the list is kept.
						for(int i=0; i < lpo.size(); i++){					
									
							ParseObject person = lpo.get(i);
							name = person.getString("Name");
							DataHolder.getInstance().setNovo_nome(name);
					
							lastname = person.getString("Lastname");					
							DataHolder.getInstance().setNovo_sobreNome(lastname);
							userID = person.getString("userID");
							// The optional fields are reset first, so a field missing from this
							// record shows as empty instead of keeping an earlier value.
							gender="";
							photo = "";
							nasc = "";
							resid = "";
							email = "";
							data = "";
				
					
							// With no Gender stored, gender stays empty and the gender row selects
							// "not specified".
							if(person.getString("Gender")!=null){
						
								gender = person.getString("Gender");
								DataHolder.getInstance().setNovo_genero(gender);					
							}	
					
							if(person.getString("ProfilePhotoUrl")!=null){
						
								photo = person.getString("ProfilePhotoUrl");
							}	
							if(person.getString("LocalOfBirth")!=null){
						
								nasc = person.getString("LocalOfBirth");
								DataHolder.getInstance().setNovo_localDeNascimento(nasc);
							}	
							if(person.getString("LocalOfResidence")!=null){
						
								resid = person.getString("LocalOfResidence");
								DataHolder.getInstance().setNovo_localDeResidencia(resid);
							}
							if(person.getString("Email")!=null)
								email = person.getString("Email");
							// An empty stored date is ignored, so DataHolder keeps any birth date
							// it already had.
							if(person.getString("DateOfBirth")!=null && !person.getString("DateOfBirth").equals("")){
								data = person.getString("DateOfBirth");
								DataHolder.getInstance().setNovo_dataDeNascimento(data);
							}
						
						}
						// The rows are rebuilt after the loop, even when no record matched.
						notifyDataSetChanged();
					} else {
						// On failure the fields keep their earlier values, so the rows stay as
						// they were before the query.
						e.printStackTrace();
						Toast.makeText(context, "Não foi possível carregar os dados desta pessoa", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		// convertView is never reused: every call inflates a new row with a new holder.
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
			foto = (CircularImageView)view.findViewById(R.id.fotoPerfil);
			// Nothing is loaded while photo is empty, which it is until the record arrives, or
			// when it holds "notposted".
			if(!photo.equals("notposted") && !photo.equals("") )
				ImageLoader.getInstance().displayImage(photo, foto);
		}
		
		
		else if(type == TYPE_ITEM4){
			
			male = (RadioButton)view.findViewById(R.id.male);
			female = (RadioButton)view.findViewById(R.id.female);
			n_e = (RadioButton)view.findViewById(R.id.nao_especificado);
			// Reads the gender loaded from the record, not DataHolder, so before the record
			// arrives "not specified" is selected.
			if(gender.equals("Masculino"))
				male.setChecked(true);
			else if(gender.equals("Feminino"))
				female.setChecked(true);
			else
				n_e.setChecked(true);
			
					
		}
		
		else if(type == TYPE_ITEM5){
			
			TextView txv_editar= (TextView)view.findViewById(R.id.txv_criar);
			// Same button layout as the creation form, with the edit label instead.
			txv_editar.setText(this.context.getString(R.string.edit));					
		}		

		else if(type == TYPE_ITEM6){
				
			TextView txv_data = (TextView)view.findViewById(R.id.edit);
			// Before the record arrives, or when it has no date, the row keeps the text from its
			// layout.
			if(data!=null && !data.equals(""))
				txv_data.setText(data);
					
		}		
		else if(type == TYPE_ITEM2){

			// The watcher below reads ref to decide which item and which DataHolder field to
			// update.
			holder.ref = position;
			holder.editText.setHint(entry.getLabel());
			
			if(entry.isObrigatorio())
				holder.bolinha.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
			
			else
				holder.bolinha.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
				
			// The rows read DataHolder, which the record fills and the watcher keeps up to date.
			// This runs before the watcher is attached, so it does not write anything back.
			switch (holder.ref) {
			case 1:
				holder.editText.setText(DataHolder.getInstance().getNovo_nome());
				break;
			case 2:
				holder.editText.setText(DataHolder.getInstance().getNovo_sobreNome());
				break;
			case 6:	
				holder.editText.setText(DataHolder.getInstance().getNovo_localDeNascimento());
				break;
			case 7:
				holder.editText.setText(DataHolder.getInstance().getNovo_localDeResidencia());
				break;
			default:				
				break;
			}



			holder.editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
					
					// Every keystroke stores the whole current text in the item, keeping it in
					// step with the field.
					arrayList.get(holder.ref).setValor(arg0.toString());
					
					// Typing turns the text white again, clearing the red error look set further
					// down.
					holder.editText.setTextColor(Color.parseColor("#FFFFFF"));
					holder.editText.setHintTextColor(Color.parseColor("#FFFFFF"));
				    			
		   			switch (holder.ref) {
		   			case 1:
		   				DataHolder.getInstance().setNovo_nome(arg0.toString());
		   				break;
		   			case 2:
		   				DataHolder.getInstance().setNovo_sobreNome(arg0.toString());
		   				break;
		   			case 6:
		   				DataHolder.getInstance().setNovo_localDeNascimento(arg0.toString());
		   				break;
		   			case 7:
		   				DataHolder.getInstance().setNovo_localDeResidencia(arg0.toString());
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
				
		    // An error row shows the warning icon instead of its own icon.
		    if(entry.isError()){
		    	 holder.imv.setImageResource(R.drawable.warning);
		    	 }
		   
		    else{	
		   		holder.imv.setImageResource(entry.getPicId());
		    	}
		    
		    // Red text and the invalid suffix appear only while the restored field is empty. A row
		    // with a name loaded from the record stays normal even if it is marked as an error.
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
