package dev.andro.voice.creator;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * The launcher: sets up FastSave, which every screen reads, then opens HomeActivity.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FastSave.init(getApplicationContext());
        startActivity(new Intent(StartActivity.this, HomeActivity.class));
        finish();
    }
}
