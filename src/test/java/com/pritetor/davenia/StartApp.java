package com.pritetor.davenia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Not a test: the README's start command. Starts the app and its launcher screen in Robolectric
 * against the web services stand-in, and prints what the home screen shows.
 */
public class StartApp extends AppTestCase {

    @Test
    public void startHomeScreen() {
        HomeActivity home = start(HomeActivity.class);
        System.out.println("Started " + app.getClass().getSimpleName() + " and " + home.getClass().getSimpleName() + "; the home screen shows:");
        print(home.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither id nor text are not printed and add no indent, so their children
        // appear one level up.
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + name + text);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
