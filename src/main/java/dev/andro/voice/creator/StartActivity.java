package dev.andro.voice.creator;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * The launcher: sets up FastSave, which every screen reads, then opens HomeActivity, with the
 * screen that a push message names in "AnotherActivity" on top of it.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FastSave.init(getApplicationContext());
        Intent home = new Intent(StartActivity.this, HomeActivity.class);
        String screen = getIntent().getStringExtra("AnotherActivity");
        try { // without the extra the name ends in "null", which is no screen
            ComponentName other = new ComponentName(this, HomeActivity.class.getPackage().getName() + "." + screen);
            getPackageManager().getActivityInfo(other, 0);
            startActivities(new Intent[]{home, new Intent().setComponent(other)});
        } catch (PackageManager.NameNotFoundException e) {
            startActivity(home);
        }
        finish();
    }
}
