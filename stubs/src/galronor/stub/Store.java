/*
 * Keeps tables, tickets, stock, tablets, staff calls and cards in memory and answers each request
 * by its code from that state. handle, heartbeat, buildPush and the set and add commands are
 * synchronized, so they change the state one call at a time. Tickets are numbered from 1001,
 * opened on demand by BC, 40, 41 or a BC push, and closed by E6, EB or an E9 push. An order (41)
 * is checked in full against master, stock and group limits before any row is stored, and stock
 * falls only once the order is accepted. Each push takes a new op token.
 */
package galronor.stub;

// Store-server stand-in for the app's tests and runs: the store's state and the answers to
// requests and pushes computed from it.

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Store {

	/** A tablet known from its requests; client id assigned by 4B. */
	public static class Tablet {
		public int clientId;
		public String mac = "";
		public String ip = "";
		public String table = "";
		public String op = "";
		public String heartbeat = "";
	}

	public static class Table {
		public String id;
		public String name;
		public Ticket ticket;
		public String meal;
		public long drinkUntil;
		public boolean clearWait;
	}

	public static class Ticket {
		public String id;
		public String table;
		public String guests = "";
		public String customerType = "";
		public String opened = "";
		public String closed;
		public List<Row> rows = new ArrayList<Row>();
		public int nextLine = 1;

		public double total() {
			double t = 0;
			for (Row r : rows) {
				t += r.amount;
			}
			return t;
		}
	}

	/** One stored order row: a main item or one of its sub items. */
	public static class Row {
		public int line;
		public String shop;
		public String dish;
		public double qty;
		public double price;
		public boolean sub;
		public String memo = "";
		public boolean arrived;
		public String time;
		public double amount;
	}

	public static class Card {
		public String no;
		public String sex;
		public String table = "0";
		public String ticket = "";
		public boolean verified;
		public boolean paid;
		/** When the card took its seat (21 INTIME, yyyy-MM-dd HH:mm:ss). */
		public String since = now("yyyy-MM-dd HH:mm:ss");
	}

	public static class Call {
		public String time;
		public String table;
		public String ticket;
		public String id;
		public int count;
	}

	/** One received datagram, split into lines. */
	public static class Request {
		public String ip;
		public String text;
		public String[] lines;
		public String cid = "";
		public String code = "";
		public String seq = "";
		public String mac = "";
		public Tablet tablet;
		/** What the request asked for, for the log. */
		public String note = "";

		public Request(String ip, String text) {
			this.ip = ip;
			this.text = text;
			lines = text.split("\r\n");
			String[] h = fields(0);
			cid = h.length > 1 ? h[1] : "";
			code = h.length > 2 ? h[2].toUpperCase() : "";
			seq = h.length > 3 ? h[3] : "";
			if (code.equals("FF")) {
				mac = h.length > 5 ? h[5] : "";
			} else if (h.length > 4) {
				mac = h[4];
			}
		}

		public String line(int i) {
			return i < lines.length ? lines[i] : "";
		}

		public String[] fields(int i) {
			return line(i).split(",", -1);
		}

		public static String field(String[] f, int i) {
			return i < f.length ? f[i] : "";
		}
	}

	public static class Reply {
		public String status;
		public List<String> lines = new ArrayList<String>();
		public String summary;
		/** Pushes to send once the reply is out. */
		public List<Push> pushes = new ArrayList<Push>();
	}

	public static class Push {
		public String code;
		/** Header fields after the code (the operator token last, or first for AA's field 3). */
		public List<String> head = new ArrayList<String>();
		public List<String> lines = new ArrayList<String>();
		public String summary;

		/** The push without LEN and STATUS: "CODE,OP…" then its lines. */
		public String inner() {
			StringBuilder sb = new StringBuilder(code);
			for (String h : head) {
				sb.append(',').append(h);
			}
			for (String l : lines) {
				sb.append("\r\n").append(l);
			}
			return sb.toString();
		}
	}

	private final Master master;
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	private final Map<String, Ticket> tickets = new LinkedHashMap<String, Ticket>();
	private final Map<String, Integer> stock = new LinkedHashMap<String, Integer>();
	private final List<Tablet> tablets = new ArrayList<Tablet>();
	private final List<Call> calls = new ArrayList<Call>();
	private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	/** Arrival pushes (72) not yet acknowledged by a 71. */
	private final List<String> arrivals = new ArrayList<String>();
	private final String defaultMeal;
	private String game;
	private int nextClient = 1;
	private int nextTicket = 1001;
	private int nextOp = 1;

	public Store(Master master, File stockFile) throws IOException {
		this.master = master;
		String meal = master.meal("1") != null ? "1" : "";
		if (meal.equals("") && !master.list("t_meal").isEmpty()) {
			meal = master.list("t_meal").get(0).get("id");
		}
		defaultMeal = meal;
		for (Map<String, String> row : master.list("t_table")) {
			Table t = new Table();
			t.id = row.get("id");
			t.name = Master.name(row);
			t.meal = defaultMeal;
			tables.put(t.id, t);
		}
		if (stockFile != null && stockFile.isFile()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(stockFile), StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.equals("") || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\\s+");
					stock.put(f[0], Integer.valueOf(f[1]));
				}
			} finally {
				in.close();
			}
		}
	}

	// ------------------------------------------------------------------ requests

	/** Answers one request (any code but FF) and updates the state. */
	public synchronized Reply handle(Request r) {
		r.tablet = tablet(r.ip, r.cid, r.mac);
		String c = r.code;
		if (c.equals("4B")) return net4B(r);
		if (c.equals("A0")) return netA0(r);
		if (c.equals("BC")) return netBC(r);
		if (c.equals("BE")) return netBE(r);
		if (c.equals("40")) return net40(r);
		if (c.equals("41")) return net41(r);
		if (c.equals("E7")) return netE7(r);
		if (c.equals("AA")) return netAA(r);
		if (c.equals("E6") || c.equals("EB")) return netCheckout(r);
		if (c.equals("85")) return net85(r);
		if (c.equals("C1")) return netC1(r);
		if (c.equals("71")) return net71(r);
		if (c.equals("B2")) return netB2(r);
		if (c.equals("26")) return net26(r);
		if (c.equals("28")) return net28(r);
		if (c.equals("2A")) return net2A(r);
		if (c.equals("21")) return net21(r);
		if (c.equals("2C")) return net2C(r);
		r.note = "unknown code";
		return reply("01", "unknown code " + c);
	}

	/** FF heartbeat: stored with the tablet; returns the log text. Never answered. */
	public synchronized String heartbeat(Request r) {
		Tablet t = tablet(r.ip, r.cid, r.mac);
		String[] power = r.fields(1);
		String[] tm = r.fields(2);
		String[] term = r.fields(5);
		String[] state = r.fields(6);
		String table = Request.field(tm, 0);
		if (!table.equals("")) {
			t.table = table;
		}
		String[] h = r.fields(0);
		t.heartbeat = "table " + table + " mode " + Request.field(tm, 1) + " ticket " + r.line(4)
				+ " battery " + Request.field(power, 1) + " (ac " + Request.field(power, 0) + ")"
				+ " meal " + Request.field(state, 0) + " drink " + Request.field(state, 1)
				+ " clearwait " + Request.field(state, 2) + " op " + r.line(3)
				+ " version " + Request.field(h, 4) + " terminal " + Request.field(term, 0) + " " + Request.field(term, 1)
				+ " TerID " + r.line(7) + " at " + now("HH:mm:ss");
		return t.heartbeat;
	}

	private Reply net4B(Request r) {
		Tablet t = r.tablet;
		if (t.mac.equals("")) {
			t.mac = r.line(2);
		}
		if (t.clientId == 0) {
			t.clientId = nextClient++;
		}
		String meal = mealOf(t.table);
		t.op = op();
		r.note = "login mac " + t.mac;
		String shop = master.list("t_shop").isEmpty() ? "1" : master.list("t_shop").get(0).get("id");
		return reply("00", "client " + t.clientId + " (CID " + Integer.toHexString(t.clientId).toUpperCase() + ") meal " + meal + " op " + t.op,
				shop, "" + t.clientId, meal, t.table.equals("") ? "0" : t.table, t.op);
	}

	private Reply netA0(Request r) {
		r.note = "stock list";
		Reply rep = reply("00", stock.size() + " stock rows " + stockText());
		for (Map.Entry<String, Integer> e : stock.entrySet()) {
			Map<String, String> d = master.dish(e.getKey());
			String shop = d != null && d.get("shop_id") != null ? d.get("shop_id") : "1";
			rep.lines.add(shop + "," + e.getKey() + "," + e.getValue());
		}
		return rep;
	}

	private Reply netBC(Request r) {
		String table = r.line(2);
		r.note = "table " + table;
		Table tb = tables.get(table);
		if (tb == null) {
			return reply("01", "unknown table " + table);
		}
		r.tablet.table = table;
		boolean opened = tb.ticket == null;
		Ticket tk = ticketOf(tb);
		return reply("00", "ticket " + tk.id + (opened ? " opened" : " already open") + ", drink " + drinkLeft(tb) + " min",
				tk.id + "," + table + "," + drinkLeft(tb));
	}

	private Reply netBE(Request r) {
		r.note = "table list";
		Reply rep = reply("00", tables.size() + " tables");
		rep.lines.add("" + tables.size());
		int used = 0;
		for (Table tb : tables.values()) {
			Ticket tk = tb.ticket;
			String shared = cardsAt(tb.id).isEmpty() ? "0" : "10";
			rep.lines.add(tb.id + "," + (tk != null ? "1" : "0") + "," + (tk != null ? tk.id : "") + ","
					+ (tk != null ? guests(tk) : "") + "," + (tk != null ? tk.opened : "") + "," + tb.meal + ","
					+ (tk != null ? tk.customerType : "") + "," + shared + ",0");
			if (tk != null) {
				used++;
			}
		}
		rep.summary += ", " + used + " in use";
		return rep;
	}

	private Reply net40(Request r) {
		String[] f = r.fields(1);
		String table = Request.field(f, 0);
		r.note = "open table " + table + " guests " + Request.field(f, 1) + " type " + Request.field(f, 5);
		Table tb = tables.get(table);
		if (tb == null) {
			return reply("02", "unknown table " + table);
		}
		r.tablet.table = table;
		if (tb.ticket != null) {
			return reply("01", "table " + table + " already in use (ticket " + tb.ticket.id + ")");
		}
		Ticket tk = openTicket(tb, Request.field(f, 1), Request.field(f, 5));
		return reply("00", "ticket " + tk.id + " opened", tk.id);
	}

	private static class Item {
		int row;
		String dish;
		double qty;
		double sentPrice;
		String memo = "";
		List<String[]> subs = new ArrayList<String[]>();
	}

	private Reply net41(Request r) {
		String[] f = r.fields(1);
		String table = Request.field(f, 0);
		String ticketId = Request.field(f, 1);
		String card = Request.field(f, 8);
		// main SHOP,DISH,QTY,PRICE,0,MEMO,STATUS,,1 followed by its subs SHOP,SUBDISH,NUM,SUBPRICE,1,SUBMEMO,STATUS,
		List<Item> items = new ArrayList<Item>();
		Item cur = null;
		for (int i = 2; i < r.lines.length; i++) {
			String[] l = r.fields(i);
			if (l.length < 5) {
				continue;
			}
			if (l[4].equals("1") && cur != null) {
				cur.subs.add(l);
			} else {
				cur = new Item();
				cur.row = items.size() + 1;
				cur.dish = l[1];
				cur.qty = number(l[2]);
				cur.sentPrice = number(l[3]);
				cur.memo = Request.field(l, 5);
				items.add(cur);
			}
		}
		StringBuilder note = new StringBuilder("table " + table + " ticket " + ticketId + (card.equals("") ? "" : " card " + card) + ":");
		for (Item it : items) {
			note.append(" [").append(it.row).append("] ").append(it.dish).append(' ').append(Master.name(master.dish(it.dish)))
					.append(" x").append(fmt(it.qty)).append(" @").append(fmt(it.sentPrice));
			if (!it.memo.equals("")) {
				note.append(" memo ").append(it.memo);
			}
			for (String[] s : it.subs) {
				note.append(" +sub ").append(s[1]).append(" x").append(s[2]);
				if (!Request.field(s, 5).equals("")) {
					note.append(" memo ").append(s[5]);
				}
			}
			note.append(';');
		}
		r.note = note.toString();

		Table tb = tables.get(table);
		if (tb == null) {
			return reply("01", "unknown table " + table, "Unknown table " + table);
		}
		r.tablet.table = table;
		Ticket tk = ticketId.equals("") ? null : findTicket(ticketId);
		if (tk != null && tk.closed != null) {
			return reply("01", "ticket " + tk.id + " is closed", "Ticket " + tk.id + " is closed");
		}
		if (tk == null) {
			tk = tb.ticket;
		}
		if (items.isEmpty()) {
			return reply("01", "no order lines", "No order lines");
		}

		// Validation: row -> "ROW,CODE,NUM" (1 = cannot be ordered, 2 = short stock with the quantity left).
		Map<Integer, String> errors = new TreeMap<Integer, String>();
		Map<String, Double> need = new LinkedHashMap<String, Double>();
		Map<String, Integer> firstRow = new LinkedHashMap<String, Integer>();
		Map<String, Double> groupQty = new LinkedHashMap<String, Double>();
		Map<String, Integer> groupRow = new LinkedHashMap<String, Integer>();
		for (Item it : items) {
			if (master.dish(it.dish) == null || !memosKnown(it.memo)) {
				error(errors, it.row, "1", 0);
			}
			count(need, firstRow, it.dish, it.qty, it.row);
			count(groupQty, groupRow, groupOf(it.dish), it.qty, it.row);
			for (String[] s : it.subs) {
				if (master.dish(s[1]) == null || !memosKnown(Request.field(s, 5))) {
					error(errors, it.row, "1", 0);
				}
				double n = number(s[2]) * it.qty;
				count(need, firstRow, s[1], n, it.row);
				count(groupQty, groupRow, groupOf(s[1]), n, it.row);
			}
		}
		for (Map.Entry<String, Double> e : need.entrySet()) {
			Integer q = stock.get(e.getKey());
			if (q != null && ((q <= 0 && q >= -3) || (q > 0 && e.getValue() > q))) {
				error(errors, firstRow.get(e.getKey()), "2", Math.max(q, 0));
			}
		}
		for (Map.Entry<String, Double> e : groupQty.entrySet()) {
			int limit = (int) Master.num(master.group(e.getKey()), "orderlimit_num");
			if (limit > 0) {
				double had = 0;
				if (tk != null) {
					for (Row row : tk.rows) {
						if (e.getKey().equals(groupOf(row.dish))) {
							had += row.qty;
						}
					}
				}
				if (had + e.getValue() > limit) {
					error(errors, groupRow.get(e.getKey()), "1", (int) Math.max(limit - had, 0));
				}
			}
		}
		if (!errors.isEmpty()) {
			Reply rep = reply("01", "rejected: " + errors.values());
			rep.lines.add(tk != null ? tk.id : table);
			rep.lines.addAll(errors.values());
			return rep;
		}

		if (tk == null) {
			tk = openTicket(tb, "", "1");
		}
		String time = now("HH:mm");
		double orderTotal = 0;
		StringBuilder priced = new StringBuilder();
		for (Item it : items) {
			Map<String, String> d = master.dish(it.dish);
			double price = "1".equals(d.get("price_input_flg")) ? it.sentPrice : Master.num(d, "price");
			Row main = addRow(tk, d, it.qty, price, false, it.memo, it.qty, time);
			double lineAmount = main.amount;
			for (String[] s : it.subs) {
				Map<String, String> sd = master.dish(s[1]);
				lineAmount += addRow(tk, sd, number(s[2]) * it.qty, Master.num(sd, "price"), true, Request.field(s, 5), it.qty, time).amount;
			}
			orderTotal += lineAmount;
			priced.append(' ').append(it.dish).append(" x").append(fmt(it.qty)).append('=').append(fmt(lineAmount));
		}
		for (Map.Entry<String, Double> e : need.entrySet()) {
			Integer q = stock.get(e.getKey());
			if (q != null && q > 0) {
				stock.put(e.getKey(), q - (int) Math.ceil(e.getValue()));
			}
		}
		Card cd = cards.get(card);
		if (cd != null) {
			cd.ticket = tk.id;
			cd.table = table;
		}
		if (game != null) {
			// a game with the order: L1 TICKET,GAMES, L3 the result N:R,… (protocol.md §3, 41)
			String g = game;
			game = null;
			return reply("00", "accepted ticket " + tk.id + ":" + priced + " order " + fmt(orderTotal) + ", ticket total " + fmt(tk.total())
					+ ", game " + g, tk.id + "," + g.split(",").length, "" + drinkLeft(tb), g);
		}
		return reply("00", "accepted ticket " + tk.id + ":" + priced + " order " + fmt(orderTotal) + ", ticket total " + fmt(tk.total()),
				tk.id, "" + drinkLeft(tb));
	}

	private Reply netE7(Request r) {
		String ticketId = r.line(2);
		r.note = "history of ticket " + ticketId + " para " + r.line(3);
		if (ticketId.equals("")) {
			return reply("00", "no ticket: empty history", "," + guests(null) + "," + r.tablet.table + ",0,0,0");
		}
		Ticket tk = findTicket(ticketId);
		if (tk == null) {
			return reply("01", "unknown ticket " + ticketId);
		}
		Reply rep = reply("00", tk.rows.size() + " rows, total " + fmt(tk.total()) + (tk.closed != null ? " (closed)" : ""));
		rep.lines.add(tk.id + "," + guests(tk) + "," + tk.table + "," + fmt(tk.total()) + ",0,0");
		for (Row row : tk.rows) {
			rep.lines.add(row.line + "," + row.shop + "," + row.dish + "," + fmt(row.qty) + "," + fmt(row.price) + ","
					+ (row.sub ? "1" : "0") + "," + row.memo + "," + (row.arrived ? "1" : "0") + "," + row.time);
		}
		return rep;
	}

	private Reply netAA(Request r) {
		String table = r.line(3);
		String ticket = r.line(4);
		List<Call> made = new ArrayList<Call>();
		StringBuilder what = new StringBuilder();
		boolean unknown = false;
		for (int i = 5; i < r.lines.length; i++) {
			String[] f = r.fields(i);
			String id = Request.field(f, 1);
			if (id.equals("")) {
				continue;
			}
			String cnt = Request.field(f, 2);
			Call c = new Call();
			c.time = now("HH:mm:ss");
			c.table = table;
			c.ticket = ticket;
			c.id = id;
			c.count = cnt.equals("") ? 1 : (int) number(cnt);
			made.add(c);
			what.append(' ').append(id).append(' ').append(Master.name(master.staffCall(id))).append(" x").append(c.count).append(';');
			if (master.staffCall(id) == null) {
				unknown = true;
			}
		}
		r.note = "staff call table " + table + " ticket " + ticket + " opmode " + r.line(2) + ":" + what;
		if (tables.containsKey(table)) {
			r.tablet.table = table;
		}
		if (made.isEmpty() || unknown) {
			return reply("01", made.isEmpty() ? "no call items" : "unknown staff call id");
		}
		calls.addAll(made);
		return reply("00", made.size() + " call(s) recorded");
	}

	private Reply netCheckout(Request r) {
		String ticketId = r.line(2);
		r.note = "checkout ticket " + ticketId + (r.code.equals("EB") ? " manager " + Request.field(r.fields(1), 0) : "");
		Ticket tk = findTicket(ticketId);
		if (tk == null || tk.closed != null) {
			return reply("01", tk == null ? "unknown ticket " + ticketId : "ticket " + tk.id + " already closed");
		}
		closeTicket(tk);
		return reply("00", "ticket " + tk.id + " closed, table " + tk.table + " free, total " + fmt(tk.total()));
	}

	private Reply net85(Request r) {
		String table = r.line(2);
		r.note = "table " + table;
		if (!tables.containsKey(table)) {
			return reply("01", "unknown table " + table);
		}
		r.tablet.table = table;
		return reply("00", "table " + table + " back to waiting");
	}

	private Reply netC1(Request r) {
		String pattern = r.line(2);
		String list = r.line(3);
		if (pattern.equals("0")) {
			String table = list.split(";")[0];
			if (table.equals("")) {
				table = r.tablet.table;
			}
			r.note = "meal query tables " + list;
			String meal = mealOf(table);
			return reply("00", "meal " + meal, meal, list.equals("") ? table : list);
		}
		r.note = "set meal " + pattern + " for tables " + (list.equals("") ? "(all)" : list);
		if (master.meal(pattern) == null) {
			return reply("01", "unknown meal " + pattern);
		}
		List<String> set = setMeal(pattern, list.equals("") ? "0" : list, ";");
		Reply rep = reply("00", "meal " + pattern + " set for " + set, pattern, list.equals("") ? "0" : list);
		rep.pushes.add(push("C1", "meal " + pattern + " tables " + set, pattern, list.equals("") ? "0" : list));
		return rep;
	}

	private Reply net71(Request r) {
		String[] f = r.fields(1);
		r.note = "arrival acknowledged table " + Request.field(f, 1) + " lane level " + Request.field(f, 4);
		String done = arrivals.isEmpty() ? "none pending" : "cleared " + arrivals.remove(0);
		return reply("00", done + ", " + arrivals.size() + " pending");
	}

	private Reply netB2(Request r) {
		String ticketId = r.line(2);
		r.note = "staff-call result for ticket " + ticketId;
		Ticket tk = findTicket(ticketId);
		if (tk == null) {
			return reply("01", "unknown ticket " + ticketId);
		}
		return reply("00", "table " + tk.table + " meal " + mealOf(tk.table), tk.table, mealOf(tk.table));
	}

	private Reply net26(Request r) {
		String[] f = r.fields(1);
		String table = Request.field(f, 0);
		String flag = Request.field(f, 1);
		r.note = "cards of table " + table + " flag " + flag;
		StringBuilder sb = new StringBuilder();
		for (Card c : cardsAt(table)) {
			if (flag.equals("2") && !c.paid) {
				sb.append(';').append(c.no).append(':').append(c.sex);
			} else if (flag.equals("0") && !c.verified) {
				sb.append(';').append(c.no);
			}
		}
		if (sb.length() == 0) {
			return reply("00", "no cards");
		}
		return reply("00", sb.substring(1), sb.substring(1));
	}

	private Reply net28(Request r) {
		String[] f = r.fields(1);
		String type = Request.field(f, 0);
		String gender = Request.field(f, 1);
		String no = Request.field(f, 2);
		r.note = "settle type " + type + " gender " + gender + " card " + no;
		Card card = cards.get(no);
		String table = card != null ? card.table : r.tablet.table;
		List<Card> pay = new ArrayList<Card>();
		for (Card c : cardsAt(table)) {
			if (c.paid) {
				continue;
			}
			if (type.equals("0") && c.verified) {
				pay.add(c);
			} else if (type.equals("1") && card != null && c.sex.equals("0") == gender.equals("0")) {
				pay.add(c);
			} else if (type.equals("2") && c == card) {
				pay.add(c);
			}
		}
		if (pay.isEmpty()) {
			return reply(type.equals("0") ? "2" : "1", "nothing to settle at table " + table);
		}
		StringBuilder sb = new StringBuilder();
		for (Card c : pay) {
			c.paid = true;
			sb.append(' ').append(c.no);
		}
		return reply("00", "paid" + sb);
	}

	private Reply net2A(Request r) {
		String[] f = r.fields(1);
		String table = Request.field(f, 0);
		List<String> nos = Arrays.asList(Request.field(f, 1).split(";"));
		r.note = "verify cards " + nos + " at table " + table;
		for (String no : nos) {
			if (!cards.containsKey(no)) {
				return reply("1", "unknown card " + no);
			}
		}
		for (String no : nos) {
			cards.get(no).verified = true;
			cards.get(no).table = table;
		}
		return reply("00", nos.size() + " card(s) verified");
	}

	private Reply net21(Request r) {
		r.note = "shared-table register";
		Reply rep = reply("00", "");
		int reg = 1;
		// REGNO,SEX,ORDERNO,INTIME,MEN;WOMEN,TSTATUS,TABLE,TFLAG[,CARD]: one row per seated unpaid card (its
		// own count, status 2 = shared seating, flag 10), one empty row (flag 0) for a table without any
		for (Table tb : tables.values()) {
			List<Card> at = cardsAt(tb.id);
			at.removeIf(c -> c.paid);
			if (at.isEmpty()) {
				rep.lines.add((reg++) + ",," + (tb.ticket != null ? tb.ticket.id : "") + ",,0;0,0," + tb.id + ",0");
			}
			for (Card c : at) {
				rep.lines.add((reg++) + "," + c.sex + "," + c.ticket + "," + c.since + "," + (c.sex.equals("0") ? "1;0" : "0;1") + ",2,"
						+ tb.id + ",10," + c.no);
			}
		}
		rep.summary = rep.lines.size() + " register rows";
		return rep;
	}

	private Reply net2C(Request r) {
		String[] f = r.fields(1);
		String no = Request.field(f, 0);
		String table = Request.field(f, 1);
		r.note = "seat card " + no + " at table " + table;
		Card c = cards.get(no);
		if (c == null || !(table.equals("0") || tables.containsKey(table))) {
			return reply("1", c == null ? "unknown card " + no : "unknown table " + table);
		}
		c.table = table;
		c.since = now("yyyy-MM-dd HH:mm:ss");
		Table tb = tables.get(table);
		c.ticket = tb != null && tb.ticket != null ? tb.ticket.id : "";
		return reply("00", "card " + no + " now at table " + table);
	}

	// ------------------------------------------------------------------ pushes and commands

	/** Builds the push for "push CODE args…" from the state (protocol.md §4). */
	public synchronized Push buildPush(String code, List<String> a) {
		code = code.toUpperCase();
		if (code.equals("F0")) {
			Push inner = buildPush(arg(a, 0), a.subList(1, a.size()));
			Push p = new Push();
			p.code = "F0";
			p.head.add(inner.head.get(inner.head.size() - 1));
			p.lines.add(inner.inner());
			p.summary = "re-sent " + inner.code + ": " + inner.summary;
			return p;
		}
		if (code.equals("84") || code.equals("A1")) {
			return push(code, code.equals("84") ? "power off" : "power on");
		}
		if (code.equals("A0")) {
			Push p = push("A0", "stock " + stockText());
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Integer> e : stock.entrySet()) {
				sb.append(';').append(e.getKey()).append(',').append(e.getValue());
			}
			if (sb.length() > 0) {
				p.lines.add(sb.substring(1));
			}
			return p;
		}
		if (code.equals("72")) {
			if (a.isEmpty()) {
				throw new IllegalArgumentException("push 72 <dish> [<dish>…]");
			}
			for (String d : a) {
				knownDish(d);
			}
			String dishes = String.join("|", a);
			arrivals.add(dishes);
			return push("72", "arrived " + dishes + " (" + arrivals.size() + " pending)", "0,0,1", dishes);
		}
		if (code.equals("B0")) {
			Table tb = table(arg(a, 0));
			String dish = arg(a, 1);
			knownDish(dish);
			String qty = a.size() > 2 ? a.get(2) : "1";
			int marked = 0;
			if (tb.ticket != null) {
				for (Row row : tb.ticket.rows) {
					if (marked < number(qty) && !row.arrived && row.dish.equals(dish)) {
						row.arrived = true;
						marked += (int) row.qty;
					}
				}
			}
			return push("B0", "table " + tb.id + " dish " + dish + " x" + qty + " on the lane", tb.id + ",0," + dish + "," + qty);
		}
		if (code.equals("BC")) {
			Table tb = table(arg(a, 0));
			Ticket tk = ticketOf(tb);
			String cid = "0";
			for (Tablet t : tablets) {
				if (t.table.equals(tb.id) && t.clientId > 0) {
					cid = Integer.toHexString(t.clientId).toUpperCase();
				}
			}
			return push("BC", "table " + tb.id + " ticket " + tk.id + " CID " + cid, cid, tb.id, tk.id, "" + drinkLeft(tb));
		}
		if (code.equals("E9")) {
			Table tb = table(arg(a, 0));
			Ticket tk = tb.ticket;
			if (tk != null) {
				closeTicket(tk);
			}
			return push("E9", "table " + tb.id + (tk != null ? " ticket " + tk.id + " closed at the register" : " (no open ticket)"),
					tb.id, tk != null ? tk.id : "");
		}
		if (code.equals("81")) {
			int minutes = (int) number(arg(a, 0));
			Table tb = table(arg(a, 1));
			tb.drinkUntil = minutes > 0 ? System.currentTimeMillis() + minutes * 60000L : 0;
			return push("81", "table " + tb.id + " drink time " + minutes + " min", "" + minutes, tb.id, tb.meal);
		}
		if (code.equals("82") || code.equals("83")) {
			if (a.isEmpty()) {
				throw new IllegalArgumentException("push " + code + " <table> [<table>…]");
			}
			for (String t : a) {
				table(t).clearWait = code.equals("82");
			}
			return push(code, (code.equals("82") ? "clear-table wait " : "back to table wait ") + a, String.join(",", a));
		}
		if (code.equals("C1")) {
			String meal = arg(a, 0);
			if (master.meal(meal) == null) {
				throw new IllegalArgumentException("unknown meal " + meal);
			}
			String list = a.size() > 1 ? String.join(";", a.subList(1, a.size())) : "0";
			List<String> set = setMeal(meal, list, ";");
			return push("C1", "meal " + meal + " tables " + set, meal, list);
		}
		if (code.equals("29")) {
			Table tb = table(arg(a, 0));
			return push("29", "aiseki reset table " + tb.id, "0," + tb.id);
		}
		if (code.equals("49")) {
			return push("49", "game result " + arg(a, 0), "1", arg(a, 0));
		}
		if (code.equals("AA")) {
			Push p = push("AA", "staff-call notice", a.toArray(new String[0]));
			p.head.add(0, "0");
			return p;
		}
		return push(code, "lines " + a, a.toArray(new String[0]));
	}

	/** The game result N:R[,N:R…] (R 0 = lose) that the next accepted order's reply carries. */
	public synchronized String setGame(String result) {
		game = result;
		return "next order plays game " + result;
	}

	public synchronized String setStock(String dish, int qty) {
		stock.put(dish, qty);
		return "stock " + dish + " " + Master.name(master.dish(dish)) + " = " + qty;
	}

	public synchronized String addCard(String no, String sex, String table) {
		if (!table.equals("0")) {
			table(table);
		}
		Card c = new Card();
		c.no = no;
		c.sex = sex;
		c.table = table;
		Table tb = tables.get(table);
		c.ticket = tb != null && tb.ticket != null ? tb.ticket.id : "";
		cards.put(no, c);
		return "card " + no + " sex " + sex + " at table " + table;
	}

	/** Addresses of every tablet seen so far (pushes go to all of them; each filters on its table). */
	public synchronized List<String> pushTargets() {
		List<String> ips = new ArrayList<String>();
		for (Tablet t : tablets) {
			if (!ips.contains(t.ip)) {
				ips.add(t.ip);
			}
		}
		return ips;
	}

	public synchronized List<String> state() {
		List<String> out = new ArrayList<String>();
		out.add("tablets:");
		for (Tablet t : tablets) {
			out.add("  client " + t.clientId + " ip " + t.ip + " mac " + t.mac + " table " + t.table + " op " + t.op
					+ (t.heartbeat.equals("") ? "" : " | last FF: " + t.heartbeat));
		}
		out.add("tables:");
		for (Table tb : tables.values()) {
			out.add("  " + tb.id + " " + tb.name + ": " + (tb.ticket != null ? "in use, ticket " + tb.ticket.id : "free") + ", meal " + tb.meal
					+ ", drink " + drinkLeft(tb) + " min" + (tb.clearWait ? ", clear-table wait" : ""));
		}
		out.add("tickets:");
		for (Ticket tk : tickets.values()) {
			out.add("  " + tk.id + " table " + tk.table + " guests " + guests(tk) + " type " + tk.customerType + " opened " + tk.opened
					+ (tk.closed != null ? " closed " + tk.closed : " open") + " total " + fmt(tk.total()));
			for (Row row : tk.rows) {
				out.add("    " + row.line + (row.sub ? "   sub " : " ") + row.dish + " " + Master.name(master.dish(row.dish)) + " x" + fmt(row.qty)
						+ " @" + fmt(row.price) + (row.memo.equals("") ? "" : " memo " + row.memo) + " = " + fmt(row.amount)
						+ " at " + row.time + (row.arrived ? " arrived" : ""));
			}
		}
		out.add("stock: " + stockText());
		out.add("staff calls:");
		for (Call c : calls) {
			out.add("  " + c.time + " table " + c.table + " ticket " + c.ticket + " " + c.id + " " + Master.name(master.staffCall(c.id)) + " x" + c.count);
		}
		out.add("cards:");
		for (Card c : cards.values()) {
			out.add("  " + c.no + " sex " + c.sex + " table " + c.table + " ticket " + c.ticket + (c.verified ? " verified" : "") + (c.paid ? " paid" : ""));
		}
		out.add("arrivals pending: " + arrivals);
		return out;
	}

	// ------------------------------------------------------------------ helpers

	private Tablet tablet(String ip, String cid, String mac) {
		int id;
		try {
			id = Integer.parseInt(cid, 16);
		} catch (NumberFormatException e) {
			id = 0;
		}
		Tablet found = null;
		for (Tablet t : tablets) {
			if (id > 0 && t.clientId == id) {
				found = t;
				break;
			}
		}
		for (int i = 0; found == null && i < tablets.size(); i++) {
			Tablet t = tablets.get(i);
			if (t.mac.equals(mac) && t.ip.equals(ip) || !mac.equals("") && t.mac.equals(mac)) {
				found = t;
			}
		}
		if (found == null) {
			found = new Tablet();
			found.mac = mac;
			// A client id from before a restart of the stand-in is kept.
			found.clientId = id;
			nextClient = Math.max(nextClient, id + 1);
			tablets.add(found);
		}
		found.ip = ip;
		return found;
	}

	private Table table(String id) {
		Table tb = tables.get(id);
		if (tb == null) {
			throw new IllegalArgumentException("unknown table " + id);
		}
		return tb;
	}

	private void knownDish(String id) {
		if (master.dish(id) == null) {
			throw new IllegalArgumentException("unknown dish " + id);
		}
	}

	private static String arg(List<String> a, int i) {
		if (i >= a.size()) {
			throw new IllegalArgumentException("missing argument " + (i + 1));
		}
		return a.get(i);
	}

	private Ticket findTicket(String id) {
		Ticket tk = tickets.get(id);
		if (tk == null && id.startsWith("T")) {
			tk = tickets.get(id.substring(1));
		}
		return tk;
	}

	/** The table's open ticket, opened now when it has none. */
	private Ticket ticketOf(Table tb) {
		return tb.ticket != null ? tb.ticket : openTicket(tb, "", "1");
	}

	private Ticket openTicket(Table tb, String guests, String customerType) {
		Ticket tk = new Ticket();
		tk.id = "" + nextTicket++;
		tk.table = tb.id;
		tk.guests = guests;
		tk.customerType = customerType;
		tk.opened = now("HH:mm:ss");
		tickets.put(tk.id, tk);
		tb.ticket = tk;
		return tk;
	}

	private void closeTicket(Ticket tk) {
		tk.closed = now("HH:mm:ss");
		Table tb = tables.get(tk.table);
		if (tb != null && tb.ticket == tk) {
			tb.ticket = null;
			tb.drinkUntil = 0;
			tb.clearWait = false;
		}
	}

	private List<String> setMeal(String meal, String list, String sep) {
		List<String> set = new ArrayList<String>();
		if (list.equals("0")) {
			for (Table tb : tables.values()) {
				tb.meal = meal;
			}
			set.add("all");
			return set;
		}
		for (String t : list.split(sep)) {
			Table tb = tables.get(t);
			if (tb != null) {
				tb.meal = meal;
				set.add(t);
			}
		}
		return set;
	}

	private String mealOf(String table) {
		Table tb = tables.get(table);
		return tb != null ? tb.meal : defaultMeal;
	}

	private int drinkLeft(Table tb) {
		long left = tb.drinkUntil - System.currentTimeMillis();
		return left > 0 ? (int) ((left + 59999) / 60000) : 0;
	}

	private static String guests(Ticket tk) {
		String g = tk == null ? "" : tk.guests;
		String[] p = g.split(";");
		if (p.length == 3) {
			return g;
		}
		return (g.equals("") ? "0" : p[0]) + ";0;0";
	}

	private List<Card> cardsAt(String table) {
		List<Card> at = new ArrayList<Card>();
		for (Card c : cards.values()) {
			if (c.table.equals(table)) {
				at.add(c);
			}
		}
		return at;
	}

	private String groupOf(String dish) {
		Map<String, String> d = master.dish(dish);
		return d == null ? "" : d.get("group_id");
	}

	private boolean memosKnown(String memo) {
		if (memo.length() % 3 != 0) {
			return false;
		}
		for (int i = 0; i < memo.length(); i += 3) {
			if (master.memo(memo.substring(i, i + 3)) == null) {
				return false;
			}
		}
		return true;
	}

	/** Stores one row; memo ids per unit of the main item are stored as total occurrences. */
	private Row addRow(Ticket tk, Map<String, String> d, double qty, double price, boolean sub, String memo, double mainQty, String time) {
		Row row = new Row();
		row.line = tk.nextLine++;
		row.shop = d.get("shop_id") != null ? d.get("shop_id") : "1";
		row.dish = d.get("id");
		row.qty = qty;
		row.price = price;
		row.sub = sub;
		row.time = time;
		row.amount = qty * price;
		Map<String, Integer> per = new LinkedHashMap<String, Integer>();
		for (int i = 0; i + 3 <= memo.length(); i += 3) {
			String id = memo.substring(i, i + 3);
			per.put(id, per.containsKey(id) ? per.get(id) + 1 : 1);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> e : per.entrySet()) {
			long total = Math.round(e.getValue() * mainQty);
			for (long n = 0; n < total; n++) {
				sb.append(e.getKey());
			}
			row.amount += total * Master.num(master.memo(e.getKey()), "price");
		}
		row.memo = sb.toString();
		tk.rows.add(row);
		return row;
	}

	private static void count(Map<String, Double> sum, Map<String, Integer> first, String key, double qty, int row) {
		sum.put(key, (sum.containsKey(key) ? sum.get(key) : 0) + qty);
		if (!first.containsKey(key)) {
			first.put(key, row);
		}
	}

	private static void error(Map<Integer, String> errors, int row, String code, int num) {
		if (!errors.containsKey(row)) {
			errors.put(row, row + "," + code + "," + num);
		}
	}

	private String stockText() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> e : stock.entrySet()) {
			sb.append(sb.length() == 0 ? "" : ", ").append(e.getKey()).append(' ').append(Master.name(master.dish(e.getKey()))).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	private String op() {
		return "op" + nextOp++;
	}

	private Push push(String code, String summary, String... lines) {
		Push p = new Push();
		p.code = code;
		p.head.add(op());
		p.lines.addAll(Arrays.asList(lines));
		p.summary = summary;
		return p;
	}

	private static Reply reply(String status, String summary, String... lines) {
		Reply r = new Reply();
		r.status = status;
		r.summary = summary;
		r.lines.addAll(Arrays.asList(lines));
		return r;
	}

	static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whole numbers without a decimal part ("2", "380"), others as plain decimals ("0.5"). */
	static String fmt(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e15) {
			return Long.toString((long) d);
		}
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
