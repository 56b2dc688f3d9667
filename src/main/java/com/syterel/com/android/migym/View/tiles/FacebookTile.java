/*
 * Builds the social tile, either as a steady-state view that only recolours its title or as a
 * configurable view styled from a map. The map constructor uses one image source: a downloaded
 * background from IMAGE_URL, or else Base64 image data from KEY_TILE_IMAGE_URL decoded into the
 * tile's own icon. It then passes the map to the inherited background, alpha, title and footer
 * helpers.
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

public class FacebookTile extends AbstractTile {
    public FacebookTile(Context context) {
        super(context, R.layout.tile_facebook_steadystate);
        TextView tileTitle = ((TextView) findViewById(R.id.tile_facebook_title));
        tileTitle.setTextColor(textColor);
    }

    /**
     * Assigned only by the map constructor, so it stays null for tiles built with
     * FacebookTile(Context); the listener below writes into it.
     */
    private ImageView tileFacebook;
    public FacebookTile(Context context, Map<String,String> tileEntry) {
        super(context, R.layout.tile_facebook);
        TextView tileTitle = ((TextView) findViewById(R.id.tile_facebook_title));
        TextView footerTextView = (TextView) findViewById(R.id.tile_facebook_footer);
        tileFacebook = (ImageView) findViewById(R.id.tile_facebook_image);
        RelativeLayout facebookLayout = (RelativeLayout) findViewById(R.id.tile_total_facebook);
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.tile_logo_Progress);
        ImageView backgroundImage = (ImageView)findViewById(R.id.backgroundImage);

        // IMAGE_URL takes precedence. When it holds a non-blank value, the icon is hidden and the
        // background is downloaded, so the Base64 branch is skipped.
        if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
            progressBar.setVisibility(View.VISIBLE);
            tileFacebook.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(tileEntry.get(GymConstants.IMAGE_URL))
                    .placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH)))
                    .into(backgroundImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        } else if(tileEntry != null && tileEntry.containsKey(GymConstants.KEY_TILE_IMAGE_URL) && tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL)!= null && !tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL).trim().equals("")) {
            String image = tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL);
            // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
            // returns null for bytes that are not an image, and in that case the icon is cleared.
            byte[] decodedString = Base64.decode(image,Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString,0,decodedString.length);
            tileFacebook.setImageBitmap(decodedByte);
        }

        // Runs for every map, with or without an image.
        setTileBackgroundColor(facebookLayout, tileEntry);
        setTileBackgroundAlpha(facebookLayout, tileEntry);
        setTileTitleProperties(tileTitle, tileEntry);
        setTileFooterProperties(footerTextView, tileEntry);
    }

    @Override
    public TileType getType() {
        return TileType.Facebook;
    }

    @Override
    public void startTimer() {}

    /**
     * Puts a delivered bitmap into tileFacebook. If the tile was built without a map, that field
     * is null when this runs.
     */
    OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        @Override
        public void onImageLoadedFinished(Bitmap bitmap) {
            tileFacebook.setImageBitmap(bitmap);
        }
    };
}
