/*
 * Shows one report on a details page: its title, the first line of its details as a date/time, the
 * rest as HTML body text, a header image, a position counter, and buttons for comments,
 * favourites, font size and sharing. newInstance puts the report, position and total both in
 * fields and in the fragment arguments, and onCreate reads them back from the arguments. Once the
 * activity exists, prepareLayout looks up the views, applies typefaces and the stored text size,
 * fills in the content and attaches every click handler. Font-size and favourite changes go to the
 * host through OnFragmentInteractionListener, which onAttach requires the host to implement. The
 * share button builds a dialog, kept in the static shareAlert, that offers email, Facebook,
 * Twitter or opening the report in a browser.
 */
package com.valtelin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.Report;
import com.valtelin.utils.UpdateableFragment;
import com.valtelin.utils.Utils;

import java.util.List;

/**
 * A Fragment used display Report details
 * 
 */
public class ReportDetailsFragment extends Fragment implements
		UpdateableFragment {
	/**
	 * The body view is kept in a field because the font buttons read its current pixel size and
	 * update() resizes it later, after prepareLayout has run.
	 */
	private TextView reportTextView;
	/**
	 * Date/time view; it is always resized together with the body view, so both show the same
	 * size.
	 */
	private TextView reportDateTimeView;
	private TextView reportCommentIconView;
	private TextView reportCommentCountView;
	private TextView reportCommentView;
	/**
	 * These fields are set directly by newInstance and kept in the fragment arguments too, so a
	 * fragment recreated through the empty constructor gets them back in onCreate.
	 */
	public Report report;
	/**
	 * Position shown in the counter as reportPos/reportTotal; the fragment does not check it
	 * against the total.
	 */
	public int reportPos;
	private int reportTotal;
	/**
	 * Static, so it holds the share dialog most recently built by any instance; every dialog
	 * button closes the dialog through this field.
	 */
	public static AlertDialog shareAlert;

	/**
	 * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not attached
	 * to an activity.
	 */
	private OnFragmentInteractionListener mListener;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param report
	 *            Report.
	 * @return A new instance of fragment ReportDetailsFragment.
	 */
	public static ReportDetailsFragment newInstance(final Report report,
			final int index, final int total)
	{
		// The fields are also filled here, but onCreate overwrites them from the arguments, so the
		// arguments are what the fragment actually uses.
		final ReportDetailsFragment fragment = new ReportDetailsFragment();
		fragment.report = report;
		fragment.reportPos = index;
		fragment.reportTotal = total;
		final Bundle args = new Bundle();
		args.putParcelable("report", report);
		args.putInt("reportPos", index);
		args.putInt("reportTotal", total);
		fragment.setArguments(args);
		return fragment;
	}

	public ReportDetailsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments (for example, built through the empty constructor and never given any)
		// the fields keep their defaults: report null and both counts zero.
		if (getArguments() != null) {
			report = getArguments().getParcelable("report");
			reportPos = getArguments().getInt("reportPos");
			reportTotal = getArguments().getInt("reportTotal");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.report_details_frag_layout, container,
				false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// prepareLayout must run here rather than in onCreate, because it relies on getView(),
		// which is only non-null after onCreateView has returned the inflated layout.
		setHasOptionsMenu(true);
		prepareLayout();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The cast makes attaching fail right away, with a clearer message, if the host
			// activity does not implement the listener.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * Called with the report's remoteID when a favourite is removed and the launching intent
		 * has the ic_fav extra set to true.
		 */
		public void onUpdateFavourite(int reportID);

		/**
		 * Called after either font button saves a new size.
		 */
		public void onUpdateFontSize();
	}

	/**
	 * Looks up every view, styles it, fills it from report and attaches the handlers; it assumes
	 * the fragment's view is already inflated and the host is a ReportDetails activity, which the
	 * comment handlers cast to.
	 */
	public void prepareLayout() {
		reportTextView = (TextView) getView().findViewById(
				R.id.report_details);
		reportDateTimeView = (TextView) getView().findViewById(
				R.id.report_datetime);
		reportCommentIconView = (TextView) getView().findViewById(
				R.id.report_comments_icon);
		reportCommentCountView = (TextView) getView().findViewById(
				R.id.report_comments_count);
		reportCommentView = (TextView) getView().findViewById(
				R.id.report_comments_view);

		final TextView reportTitleView = (TextView) getView().findViewById(
				R.id.report_title);

		final TextView viewFavReportButton = (TextView) getView()
				.findViewById(R.id.fav_button);

		final NetworkImageView thumb = (NetworkImageView) getView()
				.findViewById(R.id.report_bitmap);

		final TextView reportCountTextView = (TextView) getView()
				.findViewById(R.id.report_count);

		final TextView fontIncrease = (TextView) getView().findViewById(
				R.id.font_increase);
		final TextView fontDecrease = (TextView) getView().findViewById(
				R.id.font_decrease);
		final TextView shareTv = (TextView) getView().findViewById(
				R.id.share_button);

		thumb.setDefaultImageResId(R.drawable.ic_placeholder_large);
		thumb.setErrorImageResId(R.drawable.ic_placeholder_large);

		reportTitleView.setTypeface(AppData.gothic720_typeface(getActivity()));
		reportTextView.setTypeface(AppData.gothic720_typeface(getActivity()));
		reportDateTimeView.setTypeface(AppData
				.gothic720_typeface(getActivity()));

		reportCommentIconView.setTypeface(AppData
				.FontAwesome_typeface(getActivity()));

		reportCommentCountView.setTypeface(AppData
				.gothic720_typeface(getActivity()));
		reportCommentView.setTypeface(AppData.gothic720_typeface(getActivity()));
		reportCountTextView.setTypeface(AppData
				.gothic720_typeface(getActivity()));
		fontIncrease.setTypeface(AppData.gothic720_typeface(getActivity()));
		fontDecrease.setTypeface(AppData.gothic720_typeface(getActivity()));
		viewFavReportButton.setTypeface(AppData
				.FontAwesome_typeface(getActivity()));
		shareTv.setTypeface(AppData.FontAwesome_typeface(getActivity()));

		// The layout's thumbnail size is replaced only when AppData gives a positive width and
		// height; if either is zero or below, the XML size stays.
		if (AppData.getdimHeaderThumbWidth(getActivity()) > 0 && AppData.getdimHeaderThumbHeight(getActivity()) > 0) {
			final ViewGroup.LayoutParams layoutParams = thumb
					.getLayoutParams();
			layoutParams.width = AppData.getdimHeaderThumbWidth(getActivity());
			layoutParams.height = AppData.getdimHeaderThumbHeight(getActivity());
			thumb.setLayoutParams(layoutParams);
		}

		// Applies the stored details text size before any text is set, so the body and date open
		// at the size the user last picked.
		setTextSize(reportTextView);
		setTextSize(reportDateTimeView);

		// For example, position 3 of 10 shows "3/10".
		reportCountTextView.setText(reportPos + "/" + reportTotal);

		if (report != null) {
			if (reportCommentIconView != null
					&& reportCommentCountView != null
					&& reportCommentView != null) {
				final String caller = getActivity().getIntent().getExtras()
						.getString("caller");

				if (caller.equalsIgnoreCase("Favorites")) {
					reportCommentIconView.setVisibility(View.GONE);
					reportCommentCountView.setVisibility(View.GONE);
					reportCommentView.setVisibility(View.VISIBLE);
					reportCommentView.setText("View Comments");
				} else {
					reportCommentIconView.setVisibility(View.VISIBLE);
					reportCommentCountView.setVisibility(View.VISIBLE);
					reportCommentView.setVisibility(View.GONE);

					reportCommentCountView.setText(Integer
							.toString(report.commentCount));
				}
			}

			reportCommentIconView.setVisibility(View.GONE);
			reportCommentCountView.setVisibility(View.GONE);
			reportCommentView.setVisibility(View.GONE);

			reportCommentView.setVisibility(View.GONE);
			reportTitleView.setText(Html.fromHtml(report.title));
			// The limit of 2 splits only at the first line break, either \n or \r\n. "Mon
			// 10:00\nFirst para\nSecond para" gives the date "Mon 10:00" and the body "First
			// para\nSecond para".
			final String[] splittedContent = report.details
					.split("\\r?\\n", 2);

			// With no line break the array has a single element: the date view keeps its old text
			// and the whole details string becomes the body.
			if (splittedContent != null && splittedContent.length != 0) {
				if (splittedContent.length > 1) {
					reportDateTimeView.setText(splittedContent[0]);
				}

				// The remaining newlines become <br> tags first, because Html.fromHtml treats a
				// bare newline as whitespace and would run the paragraphs together.
				reportTextView.setText(Html.fromHtml(splittedContent[splittedContent.length - 1].replaceAll("\n", "<br>")));
			}

			thumb.setImageUrl(report.topBitmapURL,
					AppData.imageLoader);

			// Set tag for thumb, so we can access it later
			thumb.setTag("detail" + report.remoteID);

			// Set tag for reportTextView, so we can access it later
			reportTextView.setTag("TextView" + report.remoteID);

			// The star's colour shows the current favourite state; the click handler below
			// switches between the same two colours.
			if (AppData.isFavorite(report)) {
				viewFavReportButton.setTextColor(Color.parseColor("#F17609"));
			} else {
				viewFavReportButton.setTextColor(Color.parseColor("#ecebeb"));
			}
		}

		reportCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ReportDetails) getActivity()).showCommentList();
			}
		});

		reportCommentCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ReportDetails) getActivity()).showCommentList();
			}
		});

		reportCommentIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ReportDetails) getActivity()).showCommentList();
			}
		});

		shareTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Appends the ref=android parameter with ? or &, depending on whether the URL
				// already has a query: "/story/5" becomes "/story/5?ref=android", and
				// "/story?id=5" becomes "/story?id=5&ref=android".
				final String shareUrl = report.absoluteURL
						+ (report.absoluteURL.indexOf('?') == -1 ? "?ref=android"
								: "&ref=android");

				// custom dialog
				AlertDialog.Builder shareBuilder = new AlertDialog.Builder(
						getActivity());
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View layout = inflater
						.inflate(
								R.layout.custom_share_dlg_layout,
								(ViewGroup) getView().findViewById(
										R.id.share_dlg_layout_root));

				// custom title
				TextView title = new TextView(getActivity());
				// The built TextView replaces the dialog's standard title.
				title.setText("Share");
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				title.setTextColor(Color.WHITE);
				title.setPadding(0, 5, 0, 5);

				// define dialog data
				shareBuilder.setCancelable(false).setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							// The dialog is built non-cancelable, so only this button or a share
							// action that reaches its dismiss call closes it.
							public void onClick(DialogInterface dialog, int id) {
								shareAlert.dismiss();
							}
						});

				// btn share to email
				layout.findViewById(R.id.btn_email).setOnClickListener(
						new View.OnClickListener() {			
							@Override
							public void onClick(View v) {
								// The share body embeds shareUrl, which includes the ref
								// parameter.
								Utils.trackEvent(getActivity(), "SHARE", "Click", "Share on Email", null);
								String shareBody = String
										.format("I'd like you to check out this story:\n%s\n\nShared from Harbor Daily Android App",
												shareUrl);

								final Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								// The message/rfc822 type makes the chooser offer apps that handle
								// email rather than every text handler.
								emailIntent.setType("message/rfc822");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										"Check out this story on Harbor Daily");

								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												shareBody);
								Intent chooser = Intent.createChooser(emailIntent,"Select an App to share this story through.");
								startActivity(chooser);
								shareAlert.dismiss();
							}
						});

				// btn share to facebook
				layout.findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Utils.trackEvent(getActivity(), "SHARE", "Click", "Share on Facebook", null);
						
						// Finds the apps that accept a plain-text ACTION_SEND, then aims the
						// intent straight at the first activity whose class name contains
						// "facebook", so no chooser appears.
						boolean facebookAppFound = false;
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, report.title);
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
						
						List<ResolveInfo> resInfos = v.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
						outerloop:
						for(ResolveInfo resInfo : resInfos)
						{
							if(resInfo.activityInfo.name.contains("facebook"))
							{
								ActivityInfo info = resInfo.activityInfo;
								ComponentName component = new ComponentName(info.applicationInfo.packageName, info.name);
								shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);	
								// FLAG_ACTIVITY_NEW_TASK is set because the intent is started from
								// the clicked view's context rather than through the fragment.
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								shareIntent.setComponent(component);
								v.getContext().startActivity(shareIntent);
								facebookAppFound = true;
								break outerloop;
							}
						}
						
						// if fb app not found, show a dialog
						if(!facebookAppFound)
						{
							// Reached only when no resolved activity matched; the share dialog is
							// dismissed after this either way.
							Utils.showOkDialog(getActivity(), "Please intall facebook app to share.");
						}	
						shareAlert.dismiss();
					}
				});

				// btn share to twitter
				layout.findViewById(R.id.btn_twitter).setOnClickListener(new View.OnClickListener() {	
					
					@Override
					public void onClick(View v) {
						Utils.trackEvent(getActivity(), "SHARE", "Click", "Share on Twitter", null);
						
						// Works like the Facebook handler, but it matches activity names
						// containing the Twitter package string and puts the title and a shortened
						// link in the text instead of the full URL.
						boolean twitterAppFound = false;
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, report.title);
						shareIntent.putExtra(Intent.EXTRA_TEXT, report.title + "\n\r" + Utils.shortenUrl(shareUrl));
						
						List<ResolveInfo> resInfos = v.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
						outerloop:
						for(ResolveInfo resInfo : resInfos)
						{
							if(resInfo.activityInfo.name.contains("com.twitter.android"))
							{
								ActivityInfo info = resInfo.activityInfo;
								ComponentName component = new ComponentName(info.applicationInfo.packageName, info.name);
								shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);	
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								shareIntent.setComponent(component);
								v.getContext().startActivity(shareIntent);
								twitterAppFound = true;
								break outerloop;
							}
						}
						
						// if twitter app not found, show a dialog
						if(!twitterAppFound)
						{
							Utils.showOkDialog(getActivity(), "Please intall twitter app to share.");
						}	
						shareAlert.dismiss();
					}
				});
				
				// btn open in browser
				layout.findViewById(R.id.btn_open_in_browser).setOnClickListener(new View.OnClickListener() {			
					// Does nothing when the report has no absolute URL, and the share dialog then
					// stays open; the browser link uses the plain URL without the ref parameter.
					@Override
					public void onClick(View v) {
						// open in browser
						if(!Utils.isStringEmpty(report.absoluteURL))
						{
							Utils.trackEvent(getActivity(), "SHARE", "Click", "Open in browser", null);
							
							Uri webAddress = Uri.parse(report.absoluteURL);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(webAddress);
					    	startActivity(intent);
					    	shareAlert.dismiss();
						}
					}
				});

				// set dialog view and title
				shareBuilder.setView(layout);
				shareBuilder.setCustomTitle(title);
				
				// The dialog is stored in the static field before it is shown, so the button
				// handlers set up above can dismiss it when clicked.
				shareAlert = shareBuilder.create();
				shareAlert.show();
			}
		});

		fontIncrease
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(final View v) {

						// Turns the current pixel size back into sp by dividing by scaledDensity
						// (for example, 32px at 2.0 gives 16sp), passes that to
						// Utils.getDetailsTextSize and adds one sp to its result.
						final float pixels = reportTextView.getTextSize();
						final float scaledDensity = getResources()
								.getDisplayMetrics().scaledDensity;
						float dSize = pixels / scaledDensity;
						dSize = Utils.getDetailsTextSize(getActivity(), dSize) + 1;

						reportTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								dSize);
						reportDateTimeView.setTextSize(
								TypedValue.COMPLEX_UNIT_SP, dSize);

						// store in shared pref
						Utils.updateDetailsTextSizePref(getActivity(), dSize);

						// The size is saved before the host is told, and the host is told only
						// while the fragment is attached.
						if (mListener != null) {
							mListener.onUpdateFontSize();
						}
						// track event
						Utils.trackEvent(getActivity(), "UI", "Click",
								"Font Plus", (long) (int) Utils.getDetailsTextSize(getActivity(), dSize));
					}
				});

		fontDecrease
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(final View v) {

						final float pixels = reportTextView.getTextSize();
						final float scaledDensity = getResources()
								.getDisplayMetrics().scaledDensity;
						float dSize = pixels / scaledDensity;
						dSize = Utils.getDetailsTextSize(getActivity(), dSize) - 1;

						// Ten sp is the lower limit: when a step would go below 10 nothing is
						// resized or saved, but the click is still tracked, using the rejected
						// value.
						if (dSize >= 10) {
							reportTextView.setTextSize(
									TypedValue.COMPLEX_UNIT_SP, dSize);
							reportDateTimeView.setTextSize(
									TypedValue.COMPLEX_UNIT_SP, dSize);

							// store in shared pref
							Utils.updateDetailsTextSizePref(getActivity(),
									dSize);

							if (mListener != null) {
								mListener.onUpdateFontSize();
							}
						}
						// track event
						Utils.trackEvent(getActivity(), "UI", "Click",
								"Font Minus", (long) (int) Utils.getDetailsTextSize(getActivity(), dSize));
					}
				});

		viewFavReportButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// A true result is treated as "now a favourite" and a false result as
						// "removed"; the star colour and the toast follow that result.
						if (AppData.addRemoveFavorite(getActivity(), report)) {
							viewFavReportButton.setTextColor(Color
									.parseColor("#F17609"));

							Toast.makeText(getActivity(),
									"News added to your favourites",
									Toast.LENGTH_SHORT).show();

							// track event
							Utils.trackEvent(getActivity(),
									"UI", "Click", "Add to favourites", null);
						} else {
							viewFavReportButton.setTextColor(Color
									.parseColor("#ecebeb"));

							Toast.makeText(getActivity(),
									"News removed from your favourites",
									Toast.LENGTH_SHORT).show();

							// track event
							Utils.trackEvent(getActivity(),
									"UI", "Click",
									"Remove from favourites", null);

							// The host is told about a removal only when the launching intent's
							// ic_fav extra is true; adding a favourite never notifies it.
							if (getActivity().getIntent().getExtras()
									.getBoolean("ic_fav")) {
								if (report != null)
									mListener
											.onUpdateFavourite(report.remoteID);
							}
						}
					}
				});
	}
	
	/**
	 * Converts the view's pixel size to sp with scaledDensity, lets Utils.getDetailsTextSize
	 * choose the size from that value, and sets the result in sp.
	 */
	private void setTextSize(TextView view)
	{
		final float pixels = view.getTextSize();
		final float scaledDensity = getResources()
				.getDisplayMetrics().scaledDensity;
		float dSize = pixels / scaledDensity;
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getDetailsTextSize(getActivity(), dSize));
	}
	
	/**
	 * Reapplies the stored text size to the body and date views without rebuilding the layout, so
	 * it is only valid after prepareLayout has set those fields.
	 */
	public void update()
	{
		setTextSize(reportTextView);
		setTextSize(reportDateTimeView);
	}
}
