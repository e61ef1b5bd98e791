/*
 * Process-wide singleton that holds the app context, the purchase helper and the parsed content
 * index, and answers questions about them for the rest of the app. init must run first, because it
 * sets the context and the data folder that most other methods read. Content arrives as zip
 * archives. The single zip bundled in the assets zip folder fills an empty data folder on the
 * first index load, and a zip left in the update folder is unpacked over it by applyPendingUpdate.
 * loadDataIndex parses the index JSON into a DataIndex, from which item, category and image file
 * lookups are answered. Small counters and flags live either in Prefs, which survive restarts, or
 * in plain fields that last only as long as the process.
 */
package com.poly.book.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.crypto.lib.AesCipher;
import com.google.gson.Gson;
import com.poly.book.R;
import com.poly.book.UpdateService;
import com.poly.book.bean.BannerInfo;
import com.poly.book.bean.BannerUuid;
import com.poly.book.bean.CategoriesInfo;
import com.poly.book.bean.DataIndex;
import com.poly.book.bean.ItemInfo;
import com.poly.book.bean.LocalizationInfo;
import com.poly.book.iap.IapHelper;
import com.poly.book.iap.SubscriptionIapHelper;
import com.poly.book.share.PolyShareUtil;
import com.poly.book.util.ClickUtil;
import com.poly.book.util.Prefs;
import com.poly.book.util.ServerApi;
import com.poly.book.util.ZipExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

public class AppHolder {

    /**
     * Created in init. getDataStore and isSubscribed depend on init having run before they are
     * called.
     */
    private IapHelper dataStore;

    private Context context;

    /**
     * Set from the build-type check in BaseApplication.onCreate and read through isUpdating.
     */
    private boolean updating;

    public boolean isUpdating() {
        return updating;
    }

    void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * Kept only in memory, so the set starts empty again after a process restart.
     */
    private HashSet<String> ignoredIds = new HashSet<>();

    public void addIgnoredId(String id) {
        if (!TextUtils.isEmpty(id)) {
            ignoredIds.add(id);
        }
    }

    public void removeIgnoredId(String id) {
        if (!TextUtils.isEmpty(id)) {
            ignoredIds.remove(id);
        }
    }

    public boolean isIdAvailable(String id) {
        // A null or empty id is always reported available. Any other id is unavailable after
        // addIgnoredId and available again after removeIgnoredId.
        return TextUtils.isEmpty(id) || !ignoredIds.contains(id);
    }

    /**
     * The nested class is initialised only on the first getInstance call, and the JVM runs class
     * initialisation once, so creation is lazy and yields one instance without locking.
     */
    private static class SingletonHolder {
        private static AppHolder INSTANCE = new AppHolder();
    }

    public static AppHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public interface OnDataAvailableListener {
        void onDataAvailable();
    }

    private Gson gson = new Gson();

    public void init(Context context) {
        this.context = context;
        ServerApi.createUser();

        dataStore = new SubscriptionIapHelper(this.context, null);
        // The folder is only named here. extractAssetsIfEmpty creates it on the first index load.
        dataDir = new File(this.context.getFilesDir().getAbsolutePath() + "/poly/data/");
    }

    /**
     * 更新包解压之后，通知该对象
     */
    private OnDataAvailableListener onDataAvailableListener;

    public void setOnDataAvailableListener(OnDataAvailableListener onDataAvailableListener) {
        this.onDataAvailableListener = onDataAvailableListener;
    }

    @NonNull
    public IapHelper getDataStore() {
        return dataStore;
    }

    /**
     * The -99 default can come back only when the key has never been written. A user who has spent
     * every tip has 0 stored, so they are not refilled.
     */
    public int getTipCount() {
        // 第一次读取时初始化为5次
        if ((Integer) Prefs.get(context, "user_tip_count", -99) == -99) {
            Prefs.put(context, "user_tip_count", 5);
        }
        return (Integer) Prefs.get(context, "user_tip_count", 0);
    }

    /**
     * Spends one tip when any remain and stores the decremented count. With 0 left, nothing is
     * written and false is returned.
     */
    public boolean useTip() {
        int count = getTipCount();
        if (count > 0) {
            Prefs.put(context, "user_tip_count", count - 1);
            return true;
        }
        return false;
    }

    /**
     * A sum above 5 is clamped to 5 rather than rejected. With 3 left, addTips(4) gives 7, so 5 is
     * stored; with 1 left, addTips(2) stores 3.
     */
    public void addTips(int count) {
        int current = getTipCount();
        // 最多5次
        if (current + count > 5) {
            count = 0;
            current = 5;
        }
        Prefs.put(context, "user_tip_count", current + count);
    }

    /**
     * Defaults to true until setNotFirstTime writes false to Prefs, so the answer survives
     * restarts.
     */
    public boolean isFirstTime() {
        return (Boolean) Prefs.get(context, "first_time", true);
    }

    public void setNotFirstTime() {
        Prefs.put(context, "first_time", false);
    }

    public boolean isSubscribed() {
        return dataStore.isSubscribed();
    }

    /**
     * Set by applyPendingUpdate when a zip was unpacked while no listener was registered. A screen
     * that appears later can then check hasPendingUpdate, reload and call clearPendingUpdate.
     */
    private boolean pendingUpdate = false;

    public boolean hasPendingUpdate() {
        return pendingUpdate;
    }

    public void clearPendingUpdate() {
        pendingUpdate = false;
    }

    private Pair<String, String> localeInfo;

    private File dataDir;

    private DataIndex dataIndex;

    private boolean ratePromptPending = false;

    public boolean isRatePromptPending() {
        return ratePromptPending;
    }

    public void setRatePromptPending(boolean ratePromptPending) {
        this.ratePromptPending = ratePromptPending;
    }

    public String getSavedDir() {
        // The folder is created on demand so callers can write straight into it. The returned path
        // ends with a slash.
        String dirName = context.getFilesDir().getAbsolutePath() + "/poly/saved/";
        File dirFile = new File(dirName);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirName;
    }

    /**
     * Stops a running UpdateService; the main screen calls it when it goes away.
     */
    public void stopUpdateService() {
        context.stopService(new Intent(context, UpdateService.class));
    }

    public String getUpdateDir() {
        // Unlike getSavedDir, this does not create the folder. While the folder is missing,
        // applyPendingUpdate does nothing.
        return context.getFilesDir().getAbsolutePath() + "/poly/update/";
    }

    public Context getContext() {
        return context;
    }

    /**
     * Makes sure the data folder has content, then parses index_android.json if present, otherwise
     * index.json. With neither file, dataIndex keeps its previous value, which is null on the
     * first call.
     */
    public void loadDataIndex() {
        extractAssetsIfEmpty();
        File jsonFile = new File(dataDir, "index.json");
        File androidJsonFile = new File(dataDir, "index_android.json");
        if (androidJsonFile.exists()) {
            jsonFile = androidJsonFile;
        } else if (!jsonFile.exists()) {
            Log.d("AppHolder", "index.json not exists");
            jsonFile = null;
        }
        if (jsonFile != null) {
            String json = ClickUtil.readFile(jsonFile);
            dataIndex = gson.fromJson(json, DataIndex.class);
        }
    }

    /**
     * 缓存当前的语言和国家
     */
    public Pair<String, String> getLocale() {
        // Computed once per process. On Android 7.0 and later the first entry of the preferred
        // locale list is used, earlier the default locale. A later change of system language is
        // not seen until restart.
        if (localeInfo == null) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            String language = locale.getLanguage();
            String country = locale.getCountry();
            localeInfo = new Pair<>(language, country);
        }
        return localeInfo;
    }

    public boolean isDataLoaded() {
        return dataIndex != null;
    }

    /**
     * First looks for any file in the banner folder whose name before the last dot equals the
     * uuid, whatever the extension. Then it tries .png and .jpeg, and finally returns the .jpg
     * path even if that file does not exist, so callers need to check exists().
     */
    public File findBannerFile(String uuid) {
        File bannerDir = new File(dataDir.getAbsolutePath() + "/banner");
        if (bannerDir.isDirectory()) {
            File[] files = bannerDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    String target = name.substring(0, name.lastIndexOf("."));
                    if (uuid.equals(target)) {
                        return file;
                    }
                }
            }
        }
        File file = new File(dataDir.getAbsolutePath() + "/banner/" + uuid + ".png");
        if (file.exists()) {
            return file;
        }
        file = new File(dataDir.getAbsolutePath() + "/banner/" + uuid + ".jpeg");
        if (file.exists()) {
            return file;
        }
        return new File(dataDir.getAbsolutePath() + "/banner/" + uuid + ".jpg");
    }

    /**
     * Only builds the path; nothing checks that the file exists. The same holds for getSvgFile.
     */
    public File getCoverFile(String uuid) {
        return new File(dataDir.getAbsolutePath() + "/cover/" + uuid + ".png");
    }

    public File getSvgFile(String uuid) {
        return new File(dataDir.getAbsolutePath() + "/svg/" + uuid + ".svg");
    }

    /**
     * The English image uuid, when set, becomes the fallback, otherwise the banner's own
     * ImageUuid; localizeImageUuid then swaps in the device-language uuid. On a German device with
     * ImageUuid_de empty, the English uuid is returned.
     */
    public String getBannerImageUuid(BannerInfo bannerInfo) {
        String imageUuid;
        BannerUuid bannerUuid = bannerInfo.Localization;
        if (bannerUuid != null && !TextUtils.isEmpty(bannerUuid.ImageUuid_en)) {
            imageUuid = bannerUuid.ImageUuid_en;
        } else {
            Log.d("AppHolder", "traslate is empty.");
            imageUuid = bannerInfo.ImageUuid;
        }
        return localizeImageUuid(bannerUuid, imageUuid);
    }

    public String localizeImageUuid(BannerUuid uuid, String defaultValue) {
        Pair<String, String> locale = getLocale();
        if (uuid == null || locale == null) {
            return defaultValue;
        }
        String value = "";
        // Only the language is matched, except for Chinese: zh with country CN gets the simplified
        // image. Any other zh region, such as TW, leaves value empty and so receives the default,
        // as do languages not listed here, such as ko.
        switch (locale.first.toLowerCase()) {
            case "en":
                value = uuid.ImageUuid_en;
                break;
            case "de":
                value = uuid.ImageUuid_de;
                break;
            case "fr":
                value = uuid.ImageUuid_fr;
                break;
            case "ru":
                value = uuid.ImageUuid_ru;
                break;
            case "ja":
                value = uuid.ImageUuid_jp;
                break;
            case "pt":
                value = uuid.ImageUuid_pt;
                break;
            case "es":
                value = uuid.ImageUuid_es;
                break;
            case "zh":
                if ("CN".equalsIgnoreCase(locale.second)) {
                    value = uuid.ImageUuid_zhHans;
                }
                break;
            default:
                break;
        }
        // An empty result, from a missing translation or an unlisted language, falls back to
        // defaultValue.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }

    public String localizeName(LocalizationInfo info, String defaultValue) {
        Pair<String, String> locale = getLocale();
        if (info == null || locale == null) {
            return defaultValue;
        }
        String value = "";
        // Covers more languages than localizeImageUuid, adding ko and in. Every zh region other
        // than CN takes the traditional name instead of the default.
        switch (locale.first.toLowerCase()) {
            case "en":
                value = info.Name_en;
                break;
            case "de":
                value = info.Name_de;
                break;
            case "fr":
                value = info.Name_fr;
                break;
            case "ru":
                value = info.Name_ru;
                break;
            case "ja":
                value = info.Name_ja;
                break;
            case "ko":
                value = info.Name_ko;
                break;
            case "in":
                value = info.Name_in;
                break;
            case "pt":
                value = info.Name_pt;
                break;
            case "es":
                value = info.Name_es;
                break;
            case "zh":
                if ("CN".equalsIgnoreCase(locale.second)) {
                    value = info.Name_zhHans;
                } else {
                    // 港澳台都显示繁体
                    value = info.Name_zhHant;
                }
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }


    @Nullable
    public DataIndex getDataIndex() {
        // Loads on first access, but can still return null when neither index file exists in the
        // data folder.
        if(dataIndex == null) {
            loadDataIndex();
        }
        return dataIndex;
    }

    @NonNull
    public ArrayList<ItemInfo> getNewItems() {
        ArrayList<ItemInfo> newItems = new ArrayList<>();
        // Reads the field directly and never triggers loading, so before the index is loaded the
        // list is empty. An exception while walking, such as a null category list in the parsed
        // JSON, ends the walk and returns the items collected so far.
        if (dataIndex != null) {
            try {
                for (CategoriesInfo category : dataIndex.Categories) {
                    for (ItemInfo item : category.List) {
                        if (item.New) {
                            newItems.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newItems;
    }

    /**
     * Names are matched case-insensitively, and the category of the first match in index order is
     * returned. An empty string comes back when the index is not loaded or no item matches.
     */
    public String findCategoryName(String itemName) {
        if (dataIndex != null) {
            for (CategoriesInfo category : dataIndex.Categories) {
                for (ItemInfo item : category.List) {
                    if (itemName.equalsIgnoreCase(item.Name)) {
                        return category.Name;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Kept in memory only. Each flag is set on its own, and resetAbandonedFlags clears all three
     * together.
     */
    private boolean editAbandoned, shareAbandoned, subscriptionAbandoned;

    public void setEditAbandoned() {
        editAbandoned = true;
    }

    public void setShareAbandoned() {
        shareAbandoned = true;
    }

    public void setSubscriptionAbandoned() {
        subscriptionAbandoned = true;
    }

    public boolean isEditAbandoned() {
        return editAbandoned;
    }

    public boolean isShareAbandoned() {
        return shareAbandoned;
    }

    public boolean isSubscriptionAbandoned() {
        return subscriptionAbandoned;
    }

    public void resetAbandonedFlags() {
        editAbandoned = shareAbandoned = subscriptionAbandoned = false;
    }



    private String netKey;


    /**
     * Decrypts the Base64 string resource app_net_key with AesCipher. A fixed package-like string
     * with its dots removed is cut to 16 characters; that string twice over forms the key and the
     * string alone forms the IV. The result is cached in netKey, so decryption runs once per
     * process, and StringCrypto uses it as its key.
     */
    public String getNetKey() {
        String key = context.getResources().getString(R.string.app_net_key);
        if (TextUtils.isEmpty(netKey)) {
            byte[] b = Base64.decode(key, Base64.NO_WRAP);
            String pkg = "com.android.example.poly.game";
            String domain = pkg.replace(".", "").trim();
            domain = domain.substring(0, 16);
            netKey = new String(AesCipher.decrypt(domain + domain, domain, b));
        }
        return netKey;
    }

    /**
     * 返回设备的ID，为空时使用本地保存的uuid，没有则生成并保存
     */
    public String getUserId() {
        String userId = ClickUtil.getDeviceId(context);
        if(TextUtils.isEmpty(userId)) {
            userId = (String) Prefs.get(context, "user_id", "");
            if(TextUtils.isEmpty(userId)) {
                userId = UUID.randomUUID().toString();
                Prefs.put(context, "user_id", userId);
            }
        }
        Log.d("AppHolder", "user id(uuid): " + userId);
        return userId;
    }

    private void extractAssetsIfEmpty() {
        // listFiles returns null for a folder that does not exist, so a missing folder and an
        // empty one both lead to extraction.
        File[] files = dataDir.listFiles();
        if(files == null || files.length <= 0) {
            dataDir.mkdirs();
            AssetManager assetManager = context.getAssets();
            String[] zipNames = null;
            try {
                zipNames = assetManager.list("zip");
                if(zipNames != null) {
                    // Extraction happens only when the assets zip folder holds exactly one
                    // archive. With none or several, the data folder stays empty and loadDataIndex
                    // finds no index.
                    if(zipNames.length == 1) {
                        String zipName = zipNames[0];
                        Log.d("AppHolder", "第一次：" + zipName);
                        ZipExtractor.unzip(assetManager.open("zip/" + zipName), dataDir, false);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A part-filled data folder would keep the next start from extracting again.
                PolyShareUtil.deleteDir(dataDir);
            }
        } else {
            for(int i = 0; i < files.length; i++) {
                Log.d("AppHolder", "data: " + files[i].getAbsolutePath());
            }
        }
    }

    /**
     * Unpacks the first .zip found in the update folder, matched case-insensitively in listing
     * order, over the data folder. The zip is deleted whether unpacking succeeds or fails, so the
     * same archive is not retried on the next call. dataIndex is not reloaded here; success goes
     * to the registered listener, or, when none is set, to pendingUpdate.
     */
    public void applyPendingUpdate() {
        boolean hasZip = false;
        File directory = new File(getUpdateDir());
        File updateZip = null;
        if(directory.exists()) {
            File[] files = directory.listFiles();
            if(files != null && files.length > 0) {
                for(File file : files) {
                    if(file.getName().toLowerCase().endsWith(".zip")) {
                        Log.d("AppHolder", "有需要解压的zip");
                        updateZip = file;
                        hasZip = true;
                        break;
                    }
                }
            }

            if(hasZip) {
                try {
                    Log.d("AppHolder", "zip name: " + updateZip.getName());
                    ZipExtractor.unzip(new FileInputStream(updateZip), dataDir, false);
                    Log.d("AppHolder", "更新zip成功");
                    boolean deleted = updateZip.delete();
                    Log.d("AppHolder", "删除旧的更新包：" + deleted);
                    if(onDataAvailableListener != null) {
                        onDataAvailableListener.onDataAvailable();
                    } else {
                        pendingUpdate = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    boolean deleted = updateZip.delete();
                    Log.d("AppHolder", "解压zip失败,删除zip " + (deleted ? "成功" : "失败!"));
                }
            }

        }
    }
}
