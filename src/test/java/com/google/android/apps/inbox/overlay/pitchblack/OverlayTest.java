/*
 * Robolectric tests that check the built overlay package. apkIsSignedThroughout and
 * manifestDeclaresTheOverlay read the archive from disk, through JarFile and the package manager.
 * The other tests read the resources that Robolectric gives the application: generated ids must
 * map back to matching type and entry names, the listed colours and two theme attributes must be
 * dark, and each drawable must load.
 */
package com.google.android.apps.inbox.overlay.pitchblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads the resources that the build packed into target/pitchblack.apk. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
  /**
   * Relative path, resolved against the working directory, so the package must already be built
   * there.
   */
  private static final String APK = "target/pitchblack.apk";
  /**
   * ARGB ints with full alpha, so black is 0xff000000 rather than zero.
   */
  private static final int BLACK = 0xff000000;
  private static final int WHITE = 0xffffffff;

  private final Resources resources = RuntimeEnvironment.getApplication().getResources();

  @Test
  public void apkIsSignedThroughout() throws Exception {
    // Passing true makes JarFile verify signatures as each entry is read.
    try (JarFile apk = new JarFile(APK, true)) {
      for (JarEntry entry : Collections.list(apk.entries())) {
        // Directories have no content, and META-INF holds the signature files themselves.
        if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
          continue;
        }
        // getCodeSigners stays null until the entry's bytes have been read to the end, so the
        // stream is drained first.
        try (InputStream in = apk.getInputStream(entry)) {
          in.readAllBytes();
        }
        assertNotNull(entry.getName(), entry.getCodeSigners());
      }
    }
  }

  @Test
  public void manifestDeclaresTheOverlay() {
    PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
        .getPackageArchiveInfo(new File(APK).getAbsolutePath(), 0);
    assertEquals("com.google.android.apps.inbox.overlay.pitchblack", info.packageName);
    assertEquals("com.google.android.apps.inbox", info.overlayTarget);
    assertEquals(1, info.overlayPriority);
  }

  @Test
  public void everyIdNamesItsResource() throws Exception {
    for (Class<?> type : new Class<?>[] {R.color.class, R.drawable.class, R.style.class}) {
      for (Field field : type.getFields()) {
        int id = field.getInt(null);
        // The nested class name, such as "color", must equal the resource type name.
        assertEquals(field.getName(), type.getSimpleName(), resources.getResourceTypeName(id));
        // Field names cannot contain dots, so an entry such as Platform.AppCompat.Light appears as
        // Platform_AppCompat_Light; dots are replaced before comparing.
        assertEquals(field.getName(), resources.getResourceEntryName(id).replace('.', '_'));
      }
    }
  }

  @Test
  public void coloursArePitchBlack() {
    int[][] expected = {
      {R.color.background_material_light, BLACK},
      {R.color.bt_megalist_background, BLACK},
      {R.color.bt_action_bar_background_blue, BLACK},
      {R.color.primary_material_light, BLACK},
      {R.color.bt_status_bar_inbox, BLACK},
      {R.color.bt_pressed_background, 0xff212121},
      {R.color.bt_nav_item_background_selected, 0xff212121},
      {R.color.ripple_material_light, 0xff212121},
      {R.color.bt_nav_scrim, 0x99000000},
      {R.color.bt_dark_text, WHITE},
      {R.color.primary_text_default_material_light, WHITE},
      {R.color.secondary_text_default_material_light, 0xb3ffffff},
      {R.color.bt_faint_text, 0xb3ffffff},
      {R.color.primary_text_disabled_material_light, 0x4dffffff},
      {R.color.hint_foreground_material_light, 0x4dffffff},
      {R.color.bt_blue, 0xff4285f4},
      {R.color.bt_red, 0xffdb4437},
      {R.color.bt_green, 0xff0f9d58},
    };
    for (int[] colour : expected) {
      // Comparing hex strings makes a failure print readable values, e.g. 0x99000000 becomes
      // "99000000".
      assertEquals(resources.getResourceEntryName(colour[0]),
          Integer.toHexString(colour[1]), Integer.toHexString(resources.getColor(colour[0], null)));
    }
  }

  @Test
  public void stylesAreDark() {
    Resources.Theme theme = resources.newTheme();
    // Passing true lets this style override attributes already in the theme.
    theme.applyStyle(R.style.Platform_AppCompat_Light, true);
    TypedArray background = theme.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
    // The default is the opposite colour, so an unset attribute fails rather than passing.
    assertEquals(BLACK, background.getColor(0, WHITE));
    // This overload reads the attribute from the given style rather than from the theme's own
    // attributes.
    TypedArray text = theme.obtainStyledAttributes(
        R.style.bt_NotificationPrimaryText, new int[] {android.R.attr.textColor});
    assertEquals(WHITE, text.getColor(0, BLACK));
  }

  @Test
  public void everyDrawableLoads() throws Exception {
    for (Field field : R.drawable.class.getFields()) {
      assertNotNull(field.getName(), resources.getDrawable(field.getInt(null), null));
    }
  }
}
