/*
 * Android activity that lets a user log in or sign up with a remote service, then pick or capture
 * photos and videos, queue them in a list and upload them with a caption. A ViewFlipper holds
 * three pages: upload, login and signup. The upload page opens when a username is stored in the
 * "GEO" preferences. Login and signup run postData on a worker thread; it stores the HTTP response
 * and a reader over its body in fields, then posts a handler Runnable to the UI thread that reads
 * them. Chosen media arrive in onActivityResult as FileSelection objects kept in selectedFiles and
 * mirrored into adapterList for the list view. The upload thread walks a snapshot of
 * selectedFiles, reports progress in a dialog, and removes what it sent on the UI thread.
 */
package com.valtelin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.FileSelection;
import com.valtelin.utils.AdvanceListAdapter;
import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.FileUploader;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UploadTab extends Drawer
{
	/**
	 * Static, so the values are shared by every instance of this screen. onStop writes them to
	 * preferences and isUserLoggedIn reads them back; an empty username counts as logged out.
	 */
	public static String 							userid = "";
	public static String 							username = "";

	/**
	 * The flipper's children are inserted at the three position fields below, so those fields must
	 * stay 0, 1, 2 to match the insertion order in onCreate.
	 */
	private ViewFlipper							 	flipper = null;
	/**
	 * Written by postData on a worker thread and read by handleLoginReturn or handleSignupReturn
	 * once postData posts them to the UI thread. Each request overwrites it.
	 */
	private HttpResponse				 			response = null;

	private int 									flipperTabViewPosition = 0;
	private int 									flipperLoginViewPosition = 1;
	private int 									flipperSignupViewPosition = 2;
	/**
	 * Reader over the body of the latest response. Set in postData and consumed line by line by
	 * loginSignupCommon or the signup error branch.
	 */
	private BufferedReader 							streamReader = null;
	
	/**
	 * Spinner shown while login or signup runs. It is separate from progressDlg, which tracks
	 * uploads, and dismissProgressDialog closes both.
	 */
	private ProgressDialog							progressDialog = null;
	private ProgressBar								progressBar = null;
	public  TextView									progressText = null;
	/**
	 * Holds the media queued for upload and is the list that gets changed. addFileSelection
	 * rejects entries whose fileName is already present, and the upload thread removes the items
	 * it sent.
	 */
	private ArrayList<FileSelection>				selectedFiles = new ArrayList<FileSelection>();
	/**
	 * Backing list handed to fileListAdapter. refreshMediaList rebuilds it from selectedFiles, so
	 * change selectedFiles and refresh rather than editing this list directly.
	 */
	private ArrayList<BaseAdapterItem>			    adapterList = new ArrayList<BaseAdapterItem>();
	/**
	 * Latest note dialog from showNote. Its OK button dismisses whatever dialog this field holds
	 * at the time of the click.
	 */
	private AlertDialog								alert;
	private UploadListAdapter				fileListAdapter;
	/**
	 * Address typed at login or signup, kept so handleLoginReturn can save it to preferences after
	 * a successful login.
	 */
	private String									email = ""; 

	public  Thread									uploadThread = null;
	/**
	 * Holds the gallery chooser dialog so its buttons can dismiss it. showItemRemovalDlg also
	 * assigns its confirmation dialog here.
	 */
	public  AlertDialog								pickDlg;
	public  AlertDialog								camDlg;
	public  AlertDialog								progressDlg;
	/**
	 * Id passed to showDialog after a fully successful upload; onCreateDialog builds the matching
	 * dialog.
	 */
	private 									 final int DLG_UPLOAD_DONE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Utils.trackScreen(this, "Geo Dost");

	    super.onCreate(savedInstanceState);

		setContentView(R.layout.upload_layout);
		
		// The three pages are inflated into the flipper at fixed indices, so setDisplayedChild
		// with a position field picks a page.
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.addView(	View.inflate(getApplicationContext(), R.layout.tab_upload_layout,			null),   
							flipperTabViewPosition,  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		flipper.addView(	View.inflate(getApplicationContext(), R.layout.upload_login_layout,			null),   
			    			flipperLoginViewPosition,  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		flipper.addView(	View.inflate(getApplicationContext(), R.layout.upload_signup_layout,		null),   
								flipperSignupViewPosition, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		// isUserLoggedIn also reloads userid and username from preferences, so it must run before
		// setLayoutParas shows the username.
		if (isUserLoggedIn())
			flipper.setDisplayedChild(flipperTabViewPosition);
		else
			flipper.setDisplayedChild(flipperLoginViewPosition);
		
		setLayoutParas();		
		prepareDrawerLayout("Geo dost");
	}
	
	@Override
	public void onStop()
	{
	    // Saves the in-memory login state on every stop. After a logout both strings are empty
	    // here, and the next isUserLoggedIn returns false.
	    SharedPreferences 	settings = getSharedPreferences("GEO", MODE_PRIVATE);
	    SharedPreferences.Editor edit = settings.edit();
		edit.putString("USERID", userid);
		edit.putString("USERNAME", username );
		
		edit.commit();
		
		// Closes any upload or login dialog so none stays tied to a stopped activity.
		dismissProgressDialog();

		super.onStop();
	}

	/**
	 * Checks for a camera by opening it and releasing it at once. Camera.open returns null when
	 * the device has no back-facing camera, and any exception, such as a camera held by another
	 * app, also gives false.
	 */
	public boolean isCameraAvailable() 
	{
		Camera c = null;
		boolean bRet = false;
		try
		{
		    c = Camera.open();
		    if(c!=null)
		    {
		      bRet = true;
		      c.release();
		    }
		}
		catch (Exception exc)
		{
			Log.e("SNR", "Error accessing camera");
			exc.printStackTrace();
		}
		
	    return bRet;
	}

	public boolean isUserLoggedIn()
	{
	    
		// restore details from prefs
	    SharedPreferences 	settings = getSharedPreferences("GEO", MODE_PRIVATE);
	    
		// The current static values are the defaults, so a missing preference keeps what is
		// already in memory.
		username = settings.getString("USERNAME", username);
		userid = settings.getString("USERID", userid);
		
		return !Utils.isStringEmpty(username);
	}
	/**
	 * Wires up every control on the three flipper pages. The adapter must be created and attached
	 * before refreshMediaList runs, because that method calls notifyDataSetChanged on
	 * fileListAdapter.
	 */
	public void setLayoutParas() 
	{

		((TextView) findViewById(R.id.edit_username)).setText(Utils.getEmail(UploadTab.this));
		ListView									listView = (ListView) findViewById(R.id.upload_list);
		
		fileListAdapter = new UploadListAdapter (UploadTab.this, R.layout.upload_item_layout, adapterList, R.drawable.ic_placeholder_small);

		listView.setAdapter(fileListAdapter);
		
		refreshMediaList();
		
		// Disables the camera button when isCameraAvailable fails, so showCameraDlg cannot be
		// reached on such devices.
		if ( !isCameraAvailable() )
			findViewById(R.id.btn_camera).setEnabled(false);
		
		((TextView)    findViewById(R.id.text_username)).setText(username);
		
		((ImageButton) findViewById(R.id.btn_pickfile)).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Hides the keyboard so the chooser dialog is not covered by it.
				InputMethodManager inputManager = (InputMethodManager) UploadTab.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(( (EditText)findViewById(R.id.edit_details)).getWindowToken(), 0);
				
				showPickDlg();
			}
		});

		((ImageButton) findViewById(R.id.btn_camera)).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				InputMethodManager inputManager = (InputMethodManager) UploadTab.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(( (EditText)findViewById(R.id.edit_details)).getWindowToken(), 0);

				showCameraDlg();
			}
		});
		
		((Button) findViewById(R.id.btn_upload)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				InputMethodManager inputManager = (InputMethodManager) UploadTab.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(( (EditText)findViewById(R.id.edit_details)).getWindowToken(), 0);

				// The upload starts only with a non-empty caption and at least one queued file;
				// otherwise a toast names what is missing.
				if(Utils.isStringEmpty(((EditText)findViewById(R.id.edit_details)).getText().toString()))
					Toast.makeText(getApplicationContext(),"Please enter details", Toast.LENGTH_SHORT).show();
				else
				if (selectedFiles.size()==0)
					Toast.makeText(getApplicationContext(),"Please select an image/video", Toast.LENGTH_SHORT).show();
				else
				{
					// Runs the whole batch off the UI thread. Every view change goes through
					// runOnUiThread, and the upload button stays disabled until the final UI
					// Runnable enables it again.
					uploadThread = new Thread(new Runnable() {
						
						@Override
						public void run()
						{
				    		String 								serverUrl = "";
				    		int									filesuploaded = 0;
				    		Hashtable <String, String>			data = new Hashtable <String, String>();
				    		final ArrayList<FileSelection> 		uploadeditems = new ArrayList<FileSelection>();

				    		data.put("title",  ((EditText)findViewById(R.id.edit_details)).getText().toString());
						    data.put("source", "And");
						    data.put("userid", userid);
				    		
				    		runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									((Button)findViewById(R.id.btn_upload)).setEnabled(false);
								}
							});
				    		
				    		// Shallow snapshot, so UI-thread additions or removals in
				    		// selectedFiles during the upload cannot shift the indices this loop
				    		// uses. The FileSelection objects themselves are shared.
				    		final ArrayList<FileSelection>		 duplicateList = (ArrayList<FileSelection>)selectedFiles.clone();
				    		
					    	// Settings.forceStopUpload is tested before each file, so Cancel stops
					    	// the batch after the file being sent finishes.
					    	for (int i = 0; i < duplicateList.size() && Settings.forceStopUpload==false; i++) 
						    {
					    		FileSelection 					item = duplicateList.get(i);

					    		// Picks the endpoint suffix. With 3 files: i=0 gets "start", i=1
					    		// gets "more", i=2 gets "end". A single file goes straight to
					    		// "end". If the first file fails, filesuploaded stays 0, so the
					    		// next file is sent to "start" again.
					    		if (filesuploaded==0 && i!=duplicateList.size()-1)
					    			serverUrl = String.format("https://api.media-portal.example/news/mobile/post/%s/", "start");
					    		else
					    		if (i==duplicateList.size()-1)
					    			serverUrl = String.format("https://api.media-portal.example/news/mobile/post/%s/", "end");
					    		else
					    			serverUrl = String.format("https://api.media-portal.example/news/mobile/post/%s/", "more");
					    		
						    	try
						    	{
						    		FileUploader 				uploader = null;
						    		
						    		// Progress -1 tells startProgressDialog to build the dialog.
						    		// Later calls pass i, the count of files already tried, so for
						    		// 3 files the bar reads 0, 1, 2 out of 3.
						    		if (i==0)
						    			startProgressDialog(String.format("Uploading %s of %s", i+1, duplicateList.size()), -1, duplicateList.size());
						    		else
						    			startProgressDialog(String.format("Uploading %s of %s", i+1, duplicateList.size()), i,  duplicateList.size());
						    			
						    		if ( item.isImage() )
							    	{
						    			Utils.trackEvent(UploadTab.this, "Upload", "Start", "Upload image", null);

						    			// Chooses the name argument. With no filePath it is the
						    			// extension of fileName; with external storage it is the
						    			// extension of filePath; otherwise it is the whole
						    			// fileName. For "clip.jpg", substring after the last '.'
						    			// gives "jpg". With no dot, lastIndexOf is -1, so the
						    			// whole string is kept.
						    			if (item.filePath==null)
							    			uploader = new FileUploader(serverUrl, data, "file", item.fileName.substring(item.fileName.lastIndexOf('.')+1), "image/jpeg", item.filePath);
						    			else
						    			if (Utils.isExtMemAvailable(new StringBuilder()))
			    							uploader = new FileUploader(serverUrl, data, "file", item.filePath.substring(item.filePath.lastIndexOf('.')+1), "image/jpeg", item.filePath);
						    			else
			    							uploader = new FileUploader(serverUrl, data, "file", item.fileName, "image/jpeg", item.filePath);
							    	}
							    	else
							    	{
						    			Utils.trackEvent(UploadTab.this, "Upload", "Start", "Upload video", null);

										uploader = new FileUploader(serverUrl, data, "file", item.fileName.substring(item.fileName.lastIndexOf('.')+1), "video/3gp", item.filePath);
							    	}

						    		// Only a send that returns without throwing counts. A thrown
						    		// exception skips the counter and the uploadeditems entry, and
						    		// is logged.
						    		uploader.send(UploadTab.this, item.data);
						    		
						    		filesuploaded++;
						    		uploadeditems.add(item);
						    	}
						    	catch (Exception exc)
						    	{
						    		Log.e("SNR", "Upload failed", exc);
						    	}
						    }; 
					    	
					    	// Called before the result Runnable is posted, so the progress dialog
					    	// closes before the completion dialog or note appears.
					    	dismissProgressDialog();

					    	final int successfulUploads = filesuploaded; 
					    	
				    		runOnUiThread(new Runnable() {
								
								@Override
								public void run() 
								{
									// A full success clears the caption and shows the managed
									// completion dialog. A partial result shows a retry note, but
									// only when the user did not cancel, so a cancelled batch
									// shows no message.
									if (successfulUploads==duplicateList.size() && Settings.forceStopUpload==false)
									{
										showDialog(DLG_UPLOAD_DONE);
										
										((EditText)findViewById(R.id.edit_details)).setText("");
									}
									else
									if (Settings.forceStopUpload==false)
										showNote("Upload got interrupted. Please try again.");

									// Only files that were sent leave the queue, so failed ones
									// stay listed for a retry.
									for (int i=0;i<uploadeditems.size();i++)
									{								
										int		index = selectedFiles.lastIndexOf(uploadeditems.get(i));
										
										if (index>=0)
										{
											selectedFiles.remove(index);
											refreshMediaList();
										}
										
										// recycled only now that the list no longer shows it
							    		if (uploadeditems.get(i).thumbnail!=null)
							    		{
											uploadeditems.get(i).thumbnail.recycle();
											uploadeditems.get(i).thumbnail = null;
							    		}
									}
									
									// Resets the cancel flag here so the next batch does not stop
									// at its first check.
									Settings.forceStopUpload = false;
									((Button)findViewById(R.id.btn_upload)).setEnabled(true);
								}
							});
						}
					});
		    		
		    		uploadThread.start();
				}
			}
		});
		
		((Button) findViewById(R.id.button_login_login)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				InputMethodManager inputManager = (InputMethodManager) UploadTab.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(( (EditText)findViewById(R.id.edit_username)).getWindowToken(), 0);

				// Login form check: username of at least 3 characters and password of at least 5,
				// otherwise no request is sent.
				if(((EditText) findViewById(R.id.edit_username)).getText().toString().length() < 3 ||
					((EditText) findViewById( R.id.edit_password)).getText().toString().length() < 5) 
					showNote("Please enter a valid username and password");
				else 
				{
					// The worker runs doPostLoginData, which reads the form fields and calls
					// postData. email is copied before start so handleLoginReturn can save it.
					Thread thread =  new Thread(null, doPostLoginData);
					
					email = ((EditText) findViewById(R.id.edit_username)).getText().toString();
					
					thread.start();
					dismissProgressDialog();
					// This click runs on the UI thread, while the worker's handler is posted to
					// that thread's queue. The handler's dismissProgressDialog therefore runs
					// after this dialog exists.
					progressDialog = ProgressDialog.show(UploadTab.this, "", "Authenticating, please wait...", true);
					
					// Created on the UI thread, so handleMessage runs there. It closes the spinner
					// after 10000 ms even if the server never answers.
					Handler h = new Handler() {
						public void handleMessage(Message m) {
							dismissProgressDialog();
						}
					};
					
					h.sendMessageDelayed( new Message(), 10000);
				}
			}
		});
		
		((Button) findViewById(R.id.button_signup_submit)).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				InputMethodManager inputManager = (InputMethodManager) UploadTab.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(( (EditText)findViewById(R.id.edit_signup_name)).getWindowToken(), 0);

				// verify signup info is okay
				if(((EditText) findViewById(R.id.edit_signup_name)).getText().toString().length() < 3)
				{
					showNote("Please enter a valid name");
				} 
				else if ( ((EditText) findViewById(R.id.edit_signup_email)).getText().toString().contains("@") == false ) 
				{
					showNote("Please enter a valid email address");
				} 
				else if (((EditText) findViewById(R.id.edit_signup_email)).getText().toString().length() < 5) 
				{
					showNote("Please enter a valid email address");
				} 
				else if (((EditText) findViewById( R.id.edit_signup_password)).getText().toString().length() < 6)
				{
					showNote("Password must be 6 characters long");
				} 
				else 
				{
					// Same worker, spinner and 10-second fallback pattern as login, but the worker
					// runs doPostSignupData and the reply goes to handleSignupReturn.
					Thread thread =  new Thread(null, doPostSignupData);
					
					email = ((EditText) findViewById(R.id.edit_signup_email)).getText().toString();
					
					thread.start();
					dismissProgressDialog();
					progressDialog = ProgressDialog.show(UploadTab.this, "", "Sending signup request, please wait...", true);
					
					Handler h = new Handler() {
						public void handleMessage(Message m) {
							dismissProgressDialog();
						}
					};
					
					h.sendMessageDelayed( new Message(), 10000);
				}
			}
		});
		
		((Button) findViewById(R.id.button_login_signup)).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				InputMethodManager inputManager = (InputMethodManager) UploadTab.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(( (EditText)findViewById(R.id.edit_username)).getWindowToken(), 0);
				
				flipper.scrollTo(0, 0);
				flipper.setDisplayedChild(flipperSignupViewPosition);
			}
		});
		
		((Button) findViewById(R.id.button_signup_cancel)).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				InputMethodManager inputManager = (InputMethodManager) UploadTab.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(( (EditText)findViewById(R.id.edit_username)).getWindowToken(), 0);

				// Clears the signup form before going back to the login page, so a later visit
				// starts empty.
				resetSignupFields();

				flipper.scrollTo(0, 0);
				flipper.setDisplayedChild(flipperLoginViewPosition);
			}
		});
		
		((Button) findViewById(R.id.btn_logout)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				((TextView) findViewById(R.id.edit_username)).setText(Utils.getEmail(UploadTab.this));

				InputMethodManager inputManager = (InputMethodManager) UploadTab.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(( (EditText)findViewById(R.id.edit_username)).getWindowToken(), 0);
				
				// Clears login state only in memory; onStop later saves these empty values, so the
				// next isUserLoggedIn returns false.
				userid = "";
				username = "";
				
				((EditText)findViewById(R.id.edit_details)).setText("");

				flipper.scrollTo(0, 0);
				flipper.setDisplayedChild(flipperLoginViewPosition);
			}
		});
	}

	/**
	 * isFinishing guards against showing a dialog on an activity that is closing. The dialog
	 * cannot be cancelled, so only OK closes it.
	 */
	public void showNote(String string) 
	{
		if (isFinishing()==false)
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(string).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					alert.dismiss();
				}});

			alert = builder.create();
			alert.show();
		}
	}
	
	// post data to specified URL as a URL-encoded form
	public void postData( String url, List<NameValuePair> data, Runnable runnable) 
	{
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		// Runs synchronously on the calling thread and must not be called from the UI thread. The
		// login and signup Runnables call it from their worker threads.
		HttpPost httppost = new HttpPost(url);

		try 
		{
			// Sends the pairs as an application/x-www-form-urlencoded body.
			httppost.setEntity( new UrlEncodedFormEntity( data) );			
			response = httpclient.execute( httppost );
			InputStream inputStream =  response.getEntity().getContent();
			// The body is decoded as UTF-8 and left open for the handler Runnable, which reads the
			// first line.
			streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

			// The handler is posted only after response and streamReader are set, so it sees this
			// request's values. A network or protocol failure posts the unavailable note instead,
			// and the handler never runs.
			runOnUiThread(runnable);
		} 
		catch (ClientProtocolException e) 
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					showNote("Remote server is unavailable, please try again later");
				}
			});
		} 
		catch (IOException e) 
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					showNote("Remote server is unavailable, please try again later");
				}
			});
		}
	}

	/**
	 * Field holding a Runnable for a background thread. It reads the login EditTexts at run time
	 * and posts the reply to handleLoginReturn.
	 */
	public Runnable doPostLoginData = new Runnable() 
	{
		public void run() 
		{
			List<NameValuePair> data = new ArrayList<NameValuePair>(2);
			 
			data.add( new BasicNameValuePair("username", ((EditText) findViewById(R.id.edit_username)).getText().toString() ) );
			data.add( new BasicNameValuePair("password", ((EditText) findViewById(R.id.edit_password)).getText().toString() ) );
			 
			postData("https://api.media-portal.example/news/mobile/login/", data, handleLoginReturn); // POST values on separate thread
		}
	};
	
	/**
	 * Background Runnable for signup. It sends name, email and password, and the reply goes to
	 * handleSignupReturn.
	 */
	public Runnable doPostSignupData = new Runnable() 
	{
		public void run() 
		{
			List<NameValuePair> data = new ArrayList<NameValuePair>(2);
			 
			data.add( new BasicNameValuePair("name", ((EditText) findViewById(R.id.edit_signup_name)).getText().toString()) );
			data.add( new BasicNameValuePair("email", ((EditText) findViewById(R.id.edit_signup_email)).getText().toString()));
			data.add( new BasicNameValuePair("password", ((EditText) findViewById(R.id.edit_signup_password)).getText().toString() ));
			 
			postData("https://api.media-portal.example/news/mobile/signup/", data, handleSignupReturn); // POST values on separate thread
		}
	};
	
	/**
	 * UI-thread handler for the login reply. It reads the shared response and streamReader left by
	 * postData.
	 */
	public Runnable handleLoginReturn = new Runnable() 
	{
		// login completed (successfully or not)
		public void run() 
		{
			// Closes the spinner first. A 200 reply is then parsed by loginSignupCommon, a 500
			// reply clears the password and shows a failure note, and any other status leaves the
			// screen as it is.
			dismissProgressDialog();

			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{
				// A 200 status alone does not mean success. The body must also parse as
				// "userid:username", otherwise it counts as a failed login.
				if( loginSignupCommon() )
				{
					// reset login fields
					resetLoginFields();

					// save email address in preferences
					Utils.updateUserEmailPref(UploadTab.this, email);
					
					showNote("Login complete" + "\n" + "You are now logged in as " + username);
				}
				else
				{
					((EditText) findViewById(R.id.edit_password)).setText("");
					showNote("Login failed." + "\n" + "Please verify username & password and try again.");
				}
				
			} 
			else if(response.getStatusLine().getStatusCode() == 500) 
			{
				((EditText) findViewById( R.id.edit_password)).setText("");
				showNote("Login failed." + "\n" + "Please verify username & password and try again.");
			}
		}
	};

	// signup completed (successfully or not)
	public Runnable handleSignupReturn = new Runnable() 
	{
		// UI-thread handler for the signup reply. It reads the same shared response and
		// streamReader fields.
		public void run() 
		{
			dismissProgressDialog();
			
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{
				// reset signup fields
				resetSignupFields();
				
				// If the 200 body parses as "userid:username", the user is logged in and moved to
				// the upload page. Otherwise signup counts as done and the login page is shown so
				// the user can log in.
				if( loginSignupCommon() )
					showNote("Signup complete" + "\n" + "You are now logged in as " + username);
				else
				{// signup was successful, return to login flipper
					flipper.scrollTo(0, 0);
					flipper.setDisplayedChild(flipperLoginViewPosition);
					showNote("Signup complete.");
				}
			} 
			else if(response.getStatusLine().getStatusCode() == 500)
			{
				// On a 500 status, the first line of the body is shown to the user as the error
				// message.
				String line = null;
				
				try {
					line = streamReader.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				} 

				showNote(line);
			}
		}
	};

	// create a dialog to notify user of some event
	@Override
	public Dialog onCreateDialog(int dialogID)
	{
		// Managed dialog: showDialog calls this the first time an id is used and reuses the result
		// afterwards. Unknown ids return null.
		AlertDialog  dialog = null;
		
		switch (dialogID) 
		{
			case DLG_UPLOAD_DONE: 
			{
					AlertDialog.Builder  builder = new AlertDialog.Builder(UploadTab.this);
	
				    builder.setTitle("Upload complete");
				    builder.setMessage("You can view your post by visiting http://api.media-portal.example/");
	
				    dialog = builder.create();
				    break;
			}
		}
		return dialog;
	}

	/**
	 * Ignores a file whose fileName matches a queued one, so picking the same gallery item twice
	 * adds it once. Camera shots get time-based names and do not collide this way.
	 */
	private void addFileSelection(FileSelection file)
	{
		for (int i=0;i<selectedFiles.size();i++)
	    	if (selectedFiles.get(i).fileName.equals(file.fileName)==true)
	    		return;
	    
	    selectedFiles.add( file );
	}
	
	/**
	 * Rebuilds the adapter's list from selectedFiles, keeping the order, then tells the list view
	 * to redraw.
	 */
	private void refreshMediaList() 
	{
	    adapterList.clear();

	    for (int i=0;i<selectedFiles.size();i++)
	    	adapterList.add( selectedFiles.get(i) );

	    // notify that list is updated
	    fileListAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns a finished picker or camera activity into a FileSelection. Results that are not
	 * RESULT_OK are ignored, and the request code picks how the Intent is read.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode==Activity.RESULT_OK)
		{
		    FileSelection 	file = new FileSelection(UploadTab.this);

			// 4608: picture from gallery, 4609: camera picture, 4610: recorded video, 4611: video from gallery
			switch (requestCode) 
			{
			    case Settings.Actions.SELECT_PICTURE: 
			    	{
				    	// Gallery picture: the whole image is decoded as the thumbnail. If
				    	// decoding fails, thumbnail stays null and the check after the switch
				    	// drops the selection.
				    	if (data.getData()!=null)
				    	{
				    		InputStream 	io = null;
				    		
					        try 
					        {
				                io = getContentResolver().openInputStream( data.getData());
				                file.thumbnail = BitmapFactory.decodeStream(io);
				            } 
					        catch (FileNotFoundException e) 
				            {
				                Log.e("cpsample", "file not found " + data.getData(), e);
				            } 
				        	finally 
				        	{
					            if ( io != null) 
					            {
					                try 
					                {
					                    io.close();
					                } 
					                catch (IOException e)
					                {
					                    Log.e("cpsample", "could not close stream", e);
					                }
					            }
				            }
					        // filePath comes from the media store DATA column and fileName from
					        // DISPLAY_NAME; the Intent itself is kept for the uploader.
					        file.filePath = getPath(data.getData());
					        file.fileName = getFilename(data.getData());
				    		file.fileType = "Photo";
				    		file.data     = data;
				    	}
			    		break;
			    	}
			    case Settings.Actions.CAMERA_PIC_REQUEST: 
			    	{
			    		Bundle 				bundle = data.getExtras();
			    		
			    		if (bundle!=null)
			    		{
					    	try
					    	{
					    		file.fileType = "Photo";
					    		// Camera result: the "data" extra holds the small bitmap the
					    		// capture app returns, and that bitmap becomes the thumbnail.
					    		file.thumbnail = (Bitmap)bundle.get("data");
					    		// Names the shot by uptime in milliseconds, so an uptime of 123456
					    		// gives "123456.jpg" and shots do not collide in addFileSelection.
					    		file.fileName  = SystemClock.uptimeMillis() +".jpg";
					    		
					    		// Without external storage filePath is "" rather than null, so the
					    		// upload thread later passes the whole fileName.
					    		if (Utils.isExtMemAvailable(new StringBuilder()))
									file.filePath  = Utils.getExternalCache(UploadTab.this).getAbsolutePath() + File.separator + file.fileName;
					    		else
									file.filePath  = "";
					    		
					    		// Any exception in this branch is swallowed. The later check then
					    		// decides from whether thumbnail was set.
					    		Utils.cacheStoreThumb(this, file.fileName, file.thumbnail);
					    	}
					    	catch (Exception exc)
					    	{}
			    		}
			    		break;
			    	}
			    	// Recorded and gallery videos are read the same way. No thumbnail is made,
			    	// which is why the check below adds videos without one.
			    	case Settings.Actions.CAMERA_VIDEO_REQUEST: 
			    	{
				    	if (data.getData()!=null)
				    	{
					        file.filePath = getPath(data.getData());
					        file.fileName = getFilename(data.getData());
				    		file.fileType = "Video";
				    		file.data     = data;
				    	}
				    	break;
				    }
			    	case Settings.Actions.SELECT_VIDEOS: 
			    	{
				    	if (data.getData()!=null)
				    	{
					        file.filePath = getPath(data.getData());
					        file.fileName = getFilename(data.getData());
				    		file.fileType = "Video";
				    		file.data     = data;
				    	}
				    	break;
				    }
			    }

			    // Pictures need a decoded thumbnail, while both video request codes are always
			    // added.
			    if (file.thumbnail!=null || Settings.Actions.SELECT_VIDEOS==requestCode || Settings.Actions.CAMERA_VIDEO_REQUEST==requestCode)
			    {
			    	addFileSelection(file);

					// onActivityResult already runs on the UI thread, so this Runnable runs at
					// once.
					runOnUiThread(new Runnable() 
			    		{
						
						@Override
						public void run() 
						{
							refreshMediaList();
						}
						});
			   }
		}
	}
	
	/**
	 * Resolves a Uri to a file-system path. A content Uri is looked up through the media store
	 * DATA column, a file Uri gives its path part, and null or any other scheme gives "".
	 */
	public String  getPath(Uri uri) 
	{
		String 		path = "";
		
		if (uri==null)
			return "";
		
		String 	uriString = uri.toString();
		
		if (uriString.startsWith("content"))
		{
		    String[] 		projection = { MediaStore.Images.Media.DATA };

		    // loadInBackground is called directly, so the query runs synchronously on the calling
		    // thread.
		    CursorLoader 	loader = new CursorLoader(getApplicationContext(), uri, projection, null, null, null);
			Cursor 			cursor = loader.loadInBackground();
		    
		    // Reads the first row only; a content Uri points to one item.
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    path = cursor.getString(column_index);
		    cursor.close();
		}
		else
		if (uriString.startsWith("file"))
			path = uri.getPath();

	    return path;
	}

	/**
	 * Returns a display name: the DISPLAY_NAME column for a content Uri, the last path segment for
	 * a file Uri, and "" for null or other schemes.
	 */
	public String  getFilename(Uri uri) 
	{
		String 		fileName = "";
		
		if (uri==null)
			return fileName;

		String 	uriString = uri.toString();

		if (uriString.startsWith("content"))
		{
			try
			{
			    String[] 		projection = {  MediaStore.Images.Media.DISPLAY_NAME};
			    // managedQuery ties the cursor to this activity's lifecycle, so it is not closed
			    // here.
			    Cursor 			cursor = managedQuery(uri, projection, null, null, null);
			    int 			column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

			    cursor.moveToFirst();
			    
			    fileName = cursor.getString(column_index);
			}
			catch (Exception exc)
			{
				// Any query failure falls back to the last segment of the Uri path.
				fileName = uri.getLastPathSegment();
			}
		}
		else
		if (uriString.startsWith("file"))
			fileName = uri.getLastPathSegment();

		return fileName;
	}

	/**
	 * Builds or updates the upload progress dialog on the UI thread. A negative progress builds
	 * it; any other value only updates the bar and text, which exist only after that first call.
	 */
	private void startProgressDialog(final String displayText, final int progress, final int maxProgress) 
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
			    try 
			    {
					// Only the first call of a batch passes -1, so progressBar and progressText
					// are set here and reused by later updates.
					if (progress<0)
					{
						LinearLayout            v = (LinearLayout) View.inflate(UploadTab.this, R.layout.progressbar_horizontal_layout, null);
						
						progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
						progressText = (TextView) v.findViewById(R.id.progress_text);
		
						progressBar.setProgress(0);
						progressText.setText(displayText);
						progressBar.setMax(maxProgress);

						AlertDialog.Builder builder = new AlertDialog.Builder(UploadTab.this);
						
						builder.setTitle("Uploading ....");
						builder.setView(v);
						
						// Cancel sets the shared stop flag that the upload loop checks, then
						// closes the dialog. The file being sent still finishes.
						builder.setCancelable(true).setNegativeButton(" Cancel Upload ", new DialogInterface.OnClickListener() 
						{
								public void onClick(DialogInterface dialog, int which) 
								{
									Settings.forceStopUpload = true;
									if (progressDlg!=null)
									{
										progressDlg.dismiss();
										progressDlg=null;
									}
								}
						});
						progressDlg = builder.create();
						
						progressDlg.show();
					}
					else
					{
						// An exception here, for example if no dialog was built first, is
						// swallowed by the catch below.
						progressBar.setProgress(progress);
						progressText.setText(displayText);

					        progressBar.refreshDrawableState();
							progressText.refreshDrawableState();
					}
			    }
			    catch (Exception exc)
				{}
			}
		});
	}

	/**
	 * Safe to call from any thread because the work is posted to the UI thread. It closes the
	 * upload dialog and the login or signup spinner, whichever are open.
	 */
	private void dismissProgressDialog() 
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				if (progressDlg!=null)
				{
					progressDlg.dismiss();
					progressDlg = null;
				}

				if (progressDialog!=null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
	}

	/**
	 * Clears both login fields after a successful login so the credentials do not stay on screen.
	 */
	private void resetLoginFields() 
	{
		((EditText) findViewById(R.id.edit_username)).setText("");
		((EditText) findViewById(R.id.edit_password)).setText("");
	}
	
	private void resetSignupFields() 
	{
		((EditText) findViewById(R.id.edit_signup_name)).setText("");
		((EditText) findViewById(R.id.edit_signup_email)).setText("");
		((EditText) findViewById(R.id.edit_signup_password)).setText("");
	}
		
	// common handling of login/signup into SNR
	public boolean loginSignupCommon() 
	{
		// Shared by login and signup after a 200 reply. It reads the first body line as
		// "userid:username", for example "17:reporter" gives userid "17" and username "reporter".
		boolean 	bRet = false;
		
		// A null first line or a line without ':' throws inside this try, and the method returns
		// false.
		try 
		{
			// server reply is in format "userid:username"
			String[] parts = streamReader.readLine().trim().split(":");
			
			userid = parts[0];
			username = parts[1];
			
			((TextView)findViewById(R.id.text_username)).setText(username);

			// retrieve userid & username
			userid = parts[0];
			username = parts[1];
			
			((TextView)findViewById(R.id.text_username)).setText(username);

			// switch to upload flipper
			flipper.scrollTo(0, 0);
			// Moves to the upload page only after both parts were read.
			flipper.setDisplayedChild(flipperTabViewPosition);

			// signup information is successfully verified, return
			bRet = true; 
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * List adapter for the queued files. Each row shows the title, a scaled thumbnail or
	 * placeholder, and a delete button.
	 */
	public class UploadListAdapter extends AdvanceListAdapter
	{
		private int								itemLayout = 0;
		private int								imagePlaceholder = 0;
		private Context							parentContext = null;

		/**
		 * The context must be an Activity, because the delete button casts it to call
		 * runOnUiThread.
		 */
		public UploadListAdapter(Context context, int itemResourceId, ArrayList<BaseAdapterItem> aList, int placeholderID) 
		{
			super(context, itemResourceId, aList, placeholderID, false);

			imagePlaceholder = placeholderID;
			parentContext = context;
			itemLayout =  itemResourceId;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) 
		{
			// Rows from convertView are reused; only a null convertView inflates a new row.
			final FileSelection 		item = (FileSelection)getItem(pos);
			
			if (convertView == null) 
				convertView = View.inflate(getContext(), itemLayout, null);

			TextView            v = (TextView) convertView.findViewById(R.id.title);
			ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			Button 	   deleteItem = (Button) convertView.findViewById(R.id.delete_item);
			
			/* preset the thumbnail dimensions */
			ViewGroup.LayoutParams		params = thumbnail.getLayoutParams();

		
			// The thumbnail is resized to the AppData dimensions only when both are positive;
			// otherwise the layout's own size is kept.
			if (AppData.getdimFileSelectionWidth(UploadTab.this)>0 && AppData.getdimFileSelectionHeight(UploadTab.this)>0)
			{
				params.width = AppData.getdimFileSelectionWidth(UploadTab.this);
				params.height = AppData.getdimFileSelectionHeight(UploadTab.this);
			}

			thumbnail.setLayoutParams(params);
			thumbnail.refreshDrawableState();

		    convertView.setBackgroundColor(Color.TRANSPARENT);

		    // Deletion always asks first through showItemRemovalDlg; the item is captured from
		    // this row's position.
		    deleteItem.setOnClickListener(new View.OnClickListener() 
		    	{
					public void onClick(View v) 
					{	
						((Activity)parentContext).runOnUiThread(
							new Runnable() {								
								@Override
								public void run() 
								{
									showItemRemovalDlg(item);
								}
							});
					}
				});
			
		    v.setText(Html.fromHtml(item.getTitle()));			
			
			// A row with no bitmap shows the placeholder resource.
			if ( thumbnail == null || item.getBitmap(parentContext) == null ) 
			{
				// no bitmap available, show the placeholder
				 thumbnail.setImageResource(imagePlaceholder);
			}
			else
			{
				BitmapFactory.decodeResource(parent.getResources(), imagePlaceholder);

				Bitmap 	b = item.getBitmap(parentContext);
				// When the bitmap differs from the thumbnail size, a scaled copy replaces it on
				// the item and the original is recycled. Later calls for this row then find a
				// matching size and skip scaling.
				Bitmap  scaled = b;

				// scale the bitmap to the thumbnail size
				if (b.getWidth()!= thumbnail.getLayoutParams().width || b.getHeight()!= thumbnail.getLayoutParams().height)
				{
					scaled = Bitmap.createScaledBitmap(b, thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height, true);
					// Recycled only after the scaled copy exists and just before the item is given
					// that copy, so nothing still draws from the original.
					b.recycle();
					item.setBitmap(parentContext, scaled);
				}

				thumbnail.setImageBitmap(item.getBitmap(parentContext) ); 
			}
			
			return convertView;
		}
	}

	/**
	 * Offers "take picture" or "record video" in one dialog; each button closes it through camDlg
	 * before starting the capture activity.
	 */
	public void showCameraDlg()
	{
		LinearLayout	layout = new LinearLayout(UploadTab.this);
        
        Button          photoButton = new Button(UploadTab.this);
        Button          videoButton = new Button(UploadTab.this);

        photoButton.setText(" Take Picture ");
        videoButton.setText(" Record Video ");
        
        photoButton.setOnClickListener(new View.OnClickListener() 
        	{            	
            	@Override
    			public void onClick(View v) 
            	{
                	Utils.trackEvent(UploadTab.this, "UI", "Click", "Take picture", null);

                	// camDlg is set below before the dialog is shown, so it holds this dialog by
                	// the time any button can be clicked.
                	UploadTab.this.camDlg.dismiss();
		    		UploadTab.this.takePic();
				}
			});

        videoButton.setOnClickListener(new View.OnClickListener() 
    	{            	
			@Override
			public void onClick(View v) 
			{
            	Utils.trackEvent(UploadTab.this, "UI", "Click", "Record picture", null);

            	UploadTab.this.camDlg.dismiss();
		    	UploadTab.this.recordVid();
			}
		});
        
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(photoButton);
		layout.addView(videoButton);

		AlertDialog.Builder 	builder = new AlertDialog.Builder(UploadTab.this);
			
		builder.setTitle("Take Picture/Record Video");
		builder.setView(layout);
		// The empty handler still closes the dialog, because AlertDialog buttons dismiss it by
		// default.
		builder.setCancelable(true).setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() 
			{
                   public void onClick(DialogInterface dialog, int which) 
                   {
                	   
                   }
			});
			
		camDlg = builder.create();
		camDlg.show();
	}
	
	/**
	 * Same two-button pattern as showCameraDlg, but it opens the gallery chooser for a picture or
	 * a video and keeps the dialog in pickDlg.
	 */
	public void showPickDlg()
	{
		LinearLayout	layout = new LinearLayout(UploadTab.this);
        
        Button          photoButton = new Button(UploadTab.this);
        Button          videoButton = new Button(UploadTab.this);

        photoButton.setText(" Select Picture ");
        videoButton.setText(" Select Video ");
        
        photoButton.setOnClickListener(new View.OnClickListener() 
        	{            	
            	@Override
    			public void onClick(View v) 
            	{
            		Utils.trackEvent(UploadTab.this, "UI", "Click", "Select picture", null);

            		UploadTab.this.pickDlg.dismiss();
					UploadTab.this.pickImage();
				}
			});

        videoButton.setOnClickListener(new View.OnClickListener() 
    	{            	
			@Override
			public void onClick(View v) 
			{
            	Utils.trackEvent(UploadTab.this, "UI", "Click", "Select video", null);

            	UploadTab.this.pickDlg.dismiss();
            	UploadTab.this.pickVideo();
			}
		});
        
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(photoButton);
		layout.addView(videoButton);

		AlertDialog.Builder 	builder = new AlertDialog.Builder(UploadTab.this);
			
		builder.setTitle("Select from Gallery");
		builder.setView(layout);
		builder.setCancelable(true).setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() 
			{
                   public void onClick(DialogInterface dialog, int which) 
                   {
                	   
                   }
			});
			
		pickDlg = builder.create();
		pickDlg.show();
	}

	/**
	 * Confirms before removing a queued item; "No" only closes the dialog.
	 */
	public void showItemRemovalDlg(final FileSelection item)
	{
		AlertDialog.Builder 	builder = new AlertDialog.Builder(UploadTab.this);
			
		builder.setTitle("Remove");
		builder.setMessage("Remove item from the list ?");
		builder.setCancelable(true).setNegativeButton(" No ", new DialogInterface.OnClickListener() 
			{
                   public void onClick(DialogInterface dialog, int which) 
                   {
                	   
                   }
			}
		).setPositiveButton(" Yes ", new DialogInterface.OnClickListener() 
		{
               public void onClick(DialogInterface dialog, int which) 
               {
					// Looks the item up with lastIndexOf, so an item already removed, for example
					// by a finished upload, gives -1 and is skipped.
					int		index = selectedFiles.lastIndexOf(item);
					
					if (index>=0)
					{
						selectedFiles.remove(index);
						refreshMediaList();
					}
               }
		});
			
		pickDlg = builder.create();
		pickDlg.show();
	}

	/**
	 * Starts the system image-capture activity; its result comes back to onActivityResult under
	 * CAMERA_PIC_REQUEST.
	 */
	public void takePic() 
	{
		// Sets the AppData marker before leaving for another activity, as do the other three
		// launch methods.
		AppData.foregroundActivity = "appSubActivityLaunched";
		UploadTab.this.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Settings.Actions.CAMERA_PIC_REQUEST);
	}

	public void recordVid() 
	{
		AppData.foregroundActivity = "appSubActivityLaunched";
		UploadTab.this.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), Settings.Actions.CAMERA_VIDEO_REQUEST);
	}

	/**
	 * Opens a chooser for any openable image; the result comes back under SELECT_PICTURE.
	 */
	public void pickImage() 
	{
		AppData.foregroundActivity = "appSubActivityLaunched";
  	 	Intent intent = new Intent();

   	 	intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Asks for local content only, so providers that would need to download first may be left
        // out.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        
		UploadTab.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), Settings.Actions.SELECT_PICTURE);
	}

	/**
	 * Same as pickImage but for video, with the result returned under SELECT_VIDEOS.
	 */
	public void pickVideo() 
	{
		AppData.foregroundActivity = "appSubActivityLaunched";
        Intent intent = new Intent();
        
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

		UploadTab.this.startActivityForResult(Intent.createChooser(intent, "Select Video"), Settings.Actions.SELECT_VIDEOS);
	}
}
