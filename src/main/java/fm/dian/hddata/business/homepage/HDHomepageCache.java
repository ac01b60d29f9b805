/*
 * Stores the homepage banner list and room list as JSON strings under two fixed cache keys, and
 * reads them back as typed lists using Gson. Each public method makes its own Gson and HDCache
 * objects, so the class keeps no data between calls apart from its logger. Writes return false
 * when the input is null or an error is thrown. Reads return a new empty list when the stored
 * string is missing or empty, or when reading fails.
 */
package fm.dian.hddata.business.homepage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.dian.hddata.business.model.HDBanner;
import fm.dian.hddata.business.model.HDRoomStatus;
import fm.dian.hddata.cache.HDCache;
import fm.dian.hddata.util.HDLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HDHomepageCache {

    private HDLog log = new HDLog(HDHomepageCache.class);

    //banner的缓存key
    private String cacheBannerKey() {
        // String.format has no placeholders here, so it returns the literal unchanged and the
        // locale has no effect; the room-list key works the same way.
        return String.format(Locale.CHINA, "KEY_HDHomepage_Banner");
    }

    //roomlist的缓存key
    private String cacheRoomListKey() {
        return String.format(Locale.CHINA, "KEY_HDHomepage_RoomList");
    }

//=====开放方法======================================================================================

    public boolean cacheBanner (List<HDBanner> banners) {
        // A null list is logged and rejected instead of stored, but an empty list is serialised as
        // "[]" and stored.
        if (banners == null) {
            log.e(" cacheBanner [ERROR]: banners is null.");
            return false;
        }
        try {
            Gson gson = new Gson();
            String str = gson.toJson(banners);
            HDCache cache = new HDCache();
            // The JSON value is passed first and the key second; the boolean result comes straight
            // from HDCache.setString.
            return cache.setString(str, cacheBannerKey());
        } catch (Throwable e) {
            log.e(" cacheBanner [ERROR]: ", e);
            return false;
        }
    }

    public boolean cacheRoomList (List<HDRoomStatus> rooms) {
        if (rooms == null) {
            log.e(" cacheRoomList [ERROR]: rooms is null.");
            return false;
        }
        try {
            Gson gson = new Gson();
            String str = gson.toJson(rooms);
            HDCache cache = new HDCache();
            return cache.setString(str, cacheRoomListKey());
        } catch (Throwable e) {
            log.e(" cacheRoomList [ERROR]: ", e);
            return false;
        }
    }

    public List<HDBanner> getCacheBanner() {
        try {
            HDCache cache = new HDCache();
            String str = cache.getString(cacheBannerKey());
            // If nothing is stored, or the stored string is empty, a new empty list is returned so
            // callers can iterate over it without a null check in that case.
            if (str == null || str.length() == 0) {
                return new ArrayList<HDBanner>();
            }
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // HDBanner objects and not untyped maps.
            Type listType = new TypeToken<List<HDBanner>>() {}.getType();
            return gson.fromJson(str, listType);
        } catch (Throwable e) {
            log.e(" getCacheBanner [ERROR]: ", e);
            return new ArrayList<HDBanner>();
        }
    }

    public List<HDRoomStatus> getCacheRoomList() {
        try {
            HDCache cache = new HDCache();
            String str = cache.getString(cacheRoomListKey());
            if (str == null || str.length() == 0) {
                return new ArrayList<HDRoomStatus>();
            }
            Gson gson = new Gson();
            Type listType = new TypeToken<List<HDRoomStatus>>() {}.getType();
            // Uses the same TypeToken pattern as the banner read, so the elements come back as
            // HDRoomStatus.
            return gson.fromJson(str, listType);
        } catch (Throwable e) {
            log.e(" getCacheRoomList [ERROR]: ", e);
            return new ArrayList<HDRoomStatus>();
        }
    }

}
