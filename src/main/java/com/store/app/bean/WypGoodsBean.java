/*
 * Models one goods item for listing and ordering: many String fields hold catalog, price, stock
 * and supplier data as plain text, and further fields hold the buyer's choices such as a count, a
 * chosen specification index, a checked flag and the supplier/warehouse and goods/stock keys.
 * Every setter stores its argument as given and every getter returns the field, so no value is
 * computed, parsed or kept in step with another here. The class is Serializable, so a whole item,
 * including its specification list, can be passed as one object, and toString prints most fields
 * on one line.
 */
package com.store.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Without an explicit serialVersionUID the runtime derives one from the class's shape, so adding,
 * removing or retyping fields makes data written with an older shape fail to deserialize; every
 * non-transient field, including specificationsBeanList and its elements, must be serializable or
 * writing throws NotSerializableException.
 */
public class WypGoodsBean implements Serializable {
    private String agent;//	代理
    private String area_id;//	省级区域
    private String category;//	品类
    private String contact_person;//	商品联系人
    private String contact_tel;//	商品联系人电话
    /**
     * All prices and fees (cost_price, discount_price, market_price, settled_price, service_fee,
     * shipping_fee) are strings with no numeric check, so arithmetic on them needs parsing and
     * must handle null, empty or malformed text.
     */
    private String cost_price;//	成本价
    private String data_source;//	数据来源
    private String delivery;//	货品交付
    private String delivery_area;//	配送范围
    private String delivery_desc;//	配送描述
    private String desc1;//	规格描述
    private String discount_price;//	优惠价
    private String display_area;//	陈列区域
    /**
     * goods_code and goods_id are separate strings; no link between them is enforced.
     */
    private String goods_code;//	货品编码
    private String goods_id;//	货品id
    private String goods_unit;//	货品单位
    private String label;//	标签
    private String label_promotion;//	营销标签
    /**
     * ladder_price is one opaque string; this class does not split it into tiers or pick a price
     * from buyCount.
     */
    private String ladder_price;//	阶梯价格
    private String manufacturer;//	生产厂家
    private String market_price;//	市场价格
    /**
     * max_buy_qty and min_buy_qty are stored as text and nothing here compares them with buyCount,
     * so a count outside that range is accepted unless a caller checks it.
     */
    private String max_buy_qty;//	最大购买数量
    private String min_buy_qty;//	最小购买数量
    private String online_date;//	上架有效期
    private String pack;//	包装规格
    private String payment_way;//	平台编号
    private String pic_detail_info;//	详情图
    /**
     * pic_info, pic_detail_info and pic_show_url are three independent strings; setting one never
     * fills another.
     */
    private String pic_info;//	缩略图片
    private String producer;//	生产商
    private String product_source;//	产品来源
    private String remark;//	备注
    private String sale_qty;//	购买量
    /**
     * Builds a single line of name='value' pairs in declaration order; a null String field prints
     * as 'null' in quotes, e.g. agent='null', while the list goes through List.toString, which
     * calls each element's toString, and a null list prints as null without quotes. It leaves out
     * real_qty, lastMoney, warehouse_id, warehouse, ischecek, supidAndwarehouse,
     * goodsidAndstockId, chooseIndexSpeci and buyCount, so order state does not show in this
     * output.
     */
    @Override
    public String toString() {
        return "WypGoodsBean{" +
                "agent='" + agent + '\'' +
                ", area_id='" + area_id + '\'' +
                ", category='" + category + '\'' +
                ", contact_person='" + contact_person + '\'' +
                ", contact_tel='" + contact_tel + '\'' +
                ", cost_price='" + cost_price + '\'' +
                ", data_source='" + data_source + '\'' +
                ", delivery='" + delivery + '\'' +
                ", delivery_area='" + delivery_area + '\'' +
                ", delivery_desc='" + delivery_desc + '\'' +
                ", desc1='" + desc1 + '\'' +
                ", discount_price='" + discount_price + '\'' +
                ", display_area='" + display_area + '\'' +
                ", goods_code='" + goods_code + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", goods_unit='" + goods_unit + '\'' +
                ", label='" + label + '\'' +
                ", label_promotion='" + label_promotion + '\'' +
                ", ladder_price='" + ladder_price + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", market_price='" + market_price + '\'' +
                ", max_buy_qty='" + max_buy_qty + '\'' +
                ", min_buy_qty='" + min_buy_qty + '\'' +
                ", online_date='" + online_date + '\'' +
                ", pack='" + pack + '\'' +
                ", payment_way='" + payment_way + '\'' +
                ", pic_detail_info='" + pic_detail_info + '\'' +
                ", pic_info='" + pic_info + '\'' +
                ", producer='" + producer + '\'' +
                ", product_source='" + product_source + '\'' +
                ", remark='" + remark + '\'' +
                ", sale_qty='" + sale_qty + '\'' +
                ", service_fee='" + service_fee + '\'' +
                ", settled_price='" + settled_price + '\'' +
                ", shipping_fee='" + shipping_fee + '\'' +
                ", specification='" + specification + '\'' +
                ", status='" + status + '\'' +
                ", stock_qty='" + stock_qty + '\'' +
                ", supplier='" + supplier + '\'' +
                ", supplier_id='" + supplier_id + '\'' +
                ", title='" + title + '\'' +
                ", valid_thru='" + valid_thru + '\'' +
                ", specificationsBeanList=" + specificationsBeanList +
                ", pic_show_url='" + pic_show_url + '\'' +
                '}';
    }

    private String service_fee;//	服务费用
    private String settled_price;//	结算价
    private String shipping_fee;//	运费
    private String specification;//	规格
    /**
     * status and stock_qty are free text that nothing here reads, so buyCount is never checked
     * against stock.
     */
    private String status;//	上下架状态
    private String stock_qty;//	库存数量
    private String supplier;//	供货商
    private String supplier_id;//	供货商id
    private String title;//	货品标题
    private String valid_thru;//	到期时间
    /**
     * The getter and setter hand the same List object in and out with no copy, so changes made
     * through either reference show up in the bean and in serialized or printed output.
     */
    private List<SpecificationsBean> specificationsBeanList;//goods_specin_stock_json
    private String pic_show_url;//	产品图片url
    /**
     * real_qty and lastMoney are plain stored strings: no method here computes them from buyCount,
     * settled_price or anything else, so after any of those change they stay stale until a caller
     * sets them again.
     */
    private String real_qty; // 真实购买数量  = 购买数量
    private String lastMoney; //商品数量 * 结算价

    /**
     * warehouse_id and warehouse are independent strings; setting the id does not look up or
     * change the name, and no check here ensures the id is set.
     */
    private String warehouse_id; //商品的仓库id； --- 下单这个属性必须传
    private String warehouse; //仓库的名字

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getWarehouse_id() {
        return warehouse_id;
    }

    public void setWarehouse_id(String warehouse_id) {
        this.warehouse_id = warehouse_id;
    }

    /**
     * Starts true, so a newly built item counts as checked until setIschecek(false) is called.
     */
    private boolean ischecek = true;

    public void setIschecek(boolean ischecek) {
        this.ischecek = ischecek;
    }

    /**
     * The reader is named ischecek() rather than isIschecek(), so JavaBeans introspection pairs
     * setIschecek with no getter; code that needs the flag must call this method directly.
     */
    public boolean ischecek() {
        return ischecek;
    }

    /**
     * Returns the supplier/warehouse key exactly as last set; the composite format described on
     * the field is neither built nor checked by this class, so whoever sets it must assemble it.
     */
    public String getSupidAndwarehouse() {
        return supidAndwarehouse;
    }

    public String getGoodsidAndstockId() {
        return goodsidAndstockId;
    }

    public void setGoodsidAndstockId(String goodsidAndstockId) {
        this.goodsidAndstockId = goodsidAndstockId;
    }

    public void setSupidAndwarehouse(String supidAndwarehouse) {
        this.supidAndwarehouse = supidAndwarehouse;
    }

    /**
     * Kept apart from supplier_id and warehouse_id: setting those does not update this key, so the
     * three can disagree unless the caller keeps them aligned.
     */
    private String supidAndwarehouse; //格式： 供货商ID@仓库ID___供货商ID2@仓库ID2  ---- 下单这个属性必须传  --- 这个/ ； @ ； 指定字符串是服务器固定的  按照同一个商户（支持一个到多个仓库），按照仓库id + 商户id 指定

    /**
     * Like supidAndwarehouse, this composite key is only stored; it is not derived from goods_id
     * or any stock data, and no separator is parsed here.
     */
    private String goodsidAndstockId; //货品ID&库存记录ID 格式
    /**
     * Starts at 0 and the setter accepts any int, negative or past the end; nothing links it to
     * specificationsBeanList, so indexing the list with it needs a null check and 0 <= index <
     * size() first, e.g. a list of 2 allows only 0 or 1.
     */
    private int chooseIndexSpeci = 0;//默认为规格的第一个

    public int getChooseIndexSpeci() {
        return chooseIndexSpeci;
    }

    public void setChooseIndexSpeci(int chooseIndexSpeci) {
        this.chooseIndexSpeci = chooseIndexSpeci;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    /**
     * An int that starts at 0, so an item never set has a buy count of zero; the setter takes any
     * value, including negatives, and does not touch real_qty or lastMoney.
     */
    private int buyCount;  //购买的个数

    public String getReal_qty() {
        return real_qty;
    }

    public void setReal_qty(String real_qty) {
        this.real_qty = real_qty;
    }


    public String getLastMoney() {
        return lastMoney;
    }

    public void setLastMoney(String lastMoney) {
        this.lastMoney = lastMoney;
    }


    public List<SpecificationsBean> getSpecificationsBeanList() {
        return specificationsBeanList;
    }

    public void setSpecificationsBeanList(List<SpecificationsBean> specificationsBeanList) {
        this.specificationsBeanList = specificationsBeanList;
    }

    public String getPic_show_url() {
        return pic_show_url;
    }

    public void setPic_show_url(String pic_show_url) {
        this.pic_show_url = pic_show_url;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContact_person() {
        return contact_person;
    }

    public void setContact_person(String contact_person) {
        this.contact_person = contact_person;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    public void setContact_tel(String contact_tel) {
        this.contact_tel = contact_tel;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public String getData_source() {
        return data_source;
    }

    public void setData_source(String data_source) {
        this.data_source = data_source;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getDelivery_area() {
        return delivery_area;
    }

    public void setDelivery_area(String delivery_area) {
        this.delivery_area = delivery_area;
    }

    public String getDelivery_desc() {
        return delivery_desc;
    }

    public void setDelivery_desc(String delivery_desc) {
        this.delivery_desc = delivery_desc;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public String getDisplay_area() {
        return display_area;
    }

    public void setDisplay_area(String display_area) {
        this.display_area = display_area;
    }

    public String getGoods_code() {
        return goods_code;
    }

    public void setGoods_code(String goods_code) {
        this.goods_code = goods_code;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_unit() {
        return goods_unit;
    }

    public void setGoods_unit(String goods_unit) {
        this.goods_unit = goods_unit;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel_promotion() {
        return label_promotion;
    }

    public void setLabel_promotion(String label_promotion) {
        this.label_promotion = label_promotion;
    }

    public String getLadder_price() {
        return ladder_price;
    }

    public void setLadder_price(String ladder_price) {
        this.ladder_price = ladder_price;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getMax_buy_qty() {
        return max_buy_qty;
    }

    public void setMax_buy_qty(String max_buy_qty) {
        this.max_buy_qty = max_buy_qty;
    }

    public String getMin_buy_qty() {
        return min_buy_qty;
    }

    public void setMin_buy_qty(String min_buy_qty) {
        this.min_buy_qty = min_buy_qty;
    }

    public String getOnline_date() {
        return online_date;
    }

    public void setOnline_date(String online_date) {
        this.online_date = online_date;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getPayment_way() {
        return payment_way;
    }

    public void setPayment_way(String payment_way) {
        this.payment_way = payment_way;
    }

    public String getPic_detail_info() {
        return pic_detail_info;
    }

    public void setPic_detail_info(String pic_detail_info) {
        this.pic_detail_info = pic_detail_info;
    }

    public String getPic_info() {
        return pic_info;
    }

    public void setPic_info(String pic_info) {
        this.pic_info = pic_info;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getProduct_source() {
        return product_source;
    }

    public void setProduct_source(String product_source) {
        this.product_source = product_source;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSale_qty() {
        return sale_qty;
    }

    public void setSale_qty(String sale_qty) {
        this.sale_qty = sale_qty;
    }

    public String getService_fee() {
        return service_fee;
    }

    public void setService_fee(String service_fee) {
        this.service_fee = service_fee;
    }

    public String getSettled_price() {
        return settled_price;
    }

    public void setSettled_price(String settled_price) {
        this.settled_price = settled_price;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStock_qty() {
        return stock_qty;
    }

    public void setStock_qty(String stock_qty) {
        this.stock_qty = stock_qty;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValid_thru() {
        return valid_thru;
    }

    public void setValid_thru(String valid_thru) {
        this.valid_thru = valid_thru;
    }
}
