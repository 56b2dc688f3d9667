/*
 * Builds the QR scanner tile, which shows no changing data. The steady-state constructor only
 * colours the title. The Map constructor picks a picture from the entry: a remote background image
 * through Picasso when IMAGE_URL is non-blank, otherwise a Base64 value under KEY_TILE_IMAGE_URL
 * decoded into the QR image view. It then styles the tile from the map. onImageLoadedListener
 * offers a second way to put a bitmap into that same view.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class QRScannerTile extends AbstractTile {
   
	 /**
	  * The QR image view, assigned only by the Map constructor.
	  */
	 private ImageView tileQRScanner;
	 public QRScannerTile(Context context) {
	        super(context, R.layout.tile_qrscanner_steadystate);
	        TextView title = (TextView) findViewById(R.id.tile_scanner_title);
	        title.setTextColor(textColor);
	    }
	
	 public QRScannerTile(Context context,Map<String, String> tileEntry) {
	        super(context, R.layout.tile_qrscanner);
	        TextView title = (TextView) findViewById(R.id.tile_scanner_title);
	        TextView footerTextView = (TextView) findViewById(R.id.tile_scanner_footer);
	        tileQRScanner=(ImageView)findViewById(R.id.tile_qrscanner_image);
	        final RelativeLayout parent =(RelativeLayout)findViewById(R.id.tile_total_qrscanner);
	        final ProgressBar progressBar =(ProgressBar)findViewById(R.id.tile_logo_Progress);
	        ImageView imageView=(ImageView)findViewById(R.id.backgroundImage);

	        
	        
	        // IMAGE_URL takes precedence. When it is non-blank, the background is loaded with
	        // Picasso, the QR view is hidden, and KEY_TILE_IMAGE_URL is not consulted.
	        if(tileEntry!=null&&
	        		 tileEntry.containsKey(GymConstants.IMAGE_URL)&&
	        		 tileEntry.get(GymConstants.IMAGE_URL)!=null&&
	        		 !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
	         	 progressBar.setVisibility(View.VISIBLE);
	         	tileQRScanner.setVisibility(View.GONE);
	         	 Picasso.with(context).load(tileEntry.get(GymConstants.IMAGE_URL))
	              .placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH))) 
	           	    .into(imageView, new Callback() {
	                        @Override
	                        public void onSuccess() {
	                            progressBar.setVisibility(View.GONE);
	                        }

	                        @Override
	                        public void onError() {
	                            progressBar.setVisibility(View.GONE);
	                        }
	                    });
	          }
	        else if(tileEntry!=null&&
	       		 tileEntry.containsKey(GymConstants.KEY_TILE_IMAGE_URL)&&
	       		tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL)!=null&&
	       		!tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL).trim().equals("")){
	        	
	        	// Despite the key name, the value is treated as Base64 image bytes and decoded
	        	// locally. Base64.decode throws IllegalArgumentException on malformed input, and
	        	// decodeByteArray returns null for bytes that are not an image, which leaves the
	        	// view without a bitmap.
	        	String base64 =tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL);
	        	byte[] data = Base64.decode(base64,Base64.DEFAULT);
	        	Bitmap bmp= BitmapFactory.decodeByteArray(data, 0, data.length);
	        	tileQRScanner.setImageBitmap(bmp);
	        }
	        	// Styling runs after whichever image branch was taken, or none.
	        	setTileBackgroundColor(parent, tileEntry);
		        setTileBackgroundAlpha(parent, tileEntry);
		    	setTileTitleProperties(title, tileEntry);
		    	setTileFooterProperties(footerTextView, tileEntry);
       }


	
	@Override
	public TileType getType() {
		return TileType.QRScanner;
	}

	@Override
	public void startTimer() {
		// QR Scanner tile does not display any dynamic info; no timer needed.
	}
	
    /**
     * Places any bitmap it receives into tileQRScanner, the same view the Base64 branch fills.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
        	tileQRScanner.setImageBitmap(bitmap);
        }
    };
}
