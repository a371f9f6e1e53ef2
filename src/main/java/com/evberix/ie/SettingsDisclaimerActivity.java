package com.evberix.ie;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows the disclaimer text, fetched from the web again each time the screen comes to the
 * foreground.
 */
public class SettingsDisclaimerActivity extends AbstractActivity {
	
	private TextView text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Set the content of this activity
		setContentView(R.layout.settings_disclaimer);
		
		// Set up our text fields 
		text = (TextView) findViewById(R.id.settings_disclaimer_text);
		
		// Set up our buttons
		Button backButton = (Button) findViewById(R.id.settings_disclaimer_back_button);
		
		// Attach a listener to the button
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
        });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Now we download the actual disclaimer. The read blocks, so it runs on its own thread and
		// the text is set back on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final StringBuffer lines = new StringBuffer();
				// readLine drops line endings and each line gets "\n" back, so "a\r\nb" becomes "a\nb\n".
				// On any error the view gets whatever was read before it, which is empty if the
				// connection never opened.
				BufferedReader in = null;
				try {
				    URL url = new URL("http://www.offernest.example/mobiletext_disclaimer_android");
				    in = new BufferedReader(
				    new InputStreamReader(url.openStream()));
				    String inputLine;
				    while ((inputLine = in.readLine()) != null)
				        lines.append(inputLine + "\n");
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				} finally {
					// Closed on a failed read too, which also releases the connection
					try { if (in != null) in.close(); } catch (IOException e) { }
				}
				
				// Now put the fetched disclaimer in
				runOnUiThread(new Runnable() {
					public void run() {
						text.setText(lines.toString());
					}
				});
			}
		}).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
