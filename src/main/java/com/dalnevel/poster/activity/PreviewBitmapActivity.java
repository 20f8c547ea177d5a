/*
 * Shows the activity_preview_bitmap layout and nothing else: no extras are read and no bitmap is
 * set in code.
 */
package com.dalnevel.poster.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnevel.poster.R;

/**
 * 预览图片 bitmap
 */
public final class PreviewBitmapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_bitmap);
    }
}
