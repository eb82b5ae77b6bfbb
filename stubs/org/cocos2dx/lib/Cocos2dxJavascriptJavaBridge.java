/*
 * Stand-in for the cocos2d-x engine's script bridge: instead of running the script it prints
 * "[js] <script>" on its own line and keeps it, in order, in evaluated.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String value) {
        evaluated.add(value);
        System.out.println("[js] " + value);
        return 0;
    }
}
