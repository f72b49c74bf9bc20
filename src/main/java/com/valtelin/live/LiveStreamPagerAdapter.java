/*
 * Supplies a view pager with exactly one live page. Each page fragment reads the branding URL and
 * image loader from its hosting activity, which must implement LiveActivityInterface. It stacks
 * the branding image under a centered play button in a FrameLayout, and the button's clicks go
 * back to the activity's playLive().
 */
package com.valtelin.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valtelin.AppData;
import com.valtelin.utils.Utils;

/**
 * The live stream page: the branding image, if the activity gives one, and the control that
 * starts the stream through the activity's playLive().
 */
public class LiveStreamPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Given as the arguments of each page built in getItem, so every page receives the same Bundle
	 * object.
	 */
	private Bundle params;

	public LiveStreamPagerAdapter(FragmentManager fm, Bundle params) {
		super(fm);
		this.params = params;
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is made on each call, and FragmentPagerAdapter asks for one only when its
		// manager holds no fragment for the position yet.
		Fragment page = new LivePageFragment();
		page.setArguments(params);
		return page;
	}

	@Override
	public int getCount() {
		// One page, so getItem is only asked for position 0.
		return 1;
	}

	public static class LivePageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Throws ClassCastException when the host activity does not implement
			// LiveActivityInterface.
			final LiveActivityInterface live = (LiveActivityInterface) getActivity();
			FrameLayout page = new FrameLayout(getActivity());

			String brandingURL = live.getBrandingURL();
			// With no branding URL the page holds only the play button.
			if (!Utils.isStringEmpty(brandingURL)) {
				ImageLoader loader = live.getImageLoader();
				NetworkImageView branding = new NetworkImageView(getActivity());
				branding.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// A null loader from the activity falls back to the app-wide AppData.imageLoader.
				branding.setImageUrl(brandingURL, loader != null ? loader : AppData.imageLoader);
				page.addView(branding);
			}

			Button play = new Button(getActivity());
			play.setText("Watch Live");
			play.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_play, 0, 0, 0);
			play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					live.playLive();
				}
			});
			// Added after the branding image, so the button is drawn on top of it, centered in the
			// frame at its own size.
			page.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			return page;
		}
	}
}
