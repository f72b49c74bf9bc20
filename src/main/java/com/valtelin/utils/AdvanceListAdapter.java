/*
 * Binds BaseAdapterItem rows into recycled list item views. getView inflates the item layout only
 * when no view is offered for reuse, caches the child views in a ViewHolder stored as the view's
 * tag, and reads that holder back on every call. It then sizes the thumbnail by item type through
 * adjustIvDimensions, sets the HTML-parsed title and loads the image URL. A null item turns the
 * row into an ad slot: the report container is hidden, both ad containers get a minimum height,
 * and the setAdView hook is called.
 */
package com.valtelin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtelin.AppData;
import com.valtelin.R;

import java.util.ArrayList;

/**
 * A list adapter for a list view. This adapter helps in performing an operation
 * on each list view item.
 * 
 */
public class AdvanceListAdapter extends ArrayAdapter<BaseAdapterItem> {

	private int itemLayout;
	private int placeholderResourceId;
	/**
	 * Static, so one bitmap is shared by every instance; the first constructor call decides it,
	 * even if a later adapter passes a different placeholderResId.
	 */
	public static Bitmap placeholder = null;
	public boolean isTablet = false;
	// ----------------------------------------------------------------------

	// Constructor for the list adapter.
	public AdvanceListAdapter(Context context, int itemLayout,
			ArrayList<BaseAdapterItem> items, int placeholderResId,
			boolean isTablet) {
		super(context, itemLayout, items);

		this.isTablet = isTablet;
		this.itemLayout = itemLayout;
		this.placeholderResourceId = placeholderResId;

		// Decodes only while the shared bitmap is still null, so the resource is read once and not
		// for every new adapter.
		if (placeholder == null)
			placeholder = BitmapFactory.decodeResource(context.getResources(),
					placeholderResId);
	}

	// ----------------------------------------------------------------------

	protected void setAdView(ViewHolder vholder, int position) {

	}

	/*
	 * A view holder to host the item view and inflate the view only when an
	 * item becomes visible.
	 */

	public static class ViewHolder {
		protected TextView itemTextView;
		protected NetworkImageView itemImageView;
		protected LinearLayout reportContainer;
		public LinearLayout adsTopContainer;
		public LinearLayout adsBottomContainer;

		protected ViewHolder() {
		}
	}

	// ----------------------------------------------------------------------

	// To adjust the thumbnails depending on its type
	public void adjustIvDimensions(View v, int position, ImageView iv,
			BaseAdapterItem bai) {
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		v.getContext();

		// For each type except show logos, a size is applied only when both configured values are
		// positive. For example, a width of 120 with a height of 0 leaves the layout's own size in
		// place.
		switch (bai.getType()) {
		case Settings.DATA_TYPE_REPORT: // headline
			if (AppData.getdimHeadlineThumbWidth(getContext()) > 0
					&& AppData.getdimHeadlineThumbHeight(getContext()) > 0) {
				lp.width = AppData.getdimHeadlineThumbWidth(getContext());
				lp.height = AppData.getdimHeadlineThumbHeight(getContext());
			}
			break;
		case Settings.DATA_TYPE_BULLETIN_VIDEO: // video
		case Settings.DATA_TYPE_EPISODE_VIDEO:
			if (isTablet) {
				if (AppData.getdimTabletVideoThumbWidth(getContext()) > 0
						&& AppData.getdimTabletVideoThumbHeight(getContext()) > 0) {
					lp.width = AppData.getdimTabletVideoThumbWidth(getContext());
					lp.height = AppData
							.getdimTabletVideoThumbHeight(getContext());
				}

			} else {
				if (AppData.getdimVideoThumbWidth(getContext()) > 0
						&& AppData.getdimVideoThumbHeight(getContext()) > 0) {
					lp.width = AppData.getdimVideoThumbWidth(getContext());
					lp.height = AppData.getdimVideoThumbHeight(getContext());
				}

			}
			break;
		// Show logo sizes are applied without the positive check, so a configured 0 is written
		// into the layout params as it stands.
		case Settings.DATA_TYPE_SHOW_LOGO: // show
			if (isTablet) {
				lp.width = AppData.getdimTabletShowLogoWidth(getContext());
				lp.height = AppData.getdimTabletShowLogoHeight(getContext());

			} else {
				lp.width = AppData.getdimShowLogoWidth(getContext());
				lp.height = AppData.getdimShowLogoHeight(getContext());
			}
			break;
		case Settings.DATA_TYPE_FILESELECTION: // file selection
			if (AppData.getdimFileSelectionWidth(getContext()) > 0
					&& AppData.getdimFileSelectionHeight(getContext()) > 0) {
				lp.width = AppData.getdimFileSelectionWidth(getContext());
				lp.height = AppData.getdimFileSelectionHeight(getContext());
			}
			break;
		default:
			break;
		}

		// Runs for every type, including the default case, so the params are re-applied even when
		// nothing changed.
		iv.setLayoutParams(lp);
		iv.refreshDrawableState();
	}

	// ----------------------------------------------------------------------

	/**
	 * Retrieve the view for the specified item and set up the list item
	 * appropriately.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mainViewholder = null;
		try {
			final BaseAdapterItem bai = this.getItem(position);

			// A null convertView means nothing can be reused, so the layout is inflated and its
			// children are looked up once here rather than on every bind.
			if (convertView == null) {
				convertView = View.inflate(getContext(), this.itemLayout, null);
				mainViewholder = new ViewHolder();
				mainViewholder.itemTextView = (TextView) convertView
						.findViewById(R.id.title);
				mainViewholder.itemImageView = (NetworkImageView) convertView
						.findViewById(R.id.thumbnail);
				mainViewholder.reportContainer = (LinearLayout) convertView
						.findViewById(R.id.reportContainer);
				mainViewholder.adsTopContainer = (LinearLayout) convertView
						.findViewById(R.id.adsTopContainer);
				mainViewholder.adsBottomContainer = (LinearLayout) convertView
						.findViewById(R.id.adsBottomContainer);

				// The placeholder resource is shown while the URL loads and again if loading
				// fails.
				mainViewholder.itemImageView
						.setDefaultImageResId(placeholderResourceId);
				mainViewholder.itemImageView
						.setErrorImageResId(placeholderResourceId);

				if (mainViewholder.itemTextView != null)
					mainViewholder.itemTextView.setTypeface(AppData
							.gothic720_typeface(getContext()));
				// The minimum line count is set only when the view is created, so a recycled view
				// keeps it for whatever item it later shows.
				if (bai != null)
					if (bai.getType() == Settings.DATA_TYPE_BULLETIN_VIDEO)
						mainViewholder.itemTextView.setMinLines(1);

				convertView.setTag(mainViewholder); // storing just in case
				// needed for future use
			}

			// For a reused view the tag is the only source of the holder, so each inflated view
			// must have had setTag called on it.
			mainViewholder = (ViewHolder) convertView.getTag();
			if (bai != null) {
				// The ad containers are touched only inside this check, which relies on the layout
				// that has a report container also having both ad containers.
				if (mainViewholder.reportContainer != null) {
					// Reset the visibility state since
					// it has been reused
					mainViewholder.reportContainer.setVisibility(View.VISIBLE);
					mainViewholder.adsTopContainer.setVisibility(View.GONE);
					mainViewholder.adsBottomContainer.setVisibility(View.GONE);
				}

				adjustIvDimensions(convertView, position,
						mainViewholder.itemImageView, bai);

				if (mainViewholder.itemTextView != null) {
					mainViewholder.itemTextView.setText(Html.fromHtml(bai
							.getTitle()));
				}
				// The load goes through the shared AppData.imageLoader, with bitmap URL taken from
				// the item.
				if (mainViewholder.itemImageView != null)
					mainViewholder.itemImageView.setImageUrl(
							bai.getBitmapUrl(), AppData.imageLoader);

			} else {
				// A null item marks an ad row. Both ad containers stay GONE with a minimum height
				// from Utils.getadSize.
				mainViewholder.reportContainer.setVisibility(View.GONE);
				mainViewholder.adsTopContainer.setVisibility(View.GONE);
				mainViewholder.adsTopContainer
						.setMinimumHeight(Utils.getadSize(getContext())
								.getHeight());
				mainViewholder.adsBottomContainer.setVisibility(View.GONE);
				mainViewholder.adsBottomContainer
						.setMinimumHeight(Utils.getadSize(getContext())
								.getHeight());
				// Empty in this class, so an ad row shows no ad unless a subclass fills the
				// holder's ad containers.
				setAdView(mainViewholder, position);
			}

		} catch (Exception e) {
			// An exception while binding is printed, and the row is returned as bound so far.
			e.printStackTrace();
		}
		// Returned even after an exception, so a row may show a partly updated, reused view.
		return convertView;
	}
}
