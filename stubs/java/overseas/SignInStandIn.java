// Stand-in for the overseas edition's Google and Facebook sign-in SDKs (not in this build), with only what the program calls.
// Their sign-in screen answers at once here: it says that sign-in with the provider is not available and returns to the
// caller's onActivityResult with RESULT_CANCELED and no account.
package overseas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class SignInStandIn extends Activity {
    private static final String EXTRA_PROVIDER = "provider";

    /** Starts sign-in with the provider ("Google", "Facebook"); the answer comes back under requestCode. */
    public static void signIn(Activity activity, String provider, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SignInStandIn.class).putExtra(EXTRA_PROVIDER, provider), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, getIntent().getStringExtra(EXTRA_PROVIDER) + " sign-in is not available", Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
