/*
 * Checks, under Robolectric, how the game activity starts and how it answers the MIUtils calls of
 * the game script. Covered are first-launch marking in shared preferences, the hidden ad
 * containers, clipboard copy with a toast, and writing, saving and deleting files in the external
 * storage ddz folder. Each test starts the activity with AppStart.launch and sends script calls as
 * strings through AppStart.call.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsWithoutNetworkAndMarksNewThenReturningUser() {
        // After the first launch of a test the player counts as new (新用户), and firstInstall is
        // stored as the string "true".
        AppActivity game = AppStart.launch();
        assertEquals("新用户", MIConst.isplayerNew);
        assertEquals("true", game.getSharedPreferences("ddzSharedXml", Context.MODE_PRIVATE).getString("firstInstall", ""));
        // The banner container is a RelativeLayout and the interstitial one a FrameLayout, and
        // both start GONE until an ad is shown.
        assertTrue(game.findViewById(MIConst.frameLayoutId) instanceof RelativeLayout);
        assertTrue(game.findViewById(MIConst.frameLayoutInterstitialId) instanceof FrameLayout);
        assertEquals(View.GONE, game.findViewById(MIConst.frameLayoutId).getVisibility());
        assertEquals(View.GONE, game.findViewById(MIConst.frameLayoutInterstitialId).getVisibility());

        // A second launch in the same test sees the stored flag, so the player now counts as
        // returning (老用户).
        AppStart.launch();
        assertEquals("老用户", MIConst.isplayerNew);
    }

    @Test
    public void copyPutsTextOnClipboardAndShowsTips() throws Exception {
        AppActivity game = AppStart.launch();
        // The second argument is the tip text, which the check below expects as the latest toast.
        AppStart.call("MIUtils.OnClickCopy(\"room 8848\", \"已复制\")");
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 8848", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diskLogDeleteAndImageSave() throws Exception {
        AppStart.launch();
        // The check below expects exactly one file after a single write, so the folder must start
        // empty.
        File dir = new File(Environment.getExternalStorageDirectory(), "ddz");
        AppStart.call("MIUtils.writeToDisk(\"hello\")");
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        // Each written text ends with a newline in the file.
        assertTrue(new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("hello\n"));

        // ImageSave answers true for a name that exists in the folder (here the log) and false for
        // one that does not.
        assertEquals(true, AppStart.call("MIUtils.ImageSave(\"" + logs[0].getName() + "\")"));
        assertEquals(false, AppStart.call("MIUtils.ImageSave(\"missing.png\")"));

        AppStart.call("MIUtils.deleteFile()");
        // The folder still exists after deleteFile, because listFiles gives an empty array here
        // rather than null.
        assertEquals(0, dir.listFiles().length);
    }
}
