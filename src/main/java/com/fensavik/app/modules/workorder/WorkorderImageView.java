/*
 * Shows one work order photo full screen in a zoomable ImageViewTouch. onCreate builds the image
 * URL from the server address resource and the company, property, path and image number extras. It
 * hands that URL to the LoadImage AsyncTask, which downloads and decodes the file off the UI
 * thread and sets it on the view in onPostExecute.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.fensavik.app.R;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.InputStream;
import java.net.URL;

public class WorkorderImageView extends WorkorderBaseActivity {
    ImageViewTouch img;
    String woId;
    String selectedPropertyId;
    String imageNum;
    String companyId;

    Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        Intent receiveIntent = getIntent();

        setContentView(R.layout.activity_full_image);

        ((Button)findViewById(R.id.headerReturn)).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }
        );

        // The path extra must be present, since it is lowercased directly; it becomes the file
        // name part of the URL.
        woId = receiveIntent.getStringExtra("path");
        woId = woId.toLowerCase();
        selectedPropertyId = receiveIntent.getStringExtra("property_id");
        imageNum = receiveIntent.getStringExtra("imageNum");
        companyId = receiveIntent.getStringExtra("companyId");

        this.img=(ImageViewTouch) findViewById(R.id.imageView);
        img.setDisplayType(ImageViewTouchBase.DisplayType.FIT_HEIGHT);

        img.setOnClickListener(
            new View.OnClickListener(){
            @Override
            public void onClick(View v){

            }
        });

        // An empty imageNum selects the base file, and any other value is appended after a hyphen.
        // For example, path "AB12", company "7", property "12" and imageNum "2" give server_url +
        // "files/company/7/property/12/ab12-2.jpg", while imageNum "" ends in "ab12.jpg".
        String url = "";
        if(!imageNum.equals("")){
            url = getString(R.string.server_url) + "files/company/" + companyId + "/property/" + selectedPropertyId + "/" + woId + "-" + imageNum + ".jpg";
        } else {
            url = getString(R.string.server_url) + "files/company/" + companyId + "/property/" + selectedPropertyId + "/" + woId + ".jpg";
        }


        new LoadImage().execute(url);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    private class LoadImage extends AsyncTask<String, String, Bitmap>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args){
            try{
                try (InputStream in = (InputStream)new URL(args[0]).getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image){
            if(image != null){
                img.setImageBitmap(image);
            }

        }

    }
}
