/*
 * Stores the chat app's local data, which is sessions, chat messages and cached user profiles, in
 * SQLite through an xUtils DbManager. A lazily created singleton keeps a static DbManager opened
 * for the current user's viewId; most methods call checkInstance first, so the manager is reopened
 * after clearInstance. Sessions are keyed by view_id, chats point to their session through
 * session_id and are deduplicated by chat_id, and a chat with status 3 counts as unread until
 * clearUnreadBySessionId changes it to 4. Most methods catch DbException themselves and print it,
 * so a failure shows up as null, zero or an empty list rather than a thrown exception.
 */
package com.ixvilia.im.util;

import android.database.Cursor;

import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.beans.Body;
import com.ixvilia.im.model.beans.Dating;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.model.db.UserBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DatabaseUtils extends AmayaModel {
    private static String TAG = "DatabaseUtils";
    private static DatabaseUtils databaseUtils = null;
    /**
     * Shared by every query method; it is set together with databaseUtils in instance and
     * checkInstance and nulled together with it in clearInstance.
     */
    private static DbManager db = null;

    private DatabaseUtils() {

    }

    /**
     * Creates the singleton and opens the database on the first call only. The file it opens
     * depends on the viewId stored at that moment.
     */
    public static DatabaseUtils instance() {
        if (databaseUtils == null) {
            databaseUtils = new DatabaseUtils();
            db = x.getDb(getDBConfig());
        }
        return databaseUtils;
    }

    /**
     * 检查数据库实例,为空时重新创建
     */
    public static void checkInstance() {
        // Does the same job as instance without returning anything. After clearInstance, the next
        // call reopens the database using whatever viewId is stored then, so a different stored
        // viewId means a different database file.
        if (databaseUtils == null) {
            databaseUtils = new DatabaseUtils();
            db = x.getDb(getDBConfig());
            MyLog.i(TAG, "instance init");
        }
    }

    /**
     * 清空数据库实例
     */
    public static void clearInstance() {
        // Only drops the two references. No close call is made here, and the next checkInstance or
        // instance call rebuilds both fields.
        try {
            databaseUtils = null;
            db = null;
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(e.getMessage(), e);
        }
    }

    private static DbManager.DaoConfig getDBConfig() {
        long viewId = SharedPrefrenceUtil.getLong(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_VIEW_ID, 0);
        // The file name is per viewId: viewId 42 opens ixvilia_42.db in the SD card base dir. When
        // no viewId is stored (0 or less), the config is null. The upgrade listener is empty, so
        // raising the version migrates nothing.
        DbManager.DaoConfig daoConfig = viewId > 0 ? new DbManager.DaoConfig()
                .setDbName("ixvilia_" + viewId + ".db")
                .setDbDir(new File(SDCardUtil.getSDCardBaseDir())).setDbVersion(1).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                }) : null;
        return daoConfig;
    }

    /**
     * Returns sessions whose type is in the given array, ordered by last_message_time descending.
     * A null array or a DbException yields an empty list.
     */
    public List<Session> selectSessionListByType(int[] type) {
        try {
            if (type != null && type.length >= 0) {
                checkInstance();
                return db.selector(Session.class)
                        .where("type", "in", type)
                        .orderBy("last_message_time", true).findAll();
            } else {
                return Collections.emptyList();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Zeroes the session's stored unread counter, then marks that session's status 3 chats as 4 so
     * getUnReadChatCountBySessionIdFromChat agrees with it. If no session row matches, the chats
     * are left untouched. If the session update throws, the status change is skipped.
     */
    public void clearUnreadBySessionId(String sessionId) {
        try {
            checkInstance();
            Session session = db.selector(Session.class).where("view_id", "=", sessionId)
                    .findFirst();
            if (session != null) {
                session.setUnread_count(0);
                db.update(session);
                SqlInfo sqlInfo = new SqlInfo("update chat set status = 4 where status = 3 and session_id = ?");
                sqlInfo.addBindArg(new KeyValue("session_id", sessionId));
                db.execNonQuery(sqlInfo);
                MyLog.i(TAG, "clearUnreadBySessionId sessionId : " + sessionId + ",sessionTitle : " + session.getTitle());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a session's preview text, time and unread count from its newest chat, meaning the
     * one with the highest id, and then saves the session. A missing session or chat raises an
     * exception, which is caught here, so the session comes back null or partly updated and is not
     * saved. For example, a text chat whose body type is 30 gets the preview 【红包】.
     */
    public Session updateSessionToLatestInfoBySessionViewId(String sessionViewId) {
        checkInstance();
        Session session = null;
        try {
            session = db.selector(Session.class).where("view_id", "=", sessionViewId)
                    .findFirst();
            Chat chat = instance().getLatestChatBySessionId(session.getView_id());
            Body body = JSONUtil.parse(chat.getBody(), Body.class);
            if (body != null) {
                //1为文字消息 2为图片消息 3为官方推送
                if (chat.getType() == Chat.TYPE_CHAT_TEXT) {
                    if (body.getType() == 30) {
                        session.setLast_message("【红包】");
                    } else if (body.getType() == 13) {
                        session.setLast_message("【愿望】");
                    } else if (body.getType() == 22) {
                        // Body type 22 changes the preview, and sets the dating status extension,
                        // only while the stored dating status is 0 or less. Otherwise the previous
                        // last message is kept.
                        if (session.getDatingStatus() <= 0){
                            session.updateExtension(Session.EXTENSION_DATING_STATUS, Dating.DATING_ING);
                            session.setLast_message("【约会】" + body.getContent());
                        }
                    } else {
                        session.setLast_message(body.getContent());
                    }
                } else if (chat.getType() == Chat.TYPE_CHAT_IMG) {
                    session.setLast_message("【图片】");
                } else if (chat.getType() == Chat.TYPE_CHAT_TEXT_IMG) {
                    session.setLast_message("【官方推送】");
                }
            }
            // Chat time is stored in seconds. The long literal 1000l makes the multiplication
            // long, since an int product would overflow for any value above 2147483 seconds.
            session.setLast_message_time(DateUtil.format(chat.getTime() * 1000l));
            // The unread count is recounted from the chat table instead of keeping the session's
            // stored counter.
            int count = instance().getUnReadChatCountBySessionIdFromChat(sessionViewId);
            session.setUnread_count(count);
            db.update(session);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(e.getMessage(), e);
        }
        return session;
    }

    /**
     * Deletes the session row first and then its chats. If the session delete throws, the chats
     * stay.
     */
    public void deleteSessionBySessionViewId(String sessionViewId) {
        checkInstance();
        try {
            db.delete(Session.class, WhereBuilder.b("view_id", "=", sessionViewId));
            instance().deleteChat(sessionViewId);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据消息类型查询所有会话，且计算消息类型的未读消息个数
     */
    public Integer getTotalUnReadChatCountByType(int[] type) {
        // Sums the unread_count stored on each matching session rather than counting chat rows.
        // Two sessions with 2 and 3 unread give 5; a null type array gives 0.
        checkInstance();
        int unReadCount = 0;
        try {
            List<Session> sessions = selectSessionListByType(type);
            if (sessions != null && sessions.size() > 0) {
                for (Session session : sessions) {
                    unReadCount += session.getUnread_count();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(TAG, e);
        }

        return unReadCount;
    }

    /**
     * Counts this session's status 3 chats. The count query always returns a single row,
     * try-with-resources closes the cursor, and any failure returns 0.
     */
    public Integer getUnReadChatCountBySessionIdFromChat(String sessionId) {
        checkInstance();
        SqlInfo sql = new SqlInfo("select count(1) count from chat where session_id = ?"
                + " and status = 3 limit 1");
        sql.addBindArg(new KeyValue("session_id", sessionId));
        Integer count = null;
        try (Cursor dbCursor = db.execQuery(sql)) {
            if (dbCursor != null && dbCursor.moveToNext()) {
                count = dbCursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count == null ? 0 : count;
    }

    /**
     * Both bounds are inclusive and are compared against time in seconds. A failed query returns
     * an empty, non-null list.
     */
    public List<Chat> getChatByTimeAndStatus(int timeStart, int timeEnd, int status) {
        checkInstance();
        List<Chat> chats = null;
        try {
            chats = db.selector(Chat.class).where("status", "=", status)
                    .and("time", ">=", timeStart).and("time", "<=", timeEnd).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return chats == null ? new ArrayList<Chat>(0) : chats;
    }

    /**
     * If a row with the same view_id exists, the incoming session takes over that row's id and
     * target_view_id, so saveOrUpdate overwrites that row and keeps the stored target. Otherwise
     * saveBindingId inserts the session and writes the generated id back. The object passed in is
     * always the one returned.
     */
    public Session saveSession(Session session) {
        checkInstance();
        try {
            Session storedSession = instance().getSessionBySessionViewId(session.getView_id());
            if (storedSession != null) {
                session.setId(storedSession.getId());
                session.setTarget_view_id(storedSession.getTarget_view_id());
                db.saveOrUpdate(session);
                MyLog.i(TAG, "saveSession is exists : " + storedSession.getTitle());
            } else {
                db.saveBindingId(session);
                MyLog.i(TAG, "saveSession is not exists : " + session.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return session;
    }

    public List<Chat> selectChatList(String sessionId) {
        // Loads the first page: up to 100 chats of the session, highest id first.
        return instance().selectChatsBySessionIdAndSortedByColumn(sessionId, "id", true, 0, 100);
    }

    /**
     * Pages backwards through a session's history, 10 chats at a time. For example, with ids 1 to
     * 20 and a chatId whose row id is 15, the offset is 6, which covers ids 15 to 20, so the page
     * is ids 14 down to 5. An unknown chatId returns an empty list, and an empty chatId returns
     * the first 10.
     */
    public List<Chat> selectChatList(String sessionId, String chatId) {
        checkInstance();
        int offset = 0;
        if (StringUtil.isNotEmpty(chatId)) {
            Chat chat = selectChatByChatId(chatId);
            if (chat == null) {
                return Collections.emptyList();
            }
            offset = selectOffsetCountFromChat(sessionId, chat.getId());
        }

        return instance().selectChatsBySessionIdAndSortedByColumn(sessionId, "id", true, offset, 10);
    }

    /**
     * Returns how many chats in the session have an id at or above the given id. This count is
     * exactly the offset that skips that chat and every newer one when rows are ordered by id
     * descending.
     */
    private int selectOffsetCountFromChat(String sessionId, int id) {
        checkInstance();
        SqlInfo sql = new SqlInfo("select count(1) count from chat where id >= " + id + " and session_id = ?"
                + " limit 1");
        sql.addBindArg(new KeyValue("session_id", sessionId));
        Integer count = null;
        try (Cursor dbCursor = db.execQuery(sql)) {
            if (dbCursor != null && dbCursor.moveToNext()) {
                count = dbCursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count == null ? 0 : count;
    }

    /**
     * Looks the chat up by chat_id in every session and returns null if it is absent or the query
     * fails.
     */
    private Chat selectChatByChatId(String chatId) {
        checkInstance();
        Chat chat = null;
        try {
            chat = db.selector(Chat.class).where("chat_id", "=", chatId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return chat;
    }

    /**
     * sorted is passed to orderBy as the descending flag, so true means the largest values come
     * first. A failed query gives an empty list.
     */
    public List<Chat> selectChatsBySessionIdAndSortedByColumn(String sessionId, String column, boolean sorted, int offset, int limit) {
        checkInstance();
        List<Chat> chats = null;
        try {
            chats = db.selector(Chat.class).where("session_id", "=", sessionId).orderBy(column, sorted)
                    .limit(limit).offset(offset).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return chats == null ? new ArrayList<Chat>(0) : chats;
    }

    /**
     * Deduplicates by chat_id. A chat with the same chat_id takes the stored row id and overwrites
     * that row, while a chat with no chat_id is always inserted as a new row. A null chat is
     * returned unchanged and nothing is written.
     */
    public Chat saveChat(Chat chat) {
        checkInstance();
        if (chat != null) {
            String chatId = chat.getChat_id();
            Chat storedChat = null;
            try {
                if (StringUtil.isNotEmpty(chatId)) {
                    storedChat = db.selector(Chat.class).where("chat_id", "=", chatId).findFirst();
                }
                if (storedChat != null) {
                    chat.setId(storedChat.getId());
                    db.saveOrUpdate(chat);
                    MyLog.i(TAG, "save chat and chat exists: " + chat.getBody());
                } else {
                    db.saveBindingId(chat);
                    MyLog.i(TAG, "save chat and chat unexists: " + chat.getBody());
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return chat;
    }

    /**
     * Removes every chat and session row but leaves the user table untouched.
     */
    public void deleteAll() {
        try {
            db.delete(Chat.class);
            db.delete(Session.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteChat(String sessionId) {
        checkInstance();
        try {
            db.delete(Chat.class, WhereBuilder.b("session_id", "=", sessionId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * time is in milliseconds and is stored as whole seconds, so 1500 becomes 1. A null time keeps
     * the stored time, and an unknown chatId changes nothing.
     */
    public void updateChatStatusAndTimeByChatId(int status, Long time, String chatId) {
        try {
            checkInstance();
            Chat chat = db.selector(Chat.class).where("chat_id", "=", chatId).findFirst();
            if (chat != null) {
                chat.setStatus(status);
                if (time != null) {
                    chat.setTime((int) (time / 1000));
                }
                db.update(chat);
                MyLog.i(TAG, "updateChatStatusByChatId status : " + status);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * "Latest" means the highest row id, not the largest time value. Returns null when the session
     * has no chats or the query fails.
     */
    public Chat getLatestChatBySessionId(String sessionId) {
        try {
            checkInstance();
            Chat chat = db.selector(Chat.class).where("session_id", "=", sessionId)
                    .orderBy("id", true).findFirst();
            return chat;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the first session whose target_view_id matches and logs the result, including when it
     * is null.
     */
    public Session getSessionByUserViewId(Long userId) {
        try {
            checkInstance();
            Session session = db.selector(Session.class).where("target_view_id", "=", userId)
                    .findFirst();
            MyLog.i(TAG, "getSessionByUserViewId : " + session + ",userId : " + userId);
            return session;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Session getSessionBySessionViewId(String sessionViewId) {
        try {
            checkInstance();
            Session session = db.selector(Session.class).where("view_id", "=", sessionViewId)
                    .findFirst();
            return session;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the session of this type with the highest row id, or null.
     */
    public Session getLatestSessionByType(int type) {
        try {
            checkInstance();
            Session session = db.selector(Session.class).where("type", "=", type).orderBy("id", true)
                    .findFirst();
            return session;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Profiles are stored as JSON in the extend column and parsed back here. Returns null when no
     * row exists for the viewId.
     */
    public UserBrief getUserByViewId(long userViewId) {
        UserBrief userBrief = null;
        try {
            checkInstance();
            UserBean userBean = db.selector(UserBean.class).where("view_id", "=", userViewId).findFirst();
            if (userBean != null) {
                userBrief = JSONUtil.parse(userBean.getExtend(), UserBrief.class);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userBrief;
    }

    /**
     * Upserts by viewId and re-serializes the whole UserBrief each time, so the stored JSON always
     * reflects the latest object. A null argument is ignored.
     */
    public void saveUser(UserBrief userBrief) {
        if (userBrief != null) {
            try {
                checkInstance();
                UserBean userDB = db.selector(UserBean.class).where("view_id", "=", userBrief.getViewId()).findFirst();
                if (userDB != null) {
                    userDB.setExtend(JSONUtil.toJSONString(userBrief));
                    db.saveOrUpdate(userDB);
                } else {
                    userDB = new UserBean();
                    userDB.setViewId(userBrief.getViewId());
                    userDB.setExtend(JSONUtil.toJSONString(userBrief));
                    db.save(userDB);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
