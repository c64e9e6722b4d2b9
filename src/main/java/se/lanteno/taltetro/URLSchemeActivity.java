/*
 * Hands the incoming URI to SchemeActionHandler, then opens the app's launch activity in a new
 * task and closes itself. The handler runs before the launch intent is started.
 */
package se.lanteno.taltetro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class URLSchemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startMain = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data = getIntent().getData();
        SchemeActionHandler.onSchemeUri(data);
        startActivity(startMain);
        finish();
    }
}
