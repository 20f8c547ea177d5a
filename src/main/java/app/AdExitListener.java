package app;

/**
 * Told when the user chooses to leave the app from the exit ad dialog.
 */
public interface AdExitListener {
    void onExit();
}
