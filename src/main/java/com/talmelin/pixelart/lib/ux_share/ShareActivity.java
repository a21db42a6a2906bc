/*
 * Shows a saved image's preview enlarged and lets the user share it through the system chooser.
 * onCreate reads the image id and name from intent extras, loads the preview via FileCash, and
 * scales it up by a whole-number factor. Share writes that bitmap as a PNG into the app cache and,
 * only if the write succeeds, sends it as a content URI through a FileProvider. The vk, facebook
 * and Instagram buttons get listeners but are hidden, and onClick acts only on share and back.
 */
package com.talmelin.pixelart.lib.ux_share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.llib.FileCash;
import com.talmelin.pixelart.lib.ux.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys that the starting intent has to carry; both are read with getString in onCreate.
     */
    public static final String EX_IMAGE_ID = "ex image id";
    public static final String EX_IMAGE_NAME = "ex image name";
    private String imgId;
    private String imgName;
    /**
     * The scaled copy, which is both displayed and later compressed for sharing.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Bundle bundle=getIntent().getExtras();
        imgId = bundle.getString(EX_IMAGE_ID);
        imgName = bundle.getString(EX_IMAGE_NAME);
        ((TextView)findViewById(R.id.top_bar_title)).setText("Share: "+imgName);
        findViewById(R.id.top_bar_menu).setVisibility(View.GONE);
        findViewById(R.id.top_bar_check).setVisibility(View.INVISIBLE);
        findViewById(R.id.share_bt_vk).setVisibility(View.GONE);
        findViewById(R.id.share_bt_facebook).setVisibility(View.GONE);
        findViewById(R.id.share_bt_inst).setVisibility(View.GONE);
        findViewById(R.id.share_bt_vk).setOnClickListener(this);
        findViewById(R.id.share_bt_facebook).setOnClickListener(this);
        findViewById(R.id.share_bt_inst).setOnClickListener(this);
        findViewById(R.id.share_bt_share).setOnClickListener(this);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        FileCash fileCash=new FileCash(this);
        try {
            Bitmap bitmapOrg=fileCash.readPreviewFromId(imgId,false);
            // A null preview is turned into an exception so it takes the same path as a read
            // failure.
            if (bitmapOrg == null) throw new FileNotFoundException(imgId);
            // Integer division picks the factor: width 100 gives 6 (600 px), width 250 gives 2
            // (500 px), and any width of 600 or more keeps the original size.
            int scaling = bitmapOrg.getWidth()<600 ? 600/bitmapOrg.getWidth():1;
            // Passing false for filtering keeps nearest-neighbour scaling, so pixels stay
            // hard-edged instead of blurring.
            bitmap = Bitmap.createScaledBitmap(bitmapOrg,bitmapOrg.getWidth()*scaling,bitmapOrg.getHeight()*scaling,false);
            ((ImageView)findViewById(R.id.share_img)).setImageBitmap(bitmap);
        } catch (IOException e) {
            // If the preview cannot be read, the image view stays empty and Share is hidden.
            e.printStackTrace();
            findViewById(R.id.share_bt_share).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_back) {
            onBackPressed();
        } else if (id == R.id.share_bt_share) {
            // The chooser opens only after the PNG was written successfully.
            if (saveInCache()) shareImage();
        }
    }
    private boolean saveInCache() {
        try {
            File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            try {
                // The quality value is ignored for lossless PNG. The stream is closed in finally
                // whether or not compression succeeds.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after either exception; returning false stops onClick from sharing.
        return false;
    }
    private void shareImage() {
        String packageName = getPackageName();
        File cachePath = new File(getCacheDir(), "images");
        File imagePath = new File(cachePath,"image.png");
        // The package name serves as the FileProvider authority, so the provider declared for the
        // app must use that authority and expose this cache path, which matches the file
        // saveInCache writes.
        Uri uriToImage = FileProvider.getUriForFile(this, packageName,imagePath);
        if (uriToImage != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI without holding its own permission on
            // this app's files.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(uriToImage, getContentResolver().getType(uriToImage));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            // The package name is substituted into the soc_msg format string.
            shareIntent.putExtra(Intent.EXTRA_TEXT,String.format(getResources().getString(R.string.soc_msg),packageName));
            startActivity(Intent.createChooser(shareIntent, "Share Pixel Art"));
        }
    }
}
