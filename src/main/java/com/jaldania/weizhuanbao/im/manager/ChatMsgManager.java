/*
 * Static entry points for chat messages in the "common_msgs" table. savePushChatMsg inserts a
 * pushed batch, copying the remind flag from a matching local status entry; insertMessage and
 * deleteAllChatMsg go through DaoCore, and the remaining queries and updates pass their arguments
 * straight to ChatDao.
 */
package com.jaldania.weizhuanbao.im.manager;

import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.dao.ChatDao;
import com.jaldania.weizhuanbao.im.dao.DaoCore;
import com.jaldania.weizhuanbao.im.database.CommonMsgTable;

import java.util.ArrayList;

public class ChatMsgManager {

	/**
	 * Inserts each pushed message once, copying isRemind from the first local entry with the same
	 * sender ID. Returns the result of the final insert, or -1 when PushChats is empty.
	 */
	public static long savePushChatMsg(ArrayList<PushChat> PushChats,
									   ArrayList<PushChat> localOptLists) {
		long ret = -1;
		// With no local status, every message is inserted without a remind flag being copied.
		if(localOptLists.size() == 0){
			for (int i = 0; i < PushChats.size(); i++) {
				PushChat systemMsg = PushChats.get(i);
				ret = DaoCore.insertTable(
						"common_msgs",
						CommonMsgTable
								.getPushOptContentValues(systemMsg));
			}
		}else {
			for (int i = 0; i < PushChats.size(); i++) {
				PushChat systemMsg = PushChats.get(i);

				for (int j = 0; j < localOptLists.size(); j++) {
					PushChat msg = localOptLists.get(j);
					if (msg.getChatFromMsgId().equals(
							systemMsg.getChatFromMsgId())) {
						systemMsg.setIsRemind(msg.isRemind());
						ret = DaoCore.insertTable(
								"common_msgs",
								CommonMsgTable
										.getPushOptContentValues(systemMsg));
						break;
					}

					// For this fixed sender ID the message is inserted at the first non-matching
					// entry, so a matching entry later in the list never supplies its remind flag.
					if("wzb549hjke8".equals(systemMsg.getChatFromMsgId())){
						ret = DaoCore.insertTable(
								"common_msgs",
								CommonMsgTable
										.getPushOptContentValues(systemMsg));
						break;
					}

					// Reached only when no entry matched, so the message is still inserted with
					// its own remind flag.
					if (j == localOptLists.size() - 1) {
						ret = DaoCore.insertTable(
								"common_msgs",
								CommonMsgTable
										.getPushOptContentValues(systemMsg));
					}
				}

			}
		}
		// Each insert overwrites ret, so a failed insert followed by a successful one still
		// returns the later result.
		return ret;
	}

	public static long insertMessage(PushChat systemMsg) {
		long ret = -1;

		ret = DaoCore.insertTable("common_msgs",
				CommonMsgTable.getPushOptContentValues(systemMsg));
		return ret;
	}

	public static ArrayList<PushChat> queryAllMessageByType(String localId) {
		return ChatDao.queryAllMessageByType(localId);
	}

	public static ArrayList<PushChat> queryLatestMsgByUserPhone(String localId) {
		return ChatDao.queryLatestMsgByUserPhone(localId);
	}

	public static ArrayList<PushChat> queryUnreadMsgByType(
			String userPhone, String fromId, String limit,
			String offset) {
		return ChatDao.queryUnreadMsgByType(userPhone, fromId,
				limit, offset);
	}

	public static int updateMsgByType(String userPhone, String localId) {
		return ChatDao.updateMsgByType(userPhone, localId);
	}

	public static int updateMsgByType(String userPhone, String fromId,
										String time, int status, boolean isCome) {
		return ChatDao.updateMsgByType(userPhone, fromId, time,
				status, isCome);
	}

	public static int updateMsgContent(PushChat systemMsg) {
		return ChatDao.updateMsgByContent(systemMsg);
	}

	public static ArrayList<PushChat> queryChatMsgStatusByUserPhone(
			String userPhone) {
		return ChatDao.queryChatMsgStatusByUserPhone(userPhone);
	}

	public static boolean queryMsgRemindStatus(String userPhone,
												 String chatFromId) {
		return ChatDao.queryMsgRemindStatus(userPhone, chatFromId);
	}

	public static ArrayList<PushChat> queryPrivateChatMsgByType(
			String userPhone, String chatFromMsgId, int limit, boolean isComeMsg) {
		return ChatDao.queryPrivateChatMsgByType(userPhone, chatFromMsgId,
				limit, isComeMsg);
	}

	public static int queryAllUnReaadMsgCount(String localId) {
		return ChatDao.queryAllUnreadMsgCountByType(localId);
	}

	public static int queryDetailMsgCount(String localId,
											String chatFromMsgId) {
		return ChatDao.queryDetailMsgCountByType(localId, chatFromMsgId);
	}

	public static int updateRemindMsgByType(String userPhone,
											  String chatFromId, String remindState) {
		return ChatDao.updateRemindMsgByType(userPhone, chatFromId,
				remindState);
	}

	public static int deleteAllChatMsg(String userPhone,
										 String chatFromMsgId) {

		// Deletes every message from one sender for one user and returns what DaoCore.deleteById
		// returns.
		return DaoCore
				.deleteById(
						"common_msgs",
						"user_phone = ? AND chat_from_msg_id = ? ",
						new String[]{userPhone, chatFromMsgId});
	}

}
