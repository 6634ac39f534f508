package com.dorvivia.songflip.Activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.hypermedia.songflip.R;

/**
 * The launcher: hosts the pager (0 playlist, 1 search, 2 related), the notification bar, the
 * banner container and the loading screen.
 */
public class MainActivity extends AppCompatActivity {
    RelativeLayout mActivityContainer;
    TextView mNotification;
    ViewPager mViewPager;
    LinearLayout adViewContainer;
    ImageView mLoadingScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivityContainer = findViewById(R.id.activity_container);
        mNotification = findViewById(R.id.notification);
        mViewPager = findViewById(R.id.container);
        adViewContainer = findViewById(R.id.adViewContainer);
        mLoadingScreen = findViewById(R.id.loadingScreen);
        mNotification.setOnClickListener(v -> openNotificationUrl());
    }

    void openNotificationUrl() {
    }
}
