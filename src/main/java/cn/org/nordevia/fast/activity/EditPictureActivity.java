/*
 * Shows the picture-editing layout and does nothing else; it has no logic beyond inflating that
 * layout.
 */
package cn.org.nordevia.fast.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.org.nordevia.fast.R;

public class EditPictureActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);
    }
}
