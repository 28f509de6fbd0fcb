/*
 * Builds a Christmas montage from a photo in external storage and shows it in the image view. If
 * the photo is missing, a placeholder resource is used instead. The photo is resized, rotated,
 * stretched to the screen and drawn onto a canvas, and the frame bitmap for the current position
 * goes on top. The counter pos selects both the frame that posicion decodes and the scale and
 * offset that combineImages uses, and getResolution supplies the screen size and per-density
 * offsets that both steps read. Buttons and horizontal swipes step pos through 0 to 11 with
 * wraparound, then rebuild through CreateBmp and play a short clip. Saving paints the greeting
 * onto the combined bitmap and writes a timestamped JPEG, which sharing then sends through a
 * chooser.
 */
package alsadex.christmasphotomontages;

import OnSwipeTouchListener.OnSwipeTouchListener_2;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Overlays the user's photo with one of twelve Christmas frames, switched by buttons or swipes,
 * then saves or shares the result with the greeting painted on it.
 */
public class Xmas extends Activity implements MediaPlayer.OnCompletionListener {

	private ImageView imageView;
	/**
	 * Request code passed when the adjustment screen is started from the options menu.
	 */
	private static final int CAMERA_REQUEST = 1888;
	/**
	 * laurel holds the frame decoded for the current pos, photo the working copy of the user's
	 * picture, and combinacion the last montage, which save and share write out.
	 */
	private Bitmap laurel, photo, combinacion;
	/**
	 * Points at the player most recently created by Sonidico or Sonidico_piun.
	 */
	private MediaPlayer mPlayer;
	private EditText Editxt;
	Button leftButton;
	Button rightButton;
   	/**
   	 * Set to "En" or "Es" by the method of the same name.
   	 */
   	private String idioma = "Es";
   	/**
   	 * Path of the photo picked by CreateBmp; decodeAndResize reads and overwrites this same file.
   	 */
   	private String fichero = "";
   	/**
   	 * Set by changeScalado and cleared by onActivityResult after it rebuilds the montage.
   	 */
   	public static boolean scalado = false;
   	/**
   	 * Greeting text, copied from Editxt before each rebuild and written back afterwards, so a
   	 * greeting the user typed survives a frame change.
   	 */
   	private String txt = "Feliz Navidad y próspero Año!";
   	/**
   	 * Index of the current frame; the listeners keep it within 0 to 11, wrapping at both ends.
   	 */
   	private int pos = 0;
    /**
     * When true, CreateBmp reads photom.jpg and combineImages uses its fixed placement branch,
     * which sets this back to false after one draw.
     */
    public static boolean modificado=false;
   	public static boolean decodificado=false;
   	public static boolean dash = false;
   	/**
   	 * Keeps the intro animation and the greeting shift to the first montaje call.
   	 */
   	private boolean firstAnimation = false; 
   	/**
   	 * screenX and screenY hold the display size in pixels, refreshed by getResolution.
   	 */
   	private int screenY = 0;
   	private int screenX = 0;
   	/**
   	 * Centre x and baseline y of the first and second greeting lines on the montage canvas, chosen
   	 * per screen height in combineImages.
   	 */
   	private int textPosX = 0;
   	private int textPosY = 0;
   	private int textPosX2 = 0;
   	private int textPosY2 = 0;
   	/**
   	 * Base greeting size. combineImages scales it once per screen height, guarded by
   	 * textSizeScaled.
   	 */
   	private int textSize = 45;
   	private boolean textSizeScaled = false;
    /**
     * Computed once when the instance is created, so every save from this instance writes the same
     * file name.
     */
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.GERMANY).format(new Date());
    /**
     * Root of external storage; photo.jpg, photom.jpg and the saved montage all live here.
     */
    String strDirectory = Environment.getExternalStorageDirectory().toString();
    File f = new File(strDirectory, "Navidad_"+timeStamp+".jpg");
    /**
     * Asset font used both for the edit box and for the greeting painted by ProcessingBitmap.
     */
    String fontPath = "fonts/MATURASC.TTF";
    /**
     * X_ and Y_ values are per-frame pixel offsets, filled by getResolution according to density
     * and added to each frame's base position in combineImages.
     */
    private int X_santa = 0;
    private int X_bola = 0;
    private int X_factory = 0;
    private int X_motocarro = 0;
    private int X_snowfight = 0;
    private int X_thanksgiving = 0;
    private int X_camello = 0;
    private int X_nacimiento = 0;
    private int X_space = 0;
    private int X_frozen = 0;
    private int X_surfing = 0;
    private int X_happy = 0;
    private int Y_santa = 0;
    private int Y_bola = 0;
    private int Y_factory = 0;
    private int Y_motocarro = 0;
    private int Y_snowfight = 0;
    private int Y_thanksgiving = 0;
    private int Y_camello = 0;
    private int Y_nacimiento = 0;
    private int Y_space = 0;
    private int Y_frozen = 0;
    private int Y_surfing = 0;
    private int Y_happy = 0;
    /**
     * Screen density in dpi, used to pick offsets and the initial greeting shift.
     */
    private int metricsnum = 0;

    @Override                                             
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdBuddiz.cacheAds(this);
        // Decode options for the first frame; inTempStorage gives the decoder a 32 KB scratch
        // buffer.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];
        // getResolution must run before montaje, because CreateBmp scales the photo to screenX
        // and screenY before combineImages refreshes them.
        getResolution();
        // Decodes the frame for pos 0, so the first montage matches the initial counter value.
        laurel = BitmapFactory.decodeResource(getResources(), R.drawable._santa, opts);
		setContentView(R.layout.camara_pringao);
		imageView = this.findViewById(R.id.imageView1);
        Button optionButton = findViewById(R.id.button2);
        leftButton = findViewById(R.id.izquierda);
        rightButton = findViewById(R.id.derecha);
        
        // Opens the same menu that onOptionsItemSelected handles.
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
        // Runs after setContentView and the view lookups, because montaje attaches listeners to
        // leftButton, rightButton and imageView.
        montaje();
        // The swipe hint shows how to switch frames on this screen.
        startActivity(new Intent(this, Swipe.class));
	}    
	
	/**
	 * Shrinks the photo at fichero to fit a 1600x1200 box while keeping its aspect ratio, in two
	 * passes over the file.
	 */
	private void decodeAndResize(){
		int dstWidth = 1600;
		int dstHeight = 1200;
		try {
			InputStream in = new FileInputStream(fichero);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, this pass fills only outWidth and outHeight and
			// allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int inWidth = options.outWidth;
			int inHeight = options.outHeight;
			in = new FileInputStream(fichero);
			options = new BitmapFactory.Options();
			// A 4000x3000 photo gives max(4000/1600, 3000/1200) = max(2, 2) = 2 and decodes at
			// 2000x1500. A photo smaller than the box gives 0, which the decoder treats as 1.
			options.inSampleSize = Math.max(inWidth / dstWidth, inHeight / dstHeight);
			Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			Matrix m = new Matrix();
			RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
			RectF outRect = new RectF(0, 0, dstWidth, dstHeight);
			// CENTER fit uses the smaller of the two ratios, so the whole image fits. For
			// 2000x1500 both ratios are 0.8, which yields 1600x1200. Images smaller than the box
			// are scaled up.
			m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
			float[] values = new float[9];
			// values[0] and values[4] are the matrix's x and y scale factors, which are equal
			// under CENTER fit.
			m.getValues(values);
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[0]), (int) (roughBitmap.getHeight() * values[4]), true);
			// Overwrites the source file in place at quality 80. That is why CreateBmp calls
			// this only while decodificado is false.
			try (FileOutputStream out = new FileOutputStream(fichero))
			{
				resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} catch (Exception e) {
				Log.e("Image", e.getMessage(), e);
			}
		} catch (IOException e) {
			Log.e("Image", e.getMessage(), e);
		}
	}
    
    /**
     * Replaces the edit box text with a greeting in English or Spanish based on the device
     * language, so any typed text is lost. Editxt must already be set, which CreateBmp does.
     */
    private void idioma(){
    	Typeface face = Typeface.createFromAsset(getAssets(), fontPath);
    	if (Locale.getDefault().getLanguage().startsWith("en") || (Locale.getDefault().getLanguage() == "En")){
    		idioma = "En";
    		Editxt.setTypeface(face);
    		Editxt.setText("Merry Xmas & Happy New Year!");
    		
    	}else{
    		idioma = "Es";
    		Editxt.setTypeface(face);
    		Editxt.setText("Feliz Navidad y próspero Año!");
    	}
    }
	
    /**
     * Decodes the frame resource for the current pos into laurel. The next CreateBmp call combines
     * it with the photo.
     */
    private void posicion(){
    	BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];
	    // Cases 0 to 11 each load one frame. Any other value falls back to the pos 0 frame. Every
	    // case also shows a toast and syncs txt with the edit box.
	    switch(pos){
	    	case 0: 
            	laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._santa, opts);
            	Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
				txt = Editxt.getText().toString();
				Editxt.setText(txt);
	    		break;
	    	case 1: 
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._bolacristal, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
	    		Editxt.setText(txt);
	    		break;
	    	case 2:
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._factory, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
	    	case 3:
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._motocarro, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
	    	case 4:
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._snowfight, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
	    	case 5:
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._thanksgiving, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
	    	case 6:
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._camello, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
	    	case 7:
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._nacimiento, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
	    	case 8:
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._spacenoel, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
	    	case 9:
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._frozennoel, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
	    	case 10:
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._surfing, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
	    	case 11:
	    		laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._happynewyear, opts);
	    		Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
	    		txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
    		default:
    			laurel = BitmapFactory.decodeResource(this.getResources(), R.drawable._santa, opts);
    			Toast.makeText(this, "Cambiando imágen...", Toast.LENGTH_SHORT).show();
    			txt = Editxt.getText().toString();
				Editxt.setText(txt);
				break;
	    }
	}

	 /**
	  * Scales the view's bitmap uniformly so its longer side equals boundBoxInDp, used directly as
	  * pixels. The view then gets that bitmap and a matching size. The drawable must be a
	  * BitmapDrawable and the layout params LinearLayout ones, otherwise the casts throw.
	  */
	 private void scaleImage(ImageView view, int boundBoxInDp)
	 {
	     Drawable drawing = view.getDrawable();
	     Bitmap bitmap = ((BitmapDrawable)drawing).getBitmap();

	     int width = bitmap.getWidth();
	     int height = bitmap.getHeight();
	     float xScale = ((float) boundBoxInDp) / width;
	     float yScale = ((float) boundBoxInDp) / height;
	     // The smaller factor wins so both sides fit. An 800x600 bitmap with a bound of 400 gives
	     // 0.5 and 0.667, so it picks 0.5 and yields 400x300.
	     float scale = (xScale <= yScale) ? xScale : yScale;
	     
	     Matrix matrix = new Matrix();
	     matrix.postScale(scale, scale);
	     Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	     
	     BitmapDrawable result = new BitmapDrawable(scaledBitmap);
	     width = scaledBitmap.getWidth();
	     height = scaledBitmap.getHeight();
	     view.setImageDrawable(result);
	     
	     LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams(); 
	     params.width = width;
	     params.height = height;
	     view.setLayoutParams(params);
	 }
	
	@Override
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
	    if (Xmas.scalado){
	    	montaje();
			scalado = false;
	    }
	}

	
	/**
	 * Wires the buttons and swipes, schedules the ad and builds the first montage.
	 * onActivityResult calls it again, which re-registers the listeners and replays the music.
	 * data is always null here, so CreateBmp always takes its file-lookup branch.
	 */
	private void montaje() {
	    /*
	     * Lógica de Montaje
	     */
	    final Intent data = null;
        // Boton izquierda

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Left steps down from 1 to 11. At 0, or any out-of-range value, it wraps to 11.
               if ((pos > 0) && (pos <= 11) ){
            	   pos = pos-1;
            	   posicion();
    			}else{
    				pos = 11;
    				posicion();
    			}
    			// Reads the greeting after posicion so CreateBmp writes the current text back into
    			// the edit box.
    			txt = Editxt.getText().toString();
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The default frame shows only until CreateBmp replaces it with the combined
                // bitmap.
                imageView.setImageResource(R.drawable._santa);
                // Rebuilds the montage with the laurel and pos just set.
                CreateBmp(data);
                Sonidico_piun();
            }
        });
        
        // Boton derecha
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right steps up from 0 to 10. At 11, or any out-of-range value, it wraps to 0.
                if ((pos >= 0) && (pos < 11) ){
            	   pos = pos + 1;
            	   posicion();
            	}else{
            	   pos=0;
            	   posicion();
            	}
    			txt = Editxt.getText().toString();
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable._santa);
                CreateBmp(data);
                Sonidico_piun();
            }
        });
        
        // The handler posts to the main thread; the ad cached in onCreate is shown 5 seconds after
        // each montaje call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdBuddiz.showAd(Xmas.this);
            }
        },5000);
          
        // Touch sobre imagen
    	imageView.setOnTouchListener(new OnSwipeTouchListener_2()  {
		    @Override
		    public void onSwipeRight() {
				if ((pos >= 0) && (pos < 11) ){
	            	   pos = pos + 1;
	            	   posicion();
	            	}else{
	            	   pos = 0;
	            	   posicion();
	            	}
				txt = Editxt.getText().toString();
				imageView.setAdjustViewBounds(true);
	            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	            imageView.setImageResource(R.drawable._santa);
	            CreateBmp(data);
	            Sonidico_piun();
		    }
		    @Override
		    public void onSwipeLeft() {
				if ((pos > 0) && (pos <= 11) ){
	            	   pos = pos-1;
	            	   posicion();
				}else{
					pos = 11;
					posicion();
				}
				txt = Editxt.getText().toString();
	            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	            imageView.setImageResource(R.drawable._santa);
	            CreateBmp(data);
	            Sonidico_piun();
		    }
		    @Override
		    public void onSwipeBottom() {
		    }
		    @Override
		    public void onSwipeTop() {
		    }
		});
    	
	    // This must run before the next line and before Animacion. CreateBmp is where Editxt is
	    // looked up, and idioma and every listener above read it.
	    CreateBmp(data);
    	txt = Editxt.getText().toString();
	    if(!firstAnimation){
            Animacion();
            // Desplaza el texto segun la densidad de pantalla
            switch(metricsnum){
                case 240:
                    if ((screenX == 540) && (screenY == 960)){
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(Editxt, "translationY", 0,-50);
                    objectAnimator.setDuration(1);
                    objectAnimator.start();
                    }
                    break;
                case 320:{
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(Editxt, "translationY", 0,-30);
                    objectAnimator.setDuration(1);
                    objectAnimator.start();
                    break;
                }
                case 480:{
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(Editxt, "translationY", 0,-130);
                    objectAnimator.setDuration(1);
                    objectAnimator.start();
                    break;
                }
                default: break;
            }
        	firstAnimation = true;
        }
	    // Starts the long music clip each time montaje runs.
	    Sonidico();
	}
     
    /**
     * Each call replaces mPlayer with a new player. Every player releases itself in onCompletion,
     * and onDestroy releases the one referenced at that moment.
     */
    private void Sonidico(){
        try 
        {
            mPlayer = MediaPlayer.create(this, R.raw.merrybaby);
            mPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPlayer.setOnCompletionListener(this);
        mPlayer.start();
    }
    
    /**
     * Plays the short clip after each frame change. It replaces mPlayer, so a clip still playing
     * is reachable only through its completion callback.
     */
    private void Sonidico_piun(){
        try 
        {
            mPlayer = MediaPlayer.create(this, R.raw.hoho);
            mPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPlayer.setOnCompletionListener(this);
        mPlayer.start();
    }
     
    private void Animacion(){
		// Sets the greeting language first, so the edit box text is ready before the image
		// animates in.
		idioma(); 
        // Animacion Composicion
        Animation fadeIn = new AlphaAnimation(0.0f,1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(2000);

        // A full counter-clockwise turn about pixel (220, 400) of the image view, running over the
        // same 2 s as the fade.
        Animation rotate = new RotateAnimation(0, -360, 220, 400); //fromDegrees, toDegrees, pivotX, pivotY
        rotate.setDuration(2000);

        Animation zoom = AnimationUtils.loadAnimation(this, R.anim.scale);
        
        // false lets each animation keep its own interpolator, so only the fade decelerates.
        AnimationSet animation= new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(zoom);
        animation.addAnimation(rotate);        
        imageView.setAnimation(animation);
        animation.start();
        
    }
    
    /**
     * Takes the height before the width and scales each axis separately, so the aspect ratio can
     * change. combineImages passes doubles such as c.getHeight()*0.8, which selects this overload;
     * 480x800 at 0.8 becomes 384x640.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, double newHeight, double newWidth) {
       int width = bitmap.getWidth();
       int height = bitmap.getHeight();
       float scaleWidth = ((float) newWidth) / width;
       float scaleHeight = ((float) newHeight) / height;
       // CREATE A MATRIX FOR THE MANIPULATION
       Matrix matrix = new Matrix();
       // RESIZE THE BIT MAP
       matrix.postScale(scaleWidth, scaleHeight);

       // "RECREATE" THE NEW BITMAP
       return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }
    
	/**
	 * Loads the photo, fits it to the screen and combines it with laurel, then shows the result
	 * and resets the edit box.
	 */
	private void CreateBmp (Intent data){
		Matrix mat = new Matrix();
		Typeface face = Typeface.createFromAsset(getAssets(), fontPath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];
		if (data==null){
			// A true modificado means the adjustment screen produced photom.jpg; otherwise the
			// original photo.jpg is used.
			if (modificado){
				fichero = strDirectory+"/photom.jpg";
			}else{
				fichero = strDirectory+"/photo.jpg";
				modificado=false;
			}
			File file = new File(fichero);
			// When the file exists it is downsampled once per process, decoded, sized to the
			// screen and marked for a 90 degree turn.
			if (file.exists()){
				if(!decodificado){
					decodeAndResize();
					decodificado = true;
				}
				photo = BitmapFactory.decodeFile(fichero, opts);
				// Because the int overload takes the height first, screenX becomes the height and
				// screenY the width. On a 1080x1920 screen the photo becomes 1920x1080, and the
				// rotation below turns it into 1080x1920.
				photo = getResizedBitmap (photo, screenX, screenY);
				mat.postRotate(90);
			}else{
				// Without a photo the placeholder is stretched straight to the screen size and
				// left unrotated, since mat stays the identity.
				photo = BitmapFactory.decodeResource(getResources(), R.drawable.vacio, opts);
				photo = Bitmap.createScaledBitmap(photo, screenX, screenY, false);
			}
		}else{
			// This branch reuses fichero from an earlier call, because data is null on every call
			// montaje makes.
			photo = BitmapFactory.decodeFile(fichero, opts);
			photo = getResizedBitmap (photo, screenX, screenY);
			mat.postRotate(90);
		}
		// Applies mat: a 90 degree turn for a real photo and no change for the placeholder.
		Bitmap bmpRotate = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), mat, true);
		combinacion = this.combineImages(laurel, bmpRotate);   
		
		ImageView imgView = findViewById(R.id.imageView1);
		imgView.setImageBitmap(combinacion);
		imgView.setAdjustViewBounds(true);
		// Editxt is first assigned here, so every other method needs CreateBmp to have run at
		// least once.
		Editxt = findViewById(R.id.editText1);
		// Writes txt back so text typed before a frame change is kept.
		Editxt.setText(txt);
		Editxt.setTypeface(face);			
		Editxt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txt = Editxt.getText().toString();
	}
	
    /**
     * Plays the scale animation on the edit box with a one-second start offset.
     */
    private void textAnimation(){
		Animation zoomtxt = AnimationUtils.loadAnimation(this, R.anim.scale);
		View layout = findViewById(R.id.editText1);
        layout.startAnimation(zoomtxt);
		zoomtxt.setStartOffset(1000);
		zoomtxt.start();
    }
	
    /**
     * Int overload with the same maths as the double one; the screenX and screenY arguments in
     * CreateBmp select it.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		  int width = bm.getWidth();
		  int height = bm.getHeight();
		  float scaleWidth = ((float) newWidth) / width;
		  float scaleHeight = ((float) newHeight) / height;
		  // CREAR UNA MATRIZ PARA LA MANIPULACION
		  Matrix matrix = new Matrix();
		  // RESIZE THE BIT MAP
		  matrix.postScale(scaleWidth, scaleHeight);

		  // RECREATE THE NEW BITMAP
		  return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }
    /**
     * Reads the display size and density and sets the per-frame offsets. combineImages calls it
     * again on every montage, so the values track the current display.
     */
    private void getResolution() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenY= metrics.heightPixels;
        screenX = metrics.widthPixels;
        metricsnum=metrics.densityDpi;

        // Desplazamientos de la foto para cada montaje segun la densidad
        switch(metricsnum){
            case 120:
            case 160:
            case 640: break;
            case 240:
                if (screenY == 960){
                    X_santa = 0;
                    X_bola = 0;
                    X_factory = 0;
                    X_motocarro = 0;
                    X_snowfight = 0;
                    X_thanksgiving = -5;
                    X_camello = 0;
                    X_nacimiento = -15;
                    X_space = 10;
                    X_frozen = 0;
                    X_surfing = 0;
                    X_happy = 0;
                    Y_santa = -40;
                    Y_bola = -40;
                    Y_factory = -40;
                    Y_motocarro = -30;
                    Y_snowfight = -50;
                    Y_thanksgiving = -30;
                    Y_camello = -30;
                    Y_nacimiento = -30;
                    Y_space = -5;
                    Y_frozen = -40;
                    Y_surfing = -30;
                    Y_happy = -70;
                }else{
                    X_santa = 0;
                    X_bola = 15;
                    X_factory = 15;
                    X_motocarro = 15;
                    X_snowfight = 15;
                    X_thanksgiving = 10;
                    X_camello = 15;
                    X_nacimiento = 0;
                    X_space = 15;
                    X_frozen = 0;
                    X_surfing = 15;
                    X_happy = 15;
                    Y_santa = 0;
                    Y_bola = 0;
                    Y_factory = 0;
                    Y_motocarro = 0;
                    Y_snowfight = 0;
                    Y_thanksgiving = 0;
                    Y_camello = 0;
                    Y_nacimiento = 0;
                    Y_space = 15;
                    Y_frozen = 0;
                    Y_surfing = 0;
                    Y_happy = 0;
                }
                break;
            case 320:
                    X_santa = 0;
                    X_bola = 0;
                    X_factory = 0;
                    X_motocarro = 30;
                    X_snowfight = 0;
                    X_thanksgiving = -20;
                    X_camello = 30;
                    X_nacimiento = 20;
                    X_space = 60;
                    X_frozen = 0;
                    X_surfing = 30;
                    X_happy = 0;
                    Y_santa = -60;
                    Y_bola = -70;
                    Y_factory = -20;
                    Y_motocarro = -20;
                    Y_snowfight = -40;
                    Y_thanksgiving = 0;
                    Y_camello = 0;
                    Y_nacimiento = -40;
                    Y_space = 80;
                    Y_frozen = 50;
                    Y_surfing = 60;
                    Y_happy = -10;
            break;
            case 480:
                    X_santa = 10;
                    X_bola = 20;
                    X_factory = 0;
                    X_motocarro = 110;
                    X_snowfight = 0;
                    X_thanksgiving = -20;
                    X_camello = 90;
                    X_nacimiento = 80;
                    X_space = 200;
                    X_frozen = 60;
                    X_surfing = 90;
                    X_happy = 10;
                    Y_santa = -120;
                    Y_bola = -130;
                    Y_factory = 0;
                    Y_motocarro = -20;
                    Y_snowfight = -50;
                    Y_thanksgiving = 0;
                    Y_camello = -90;
                    Y_nacimiento = 230;
                    Y_space = 60;
                    Y_frozen = 120;
                    Y_surfing = -90;
                    Y_happy = -140;
            break;
            default:  
                    X_santa = 0;
                    X_bola = 0;
                    X_factory = 0;
                    X_motocarro = 0;
                    X_snowfight = 0;
                    X_thanksgiving = 0;
                    X_camello = 0;
                    X_nacimiento = 0;
                    X_space = 0;
                    X_frozen = 0;
                    X_surfing = 0;
                    X_happy = 0;
                    Y_santa = 0;
                    Y_bola = 0;
                    Y_factory = 0;
                    Y_motocarro = 0;
                    Y_snowfight = 0;
                    Y_thanksgiving = 0;
                    Y_camello = 0;
                    Y_nacimiento = 0;
                    Y_space = 0;
                    Y_frozen = 0;
            break;
            }
    }
    
    /**
     * c is the photo. It is stretched to the screen, scaled and offset per montage, and drawn
     * first. The frame is drawn last so it covers the photo.
     */
    public Bitmap combineImages(Bitmap frame, Bitmap c) {
    	Bitmap cs = null;
		float composicionX=0;
		float composicionY=0;
		
		if(frame.getWidth() > c.getWidth()) {
			composicionX = frame.getWidth();
			composicionY = frame.getHeight() + c.getHeight();
			    } else {
			composicionX = c.getWidth();
			composicionY = frame.getHeight() + c.getHeight();
		}

    	// Refreshes the screen size and offsets before the canvas size is chosen.
    	getResolution();
    	// Tamano del lienzo y posicion del texto segun la altura de pantalla
    	switch (screenY){
    	case 480: cs = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
    			  textPosX = 160;
    			  textPosX2 = 160;
    			  textPosY = 400;
    			  textPosY2 = 430;
    			  // combineImages runs on every image change, so textSizeScaled limits this scaling
    			  // to a single application. Here 45 becomes 29 (45 x 0.65 = 29.25).
    			  if (!textSizeScaled){
    				  textSize = (int) (textSize * 0.65);
    				  textSizeScaled = true;
    			  }			  
    		break;
    	case 640: cs = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    		  textPosX = 243;
    		  textPosX2 = 243;
    		  textPosY = 600;
    		  textPosY2 = 650;
    		break;
    	case 782: cs = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		  textPosX = 243;
		  textPosX2 = 243;
		  textPosY = 600;
		  textPosY2 = 650;
		  // For heights 782 and 800 the size becomes 33 (45 x 0.75 = 33.75).
		  if (!textSizeScaled){
			  textSize = (int) (textSize * 0.75);
			  textSizeScaled = true;
		  }
		break;
    	case 800: cs = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		  textPosX = 243;
		  textPosX2 = 243;
		  textPosY = 600;
		  textPosY2 = 650;
		  if (!textSizeScaled){
			  textSize = (int) (textSize * 0.75);
			  textSizeScaled = true;
		  }
		break;
    	case 854: cs = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
    	 		  textPosX = 243;
    	 		  textPosX2 = 243;
    	 		  textPosY = 600;
    	 		  textPosY2 = 650;
		break;
    	case 960: cs = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
  		  		  textPosX = 243;
  		  		  textPosX2 = 243;
  		  		  textPosY = 600;
  		  		  textPosY2 = 650;
    	break;
    	case 1024: cs = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    			  textPosX = 243;
    			  textPosX2 = 243;
    			  textPosY = 600;
    			  textPosY2 = 650;
    	break;
    	case 1184: cs = Bitmap.createBitmap(640, 1024, Bitmap.Config.ARGB_8888);
  		  		  textPosX = 324;
  		  		  textPosX2 = 324;
  		  		  textPosY = 800;
  		  		  textPosY2 = 864;
  		  		// Here the size becomes 56 (45 x 1.25 = 56.25). At 1280 and in the default case it
  		  		// becomes 67, at 1776 it doubles to 90, and at 1920 it becomes 56.
  		  		if (!textSizeScaled){
  		  			textSize = (int) (textSize * 1.25);
  		  			textSizeScaled = true;
  		  		}		  		
    	break;
    	case 1280: cs = Bitmap.createBitmap(640, 1050, Bitmap.Config.ARGB_8888);
  		  		  textPosX = 324;
  		  		  textPosX2 = 324;
  		  		  textPosY = 800;
  		  		  textPosY2 = 864;
  		  		if (!textSizeScaled){
		  			textSize = (int) (textSize * 1.5);
		  			textSizeScaled = true;
		  		}	
    	break;
    	case 1776: cs = Bitmap.createBitmap(950, 1600, Bitmap.Config.ARGB_8888);
	  		  	  textPosX = 475;
	  		  	  textPosX2 = 475;
	  		  	  textPosY = 1200;
	  		  	  textPosY2 = 1284;
	  		    if (!textSizeScaled){
			  			textSize = textSize*2;
			  			textSizeScaled = true;
			  		}	  		  	  
    	break;
    	case 1920: cs = Bitmap.createBitmap(950, 1600, Bitmap.Config.ARGB_8888);
		  		  textPosX = 475;
		  		  textPosX2 = 475;
		  		  textPosY = 1200;
		  		  textPosY2 = 1284;
	  		if (!textSizeScaled){
		  			textSize = (int) (textSize * 1.25);
		  			textSizeScaled = true;
		  		}	  		  
		break;
    	default: cs = Bitmap.createBitmap(640, 1067, Bitmap.Config.ARGB_8888);
  		  		 textPosX = 324;
  		  		 textPosX2 = 324;
  		  		 textPosY = 800;
  		  		 textPosY2 = 864;
  		  	if (!textSizeScaled){
	  			textSize = (int) (textSize * 1.5);
	  			textSizeScaled = true;
	  		  }
    	break;
    	}
	    Canvas comboImage = new Canvas(cs);
	    // The photo is stretched to the full screen size even when the canvas is smaller; the
	    // canvas clips whatever falls outside it.
	    c = Bitmap.createScaledBitmap(c, screenX, screenY, true);
	    // Each frame scales the photo by its own factor and draws it at a base position plus the
	    // density offset. On a 480x800, 240 dpi screen at pos 0, the photo becomes 384x640 and is
	    // drawn at (23, -20).
	    if (!modificado){
			if (pos == 0){
				c = getResizedBitmap (c, c.getHeight()*0.8, c.getWidth()*0.8);
				comboImage.drawBitmap(c, X_santa+23, Y_santa-20, null);
			}
			if (pos == 1) {		
				c = getResizedBitmap (c, c.getHeight()*0.75, c.getWidth()*0.75);
				comboImage.drawBitmap(c, X_bola+50, Y_bola-45, null);
			}
			if (pos == 2){
				c = getResizedBitmap (c, c.getHeight()*0.75, c.getWidth()*0.75);
				comboImage.drawBitmap(c, X_factory+20, Y_factory+110, null);
			}
			if(pos == 3){
				c = getResizedBitmap (c, c.getHeight()*0.5, c.getWidth()*0.5);
				comboImage.drawBitmap(c, X_motocarro+120, Y_motocarro+30, null);
			}
			if(pos == 4){								
				c = getResizedBitmap (c, c.getHeight()*0.9, c.getWidth()*0.9);
				comboImage.drawBitmap(c, X_snowfight+5, Y_snowfight+60, null);
			}
            if(pos == 5){
                c = getResizedBitmap (c, c.getHeight()*0.8, c.getWidth()*0.8);
                comboImage.drawBitmap(c, X_thanksgiving+65, Y_thanksgiving+90, null);
			}
			if(pos == 6){
				c = getResizedBitmap (c, c.getHeight()*0.45, c.getWidth()*0.45);
				comboImage.drawBitmap(c, X_camello+90, Y_camello-30, null);    		
			}
			if (pos == 7) {		
				c = getResizedBitmap (c, c.getHeight()*0.5, c.getWidth()*0.5);
				comboImage.drawBitmap(c, X_nacimiento+120, Y_nacimiento+300, null);    				
			}
			//Space
            if(pos == 8){
                c = getResizedBitmap (c, c.getHeight()*0.3, c.getWidth()*0.3);
                comboImage.drawBitmap(c, X_space+200, Y_space+40, null);
			}
			if(pos == 9){								
				c = getResizedBitmap (c, c.getHeight()*0.6, c.getWidth()*0.6);
				comboImage.drawBitmap(c, X_frozen+90, Y_frozen+230, null);
			}
			if (pos == 10) {		
				c = getResizedBitmap (c, c.getHeight()*0.45, c.getWidth()*0.45);
				comboImage.drawBitmap(c, X_surfing+90, Y_surfing-30, null);    				
			}
            if(pos == 11){
                c = getResizedBitmap (c, c.getHeight()*0.8, c.getWidth()*0.8);
                comboImage.drawBitmap(c, X_happy+23, Y_happy-20, null);
			}
		}else{// modificado == true
			if (screenX==720){
				c = getResizedBitmap (c, c.getHeight()*0.83, c.getWidth()*0.83);
				comboImage.drawBitmap(c, 27f, 20f, null);
			}else{
				comboImage.drawBitmap(c, 0f, 0f, null);
			}
		    
		    if (screenY==854){
		    	c = getResizedBitmap (c, c.getHeight()*1, c.getWidth()*1);
				comboImage.drawBitmap(c, 1f, -12f, null);
		    }
		    
		    if (screenY==960){
		    	c = getResizedBitmap (c, c.getHeight()*0.9, c.getWidth()*0.9);
				comboImage.drawBitmap(c, -5f, -16f, null);
		    }
		    
		    if (screenY==1824){
		    	c = getResizedBitmap (c, c.getHeight()*0.6, c.getWidth()*0.6);
				comboImage.drawBitmap(c, -4f, -10f, null);
		    }
		    
		    if (screenY==1920){
		    	c = getResizedBitmap (c, c.getHeight()*0.9, c.getWidth()*0.9);
				comboImage.drawBitmap(c, -8f, -45f, null);
		    }
			// Resetting here sends the next frame change back to per-frame placement and
			// photo.jpg.
			modificado=false;
			
		}
	    // The frame is drawn unscaled at the origin, so the photo shows only where the frame's
	    // pixels let it through.
	    comboImage.drawBitmap(frame, 0f, 0f, null);
	    return cs;
	}
    
    
    /**
     * Paints the greeting into target itself and returns that same bitmap, so savePhoto writes the
     * text into combinacion.
     */
    private Bitmap ProcessingBitmap(Bitmap target){
        Canvas newCanvas = new Canvas(target); 
    	Typeface face = Typeface.createFromAsset(getAssets(), fontPath);
    	Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);
        // Uses the size that combineImages scaled for this screen.
        paintText.setTextSize(textSize);
        paintText.setTextSkewX(-0.15f);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTypeface(face);
        paintText.setTextAlign(Paint.Align.CENTER);
        // A black shadow offset 2 px right and down keeps the white text readable over light
        // areas.
        paintText.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        Rect r = new Rect(60, 620, 750, 320);
        txt = Editxt.getText().toString();
        StringTokenizer tokens = new StringTokenizer(txt);
        String line1 = "";
        String line2 = "";
        int longitud = txt.length();
        
        // Reparte el texto en dos lineas si es largo
        while (tokens.hasMoreTokens()) { 
        	if (longitud > 12){
        		if (line1.length() > 12 ){
        			line2 += tokens.nextToken()+" ";
        		}else{
        			line1 +=tokens.nextToken()+" ";
        		}				
			}else{
				line1 +=tokens.nextToken()+" ";
			}
        }
        paintText.breakText(line1, true, 250, null);
        paintText.breakText(line2, true, 250, null); 

        
        // When nothing was added to line2, the single line is drawn 20 px lower than the first of
        // two lines would be.
        if (line2 == ""){
            newCanvas.drawText(line1, textPosX, textPosY+20, paintText);
        }else{
        	newCanvas.drawText(line1, textPosX, textPosY, paintText); 
        	newCanvas.drawText(line2, textPosX2, textPosY2, paintText); 
        }
        return target;
    }
		   
	/**
	 * Creates the PhotoMontage folder under external storage. It returns false only when the
	 * folder is missing and mkdirs fails.
	 */
	public static boolean createDir(){
        boolean ret = true;
        File file = new File(Environment.getExternalStorageDirectory(), "/PhotoMontage/");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }
	
    /**
     * Overwrites f each time and adds a new MediaStore entry per call. A failure is printed and
     * shown in a toast, and the result is false.
     */
    public boolean savePhoto(Bitmap image){
    	// The greeting is painted before encoding, so the saved JPEG carries the text.
    	Bitmap bitmap = ProcessingBitmap(image);
        try (OutputStream fOut = new FileOutputStream(f))
        {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			// Adds a gallery entry pointing at a copy of the just-written file.
			MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), f.getName(), f.getName());
			Toast.makeText(this, "Foto guardada en: "+f.getAbsolutePath(), Toast.LENGTH_LONG).show();
			return true;
        } catch (Exception e) {
    		e.printStackTrace();
    		Toast.makeText(this, "No se pudo guardar la foto", Toast.LENGTH_LONG).show();
    		return false;
		}
    }

    /**
     * Returns the frame layout's drawing cache, a bitmap that the view owns and may rebuild.
     */
    public Bitmap createBitmap(Bitmap b)
    {
        FrameLayout frame = findViewById(R.id.frameLayout1);
        frame.setDrawingCacheEnabled(true);
        return frame.getDrawingCache();
    }
    
    /**
     * Releases the finished player. It clears mPlayer only if that field still points at this
     * player, so a newer clip's reference is kept.
     */
    public void onCompletion(MediaPlayer mp) {
        try 
        {
        	mp.release();
        	if (mp == mPlayer) mPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The catch also covers the case where mPlayer is null because its clip already finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try 
        {
        	mPlayer.release();
        	mPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
     }
    
    /**
     * Meant to be called before the adjustment screen returns, so the next onActivityResult
     * rebuilds from photom.jpg.
     */
    public static void changeScalado(){
		scalado = true;
		modificado=true;
	}
    
    public static void changeDashTrue(){
        dash = true;
    }
    public static void changeDashFalse(){
        dash = false;
    }

   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
	        case R.id.menu_cerrar:
	            finish();
	            break;
	        case R.id.menu_modificar:
	            File file = new File(strDirectory, "/photo.jpg");
	            if(file.exists()){
	            	Intent i = new Intent(getApplicationContext(), AdaptTouchActivity.class);
	            	i.putExtra("numero", pos);
	            	// onActivityResult does not check the request code.
	            	startActivityForResult(i, CAMERA_REQUEST);
	            }else{
	                Toast.makeText(this, "Haz una foto primero!!!", Toast.LENGTH_LONG).show();
	            }
	            break;
	        case R.id.menu_guardar:
	            savePhoto(combinacion);
	            break;
	        case R.id.menu_compartir:
	            if (!savePhoto(combinacion)) {
	                break;
	            }
			    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			    sharingIntent.setAction(Intent.ACTION_SEND);
			    sharingIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(f));
			    sharingIntent.setType("image/jpg");
			    startActivity(Intent.createChooser(sharingIntent,"Compartir imagen"));				
	            break;
	        case R.id.menu_about:
				Intent mainIntent = new Intent(getApplicationContext(), Info.class);
				startActivity(mainIntent);
				break;
	        default:
	            return super.onOptionsItemSelected(item);
    	}
    	return true;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_pringao, menu);
	    return true;
	}
	

}
