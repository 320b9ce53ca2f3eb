/*
 * Start screen. onCreate asks for storage write permission if it isn't granted yet. The pick
 * button opens the system content picker for any image type. onActivityResult forwards only a
 * successful pick that carries a URI, passing it as the data of an explicit intent to CrActivity;
 * cancelled or empty results do nothing.
 */
package com.weltalor.photocutx.page;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.weltalor.photocutx.R;

/**
 * Launcher: picks a picture with the system picker and hands its URI to CrActivity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Lets onActivityResult tell the picker's answer from other results.
     */
    static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Saving writes into the public Pictures folder.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The answer to this request is not handled in this class; picking proceeds either
            // way.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, CrActivity.class);
            intent.setData(data.getData());
            startActivity(intent);
        }
    }
}
