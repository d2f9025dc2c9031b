package com.zendetia.chou.zendetia;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened by the testdm buttons of MainActivity and FavoriteActivity; it shows only its label.
 */
public class DmActivity extends AppCompatActivity {
}
