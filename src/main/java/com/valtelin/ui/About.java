/*
 * Shows a static information screen inside the drawer shell. On creation it records a screen view
 * and marks the shared foreground flag as a sub-activity. It then inflates the layout, styles the
 * titles and body texts, wires the contact button to an email chooser and shows the installed
 * version name. onStop resets the flag so other screens stop treating a sub-activity as in front.
 */
package com.valtelin.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.utils.Utils;

public class About extends Drawer {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {    	
    	Utils.trackScreen(this, "About");
    	
    	// BulletinsTab's download callback checks for this exact value and skips its status toast
    	// while it is set.
    	AppData.foregroundActivity = "appSubActivityLaunched";
        super.onCreate(savedInstanceState);
        
        // Prepare Layout
        setContentView(R.layout.about_layout);                    
        prepareDrawerLayout("About");                        
        // Must follow setContentView, because every findViewById in prepareLayout needs the
        // inflated about layout and would return null before it.
        prepareLayout();        
    }

    @Override
    public void onStop() {
    	// Resets the flag to the literal text "null", not a null reference, so it no longer
    	// matches the sub-activity value.
    	AppData.foregroundActivity = "null";
    	super.onStop();    	
    }
    
    public void prepareLayout() {
    	((Button) findViewById(R.id.contact_btn)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View src) {
    			About.this.runOnUiThread(new Runnable() {
    				public void run() {
    					// The three leading newlines leave blank space above the signature line.
    					// With no format arguments, String.format returns the text unchanged.
    					String body = String.format("\n\n\nSent from Geo News Android App.");
    					
    					Intent intent = new Intent(Intent.ACTION_SEND);
    					// The rfc822 type steers the chooser toward email apps rather than every
    					// app that can share text.
    					intent.setType("message/rfc822");
    					intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
    					intent.putExtra(Intent.EXTRA_SUBJECT, "[Geo News]");
    					intent.putExtra(Intent.EXTRA_TEXT, body);
    					Intent chooser = Intent.createChooser(intent, "Select an app to email our support.");
    					startActivity(chooser);
    				}
    			});
    		}
    	});
        ((TextView) findViewById(R.id.title_news)).setTypeface(AppData.TrajanPro_typeface(this));
        ((TextView) findViewById(R.id.title_dost)).setTypeface(AppData.TrajanPro_typeface(this));
        ((TextView) findViewById(R.id.title_disclaimer)).setTypeface(AppData.TrajanPro_typeface(this));

        ((TextView) findViewById(R.id.about_geo)).setText(R.string.details_about_geo);
        ((TextView) findViewById(R.id.about_geo)).setTypeface(AppData.gothic720_typeface(this));
        
        ((TextView) findViewById(R.id.about_geodost)).setText(R.string.details_about_geodost);
        ((TextView) findViewById(R.id.about_geodost)).setTypeface(AppData.gothic720_typeface(this));

        ((TextView) findViewById(R.id.about_disclaimer)).setText(R.string.details_about_disclaimer);
        ((TextView) findViewById(R.id.about_disclaimer)).setTypeface(AppData.gothic720_typeface(this));

        ((TextView) findViewById(R.id.versionTitle)).setTypeface(AppData.TrajanPro_typeface(this));
        
        // If the package lookup fails, this empty default stays, and the label reads just "v"
        // followed by the padding.
        String version = "";
	    try {
	    	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    	version = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {}

	    ((TextView) findViewById(R.id.about_appversion)).setTextColor(Color.parseColor("#BABAC4"));
        ((TextView) findViewById(R.id.about_appversion)).setTypeface(AppData.gothic720_typeface(this));
        ((TextView) findViewById(R.id.about_appversion)).setText("v" + version + "\t\t\t\t\t\t\t\t\t\t\t");
    }

}
