package com.dy.imsa.srv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The local IM store (SQLite "ims.db"): the conversations (MsgG) and their messages, with each message's read
 * flag.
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
		d.execSQL("CREATE TABLE msgg (id TEXT PRIMARY KEY, alias TEXT, img TEXT, type INTEGER, time INTEGER)");
		d.execSQL("CREATE TABLE msg (i TEXT PRIMARY KEY, g TEXT, s TEXT, t INTEGER, c TEXT, time INTEGER,"
				+ " readed INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
	}

	/** The unread messages of one conversation. */
	public Long sumNoReadMsg(String id) {
		return count("SELECT COUNT(*) FROM msg WHERE readed=0 AND g=?", new String[] {id});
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

	/** Forgets every conversation and message. */
	public void clear() {
		SQLiteDatabase d = getWritableDatabase();
		d.delete("msg", null, null);
		d.delete("msgg", null, null);
	}

	/** The conversations, latest first, each with its last message text in c. */
	public List<MsgG> listMsgGs() {
		List<MsgG> list = new ArrayList<MsgG>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT g.id, g.alias, g.img, g.type, g.time,"
				+ " (SELECT m.c FROM msg m WHERE m.g=g.id ORDER BY m.time DESC LIMIT 1) FROM msgg g ORDER BY g.time DESC",
				null)) {
			while (c.moveToNext()) {
				MsgG mg = new MsgG(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4));
				mg.c = c.getString(5);
				list.add(mg);
			}
		}
		return list;
	}

	/** A conversation: with a user ("U-n") or a group ("G-n"). */
	public static class MsgG implements Serializable {
		public String id_g;
		public String alias_g;
		public String img_g;
		public int type_g;
		public long time_g;
		/** The text of its last message. */
		public String c;

		public MsgG(String id, String alias, String img, int type, long time) {
			id_g = id;
			alias_g = alias;
			img_g = img;
			type_g = type;
			time_g = time;
		}

		public boolean isGrp() {
			return id_g != null && id_g.startsWith("G-");
		}
	}
}
