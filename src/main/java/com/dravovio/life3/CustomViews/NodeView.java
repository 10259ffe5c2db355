/*
 * Builds a tree node view by inflating one of two layouts into this RelativeLayout, then wiring up
 * its photo, name label and background. Both init methods run the same steps: inflate, look up the
 * child views by id and keep them in fields, then hand the photo and label to a second, separate
 * NodeView, set the title on that label, load the image from the URL and colour the background by
 * gender. The returned object is that second NodeView, not this one; the inflated views remain
 * children of this instance.
 */
package com.dravovio.life3.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovio.life3.R;
import com.dravovio.life3.Utils.Utils;
import com.pkmmte.view.CircularImageView;

public class NodeView extends RelativeLayout {

	/**
	 * Field initializers run after the super constructor, so getContext() already returns the
	 * context passed in.
	 */
	Context context = this.getContext();
	public Boolean selected = false;
	public CircularImageView iv;
	private TextView lbl;
	public RelativeLayout rl, holder;
	public View fundo;

	public NodeView(Context context) {
		super(context);
	}
	public NodeView(Context context, AttributeSet atts){
		super(context, atts);
	}
	public NodeView(Context c, CircularImageView iv, TextView lbl) {
		super(c);
		this.iv = iv;
		this.lbl = lbl;
	}
	public CircularImageView getIv(){
		return this.iv;
	}
	public void setIv(CircularImageView iv){
		this.iv = iv;
	}
	public TextView getLbl(){
		return this.lbl;
	}
	public void setLbl(TextView lbl){
		this.lbl = lbl;
	}

	public NodeView initNodeWithBigImageUrl(String imageURL, String title, String gender){
		// Each call inflates another copy of the layout as a child of this view.
		this.inflate(context, R.layout.item_no_grande, this);
		this.iv = (CircularImageView)this.findViewById(R.id.foto);
		lbl = (TextView)this.findViewById(R.id.nome);
		fundo = this.findViewById(R.id.fundo);
		rl = (RelativeLayout)this.findViewById(R.id.rl);
		holder = (RelativeLayout)this.findViewById(R.id.no);
		// vSelf is never added to a layout and gets only iv and lbl; rl, holder and fundo are set
		// on this instance alone.
		NodeView vSelf = new NodeView(context, iv, lbl);
		vSelf.setLbl(lbl);
		vSelf.getLbl().setText(title);
		vSelf.setIv(iv);
		Utils.setImageFromUrl(imageURL, vSelf.getIv());
		Utils.setBackgroundColor(context, fundo, gender);
		return vSelf;
	}
	public NodeView initNodeWithImageUrl(String imageURL, String title, String gender){
		this.inflate(context, R.layout.item_no, this);
		this.iv = (CircularImageView)this.findViewById(R.id.foto);
		lbl = (TextView)this.findViewById(R.id.nome);
		fundo = this.findViewById(R.id.fundo);
		rl = (RelativeLayout)this.findViewById(R.id.rl);
		holder = (RelativeLayout)this.findViewById(R.id.no);
		NodeView vSelf = new NodeView(context, iv, lbl);
		vSelf.setLbl(lbl);
		vSelf.getLbl().setText(title);
		vSelf.setIv(iv);
		Utils.setImageFromUrl(imageURL, vSelf.getIv());
		Utils.setBackgroundColor(context, fundo, gender);
		return vSelf;
	}
}
