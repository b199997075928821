package com.dy.imsa.srv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.cny.jwf.im.Msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local IM store (SQLite "ims.db"): the conversations (MsgG: a user "U-n", a group "G-n", a notice sender
 * "N-n", and the user's own record), the messages with their read flag, and the IM login (token, own id).
 * A conversation row also holds what is known of a user (name, image), which the messages they send show.
 */
public class ImDbI extends SQLiteOpenHelper {
	private static ImDbI db;

	private ImDbI(Context ctx) {
		super(ctx.getApplicationContext(), "ims.db", null, 1);
	}

	public static synchronized ImDbI loadDb_(Context ctx) {
		if (db == null) {
			db = new ImDbI(ctx);
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase d) {
		d.execSQL("CREATE TABLE msgg (id TEXT PRIMARY KEY, alias TEXT, img TEXT, type INTEGER, time INTEGER,"
				+ " uc INTEGER, tour INTEGER, mid TEXT)");
		d.execSQL("CREATE TABLE msg (idx INTEGER PRIMARY KEY AUTOINCREMENT, i TEXT UNIQUE, s TEXT, r TEXT, a TEXT,"
				+ " t INTEGER, c BLOB, status INTEGER, time INTEGER, readed INTEGER DEFAULT 0)");
		d.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
	}

	// the login: token and own id

	public static String loadUsrToken_(Context ctx) {
		return loadDb_(ctx).kv("token");
	}

	public static void storeUsrToken_(Context ctx, String token) {
		loadDb_(ctx).kv("token", token);
	}

	public static void storeMineId(Context ctx, String id) {
		loadDb_(ctx).kv("mine", id);
	}

	private String kv(String k) {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT v FROM kv WHERE k=?", new String[] {k})) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private void kv(String k, String v) {
		ContentValues cv = new ContentValues();
		cv.put("k", k);
		cv.put("v", v);
		getWritableDatabase().insertWithOnConflict("kv", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static boolean isGrp(String id) {
		return id != null && id.startsWith("G-");
	}

	/** Whether id is a notice sender (friend requests, system notices): its chat takes no input. */
	public static boolean isNotifyID(String id) {
		return id != null && id.startsWith("N-");
	}

	// conversations

	/** The user's own record, or null before the first login. */
	public MsgG findMine() {
		String id = kv("mine");
		return id == null ? null : find(id, -10);
	}

	/** The conversation id of the type, or null. */
	public MsgG find(String id, int type) {
		List<MsgG> l = listGs("g.id=? AND g.type=?", new String[] {id, String.valueOf(type)});
		return l.isEmpty() ? null : l.get(0);
	}

	/** Adds the conversation, or replaces the one of the same id. */
	public void addMsgG(MsgG g) {
		ContentValues cv = new ContentValues();
		cv.put("id", g.id_g);
		cv.put("alias", g.alias_g);
		cv.put("img", g.img_g);
		cv.put("type", g.type_g);
		cv.put("time", g.time_g);
		cv.put("uc", g.uc);
		cv.put("tour", g.tour);
		cv.put("mid", g.i);
		getWritableDatabase().insertWithOnConflict("msgg", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Sets how the conversation shows: 0 listed, 1 listed with an unknown user, 10 kept only for its user. */
	public void updateMsgG(String id, int uc) {
		ContentValues cv = new ContentValues();
		cv.put("uc", uc);
		getWritableDatabase().update("msgg", cv, "id=?", new String[] {id});
	}

	/** The conversation's last message is mid, at time. */
	public void updateMsgG(String id, String mid, long time) {
		ContentValues cv = new ContentValues();
		cv.put("mid", mid);
		cv.put("time", time);
		getWritableDatabase().update("msgg", cv, "id=?", new String[] {id});
	}

	/** The user or group r is now known as alias with the image img. */
	public void updateMsgG(String r, String alias, String img, int tour) {
		ContentValues cv = new ContentValues();
		cv.put("alias", alias);
		cv.put("img", img);
		cv.put("tour", tour);
		getWritableDatabase().update("msgg", cv, "id=?", new String[] {r});
	}

	/** The conversations to list, latest first, each with its last message (sender_g: who sent it). */
	public List<MsgG> listMsgGs() {
		return listGs("g.uc<10 AND g.type<>-10", null);
	}

	private List<MsgG> listGs(String where, String[] args) {
		List<MsgG> list = new ArrayList<MsgG>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT g.id, g.alias, g.img, g.type, g.time, g.uc, g.tour, g.mid,"
				+ " m.s, m.t, m.c, m.status, m.idx, COALESCE(sg.alias, m.s) FROM msgg g LEFT JOIN msg m ON m.i=g.mid"
				+ " LEFT JOIN msgg sg ON sg.id=m.s WHERE " + where + " ORDER BY g.time DESC", args)) {
			while (c.moveToNext()) {
				MsgG g = new MsgG(c.getString(0), c.getString(1), c.getString(7), c.getString(2), c.getInt(3),
						c.getLong(4), c.getInt(5), c.getInt(6));
				if (!c.isNull(8)) {
					g.s = c.getString(8);
					g.t = c.getInt(9);
					g.c = c.getBlob(10);
					g.status = c.getInt(11);
					g.idx = c.getLong(12);
					g.sender_g = c.getString(13);
				}
				list.add(g);
			}
		}
		return list;
	}

	// messages

	/** The next number for a local message id ("LOC-n"). */
	public synchronized long nmid() {
		String v = kv("nmid");
		long n = v == null ? 1 : Long.parseLong(v) + 1;
		kv("nmid", String.valueOf(n));
		return n;
	}

	/** Stores a message; one the user sent counts as read. */
	public void add(Msg m) {
		ContentValues cv = new ContentValues();
		cv.put("i", m.i);
		cv.put("s", m.s);
		cv.put("r", m.r == null ? "" : android.text.TextUtils.join(",", m.r));
		cv.put("a", m.a);
		cv.put("t", m.t);
		cv.put("c", m.c);
		cv.put("status", m.status);
		cv.put("time", m.time);
		cv.put("readed", m.s != null && m.s.equals(kv("mine")) ? 1 : 0);
		getWritableDatabase().insertWithOnConflict("msg", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void update(String i, int status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		getWritableDatabase().update("msg", cv, "i=?", new String[] {i});
	}

	public void update(String i, byte[] c, int status) {
		ContentValues cv = new ContentValues();
		cv.put("c", c);
		cv.put("status", status);
		getWritableDatabase().update("msg", cv, "i=?", new String[] {i});
	}

	/** The message of id i, or null. */
	public MsgG findByMid(String i) {
		List<MsgG> l = listMs("m.i=?", new String[] {i}, "m.idx", 1);
		return l.isEmpty() ? null : l.get(0);
	}

	/** All messages of the conversation id, oldest first. */
	public List<MsgG> listMsgGs(String id) {
		return listMs("m.a=?", new String[] {id}, "m.idx", Integer.MAX_VALUE);
	}

	/**
	 * A page of the conversation's messages, oldest first: before, the count latest ones below idx (idx 0: the latest
	 * ones); else the count first ones above idx.
	 */
	public List<MsgG> listMsgGs(String id, boolean before, long idx, int count) {
		return listMsgGs(id, null, false, before, idx, count, false);
	}

	/**
	 * A page of the conversation's messages whose text holds like (null: any): before, the count latest ones below
	 * idx (idx 0: no bound); else the count first ones above idx; include takes idx itself too. Oldest first, or
	 * latest first with desc.
	 */
	public List<MsgG> listMsgGs(String id, String like, boolean include, boolean before, long idx, int count,
			boolean desc) {
		List<String> args = new ArrayList<String>();
		args.add(id);
		String where = "m.a=?";
		if (like != null) {
			where += " AND CAST(m.c AS TEXT) LIKE ?";
			args.add("%" + like + "%");
		}
		if (!before || idx > 0) {
			where += " AND m.idx" + (before ? "<" : ">") + (include ? "=" : "") + "?";
			args.add(String.valueOf(idx));
		}
		List<MsgG> l = listMs(where, args.toArray(new String[0]), before ? "m.idx DESC" : "m.idx", count);
		if (before != desc) {
			Collections.reverse(l);
		}
		return l;
	}

	private List<MsgG> listMs(String where, String[] args, String order, int count) {
		List<MsgG> list = new ArrayList<MsgG>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT m.idx, m.i, m.s, m.r, m.a, m.t, m.c, m.status, m.time,"
				+ " sg.alias, sg.img, sg.tour FROM msg m LEFT JOIN msgg sg ON sg.id=m.s WHERE " + where + " ORDER BY "
				+ order + " LIMIT ?", append(args, String.valueOf(count)))) {
			while (c.moveToNext()) {
				String alias = c.isNull(9) ? c.getString(2) : c.getString(9);
				MsgG g = new MsgG(c.getString(4), alias, c.getString(1), c.getString(10), 1, c.getLong(8), 0, c.getInt(11));
				g.idx = c.getLong(0);
				g.s = c.getString(2);
				g.r = c.getString(3).split(",");
				g.a = c.getString(4);
				g.t = c.getInt(5);
				g.c = c.getBlob(6);
				g.status = c.getInt(7);
				g.time = c.getLong(8);
				g.sender_g = alias;
				list.add(g);
			}
		}
		return list;
	}

	private static String[] append(String[] args, String v) {
		String[] a = java.util.Arrays.copyOf(args, args.length + 1);
		a[args.length] = v;
		return a;
	}

	/** Marks every message of the conversation id as read. */
	public void markReaded(String id) {
		ContentValues cv = new ContentValues();
		cv.put("readed", 1);
		getWritableDatabase().update("msg", cv, "a=? AND readed=0", new String[] {id});
	}

	/** Forgets the messages of the conversation id (a notice sender's notices). */
	public void clearMsgBySender(String id) {
		getWritableDatabase().delete("msg", "a=? OR s=?", new String[] {id, id});
	}

	/** The unread messages of one conversation. */
	public Long sumNoReadMsg(String id) {
		return count("SELECT COUNT(*) FROM msg WHERE readed=0 AND a=?", new String[] {id});
	}

	/** The unread messages of all conversations. */
	public Long sumNoReadMsg() {
		return count("SELECT COUNT(*) FROM msg WHERE readed=0", null);
	}

	private Long count(String sql, String[] args) {
		try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getLong(0) : 0L;
		}
	}

	/** Forgets every conversation, message and the login. */
	public void clear() {
		SQLiteDatabase d = getWritableDatabase();
		d.delete("msg", null, null);
		d.delete("msgg", null, null);
		d.delete("kv", null, null);
	}

	/**
	 * A conversation (id_g, alias_g, img_g, type_g, time_g; uc as in updateMsgG; i its last message), or a message
	 * of the conversation id_g whose sender shows as alias_g (sender_g) with the image img_g; idx is a message's place
	 * in the store.
	 */
	public static class MsgG extends Msg {
		private static final long serialVersionUID = 1L;

		public String id_g;
		public String alias_g;
		public String img_g;
		public int type_g;
		public String sender_g;
		public long time_g;
		public int uc;
		public int tour;
		public long idx;

		public MsgG(String r, String alias, String i, String img, int type, long time, int uc) {
			this(r, alias, i, img, type, time, uc, 0);
		}

		public MsgG(String r, String alias, String i, String img, int type, long time, int uc, int tour) {
			this.id_g = r;
			this.alias_g = alias;
			this.i = i;
			this.img_g = img;
			this.type_g = type;
			this.time_g = time;
			this.uc = uc;
			this.tour = tour;
		}

		public boolean isGrp() {
			return ImDbI.isGrp(id_g);
		}

		@Override
		public String toString() {
			return "MsgG[id_g=" + id_g + ", alias_g=" + alias_g + ", " + super.toString() + "]";
		}
	}

	/** The text of a new-member message (type 11): who joined which course's group. */
	public static class NewMemberTip {
		private String userName;
		private String courseName;

		public String getUserName() {
			return userName;
		}

		public String getCourseName() {
			return courseName;
		}
	}
}
