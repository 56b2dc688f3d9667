package com.syterel.com.android.migym.socialmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;

/**
 * Shares a message through the apps on the device (the system share chooser). The title given to
 * the constructor goes along as the subject when it is not empty.
 */
public class SocializeImplementation {

    private Context context;
    private String title;

    public SocializeImplementation(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /**
     * Shares the text.
     */
    public void creatingSocializeAlertView(String message) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(GymConstants.INTENT_TYPE);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        showChooser(sharingIntent);
    }

    /**
     * Shares the text with the image. The image is handed over through the media store; when it
     * cannot be stored there, the image address is added to the text instead.
     */
    public void creatingSocializeAlertView(String message, Bitmap image, String imageUrl) {
        Uri imageUri = null;
        if (image != null) {
            try {
                String stored = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, title, message);
                if (stored != null) {
                    imageUri = Uri.parse(stored);
                }
            } catch (Exception e) {
                Log.e("SocializeImplementation", "Image not stored for sharing: " + e.getMessage());
            }
        }
        if (imageUri == null) {
            if (!TextUtils.isEmpty(imageUrl)) {
                message = message + "\n" + imageUrl;
            }
            creatingSocializeAlertView(message);
            return;
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        showChooser(sharingIntent);
    }

    private void showChooser(Intent sharingIntent) {
        if (!TextUtils.isEmpty(title)) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        Intent chooser = Intent.createChooser(sharingIntent, "Share using");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
