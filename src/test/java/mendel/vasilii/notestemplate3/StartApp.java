/*
 * Puts two notes into the app by running NoteActivity through a whole share, from setup to
 * destroy, for each. It then looks up the launcher activity through the PackageManager instead of
 * naming a class, builds it with that intent, and idles the main looper before reading the screen.
 * print walks the decor view tree depth first and writes the text of each visible text view. The
 * same root view is then drawn into a bitmap sized to the configured screen.
 */
package mendel.vasilii.notestemplate3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mendel.vasilii.notestemplate3.activity.NoteActivity;

/**
 * The host's part, not a test: `mvn -q test -Dtest=StartApp` shares two texts into the app, as
 * Android would hand them to it, then starts the launcher activity of the manifest as Android
 * does, prints the texts the screen shows and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        share("Shopping", "+ milk\nbread");
        share("Ideas", "A notes app that keeps lists and tables");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The first matching activity is used; if the manifest declares none, get(0) throws.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The class name is put on the intent so that it names the same activity that is about to
        // be built.
        launcher.setClassName(context, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Lets work posted to the main thread during setup run before the screen is printed and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + info.activityInfo.name + "; the screen shows:");
        print(root);
        // The qualifiers give a 360 by 640 dp screen at xhdpi, two pixels per dp, so the bitmap
        // comes to about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void share(String subject, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        // Takes the activity through pause, stop and destroy, the way a user leaving the editor
        // would.
        Robolectric.buildActivity(NoteActivity.class, intent).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view) {
        // A view that is gone or invisible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextView subclasses, so their text is printed too, while
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
