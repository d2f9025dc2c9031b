package com.zendetia.chou.zendetia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the user agreement. MainActivity opens it on the first launch, FavoriteActivity from its
 * agreement button.
 */
public class UserAgreementActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
    }
}
