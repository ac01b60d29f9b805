/*
 * Persists follow lists as JSON strings in HDCache, in two separate key spaces: one keyed by room
 * id and one keyed by user id. Writers serialize a list with Gson and overwrite the entry. Readers
 * parse it back and return an empty list when nothing is stored or parsing fails; they return null
 * only when the id is below 1. isFollow builds on the room-keyed reader, and the remove methods
 * drop a whole entry. Nothing here links the two key spaces, so keeping them consistent is left to
 * callers such as HDFollowHandler.
 */
package fm.dian.hddata.business.service.core.follow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.dian.hddata.business.model.HDRoomUserFollow;
import fm.dian.hddata.cache.HDCache;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HDFollowCache {

    private HDLog log = new HDLog(HDFollowCache.class);

    private HDCache cache = new HDCache();

    public HDFollowCache() {
    }


    /**
     * roomId 42 gives "KEY_HDFollowByRoomId_42". A fixed locale keeps %d producing the same digits
     * whatever the device locale is.
     */
    private String cacheKeyByRoomId(long roomId) {
        return String.format(Locale.CHINA, "KEY_HDFollowByRoomId_%d", roomId);
    }

    private String cacheKeyByUserId(long userId) {
        return String.format(Locale.CHINA, "KEY_HDFollowByUserId_%d", userId);
    }


    public boolean cacheFollowByRoomId(long roomId, List<HDRoomUserFollow> follows) {
        // Ids of 0 and below are rejected before any cache access.
        if (roomId < 1) {
            this.log.e(" cacheFollowByRoomId [ERROR]: roomId < 1.");
            return false;
        }

        // A null list is stored as an empty JSON array, so a later read yields an empty list.
        if (null == follows) {
            follows = new ArrayList<HDRoomUserFollow>();
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(follows);

            // setString takes the value first and the key second. It replaces whatever list was
            // stored under this key.
            this.cache.setString(json, this.cacheKeyByRoomId(roomId));

            return true;
        } catch (Throwable throwable) {
            this.log.e(" cacheFollowByRoomId [ERROR]: ", throwable);
        }
        return false;
    }

    public boolean cacheFollowByUserId(long userId, List<HDRoomUserFollow> follows) {
        if (userId < 1) {
            this.log.e(" cacheFollowByUserId [ERROR]: userId < 1.");
            return false;
        }
        if (null == follows) {
            follows = new ArrayList<HDRoomUserFollow>();
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(follows);

            this.cache.setString(json, this.cacheKeyByUserId(userId));

            return true;
        } catch (Throwable throwable) {
            this.log.e(" cacheFollowByUserId [ERROR]: ", throwable);

        }
        return false;
    }

    /**
     * Returns null for an invalid id but an empty list for missing or unreadable data, so callers
     * must handle both.
     */
    public List<HDRoomUserFollow> getCacheFollowByRoomId(long roomId) {
        if (roomId < 1) {
            this.log.e(" getCacheFollowByRoomId [ERROR]: roomId < 1.");
            return null;
        }
        try {
            String json = this.cache.getString(this.cacheKeyByRoomId(roomId));
            this.log.e(" isFollow roomId=%d [json]: %s.", roomId, json);
            // A missing or empty entry yields a fresh mutable list, which addFollowCache can
            // append to.
            if (null == json || 0 == json.length()) {
                return new ArrayList<HDRoomUserFollow>();
            }

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the element type, so Gson builds
            // HDRoomUserFollow objects rather than generic maps.
            List<HDRoomUserFollow> follows = gson.fromJson(json, new TypeToken<List<HDRoomUserFollow>>() {

            }.getType());

            this.log.e(" isFollow roomId=%d [follows]: %s.", roomId, follows);

            return follows;
        } catch (Throwable throwable) {
            this.log.e(" getCacheFollowByRoomId [ERROR]: " + roomId, throwable);
        }
        return new ArrayList<HDRoomUserFollow>();
    }

    public List<HDRoomUserFollow> getCacheFollowByUserId(long userId) {
        if (userId < 1) {
            this.log.e(" getCacheFollowByUserId [ERROR]: userId < 1.");
            return null;
        }
        try {
            String json = this.cache.getString(this.cacheKeyByUserId(userId));
            if (null == json || 0 == json.length()) {
                return new ArrayList<HDRoomUserFollow>();
            }
            Gson gson = new Gson();
            List<HDRoomUserFollow> follows = gson.fromJson(json, new TypeToken<List<HDRoomUserFollow>>() {

            }.getType());
            return follows;
        } catch (Throwable throwable) {
            this.log.e(" getCacheFollowByUserId [ERROR]: " + userId, throwable);
        }

        return new ArrayList<HDRoomUserFollow>();
    }

    /**
     * Scans the room-keyed list for a matching userId. An invalid roomId makes the list null, and
     * the method returns false.
     */
    public boolean isFollow(long roomId, long userId) {
        List<HDRoomUserFollow> follows = this.getCacheFollowByRoomId(roomId);
        this.log.e(" isFollow: roomId=%d, userId=%d, follows[%d]: %s", roomId, userId, null == follows ? 0 : follows.size(), follows);
        if (null != follows && follows.size() > 0) {
            for (HDRoomUserFollow follow : follows) {
                if (follow.userId == userId) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Removes the room-keyed list as a whole. Entries in the user-keyed space that mention this
     * room stay as they are.
     */
    public boolean removeFollowByRoomId(long roomId) {
        if (roomId < 1) {
            this.log.e(" removeFollowByRoomId [ERROR]: roomId < 1.");
            return false;
        }
        try {
            this.cache.remove(this.cacheKeyByRoomId(roomId));
            return true;
        } catch (Throwable throwable) {
            this.log.e(" removeFollowByRoomId [ERROR]: ", throwable);

        }
        return false;
    }

    /**
     * Same as removeFollowByRoomId, but for the user-keyed entry; room-keyed lists are not
     * touched.
     */
    public boolean removeFollowByUserId(long userId) {
        if (userId < 1) {
            this.log.e(" removeFollowByUserId [ERROR]: userId < 1.");
            return false;
        }
        try {
            this.cache.remove(this.cacheKeyByUserId(userId));
            return true;
        } catch (Throwable throwable) {
            this.log.e(" removeFollowByUserId [ERROR]: ", throwable);

        }
        return false;
    }


}
