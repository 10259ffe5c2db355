/*
 * Builds a tree node view with SVG image views. findViews inflates the chosen layout into this
 * view, stores the child views in fields and creates vSelf, a separate NodeViewUser holding the
 * photo and label with the title set. The two init methods differ only in which layout they pass;
 * after findViews they load the photo from the URL, set the fundo image by gender and return
 * vSelf.
 */
package com.dravovio.life3.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovio.life3.CustomViews.CustomImageViews.SvgImageView;
import com.dravovio.life3.R;
import com.dravovio.life3.Utils.Utils;

public class NodeViewUser extends RelativeLayout {

	Context context = this.getContext();
	public Boolean selected = false;
	public SvgImageView iv;
	private TextView lbl;
	public RelativeLayout rl, holder;
	public SvgImageView fundo;
	/**
	 * Null until findViews runs, so each init method must call findViews before touching vSelf.
	 */
	NodeViewUser vSelf;

	public NodeViewUser(Context context) {
		super(context);
	}
	public NodeViewUser(Context context, AttributeSet atts){
		super(context, atts);
	}
	public NodeViewUser(Context c, SvgImageView iv, TextView lbl) {
		super(c);
		this.iv = iv;
		this.lbl = lbl;
	}
	public SvgImageView getIv(){
		return this.iv;
	}
	public void setIv(SvgImageView iv){
		this.iv = iv;
	}
	public TextView getLbl(){
		return this.lbl;
	}
	public void setLbl(TextView lbl){
		this.lbl = lbl;
	}

	public NodeViewUser initNodeWithImageUrl(String imageURL, String title, String gender){
		findViews(title, R.layout.item_no_user);
		Utils.setImageFromUrl(imageURL, vSelf.getIv());
		Utils.setBackgroundImage(fundo, gender);
		return vSelf;
	}
	public NodeViewUser initNodeWithBigImageUrl(String imageURL, String title, String gender){
		findViews(title, R.layout.item_no_user_grande);
		Utils.setImageFromUrl(imageURL, vSelf.getIv());
		Utils.setBackgroundImage(fundo, gender);
		return vSelf;
	}
	public void findViews(String title, int view){
		this.inflate(context, view, this);
		this.iv = (SvgImageView)this.findViewById(R.id.foto);
		lbl = (TextView)this.findViewById(R.id.nome);
		// The layout's fundo view must be an SvgImageView, or this cast throws ClassCastException.
		fundo = (SvgImageView) this.findViewById(R.id.fundo);
		rl = (RelativeLayout)this.findViewById(R.id.rl);
		holder = (RelativeLayout)this.findViewById(R.id.no);
		vSelf = new NodeViewUser(context, iv, lbl);
		vSelf.setLbl(lbl);
		vSelf.getLbl().setText(title);
		vSelf.setIv(iv);
	}
}
