/*
 * Tile for the BookIt entry: it inflates its layout through AbstractTile, shows an image chosen
 * from its configuration map, and styles its title, footer and background from the same map. A
 * remote image URL takes priority and is loaded by Picasso into the background image while a
 * progress bar shows; otherwise Base64 image data from the map is decoded into the bookit image
 * view.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class BookItTile extends AbstractTile {


    private ImageView tileBookit;

    /**
     * Steady-state layout with no configuration: only the title color is set, from the theme text
     * color that setup loaded.
     */
    public BookItTile(Context context) {
        super(context, R.layout.tile_bookit_steadystate);

        // Set the title text color
        TextView titleView = (TextView) findViewById(R.id.tile_bookit_title);
        titleView.setTextColor(textColor );
    }


    // Builds the tile from its configuration entry
    public BookItTile(Context context,Map<String,String> entry) {
        // Uses the full layout, whose views are all looked up below.
        super(context, R.layout.tile_bookit);


        // Title
        TextView titleTxt = (TextView) findViewById(R.id.tile_bookit_title);

        // Footer
        TextView footerTxt = (TextView) findViewById(R.id.tile_bookit_footer);

        // Bookit
        tileBookit = (ImageView)findViewById(R.id.tile_bookit);

        // Tile container
        RelativeLayout tileRelativeLayout=(RelativeLayout)findViewById(R.id.tile_total_bookit);

        final ProgressBar progressBar =(ProgressBar)findViewById(R.id.tile_logo_Progress);

        // Back ground Image
        final ImageView backGroundImg= (ImageView)findViewById(R.id.backgroundImage);

        // A nonblank IMAGE_URL wins over KEY_TILE_IMAGE_URL; on this path the block width must be
        // an integer string for the placeholder lookup.
        if(entry !=null &&  entry.containsKey(GymConstants.IMAGE_URL) && entry.get(GymConstants.IMAGE_URL )!= null && !entry.get(GymConstants.IMAGE_URL ).trim().equals("")){

            // The spinner shows and the bookit view is hidden until Picasso reports back.
            progressBar.setVisibility(VISIBLE);
            tileBookit.setVisibility(GONE);
            String url = entry.get(GymConstants.IMAGE_URL );
            Picasso.with(context).load(url).placeholder(tilePlaceholderImage(entry.get(GymConstants.KEY_BLOCK_WIDTH))).into(backGroundImg, new Callback() {
                @Override
                public void onSuccess() {
                    // Success and error alike only hide the spinner.
                    progressBar.setVisibility(GONE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(GONE);

                }
            });

        }else if(entry !=null && entry.containsKey(GymConstants.KEY_TILE_IMAGE_URL) && entry.get(GymConstants.KEY_TILE_IMAGE_URL) != null && !entry.get(GymConstants.KEY_TILE_IMAGE_URL).trim().equals("") ){

            String base64 = entry.get(GymConstants.KEY_TILE_IMAGE_URL);
            // The value is Base64 image data decoded on the spot; malformed Base64 throws
            // IllegalArgumentException, and bytes that are not an image give a null bitmap,
            // leaving the view empty.
            byte []data=Base64.decode(base64,Base64.DEFAULT);
            final Bitmap bmp= BitmapFactory.decodeByteArray(data,0,data.length);
            tileBookit.setImageBitmap(bmp);

        }
        // Color goes before alpha, because alpha acts on the background that
        // setTileBackgroundColor installs.
        setTileBackgroundColor(tileRelativeLayout,entry);
        setTileBackgroundAlpha(tileRelativeLayout,entry);
        setTileTitleProperties(titleTxt,entry);
        setTileFooterProperties(footerTxt,entry);
    }

    @Override
    public TileType getType() {
        return TileType.BookIt;
    }


    /**
     * Puts a loaded bitmap into the bookit image view.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap loadedImageBitmap) {
            tileBookit.setImageBitmap(loadedImageBitmap);
        }
    };

    /**
     * Does nothing: this tile has no periodic refresh, so no update timer is created for it.
     */
    @Override
    public void startTimer() {

    }

}
