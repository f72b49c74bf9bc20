/*
 * Shows one entity's comments under a title and image, lets the signed-in user post a comment, and
 * shows that user's profile thumbnail. newInstance stores the arguments in fields. onCreate takes
 * the shared request queue and image loader from a host that implements CommentActivityInterface
 * and listens for the local "user-signIn" broadcast. onActivityCreated wires the views and starts
 * the download. The download's parse callback fills remoteCommentList, which the adapter shares,
 * and the response callback only tells the adapter to redraw. isClosed, set in onDestroy, keeps
 * later callbacks from touching dialogs or toasts.
 */
package com.valtelin.mobileCommenting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.SnrStringRequest;
import com.facebook.widget.ProfilePictureView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends Fragment {

	private static final String MSG_SERVER_NA = "Could not connect to server for data download, please try again later";
	private String INSTANCE_NAME;
	private boolean DEV;
	private int entityID;

	private ArrayList<Comment> remoteCommentList = null;
	private CommentListAdapter customAdapter = null;
	/**
	 * Static, so every instance shares the queue and loader last taken from a host activity in
	 * onCreate; they stay null if no host implements CommentActivityInterface.
	 */
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	private String bitmapURL = null, title = null, commentURL = null;
	private boolean isClosed = false;
	/**
	 * Written by postComment's parse callback and read by its response callback, so the toast
	 * shows the server's "message" value, or MSG_SERVER_NA when that JSON can't be read.
	 */
	private String serverResponseMsg = null;
	private NetworkImageView gPlusThumb;
	private ProfilePictureView fbThumb;
	private ProgressDialog progressDialog = null;

	public static CommentListFragment newInstance(String INSTANCE_NAME, boolean _DEV, 
			String title, String bitmapURL, int entityID, String commentURL) {
		CommentListFragment f = new CommentListFragment();
		f.INSTANCE_NAME = INSTANCE_NAME;
		f.DEV = _DEV;
		f.entityID = entityID;
		f.title = title;
		f.bitmapURL = bitmapURL;
		f.commentURL = commentURL;

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and removed in onDestroy, so setUserThumbnail reruns whenever
		// CommentUtils.registerUser stores a new sign-in while this fragment exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
			      new IntentFilter("user-signIn"));
		if(getActivity() instanceof CommentActivityInterface) {
			requestQueue = ((CommentActivityInterface)getActivity()).getRequestQueue();
			imageLoader = ((CommentActivityInterface)getActivity()).getImageLoader();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.comments_frag_layout, container, false);
	}

	@Override
	public void onDestroy() {
		dismissProgressDialog();
		// Set before unregistering so any request callback arriving afterwards skips its dialog
		// and toast work.
		isClosed = true;
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Created before prepareLayout because the adapter built there keeps this same list
		// object; buildCommentList clears and refills it rather than replacing it.
		remoteCommentList = new ArrayList<Comment>();
		prepareLayout();
		downloadComments();
	}

	void downloadComments() {
		// When offline, nothing is requested and no message is shown, so the list stays empty.
		if(CommentUtils.isConnectedToInternet(getActivity())) {
			showProgressDialog(getActivity(), "Loading...");
			SnrStringRequest request = new SnrStringRequest(commentURL, 
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dismissProgressDialog();
					// The response string is not read here; the rows come from what onParse stored
					// in remoteCommentList.
					refreshList();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(!isClosed) displayToast(MSG_SERVER_NA);
					dismissProgressDialog();
				}
			}, new Response.ParseListener<String>() {
				@Override
				public void onParse(String response) {
					try {
						// A malformed payload is only logged; since the list was cleared first, it
						// holds only the rows parsed before the failure.
						buildCommentList(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			requestQueue.add(request);
		}
	}

	private void prepareLayout() {
		View rootView = getView();
		// Runs from onActivityCreated, after onCreateView has inflated the layout; a null view
		// skips all wiring.
		if(rootView == null) return;

		TextView titleView = (TextView) rootView.findViewById(R.id.title);
		final EditText editText = (EditText) rootView.findViewById(R.id.comment_box);
		final Button button = (Button) rootView.findViewById(R.id.comment_button);
		NetworkImageView imageView = (NetworkImageView) rootView.findViewById(R.id.bitmap);
		ListView listView = (ListView) rootView.findViewById(R.id.listView);

		// Without that host, no view is filled and the button gets no listener.
		if(getActivity() instanceof CommentActivityInterface) {

			if(titleView != null && title != null) {
				titleView.setText(Html.fromHtml(title));
			}

			if(imageView != null) {
				imageView.setDefaultImageResId(R.drawable.ic_placeholder);
				imageView.setErrorImageResId(R.drawable.ic_placeholder);
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads only the placeholder's pixel size without building a bitmap; if decoding
				// fails the sizes are not positive, which the check below guards.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.ic_placeholder, options);
				final int height = options.outHeight;
				final int width = options.outWidth;

				if(width > 0 && height > 0) {
					final ViewGroup.LayoutParams params = imageView.getLayoutParams();
					params.width = width;
					params.height = height;
					imageView.setLayoutParams(params);
				}
				if(bitmapURL != null) {
					imageView.setImageUrl(bitmapURL, imageLoader);
					imageView.setTag("commentList"+entityID);
				}
			}

			if(listView != null) {
				customAdapter = new CommentListAdapter(getActivity(), R.layout.comments_item_layout, remoteCommentList);
				listView.setAdapter(customAdapter);
			}

			// login to comment
			gPlusThumb = (NetworkImageView)rootView.findViewById(R.id.gPlus_profile_thumb);
			fbThumb = (ProfilePictureView)rootView.findViewById(R.id.fb_profile_thumb);
			if(gPlusThumb != null) {
				gPlusThumb.setDefaultImageResId(R.drawable.com_facebook_profile_picture_blank_square);
				// Copies the Facebook view's layout params so both thumbnails sit in the same
				// spot; the Google+ view starts hidden until setUserThumbnail picks it.
				gPlusThumb.setLayoutParams(rootView.findViewById(R.id.fb_profile_thumb).getLayoutParams());
				gPlusThumb.setVisibility(View.GONE);
			}
			setUserThumbnail();

			// comment
			if(button != null && editText != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String enteredText = editText.getText().toString();
						// Only zero-length text is ignored, so whitespace-only text is still
						// handed to the host activity for posting.
						if(!CommentUtils.isStringEmpty(enteredText)) 
							((CommentActivityInterface)getActivity()).postComment(enteredText);
					}
				});
			}
		}
	}

	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setUserThumbnail();
		}
	};
	
	private void setUserThumbnail() {

		// Hides the Facebook picture, then chooses by stored account. "fb" shows the Facebook
		// picture for the stored user id. "gp" shows the stored Google+ image URL at the small
		// preset size. Anything else, such as the empty default, shows the Facebook view without
		// setting an id here.
		if(fbThumb != null)	fbThumb.setVisibility(View.GONE);
		if(CommentUtils.getAcc(getActivity()).equalsIgnoreCase("fb") && fbThumb != null) {
			fbThumb.setVisibility(View.VISIBLE);
			fbThumb.setProfileId(CommentUtils.getUId(getActivity()));
		}
		else if(CommentUtils.getAcc(getActivity()).equalsIgnoreCase("gp") && gPlusThumb != null) {
			gPlusThumb.setVisibility(View.VISIBLE);
			final int size = getActivity().getResources().getDimensionPixelSize(R.dimen.com_facebook_profilepictureview_preset_size_small);
			gPlusThumb.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
			gPlusThumb.setImageUrl(CommentUtils.getImgUrl(getActivity()), imageLoader);
		}
		else if(fbThumb != null) fbThumb.setVisibility(View.VISIBLE);
	}

	void buildCommentList(final String RESULT) throws JSONException {

		// Clears in place so the adapter keeps pointing at the same list.
		if(remoteCommentList == null) remoteCommentList = new ArrayList<Comment>();
		remoteCommentList.clear();

		//parsing the JSON array
		final JSONArray jArr = new JSONArray(RESULT);

		//forming the object and adding to view list
		for(int i = 0; i < jArr.length(); i++) {
			final Comment comment = new Comment();
			final JSONObject json = jArr.getJSONObject(i);

			// Each element needs "id", "user_name", "comment" and "time", and a missing key throws
			// JSONException. An id such as " 42 " is trimmed to 42, while a non-numeric one throws
			// NumberFormatException.
			comment.remoteID = Integer.parseInt(json.getString("id").trim());
			comment.name = json.getString("user_name");
			comment.comment = json.getString("comment");
			comment.time = json.getString("time");
			remoteCommentList.add(comment);
		}
	}

	public void postComment(final Context context, RequestQueue requestQueue, 
			String commentUpdateURL, String bitmapURL, boolean DEV, 
			int entityID, String enteredText) {

		if(CommentUtils.isConnectedToInternet(context)) {
			showProgressDialog(context, "Loading...");
			try {
				// commentUpdateURL is a format string filled in order with entityID and the
				// URL-encoded user id, user name, account and text. For example,
				// "...?e=%d&u=%s&n=%s&a=%s&c=%s" with entityID 7 and text "hi there" ends in
				// "e=7&...&c=hi+there".
				final String URL = String.format(Locale.US, commentUpdateURL, 
						entityID, URLEncoder.encode(CommentUtils.getUId(context),"utf-8"),
						URLEncoder.encode(CommentUtils.getUserName(context),"utf-8"),
						URLEncoder.encode(CommentUtils.getAcc(context),"utf-8"),
						URLEncoder.encode(enteredText,"utf-8")
						);

				SnrStringRequest mStringRequest = new SnrStringRequest(URL,
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissProgressDialog();
						// Only a CommentBaseActivity context shows the server's message; other
						// contexts just see the dialog close.
						if(context instanceof CommentBaseActivity)
							((CommentBaseActivity)context).displayToast(serverResponseMsg);	
					}
				},  new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(context instanceof CommentBaseActivity)
							((CommentBaseActivity)context).displayToast(MSG_SERVER_NA);
						dismissProgressDialog();
					}
				}, new Response.ParseListener<String>() {
					@Override
					public void onParse(String response) {
						try {
							final JSONObject json = new JSONObject(response);
							serverResponseMsg = json.getString("message");
						} catch (JSONException e) {
							serverResponseMsg = MSG_SERVER_NA;
						}
					}
				});
				requestQueue.add(mStringRequest);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// expected to run.
				e.printStackTrace();
			}

		}
	}

	void dismissProgressDialog() {
		// After onDestroy neither dialog method touches the dialog, since its window may already
		// be gone.
		if(!isClosed) {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
	
	void showProgressDialog(Context context, String message) {
		if(!isClosed) {
			// Each call replaces the field, so dismissProgressDialog can close only the last
			// dialog shown. The dialog is indeterminate, and Back cancels it but touches outside
			// do not.
			progressDialog = ProgressDialog.show(context, "", message, true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	void refreshList() {
		// Needs the customAdapter that prepareLayout creates, which happens only when the layout
		// has a list view and the host implements CommentActivityInterface.
		customAdapter.notifyDataSetChanged();
	}

	void displayToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
}
