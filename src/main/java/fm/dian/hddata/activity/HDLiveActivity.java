/*
 * Runs a live-room screen over one bound data channel: it joins a room, shows the chat list, the
 * online count and the current speakers, and sends heartbeats and speak start/stop requests.
 * onCreate builds the handlers, registers listeners on the channel and binds it last. A successful
 * join applies the ignore and admin checks, starts playback and starts the heartbeat loop. Pushed
 * chat events trigger a fetch whose results extend chatList, which the adapter renders. The
 * isAudioLiving flag is shared between speakStart, speakStop and each media heartbeat. onDestroy
 * stops speaking and leaves the room before it removes the listeners and unbinds.
 */
package fm.dian.hddata.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.HDData;
import fm.dian.hddata.activity.item.ChatListTextItem;
import fm.dian.hddata.business.auth.HDAuthHandler;
import fm.dian.hddata.business.auth.HDAuthModelMessage;
import fm.dian.hddata.business.chat.HDChatHandler;
import fm.dian.hddata.business.chat.HDChatModelMessage;
import fm.dian.hddata.business.heartbeat.HDHeartbeatHandler;
import fm.dian.hddata.business.heartbeat.HDHeartbeatModelMessage;
import fm.dian.hddata.business.media.HDMediaHandler;
import fm.dian.hddata.business.media.HDMediaModelMessage;
import fm.dian.hddata.business.model.HDChat;
import fm.dian.hddata.business.model.HDChatFetch;
import fm.dian.hddata.business.model.HDChatText;
import fm.dian.hddata.business.model.HDRoomUserIgnore;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.online.HDOnlineHandler;
import fm.dian.hddata.business.publish.agent.HDAgentListenerHandler;
import fm.dian.hddata.business.publish.chat.HDChatListenerHandler;
import fm.dian.hddata.business.publish.core.HDCoreVersionListenerHandler;
import fm.dian.hddata.business.publish.history.HDHistoryListenerHandler;
import fm.dian.hddata.business.publish.media.HDMediaListenerHandler;
import fm.dian.hddata.business.publish.online.HDOnlineListenerHandler;
import fm.dian.hddata.business.service.core.admin.HDAdminCache;
import fm.dian.hddata.business.service.core.ignore.HDIgnoreCache;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.media.control.HDMediaControlHandler;
import fm.dian.hddata.util.HDDBManager;
import fm.dian.hddata.util.HDLog;
import fm.dian.hddata.util.RootUtil;
import fm.dian.service.rpc.HDResponse;

import java.util.ArrayList;
import java.util.List;

public class HDLiveActivity extends Activity {

	private HDLog log = new HDLog(HDLiveActivity.class);

	/**
	 * Room id text; every room action parses it with Long.parseLong and returns early, logging a
	 * message, when it is not a number.
	 */
	private EditText RID;
	/**
	 * Chat text field; send treats a numeric value as a counter and advances it after each send.
	 */
	private EditText TXT;
	private TextView ONLINE;
	private TextView SPEAK;
	private ListView listView;
	private Button SEND, SPEAKSTART, SPEAKSTOP;

	private HDDataChannelClient dataChannel;
	private HDDataChannelClient.HDDataChannelClientListener dataChannelListener;

	private HDAuthHandler authHandler;
	private HDOnlineHandler onlineHandler;
	private HDOnlineListenerHandler onlineListenerHandler;
	private HDHeartbeatHandler heartbeatHandler;
	
	private HeartbeatSender heartbeatSender;

	private HDChatHandler chatHandler;
	private HDChatListenerHandler chatListenerHandler;
	private HDMediaHandler mediaHandler;
	private HDMediaListenerHandler mediaListenerHandler;
	
	private HDDBManager dbManager;

	/**
	 * Kept oldest first: the last element holds the newest groupChatId (the fetch compares against
	 * it) and moreChat inserts older chats at index 0. Changes are made under
	 * synchronized(chatList), while the adapter reads it without locking.
	 */
	private List<HDChat> chatList = new ArrayList<HDChat>();
	private HDMediaControlHandler mediaController;

	private HDAgentListenerHandler agentListenerHandler;

	/**
	 * Sent with every media heartbeat; it becomes true only after a media heartbeat in speakStart
	 * answers OK, and false on a refused speak start, a non-OK heartbeat or a successful speak
	 * stop.
	 */
	private boolean isAudioLiving = false;

	private HDCoreVersionListenerHandler coreVersionHandler;

	private HDHistoryListenerHandler historyListenerHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_live);

		dataChannelListener = new SimpleHDDataChannelListener();
		dataChannel = new HDDataChannelClient(dataChannelListener);

		authHandler = new HDAuthHandler();
		onlineHandler = new HDOnlineHandler();
		onlineListenerHandler = new HDOnlineListenerHandler();
		heartbeatHandler = HDHeartbeatHandler.getInstance();
		// Interval in seconds; the constructor keeps its default of 20 for any value below 10, so
		// 10 is used here.
		heartbeatSender = new HeartbeatSender(10);
		
		chatHandler = new HDChatHandler();
		chatListenerHandler = new HDChatListenerHandler();
		mediaHandler = new HDMediaHandler();
		mediaListenerHandler = new HDMediaListenerHandler();
		mediaController = HDMediaControlHandler.getInstance();
		
		dbManager = new HDDBManager(getApplicationContext());

		agentListenerHandler = new HDAgentListenerHandler();
		coreVersionHandler = new HDCoreVersionListenerHandler();

		historyListenerHandler = new HDHistoryListenerHandler();
		historyListenerHandler.addHistoryListener(dataChannel,
				new HDHistoryListenerHandler.HDHistoryListener() {

					@Override
					public void onHistory(long roomId, boolean recording) {
						// Shows the room id and recording flag of each history event as a short
						// toast.
						Toast.makeText(
								getApplicationContext(),
								"roomId: " + roomId + "  recording:"
										+ recording, Toast.LENGTH_SHORT).show();
					}
				});

		// 监听聊天记录变化 -->
		chatListenerHandler.addChatListener(dataChannel,
				new HDChatListenerHandler.HDChatListener() {

					@Override
					public void onChat(final HDChat chat) {
						// Each chat push only triggers a fetch; the pushed chat itself is logged
						// but never added to the list.
						String msg = "onChat: " + chat.toString();
						log.i(msg);

						HDChatFetch fetch = new HDChatFetch();
						fetch.roomId = chat.roomId;
						// 判断是刷新或更多
						// 根据是否有数据判断
						if (chatList.size() == 0) {
							// 获得最新记录
							fetch.lastGroupChatId = 0L;
							fetch.isOlder = true;
							fetch.count = 10;
						} else {
							// 获比较新的记录
							long lastGroupChatId = chatList.get(
									chatList.size() - 1).groupChatId;
							fetch.lastGroupChatId = lastGroupChatId;
							fetch.isOlder = false;
							fetch.count = 1000;
						}
						chatHandler.fetch(fetch, dataChannel,
								new HDDataChannelClient.HDDataCallbackListener() {

									@Override
									public void onTimeout() {
										String msg = "fetch chat onTimeout";
										log.i(msg);
									}

									@Override
									public void onSuccess(
											HDDataMessage dataMessage) {
										// Any reply of another message type is logged and ignored,
										// leaving the list unchanged.
										if (!HDChatModelMessage.class
												.isInstance(dataMessage)) {
											String msg = "fetch chat onSuccess [ERROR]: dataMessage is not HDChatModelMessage : "
													+ dataMessage;
											log.i(msg);
											return;
										}

										HDChatModelMessage chatModelMessage = (HDChatModelMessage) dataMessage;

										List<HDChat> chats = chatModelMessage
												.getChats();

										if (chats != null && chats.size() > 0) {
											// With a non-empty list, only chats whose groupChatId
											// is above the current tail are appended, in reply
											// order. For example, with a tail of 42 and replies
											// 41, 42, 43, 44, only 43 and 44 are added. This keeps
											// repeated pushes from duplicating rows.
											if (chatList.size() > 0) {
												boolean isAdd = false;
												synchronized (chatList) {
													List<HDChat> tmp = new ArrayList<HDChat>();
													long lastGroupChatId = chatList
															.get(chatList.size() - 1).groupChatId;
													for (HDChat chat : chats) {
														if (lastGroupChatId < chat.groupChatId) {
															tmp.add(chat);
														}
													}
													if (tmp.size() > 0) {
														chatList.addAll(tmp);
														isAdd = true;
													}
												}
												// The view is refreshed and scrolled to the bottom
												// only when something was appended.
												if (isAdd) {
													adapter.notifyDataSetChanged();
													listView.setSelection(adapter
															.getCount() - 1);
												}
											} else {
												// With an empty list, the whole reply is taken
												// without filtering.
												synchronized (chatList) {
													chatList.addAll(chats);
												}
												adapter.notifyDataSetChanged();
												listView.setSelection(adapter
														.getCount() - 1);
											}
										}

										String msg = "fetch chat onSuccess: ["
												+ (chats != null ? chats.size()
														: 0)
												+ "] "
												+ chats;
										log.i(msg);
									}

									@Override
									public void onFail() {
										String msg = "fetch chat onFail";
										log.i(msg);
									}
								});
					}

				});
		// 监听聊天记录变化 <--

		// 监听连麦变化 -->
		mediaListenerHandler.addMediaListener(dataChannel,
				new HDMediaListenerHandler.HDMediaListener() {

					@Override
					public void onMedia(long roomId, List<Long> userIds) {
						// The speaker list excludes the logged-in user before it reaches
						// mediaController, so the user's own stream is not managed as a remote
						// one. The label shows the count taken before removal. For example, users
						// [5, 7] with login user 7 give "2[~_~] [5]". The list passed in by the
						// listener is changed in place.
						HDUser loginUser = new HDData().getLoginUser();

						String msg = "" + userIds.size();
						if (userIds.size() > 0 && loginUser != null
								&& userIds.contains(loginUser.userId)) {
							userIds.remove(loginUser.userId);
							msg += "[~_~]";
						}
						msg += " " + userIds;
						SPEAK.setText(msg);

						// 管理直播流
						mediaController.mediaUsers(userIds, dataChannel);

						String tlog = "onMedia [" + userIds.size() + "] - "
								+ userIds;
						log.i("[" + roomId + "] :" + tlog);
					}

				});
		// 监听连麦变化 <--

		// 监听人数变化 -->
		onlineListenerHandler.addOnlineListener(dataChannel,
				new HDOnlineListenerHandler.HDOnlineListener() {

					@Override
					public void onLine(long roomId, long onlineUserNumber) {
						String msg = "onLine: " + onlineUserNumber;
						// Displays the pushed online count; leave resets this label to "0".
						ONLINE.setText("" + onlineUserNumber);
						log.i(msg);
					}
				});
		// 监听人数变化 <--

		// 监听业务连接变化 -->
		agentListenerHandler
				.addOnAgentListener(dataChannel,
						new HDAgentListenerHandler.HDAgentListener() {

							@Override
							public void onAgent(boolean isGoodForLogicService,
									boolean isGoodForMediaService) {
								// Only the logic-service flag affects the title, and it adds the
								// not-connected label.
								title(isGoodForLogicService,
										isGoodForMediaService);
							}

						});
		// 监听业务连接变化 <--

		// 监听管理变化 -->
		coreVersionHandler
				.addAdminChangeListener(
						dataChannel,
						new HDCoreVersionListenerHandler.HDCoreVersionOnChangeListener() {

							@Override
							public void onChange(long roomId) {
								log.i(" CoreVersion onChange: " + roomId);
								// An admin or ignore change for the room re-applies button states
								// and removes ignored users' chats.
								checkIgnoreAdmin(roomId);
							}
						});
		// 监听管理变化 <--

		// 监听状态变化 -->
		dataChannel
				.setDataChannelOnStatusListener(new HDDataChannelClient.HDDataChannelOnStatusListener() {

					@Override
					public void onLogin() {
						// When the channel reports a login event, the heartbeat loop stops and the
						// login-required dialog is shown.
						heartbeatSender.stop();
						
						notLoginUser();
					}

					@Override
					public void onJoinRoom() {
						// A room-join event re-runs join with the room id currently in the RID
						// field.
						join(null);
					}
				});
		// 监听状态变化 <--

		RID = (EditText) findViewById(R.id.RID);
		TXT = (EditText) findViewById(R.id.TXT);
		ONLINE = (TextView) findViewById(R.id.ONLINE);
		SPEAK = (TextView) findViewById(R.id.SPEAK);
		listView = (ListView) findViewById(R.id.listView1);
		SEND = (Button) findViewById(R.id.btn_send);
		SPEAKSTART = (Button) findViewById(R.id.btn_speakStart);
		SPEAKSTOP = (Button) findViewById(R.id.btn_speakStop);

		// The adapter reads chatList directly, so the list is attached before any data arrives.
		listView.setAdapter(adapter);

		// Starting the counter at "0" makes the first send transmit "0" and advance the field to
		// "1".
		TXT.setText("0");
		ONLINE.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		SPEAK.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		
		RID.setText(HDTestActivity.ROOM);

		// Without a login user, the dialog offers to leave for the login screen, but the channel
		// is still bound below.
		HDUser loginUser = new HDData().getLoginUser();
		if (loginUser != null) {
			title(false, false);
		} else {
			notLoginUser();
		}

		// Binding comes after every listener and the status listener are registered, so no early
		// event goes unhandled.
		bind(null);
	}
	
	/**
	 * Reads the login user's id, so it expects a logged-in user. An ignored user gets all three
	 * buttons disabled. Otherwise send is enabled and the speak buttons are enabled only when an
	 * admin level is cached for this room and user. It then drops every chat whose author is
	 * ignored in the room.
	 */
	private void checkIgnoreAdmin(long roomId) {
		long userId = new HDData().getLoginUser().userId;

		HDIgnoreCache ignoreCache = new HDIgnoreCache();
		boolean isIgnore = ignoreCache.isIgnore(roomId, userId);
		if (isIgnore) {
			SEND.setEnabled(false);

			SPEAKSTART.setEnabled(false);
			SPEAKSTOP.setEnabled(false);
		} else {
			SEND.setEnabled(true);

			boolean isAdmin = new HDAdminCache()
					.getCacheAdminLevelByRoomIdAndUserId(roomId, userId) != null;
			SPEAKSTART.setEnabled(isAdmin);
			SPEAKSTOP.setEnabled(isAdmin);
		}
		List<HDRoomUserIgnore> ignores = ignoreCache
				.getCacheIgnoreByRoomId(roomId);
		if (ignores.size() > 0) {
			List<HDChat> tmp = new ArrayList<HDChat>();
			tmp.addAll(chatList);

			List<HDChat> tmp2 = new ArrayList<HDChat>();
			// tmp2 collects matches across all ignores, and tmp shrinks so later ignores do not
			// rescan removed chats. For example, ignores for users 3 and 8 over chats by 3, 5 and
			// 8 leave only the chat by 5.
			for (HDRoomUserIgnore ignore : ignores) {
				for (HDChat chat : tmp) {
					if (chat.userId == ignore.userId) {
						tmp2.add(chat);
					}
				}
				if (tmp2.size() > 0) {
					tmp.removeAll(tmp2);
				}
			}
			if (tmp2.size() > 0) {
				synchronized (chatList) {
					chatList.removeAll(tmp2);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds the title from the app string, the login user id and the Wi-Fi IP from RootUtil. The
	 * not-connected label is appended when the logic service is down. Any error while building it
	 * falls back to "NO-IP" and is logged.
	 */
	private void title(boolean isGoodForLogicService, boolean isGoodForMediaService) {
		HDUser loginUser = new HDData().getLoginUser();

		TextView titleView = (TextView) findViewById(R.id.TITLE);
		String title = "";
		String connect = "";
		if (!isGoodForLogicService) {
			connect = "未连接";
		}
		try {
			title = String.format("%s [UID: %s - %s] %s", getResources()
					.getString(R.string.hdd_live), loginUser.userId,
					new RootUtil().getWifiIp(), connect);
		} catch (Throwable e) {
			title = String.format("%s [UID: %s - NO-IP] %s", getResources()
					.getString(R.string.hdd_live), loginUser.userId, connect);
			log.e(e);
		}

		titleView.setText(title);
	}

	@Override
	protected void onDestroy() {
		speakStop(null);
		leave(null);

		historyListenerHandler.removeAllListener(dataChannel);

		// 移除业务连接侦听
		agentListenerHandler.removeAllListener(dataChannel);

		// 移除聊天侦听
		chatListenerHandler.removeAllListener(dataChannel);

		// 移除连麦侦听
		mediaListenerHandler.removeAllListener(dataChannel);

		// 移除人数侦听
		onlineListenerHandler.removeAllListener(dataChannel);

		// 移除管理侦听
		coreVersionHandler.removeAllListener(dataChannel);

		heartbeatSender.stop();
		unBind(null);

		super.onDestroy();
	}

	/**
	 * Confirming the dialog opens HDApiActivity and finishes this activity.
	 */
	protected void notLoginUser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("没有登录用户，请登录！");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(),
						HDApiActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Binds the data channel and shows the boolean result as a toast; also usable as a button
	 * handler.
	 */
	public void bind(View v) {
		boolean isBind = dataChannel.bind();
		log.i(" bind: " + isBind);
		Toast.makeText(getApplicationContext(), " bind: " + isBind,
				Toast.LENGTH_SHORT).show();
	}

	public void unBind(View v) {
		log.i(" unBind ...");
		dataChannel.unBind();
	}

	/**
	 * Despite its name, this only writes the message to the log; no Toast is shown.
	 */
	private void toast(String msg) {
		log.i(msg);
	}

	/**
	 * Joins with an empty password. Only an OK reply applies the ignore and admin checks, starts
	 * playback for the room and starts the heartbeat loop. The returned isSend flag is only
	 * logged.
	 */
	public void join(View v) {
		String tmp = RID.getText().toString();
		long roomId;
		try {
			roomId = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			toast(msg);
			return;
		}
		String passwd = "";
		boolean isSend = authHandler.joinRoom(roomId, passwd, dataChannel,
				new HDDataChannelClient.HDDataCallbackListener() {

					@Override
					public void onTimeout() {
						String msg = "joinRoom onTimeout";
						toast(msg);
					}

					@Override
					public void onSuccess(HDDataMessage dataMessage) {
						if (!HDAuthModelMessage.class.isInstance(dataMessage)) {
							String msg = "joinRoom onSuccess [ERROR]: dataMessage is not HDAuthModelMessage : "
									+ dataMessage;
							toast(msg);
							return;
						}

						HDAuthModelMessage roomModelMessage = (HDAuthModelMessage) dataMessage;

						String msg = "joinRoom onSuccess: "
								+ roomModelMessage.getRoomId();
						toast(msg);

						// A non-OK reply is logged but changes no state.
						if (roomModelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.OK) {
							checkIgnoreAdmin(roomId);

							mediaController.playStart(roomId, dataChannel);

							heartbeatSender.start();
						}
					}

					@Override
					public void onFail() {
						String msg = "joinRoom onFail";
						toast(msg);
					}
				});
		log.i("joinRoom: " + isSend);
	}

	/**
	 * Any auth reply resets the online and speaker labels to "0". Only an OK reply stops local
	 * speaking, playback and the heartbeat loop.
	 */
	public void leave(View v) {
		long roomId = 0;
		String tmp = RID.getText().toString();
		try {
			roomId = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			toast(msg);
			return;
		}

		boolean isSend = authHandler.leaveRoom(roomId, dataChannel,
				new HDDataChannelClient.HDDataCallbackListener() {

					@Override
					public void onTimeout() {
						String msg = "leaveRoom onTimeout";
						toast(msg);
					}

					@Override
					public void onSuccess(HDDataMessage dataMessage) {
						if (!HDAuthModelMessage.class.isInstance(dataMessage)) {
							String msg = "leaveRoom onSuccess [ERROR]: dataMessage is not HDAuthModelMessage : "
									+ dataMessage;
							toast(msg);
							return;
						}

						ONLINE.setText("0");
						SPEAK.setText("0");

						HDAuthModelMessage roomModelMessage = (HDAuthModelMessage) dataMessage;

						String msg = "leaveRoom onSuccess: "
								+ roomModelMessage.getRoomId();
						toast(msg);

						if (roomModelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.OK) {
							mediaController.speakStop(dataChannel);
							mediaController.playStop(dataChannel);

							heartbeatSender.stop();
						}
					}

					@Override
					public void onFail() {
						String msg = "leaveRoom onFail";
						toast(msg);
					}
				});
		log.i("leaveRoom: " + isSend);
	}

	/**
	 * Builds one chat text from the room id, the TXT content and the login user id. It then
	 * submits that same object five times, each with its own callback.
	 */
	public void send(View v) {
		long roomId = 0;
		String tmpRID = RID.getText().toString();
		try {
			roomId = Long.parseLong(tmpRID);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			toast(msg);
			return;
		}
		final HDChatText chatText = new HDChatText();
		chatText.roomId = roomId;

		long index = 0;
		String data = TXT.getText().toString();
		// Numeric text is sent as is and the field advances, so "7" sends "7" and leaves "8".
		// Non-numeric text is sent unchanged and the field stays as it was. Empty text sends "0"
		// and sets the field to "0" without advancing.
		if (data.length() != 0) {
			try {
				index = Long.parseLong(data);
				TXT.setText(String.valueOf(index + 1));
			} catch (Throwable e) {
			}
		} else {
			data = String.valueOf(index);
			TXT.setText(data);
		}

		chatText.data = data;
		chatText.userId = new HDData().getLoginUser().userId;

		for (int i = 0; i < 5; i++) {
			boolean isSend = chatHandler.sendText(chatText, dataChannel,
					new HDDataChannelClient.HDDataCallbackListener() {

						@Override
						public void onTimeout() {
							String msg = "sendText onTimeout";
							toast(msg);
						}

						@Override
						public void onSuccess(HDDataMessage dataMessage) {
							if (!HDChatModelMessage.class
									.isInstance(dataMessage)) {
								String msg = "sendText onSuccess [ERROR]: dataMessage is not HDChatModelMessage : "
										+ dataMessage;
								toast(msg);
								return;
							}

							HDChatModelMessage modelMessage = (HDChatModelMessage) dataMessage;

							String msg = "sendText onSuccess: "
									+ modelMessage.getRoomId();
							toast(msg);

							// A FORBIDDEN reply is taken to mean the room session was lost, and
							// triggers a rejoin.
							if (modelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.FORBIDDEN) {
								join(null);
							}
						}

						@Override
						public void onFail() {
							String msg = "sendText onFail";
							toast(msg);
						}
					});
			log.i("sendText: " + isSend);
		}
	}

	/**
	 * Speaking starts in two stages. The speak-start request comes first. A FORBIDDEN or
	 * BAD_REQUEST reply rejoins and clears the flag. An OK reply sends a media heartbeat with the
	 * current flag, and local capture starts only when that heartbeat also answers OK. Other
	 * statuses change nothing. Without a login user, nothing is sent.
	 */
	public void speakStart(View v) {
		String tmpRID = RID.getText().toString();
		long roomId; // 频道ID
		try {
			roomId = Long.parseLong(tmpRID);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			toast(msg);
			return;
		}

		HDUser loginUser = new HDData().getLoginUser();
		if (loginUser != null) {
			// Captured as final so the nested heartbeat callback can pass it to
			// mediaController.speakStart.
			final long userId = loginUser.userId; // 用户ID

			boolean isSend = mediaHandler.speakStart(dataChannel,
					new HDDataChannelClient.HDDataCallbackListener() {

						@Override
						public void onTimeout() {
							String msg = "speakStart onTimeout";
							toast(msg);
						}

						@Override
						public void onSuccess(HDDataMessage dataMessage) {
							if (!HDMediaModelMessage.class
									.isInstance(dataMessage)) {
								String msg = "speakStart onSuccess [ERROR]: dataMessage is not HDMediaModelMessage : "
										+ dataMessage;
								toast(msg);
								return;
							}

							HDMediaModelMessage modelMessage = (HDMediaModelMessage) dataMessage;

							String msg = "speakStart onSuccess: "
									+ modelMessage;
							toast(msg);

							if (modelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.FORBIDDEN
									|| modelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.BAD_REQUEST) {
								join(null);

								setAudioLiving(false);
							} else if (modelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.OK) {
								// 发送心跳，表示我要播放录音端开始接入数据
								heartbeatHandler
										.mediaHeartbeat(
												roomId,
												isAudioLiving(),
												dataChannel,
												new HDDataChannelClient.HDDataCallbackListener() {

													@Override
													public void onTimeout() {
														String msg = "mediaHeartbeat onTimeout";
														toast(msg);
													}

													@Override
													public void onSuccess(
															HDDataMessage dataMessage) {
														if (!HDHeartbeatModelMessage.class
																.isInstance(dataMessage)) {
															String msg = "mediaHeartbeat onSuccess [ERROR]: dataMessage is not HDHeartbeatModelMessage : "
																	+ dataMessage;
															toast(msg);
															return;
														}

														HDHeartbeatModelMessage modelMessage = (HDHeartbeatModelMessage) dataMessage;

														String msg = "mediaHeartbeat onSuccess: "
																+ modelMessage
																		.getRoomId();
														log.i(msg);

														if (modelMessage
																.getResponseStatus() == HDResponse.Response.ResponseStatus.OK) {
															mediaController
																	.speakStart(
																			roomId,
																			userId,
																			dataChannel);

															setAudioLiving(true);
														} else {
															setAudioLiving(false);
														}
													}

													@Override
													public void onFail() {
														String msg = "mediaHeartbeat onFail";
														toast(msg);
													}
												});
							}
						}

						@Override
						public void onFail() {
							String msg = "speakStart onFail";
							toast(msg);
						}
					});
			log.i("speakStart: " + isSend);
		} else {
			String msg = "请登录！";
			toast(msg);
		}
	}

	/**
	 * A FORBIDDEN or BAD_REQUEST reply rejoins the room without touching the flag. Only an OK
	 * reply stops local capture and clears isAudioLiving.
	 */
	public void speakStop(View v) {
		boolean isSend = mediaHandler.speakStop(dataChannel,
				new HDDataChannelClient.HDDataCallbackListener() {

					@Override
					public void onTimeout() {
						String msg = "speakStop onTimeout";
						toast(msg);
					}

					@Override
					public void onSuccess(HDDataMessage dataMessage) {
						if (!HDMediaModelMessage.class.isInstance(dataMessage)) {
							String msg = "speakStop onSuccess [ERROR]: dataMessage is not HDMediaModelMessage : "
									+ dataMessage;
							toast(msg);
							return;
						}

						HDMediaModelMessage modelMessage = (HDMediaModelMessage) dataMessage;

						String msg = "speakStop onSuccess: " + modelMessage;
						toast(msg);

						if (modelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.FORBIDDEN
								|| modelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.BAD_REQUEST) {
							join(null);
						} else if (modelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.OK) {
							mediaController.speakStop(dataChannel);

							setAudioLiving(false);
						}
					}

					@Override
					public void onFail() {
						String msg = "speakStop onFail";
						toast(msg);
					}
				});
		log.i("speakStop: " + isSend);
	}

	/**
	 * Replaces the whole list with the latest 20 chat texts from the local database, not the
	 * server, and scrolls to the bottom.
	 */
	public void refreshChat(View v) {
		long roomId = 0;
		String tmp = RID.getText().toString();
		try {
			roomId = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			toast(msg);
			return;
		}
		int maxResult = 20;
		List<HDChatText> chatTexts = dbManager.getLastChatTextList(roomId,
				maxResult);
		synchronized (chatList) {
			chatList.clear();
			chatList.addAll(chatTexts);
		}

		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);

		String msg = "refreshChat: " + chatList.size();
		log.i(msg);
	}

	/**
	 * An empty list falls back to refreshChat. Otherwise the head's groupChatId, the oldest shown,
	 * anchors a database query for up to 20 older texts. These are inserted at the front and the
	 * view scrolls to the top.
	 */
	public void moreChat(View v) {
		if (chatList.size() == 0) {
			refreshChat(null);
			return;
		}

		long roomId = 0;
		long lastGroupChatId = chatList.get(0).groupChatId;
		String tmp = RID.getText().toString();
		try {
			roomId = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			toast(msg);
			return;
		}
		int maxResult = 20;
		List<HDChatText> chatTexts = dbManager.getChatTextListByLastGroupChatId(
				roomId, lastGroupChatId, maxResult);
		if (chatTexts.size() > 0) {
			synchronized (chatList) {
				chatList.addAll(0, chatTexts);
			}

			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}

		String msg = "moreChat: " + chatList.size();
		log.i(msg);
	}

	/**
	 * Each tick sends two requests: a room heartbeat, then a media heartbeat carrying
	 * isAudioLiving. A FORBIDDEN reply to either triggers a rejoin. An unparsable room id skips
	 * both, but HeartbeatSender still schedules the next tick.
	 */
	private void heartbeat() {
		long roomId = 0;
		String tmp = RID.getText().toString();
		try {
			roomId = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			toast(msg);
			return;
		}
		boolean isSend = heartbeatHandler.heartbeat(roomId, dataChannel,
				new HDDataChannelClient.HDDataCallbackListener() {

					@Override
					public void onTimeout() {
						String msg = "heartbeat onTimeout";
						toast(msg);
					}

					@Override
					public void onSuccess(HDDataMessage dataMessage) {
						if (!HDHeartbeatModelMessage.class
								.isInstance(dataMessage)) {
							String msg = "heartbeat onSuccess [ERROR]: dataMessage is not HDHeartbeatModelMessage : "
									+ dataMessage;
							toast(msg);
							return;
						}

						HDHeartbeatModelMessage modelMessage = (HDHeartbeatModelMessage) dataMessage;

						String msg = "heartbeat onSuccess: "
								+ modelMessage.getRoomId();
						log.i(msg);

						if (modelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.FORBIDDEN) {
							join(null);
						}
					}

					@Override
					public void onFail() {
						String msg = "heartbeat onFail";
						toast(msg);
					}
				});
		log.i("heartbeat: " + isSend);

		isSend = heartbeatHandler.mediaHeartbeat(roomId, isAudioLiving(),
				dataChannel, new HDDataChannelClient.HDDataCallbackListener() {

					@Override
					public void onTimeout() {
						String msg = "mediaHeartbeat onTimeout";
						toast(msg);
					}

					@Override
					public void onSuccess(HDDataMessage dataMessage) {
						if (!HDHeartbeatModelMessage.class
								.isInstance(dataMessage)) {
							String msg = "mediaHeartbeat onSuccess [ERROR]: dataMessage is not HDHeartbeatModelMessage : "
									+ dataMessage;
							toast(msg);
							return;
						}

						HDHeartbeatModelMessage modelMessage = (HDHeartbeatModelMessage) dataMessage;

						String msg = "mediaHeartbeat onSuccess: "
								+ modelMessage.getRoomId();
						log.i(msg);

						if (modelMessage.getResponseStatus() == HDResponse.Response.ResponseStatus.FORBIDDEN) {
							join(null);
						}
					}

					@Override
					public void onFail() {
						String msg = "mediaHeartbeat onFail";
						toast(msg);
					}
				});
		log.i("mediaHeartbeat: " + isSend);
	}

	public boolean isAudioLiving() {
		return isAudioLiving;
	}

	public void setAudioLiving(boolean isAudioLiving) {
		this.isAudioLiving = isAudioLiving;
	}

	private final class SimpleHDDataChannelListener implements
			HDDataChannelClient.HDDataChannelClientListener {

		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(HDLiveActivity.class.getSimpleName() + " onUnBind: "
					+ isUnBind);
			Toast.makeText(
					getApplicationContext(),
					HDLiveActivity.class.getSimpleName() + " onUnBind: "
							+ isUnBind, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the periodic heartbeat on the looper of the thread that created it, which is the UI
	 * thread via onCreate. It uses message code 0.
	 */
	@SuppressLint("HandlerLeak")
	private final class HeartbeatSender extends Handler {

		private long heartbeatTime = 20; // 发送心跳 的间隔，默认20秒

		/**
		 * 
		 * @param heartbeatTime
		 *            发送心跳 的间隔
		 */
		public HeartbeatSender(long heartbeatTime) {
			if(heartbeatTime >= 10){
				this.heartbeatTime = heartbeatTime;
			}
		}

		private boolean isStop = false;

		public void handleMessage(Message msg) {
			// Covers a tick that is already being delivered when stop is called; removeMessages
			// only clears queued ones.
			if (isStop) {
				return;
			}

			heartbeat();

			// Seconds to milliseconds, so the interval of 10 gives a 10000 ms delay before the
			// next tick.
			long delayMillis = heartbeatTime * 1000;
			sendEmptyMessageDelayed(0, delayMillis);
		};

		public void start() {
			isStop = false;
			// Clearing pending ticks first keeps repeated start calls, such as rejoins, from
			// running two loops at once.
			removeMessages(0);
			sendEmptyMessage(0);
		}

		public void stop() {
			isStop = true;
			removeMessages(0);
		}
	}

	/**
	 * Renders chatList, with getCount read directly from the list. Text chats use a
	 * ChatListTextItem. Any other chat type, or any error while building a row, yields an empty
	 * View, and errors are logged.
	 */
	@SuppressLint("InflateParams")
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View item = null;
			try {
				HDChat chat = chatList.get(position);
				if (HDChatText.class.isInstance(chat)) {
					HDChatText chatText = (HDChatText) chat;

					// A recycled view is reused only if it is already a ChatListTextItem. New
					// items are inflated without a parent and have init called once, while
					// initData runs for every bind.
					if (view == null
							|| !ChatListTextItem.class.isInstance(view)) {
						item = getLayoutInflater().inflate(
								R.layout.chat_list_text_item, null);
						((ChatListTextItem) item).init();
					} else {
						item = view;
					}

					((ChatListTextItem) item).initData(position, chatText);
				} else {
					item = new View(getApplicationContext());
				}
			} catch (Throwable e) {
				item = new View(getApplicationContext());
				log.e(e);
			}

			return item;
		}
	};
}
