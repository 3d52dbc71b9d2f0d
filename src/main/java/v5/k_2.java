package v5;

import java.util.List;

/**
 * Takes input event lists with their alt flag; a is the entry point and b does the sending.
 */
public interface k_2 {

    void a(List events, boolean alt);

    void b(List events, boolean alt);
}
