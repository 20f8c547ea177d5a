package app.config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * State of the last one-key login authorization.
 */
public class AuthState {
    public static final int NONE = 0;
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;

    public static final AtomicInteger currentState = new AtomicInteger(NONE);
}
