/*
 * Hint screen that shows an image which fades and swings to and fro around the screen centre. It
 * closes when the button or back is pressed, or by itself after 4.2 seconds with a fade. The
 * screen size is measured first, because the swing pivot is derived from it.
 */
package alsadex.christmasphotomontages;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

 public class Swipe extends Activity {
	  
	  /**
	   * 4.2 * 1000 = 4200 ms, cast to int.
	   */
	  private static final int SPLASH_TIME = (int) (4.2 * 1000);
	  private int screenY = 0;
	  private int screenX = 0;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.swipe);
	    
	    // This must run before rotateSwipe, since the pivot is computed from these fields and they
	    // would otherwise still be 0.
	    getResolution();
	    
	    Button boton = findViewById(R.id.button1);  
	    boton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	          finish();
	        }
	    });
	      
	    rotateSwipe();
	    
	    try { // put this code in a try catch block in case it goes really wrong. 
	      new Handler().postDelayed(new Runnable() {
	        public void run() {
	          finish();
	          overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	        }
	      }, SPLASH_TIME);
	      new Handler().postDelayed(new Runnable() {
	        public void run() {         
	        }
	      }, SPLASH_TIME);                
	    } catch (Exception e) {
	    }
	  }
	  
	    private void getResolution()
	    {
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	      
	    	screenY = metrics.heightPixels;
	    	screenX = metrics.widthPixels;
	    }
	    
	  private void rotateSwipe()
	  {
		  Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha); 
		  ImageView imageView = findViewById(R.id.imageView1);
		  
		  // false lets each child animation keep its own interpolator instead of one shared
		  // interpolator.
		  AnimationSet animation = new AnimationSet(false);
	      
		  // The pivot is in absolute pixels at half the screen size; for example, 1080x1920 gives
		  // a pivot of (540,960).
		  RotateAnimation r = new RotateAnimation(-30.0f,30.0f,screenX / 2, screenY / 2);
		  r.setDuration(1000);
		  // Ten repeats in REVERSE mode give eleven one-second passes between -30 and 30 degrees,
		  // longer than the 4200 ms before the screen finishes.
		  r.setRepeatMode(Animation.REVERSE);
		  r.setRepeatCount(10);
		  
		  animation.addAnimation(anim);
		  animation.addAnimation(r);
		    
		  // The set is attached to the view and then started, so the fade and the swing run
		  // together.
		  imageView.setAnimation(animation);
		      
		  animation.start();
	  }
	  
	  
	  @Override
	  public void onBackPressed() {
	    
		// finish is called before super, and the default back handling then runs as well.
		finish();
	    super.onBackPressed();
	  }
	}
