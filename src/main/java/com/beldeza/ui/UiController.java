/*
 * Static helpers for a shared title bar and for external storage. The title-bar methods look up
 * fixed ids in the given activity, so its content view must contain them or findViewById returns
 * null.
 */
package com.beldeza.ui;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldeza.R;

import java.io.File;

public class UiController {

	public static void setTitle(Activity context, String title){
		TextView titleView = (TextView)context.findViewById(R.id.x_title_text);
		titleView.setText(title);
	}
	
	/**
	 * The back button closes the given activity.
	 */
	public static void showBackBt(final Activity context){
		Button back = (Button)context.findViewById(R.id.x_tile_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
	}
	
	public static void showAddBt(final Activity context,View.OnClickListener listener){
		Button add = (Button)context.findViewById(R.id.x_tile_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(listener);
	}
	
	/**
	 * Only the MEDIA_MOUNTED state counts; a read-only mount or any other state gives false.
	 */
	public static Boolean getSdcardExist(){
		Boolean isexist = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			isexist = true;
		}
		return isexist;
	}
	
	/**
	 * Builds one path under the storage root, e.g. "etws" becomes "<root>/etws"; mkdir makes no
	 * missing parents. Returns true if the path exists or was made, false if storage is not
	 * mounted.
	 */
	public static Boolean makeDirInSdCard(String dirpath){
		Boolean success = false;
		if(getSdcardExist()){
			File sd = Environment.getExternalStorageDirectory();
			String path = sd + "/" + dirpath;
			File file = new File(path);
			if(!file.exists())
				success = file.mkdir();
			else
				success = true;
		}
		return success;
	}
	
}
