package au.com.calmerio.cafpg;

import java.util.Stack;

/**
 * The back stack of build-method names: get(0) is the menu item's own screen, peek() the one shown.
 */
public class HSStack extends Stack<String> {
}
