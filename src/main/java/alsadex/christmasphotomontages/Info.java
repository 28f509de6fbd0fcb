/*
 * Information screen whose button opens a Play Store developer page in the browser and closes the
 * screen. Without a tap, it closes itself after 14 seconds with a fade transition.
 */
package alsadex.christmasphotomontages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

public class Info extends Activity {

	  /**
	   * 14 * 1000 = 14000 ms.
	   */
	  private static final int SPLASH_TIME = 14 * 1000;
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.info);
	    
	    Button boton = findViewById(R.id.button1);  
	    boton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	     	  
	     	  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
	     	  startActivity(browserIntent);
	     	  	      finish();
	        }
	    });	
	    
	    try { // put this code in a try catch block in case it goes really wrong. 
	      // The runnable runs on the main thread, so finish and the fade transition happen there
	      // after the delay.
	      new Handler().postDelayed(new Runnable() {
	        public void run() {
	          finish();
	          overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	        }
	      }, SPLASH_TIME);
	      // This runnable has an empty body and does nothing when it runs.
	      new Handler().postDelayed(new Runnable() {
	        public void run() {         
	        }
	      }, SPLASH_TIME);                
	    } catch (Exception e) {
	    }
	  }
	  
	  @Override
	  public void onBackPressed() {
		  
	    // finish is called before super, and the default back handling then runs as well.
	    finish();
	    super.onBackPressed();
	  }
	}
