/*
 * Holds the details of one draw-style activity as Strings: a description, a document link, an end
 * date, two person counts, a remark, a code and up to five award picture paths. Each field has a
 * plain getter and setter with no checks or derived values.
 */
package com.store.app.bean;

public class OneYuanBean {

    private String desc1;
    /**
     * Here doc_url is a single String, whereas HPTOpenDetailBean keeps doc_url as a map.
     */
    private String doc_url;
    /**
     * end_date is kept as text and is not parsed into a date anywhere in this class.
     */
    private String end_date;
    /**
     * person_num and total_person are Strings. To compare them, for example to test whether "8" of
     * "10" have joined, parse both to integers first, because as text "8" sorts after "10".
     */
    private String person_num;
    private String remark;
    private String total_person;
    private String luck_code;
    /**
     * The five picture paths are separate fields, not an array. Code that loops over them has to
     * call getAward_pic_path1 through getAward_pic_path5 one by one, and any path that was never
     * set returns null.
     */
    private String  award_pic_path1;
    private String  award_pic_path2;
    private String  award_pic_path3;
    private String  award_pic_path4;
    private String  award_pic_path5;

    public String getDoc_url() {
        return doc_url;
    }

    public void setDoc_url(String doc_url) {
        this.doc_url = doc_url;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getPerson_num() {
        return person_num;
    }

    public void setPerson_num(String person_num) {
        this.person_num = person_num;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAward_pic_path5() {
        return award_pic_path5;
    }

    public void setAward_pic_path5(String award_pic_path5) {
        this.award_pic_path5 = award_pic_path5;
    }

    public String getLuck_code() {
        return luck_code;
    }

    public void setLuck_code(String luck_code) {
        this.luck_code = luck_code;
    }

    public String getAward_pic_path4() {
        return award_pic_path4;
    }

    public void setAward_pic_path4(String award_pic_path4) {
        this.award_pic_path4 = award_pic_path4;
    }

    public String getAward_pic_path3() {
        return award_pic_path3;
    }

    public void setAward_pic_path3(String award_pic_path3) {
        this.award_pic_path3 = award_pic_path3;
    }

    public String getAward_pic_path2() {
        return award_pic_path2;
    }

    public void setAward_pic_path2(String award_pic_path2) {
        this.award_pic_path2 = award_pic_path2;
    }

    public String getAward_pic_path1() {
        return award_pic_path1;
    }

    public void setAward_pic_path1(String award_pic_path1) {
        this.award_pic_path1 = award_pic_path1;
    }

    public String getTotal_person() {

        return total_person;
    }

    public void setTotal_person(String total_person) {
        this.total_person = total_person;
    }

    public String getDesc1() {

        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }
}
