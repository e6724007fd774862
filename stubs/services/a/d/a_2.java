// Stand-in for the obfuscated ArrayMap (a map from keys to values); a plain HashMap does the same work.
package a.d;

import java.util.HashMap;

public class a_2<K, V> extends HashMap<K, V> {
}
