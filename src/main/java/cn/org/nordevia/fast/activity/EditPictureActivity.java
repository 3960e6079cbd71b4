package cn.org.nordevia.fast.activity;

import android.os.Bundle;

import b.c.b.e_2;

import cn.org.nordevia.fast.R;

/**
 * Only shows the activity_edit_picture layout and adds no behaviour of its own.
 */
public class EditPictureActivity extends e_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);
    }
}
