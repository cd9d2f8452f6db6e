// Stands in for the app server's gateway services (service name -> handler computing its reply from StoreBackend's state).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.StoreBackend.Call;
import backend.StoreBackend.Fail;

class StoreServices {
	private final StoreBackend b;

	private StoreServices(StoreBackend b) {
		this.b = b;
	}

	static void register(StoreBackend b) {
		StoreServices s = new StoreServices(b);
		s.member();
		s.goods();
		s.finance();
		s.orders();
		s.community();
		s.coupons();
		s.direct();
		s.wholesale();
		s.activities();
		s.groupBuying();
		s.freeGet();
		s.consumerView();
		s.chat();
		s.prepayCards();
		s.topUps();
		s.figures();
	}

	// ---- helpers

	static String str(JsonObject o, String k) {
		return StoreBackend.str(o, k);
	}

	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	static BigDecimal money(String v) throws Fail {
		try {
			return new BigDecimal(v.isEmpty() ? "0" : v.trim());
		} catch (NumberFormatException e) {
			throw new Fail("金额格式错误:" + v);
		}
	}

	static String fmt(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	JsonObject store() {
		return b.store();
	}

	String storeId() {
		return str(store(), "member_id");
	}

	JsonObject profile() {
		return store().getAsJsonObject("profile");
	}

	/** The asset record of a member: the store's own or a consumer's. */
	JsonObject asset(String memberId) throws Fail {
		if (memberId.equals(storeId()))
			return store().getAsJsonObject("asset");
		JsonObject c = b.find("consumers", "member_id", memberId);
		if (c == null)
			throw new Fail("会员不存在");
		return c;
	}

	JsonObject consumer(String key, String value) throws Fail {
		JsonObject c = value.isEmpty() ? null : b.find("consumers", key, value);
		if (c == null)
			throw new Fail("会员不存在");
		return c;
	}

	void addCash(String memberId, BigDecimal amount, String detail) throws Fail {
		JsonObject a = asset(memberId);
		BigDecimal balance = money(str(a, "cash_balance")).add(amount);
		if (balance.signum() < 0)
			throw new Fail("余额不足");
		a.addProperty("cash_balance", fmt(balance));
		b.rows("cash_logs").add(obj("member_id", memberId, "amount", fmt(amount), "detail", detail, "tracked_date", now()));
	}

	void addGold(String memberId, long gold, String detail) throws Fail {
		JsonObject a = asset(memberId);
		long balance = Long.parseLong(str(a, "gold").isEmpty() ? "0" : str(a, "gold")) + gold;
		if (balance < 0)
			throw new Fail("金币不足");
		a.addProperty("gold", String.valueOf(balance));
		b.rows("gold_logs").add(obj("member_id", memberId, "amount", String.valueOf(gold), "detail", detail, "tracked_date", now()));
	}

	/** list + page for the requested page (all rows when no page was sent). */
	static JsonObject paged(Call c, List<JsonObject> all) {
		int no = 1;
		int size = all.size() == 0 ? 10 : all.size();
		if (c.page != null) {
			no = Integer.parseInt(str(c.page, "page_no").isEmpty() ? "1" : str(c.page, "page_no"));
			size = Integer.parseInt(str(c.page, "page_size").isEmpty() ? "10" : str(c.page, "page_size"));
		}
		JsonArray list = new JsonArray();
		for (int i = (no - 1) * size; i < all.size() && i < no * size; i++)
			list.add(all.get(i));
		JsonObject page = new JsonObject();
		page.addProperty("page_no", no);
		page.addProperty("page_size", size);
		page.addProperty("total_count", all.size());
		page.addProperty("total_page", (all.size() + size - 1) / size);
		JsonObject d = new JsonObject();
		d.add("list", list);
		d.add("page", page);
		return d;
	}

	interface Test {
		boolean ok(JsonObject o);
	}

	List<JsonObject> select(String table, Test t) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : b.rows(table))
			if (t.ok(e.getAsJsonObject()))
				out.add(e.getAsJsonObject());
		return out;
	}

	List<JsonObject> newestFirst(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = rows.size() - 1; i >= 0; i--)
			out.add(rows.get(i));
		return out;
	}

	JsonObject row(String table, String key, String value) throws Fail {
		JsonObject o = b.find(table, key, value);
		if (o == null)
			throw new Fail("记录不存在:" + key + "=" + value);
		return o;
	}

	/** Copies the params onto a row (non-string values as JSON text). */
	static void merge(JsonObject row, JsonObject params, String... skip) {
		outer: for (Map.Entry<String, JsonElement> e : params.entrySet()) {
			for (String k : skip)
				if (k.equals(e.getKey()))
					continue outer;
			JsonElement v = e.getValue();
			row.addProperty(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
	}

	/** Doc ids in a JSON-array text like [{"path_id":"x"}] under the given key. */
	static List<String> idsIn(String jsonText, String key) {
		List<String> ids = new ArrayList<String>();
		try {
			for (JsonElement e : new JsonParser().parse(jsonText).getAsJsonArray())
				if (e.isJsonObject())
					ids.add(str(e.getAsJsonObject(), key));
		} catch (RuntimeException e) {
		}
		return ids;
	}

	void checkStore(String memberId) throws Fail {
		if (!memberId.equals(storeId()))
			throw new Fail("店铺不存在");
	}

	// ---- /openapi/member

	private void member() {
		b.on("member.storeFind", c -> {
			checkStore(c.need("member_id"));
			JsonObject d = profile().deepCopy();
			d.addProperty("member_id", storeId());
			return d;
		});
		b.on("member.storeDetailFind", c -> {
			checkStore(c.need("stores_id"));
			JsonObject p = profile();
			JsonObject detail = p.deepCopy();
			detail.addProperty("stores_id", storeId());
			detail.addProperty("member_id", storeId());
			detail.addProperty("deliveried_scope", str(p, "deliveried_range"));
			List<String> ids = new ArrayList<String>();
			ids.add(str(p, "head_pic_path"));
			ids.add(str(p, "neighbor_pic_path"));
			ids.add(str(p, "logo_pic_path"));
			ids.addAll(idsIn(str(p, "stores_thumbnail_path"), "path_id"));
			ids.addAll(idsIn(str(p, "activity_pic_info"), "path_id"));
			JsonObject d = new JsonObject();
			d.add("detail", detail);
			d.add("doc_url", b.docUrls(ids));
			return d;
		});
		b.on("member.storeEdit", c -> {
			checkStore(c.need("member_id"));
			merge(profile(), c.p, "member_id");
			return new JsonObject();
		});
		b.on("member.storeActivityPaymentFind", c -> {
			checkStore(c.need("stores_id"));
			return store().getAsJsonArray("activity_payment");
		});
		b.on("member.storeActivityPaymentEdit", c -> {
			JsonArray in = new JsonParser().parse(c.need("store_activity")).getAsJsonArray();
			JsonArray current = store().getAsJsonArray("activity_payment");
			for (JsonElement e : in) {
				JsonObject a = e.getAsJsonObject();
				checkStore(str(a, "stores_id"));
				JsonObject target = null;
				for (JsonElement x : current)
					if (str(x.getAsJsonObject(), "activity").equals(str(a, "activity")))
						target = x.getAsJsonObject();
				if (target == null) {
					target = new JsonObject();
					current.add(target);
				}
				merge(target, a, "stores_id");
			}
			return new JsonObject();
		});
		b.on("stores.stores.storesBusinessInfoFind", c -> {
			checkStore(c.need("stores_id"));
			JsonObject p = profile();
			return obj("deliveried_range", str(p, "deliveried_range"), "opening_time", str(p, "opening_time"),
					"over_amount", str(p, "over_amount"));
		});
		b.on("stores.stores.stageStoresFind", c -> {
			checkStore(c.need("stores_id"));
			return obj("is_stage_hpt", str(profile(), "is_stage_hpt"), "is_stage_hyd", str(profile(), "is_stage_hyd"));
		});
		b.on("stores.stores.stageStoresEdit", c -> {
			checkStore(c.need("stores_id"));
			profile().addProperty("is_stage_hpt", c.need("is_stage_hpt"));
			profile().addProperty("is_stage_hyd", c.need("is_stage_hyd"));
			return new JsonObject();
		});
		b.on("member.memberInfoFindByMobile", c -> {
			JsonObject m = consumer("mobile", c.need("mobile"));
			return obj("consumer_id", str(m, "member_id"), "member_id", str(m, "member_id"), "mobile", str(m, "mobile"),
					"nick_name", str(m, "nick_name"), "address", str(m, "address"));
		});
		b.on("member.storesRelConsumerList", c -> consumerList(c, false));
		b.on("member.storesRelConsumerAssetList", c -> consumerList(c, true));
		b.on("stores.app.storesMemberRelCreate", c -> {
			checkStore(c.need("stores_id"));
			consumer("member_id", c.need("consumer_id")).addProperty("stores_id", storeId());
			return new JsonObject();
		});
		b.on("memberExternalAccount.app.memberExternalAccountListFind", c -> {
			String memberId = c.need("member_id");
			JsonArray list = new JsonArray();
			for (JsonObject a : select("external_accounts", o -> memberId.equals(str(o, "member_id"))))
				list.add(a);
			JsonObject d = new JsonObject();
			d.add("list", list);
			return d;
		});
		b.on("memberExternalAccount.app.memberExternalAccountCreate", c -> {
			JsonObject a = new JsonObject();
			merge(a, c.p);
			a.addProperty("account_id", b.nextId());
			b.rows("external_accounts").add(a);
			return obj("account_id", str(a, "account_id"));
		});
		b.on("memberExternalAccount.app.memberExternalAccountEdit", c -> {
			merge(row("external_accounts", "account_id", c.need("account_id")), c.p);
			return new JsonObject();
		});
		b.on("member.appMsgNotifyFind", c -> {
			checkStore(c.need("member_id"));
			return b.rows("messages");
		});
	}

	JsonObject consumerList(Call c, boolean assets) throws Fail {
		checkStore(c.need("stores_id"));
		JsonArray list = new JsonArray();
		List<String> pics = new ArrayList<String>();
		for (JsonObject m : select("consumers", o -> storeId().equals(str(o, "stores_id")))) {
			JsonObject o = obj("consumer_id", str(m, "member_id"), "nick_name", str(m, "nick_name"), "mobile",
					str(m, "mobile"), "head_pic_path", str(m, "head_pic_path"));
			if (assets) {
				o.addProperty("cash_balance", str(m, "cash_balance"));
				o.addProperty("gold", str(m, "gold"));
			}
			pics.add(str(m, "head_pic_path"));
			list.add(o);
		}
		JsonObject d = new JsonObject();
		d.add("list", list);
		d.add("doc_url", b.docUrls(pics));
		return d;
	}

	// ---- /openapi/goods

	private void goods() {
		b.on("storesGoods.stores.goodsListPageFind", c -> {
			checkStore(c.need("stores_id"));
			String name = c.get("item_name");
			String source = c.get("product_source");
			List<JsonObject> rows = newestFirst(select("goods", o -> storeId().equals(str(o, "stores_id"))
					&& (name.isEmpty() || str(o, "goods_name").contains(name) || str(o, "barcode").contains(name))
					&& flag(c, o, "is_discount") && flag(c, o, "is_sell") && flag(c, o, "is_show")
					&& (source.isEmpty() || source.equals(str(o, "product_source")))));
			JsonObject d = paged(c, rows);
			List<String> pics = new ArrayList<String>();
			for (JsonElement e : d.getAsJsonArray("list"))
				pics.add(str(e.getAsJsonObject(), "image_info"));
			d.add("doc_url", b.docUrls(pics));
			return d;
		});
		b.on("storesGoods.stores.goodsDetailFind", c -> {
			JsonObject g = row("goods", "stores_goods_id", c.need("stores_goods_id"));
			JsonObject detail = g.deepCopy();
			JsonArray urls = new JsonArray();
			for (String path : idsIn(str(g, "pic_detail_info"), "path")) {
				urls.add(path.isEmpty() ? new JsonObject() : obj("path", b.docUrl(path)));
			}
			detail.addProperty("pic_detail_info_url", urls.toString());
			JsonObject d = new JsonObject();
			d.add("detail", detail);
			return d;
		});
		b.on("storesGoods.stores.goodsCreate", c -> {
			checkStore(c.need("stores_id"));
			c.need("goods_name");
			c.need("market_price");
			JsonObject g = new JsonObject();
			merge(g, c.p);
			g.addProperty("stores_goods_id", b.nextId());
			g.addProperty("sale_qty", "0");
			g.addProperty("is_offline", "N");
			if (str(g, "product_source").isEmpty())
				g.addProperty("product_source", "zidingyi");
			g.addProperty("created_date", now());
			b.rows("goods").add(g);
			return obj("stores_goods_id", str(g, "stores_goods_id"));
		});
		b.on("storesGoods.stores.goodsEdit", c -> {
			JsonObject g = row("goods", "stores_goods_id", c.need("stores_goods_id"));
			merge(g, c.p, "stores_goods_id", "stores_id");
			return new JsonObject();
		});
		b.on("storesGoods.stores.goodsDelete", c -> {
			JsonObject g = row("goods", "stores_goods_id", c.need("stores_goods_id"));
			b.rows("goods").remove(g);
			return new JsonObject();
		});
		b.on("storesGoods.stores.goodsSaleStatusEdit", c -> {
			String v = c.need("is_offline");
			if (!v.equals("Y") && !v.equals("N"))
				throw new Fail("is_offline只能是Y或N");
			row("goods", "stores_goods_id", c.need("stores_goods_id")).addProperty("is_offline", v);
			return new JsonObject();
		});
		b.on("storesGoods.stores.stockReplenish", c -> {
			JsonObject g = row("goods", "stores_goods_id", c.need("stores_goods_id"));
			BigDecimal qty = money(c.need("qty"));
			if (qty.signum() <= 0)
				throw new Fail("补货数量必须大于0");
			g.addProperty("sale_qty", money(str(g, "sale_qty")).add(qty).stripTrailingZeros().toPlainString());
			if (!c.get("cost_price").isEmpty())
				g.addProperty("cost_price", c.get("cost_price"));
			JsonObject log = new JsonObject();
			merge(log, c.p);
			log.addProperty("created_date", now());
			b.rows("stock_logs").add(log);
			return new JsonObject();
		});
		b.on("storesGoods.stores.goodsCodeFind", c -> {
			long next = b.db.get("goods_code_seq").getAsLong() + 1;
			b.db.addProperty("goods_code_seq", next);
			return obj("goods_code", String.format("%08d", next));
		});
		b.on("storesGoods.stores.specificationUnitFind", c -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : b.rows("units"))
				a.add(obj("content", e.getAsString()));
			return a;
		});
		b.on("goods.itemStoreGroupTypeFind", c -> b.db.getAsJsonObject("goods_categories"));
		b.on("storesGoods.stores.cashierGoodsListPageFind", c -> {
			checkStore(c.need("stores_id"));
			String barcode = c.get("barcode");
			String show = c.get("is_show");
			return paged(c, select("goods", o -> storeId().equals(str(o, "stores_id")) && !"Y".equals(str(o, "is_offline"))
					&& (barcode.isEmpty() || barcode.equals(str(o, "barcode")))
					&& (show.isEmpty() || show.equals(str(o, "is_show")))));
		});
		b.on("goods.itemFind", c -> {
			JsonObject item = b.find("items", "barcode", c.need("barcode"));
			return item == null ? obj("barcode", c.get("barcode"), "item_name", "") : item;
		});
		b.on("storesGoods.stores.isSellGoodsCountForStoresSale", c -> {
			checkStore(c.need("stores_id"));
			int n = select("goods", o -> storeId().equals(str(o, "stores_id")) && "Y".equals(str(o, "is_sell"))).size();
			return obj("is_sell_goods_count", String.valueOf(n));
		});
	}

	static boolean flag(Call c, JsonObject o, String key) {
		String v = c.get(key);
		return v.isEmpty() || v.equals(str(o, key));
	}

	// ---- /openapi/finance

	private void finance() {
		b.on("finance.memberAssetFind", c -> {
			JsonObject a = asset(c.need("member_id"));
			return obj("cash_balance", str(a, "cash_balance"), "cash_froze", str(a, "cash_froze"), "credit_balance",
					str(a, "credit_balance"), "gold", str(a, "gold"), "voucher_balance", str(a, "voucher_balance"));
		});
		b.on("finance.usableCashBalanceFind", c -> {
			JsonObject a = asset(c.need("member_id"));
			return obj("usable_cash_balance", str(a, "cash_balance"));
		});
		b.on("finance.memberCashLogPageFind", c -> logPage(c, "cash_logs"));
		b.on("finance.memberGoldLogPageFind", c -> logPage(c, "gold_logs"));
		b.on("finance.memberVoucherLogPageFind", c -> logPage(c, "voucher_logs"));
		b.on("finance.memberCapitalAccountFind", c -> {
			checkStore(c.need("member_id"));
			JsonObject a = store().getAsJsonObject("capital_account");
			return a == null ? new JsonObject() : a;
		});
		b.on("finance.memberCapitalAccountApplicationCreate", c -> {
			checkStore(c.need("member_id"));
			c.need("capital_account");
			JsonObject a = new JsonObject();
			merge(a, c.p, "member_id", "member_type_key");
			store().add("capital_account", a);
			return new JsonObject();
		});
		b.on("finance.balanceWithdraw", c -> {
			String memberId = c.need("member_id");
			checkStore(memberId);
			if (store().get("capital_account") == null)
				throw new Fail("未绑定银行卡");
			BigDecimal amount = money(c.need("amount"));
			if (amount.signum() <= 0)
				throw new Fail("提现金额必须大于0");
			addCash(memberId, amount.negate(), c.get("detail").isEmpty() ? "提现" : c.get("detail"));
			b.rows("withdrawals").add(obj("member_id", memberId, "amount", fmt(amount), "out_trade_no", c.get("out_trade_no"),
					"created_date", now()));
			return new JsonObject();
		});
		b.on("finance.goldExchangeCash", c -> {
			String memberId = c.need("member_id");
			long gold = money(c.need("gold")).longValue();
			if (gold <= 0)
				throw new Fail("金币数量必须大于0");
			addGold(memberId, -gold, "金币兑换现金");
			addCash(memberId, money(str(b.db, "gold_cash_rate")).multiply(BigDecimal.valueOf(gold)), "金币兑换现金");
			return new JsonObject();
		});
		b.on("finance.storesCashierCreate", c -> {
			checkStore(c.need("stores_id"));
			c.need("flow_no");
			money(c.need("pay_amount"));
			JsonObject r = new JsonObject();
			merge(r, c.p);
			r.addProperty("created_date", now());
			b.rows("cashiers").add(r);
			return new JsonObject();
		});
		b.on("finance.storesCashierFind", c -> {
			checkStore(c.need("member_id"));
			String day = c.need("created_date");
			JsonArray a = new JsonArray();
			for (JsonObject r : newestFirst(cashiersOn(day)))
				a.add(r);
			return a;
		});
		b.on("finance.storeCashCount", c -> {
			checkStore(c.need("member_id"));
			BigDecimal all = BigDecimal.ZERO;
			BigDecimal cash = BigDecimal.ZERO;
			List<JsonObject> rows = cashiersOn(c.need("transaction_date"));
			for (JsonObject r : rows) {
				all = all.add(money(str(r, "pay_amount")));
				if ("ZFFS_04".equals(str(r, "payment_way_key")))
					cash = cash.add(money(str(r, "pay_amount")));
			}
			return obj("in_sum", fmt(all), "in_case_sum", fmt(cash), "num_count", String.valueOf(rows.size()));
		});
		b.on("finance.balanceCashier", c -> {
			BigDecimal amount = money(c.need("amount"));
			if (amount.signum() <= 0)
				throw new Fail("金额必须大于0");
			String seller = c.need("seller_id");
			checkStore(seller);
			JsonObject buyer = c.get("card_no").isEmpty() ? consumer("member_id", c.need("buyer_id"))
					: consumer("card_no", c.get("card_no"));
			if (money(str(buyer, "cash_balance")).compareTo(amount) < 0)
				throw new Fail("消费者余额不足");
			addCash(str(buyer, "member_id"), amount.negate(), c.get("detail"));
			addCash(seller, amount, c.get("detail"));
			JsonObject t = transaction(c, str(buyer, "member_id"), amount, "completed");
			return obj("transaction_no", str(t, "transaction_no"));
		});
		b.on("finance.balancePay", c -> {
			c.need("auth_code");
			checkStore(c.need("seller_id"));
			JsonObject t = transaction(c, c.get("buyer_id"), money(c.need("amount")), "unpaid");
			return obj("transaction_no", str(t, "transaction_no"));
		});
		b.on("finance.wechatBarCodePay", c -> {
			c.need("auth_code");
			JsonObject t = transaction(c, "", money(c.need("total_fee")), "unpaid");
			t.addProperty("seller_id", str(c.session, "member_id"));
			return obj("transaction_no", str(t, "transaction_no"));
		});
		b.on("trade.transactionStatusFind", c -> obj("transaction_status",
				str(row("transactions", "transaction_no", c.need("transaction_no")), "transaction_status")));
		b.on("trade.tradeCodeVerify", c -> {
			JsonObject m = consumer("pay_code", c.need("security_code"));
			return obj("member_id", str(m, "member_id"), "mobile", str(m, "mobile"), "nick_name", str(m, "nick_name"));
		});
		b.on("finance.storesPrepayCardScan", c -> {
			JsonObject m = consumer("card_no", c.need("card_no"));
			return obj("member_id", str(m, "member_id"), "nick_name", str(m, "nick_name"), "usable_balance",
					str(m, "cash_balance"), "cash_balance", str(m, "cash_balance"), "gold", str(m, "gold"));
		});
		b.on("finance.storesUnfreezeBalanceForConsumer", c -> {
			checkStore(c.need("stores_id"));
			JsonObject m = consumer("member_id", c.need("consumer_id"));
			BigDecimal froze = money(str(m, "cash_froze"));
			if (froze.signum() <= 0)
				throw new Fail("没有冻结金额");
			m.addProperty("cash_froze", "0.00");
			addCash(str(m, "member_id"), froze, "解冻");
			return new JsonObject();
		});
		b.on("finance.storeCashierPromotion", c -> {
			String buyer = c.get("buyer_id");
			long gold = money(c.get("reward_gold")).longValue();
			BigDecimal rebate = money(c.get("rebate_cash"));
			if (!buyer.isEmpty() && gold > 0)
				addGold(buyer, gold, "消费奖励");
			if (!buyer.isEmpty() && rebate.signum() > 0) {
				addCash(c.need("seller_id"), rebate.negate(), "消费返现");
				addCash(buyer, rebate, "消费返现");
			}
			return new JsonObject();
		});
	}

	JsonObject logPage(Call c, String table) throws Fail {
		String memberId = c.need("member_id");
		asset(memberId);
		String from = c.get("tracked_date_start");
		String to = c.get("tracked_date_end");
		return paged(c, newestFirst(select(table, o -> memberId.equals(str(o, "member_id"))
				&& (from.isEmpty() || str(o, "tracked_date").compareTo(from) >= 0)
				&& (to.isEmpty() || str(o, "tracked_date").compareTo(to + " 23:59:59") <= 0))));
	}

	List<JsonObject> cashiersOn(String day) {
		return select("cashiers", o -> storeId().equals(str(o, "stores_id")) && str(o, "created_date").startsWith(day));
	}

	JsonObject transaction(Call c, String buyer, BigDecimal amount, String status) {
		JsonObject t = new JsonObject();
		t.addProperty("transaction_no", "T" + b.nextId());
		t.addProperty("out_trade_no", c.get("out_trade_no"));
		t.addProperty("amount", fmt(amount));
		t.addProperty("buyer_id", buyer);
		t.addProperty("seller_id", c.get("seller_id"));
		t.addProperty("payment_way_key", c.get("payment_way_key"));
		t.addProperty("detail", c.get("detail"));
		t.addProperty("transaction_status", status);
		t.addProperty("created_date", now());
		b.rows("transactions").add(t);
		return t;
	}

	/** Ties a provider transaction to an order row: markPaid moves the row's status from -> to. */
	static void link(JsonObject t, String table, String key, String id, String from, String to) {
		t.addProperty("order_table", table);
		t.addProperty("order_key", key);
		t.addProperty("order_id", id);
		t.addProperty("order_from", from);
		t.addProperty("order_to", to);
	}

	/** What the app hands to the Alipay / WeChat SDK for an unpaid transaction; the provider alone completes it. */
	JsonElement providerReply(JsonObject t, String way, boolean alipayObject) throws Fail {
		if (way.equals("ZFFS_01")) {
			String order = "out_trade_no=" + str(t, "transaction_no") + "&total_fee=" + str(t, "amount") + "&subject="
					+ str(t, "out_trade_no");
			return alipayObject ? obj("alipay_params", order) : new JsonPrimitive(order);
		}
		if (!way.equals("ZFFS_02"))
			throw new Fail("不支持的支付方式:" + way);
		return obj("transaction_no", str(t, "transaction_no"), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
				"sign", b.randomHex(), "partnerid", "partner", "package", "Sign=WXPay", "noncestr", b.randomHex(),
				"appid", "app", "prepayid", "wx" + str(t, "transaction_no"));
	}

	// ---- /openapi/opsorder

	private void orders() {
		b.on("order.pcOrderPayedNum", c -> {
			checkStore(c.need("stores_id"));
			return obj("count_num", String.valueOf(payedOrders()));
		});
		b.on("order.pcOrderDetailPageFind", c -> {
			checkStore(c.need("stores_id"));
			String code = c.get("loaded_code");
			JsonObject d = paged(c, newestFirst(select("pc_orders", o -> storeId().equals(str(o, "stores_id"))
					&& !"2".equals(str(o, "type")) && (code.isEmpty() || code.equals(str(o, "loaded_code"))))));
			List<String> pics = new ArrayList<String>();
			for (JsonElement e : d.getAsJsonArray("list"))
				for (JsonElement i : e.getAsJsonObject().getAsJsonArray("itemList"))
					pics.add(str(i.getAsJsonObject(), "item_image_info"));
			d.add("doc_url", b.docUrls(pics));
			d.addProperty("payed_num", String.valueOf(payedOrders()));
			return d;
		});
		b.on("order.pcOrderDeliver", c -> orderStatus(c, "payed", "delivered"));
		b.on("order.pcOrderCancelled", c -> orderStatus(c, "payed", "cancelled"));
		b.on("order.orderByloadedCodeForStoresFind", c -> {
			checkStore(c.need("stores_id"));
			String code = c.need("loaded_code");
			JsonArray list = new JsonArray();
			for (JsonObject o : select("pc_orders", o -> storeId().equals(str(o, "stores_id")) && code.equals(str(o, "loaded_code")))) {
				JsonObject r = obj("order_id", str(o, "order_id"), "order_no", str(o, "order_no"), "loaded_code", code,
						"order_date", str(o, "order_date"), "contact_person", str(o, "contact_person"), "contact_tel",
						str(o, "contact_tel"), "type", "pc", "status", str(o, "status"));
				JsonArray goods = new JsonArray();
				for (JsonElement i : o.getAsJsonArray("itemList"))
					goods.add(obj("goods_title", str(i.getAsJsonObject(), "item_name"), "qty", str(i.getAsJsonObject(), "item_qty")));
				r.addProperty("goods_list", goods.toString());
				r.addProperty("item_num", str(o, "item_num"));
				list.add(r);
			}
			JsonObject d = new JsonObject();
			d.add("list", list);
			return d;
		});
		b.on("odTask.stores.odTaskNewCountForStoresFind", c -> {
			checkStore(c.need("member_id"));
			return obj("task_count", String.valueOf(newTasks(c.get("area_id")).size()));
		});
		b.on("odTask.stores.odTaskNewListPageFind", c -> {
			checkStore(c.need("member_id"));
			return paged(c, newTasks(c.get("area_id")));
		});
		b.on("odTask.stores.odTaskDetailFind", c -> {
			JsonObject t = row("tasks", "task_id", c.need("task_id"));
			JsonObject d = new JsonObject();
			d.add("detail", t);
			d.add("doc_url", b.docUrls(idsIn(str(t, "json_data"), "path_id")));
			return d;
		});
		b.on("odTask.stores.odTaskJoin", c -> {
			String memberId = c.need("member_id");
			checkStore(memberId);
			JsonObject t = row("tasks", "task_id", c.need("task_id"));
			if (joined(str(t, "task_id")))
				throw new Fail("已领取该任务");
			JsonObject p = t.deepCopy();
			p.addProperty("processing_id", b.nextId());
			p.addProperty("member_id", memberId);
			p.addProperty("status", "processing");
			b.rows("task_processings").add(p);
			taskLog(str(p, "processing_id"), "领取任务");
			return obj("processing_id", str(p, "processing_id"));
		});
		b.on("odTask.stores.odTaskProcessingListPageFind", c -> {
			checkStore(c.need("member_id"));
			String status = c.get("status");
			return paged(c, newestFirst(select("task_processings", o -> storeId().equals(str(o, "member_id"))
					&& (status.isEmpty() || ("," + status + ",").contains("," + str(o, "status") + ",")))));
		});
		b.on("odTask.stores.odTaskProcessingDetailFind", c -> {
			JsonObject p = row("task_processings", "processing_id", c.need("processing_id"));
			JsonObject d = new JsonObject();
			d.add("detail", p);
			List<String> ids = idsIn(str(p, "json_data"), "path_id");
			ids.addAll(idsIn(str(row("tasks", "task_id", str(p, "task_id")), "json_data"), "path_id"));
			d.add("doc_url", b.docUrls(ids));
			return d;
		});
		b.on("odTask.stores.odTaskProcessingSubmit", c -> {
			JsonObject p = row("task_processings", "processing_id", c.need("processing_id"));
			p.addProperty("json_data", c.need("json_data"));
			p.addProperty("status", "submitted");
			p.addProperty("submitted_date", now());
			taskLog(str(p, "processing_id"), "提交任务");
			return new JsonObject();
		});
		b.on("odTask.app.odTaskProcessingLogListPageFind", c -> {
			String id = c.need("processing_id");
			return paged(c, newestFirst(select("task_logs", o -> id.equals(str(o, "processing_id")))));
		});
	}

	int payedOrders() {
		return select("pc_orders", o -> storeId().equals(str(o, "stores_id")) && !"2".equals(str(o, "type"))
				&& "payed".equals(str(o, "status"))).size();
	}

	JsonObject orderStatus(Call c, String from, String to) throws Fail {
		JsonObject o = row("pc_orders", "order_id", c.need("order_id"));
		if (!from.equals(str(o, "status")))
			throw new Fail("订单状态不允许此操作");
		o.addProperty("status", to);
		return new JsonObject();
	}

	boolean joined(String taskId) {
		return !select("task_processings", o -> taskId.equals(str(o, "task_id")) && storeId().equals(str(o, "member_id"))).isEmpty();
	}

	List<JsonObject> newTasks(String areaId) {
		return select("tasks", o -> "open".equals(str(o, "status")) && !joined(str(o, "task_id"))
				&& (str(o, "area_id").isEmpty() || str(o, "area_id").equals(areaId)));
	}

	void taskLog(String processingId, String event) {
		b.rows("task_logs").add(obj("processing_id", processingId, "event_desc", event, "tracked_date", now()));
	}

	// ---- /openapi/community

	private void community() {
		b.on("chat.getIMUserLoginInfo", c -> {
			String memberId = c.need("member_id");
			JsonObject u = b.find("im_users", "member_id", memberId);
			if (u == null) {
				u = obj("member_id", memberId, "member_type_key", c.get("member_type_key"), "im_user_id", "im" + b.nextId(),
						"nickname", c.get("nickname"), "head_pic_path", c.get("head_pic_path"));
				b.rows("im_users").add(u);
			}
			return obj("im_user_id", str(u, "im_user_id"), "nickname", str(u, "nickname"), "head_pic_path", str(u, "head_pic_path"));
		});
		b.on("chat.getIMUserDetail", c -> {
			JsonObject u = row("im_users", "im_user_id", c.need("im_user_id"));
			return obj("im_user_id", str(u, "im_user_id"), "nickname", str(u, "nickname"), "head_pic_path", str(u, "head_pic_path"));
		});
		b.on("live.addUserToLiveRoom", c -> {
			b.rows("live_room_users").add(obj("room_id", c.need("room_id"), "im_user_id", c.need("im_user_id")));
			return new JsonObject();
		});
	}

	// ---- coupons (on /openapi/goods)

	/** The coupon code: the app sends it under a blank key. */
	static String couponCode(Call c) throws Fail {
		String code = c.get("coupon_code").isEmpty() ? c.get("") : c.get("coupon_code");
		if (code.isEmpty())
			throw new Fail("缺少参数:coupon_code");
		return code;
	}

	static boolean active(JsonObject coupon) {
		String st = str(coupon, "status");
		return !st.equals("off_shelf") && !st.equals("reject");
	}

	JsonObject couponDocs(List<JsonObject> coupons) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject o : coupons)
			for (String id : str(o, "pic_path").split(","))
				ids.add(id);
		return b.docUrls(ids);
	}

	private void coupons() {
		b.on("goods.couponIssueApply", c -> {
			checkStore(c.need("member_id"));
			c.need("title");
			int issued = money(c.need("issued_num")).intValue();
			if (issued <= 0)
				throw new Fail("发行数量必须大于0");
			JsonObject o = new JsonObject();
			merge(o, c.p, "");
			o.addProperty("pic_path", c.get("pic_path").isEmpty() ? c.get("") : c.get("pic_path"));
			o.addProperty("item_id", b.nextId());
			o.addProperty("status", "on_shelf");
			o.addProperty("issued_num", String.valueOf(issued));
			o.addProperty("onsell_num", String.valueOf(issued));
			o.addProperty("used_num", "0");
			o.addProperty("verified_num", "0");
			o.addProperty("issued_date", now());
			b.rows("coupons").add(o);
			return obj("item_id", str(o, "item_id"));
		});
		b.on("goods.couponListFindForStores", c -> {
			checkStore(c.need("stores_id"));
			List<JsonObject> rows = newestFirst(select("coupons", o -> storeId().equals(str(o, "member_id"))));
			JsonArray list = new JsonArray();
			for (JsonObject o : rows)
				list.add(o);
			JsonObject d = new JsonObject();
			d.add("list", list);
			d.add("doc_url", couponDocs(rows));
			return d;
		});
		b.on("goods.couponDetailForStoresFind", c -> {
			JsonObject o = row("coupons", "item_id", c.need("item_id"));
			JsonArray detail = new JsonArray();
			detail.add(o);
			JsonObject d = new JsonObject();
			d.add("detail", detail);
			List<JsonObject> one = new ArrayList<JsonObject>();
			one.add(o);
			d.add("doc_url", couponDocs(one));
			return d;
		});
		b.on("goods.sysitemItemOffShelf", c -> {
			JsonObject o = row("coupons", "item_id", c.need("item_id"));
			o.addProperty("status", "off_shelf");
			o.addProperty("remark", c.get("remark"));
			return new JsonObject();
		});
		b.on("goods.batchHandoutCoupon", c -> {
			JsonObject o = row("coupons", "item_id", c.need("item_id"));
			if (!active(o))
				throw new Fail("优惠券已下架");
			String[] ids = c.need("member_id").split(",");
			int left = Integer.parseInt(str(o, "onsell_num"));
			if (ids.length > left)
				throw new Fail("优惠券数量不足");
			for (String id : ids) {
				consumer("member_id", id);
				b.rows("coupon_codes").add(obj("coupon_code", b.randomDigits(12), "item_id", str(o, "item_id"), "consumer_id", id,
						"status", "unused", "created_date", now()));
			}
			o.addProperty("onsell_num", String.valueOf(left - ids.length));
			o.addProperty("used_num", String.valueOf(Integer.parseInt(str(o, "used_num")) + ids.length));
			return new JsonObject();
		});
		b.on("goods.couponValidateFindForStores", c -> {
			JsonObject code = row("coupon_codes", "coupon_code", couponCode(c));
			JsonObject coupon = row("coupons", "item_id", str(code, "item_id"));
			checkStore(str(coupon, "member_id"));
			JsonObject d = coupon.deepCopy();
			merge(d, code);
			return d;
		});
		b.on("goods.couponValidate", c -> {
			JsonObject code = row("coupon_codes", "coupon_code", couponCode(c));
			JsonObject coupon = row("coupons", "item_id", str(code, "item_id"));
			checkStore(str(coupon, "member_id"));
			if ("verified".equals(str(code, "status")))
				throw new Fail("优惠券已核销");
			code.addProperty("status", "verified");
			code.addProperty("verified_date", now());
			coupon.addProperty("verified_num", String.valueOf(Integer.parseInt(str(coupon, "verified_num")) + 1));
			return new JsonObject();
		});
		b.on("goods.storesCouponTotal", c -> {
			checkStore(c.need("member_id"));
			int onsell = 0, verified = 0, used = 0;
			for (JsonObject o : select("coupons", o -> storeId().equals(str(o, "member_id")))) {
				onsell += Integer.parseInt(str(o, "onsell_num"));
				verified += Integer.parseInt(str(o, "verified_num"));
				used += Integer.parseInt(str(o, "used_num"));
			}
			return obj("total_onsell_num", String.valueOf(onsell), "total_verified_num", String.valueOf(verified),
					"total_used_num", String.valueOf(used));
		});
		b.on("goods.storesActivityCount", c -> {
			checkStore(c.need("stores_id"));
			int coupons = select("coupons", o -> storeId().equals(str(o, "member_id")) && active(o)).size();
			int groups = select("group_orders", o -> storeId().equals(str(o, "member_id")) && "activing".equals(str(o, "status"))).size();
			int draws = select("ld_activities", o -> storeId().equals(str(o, "stores_id")) && "processing".equals(str(o, "status"))).size();
			return obj("coupon_count", String.valueOf(coupons), "group_booking_count", String.valueOf(groups), "ld_activity_count",
					String.valueOf(draws));
		});
	}

	// ---- direct paths beside the gateway

	private void direct() {
		b.on("/openapi/trade/reg", c -> {
			JsonObject f = obj("flow_no", "F" + b.nextId(), "security_code", b.randomDigits(6), "created_date", now());
			b.rows("receive_flows").add(f);
			return obj("flow_no", str(f, "flow_no"), "security_code", str(f, "security_code"));
		});
		b.on("/openapi/trade/verify", c -> {
			JsonObject f = row("receive_flows", "flow_no", c.need("flow_no"));
			if (!str(f, "security_code").equals(c.need("security_code")))
				throw new Fail("校验失败");
			return new JsonObject();
		});
		b.on("/openapi/statistic/member/unfreeze_info", c -> {
			JsonObject m = consumer("member_id", c.need("member_id"));
			return obj("mobile", str(m, "mobile"), "cash_balance", str(m, "cash_balance"), "cash_froze", str(m, "cash_froze"),
					"gold", str(m, "gold"), "total_num", str(m, "total_num").isEmpty() ? "0" : str(m, "total_num"),
					"violation_num", str(m, "violation_num").isEmpty() ? "0" : str(m, "violation_num"));
		});
		b.on("/openapi/user/get_member_id_by_mobile", c -> obj("member_id", str(consumer("mobile", c.need("mobile")), "member_id")));
		b.on("/openapi/user/feedback", c -> {
			JsonObject f = new JsonObject();
			for (String k : new String[] { "attchment", "category", "contact", "data_source", "desc1" })
				f.addProperty(k, c.get(k));
			f.addProperty("member_id", str(c.session, "member_id"));
			f.addProperty("created_date", now());
			b.rows("feedback").add(f);
			return new JsonObject();
		});
	}

	// ---- wholesale catalogue and purchase orders

	private void wholesale() {
		b.on("goods.wypGoodsCategoryFind", c -> {
			JsonObject d = new JsonObject();
			d.add("list", b.rows("wyp_categories"));
			return d;
		});
		b.on("goods.wypGoodsDetailFind", c -> {
			JsonObject g = row("wyp_goods", "goods_id", c.need("goods_id")).deepCopy();
			JsonArray standards = g.getAsJsonArray("standard_list");
			g.remove("standard_list");
			JsonObject d = new JsonObject();
			d.add("standard_list", standards);
			d.add("detail", g);
			d.add("doc_url", b.docUrls(idsIn(str(g, "pic_info"), "path_id")));
			return d;
		});
		b.on("member.supplierListPromotionFind", c -> {
			JsonObject promotion = new JsonObject();
			for (String id : c.need("supplier_id").split(",")) {
				JsonObject s = row("suppliers", "supplier_id", id);
				promotion.add(id, obj("starting_price", str(s, "starting_price"), "shipping_fee", str(s, "shipping_fee")));
			}
			JsonObject d = new JsonObject();
			d.add("promotion", promotion);
			return d;
		});
		b.on("order.wypOrderCreate", c -> {
			checkStore(c.need("member_id"));
			JsonArray orders = new JsonParser().parse(c.need("order_list")).getAsJsonArray();
			JsonArray ids = new JsonArray();
			for (JsonElement e : orders) {
				JsonObject in = e.getAsJsonObject();
				JsonArray goods = new JsonParser().parse(str(in, "wyp_goods_list")).getAsJsonArray();
				if (goods.size() == 0)
					throw new Fail("订单没有商品");
				BigDecimal sum = BigDecimal.ZERO;
				for (JsonElement g : goods) {
					JsonObject item = g.getAsJsonObject();
					row("wyp_goods", "goods_id", str(item, "goods_id"));
					sum = sum.add(money(str(item, "sale_price")).multiply(money(str(item, "qty"))));
				}
				BigDecimal total = sum.subtract(money(str(in, "discount_fee"))).add(money(str(in, "delivery_fee")));
				JsonObject o = new JsonObject();
				merge(o, in, "", "wyp_goods_list");
				merge(o, c.p, "order_list");
				o.add("goods", goods);
				o.addProperty("order_id", b.nextId());
				o.addProperty("order_no", "WYP" + str(o, "order_id"));
				o.addProperty("sale_fee", fmt(sum));
				o.addProperty("total_fee", fmt(total));
				o.addProperty("status", "non_paid");
				o.addProperty("payment_way_key", "");
				o.addProperty("order_date", now());
				b.rows("wyp_orders").add(o);
				ids.add(str(o, "order_id"));
			}
			JsonObject d = new JsonObject();
			d.add("order_ids", ids);
			return d;
		});
		b.on("order.wypOrderListForStoresPageFind", c -> {
			String memberId = c.need("member_id");
			checkStore(memberId);
			JsonObject d = paged(c, newestFirst(select("wyp_orders", o -> memberId.equals(str(o, "member_id")))));
			List<String> pics = new ArrayList<String>();
			JsonArray list = new JsonArray();
			for (JsonElement e : d.getAsJsonArray("list")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				JsonArray goodsPics = new JsonArray();
				for (JsonElement g : o.getAsJsonArray("goods")) {
					List<String> ids = idsIn(str(row("wyp_goods", "goods_id", str(g.getAsJsonObject(), "goods_id")), "pic_info"), "path_id");
					if (!ids.isEmpty()) {
						goodsPics.add(obj("path_id", ids.get(0)));
						pics.add(ids.get(0));
					}
				}
				o.remove("goods");
				o.addProperty("goods_pic_list", goodsPics.toString());
				list.add(o);
			}
			d.add("list", list);
			d.add("doc_url", b.docUrls(pics));
			return d;
		});
		b.on("order.wypOrderItemForStoresFind", c -> {
			JsonObject o = row("wyp_orders", "order_id", c.need("order_id"));
			JsonArray list = new JsonArray();
			List<String> pics = new ArrayList<String>();
			for (JsonElement e : o.getAsJsonArray("goods")) {
				JsonObject item = e.getAsJsonObject();
				JsonObject g = row("wyp_goods", "goods_id", str(item, "goods_id"));
				String spec = "";
				for (JsonElement st : g.getAsJsonArray("standard_list"))
					if (str(st.getAsJsonObject(), "goods_stock_id").equals(str(item, "goods_stock_id")))
						spec = str(st.getAsJsonObject(), "sku");
				pics.addAll(idsIn(str(g, "pic_info"), "path_id"));
				JsonObject r = obj("goods_title", str(item, "goods_title"), "qty", str(item, "qty"), "sale_price",
						str(item, "sale_price"), "specification", spec);
				r.addProperty("goods_pic_info", str(g, "pic_info"));
				list.add(r);
			}
			JsonObject d = new JsonObject();
			d.add("list", list);
			d.add("doc_url", b.docUrls(pics));
			return d;
		});
		b.on("order.wypOrderPayInfoFind", c -> {
			JsonObject o = row("wyp_orders", "order_id", c.need("order_id"));
			if (!"non_paid".equals(str(o, "status")))
				throw new Fail("订单无需支付");
			JsonObject d = new JsonObject();
			d.add("pay_info", obj("order_id", str(o, "order_id"), "order_no", str(o, "order_no"), "total_fee",
					str(o, "total_fee"), "member_id", str(o, "member_id"), "detail", "进货订单" + str(o, "order_no")));
			return d;
		});
		b.on("finance.wypOrderPay", c -> {
			JsonObject o = row("wyp_orders", "order_id", c.need("order_id"));
			if (!"non_paid".equals(str(o, "status")))
				throw new Fail("订单无需支付");
			BigDecimal total = money(str(o, "total_fee"));
			String way = c.need("payment_way_key");
			if (way.equals("ZFFS_05")) {
				addCash(str(o, "member_id"), total.negate(), "进货订单" + str(o, "order_no"));
				o.addProperty("status", "payed");
				return new JsonObject();
			}
			JsonObject t = transaction(c, str(o, "member_id"), total, "unpaid");
			t.addProperty("out_trade_no", str(o, "order_no"));
			o.addProperty("transaction_no", str(t, "transaction_no"));
			link(t, "wyp_orders", "order_id", str(o, "order_id"), "non_paid", "payed");
			return providerReply(t, way, false);
		});
		b.on("order.psOrderCancelled", c -> {
			JsonObject o = b.find("wyp_orders", "order_id", c.need("order_id"));
			if (o == null) {
				o = row("group_orders", "order_id", c.need("order_id"));
				checkStore(str(o, "member_id"));
				if (!"activing".equals(str(o, "status")))
					throw new Fail("订单状态不允许此操作");
				o.addProperty("status", "cancelled");
				o.addProperty("remark", c.get("remark"));
				for (JsonObject sub : select("group_sub_orders", x -> str(x, "parent_order_id").equals(c.get("order_id"))))
					sub.addProperty("status", "cancelled");
				return new JsonObject();
			}
			if (!",non_paid,processing,activing,".contains("," + str(o, "status") + ","))
				throw new Fail("订单状态不允许此操作");
			o.addProperty("status", "cancelled");
			o.addProperty("remark", c.get("remark"));
			return new JsonObject();
		});
		b.on("order.psOrderReceived", c -> {
			JsonObject o = b.find("wyp_orders", "order_id", c.need("order_id"));
			if (o == null) {
				o = row("group_orders", "order_id", c.need("order_id"));
				checkStore(str(o, "member_id"));
				if (!"delivered".equals(str(o, "status")))
					throw new Fail("订单状态不允许此操作");
				o.addProperty("status", "received");
				return new JsonObject();
			}
			if (!"delivered".equals(str(o, "status")))
				throw new Fail("订单状态不允许此操作");
			o.addProperty("status", "received");
			return new JsonObject();
		});
	}

	// ---- lottery activities, assistants, sales figures

	private void activities() {
		b.on("goods.ldActivitiesCreate", c -> createLd(c, "DSK"));
		b.on("goods.ldGglActivityCreate", c -> createLd(c, "GGL"));
		b.on("goods.ldYyyActivityCreate", c -> createLd(c, "YYY"));
		b.on("goods.ldActivityForStorePageFind", c -> {
			checkStore(c.need("stores_id"));
			JsonObject d = paged(c, newestFirst(select("ld_activities", o -> storeId().equals(str(o, "stores_id")))));
			List<String> pics = new ArrayList<String>();
			for (JsonElement e : d.getAsJsonArray("list"))
				pics.add(str(e.getAsJsonObject(), "award_pic_path1"));
			d.add("doc_url", b.docUrls(pics));
			return d;
		});
		b.on("goods.ldActivityProcessForStorePageFind", c -> {
			String id = c.need("activity_id");
			return paged(c, newestFirst(select("ld_processes", o -> id.equals(str(o, "activity_id")))));
		});
		b.on("goods.ldActivityCancel", c -> {
			JsonObject a = row("ld_activities", "activity_id", c.need("activity_id"));
			checkStore(str(a, "stores_id"));
			if (!"processing".equals(str(a, "status")))
				throw new Fail("活动状态不允许取消");
			a.addProperty("status", "cancelled");
			a.addProperty("remark", c.get("remark"));
			return new JsonObject();
		});
		b.on("goods.ldActivityValidateFind", c -> {
			JsonObject p = winner(c);
			JsonObject a = row("ld_activities", "activity_id", str(p, "activity_id"));
			return obj("activity_type", str(a, "activity_type"), "award_name", str(a, "award_name"), "award_pic_path1_url",
					str(a, "award_pic_path1").isEmpty() ? "" : b.docUrl(str(a, "award_pic_path1")), "created_date",
					str(p, "created_date"), "title", str(a, "title"));
		});
		b.on("goods.ldActivityValidate", c -> {
			JsonObject p = winner(c);
			JsonObject a = row("ld_activities", "activity_id", str(p, "activity_id"));
			p.addProperty("status", "redeemed");
			p.addProperty("redeemed_date", now());
			return obj("award_name", str(a, "award_name"), "title", str(a, "title"), "luck_code", str(p, "luck_code"));
		});
		b.on("finance.voucherRewardByMobile", c -> {
			String seller = c.need("seller_id");
			checkStore(seller);
			JsonObject m = consumer("mobile", c.need("buyer_mobile"));
			long amount = money(c.need("amount")).longValue();
			if (amount <= 0)
				throw new Fail("数量必须大于0");
			addVoucher(seller, -amount, "赠送" + str(m, "mobile"));
			addVoucher(str(m, "member_id"), amount, "店铺赠送");
			return new JsonObject();
		});
		b.on("member.storeAssistantFind", c -> {
			checkStore(c.need("stores_id"));
			JsonObject a = b.db.getAsJsonObject("assistant");
			return obj("assistant_id", str(a, "assistant_id"), "name", str(a, "name"), "mobile", str(a, "mobile"),
					"remark", str(a, "remark"), "head_pic_path", str(a, "head_pic_path").isEmpty() ? "" : b.docUrl(str(a, "head_pic_path")));
		});
		b.on("member.assistantEvaluationCreate", c -> {
			checkStore(c.need("stores_id"));
			c.need("assistant_id");
			JsonObject e = new JsonObject();
			merge(e, c.p);
			e.addProperty("created_date", now());
			b.rows("assistant_evaluations").add(e);
			return new JsonObject();
		});
		b.on("pcOrder.stores.pcOrderSellCountForStoresSale", c -> {
			checkStore(c.need("stores_id"));
			String today = now().substring(0, 10);
			String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
			BigDecimal y = BigDecimal.ZERO, month = BigDecimal.ZERO, all = BigDecimal.ZERO;
			int wait = 0;
			for (JsonObject o : select("pc_orders", o -> storeId().equals(str(o, "stores_id")) && !"cancelled".equals(str(o, "status")))) {
				BigDecimal fee = money(str(o, "total_fee"));
				all = all.add(fee);
				if (str(o, "order_date").startsWith(yesterday))
					y = y.add(fee);
				if (str(o, "order_date").startsWith(today.substring(0, 7)))
					month = month.add(fee);
				if ("payed".equals(str(o, "status")))
					wait++;
			}
			return obj("yesterday_sell_amount", fmt(y), "month_sell_amount", fmt(month), "totle_amount", fmt(all),
					"wait_delivery", String.valueOf(wait));
		});
		b.on("saleAssistant.stores.saleAssistantAppliedForStoresListPageFind", c -> assistants(c, "applied"));
		b.on("saleAssistant.stores.saleAssistantApprovedForStoresListPageFind", c -> assistants(c, "approved"));
		b.on("saleAssistant.stores.saleAssistantApprove", c -> assistantStatus(c, "applied", "approved", "同意导购申请"));
		b.on("saleAssistant.stores.saleAssistantReject", c -> assistantStatus(c, "applied", "rejected", "拒绝导购申请"));
		b.on("saleAssistant.stores.saleAssistantForStoresCancel", c -> assistantStatus(c, null, "cancelled", "解除导购"));
		b.on("saleAssistant.stores.saleAssistantInvite", c -> {
			checkStore(c.need("stores_id"));
			JsonObject m = consumer("member_id", c.need("consumer_id"));
			JsonObject a = obj("consumer_id", str(m, "member_id"), "nick_name", str(m, "nick_name"), "mobile", str(m, "mobile"),
					"address", str(m, "address"), "stores_id", storeId(), "status", "invited");
			b.rows("sale_assistants").add(a);
			assistantLog("邀请" + str(m, "nick_name") + "成为导购");
			return new JsonObject();
		});
		b.on("saleAssistant.member.saleAssistantHistoryPageFind", c -> {
			checkStore(c.need("member_id"));
			return paged(c, newestFirst(select("sale_assistant_logs", o -> storeId().equals(str(o, "stores_id")))));
		});
	}

	JsonObject createLd(Call c, String type) throws Fail {
		checkStore(c.need("stores_id"));
		c.need("title");
		c.need("award_name");
		JsonObject a = new JsonObject();
		merge(a, c.p);
		a.addProperty("activity_id", b.nextId());
		a.addProperty("activity_type", type);
		a.addProperty("status", "processing");
		a.addProperty("luck_code", "");
		a.addProperty("created_date", now());
		b.rows("ld_activities").add(a);
		return obj("activity_id", str(a, "activity_id"));
	}

	/** The winning, not yet redeemed draw of this store named by the request. */
	JsonObject winner(Call c) throws Fail {
		String code = c.get("luck_code").isEmpty() ? c.get("draw_code") : c.get("luck_code");
		JsonObject p = row("ld_processes", "process_id", c.need("process_id"));
		JsonObject a = row("ld_activities", "activity_id", str(p, "activity_id"));
		checkStore(str(a, "stores_id"));
		if (!str(p, "luck_code").equals(code) || !str(p, "activity_id").equals(c.get("activity_id")))
			throw new Fail("兑奖码无效");
		if ("redeemed".equals(str(p, "status")))
			throw new Fail("奖品已兑换");
		if (!"win".equals(str(p, "status")))
			throw new Fail("未中奖");
		return p;
	}

	void addVoucher(String memberId, long amount, String detail) throws Fail {
		JsonObject a = asset(memberId);
		long balance = Long.parseLong(str(a, "voucher_balance").isEmpty() ? "0" : str(a, "voucher_balance")) + amount;
		if (balance < 0)
			throw new Fail("礼券余额不足");
		a.addProperty("voucher_balance", String.valueOf(balance));
		b.rows("voucher_logs").add(obj("member_id", memberId, "amount", String.valueOf(amount), "detail", detail, "tracked_date", now()));
	}

	JsonObject assistants(Call c, String status) throws Fail {
		checkStore(c.need("stores_id"));
		return paged(c, select("sale_assistants", o -> storeId().equals(str(o, "stores_id")) && status.equals(str(o, "status"))));
	}

	JsonObject assistantStatus(Call c, String from, String to, String event) throws Fail {
		checkStore(c.need("stores_id"));
		String id = c.need("consumer_id");
		List<JsonObject> rows = select("sale_assistants", o -> storeId().equals(str(o, "stores_id")) && id.equals(str(o, "consumer_id"))
				&& (from == null ? !str(o, "status").equals("cancelled") && !str(o, "status").equals("rejected") : from.equals(str(o, "status"))));
		if (rows.isEmpty())
			throw new Fail("导购记录不存在");
		rows.get(0).addProperty("status", to);
		assistantLog(event + ":" + str(rows.get(0), "nick_name"));
		return new JsonObject();
	}

	void assistantLog(String event) {
		b.rows("sale_assistant_logs").add(obj("stores_id", storeId(), "event_desc", event, "remark", event, "tracked_date", now()));
	}

	// ---- group buying: group (ps) orders and 货品团 (ts) activities

	private void groupBuying() {
		b.on("goods.psGoodsDetailFind", c -> {
			JsonObject g = row("ps_goods", "goods_id", c.need("goods_id"));
			JsonArray list = new JsonArray();
			list.add(g);
			JsonObject d = new JsonObject();
			d.add("list", list);
			d.add("doc_url", b.docUrls(idsIn(str(g, "pic_info"), "path_id")));
			return d;
		});
		b.on("order.initiateGroup", c -> {
			checkStore(c.need("member_id"));
			JsonObject g = row("ps_goods", "goods_id", str(new JsonParser().parse(c.need("ps_goods")).getAsJsonObject(), "goods_id"));
			int qty = money(c.need("qty_limit")).intValue();
			if (qty < Math.max(1, money(str(g, "min_buy_qty")).intValue()))
				throw new Fail("数量不能少于起订量");
			if (qty > money(str(g, "sale_qty")).intValue())
				throw new Fail("库存不足");
			money(c.need("retail_price"));
			if (c.need("closing_time").compareTo(now()) <= 0)
				throw new Fail("截止时间必须晚于当前时间");
			JsonObject o = new JsonObject();
			merge(o, c.p, "ps_goods");
			o.addProperty("order_id", b.nextId());
			o.addProperty("order_no", "PS" + str(o, "order_id"));
			o.addProperty("order_type", "activity");
			o.addProperty("goods_id", str(g, "goods_id"));
			o.addProperty("item_goods_title", str(g, "title"));
			o.addProperty("item_discount_fee", str(g, "discount_price"));
			o.addProperty("item_contact_person", c.get("contact_person"));
			o.addProperty("item_contact_tel", c.get("contact_tel"));
			o.addProperty("goods_pic_info", str(g, "pic_info"));
			o.addProperty("loaded_code", "");
			o.addProperty("logistics", "");
			o.addProperty("status", "activing");
			o.addProperty("order_date", now());
			b.rows("group_orders").add(o);
			return obj("order_id", str(o, "order_id"));
		});
		b.on("order.psGroupOrderForStoresListPageFind", c -> {
			String memberId = c.need("member_id");
			checkStore(memberId);
			JsonObject d = paged(c, newestFirst(select("group_orders", o -> memberId.equals(str(o, "member_id")))));
			List<String> pics = new ArrayList<String>();
			for (JsonElement e : d.getAsJsonArray("list"))
				pics.addAll(idsIn(str(e.getAsJsonObject(), "goods_pic_info"), "path_id"));
			d.add("doc_url", b.docUrls(pics));
			return d;
		});
		b.on("order.psGroupSubOrderForStoresListPageFind", c -> {
			JsonObject o = row("group_orders", "order_id", c.need("parent_order_id"));
			checkStore(str(o, "member_id"));
			return paged(c, select("group_sub_orders", x -> str(x, "parent_order_id").equals(str(o, "order_id"))));
		});
		b.on("tsActivity.stores.tsActivityListPageFind", c -> {
			checkStore(c.need("stores_id"));
			JsonObject d = paged(c, newestFirst(select("ts_activities", o -> storeId().equals(str(o, "stores_id")))));
			d.add("doc_url", tsDocs(d.getAsJsonArray("list")));
			return d;
		});
		b.on("tsActivity.stores.tsActivityDetail", c -> {
			JsonObject a = tsActivity(c);
			JsonObject detail = a.deepCopy();
			detail.addProperty("order_qty", String.valueOf(tsOrders(a).size()));
			JsonArray one = new JsonArray();
			one.add(a);
			JsonObject d = new JsonObject();
			d.add("detail", detail);
			d.add("doc_url", tsDocs(one));
			return d;
		});
		b.on("tsOrder.stores.tsOrderListPageFind", c -> paged(c, tsOrders(tsActivity(c))));
		b.on("tsActivity.stores.tsActivityReceived", c -> {
			JsonObject a = tsActivity(c);
			if (!"delivered".equals(str(a, "status")))
				throw new Fail("活动状态不允许此操作");
			a.addProperty("status", "finished");
			a.addProperty("received_date", now());
			return new JsonObject();
		});
	}

	JsonObject tsActivity(Call c) throws Fail {
		JsonObject a = row("ts_activities", "activity_id", c.need("activity_id"));
		checkStore(str(a, "stores_id"));
		return a;
	}

	List<JsonObject> tsOrders(JsonObject a) {
		return select("ts_orders", o -> str(o, "activity_id").equals(str(a, "activity_id")));
	}

	/** doc_url for the {path_id} object in each activity's goods_json_data. */
	JsonObject tsDocs(JsonArray activities) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : activities)
			try {
				ids.add(str(new JsonParser().parse(str(e.getAsJsonObject(), "goods_json_data")).getAsJsonObject(), "path_id"));
			} catch (RuntimeException x) {
			}
		return b.docUrls(ids);
	}

	// ---- free-get (淘淘领) orders and their payment

	private void freeGet() {
		b.on("order.fgOrderListPageFind", c -> {
			String memberId = c.need("member_id");
			checkStore(memberId);
			String status = c.get("status");
			JsonObject d = paged(c, newestFirst(select("fg_orders", o -> memberId.equals(str(o, "member_id"))
					&& (status.isEmpty() || status.equals(str(o, "status"))))));
			List<String> pics = new ArrayList<String>();
			for (JsonElement e : d.getAsJsonArray("list"))
				pics.addAll(idsIn(str(e.getAsJsonObject(), "item_goods_pic_info"), "path_id"));
			d.add("doc_url", b.docUrls(pics));
			return d;
		});
		b.on("order.fgOrderConfirm", c -> {
			JsonObject o = fgOrder(c.need("order_id"));
			if (!"taobao".equals(str(o, "order_type")))
				throw new Fail("该订单需付款下单");
			o.addProperty("external_order_no", c.need("external_order_no"));
			o.addProperty("status", "confirmed");
			return new JsonObject();
		});
		b.on("order.fgOrderCancelled", c -> {
			JsonObject o = fgOrder(c.need("order_id"));
			o.addProperty("status", "cancelled");
			o.addProperty("remark", c.get("remark"));
			return new JsonObject();
		});
		b.on("order.consumerFreeGetRecordCreate", c -> {
			JsonObject m = consumer("member_id", c.need("member_id"));
			if (!c.get("card_no").isEmpty() && !c.get("card_no").equals(str(m, "card_no")))
				throw new Fail("亲情卡与会员不符");
			JsonObject r = obj("record_id", b.nextId(), "stores_id", str(c.session, "member_id"), "consumer_id", str(m, "member_id"),
					"mobile", str(m, "mobile"), "goods_code", c.need("goods_code"), "goods_url", c.get("goods_url"), "amount",
					c.get("amount"), "card_no", c.get("card_no"), "stores_name", c.get("stores_name"), "created_date", now());
			b.rows("free_get_records").add(r);
			return obj("record_id", str(r, "record_id"));
		});
		b.on("finance.orderPay", c -> {
			JsonObject body = new JsonParser().parse(c.need("out_trade_body")).getAsJsonObject();
			JsonObject o = fgOrder(str(body, "order_id"));
			BigDecimal fee = money(str(o, "sale_fee"));
			if (!"meitianhui".equals(str(o, "order_type")) || fee.signum() <= 0)
				throw new Fail("该订单无需付款");
			if (money(c.need("amount")).compareTo(fee) != 0)
				throw new Fail("支付金额与订单金额不符");
			String buyer = c.need("buyer_id");
			checkStore(buyer);
			// The free-get pay screen sends its pay way blank and reads every success as Alipay order info.
			String way = c.get("payment_way_key").isEmpty() ? "ZFFS_01" : way(c, "ZFFS_05", "ZFFS_01", "ZFFS_02");
			for (String k : new String[] { "delivery_address", "contact_person", "contact_tel", "remark" })
				o.addProperty(k, str(body, k));
			if (way.equals("ZFFS_05")) {
				addCash(buyer, fee.negate(), "淘淘领订单" + str(o, "order_no"));
				o.addProperty("status", "confirmed");
				return new JsonObject();
			}
			JsonObject t = transaction(c, buyer, fee, "unpaid");
			t.addProperty("out_trade_no", str(o, "order_no"));
			link(t, "fg_orders", "order_id", str(o, "order_id"), "processing", "confirmed");
			return providerReply(t, way, false);
		});
	}

	/** A free-get order of this store that is still open (processing). */
	JsonObject fgOrder(String orderId) throws Fail {
		JsonObject o = row("fg_orders", "order_id", orderId);
		checkStore(str(o, "member_id"));
		if (!"processing".equals(str(o, "status")))
			throw new Fail("订单状态不允许此操作");
		return o;
	}

	static String way(Call c, String... allowed) throws Fail {
		String way = c.need("payment_way_key");
		for (String a : allowed)
			if (a.equals(way))
				return way;
		throw new Fail("不支持的支付方式:" + way);
	}

	// ---- the store as consumers see it (StorePreview, app_token)

	private void consumerView() {
		b.on("goods.itemStoreGroupTypeForConsumerFind", c -> {
			JsonObject names = b.db.getAsJsonObject("goods_categories");
			JsonObject d = new JsonObject();
			for (JsonObject g : shelf(c.need("store_id"), g -> true))
				if (names.has(str(g, "category")))
					d.add(str(g, "category"), names.get(str(g, "category")));
			return d;
		});
		b.on("goods.recommendItemStoreForConsumerListPageFind", c -> items(c, shelf(c.need("store_id"), g -> "Y".equals(str(g, "is_recommend")))));
		b.on("goods.itemStorePageFindForConsumer", c -> {
			String cat = c.get("category_id");
			JsonObject names = b.db.getAsJsonObject("goods_categories");
			return items(c, shelf(c.need("store_id"), g -> cat.isEmpty() || cat.equals("全部") || cat.equals(str(g, "category"))
					|| cat.equals(str(names, str(g, "category")))));
		});
	}

	/** The store's goods on sale and shown to consumers. */
	List<JsonObject> shelf(String storeId, Test t) throws Fail {
		checkStore(storeId);
		return select("goods", g -> storeId.equals(str(g, "stores_id")) && !"Y".equals(str(g, "is_offline"))
				&& !"N".equals(str(g, "is_show")) && t.ok(g));
	}

	JsonObject items(Call c, List<JsonObject> goods) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		List<String> pics = new ArrayList<String>();
		for (JsonObject g : goods) {
			out.add(obj("item_store_id", str(g, "stores_goods_id"), "item_name", str(g, "goods_name"), "market_price",
					str(g, "market_price"), "image_info", str(g, "image_info"), "rebate", str(g, "rebate"), "specification",
					str(g, "sale_unit")));
			pics.add(str(g, "image_info"));
		}
		JsonObject d = paged(c, out);
		d.add("doc_url", b.docUrls(pics));
		return d;
	}

	// ---- chat groups and live rooms (/openapi/community; messages themselves go through the IM SDK)

	/** The IM account of the store or of a consumer, made on first use. */
	JsonObject imUser(String memberId) throws Fail {
		JsonObject u = b.find("im_users", "member_id", memberId);
		if (u != null)
			return u;
		boolean isStore = memberId.equals(storeId());
		JsonObject m = isStore ? profile() : consumer("member_id", memberId);
		u = obj("member_id", memberId, "member_type_key", isStore ? "stores" : "consumer", "im_user_id", "im" + b.nextId(),
				"nickname", str(m, isStore ? "stores_name" : "nick_name"), "head_pic_path", str(m, "head_pic_path"));
		b.rows("im_users").add(u);
		return u;
	}

	/** A group or room member as the screens read it (head_pic_path as a URL; location if the member has one). */
	JsonObject imView(String imUserId) throws Fail {
		JsonObject u = row("im_users", "im_user_id", imUserId);
		JsonObject v = obj("member_id", str(u, "member_id"), "member_type_key", str(u, "member_type_key"), "nickname",
				str(u, "nickname"), "im_user_id", imUserId, "head_pic_path",
				str(u, "head_pic_path").isEmpty() ? "" : b.docUrl(str(u, "head_pic_path")));
		JsonObject m = str(u, "member_id").equals(storeId()) ? profile() : b.find("consumers", "member_id", str(u, "member_id"));
		if (m != null && !str(m, "latitude").isEmpty()) {
			v.addProperty("latitude", str(m, "latitude"));
			v.addProperty("longitude", str(m, "longitude"));
		}
		return v;
	}

	JsonObject group(String id) throws Fail {
		return row("chat_groups", "id", id);
	}

	static JsonArray members(JsonObject group) {
		return group.getAsJsonArray("members");
	}

	JsonObject newGroup(Call c) throws Fail {
		String owner = str(row("im_users", "im_user_id", c.need("created_by")), "im_user_id");
		JsonObject g = obj("id", b.nextId(), "name", c.need("group_name"), "description", c.get("desc"), "owner", owner,
				"created_date", now());
		JsonArray m = new JsonArray();
		m.add(owner);
		g.add("members", m);
		b.rows("chat_groups").add(g);
		return g;
	}

	void join(JsonObject group, String imUserId) {
		if (!members(group).contains(new JsonPrimitive(imUserId)))
			members(group).add(imUserId);
	}

	void joinAll(JsonObject group, String memberInfo) throws Fail {
		JsonArray in = new JsonParser().parse(memberInfo).getAsJsonArray();
		if (in.size() == 0)
			throw new Fail("请选择联系人");
		for (JsonElement e : in)
			join(group, str(imUser(str(e.getAsJsonObject(), "member_id")), "im_user_id"));
	}

	private void chat() {
		b.on("chat.getIMUserAccount", c -> {
			JsonObject u = imUser(c.need("member_id"));
			return obj("im_user_id", str(u, "im_user_id"), "nickname", str(u, "nickname"), "head_pic_path", str(u, "head_pic_path"));
		});
		b.on("chat.modifyIMUserInfo", c -> {
			JsonObject u = row("im_users", "im_user_id", c.need("im_user_id"));
			merge(u, c.p, "im_user_id", "member_id", "member_type_key", "");
			if (!c.get("").isEmpty())
				u.addProperty("location", c.get(""));
			return new JsonObject();
		});
		b.on("chat.createGroup", c -> obj("id", str(newGroup(c), "id")));
		b.on("chat.createChatGroupWithMembers", c -> {
			if (new JsonParser().parse(c.need("member_info")).getAsJsonArray().size() == 0)
				throw new Fail("请选择联系人");
			JsonObject g = newGroup(c);
			joinAll(g, c.need("member_info"));
			return obj("id", str(g, "id"));
		});
		b.on("chat.addBatchUsersToChatGroup", c -> {
			joinAll(group(c.need("group_id")), c.need("member_info"));
			return new JsonObject();
		});
		b.on("chat.addSingleUserToChatGroup", c -> {
			join(group(c.need("group_id")), str(row("im_users", "im_user_id", c.need("im_user_id")), "im_user_id"));
			return new JsonObject();
		});
		b.on("chat.removeBatchUsersFromChatGroup", c -> {
			JsonObject g = group(c.need("group_id"));
			for (String id : c.need("im_user_ids").split(",")) {
				if (id.equals(str(g, "owner")))
					throw new Fail("不能移除群主");
				if (!members(g).remove(new JsonPrimitive(id)))
					throw new Fail("成员不在群内:" + id);
			}
			return new JsonObject();
		});
		b.on("chat.getChatGroupUsers", c -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : members(group(c.need("group_id"))))
				a.add(imView(e.getAsString()));
			return a;
		});
		b.on("chat.getChatGroupLocationUsers", c -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : members(group(c.need("group_id")))) {
				JsonObject v = imView(e.getAsString());
				if (v.has("latitude"))
					a.add(v);
			}
			return a;
		});
		b.on("chat.getAddibleUsersForChatGroup", c -> {
			checkStore(c.need("stores_id"));
			JsonArray in = c.get("group_id").isEmpty() ? new JsonArray() : members(group(c.get("group_id")));
			JsonArray list = new JsonArray();
			List<String> pics = new ArrayList<String>();
			for (JsonObject m : select("consumers", o -> storeId().equals(str(o, "stores_id")))) {
				JsonObject u = b.find("im_users", "member_id", str(m, "member_id"));
				if (u != null && in.contains(new JsonPrimitive(str(u, "im_user_id"))))
					continue;
				list.add(obj("consumer_id", str(m, "member_id"), "nick_name", str(m, "nick_name"), "head_pic_path",
						str(m, "head_pic_path"), "mobile", str(m, "mobile")));
				pics.add(str(m, "head_pic_path"));
			}
			JsonObject d = new JsonObject();
			d.add("list", list);
			d.add("doc_url", b.docUrls(pics));
			return d;
		});
		b.on("chat.getChatGroupDetails", c -> {
			JsonObject g = group(c.need("group_id"));
			return obj("id", str(g, "id"), "name", str(g, "name"), "description", str(g, "description"));
		});
		b.on("chat.getIMUserGroupList", c -> {
			JsonPrimitive me = new JsonPrimitive(c.need("im_user_id"));
			JsonArray a = new JsonArray();
			for (JsonObject g : select("chat_groups", g -> members(g).contains(me)))
				a.add(obj("id", str(g, "id"), "name", str(g, "name")));
			return a;
		});
		b.on("chat.deleteChatGroup", c -> {
			JsonObject g = group(c.need("group_id"));
			if (!str(g, "owner").equals(c.need("im_user_id")))
				throw new Fail("只有群主可以解散群");
			b.rows("chat_groups").remove(g);
			return new JsonObject();
		});
		b.on("live.openOneLiveRoom", c -> {
			row("im_users", "im_user_id", c.need("created_by"));
			JsonObject r = new JsonObject();
			merge(r, c.p);
			r.addProperty("id", b.nextId());
			r.addProperty("status", "open");
			r.addProperty("created_date", now());
			b.rows("live_rooms").add(r);
			return obj("id", str(r, "id"));
		});
		b.on("live.closeOneLiveRoom", c -> {
			JsonObject r = row("live_rooms", "id", c.need("room_id"));
			if (!str(r, "created_by").equals(c.need("im_user_id")))
				throw new Fail("只有创建者可以关闭直播间");
			if (!"open".equals(str(r, "status")))
				throw new Fail("直播间已关闭");
			r.addProperty("status", "closed");
			return new JsonObject();
		});
		b.on("live.queryUserLiveRoom", c -> {
			String me = c.need("im_user_id");
			JsonArray a = new JsonArray();
			for (JsonObject r : select("live_rooms", r -> me.equals(str(r, "created_by")) && "open".equals(str(r, "status"))))
				a.add(r);
			return a;
		});
		b.on("live.getLiveRoomDetails", c -> row("live_rooms", "id", c.need("room_id")));
		b.on("live.getLiveRoomUsers", c -> {
			String room = c.need("room_id");
			JsonArray a = new JsonArray();
			for (JsonObject u : select("live_room_users", u -> room.equals(str(u, "room_id"))))
				a.add(imView(str(u, "im_user_id")));
			return a;
		});
		b.on("live.removeUserFromLiveRoom", c -> {
			String room = c.need("room_id");
			String me = c.need("im_user_id");
			List<JsonObject> rows = select("live_room_users", u -> room.equals(str(u, "room_id")) && me.equals(str(u, "im_user_id")));
			if (rows.isEmpty())
				throw new Fail("用户不在直播间");
			for (JsonObject u : rows)
				b.rows("live_room_users").remove(u);
			return new JsonObject();
		});
	}

	// ---- family (prepay) cards, member registration and member reports

	JsonObject card(String cardNo) throws Fail {
		JsonObject k = cardNo.isEmpty() ? null : b.find("prepay_cards", "card_no", cardNo);
		if (k == null)
			throw new Fail("亲情卡不存在");
		return k;
	}

	static boolean within(String date, String from, String to) {
		return (from.isEmpty() || date.compareTo(from) >= 0)
				&& (to.isEmpty() || date.compareTo(to.length() == 10 ? to + " 23:59:59" : to) <= 0);
	}

	private void prepayCards() {
		b.on("finance.prepayCardStatusFind", c -> {
			JsonObject k = card(c.need("card_no"));
			return obj("card_no", str(k, "card_no"), "status", str(k, "status"));
		});
		b.on("finance.prepayCardActivate", c -> {
			checkStore(c.need("member_id"));
			JsonObject k = card(c.need("card_no"));
			if (!str(k, "status").isEmpty())
				throw new Fail("该亲情卡不能激活");
			k.addProperty("status", "activate");
			k.addProperty("stores_id", storeId());
			k.addProperty("created_date", now());
			return new JsonObject();
		});
		b.on("finance.consumerPrepayCardBind", c -> {
			JsonObject k = card(c.need("card_no"));
			checkStore(str(k, "stores_id"));
			if (!"activate".equals(str(k, "status")))
				throw new Fail("亲情卡未激活或已绑定");
			JsonObject m = consumer("member_id", c.need("member_id"));
			if (!str(m, "mobile").equals(c.need("mobile")))
				throw new Fail("手机号与会员不符");
			if (!str(m, "card_no").isEmpty())
				throw new Fail("该会员已绑定亲情卡");
			m.addProperty("card_no", str(k, "card_no"));
			k.addProperty("member_id", str(m, "member_id"));
			k.addProperty("status", "enable");
			k.addProperty("bind_date", now());
			return new JsonObject();
		});
		b.on("finance.prepayCardActivatePageFind", c -> {
			checkStore(c.need("stores_id"));
			String from = c.get("created_date_start");
			String to = c.get("created_date_end");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject k : newestFirst(select("prepay_cards", k -> storeId().equals(str(k, "stores_id"))
					&& within(str(k, "created_date"), from, to))))
				out.add(obj("card_no", str(k, "card_no"), "created_date", str(k, "created_date")));
			return paged(c, out);
		});
		b.on("finance.prepayCardPay", c -> {
			checkStore(c.need("seller_id"));
			JsonObject m = consumer("card_no", c.need("card_no"));
			BigDecimal amount = money(c.need("amount"));
			if (amount.signum() <= 0)
				throw new Fail("金额必须大于0");
			addCash(str(m, "member_id"), amount.negate(), "亲情卡消费");
			addCash(storeId(), amount, "亲情卡收款");
			return obj("transaction_no", str(transaction(c, str(m, "member_id"), amount, "completed"), "transaction_no"));
		});
		b.on("finance.storeVoucherBillPage", c -> {
			String memberId = c.need("member_id");
			checkStore(memberId);
			String from = c.get("transaction_date_start");
			String to = c.get("transaction_date_end");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject l : newestFirst(select("voucher_logs", l -> memberId.equals(str(l, "member_id"))
					&& within(str(l, "tracked_date"), from, to))))
				out.add(obj("amount", str(l, "amount"), "detail", str(l, "detail"), "transaction_date", str(l, "tracked_date")));
			return paged(c, out);
		});
		b.on("finance.tradeConsumerListForStores", c -> {
			checkStore(c.need("stores_id"));
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject t : newestFirst(select("transactions", t -> storeId().equals(str(t, "seller_id"))
					&& "completed".equals(str(t, "transaction_status")) && b.find("consumers", "member_id", str(t, "buyer_id")) != null)))
				out.add(obj("date", str(t, "created_date"), "contact", str(b.find("consumers", "member_id", str(t, "buyer_id")), "mobile"),
						"type", str(t, "detail").isEmpty() ? "余额消费" : str(t, "detail"), "amount", str(t, "amount")));
			return paged(c, out);
		});
		b.on("member.memberRegisterRecommendPageFind", c -> {
			String ref = c.need("reference_id");
			String type = c.get("reference_type_key");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject m : newestFirst(select("consumers", m -> ref.equals(str(m, "reference_id"))
					&& (type.isEmpty() || type.equals(str(m, "reference_type_key"))))))
				out.add(obj("member_mobile", str(m, "mobile"), "created_date", str(m, "created_date")));
			return paged(c, out);
		});
		b.on("/openapi/user/valid_type_by_mobile", c -> {
			String mobile = c.need("mobile");
			boolean exists = "stores".equals(c.get("member_type_key")) ? mobile.equals(str(store(), "mobile"))
					: b.find("consumers", "mobile", mobile) != null;
			return obj("user", mobile, "member_type", exists ? "exist" : "not_exist");
		});
		b.on("/openapi/consumer/reg_by_store", c -> {
			String mobile = c.need("mobile");
			if (!c.need("sms_code").equals(b.smsCodes.get(mobile)))
				throw new Fail("验证码错误");
			if (b.find("consumers", "mobile", mobile) != null)
				throw new Fail("该手机号已注册");
			b.smsCodes.remove(mobile);
			JsonObject m = obj("member_id", b.nextId(), "mobile", mobile, "nick_name", mobile, "address", "", "head_pic_path", "",
					"cash_balance", "0.00", "cash_froze", "0.00", "gold", "0", "voucher_balance", "0", "pay_code", "28" + b.randomDigits(16),
					"card_no", "", "stores_id", storeId(), "reference_type_key", "stores", "reference_id", storeId(), "created_date", now());
			b.rows("consumers").add(m);
			return obj("member_id", str(m, "member_id"));
		});
	}

	// ---- top-ups, vouchers and the remaining figures

	private void topUps() {
		b.on("finance.balanceRecharge", c -> {
			String memberId = c.need("member_id");
			c.need("out_trade_body");
			checkStore(memberId);
			BigDecimal amount = money(c.need("amount"));
			if (amount.signum() <= 0)
				throw new Fail("充值金额必须大于0");
			String way = way(c, "ZFFS_01", "ZFFS_02");
			JsonObject t = transaction(c, memberId, amount, "unpaid");
			t.addProperty("seller_id", memberId);
			t.addProperty("detail", "余额充值");
			return providerReply(t, way, true);
		});
		b.on("mobileRecharge.app.orderPay", c -> {
			String memberId = c.need("member_id");
			checkStore(memberId);
			JsonObject g = row("mobile_recharge_goods", "goods_id", c.need("goods_id"));
			String mobile = c.need("mobile");
			if (mobile.length() != 11)
				throw new Fail("手机号格式不正确");
			String way = way(c, "ZFFS_05", "ZFFS_01", "ZFFS_02");
			BigDecimal price = money(str(g, "discount_price"));
			JsonObject r = obj("recharge_id", b.nextId(), "member_id", memberId, "mobile", mobile, "goods_id", str(g, "goods_id"),
					"title", str(g, "title"), "amount", fmt(price), "payment_way_key", way, "status", "unpaid", "created_date", now());
			JsonElement reply = new JsonObject();
			if (way.equals("ZFFS_05")) {
				addCash(memberId, price.negate(), "话费充值" + mobile);
				r.addProperty("status", "paid");
			} else {
				JsonObject t = transaction(c, memberId, price, "unpaid");
				t.addProperty("out_trade_no", "MR" + str(r, "recharge_id"));
				link(t, "mobile_recharges", "recharge_id", str(r, "recharge_id"), "unpaid", "paid");
				reply = providerReply(t, way, false);
			}
			b.rows("mobile_recharges").add(r);
			return reply;
		});
		b.on("voucher.app.voucherBalanceFind", c -> {
			JsonObject m = consumer("mobile", c.need("mobile"));
			return obj("consumer_id", str(m, "member_id"), "mobile", str(m, "mobile"), "voucher", str(m, "voucher_balance"));
		});
		b.on("voucher.app.voucherExchange", c -> {
			checkStore(c.need("stores_id"));
			JsonObject m = consumer("member_id", c.need("consumer_id"));
			String mobile = c.need("mobile");
			if (!mobile.equals(str(m, "mobile")))
				throw new Fail("手机号与会员不符");
			if (!c.need("sms_code").equals(b.smsCodes.get(mobile)))
				throw new Fail("验证码错误");
			long n = money(c.need("voucher")).longValue();
			if (n <= 0)
				throw new Fail("兑换数量必须大于0");
			addVoucher(str(m, "member_id"), -n, "门店兑券");
			addVoucher(storeId(), n, "会员兑券" + mobile);
			b.smsCodes.remove(mobile);
			b.rows("voucher_exchanges").add(obj("stores_id", storeId(), "consumer_id", str(m, "member_id"), "voucher",
					String.valueOf(n), "event_desc", "会员" + mobile + "兑换礼券" + n, "remark", c.get("stores_name"), "tracked_date", now()));
			return new JsonObject();
		});
		b.on("voucher.stores.voucherExchangeLogPageFind", c -> {
			checkStore(c.need("stores_id"));
			return paged(c, newestFirst(select("voucher_exchanges", o -> storeId().equals(str(o, "stores_id")))));
		});
		b.on("finance.bankListPageFind", c -> paged(c, select("banks", o -> true)));
		b.on("finance.storeDetailFind", c -> {
			checkStore(c.need("stores_id"));
			JsonObject d = store().getAsJsonObject("asset").deepCopy();
			d.addProperty("stores_id", storeId());
			d.addProperty("stores_name", str(profile(), "stores_name"));
			return d;
		});
	}

	/** Yesterday's, this month's and all-time sums of amountKey over rows dated by dateKey. */
	static BigDecimal[] sums(List<JsonObject> rows, String amountKey, String dateKey) throws Fail {
		String month = now().substring(0, 7);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		BigDecimal[] s = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		for (JsonObject o : rows) {
			BigDecimal v = money(str(o, amountKey));
			if (str(o, dateKey).startsWith(yesterday))
				s[0] = s[0].add(v);
			if (str(o, dateKey).startsWith(month))
				s[1] = s[1].add(v);
			s[2] = s[2].add(v);
		}
		return s;
	}

	static int distinct(List<JsonObject> rows, String key) {
		Set<String> seen = new HashSet<String>();
		for (JsonObject o : rows)
			seen.add(str(o, key));
		return seen.size();
	}

	private void figures() {
		b.on("order.autoSellCountForStoresSale", c -> {
			checkStore(c.need("stores_id"));
			List<JsonObject> rows = select("auto_sells", o -> storeId().equals(str(o, "stores_id")));
			BigDecimal[] s = sums(rows, "amount", "sell_date");
			return obj("device_num", String.valueOf(distinct(rows, "device_no")), "yesterday_sell_amount", fmt(s[0]),
					"month_sell_amount", fmt(s[1]), "totle_amount", fmt(s[2]));
		});
		b.on("tsOrder.stores.tsOrderCountForStoresSale", c -> {
			checkStore(c.need("stores_id"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject a : select("ts_activities", o -> storeId().equals(str(o, "stores_id"))))
				for (JsonObject o : tsOrders(a))
					if (!"cancelled".equals(str(o, "status")))
						rows.add(o);
			return obj("participate_member", String.valueOf(distinct(rows, "contact_tel")), "order_num", String.valueOf(rows.size()),
					"totle_amount", fmt(sums(rows, "total_fee", "order_date")[2]), "totle_earnings", fmt(sums(rows, "rebate_fee", "order_date")[2]));
		});
		b.on("order.wypCooperationStoresSaleCount", c -> {
			checkStore(c.need("stores_id"));
			List<JsonObject> rows = select("wyp_orders", o -> storeId().equals(str(o, "member_id"))
					&& ",payed,delivered,received,".contains("," + str(o, "status") + ","));
			BigDecimal[] s = sums(rows, "total_fee", "order_date");
			return obj("cooperate_stores", String.valueOf(distinct(rows, "supplier_id")), "yesterday_sell_amount", fmt(s[0]),
					"month_sell_amount", fmt(s[1]), "totle_amount", fmt(s[2]));
		});
		b.on("order.saleAssistantSaleCount", c -> {
			checkStore(c.need("stores_id"));
			List<JsonObject> rows = select("assistant_sales", o -> storeId().equals(str(o, "stores_id")));
			BigDecimal[] s = sums(rows, "amount", "sell_date");
			int approved = select("sale_assistants", o -> storeId().equals(str(o, "stores_id")) && "approved".equals(str(o, "status"))).size();
			return obj("cooperate_member", String.valueOf(approved), "month_sell_amount", fmt(s[1]), "totle_amount", fmt(s[2]),
					"totle_rebate", fmt(sums(rows, "rebate", "sell_date")[2]));
		});
		b.on("order.leOrderCancelled", c -> {
			JsonObject o = row("pc_orders", "order_id", c.need("order_id"));
			checkStore(str(o, "stores_id"));
			if (!"2".equals(str(o, "type")) || !"payed".equals(str(o, "status")))
				throw new Fail("订单状态不允许此操作");
			addVoucher(str(o, "consumer_id"), money(str(o, "voucher_amount")).longValue(), "兑换订单" + str(o, "order_no") + "取消");
			o.addProperty("status", "cancelled");
			return new JsonObject();
		});
		b.on("member.storeFeedback", c -> {
			JsonObject f = new JsonObject();
			merge(f, c.p);
			f.addProperty("category", "storeFeedback");
			f.addProperty("created_date", now());
			b.rows("feedback").add(f);
			return new JsonObject();
		});
		b.on("/openapi/hyd/get_version", c -> b.db.getAsJsonObject("hyd").deepCopy());
		b.on("/openapi/base/mobile_login_reg", c -> {
			JsonObject r = obj("member_id", str(c.session, "member_id"), "code", b.randomHex(), "created_date", now());
			b.rows("hyd_codes").add(r);
			return obj("code", str(r, "code"));
		});
		b.on("/openapi/statistic/store/monthly_dynamic", c -> {
			String month = now().substring(0, 7);
			List<JsonObject> rows = cashiersOn(month);
			int members = select("consumers", o -> storeId().equals(str(o, "stores_id")) && str(o, "created_date").startsWith(month)).size();
			return obj("month", month, "in_sum", fmt(sums(rows, "pay_amount", "created_date")[2]), "num_count",
					String.valueOf(rows.size()), "new_member_num", String.valueOf(members));
		});
	}
}
