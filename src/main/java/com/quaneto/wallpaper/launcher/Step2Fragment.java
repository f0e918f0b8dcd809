/*
 * Second wizard step: a fragment whose whole view is the step2 layout, inflated without attaching
 * so the fragment manager adds it itself.
 */
package com.quaneto.wallpaper.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbeno.wallpaper.starfield.paid.R;

public class Step2Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.step2, container, false);
	}
}
