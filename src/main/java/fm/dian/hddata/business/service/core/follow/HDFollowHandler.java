/*
 * Front end for follow data. The four request methods check ids, wrap an HDFollowRequestMessage in
 * a channel request that names HDFollowRequestHandler and HDFollowResponeHandler, and send it on
 * the given channel. Each returns whether send reported success. The other methods work on local
 * data through HDFollowCache: they read cached lists, convert a table row into a model, and add or
 * remove one follow in both the room-keyed and the user-keyed list so the two agree. Every method
 * creates its own fresh HDFollowCache.
 */
package fm.dian.hddata.business.service.core.follow;

import fm.dian.hddata.business.model.HDRoomUserFollow;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.core.HDTableRoomUserFollow;

import java.util.List;

public class HDFollowHandler {


    private HDLog log;


    public HDFollowHandler() {
        this.log = new HDLog();

    }

    /**
     * Returns false without sending when roomId is below 1 or when building or sending throws.
     * Otherwise it returns the result of send. callbackListener is handed to send together with
     * the request.
     */
    public boolean getFollowByRoomId(long roomId, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        if (roomId < 1) {
            this.log.e(this.getClass().getSimpleName() + " getFollowByRoomId [ERROR]: roomId[%d] < 1.", roomId);
            return false;
        }
        try {
            HDFollowRequestMessage followRequestMessage = new HDFollowRequestMessage();
            followRequestMessage.setActionTypeToGetFollowByRoomId(roomId);

            // The channel request pairs the message with the handler classes for the outgoing
            // request and for the reply. HDFollowResponeHandler is the one named for the reply.
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDFollowRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDFollowResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(followRequestMessage, requestHandler, responeHandler);

            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable throwable) {
            this.log.e(this.getClass().getSimpleName() + " getFollowByRoomId [ERROR]: " + roomId, throwable);
        }
        return false;
    }

    public boolean getFollowByUserId(long userId, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        if (userId < 1) {
            this.log.e(this.getClass().getSimpleName() + " getFollowByUserId [ERROR]: userId[%d] < 1.", userId);
            return false;
        }
        try {
            HDFollowRequestMessage followRequestMessage = new HDFollowRequestMessage();
            followRequestMessage.setActionTypeToGetFollowByUserId(userId);


            Class<? extends HDDataChannelRequestHandler> requestHandler = HDFollowRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDFollowResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(followRequestMessage, requestHandler, responeHandler);

            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable throwable) {
            this.log.e(this.getClass().getSimpleName() + " getFollowByUserId [ERROR]: " + userId, throwable);
        }
        return false;
    }

    /**
     * Checks both ids, roomId first. Either check failing returns false before any message is
     * built.
     */
    public boolean addFollow(long roomId, long userId, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        if (roomId < 1) {
            this.log.e(this.getClass().getSimpleName() + " addFollow [ERROR]: roomId[%d] < 1.", roomId);
            return false;
        }

        if (userId < 1) {
            this.log.e(this.getClass().getSimpleName() + " addFollow [ERROR]: userId[%d] < 1.", userId);
            return false;
        }
        try {
            HDFollowRequestMessage followRequestMessage = new HDFollowRequestMessage();
            followRequestMessage.setActionTypeToAddFollow(roomId, userId);

            Class<? extends HDDataChannelRequestHandler> requestHandler = HDFollowRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDFollowResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(followRequestMessage, requestHandler, responeHandler);

            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable throwable) {
            // Only userId is logged here, even though the request also carries roomId.
            this.log.e(this.getClass().getSimpleName() + " addFollow [ERROR]: " + userId, throwable);
        }
        return false;
    }

    public boolean cancelFollow(long roomId, long userId, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        if (roomId < 1) {
            this.log.e(this.getClass().getSimpleName() + " cancelFollow [ERROR]: roomId[%d] < 1.", roomId);
            return false;
        }

        if (userId < 1) {
            this.log.e(this.getClass().getSimpleName() + " cancelFollow [ERROR]: userId[%d] < 1.", userId);
            return false;
        }
        try {
            HDFollowRequestMessage followRequestMessage = new HDFollowRequestMessage();
            followRequestMessage.setActionTypeToCancelFollow(roomId, userId);

            Class<? extends HDDataChannelRequestHandler> requestHandler = HDFollowRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDFollowResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(followRequestMessage, requestHandler, responeHandler);

            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable throwable) {
            this.log.e(this.getClass().getSimpleName() + " cancelFollow [ERROR]: " + userId, throwable);
        }
        return false;
    }

    /**
     * Thin pass-through to the cache. It returns null for roomId below 1 and an empty list when
     * nothing is cached.
     */
    public List<HDRoomUserFollow> getCacheFollowByRoomId(long roomId) {
        return new HDFollowCache().getCacheFollowByRoomId(roomId);
    }

    public List<HDRoomUserFollow> getCacheFollowByUserId(long userId) {
        return new HDFollowCache().getCacheFollowByUserId(userId);
    }

    /**
     * Copies the row's id, roomId and userId into a new model. A null row throws
     * NullPointerException.
     */
    public HDRoomUserFollow initFollowFromHDTableRoomUserFollow(HDTableRoomUserFollow.HDRoomUserFollow follow) {
        HDRoomUserFollow followModel = new HDRoomUserFollow();
        followModel.id = follow.getId();
        followModel.roomId = follow.getRoomId();
        followModel.userId = follow.getUserId();
        return followModel;
    }

    /**
     * Expects both ids to be at least 1, because the cache returns null for smaller ids and the
     * loops below iterate the result. For example, following room 3 as user 7 adds the entry to
     * room 3's list unless user 7 is already there. It then adds the entry to user 7's list unless
     * room 3 is already there. This keeps repeated adds from creating duplicates.
     */
    public void addFollowCache(HDRoomUserFollow follow) {

        HDFollowCache followCache = new HDFollowCache();

        // The reader returns a mutable list, so the new follow can be appended and the whole list
        // written back.
        List<HDRoomUserFollow> rfollows = followCache.getCacheFollowByRoomId(follow.roomId);
        boolean isRFollow = false;
        for (HDRoomUserFollow f : rfollows) {
            if (f.userId == follow.userId) {
                isRFollow = true;
                break;
            }
        }
        // Writes only when the list changed. The result of the write is logged, not returned.
        if (!isRFollow) {
            rfollows.add(follow);
            boolean isOK = followCache.cacheFollowByRoomId(follow.roomId, rfollows);
            this.log.i(this.getClass().getSimpleName() + " cacheFollowByRoomId: " + isOK);
        }
        List<HDRoomUserFollow> ufollows = followCache.getCacheFollowByUserId(follow.userId);
        boolean isUFollow = false;
        for (HDRoomUserFollow f : ufollows) {
            if (f.roomId == follow.roomId) {
                isUFollow = true;
                break;
            }
        }
        // Duplicates in the user-keyed list are detected by roomId, mirroring the userId check
        // above.
        if (!isUFollow) {
            ufollows.add(follow);
            boolean isOK = followCache.cacheFollowByUserId(follow.userId, ufollows);
            this.log.i(this.getClass().getSimpleName() + " cacheFollowByUserId: " + isOK);
        }


    }

    /**
     * Removes the first entry matching the follow from each list: by userId in the room's list and
     * by roomId in the user's list. Each list is written back only if something was found. The
     * same non-null id precondition as addFollowCache applies.
     */
    public void cancelFollowCache(HDRoomUserFollow follow) {
        HDFollowCache followCache = new HDFollowCache();

        List<HDRoomUserFollow> rfollows = followCache.getCacheFollowByRoomId(follow.roomId);
        HDRoomUserFollow tmpRFollow = null;
        for (HDRoomUserFollow f : rfollows) {
            if (f.userId == follow.userId) {
                tmpRFollow = f;
                break;
            }
        }

        if (tmpRFollow != null) {
            // tmpRFollow is the element taken from this very list, so remove finds it even if the
            // model class does not define equals.
            rfollows.remove(tmpRFollow);
            boolean isOK = followCache.cacheFollowByRoomId(follow.roomId, rfollows);
            this.log.i(this.getClass().getSimpleName() + " cacheFollowByRoomId: " + isOK);
        }

        // The user-keyed list is updated independently. A follow missing from one list is still
        // removed from the other.
        List<HDRoomUserFollow> ufollows = followCache.getCacheFollowByUserId(follow.userId);
        HDRoomUserFollow tmpUFollow = null;
        for (HDRoomUserFollow f : ufollows) {
            if (f.roomId == follow.roomId) {
                tmpUFollow = f;
                break;
            }
        }

        if (tmpUFollow != null) {
            ufollows.remove(tmpUFollow);
            boolean isOK = followCache.cacheFollowByUserId(follow.userId, ufollows);
            this.log.i(this.getClass().getSimpleName() + " cacheFollowByUserId: " + isOK);
        }


    }
}
