/*
 * Result screen. onCreate stores the intent data as a string and hands itself to ShowBitmapTask,
 * which can reach the public imageUriString and eraserView fields.
 */
package com.weltalor.photocutx.page;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.weltalor.photocutx.R;
import com.weltalor.photocutx.task.ShowBitmapTask;
import com.weltalor.photocutx.view.EraserView;

/**
 * Result screen: shows the saved PNG, whose path is the intent data.
 */
public class SavActivity extends AppCompatActivity {
    public String imageUriString;
    public EraserView eraserView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sav);
        eraserView = (EraserView) findViewById(R.id.erImageView);
        // String.valueOf turns a missing URI into the text null, not a null reference.
        imageUriString = String.valueOf(getIntent().getData());
        new ShowBitmapTask(this).execute();
    }
}
