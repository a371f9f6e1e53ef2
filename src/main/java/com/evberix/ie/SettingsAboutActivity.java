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

public class SettingsAboutActivity extends AbstractActivity{

	private TextView text;
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_about);

        text = (TextView) findViewById(R.id.settings_about_text);
        
        final Button backButton = (Button) findViewById(R.id.settings_about_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	finish();
            }
        });   
        
    }

    /**
     * Runs on every resume, so the text is fetched again each time the screen is shown. The read
     * blocks, so it runs on its own thread and the text is set back on the UI thread. If the URL
     * is malformed or the read fails, the exception is dropped and the view shows only the lines
     * read before it, possibly none.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        new Thread(new Runnable() {
            public void run() {
                // Create URL
                final StringBuffer lines = new StringBuffer(); 
                BufferedReader in = null;
                try {
                    URL url = new URL("http://www.dealsite.example/mobiletext_aboutus_android");
                    in = new BufferedReader( new InputStreamReader(url.openStream()));
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                      // readLine strips line terminators, so one is added back to keep the text's
                      // line breaks.
                      lines.append(inputLine + "\n");
                    }
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                } finally {
                    // Closed on a failed read too, which also releases the connection
                    try { if (in != null) in.close(); } catch (IOException e) { }
                }
                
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
