/*
 * Tests AppHolder's choice of index file and its locale-dependent category names and banner
 * images. useLocale sets the default locale and clears AppHolder's private localeInfo field by
 * reflection, so the next call reads the new locale. The @After method restores Locale.US so later
 * tests see the usual names.
 */
package com.poly.book.app;

import com.google.gson.Gson;
import com.poly.book.AppHarness;
import com.poly.book.bean.BannerInfo;
import com.poly.book.bean.CategoriesInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class AppHolderTest extends AppHarness {

    /** Sets the device locale and drops the one AppHolder read before. */
    public static void useLocale(Locale locale) {
        Locale.setDefault(locale);
        try {
            // A missing or renamed field becomes an AssertionError, so the test fails rather than
            // running with a stale locale.
            Field cached = AppHolder.class.getDeclaredField("localeInfo");
            cached.setAccessible(true);
            cached.set(AppHolder.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void resetLocale() {
        useLocale(Locale.US);
    }

    @Test
    public void androidIndexWinsOverTheCommonIndex() throws IOException {
        AppHolder.getInstance().getDataIndex();
        File android = new File(RuntimeEnvironment.getApplication().getFilesDir(), "poly/data/index_android.json");
        // index_android.json is written beside the bundled index; loadDataIndex then takes its
        // Timestamp of 42, and once it is deleted the common index's 1700000000 returns.
        Files.write(android.toPath(), "{\"Timestamp\": 42}".getBytes());
        AppHolder.getInstance().loadDataIndex();
        assertEquals(42, AppHolder.getInstance().getDataIndex().Timestamp);

        android.delete();
        AppHolder.getInstance().loadDataIndex();
        assertEquals(1700000000, AppHolder.getInstance().getDataIndex().Timestamp);
    }

    @Test
    public void namesFollowTheLocaleAndFallBackToTheDefault() {
        AppHolder holder = AppHolder.getInstance();
        List<CategoriesInfo> categories = holder.getDataIndex().Categories;
        // Each row gives the expected names of the first three categories. zh_CN and zh_TW get
        // different Chinese forms of Shapes, while Nature has no Chinese entry and falls back to
        // its Name. Places always falls back, and Italian matches no entry at all.
        String[][] cases = {
                // language, country, Shapes, Nature (no Chinese), Places (no localization)
                {"de", "DE", "Formen", "Natur", "Places"},
                {"zh", "CN", "形状", "Nature", "Places"},
                {"zh", "TW", "形狀", "Nature", "Places"},
                {"it", "IT", "Shapes", "Nature", "Places"},
        };
        for (String[] c : cases) {
            useLocale(new Locale(c[0], c[1]));
            for (int i = 0; i < 3; i++) {
                // The assertion message is language_country, so a failure names the locale that
                // broke.
                assertEquals(c[0] + "_" + c[1], c[2 + i], holder.localizeName(categories.get(i).Localization, categories.get(i).Name));
            }
        }
    }

    @Test
    public void bannerImageFollowsTheLocaleThenEnglishThenItsOwn() {
        BannerInfo banner = new Gson().fromJson("{\"ImageUuid\":\"own\",\"Localization\":"
                + "{\"ImageUuid_en\":\"en\",\"ImageUuid_de\":\"de\",\"ImageUuid_zh-Hans\":\"hans\"}}", BannerInfo.class);
        // Germany picks the _de image and China picks zh-Hans. Taiwan matches neither, so the
        // English image is used.
        Object[][] cases = {{Locale.GERMANY, "de"}, {Locale.CHINA, "hans"}, {Locale.TAIWAN, "en"}};
        for (Object[] c : cases) {
            useLocale((Locale) c[0]);
            assertEquals(c[1], AppHolder.getInstance().getBannerImageUuid(banner));
        }
        // An empty English uuid, and then a null Localization, both fall back to the banner's own
        // ImageUuid.
        banner.Localization.ImageUuid_en = "";
        assertEquals("own", AppHolder.getInstance().getBannerImageUuid(banner));
        banner.Localization = null;
        assertEquals("own", AppHolder.getInstance().getBannerImageUuid(banner));
    }
}
