/*
 * Crops the bitmap held in DataHolder as the pre-bitmap at a fixed aspect ratio and returns the
 * result as the post-bitmap before finishing.
 */
package com.dravovio.life3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.dravovio.life3.Utils.DataHolder;

public class Cropper extends Activity {

	Button crop;
	Button cropNot;
	CropImageView cropper;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropper);
		cropper = (CropImageView)findViewById(R.id.CropImageView);
		cropper.setFixedAspectRatio(true);
		// The overload taking EXIF data is used only when DataHolder holds some.
		if(DataHolder.getInstance().getExif()!=null)cropper.setImageBitmap(DataHolder.getInstance().getPreBitmap(), DataHolder.getInstance().getExif());
		else cropper.setImageBitmap(DataHolder.getInstance().getPreBitmap());

		cropper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		crop = (Button)findViewById(R.id.Button_crop);
		crop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataHolder.getInstance().setPostBitmap(cropper.getCroppedImage());
				finish();
			}
		});

		cropNot = (Button)findViewById(R.id.Button_not_crop);
		cropNot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining the crop hands the original bitmap back unchanged.
				DataHolder.getInstance().setPostBitmap(DataHolder.getInstance().getPreBitmap());
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed(){
		// Going back sets neither bitmap; instead it raises the goBackToAlbum flag.
		super.onBackPressed();
		DataHolder.getInstance().setGoBackToAlbum(true);
	}

}
