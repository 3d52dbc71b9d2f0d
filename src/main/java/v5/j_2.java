package v5;

import java.util.List;

/**
 * Hands a call of k_2.a on to that instance's b.
 */
public final class j_2 {

    public static void a(k_2 target, List events, boolean alt) {
        target.b(events, alt);
    }
}
