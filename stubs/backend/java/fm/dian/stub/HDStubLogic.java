package fm.dian.stub;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessageV3;

import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.protocol.business.request.HDRequestHeartbeat;
import fm.dian.service.auth.HDAuthActionType.AuthActionType;
import fm.dian.service.auth.HDAuthRequest.AuthRequest;
import fm.dian.service.auth.HDAuthRequestJoinRoom.RequestJoinRoom;
import fm.dian.service.auth.HDAuthRequestLeaveRoom.RequestLeaveRoom;
import fm.dian.service.auth.HDAuthResponse.AuthResponse;
import fm.dian.service.auth.HDAuthResponseJoinRoom.ResponseJoinRoom;
import fm.dian.service.blackboard.HDBlackboardActionType.BlackboardActionType;
import fm.dian.service.blackboard.HDBlackboardCard.Card;
import fm.dian.service.blackboard.HDBlackboardRequest.BlackboardRequest;
import fm.dian.service.blackboard.HDBlackboardRequestChange.RequestChange;
import fm.dian.service.blackboard.HDBlackboardRequestDelete.RequestDelete;
import fm.dian.service.blackboard.HDBlackboardRequestFetch.RequestFetch;
import fm.dian.service.blackboard.HDBlackboardRequestSend.RequestSend;
import fm.dian.service.blackboard.HDBlackboardResponse.BlackboardResponse;
import fm.dian.service.blackboard.HDBlackboardResponseFetch.ResponseFetch;
import fm.dian.service.blackboard.HDBlackboardResponseSend.ResponseSend;
import fm.dian.service.blackboard.HDBlackboardVersion.BlackboardVersion;
import fm.dian.service.core.HDCoreActionType.CoreActionType;
import fm.dian.service.core.HDCoreRequest.CoreRequest;
import fm.dian.service.core.HDCoreRequestFetchMysql.RequestFetchMysql;
import fm.dian.service.core.HDCoreRequestSearchRoom.RequestSearchRoom;
import fm.dian.service.core.HDCoreRequestWriteMysql.RequestWriteMysql;
import fm.dian.service.core.HDCoreResponse.CoreResponse;
import fm.dian.service.core.HDCoreResponseSearchRoom.ResponseSearchRoom;
import fm.dian.service.core.HDCoreVersion.CoreVersion;
import fm.dian.service.core.HDReadQuery.ReadQuery;
import fm.dian.service.core.HDResult.Result;
import fm.dian.service.core.HDTable.Table;
import fm.dian.service.core.HDTable.TableName;
import fm.dian.service.core.HDTableRoom.HDRoom;
import fm.dian.service.core.HDTableRoomUserAdmin.HDRoomUserAdmin;
import fm.dian.service.core.HDTableRoomUserFollow.HDRoomUserFollow;
import fm.dian.service.core.HDTableRoomUserIgnore.HDRoomUserIgnore;
import fm.dian.service.core.HDTableUser.HDUser;
import fm.dian.service.core.HDWriteQuery.WriteQuery;
import fm.dian.service.group_chat.HDGroupChatActionType.GroupChatActionType;
import fm.dian.service.group_chat.HDGroupChatMessage.GroupChatMessage;
import fm.dian.service.group_chat.HDGroupChatRequest.GroupChatRequest;
import fm.dian.service.group_chat.HDGroupChatRequestFetch;
import fm.dian.service.group_chat.HDGroupChatRequestSend;
import fm.dian.service.group_chat.HDGroupChatResponse.GroupChatResponse;
import fm.dian.service.group_chat.HDGroupChatResponseFetch;
import fm.dian.service.history.HDHistoryActionType.HistoryActionType;
import fm.dian.service.history.HDHistoryRecord.HistoryRecord;
import fm.dian.service.history.HDHistoryRequest.HistoryRequest;
import fm.dian.service.history.HDHistoryRequestFetchCount.RequestFetchCount;
import fm.dian.service.history.HDHistoryRequestFetchList.RequestFetchList;
import fm.dian.service.history.HDHistoryResponse.HistoryResponse;
import fm.dian.service.history.HDHistoryResponseFetchCount.ResponseFetchCount;
import fm.dian.service.history.HDHistoryResponseFetchList.ResponseFetchList;
import fm.dian.service.homepage.HDHomepageActionType.HomepageActionType;
import fm.dian.service.homepage.HDHomepageBanner.HomepageBanner;
import fm.dian.service.homepage.HDHomepageRequest.HomepageRequest;
import fm.dian.service.homepage.HDHomepageRequestRoomList;
import fm.dian.service.homepage.HDHomepageResponse.HomepageResponse;
import fm.dian.service.homepage.HDHomepageResponseBanner.ResponseBanner;
import fm.dian.service.homepage.HDHomepageResponseRoomList;
import fm.dian.service.homepage.HDHomepageRoomStatus.HomepageRoomStatus;
import fm.dian.service.media.HDMediaActionType.MediaActionType;
import fm.dian.service.media.HDMediaRequest.MediaRequest;
import fm.dian.service.media.HDMediaResponse.MediaResponse;
import fm.dian.service.media.HDMediaVersion.MediaVersion;
import fm.dian.service.online.HDOnlineActionType.OnlineActionType;
import fm.dian.service.online.HDOnlineRequest.OnlineRequest;
import fm.dian.service.online.HDOnlineRequestOnlineUserList.RequestOnlineUserList;
import fm.dian.service.online.HDOnlineRequestOnlineUserNumber.RequestOnlineUserNumber;
import fm.dian.service.online.HDOnlineResponse.OnlineResponse;
import fm.dian.service.online.HDOnlineResponseOnlineUserList.ResponseOnlineUserList;
import fm.dian.service.online.HDOnlineResponseOnlineUserNumber.ResponseOnlineUserNumber;
import fm.dian.service.online.HDOnlineVersion.OnlineVersion;
import fm.dian.service.rpc.HDFrom.From;
import fm.dian.service.rpc.HDPublish.Publish;
import fm.dian.service.rpc.HDRequest.Request;
import fm.dian.service.rpc.HDResponse.Response;
import fm.dian.service.rpc.HDResponse.Response.ResponseStatus;
import fm.dian.service.rpc.HDTo.To;
import fm.dian.service.heartbeat.HDVersion.Version;
import fm.dian.service.subscribelist.HDSubscribelistRequest.SubscribelistRequest;
import fm.dian.service.subscribelist.HDSubscribelistRequestRoomList;
import fm.dian.service.subscribelist.HDSubscribelistResponse.SubscribelistResponse;
import fm.dian.service.subscribelist.HDSubscribelistResponseRoomList;
import fm.dian.service.subscribelist.HDSubscribelistResponseRoomList.SubscribelistRoom;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the backend's services. It keeps users, rooms, follows, admins, ignores, chats,
 * who is online, speakers, blackboards, banners and recordings in memory, answers each request
 * from them, and pushes the new version of a room's state to the sessions in that room.
 * Banners, recordings and the blackboard's room come from data.json beside this file.
 */
public final class HDStubLogic {

	public interface Pusher {
		void push(byte[] publish);
	}

	/**
	 * One client connection; the room is the one it joined.
	 */
	public static final class Session {
		final Pusher pusher;
		long userId;
		long roomId;

		Session(Pusher pusher) {
			this.pusher = pusher;
		}
	}

	private static final class Account {
		long userId;
		String password;
		String code;
		boolean isReset;
	}

	private static final class Board {
		final List<Card> cards = new ArrayList<Card>();
		long currentCardId;
	}

	/**
	 * The rows of data.json.
	 */
	private static final class Data {
		List<Map<String, Object>> rooms;
		List<Map<String, Object>> banners;
		List<Map<String, Object>> records;
	}

	private final ExtensionRegistry registry = HDDataProtocol.getInstance().getRegistry();
	private final List<Session> sessions = new ArrayList<Session>();
	private final Map<Long, HDUser> users = new LinkedHashMap<Long, HDUser>();
	private final Map<Long, HDRoom> rooms = new LinkedHashMap<Long, HDRoom>();
	private final Map<Long, Long> owners = new LinkedHashMap<Long, Long>();
	private final List<HDRoomUserFollow> follows = new ArrayList<HDRoomUserFollow>();
	private final List<HDRoomUserAdmin> admins = new ArrayList<HDRoomUserAdmin>();
	private final List<HDRoomUserIgnore> ignores = new ArrayList<HDRoomUserIgnore>();
	private final List<GroupChatMessage> chats = new ArrayList<GroupChatMessage>();
	private final Map<Long, Set<Long>> speakers = new LinkedHashMap<Long, Set<Long>>();
	private final Map<Long, Board> boards = new LinkedHashMap<Long, Board>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Long> tokens = new LinkedHashMap<String, Long>();
	private final List<HomepageBanner> banners = new ArrayList<HomepageBanner>();
	private final List<HistoryRecord> records = new ArrayList<HistoryRecord>();
	private final Random random = new Random();
	private long nextId = 1;
	private long version = 0;

	HDStubLogic() {
		Data data = new Gson().fromJson(new InputStreamReader(HDStubLogic.class.getResourceAsStream("data.json"),
				StandardCharsets.UTF_8), Data.class);
		for (Map<String, Object> r : data.rooms) {
			long id = num(r.get("id"));
			rooms.put(id, HDRoom.newBuilder().setId(id).setName((String) r.get("name"))
					.setWebaddr((String) r.get("webaddr")).build());
			nextId = Math.max(nextId, id + 1);
		}
		for (Map<String, Object> b : data.banners) {
			banners.add(HomepageBanner.newBuilder().setBannerType(HomepageBanner.BannerType.valueOf((String) b.get("type")))
					.setRoomId(num(b.get("room_id"))).setImage(ByteString.copyFromUtf8((String) b.get("image")))
					.setUrl(ByteString.copyFromUtf8((String) b.get("url"))).build());
		}
		for (Map<String, Object> h : data.records) {
			records.add(HistoryRecord.newBuilder().setHistoryId(num(h.get("history_id"))).setRoomId(num(h.get("room_id")))
					.setName((String) h.get("name")).setStart(num(h.get("start"))).setEnd(num(h.get("end")))
					.setPublish((Boolean) h.get("publish")).setPubTime(num(h.get("end"))).setAppUrl((String) h.get("app_url"))
					.setShareUrl((String) h.get("share_url")).setCtime(num(h.get("start")))
					.setDuration(num(h.get("end")) - num(h.get("start"))).setComplete(true)
					.setPlayCount(num(h.get("play_count"))).build());
		}
	}

	private static long num(Object o) {
		return ((Number) o).longValue();
	}

	private long newId() {
		return nextId++;
	}

	// ---------------------------------------------------------------- sessions

	synchronized Session open(Pusher pusher) {
		Session session = new Session(pusher);
		sessions.add(session);
		return session;
	}

	synchronized void close(Session session) {
		sessions.remove(session);
		if (session.roomId > 0) {
			leave(session);
		}
	}

	private List<Long> online(long roomId) {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (Session s : sessions) {
			if (s.roomId == roomId && s.userId > 0) {
				ids.add(s.userId);
			}
		}
		return new ArrayList<Long>(ids);
	}

	private void push(long roomId, int serviceType, long serializeNumber, ByteString data) {
		byte[] type = { (byte) serviceType };
		Publish publish = Publish.newBuilder().setServiceType(ByteString.copyFrom(type)).setTo(To.newBuilder())
				.setVersion(Version.newBuilder().setServiceType(ByteString.copyFrom(type)).setRoomId(roomId)
						.setSerializeNumber(serializeNumber).setData(data))
				.build();
		byte[] bytes = publish.toByteArray();
		for (Session s : sessions) {
			if (s.roomId == roomId) {
				s.pusher.push(bytes);
			}
		}
	}

	private void pushOnline(long roomId) {
		push(roomId, 5, ++version, OnlineVersion.newBuilder().setRoomId(roomId)
				.setOnlineUserNumber(online(roomId).size()).build().toByteString());
	}

	private void pushMedia(long roomId) {
		push(roomId, 1, ++version, MediaVersion.newBuilder().addAllUserId(speakers(roomId)).build().toByteString());
	}

	private void pushCore(long roomId) {
		CoreVersion.Builder core = CoreVersion.newBuilder();
		if (rooms.containsKey(roomId)) {
			core.setRoom(rooms.get(roomId));
		}
		for (HDRoomUserAdmin a : admins) {
			if (a.getRoomId() == roomId) {
				core.addRoomUserAdmin(a);
			}
		}
		for (HDRoomUserIgnore i : ignores) {
			if (i.getRoomId() == roomId) {
				core.addRoomUserIgnore(i);
			}
		}
		push(roomId, 2, ++version, core.build().toByteString());
	}

	private void pushBoard(long roomId) {
		Board board = board(roomId);
		BlackboardVersion.Builder v = BlackboardVersion.newBuilder().setCurrentCardId(board.currentCardId);
		for (Card c : board.cards) {
			v.addCardId(c.getCardId());
		}
		push(roomId, 9, ++version, v.build().toByteString());
	}

	private Set<Long> speakers(long roomId) {
		Set<Long> s = speakers.get(roomId);
		if (s == null) {
			s = new LinkedHashSet<Long>();
			speakers.put(roomId, s);
		}
		return s;
	}

	private Board board(long roomId) {
		Board b = boards.get(roomId);
		if (b == null) {
			b = new Board();
			boards.put(roomId, b);
		}
		return b;
	}

	private boolean isAdmin(long roomId, long userId) {
		Long owner = owners.get(roomId);
		if (owner != null && owner == userId) {
			return true;
		}
		for (HDRoomUserAdmin a : admins) {
			if (a.getRoomId() == roomId && a.getUserId() == userId) {
				return true;
			}
		}
		return false;
	}

	private boolean isIgnored(long roomId, long userId) {
		for (HDRoomUserIgnore i : ignores) {
			if (i.getRoomId() == roomId && i.getUserId() == userId) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- RPC

	/**
	 * Answers one Request from a logic connection.
	 */
	synchronized byte[] request(Session session, byte[] bytes) {
		try {
			Request request = Request.parseFrom(bytes, registry);
			From from = request.getFrom();
			if (from.getUserId() > 0) {
				session.userId = from.getUserId();
			}
			byte[] body = request.getServiceRequest().toByteArray();
			switch (request.getServiceType().byteAt(0)) {
			case 1:
				return media(session, from, MediaRequest.parseFrom(body, registry));
			case 2:
				return core(from, CoreRequest.parseFrom(body, registry));
			case 3:
				return session.roomId > 0 && session.roomId == from.getRoomId() ? ok(null) : status(ResponseStatus.FORBIDDEN);
			case 4:
				return chat(session, GroupChatRequest.parseFrom(body, registry));
			case 5:
				return online(OnlineRequest.parseFrom(body, registry));
			case 6:
				return auth(session, AuthRequest.parseFrom(body, registry));
			case 7:
				return homepage(HomepageRequest.parseFrom(body, registry));
			case 8:
				return subscribe(SubscribelistRequest.parseFrom(body, registry));
			case 9:
				return blackboard(session, from, BlackboardRequest.parseFrom(body, registry));
			case 11:
				return history(HistoryRequest.parseFrom(body, registry));
			default:
				return status(ResponseStatus.BAD_REQUEST);
			}
		} catch (Exception e) {
			return status(ResponseStatus.BAD_REQUEST);
		}
	}

	/**
	 * The media server's heartbeat: OK while the user is in the room it names.
	 */
	synchronized byte[] media(byte[] bytes) {
		try {
			Request request = Request.parseFrom(bytes, registry);
			HDRequestHeartbeat.Heartbeat heartbeat = HDRequestHeartbeat.Heartbeat
					.parseFrom(request.getServiceRequest(), registry);
			long userId = heartbeat.getUserStatus().getUserId();
			long roomId = heartbeat.getUserStatus().getSubscribeTagsCount() > 0
					? heartbeat.getUserStatus().getSubscribeTags(0).getTagId() : 0;
			return online(roomId).contains(userId) ? ok(null) : status(ResponseStatus.FORBIDDEN);
		} catch (Exception e) {
			return status(ResponseStatus.BAD_REQUEST);
		}
	}

	private static byte[] status(ResponseStatus status) {
		return Response.newBuilder().setResponseStatus(status).build().toByteArray();
	}

	private static byte[] ok(GeneratedMessageV3 serviceResponse) {
		Response.Builder response = Response.newBuilder().setResponseStatus(ResponseStatus.OK);
		if (serviceResponse != null) {
			response.setServiceResponse(serviceResponse.toByteString());
		}
		return response.build().toByteArray();
	}

	private byte[] auth(Session session, AuthRequest request) {
		if (request.getAuthActionType() == AuthActionType.LEAVE_ROOM) {
			if (session.roomId == request.getExtension(RequestLeaveRoom.requestLeaveRoom).getRoomId()) {
				leave(session);
			}
			return ok(AuthResponse.newBuilder().setAuthActionType(AuthActionType.LEAVE_ROOM).build());
		}
		RequestJoinRoom join = request.getExtension(RequestJoinRoom.requestJoinRoom);
		HDRoom room = rooms.get(join.getRoomId());
		if (room == null || room.getIsCanceled()) {
			return status(ResponseStatus.BAD_REQUEST);
		}
		ResponseJoinRoom.Builder response = ResponseJoinRoom.newBuilder();
		if ("passwd".equals(room.getAuthType()) && !isAdmin(room.getId(), session.userId)) {
			if (!join.hasPassword()) {
				response.setError(ResponseJoinRoom.ErrorType.NEED_PASSWORD);
			} else if (!join.getPassword().toStringUtf8().equals(room.getPasswd())) {
				response.setError(ResponseJoinRoom.ErrorType.PASSWORD_INVALIDATE);
			}
		}
		if (!response.hasError()) {
			if (session.roomId > 0 && session.roomId != room.getId()) {
				leave(session);
			}
			session.roomId = room.getId();
			pushOnline(room.getId());
		}
		return ok(AuthResponse.newBuilder().setAuthActionType(AuthActionType.JOIN_ROOM)
				.setExtension(ResponseJoinRoom.responseJoinRoom, response.build()).build());
	}

	private void leave(Session session) {
		long roomId = session.roomId;
		session.roomId = 0;
		if (!online(roomId).contains(session.userId) && speakers(roomId).remove(session.userId)) {
			pushMedia(roomId);
		}
		pushOnline(roomId);
	}

	private byte[] media(Session session, From from, MediaRequest request) {
		long roomId = from.getRoomId();
		if (roomId == 0 || session.roomId != roomId) {
			return status(ResponseStatus.BAD_REQUEST);
		}
		if (!isAdmin(roomId, from.getUserId()) || isIgnored(roomId, from.getUserId())) {
			return status(ResponseStatus.FORBIDDEN);
		}
		boolean isChanged = request.getMediaActionType() == MediaActionType.SPEAK_START
				? speakers(roomId).add(from.getUserId()) : speakers(roomId).remove(from.getUserId());
		if (isChanged) {
			pushMedia(roomId);
		}
		return ok(MediaResponse.newBuilder().setMediaActionType(request.getMediaActionType()).build());
	}

	private byte[] chat(Session session, GroupChatRequest request) {
		if (request.getGroupChatActionType() == GroupChatActionType.SEND) {
			HDGroupChatRequestSend.RequestSend send = request.getExtension(HDGroupChatRequestSend.RequestSend.requestSend);
			long roomId = send.getRoomId();
			if (session.roomId != roomId || session.userId == 0 || isIgnored(roomId, session.userId)) {
				return status(ResponseStatus.FORBIDDEN);
			}
			long id = newId();
			chats.add(send.getGroupChatMessage().toBuilder().setGroupChatId(id).setRoomId(roomId)
					.setUserId(session.userId).setTimestamp(System.currentTimeMillis()).build());
			push(roomId, 4, id, ByteString.EMPTY);
			return ok(GroupChatResponse.newBuilder().setGroupChatActionType(GroupChatActionType.SEND).build());
		}
		HDGroupChatRequestFetch.RequestFetch fetch = request.getExtension(HDGroupChatRequestFetch.RequestFetch.requestFetch);
		List<GroupChatMessage> found = new ArrayList<GroupChatMessage>();
		for (GroupChatMessage m : chats) {
			long last = fetch.getLastGroupChatId();
			if (m.getRoomId() == fetch.getRoomId() && (fetch.getIsOlder() ? last == 0 || m.getGroupChatId() < last
					: m.getGroupChatId() > last)) {
				found.add(m);
			}
		}
		// Older ones are the newest before the last id; newer ones the first after it.
		int count = Math.min(fetch.getCount(), found.size());
		found = fetch.getIsOlder() ? found.subList(found.size() - count, found.size()) : found.subList(0, count);
		return ok(GroupChatResponse.newBuilder().setGroupChatActionType(GroupChatActionType.FETCH)
				.setExtension(HDGroupChatResponseFetch.ResponseFetch.responseFetch,
						HDGroupChatResponseFetch.ResponseFetch.newBuilder().addAllGroupChatMessage(found).build())
				.build());
	}

	private byte[] online(OnlineRequest request) {
		OnlineResponse.Builder response = OnlineResponse.newBuilder().setOnlineActionType(request.getOnlineActionType());
		if (request.getOnlineActionType() == OnlineActionType.FETCH_ONLINE_USER_NUMBER) {
			long roomId = request.getExtension(RequestOnlineUserNumber.requestOnlineUserNumber).getRoomId();
			response.setExtension(ResponseOnlineUserNumber.responseOnlineUserNumber,
					ResponseOnlineUserNumber.newBuilder().setOnlineUserNumber(online(roomId).size()).build());
		} else if (request.getOnlineActionType() == OnlineActionType.FETCH_ONLINE_USER_LIST) {
			RequestOnlineUserList list = request.getExtension(RequestOnlineUserList.requestOnlineUserList);
			List<Long> ids = online(list.getRoomId());
			ids = ids.subList((int) Math.min(list.getStartIndex(), ids.size()), (int) Math.min(list.getEndIndex(), ids.size()));
			ResponseOnlineUserList.Builder users = ResponseOnlineUserList.newBuilder().setWebAnonymousUserNumber(0);
			for (long id : ids) {
				Long owner = owners.get(list.getRoomId());
				if (owner != null && owner == id) {
					users.addOwnerUserId(id);
				} else if (isAdmin(list.getRoomId(), id)) {
					users.addAdminUserId(id);
				} else {
					users.addNormalUserId(id);
				}
			}
			response.setExtension(ResponseOnlineUserList.responseOnlineUserList, users.build());
		}
		return ok(response.build());
	}

	private List<HDRoom> liveRooms() {
		List<HDRoom> list = new ArrayList<HDRoom>();
		for (HDRoom r : rooms.values()) {
			if (!r.getIsCanceled()) {
				list.add(r);
			}
		}
		return list;
	}

	private static <T> List<T> slice(List<T> list, int from, int to) {
		return list.subList(Math.min(from, list.size()), Math.max(Math.min(from, list.size()), Math.min(to, list.size())));
	}

	private byte[] homepage(HomepageRequest request) {
		HomepageResponse.Builder response = HomepageResponse.newBuilder().setHomepageActionType(request.getHomepageActionType());
		if (request.getHomepageActionType() == HomepageActionType.BANNER) {
			response.setExtension(ResponseBanner.responseBanner, ResponseBanner.newBuilder().addAllHomepageBanner(banners).build());
		} else {
			HDHomepageRequestRoomList.RequestRoomList list = request.getExtension(HDHomepageRequestRoomList.RequestRoomList.requestRoomList);
			HDHomepageResponseRoomList.ResponseRoomList.Builder out = HDHomepageResponseRoomList.ResponseRoomList.newBuilder();
			for (HDRoom r : slice(liveRooms(), list.getOffset(), list.getOffset() + list.getLimit())) {
				out.addHomepageRoomStatus(HomepageRoomStatus.newBuilder().setRoomId(r.getId())
						.setOnlineUserNumber(online(r.getId()).size()).setIsLive(!speakers(r.getId()).isEmpty()));
			}
			response.setExtension(HDHomepageResponseRoomList.ResponseRoomList.responseRoomList, out.build());
		}
		return ok(response.build());
	}

	private byte[] subscribe(SubscribelistRequest request) {
		HDSubscribelistRequestRoomList.RequestRoomList list = request.getExtension(HDSubscribelistRequestRoomList.RequestRoomList.requestRoomList);
		List<Long> followed = new ArrayList<Long>();
		for (HDRoomUserFollow f : follows) {
			if (f.getUserId() == list.getUserId()) {
				followed.add(f.getRoomId());
			}
		}
		HDSubscribelistResponseRoomList.ResponseRoomList.Builder out = HDSubscribelistResponseRoomList.ResponseRoomList.newBuilder();
		for (long roomId : slice(followed, list.getStartIndex(), list.getEndIndex())) {
			out.addRoom(SubscribelistRoom.newBuilder().setRoomId(roomId).setOnlineUserNumber(online(roomId).size())
					.setIsLive(!speakers(roomId).isEmpty()));
		}
		return ok(SubscribelistResponse.newBuilder()
				.setExtension(HDSubscribelistResponseRoomList.ResponseRoomList.responseRoomList, out.build()).build());
	}

	private byte[] blackboard(Session session, From from, BlackboardRequest request) {
		long roomId = from.getRoomId();
		if (roomId == 0 || session.roomId != roomId) {
			return status(ResponseStatus.FORBIDDEN);
		}
		Board board = board(roomId);
		BlackboardActionType action = request.getBlackboardActionType();
		BlackboardResponse.Builder response = BlackboardResponse.newBuilder().setBlackboardActionType(action);
		if (action == BlackboardActionType.FETCH) {
			List<Long> ids = request.getExtension(RequestFetch.requestFetch).getCardIdList();
			ResponseFetch.Builder out = ResponseFetch.newBuilder();
			for (Card c : board.cards) {
				if (ids.isEmpty() || ids.contains(c.getCardId())) {
					out.addCard(c);
				}
			}
			return ok(response.setExtension(ResponseFetch.responseFetch, out.build()).build());
		}
		if (action == BlackboardActionType.SEND) {
			ResponseSend.Builder out = ResponseSend.newBuilder();
			for (Card c : request.getExtension(RequestSend.requestSend).getCardList()) {
				Card card = c.toBuilder().setCardId(newId()).setUserId(from.getUserId()).build();
				board.cards.add(card);
				out.addCardId(card.getCardId());
			}
			response.setExtension(ResponseSend.responseSend, out.build());
		} else if (action == BlackboardActionType.CHANGE) {
			board.currentCardId = request.getExtension(RequestChange.requestChange).getCardId();
		} else if (action == BlackboardActionType.DELETE) {
			List<Long> ids = request.getExtension(RequestDelete.requestDelete).getCardIdList();
			for (int i = board.cards.size() - 1; i >= 0; i--) {
				if (ids.contains(board.cards.get(i).getCardId())) {
					board.cards.remove(i);
				}
			}
			if (ids.contains(board.currentCardId)) {
				board.currentCardId = 0;
			}
		} else {
			board.cards.clear();
			board.currentCardId = 0;
		}
		pushBoard(roomId);
		return ok(response.build());
	}

	private byte[] history(HistoryRequest request) {
		HistoryResponse.Builder response = HistoryResponse.newBuilder().setHistoryActionType(request.getHistoryActionType());
		if (request.getHistoryActionType() == HistoryActionType.FETCH_COUNT) {
			long roomId = request.getExtension(RequestFetchCount.requestFetchCount).getRoomId();
			int published = 0;
			int unpublished = 0;
			for (HistoryRecord r : records) {
				if (r.getRoomId() == roomId) {
					if (r.getPublish()) {
						published++;
					} else {
						unpublished++;
					}
				}
			}
			return ok(response.setExtension(ResponseFetchCount.responseFetchCount,
					ResponseFetchCount.newBuilder().setPublished(published).setUnpublished(unpublished).build()).build());
		}
		RequestFetchList list = request.getExtension(RequestFetchList.requestFetchList);
		List<HistoryRecord> published = new ArrayList<HistoryRecord>();
		List<HistoryRecord> unpublished = new ArrayList<HistoryRecord>();
		for (HistoryRecord r : records) {
			if (r.getRoomId() == list.getRoomId()) {
				(r.getPublish() ? published : unpublished).add(r);
			}
		}
		int end = list.getOffset() + list.getLimit();
		return ok(response.setExtension(ResponseFetchList.responseFetchList, ResponseFetchList.newBuilder()
				.addAllPublishedRecord(slice(published, list.getOffset(), end))
				.addAllUnpublishedRecord(slice(unpublished, list.getOffset(), end)).build()).build());
	}

	// ---------------------------------------------------------------- CORE

	private static Table table(HDUser user) {
		return Table.newBuilder().setName(TableName.USER).setExtension(HDUser.user, user).build();
	}

	private static Table table(HDRoom room) {
		return Table.newBuilder().setName(TableName.ROOM).setExtension(HDRoom.room, room).build();
	}

	private static Table table(HDRoomUserFollow follow) {
		return Table.newBuilder().setName(TableName.ROOM_USER_FOLLOW).setExtension(HDRoomUserFollow.roomUserFollow, follow).build();
	}

	private static Table table(HDRoomUserAdmin admin) {
		return Table.newBuilder().setName(TableName.ROOM_USER_ADMIN).setExtension(HDRoomUserAdmin.roomUserAdmin, admin).build();
	}

	private static Table table(HDRoomUserIgnore ignore) {
		return Table.newBuilder().setName(TableName.ROOM_USER_IGNORE).setExtension(HDRoomUserIgnore.roomUserIgnore, ignore).build();
	}

	private static byte[] result(Result.Builder result) {
		return ok(CoreResponse.newBuilder().setResult(result).build());
	}

	private byte[] core(From from, CoreRequest request) {
		if (request.getCoreActionType() == CoreActionType.SEARCH_ROOM) {
			String webaddr = request.getExtension(RequestSearchRoom.requestSearchRoom).getWebaddr().toStringUtf8();
			ResponseSearchRoom.Builder found = ResponseSearchRoom.newBuilder();
			for (HDRoom r : rooms.values()) {
				if (r.getWebaddr().equals(webaddr)) {
					found.addRoom(r);
				}
			}
			return ok(CoreResponse.newBuilder().setExtension(ResponseSearchRoom.responseSearchRoom, found.build()).build());
		}
		if (request.getCoreActionType() == CoreActionType.FETCH_MYSQL) {
			return fetch(request.getExtension(RequestFetchMysql.requestFetchMysql).getReadQuery());
		}
		return write(from, request.getExtension(RequestWriteMysql.requestWriteMysql).getWriteQuery());
	}

	/**
	 * The rows of one read; a next query reads the rooms or users that the rows name.
	 */
	private List<Table> read(ReadQuery query, List<Table> rows) {
		List<Table> out = new ArrayList<Table>();
		TableName name = query.getTable().getName();
		if (name == TableName.USER || name == TableName.ROOM) {
			Set<Long> ids = new LinkedHashSet<Long>();
			if (name == TableName.USER && query.hasUserId()) {
				ids.add(query.getUserId());
			} else if (name == TableName.ROOM && query.hasRoomId()) {
				ids.add(query.getRoomId());
			} else {
				for (Table row : rows) {
					ids.add(name == TableName.USER ? userIdOf(row) : roomIdOf(row));
				}
			}
			for (long id : ids) {
				if (name == TableName.USER && users.containsKey(id)) {
					out.add(table(users.get(id)));
				} else if (name == TableName.ROOM && rooms.containsKey(id)) {
					out.add(table(rooms.get(id)));
				}
			}
			return out;
		}
		boolean byRoom = query.getForeignKeyType() == ReadQuery.ForeignKeyType.ROOM;
		long key = byRoom ? query.getRoomId() : query.getUserId();
		if (name == TableName.ROOM_USER_FOLLOW) {
			for (HDRoomUserFollow f : follows) {
				if ((byRoom ? f.getRoomId() : f.getUserId()) == key) {
					out.add(table(f));
				}
			}
		} else if (name == TableName.ROOM_USER_ADMIN) {
			for (HDRoomUserAdmin a : admins) {
				if ((byRoom ? a.getRoomId() : a.getUserId()) == key) {
					out.add(table(a));
				}
			}
		} else {
			for (HDRoomUserIgnore i : ignores) {
				if ((byRoom ? i.getRoomId() : i.getUserId()) == key) {
					out.add(table(i));
				}
			}
		}
		return out;
	}

	private static long userIdOf(Table row) {
		switch (row.getName()) {
		case ROOM_USER_FOLLOW:
			return row.getExtension(HDRoomUserFollow.roomUserFollow).getUserId();
		case ROOM_USER_ADMIN:
			return row.getExtension(HDRoomUserAdmin.roomUserAdmin).getUserId();
		default:
			return row.getExtension(HDRoomUserIgnore.roomUserIgnore).getUserId();
		}
	}

	private static long roomIdOf(Table row) {
		switch (row.getName()) {
		case ROOM_USER_FOLLOW:
			return row.getExtension(HDRoomUserFollow.roomUserFollow).getRoomId();
		case ROOM_USER_ADMIN:
			return row.getExtension(HDRoomUserAdmin.roomUserAdmin).getRoomId();
		default:
			return row.getExtension(HDRoomUserIgnore.roomUserIgnore).getRoomId();
		}
	}

	private byte[] fetch(ReadQuery query) {
		List<Table> rows = read(query, Collections.<Table> emptyList());
		if (query.getTable().getName() == TableName.ROOM) {
			// A room comes with its admins.
			for (HDRoomUserAdmin a : admins) {
				if (a.getRoomId() == query.getRoomId()) {
					rows.add(table(a));
				}
			}
		}
		Result.Builder result = Result.newBuilder().addAllTable(rows);
		for (ReadQuery next : query.getNextQueryList()) {
			result.addNextResult(Result.newBuilder().addAllTable(read(next, rows)));
		}
		return result(result);
	}

	private byte[] write(From from, WriteQuery query) {
		Table table = query.getTable();
		WriteQuery.OperatorType op = query.getOperator();
		switch (table.getName()) {
		case USER: {
			HDUser in = table.getExtension(HDUser.user);
			HDUser old = users.get(in.getId());
			if (old == null || op != WriteQuery.OperatorType.UPDATE) {
				return status(ResponseStatus.BAD_REQUEST);
			}
			HDUser.Builder user = old.toBuilder();
			for (HDUser.ColumnName c : in.getColumnsList()) {
				switch (c) {
				case AVATAR: user.setAvatar(in.getAvatar()); break;
				case NICKNAME: user.setNickname(in.getNickname()); break;
				case PHONE_NUMBER: user.setPhoneNumber(in.getPhoneNumber()); break;
				case GENDER: user.setGender(in.getGender()); break;
				case SIGNATURE: user.setSignature(in.getSignature()); break;
				default: break;
				}
			}
			users.put(in.getId(), user.setUtime(now()).build());
			return result(Result.newBuilder().addTable(table(users.get(in.getId()))));
		}
		case ROOM: {
			HDRoom in = table.getExtension(HDRoom.room);
			HDRoom.Builder room;
			if (op == WriteQuery.OperatorType.INSERT) {
				long id = newId();
				room = HDRoom.newBuilder().setId(id).setWebaddr("room" + id).setAuthType("NONE").setPasswd("NONE")
						.setCtime(now()).setIsCanceled(false);
				owners.put(id, from.getUserId());
			} else if (rooms.containsKey(in.getId())) {
				room = rooms.get(in.getId()).toBuilder();
			} else {
				return status(ResponseStatus.BAD_REQUEST);
			}
			for (HDRoom.ColumnName c : in.getColumnsList()) {
				switch (c) {
				case AVATAR: room.setAvatar(in.getAvatar()); break;
				case NAME: room.setName(in.getName()); break;
				case WEBADDR: room.setWebaddr(in.getWebaddr()); break;
				case DESCRIPTION: room.setDescription(in.getDescription()); break;
				case AUTH_TYPE: room.setAuthType(in.getAuthType()); break;
				case PASSWD: room.setPasswd(in.getPasswd()); break;
				case IS_CANCELED: room.setIsCanceled(in.getIsCanceled()); break;
				default: break;
				}
			}
			HDRoom saved = room.setUtime(now()).build();
			rooms.put(saved.getId(), saved);
			Result.Builder result = Result.newBuilder().addTable(table(saved));
			if (op == WriteQuery.OperatorType.INSERT) {
				// The creator is the room's first admin.
				HDRoomUserAdmin admin = HDRoomUserAdmin.newBuilder().setId(newId()).setRoomId(saved.getId())
						.setUserId(from.getUserId()).setAdminLevel(HDRoomUserAdmin.AdminLevelType.ADMIN).build();
				admins.add(admin);
				result.addTable(table(admin));
			}
			pushCore(saved.getId());
			return result(result);
		}
		case ROOM_USER_FOLLOW: {
			HDRoomUserFollow in = table.getExtension(HDRoomUserFollow.roomUserFollow);
			HDRoomUserFollow row = find(follows, in.getRoomId(), in.getUserId());
			if (op == WriteQuery.OperatorType.INSERT && row == null) {
				row = in.toBuilder().setId(newId()).build();
				follows.add(row);
			} else if (op == WriteQuery.OperatorType.DELETE && row != null) {
				follows.remove(row);
			} else {
				return status(ResponseStatus.BAD_REQUEST);
			}
			return result(Result.newBuilder().addTable(table(row)));
		}
		case ROOM_USER_ADMIN: {
			HDRoomUserAdmin in = table.getExtension(HDRoomUserAdmin.roomUserAdmin);
			HDRoomUserAdmin row = find(admins, in.getRoomId(), in.getUserId());
			if (op == WriteQuery.OperatorType.INSERT && row == null) {
				row = in.toBuilder().setId(newId()).setAdminLevel(HDRoomUserAdmin.AdminLevelType.ADMIN).build();
				admins.add(row);
			} else if (op == WriteQuery.OperatorType.DELETE && row != null) {
				admins.remove(row);
			} else {
				return status(ResponseStatus.BAD_REQUEST);
			}
			pushCore(in.getRoomId());
			return result(Result.newBuilder().addTable(table(row)));
		}
		default: {
			HDRoomUserIgnore in = table.getExtension(HDRoomUserIgnore.roomUserIgnore);
			HDRoomUserIgnore row = find(ignores, in.getRoomId(), in.getUserId());
			if (op == WriteQuery.OperatorType.INSERT && row == null) {
				row = in.toBuilder().setId(newId()).setDuration(0).setDescription("").build();
				ignores.add(row);
				// An ignored user is no admin and no speaker.
				admins.remove(find(admins, in.getRoomId(), in.getUserId()));
				if (speakers(in.getRoomId()).remove(in.getUserId())) {
					pushMedia(in.getRoomId());
				}
			} else if (op == WriteQuery.OperatorType.DELETE && row != null) {
				ignores.remove(row);
			} else {
				return status(ResponseStatus.BAD_REQUEST);
			}
			pushCore(in.getRoomId());
			return result(Result.newBuilder().addTable(table(row)));
		}
		}
	}

	private static <T extends GeneratedMessageV3> T find(List<T> rows, long roomId, long userId) {
		for (T row : rows) {
			long r = (Long) row.getField(row.getDescriptorForType().findFieldByName("room_id"));
			long u = (Long) row.getField(row.getDescriptorForType().findFieldByName("user_id"));
			if (r == roomId && u == userId) {
				return row;
			}
		}
		return null;
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---------------------------------------------------------------- HTTP

	String feedback(Map<String, String> form) {
		if (form.get("content") == null) {
			return "{\"ret\":1}";
		}
		return "{\"ret\":0}";
	}

	synchronized String userInfo(Map<String, String> form) {
		long id = Long.parseLong(form.get("userId"));
		return users.containsKey(id) ? "{\"id\":" + id + "}" : "{\"id\":0}";
	}

	/**
	 * Sign-in: a STAND-IN for the sign-in service, kept in the same store so the logic server
	 * knows its users. A confirmation code is what the phone would get; tests read it with
	 * confirmationCode.
	 */
	synchronized String login(String what, Map<String, String> form) {
		String phone = form.get("phoneNumber");
		Account account = phone == null ? null : accounts.get(phone);
		if ("Login".equals(what) && form.containsKey("token")) {
			Long userId = tokens.remove(form.get("token"));
			return userId == null ? fail(2, "token invalid") : "{\"ret\":0,\"token\":\"" + token(userId) + "\"}";
		}
		if ("Login".equals(what)) {
			String key = form.get("loginType") + ":" + form.get("account_id");
			Account third = accounts.get(key);
			if (third == null) {
				third = new Account();
				third.userId = newUser(form.get("nickname"), form.get("avatar"),
						HDUser.GenderType.valueOf(Integer.parseInt(form.get("gender"))), "");
				accounts.put(key, third);
			}
			return loggedIn(third.userId);
		}
		if ("NewLogin".equals(what)) {
			if (account == null || account.userId == 0) {
				return fail(1, "no such user");
			}
			return account.password.equals(form.get("password")) ? loggedIn(account.userId) : fail(2, "wrong password");
		}
		if ("Signup".equals(what)) {
			if (account != null && account.userId > 0) {
				return fail(3, "already signed up");
			}
			if (!form.containsKey("confirmationCode")) {
				account = new Account();
				account.code = code();
				account.password = form.get("password");
				accounts.put(phone, account);
				return "{\"ret\":0}";
			}
			if (account == null || !account.code.equals(form.get("confirmationCode"))) {
				return fail(4, "wrong code");
			}
			account.password = form.get("password");
			account.userId = newUser(phone, "", HDUser.GenderType.UNKNOWN, phone);
			return "{\"ret\":0}";
		}
		// ResetPassword, in three steps: code, check, new password.
		if (account == null || account.userId == 0) {
			return fail(1, "no such user");
		}
		String step = form.get("step");
		if ("1".equals(step)) {
			account.code = code();
			account.isReset = false;
		} else if ("2".equals(step)) {
			if (!account.code.equals(form.get("confirmationCode"))) {
				return fail(4, "wrong code");
			}
			account.isReset = true;
		} else {
			if (!account.isReset) {
				return fail(5, "code not confirmed");
			}
			account.password = form.get("password");
			account.isReset = false;
		}
		return "{\"ret\":0}";
	}

	/**
	 * The confirmation code last sent to a phone, or null.
	 */
	public synchronized String confirmationCode(String phone) {
		Account account = accounts.get(phone);
		return account == null ? null : account.code;
	}

	private String code() {
		return String.valueOf(1000 + random.nextInt(9000));
	}

	private long newUser(String nickname, String avatar, HDUser.GenderType gender, String phone) {
		long id = newId();
		users.put(id, HDUser.newBuilder().setId(id).setNickname(nickname == null ? "" : nickname)
				.setAvatar(avatar == null ? "" : avatar).setGender(gender == null ? HDUser.GenderType.UNKNOWN : gender)
				.setPhoneNumber(phone).setSignature("NONE").setCtime(now()).setUtime(now()).setLocation("").build());
		return id;
	}

	private String token(long userId) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, userId);
		return token;
	}

	private String loggedIn(long userId) {
		HDUser u = users.get(userId);
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", u.getId());
		user.put("nickname", u.getNickname());
		user.put("avatar", u.getAvatar());
		user.put("gender", u.getGender().getNumber());
		user.put("phone_number", u.getPhoneNumber());
		user.put("signature", u.getSignature());
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("ret", 0);
		reply.put("token", token(userId));
		reply.put("user", user);
		return new Gson().toJson(reply);
	}

	private static String fail(int ret, String error) {
		return "{\"ret\":" + ret + ",\"error\":\"" + error + "\"}";
	}
}
