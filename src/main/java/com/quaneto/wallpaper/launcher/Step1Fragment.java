/*
 * First launcher step: one button opens the system live wallpaper picker, and another moves to
 * Step2Fragment. Returning from the picker with request code 1 also replaces this fragment with
 * Step2Fragment on the back stack, whatever result the picker reported.
 */
package com.quaneto.wallpaper.launcher;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.melbeno.wallpaper.starfield.paid.R;
import com.melbeno.wallpaper.starfield.paid.StarfieldWallpaper;

public class Step1Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.step1, container, false);
		
		Button setWallpaperBtn = v.findViewById(R.id.btn_set_wallpaper);
		setWallpaperBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;

				// From Jelly Bean on, the change intent preselects StarfieldWallpaper; older
				// releases only offer the generic chooser.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
					intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
							new ComponentName(getActivity().getApplicationContext(), StarfieldWallpaper.class));
				} else {
					intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				}

				// A device with no activity for the intent throws ActivityNotFoundException, which
				// is reported with a toast instead.
				try {
					// Request code 1 is what onActivityResult matches to advance.
					startActivityForResult(intent, 1);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Couldn't launch Live Wallpaper picker. Please refer to your instrtriction manual", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button nextBtn = v.findViewById(R.id.btn_next);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// addToBackStack lets Back return to this step.
				getFragmentManager().
					beginTransaction().
					replace(R.id.main, new Step2Fragment()).
					addToBackStack(null).
					commit();
				
			}
		});
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		WallpaperManager wpMgr = WallpaperManager.getInstance(getActivity());
		WallpaperInfo wallpaperInfo = wpMgr.getWallpaperInfo();
		
		// The comparison result is not used
		if (wallpaperInfo!=null)
			wallpaperInfo.getPackageName().equals(getActivity().getPackageName());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including cancel, advances to step two.
        if (requestCode == 1) {
            // commitAllowingStateLoss is used because this callback may run after the activity
            // saved its state, when commit() would throw IllegalStateException.
            getFragmentManager().
			beginTransaction().
			replace(R.id.main, new Step2Fragment()).
			addToBackStack(null).
			commitAllowingStateLoss();
        } 
    }
}
