/*
 * Shows the photo saved at photo.jpg in external storage, turned a quarter turn, under a frame
 * picture, and lets the user fit it with finger gestures. onTouch feeds every touch event to four
 * gesture detectors. Their listeners update the shared scale, rotation, focus and alpha fields,
 * and onTouch then rebuilds the image matrix from those fields. The save item in the options menu
 * copies the view's drawing cache, turns it back, overwrites the same file and starts the Xmas
 * activity. Leaving with back asks for confirmation first.
 */
package alsadex.christmasphotomontages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import alsadex.xmasphotomontages.gesturedetectors.MoveGestureDetector;
import alsadex.xmasphotomontages.gesturedetectors.RotateGestureDetector;
import alsadex.xmasphotomontages.gesturedetectors.ShoveGestureDetector;

public class AdaptTouchActivity extends Activity implements View.OnTouchListener {
        
        private static String LOG_TAG = "Touch";
        
        // This matrix is used to scale, rotate and move the image
        private Matrix mMatrix = new Matrix();
        
     // The gesture detectors
        private ScaleGestureDetector mScaleDetector;
        /**
         * Each detector reports per-event deltas to one of the listener classes below, which fold
         * them into the fields that follow.
         */
        private RotateGestureDetector mRotateDetector;
        private MoveGestureDetector mMoveDetector;
        private ShoveGestureDetector mShoveDetector;
        
        // The scaling factor for the image
        private float mScaleFactor = 0.4f;
        
        /**
         * Running rotation in degrees; RotateListener subtracts each delta from it.
         */
        private float mRotationDegrees = 0.f;
        /**
         * Point where onTouch places the image centre; it starts at (0,0) and MoveListener adds
         * focus deltas to it.
         */
        private float mFocusX = 0.f;
        private float mFocusY = 0.f;
        /**
         * Alpha in 0..255, changed by two-finger shove and clamped in ShoveListener.
         */
        private int mAlpha = 255;
        
        /**
         * Set in onCreate from the swipe drawable's intrinsic size; onTouch uses them to find the
         * centre for rotation and translation.
         */
        private int mImageHeight, mImageWidth;        
        
        
    
    Bitmap  bitmap;
    Bitmap foto;
    int pos;
    ImageView imageView;  
    ImageView imageViewMarco;
    String strDirectory = Environment.getExternalStorageDirectory().toString();  
    /**
     * The same path is read in onCreate and overwritten by saveImage.
     */
    File saved_image_file = new File(strDirectory, "/photo.jpg");
    TextView txt;
    String fontPath = "fonts/GILLUBCD.TTF";
    private String idioma = "Es";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_adapt);
        Button optionButton = findViewById(R.id.button1);
        
        
        // Both decodes below share these options.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024]; 
        
        imageView = findViewById(R.id.image);
        imageViewMarco = findViewById(R.id.imageView2);
    
        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.camara,opts);   
        
        imageViewMarco.setAdjustViewBounds(true);
        imageViewMarco.setScaleType(ImageView.ScaleType.FIT_XY);
        imageViewMarco.setImageBitmap(bitmap);
        
        
        // The photo must already exist here; a failed decode returns null and the next line would
        // then throw.
        foto = BitmapFactory.decodeFile(strDirectory+"/photo.jpg",opts);
        // With rotacion 0 this turns the photo 90 degrees, so its width and height swap.
        foto = getResizedBitmap(foto,foto.getHeight(),foto.getWidth() , 0);
        imageView.setImageBitmap(foto);    
        
        imageView.setOnTouchListener(this);
        // Initial 0.4 scale shown until the first touch, when onTouch rebuilds the matrix from
        // scratch.
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        imageView.setImageMatrix(mMatrix);
        
        Drawable d = getResources().getDrawable(R.drawable.swipe);
        
            mImageHeight = d.getIntrinsicHeight();
            mImageWidth = d.getIntrinsicWidth();
            
        
            Log.d(LOG_TAG, "Image dimensions -> height: " + mImageHeight + "px, width: " + mImageWidth + "px");
        
        
        
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        mShoveDetector = new ShoveGestureDetector(getApplicationContext(), new ShoveListener());
        
        // The options menu holds the save item, so this button is one way to reach it.
        optionButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
             openOptionsMenu();
            }
            });
        
        Typeface face = Typeface.createFromAsset(getAssets(), fontPath); // custom font located in asset folder
        txt = findViewById(R.id.textView1);
    
        // Spanish text when the language code starts with "es", English otherwise; both use the
        // asset font.
        if ((Locale.getDefault().getLanguage().startsWith("es")) || (Locale.getDefault().getLanguage() == idioma)) {
            txt.setTypeface(face);
            txt.setText("Adapte la imagen haciendo ZOOM, girándola o moviéndola con los dedos");
        } else {
            txt.setTypeface(face);
            txt.setText("Adjust the image Zooming, rotating or moving it with your fingers");
        }
    
    }

    /**
     * Returning true consumes the event, so this view keeps getting the later MOVE and UP events
     * that the detectors need.
     */
    public boolean onTouch(View v, MotionEvent event) {
    
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        mShoveDetector.onTouchEvent(event);
            
            float scaledImageCenterX = (mImageWidth*mScaleFactor)/2;
            float scaledImageCenterY = (mImageHeight*mScaleFactor)/2;
        
            ImageView view = (ImageView) v;
            
            // The matrix is rebuilt on every event from the accumulated fields; without reset the
            // transforms would compound. Order matters: scale, rotate about the scaled centre,
            // then shift that centre onto the focus.
            mMatrix.reset();
            mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        // Example: a 200 px wide drawable at scale 0.4 gives a centre X of 40, so with mFocusX 300
        // the image shifts 260 px right.
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
            
        view.setImageMatrix(mMatrix);
        view.setAlpha(mAlpha);
            
            return true;
    }

    
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is multiplicative per event: 0.4 times a pinch factor of 1.5 gives 0.6,
            // and the result is clamped to 0.1..10.
            mScaleFactor *= detector.getScaleFactor();
    
                // Don't let the object get too small or too large.
                mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
        
            return true;
        }
    }
    
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
        
            return true;
        }
    }
    
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The delta is subtracted, so the rotation applied follows the sign convention of
            // RotateGestureDetector as negated here.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }
    
    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
        // Example: mAlpha 250 plus a shove of 10 px gives 260, which is clamped to 255.
        mAlpha += detector.getShovePixelsDelta();
        if (mAlpha > 255)
            mAlpha = 255;
        else if (mAlpha < 0)
            mAlpha = 0;
            return true;
        }
    }
  
    /**
     * Rotates bm by rotacion+90 degrees; the output size comes only from that rotation, so 90 or
     * 270 degrees swaps width and height.
     */
    public Bitmap getResizedBitmap(Bitmap bm, double newHeight, double newWidth,int rotacion) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // ROTATE THE BIT MAP
            matrix.postRotate(rotacion+90);
            
            // "RECREATE" THE NEW BITMAP
            return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Draws c with its top-left corner at (360,480) on a new 960x1600 ARGB canvas; any pixels it
     * does not cover stay transparent.
     */
    public Bitmap encajeCanvas(Bitmap c) {
        Bitmap cs = Bitmap.createBitmap(960, 1600, Bitmap.Config.ARGB_8888); 

        Canvas comboImage = new Canvas(cs);
    
    
        comboImage.drawBitmap(c, 360, 480, null);
        
        return cs;
    }
    
    
/**
 * Fixed quarter turn of bm, with no scaling.
 */
public Bitmap rotateBitmap(Bitmap bm) {
            
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            
            // ROTATE THE BIT MAP
            matrix.postRotate(90);
            
            // "RECREATE" THE NEW BITMAP
            return Bitmap.createBitmap(
                bm, 0, 0, bm.getWidth(),bm.getHeight(), matrix, false);
    }
    
/**
 * Any old file is removed first. Write errors are printed and the result is false, so the caller
 * can stay on this screen.
 */
protected boolean saveImage(Bitmap bmScreen) {
    if(saved_image_file.exists()){
                    saved_image_file.delete();
            }
            // try-with-resources closes the stream whether compress succeeds or throws.
            try (FileOutputStream out = new FileOutputStream(saved_image_file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bmScreen.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
}
    
    @Override
public void onBackPressed() {
    // "No" just dismisses the dialog; only "Si" leaves the screen.
    new AlertDialog.Builder(this)
        .setTitle("Descartar cambios?")
        .setMessage("¿Quieres descartar los cambios?")
        .setNegativeButton("No", null)
        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // The qualified call reaches the activity's onBackPressed; inside the anonymous
                // listener a plain super would refer to the listener's superclass.
                AdaptTouchActivity.super.onBackPressed();
                finish();
            }
        }).create().show();
}

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) 
    {
        case R.id.menu_salvar_cambios:
            
            ImageView screen = findViewById(R.id.image);
            screen.setDrawingCacheEnabled(true);
            // The cache is copied before it is disabled, because disabling it clears the cached
            // bitmap.
            Bitmap bm2 = Bitmap.createBitmap(screen.getDrawingCache());
            screen.setDrawingCacheEnabled(false); //clear drawing cache
            // 180+90 gives a 270 degree turn, which together with the 90 degrees applied on load
            // brings the picture back to its original orientation.
            bm2 = getResizedBitmap(bm2,1200 , 1600 , 180);
            // On a write failure the user stays on this screen with the edit intact.
            if (!saveImage(bm2)) {
                Toast.makeText(this, "No se pudo guardar la imagen", Toast.LENGTH_LONG).show();
                return true;
            }
            Xmas.changeDashFalse();
            try 
            {
                Xmas.changeDashTrue();
                Intent i = new Intent(this.getApplicationContext(), Xmas.class);
                startActivity(i);
                
                Toast.makeText(this, "Generando fichero de imagen...", Toast.LENGTH_SHORT).show();
                // Finishing removes this screen so back does not return to the editor.
                finish();
            }
            catch (Exception e)
            {
                // Any exception from starting the activity is shown as a toast instead of stopping
                // the app.
                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return true;
        
        default:
        return super.onOptionsItemSelected(item);
    }
    
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editar, menu);
        return true;
    }
}
