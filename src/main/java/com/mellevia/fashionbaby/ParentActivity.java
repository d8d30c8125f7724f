package com.mellevia.fashionbaby;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the game screens: keeps the background music playing while any of them is started.
 */
public class ParentActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        Music.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Music.onStop();
    }
}
