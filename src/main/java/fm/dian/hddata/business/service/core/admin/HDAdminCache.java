/*
 * Stores each room's admin list in an HDCache as a JSON string, keyed by room id. Lists are
 * converted with Gson on every read and write. Removing one user reads the list, drops the match
 * and writes it back. Most failures are logged and become false, null or an empty list rather than
 * exceptions.
 */
package fm.dian.hddata.business.service.core.admin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.cache.HDCache;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.core.HDTableRoomUserAdmin;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HDAdminCache {

    private HDLog log = new HDLog(HDAdminCache.class);

    private HDCache cache;

    public HDAdminCache() {
        cache = new HDCache();
    }

    /**
     * Room 42 maps to "KEY_HDAdminByRoomId_42"; the locale is fixed so the key does not depend on
     * the device locale.
     */
    private String cacheKeyByRoomId(long roomId) {
        return String.format(Locale.CHINA, "KEY_HDAdminByRoomId_%d", roomId);
    }

    public boolean cacheAdminByRoomId(long roomId, List<HDRoomUserAdmin> admins) {
        if (roomId < 1) {
            log.e(" cacheAdminByRoomId [ERROR]: roomId < 1.");
            return false;
        }
        // A null list is stored as "[]", so a later read gives an empty list.
        if (admins == null) admins = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(admins);
            cache.setString(json, cacheKeyByRoomId(roomId));
            return true;
        } catch (Throwable e) {
            log.e(" cacheAdminByRoomId [ERROR]: ", e);
        }
        return false;
    }

    public List<HDRoomUserAdmin> getCacheAdminByRoomId(long roomId) {
        if (roomId < 1) {
            log.e(" getCacheAdminByRoomId [ERROR]: roomId < 1.");
            // An invalid room gives null here. Missing, empty or unreadable data gives an empty
            // list instead.
            return null;
        }
        try {
            String json = cache.getString(cacheKeyByRoomId(roomId));
            if (json == null || json.length() == 0) return new ArrayList<>();
            Gson gson = new Gson();
            Type type = new TypeToken<List<HDRoomUserAdmin>>() {}.getType();
            List<HDRoomUserAdmin> admins = gson.fromJson(json, type);
            return admins;
        } catch (Throwable e) {
            log.e(" getCacheAdminByRoomId [ERROR]: " + roomId, e);
        }
        return new ArrayList<>();
    }

    /**
     * Returns null when userId < 1, when the user is not in the room's list, or on error. The room
     * id is not checked here: for roomId 0 the list read returns null, the loop throws, and the
     * catch returns null.
     */
    public HDTableRoomUserAdmin.HDRoomUserAdmin.AdminLevelType getCacheAdminLevelByRoomIdAndUserId(long roomId, long userId) {
        if (userId < 1) {
            log.e(" getCacheAdminLevelByRoomIdAndUserId [ERROR]: userId < 1.");
            return null;
        }
        try {
            List<HDRoomUserAdmin> admins = getCacheAdminByRoomId(roomId);
            for (HDRoomUserAdmin admin : admins) {
                if (admin.userId == userId) {
                    return admin.adminLevel;
                }
            }
        } catch (Throwable e) {
            log.e(" getCacheAdminLevelByRoomIdAndUserId [ERROR]: " + userId, e);
        }
        return null;
    }

    /**
     * Drops the whole cached list for the room, not single admins.
     */
    public boolean removeAdminByRoomId(long roomId) {
        if (roomId < 1) {
            log.e(" removeAdminByRoomId [ERROR]: roomId < 1.");
            return false;
        }
        try {
            cache.remove(cacheKeyByRoomId(roomId));
            return true;
        } catch (Throwable e) {
            log.e(" removeAdminByRoomId [ERROR]: ", e);
        }
        return false;
    }

    public boolean removeAdminByRoomIdAndUserId(long roomId, long userId) {
        if (roomId < 1) {
            log.e(" removeAdminByRoomIdAndUserId [ERROR]: roomId < 1.");
            return false;
        }
        if (userId < 1) {
            log.e(" removeAdminByRoomIdAndUserId [ERROR]: userId < 1.");
            return false;
        }
        try {
            // get cached admin list
            String json = cache.getString(cacheKeyByRoomId(roomId));
            // Nothing cached for the room counts as nothing removed, so the result is false.
            if (json == null || json.length() == 0) return false;
            Gson gson = new Gson();
            Type type = new TypeToken<List<HDRoomUserAdmin>>() {}.getType();
            List<HDRoomUserAdmin> admins = gson.fromJson(json, type);
            // Only the first admin with a matching userId is removed. The method returns right
            // after the removal, so the for-each loop never advances past the changed list.
            for (HDRoomUserAdmin admin : admins) {
                if (admin.userId == userId) {
                    admins.remove(admin);
                    json = new Gson().toJson(admins);
                    // put cached admin list
                    cache.setString(json, cacheKeyByRoomId(roomId));
                    return true;
                }
            }
        } catch (Throwable e) {
            log.e(" removeAdminByRoomIdAndUserId [ERROR]: ", e);
        }
        // Also reached when the user is not in the list, in which case the cache is left
        // untouched.
        return false;
    }

}
