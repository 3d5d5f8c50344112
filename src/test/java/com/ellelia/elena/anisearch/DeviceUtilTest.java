/*
 * Checks DeviceUtil's photo decoding and Wi-Fi address lookup under Robolectric, each test
 * building its own input: a JPEG written with ImageIO and tagged with an EXIF orientation, a text
 * file saved under a picture suffix, or a connection info with no MAC address.
 */
package com.ellelia.elena.anisearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ellelia.elena.anisearch.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** DeviceUtil's photo and Wi-Fi address helpers, which no screen of the build reaches on SDK 35. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    /**
     * The Robolectric application, which each call into DeviceUtil takes as its context.
     */
    static Context app() { return RuntimeEnvironment.getApplication(); }

    @Test
    public void photoTakenSidewaysIsTurnedByItsExifOrientation() throws Exception {
        // A 40×20 picture, wider than tall, so a quarter turn shows up as swapped sides.
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The orientation is written into the saved file's EXIF block, so DeviceUtil must read it
        // from disk to turn the picture.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap turned = DeviceUtil.getOptimalBitmapFile(app(), photo.getPath(), true);
        // A 90-degree turn swaps the sides: 40×20 becomes 20 wide and 40 high.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void fileThatIsNoImageIsKept() throws Exception {
        File notes = File.createTempFile("notes", ".jpg");
        Files.write(notes.toPath(), "not a picture".getBytes());
        // With invalid data refused, decoding these bytes fails and the helper returns null.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes it
        assertNull(DeviceUtil.getOptimalBitmapFile(app(), notes.getPath(), false));
        // The file's bytes must still match what was written, so a failed decode leaves the file
        // alone.
        assertArrayEquals("not a picture".getBytes(), Files.readAllBytes(notes.toPath()));
    }

    @Test
    public void secondWifiAddressLookupAlsoGivesUpAfterThreeTries() throws Exception {
        WifiInfo noAddress = ShadowWifiInfo.newInstance();
        shadowOf(noAddress).setMacAddress(null);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noAddress);
        // The first lookup finds no address and returns null.
        assertNull(DeviceUtil.getWifiMacAddress(app()));

        // The second lookup runs on a daemon thread, so if it never returned it could not keep the
        // test JVM alive.
        Thread second = new Thread(() -> DeviceUtil.getWifiMacAddress(app()));
        second.setDaemon(true);
        second.start();
        second.join(5000);
        // After waiting at most five seconds the thread must have ended, which means the repeated
        // lookup stopped rather than retrying forever.
        assertFalse(second.isAlive());
    }
}
