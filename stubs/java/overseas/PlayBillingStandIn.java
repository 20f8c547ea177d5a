// Stand-in for Google Play billing (not in this build), with only what the program calls.
// No store is reachable here: every purchase ends unpaid and a restore finds no purchases. Each answer is a message for
// the user, handed over on the main thread as the billing client does.
package overseas;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PlayBillingStandIn {
    public interface Answer {
        void onAnswer(String message);
    }

    public static void purchase(Activity activity, String productId, Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> answer.onAnswer("Google Play billing is not available: " + productId + " was not bought"));
    }

    public static void restorePurchases(Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> answer.onAnswer("No Google Play purchases to restore"));
    }
}
